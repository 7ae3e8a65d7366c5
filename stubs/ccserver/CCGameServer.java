package ccserver;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CC game server, the TCP side that com.netease.cc.common.tcp.TCPClient talks to.
 * It is not the real service: it listens on 127.0.0.1 only and answers from handlers and the state
 * they keep. Frame (same as MessageHeader): int32 big-endian length of what follows, int16 sid,
 * int16 cid, UTF-8 JSON.
 *
 * How to use it and add answers (other areas register their sid/cid without editing this file):
 * <pre>
 *   CCGameServer server = CCGameServer.start(0);          // 0 = any free port
 *   ServerAddress.defaultHost = "127.0.0.1";
 *   ServerAddress.defaultPort = server.getPort();
 *   server.register((short) 0x1234, (short) 5, req -> new JSONObject().put("result", 0).put("data", ...));
 *   server.push((short) 6144, (short) 10, json);         // broadcast to every connection
 *   server.close();
 * </pre>
 * A handler gets a {@link Request} (sid, cid, body, conn, server). Its returned JSONObject is sent
 * back on the same sid/cid, with the request's serial_number copied in unless the answer sets its
 * own; null sends nothing (the client then times out). {@code req.reply(sid, cid, json)} answers on
 * another pair. {@code req.conn.uid} is the uid of the connection (a login handler sets it),
 * {@code req.conn.attrs} and {@code server.state} keep a handler's own state. Unregistered pairs
 * get no answer. {@link #received()} lists the requests in arrival order. The real-name and
 * phone-bind answers (RealNameService) are installed by start(): see {@link #realName}.
 */
public final class CCGameServer implements Closeable {

    public interface Handler {
        JSONObject answer(Request request) throws Exception;
    }

    /** One client connection. */
    public static final class Connection {
        public volatile int uid;
        public final Map<String, Object> attrs = new ConcurrentHashMap<>();
        private final Socket socket;
        private final DataOutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void send(short sid, short cid, JSONObject json) throws IOException {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.writeInt(4 + body.length);
                out.writeShort(sid);
                out.writeShort(cid);
                out.write(body);
                out.flush();
            }
        }
    }

    /** One request frame. */
    public static final class Request {
        public final short sid;
        public final short cid;
        public final JSONObject body;
        public final Connection conn;
        public final CCGameServer server;

        Request(short sid, short cid, JSONObject body, Connection conn, CCGameServer server) {
            this.sid = sid;
            this.cid = cid;
            this.body = body;
            this.conn = conn;
            this.server = server;
        }

        /** Answers on another sid/cid, echoing serial_number like a normal answer. */
        public void reply(short sid, short cid, JSONObject json) throws IOException {
            if (body.has("serial_number") && !json.has("serial_number")) {
                try {
                    json.put("serial_number", body.opt("serial_number"));
                } catch (Exception ignored) {
                }
            }
            conn.send(sid, cid, json);
        }
    }

    /** Shared state for handlers. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Real-name, wallet and phone-bind answers (-24316/2213, -24316/2212, 3/40, 3/26, 3/27). */
    public final RealNameService realName = new RealNameService();

    private final ServerSocket serverSocket;
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private CCGameServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static CCGameServer start(int port) throws IOException {
        final CCGameServer server = new CCGameServer(port);
        server.realName.install(server);
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "CCGameServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void register(short sid, short cid, Handler handler) {
        handlers.put(key(sid, cid), handler);
    }

    public void unregister(short sid, short cid) {
        handlers.remove(key(sid, cid));
    }

    public void push(short sid, short cid, JSONObject json) throws IOException {
        for (Connection connection : connections) {
            connection.send(sid, cid, json);
        }
    }

    public List<Connection> connections() {
        return new ArrayList<>(connections);
    }

    public List<Request> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : connections) {
            try {
                connection.socket.close();
            } catch (IOException ignored) {
            }
        }
        connections.clear();
    }

    private static int key(short sid, short cid) {
        return ((sid & 0xffff) << 16) | (cid & 0xffff);
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                final Socket socket = serverSocket.accept();
                final Connection connection = new Connection(socket);
                connections.add(connection);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(connection);
                    }
                }, "CCGameServer-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Connection connection) {
        try {
            DataInputStream in = new DataInputStream(connection.socket.getInputStream());
            while (!closed) {
                int length = in.readInt();
                short sid = in.readShort();
                short cid = in.readShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                Request request = new Request(sid, cid, text.isEmpty() ? new JSONObject() : new JSONObject(text),
                        connection, this);
                received.add(request);
                Handler handler = handlers.get(key(sid, cid));
                if (handler == null) {
                    continue;
                }
                JSONObject answer;
                try {
                    answer = handler.answer(request);
                } catch (Exception e) {
                    // a failing handler answers nothing, like an unregistered pair
                    e.printStackTrace();
                    continue;
                }
                if (answer != null) {
                    request.reply(sid, cid, answer);
                }
            }
        } catch (Exception e) {
            // the client went away or sent a bad frame: drop the connection
        } finally {
            connections.remove(connection);
            try {
                connection.socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
