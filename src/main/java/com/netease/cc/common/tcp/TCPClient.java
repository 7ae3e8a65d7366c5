/*
 * Keeps one TCP connection to ServerAddress.defaultHost:defaultPort. start() registers this object
 * as TcpHelper's sender and starts a daemon read thread. That thread connects, reads
 * length-prefixed packets, and passes each one to a single-worker pool whose queue is ordered by
 * priority. After any disconnect it waits RECONNECT_INTERVAL and connects again. Sending marshals
 * on the caller's thread, arms the reply alarm, and writes on one send thread that waits up to
 * CONNECT_TIMEOUT for a socket. The state shared between threads is mSocket and mReadThread:
 * mWriteLock guards the publishing of the socket and the writes, and a thread keeps looping only
 * while it is the current mReadThread.
 */
package com.netease.cc.common.tcp;

import android.content.Context;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.constants.ServerAddress;
import com.netease.cc.utils.app.AppContextHolder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 到CC服务器（ServerAddress.defaultHost:defaultPort）的TCP长连接。
 * start()后在读线程里连接、按MessageHeader的格式切包，交给按优先级排队的UnMarshalTask解包分发；
 * 断开后每RECONNECT_INTERVAL重连。它也是TcpHelper的TcpHandler：请求在发送线程里打包写出。
 */
public class TCPClient implements TcpHelper.TcpHandler {

    private static final String TAG = "TAG_CONNECT";

    /**
     * Read before every reconnect pause, so a change applies to the next wait.
     */
    public static long RECONNECT_INTERVAL = 3 * 1000L;
    /**
     * In milliseconds; used both as the socket connect timeout and as the longest a send waits for
     * a connection.
     */
    public static int CONNECT_TIMEOUT = 10 * 1000;

    private static volatile TCPClient sInstance;

    /**
     * 收到包后的外部钩子，在分发之后调用
     */
    public interface TcpInject {
        void receive(MessageHeader msg);
    }

    private final Context mContext;
    private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();
    /**
     * One worker thread, whose PriorityBlockingQueue hands out waiting tasks by their ordering, so
     * packets are decoded one at a time.
     */
    private final ExecutorService mUnMarshalExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
    /**
     * Keeps frames from interleaving on the output stream; senders also wait on this monitor for
     * mSocket to be set.
     */
    private final Object mWriteLock = new Object();
    private volatile Socket mSocket;
    /** 当前的读线程，stop()后置空，旧线程随之退出 */
    private volatile Thread mReadThread;
    private volatile String mIp;
    private volatile int mPort;
    private volatile TcpInject mTcpInject;

    private TCPClient(Context context) {
        mContext = context;
    }

    public static TCPClient getInstance() {
        return getInstance(AppContextHolder.getContext());
    }

    public static TCPClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TCPClient.class) {
                if (sInstance == null) {
                    // Keeps the application context so the singleton does not hold an activity; a
                    // null context leaves mContext null, and later calls ignore their context
                    // argument.
                    sInstance = new TCPClient(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 注册为TcpHelper的发送者并开始连接
     */
    public synchronized void start() {
        // Runs even when already started, so a repeated start() registers this object as the
        // handler again.
        TcpHelper.getInstance().setTcpHandler(this);
        // A read thread that is still set means a connect loop is already running, so a second one
        // is not started.
        if (mReadThread != null) {
            return;
        }
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectLoop();
            }
        }, "TCPClient-read");
        // Daemon, so this thread does not keep the process from exiting.
        mReadThread.setDaemon(true);
        mReadThread.start();
    }

    /**
     * 断开并停止重连
     */
    public synchronized void stop() {
        Thread readThread = mReadThread;
        // Clearing the field makes isRunning() false for the old thread, which leaves its loops at
        // the next check.
        mReadThread = null;
        // 旧连接立即作废：stop()后马上start()发出的请求等新连接，不写进已关闭的socket
        Socket socket = mSocket;
        mSocket = null;
        closeQuietly(socket);
        if (readThread != null) {
            // The interrupt wakes the old thread from its reconnect sleep; a blocking connect or
            // read is ended by the socket close above instead.
            readThread.interrupt();
        }
    }

    public boolean isConnected() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    public TcpInject getTcpInject() {
        return mTcpInject;
    }

    public void setTcpInject(TcpInject tcpInject) {
        mTcpInject = tcpInject;
    }

    private boolean isRunning() {
        // Compares identity instead of using a flag, so after stop() and then start() the old
        // thread sees another mReadThread and exits while the new one runs.
        return mReadThread == Thread.currentThread();
    }

    private void connectLoop() {
        while (isRunning()) {
            Socket socket = new Socket();
            try {
                // The address is read again on every attempt, so a changed ServerAddress is used
                // at the next reconnect.
                mIp = ServerAddress.defaultHost;
                mPort = ServerAddress.defaultPort;
                CLog.i(TAG, "connect %s:%s", mIp, mPort);
                socket.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT);
                socket.setTcpNoDelay(true);
                // stop() may have run while connect was blocked; the new socket is then not
                // published, and the finally block closes it.
                if (!isRunning()) {
                    return;
                }
                // Publishing under mWriteLock with notifyAll wakes senders that are waiting in
                // awaitSocket().
                synchronized (mWriteLock) {
                    mSocket = socket;
                    mWriteLock.notifyAll();
                }
                readLoop(new DataInputStream(socket.getInputStream()));
            } catch (IOException e) {
                CLog.w(TAG, "connection closed: %s", e.toString());
            } finally {
                // Clears mSocket only if it still refers to this socket, so a connection set by a
                // newer read thread is kept.
                if (mSocket == socket) {
                    mSocket = null;
                }
                closeQuietly(socket);
            }
            // After stop() the loop ends without sleeping, and an interrupt during the sleep ends
            // it too.
            if (isRunning()) {
                try {
                    Thread.sleep(RECONNECT_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void readLoop(DataInputStream in) throws IOException {
        while (isRunning()) {
            // Reads the 4-byte big-endian length; end of stream throws here, which leads to a
            // reconnect.
            int length = in.readInt();
            // A length below 4 cannot hold sid and cid, and one above MAX_PACKET_SIZE counts as a
            // broken stream; throwing drops the connection and the outer loop reconnects.
            if (length < MessageHeader.HEADER_SIZE || length > MessageHeader.MAX_PACKET_SIZE) {
                throw new IOException("bad packet length " + length);
            }
            byte[] packet = new byte[length];
            // Blocks until the whole packet has arrived, so each buffer holds exactly sid, cid and
            // body.
            in.readFully(packet);
            mUnMarshalExecutor.execute(new UnMarshalTask(this, new MessageHeader(), ByteBuffer.wrap(packet),
                    UnMarshalTask.NORM_PRIORITY));
        }
    }

    /**
     * 收到的包交给TcpHelper，并停掉该sid/cid的超时闹钟
     */
    void dispatch(short sid, short cid, JsonData data) {
        TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(sid, cid, mContext);
        TcpHelper.getInstance().processTcpRecv(sid, cid, data);
    }

    @Override
    public void send(final short requestSid, final short requestCid, final short responseSid, final short responseCid,
                     final JsonData data, final boolean isResponseExpected, boolean isCompatiNoContext) {
        // 打包在调用线程，写在发送线程，之后对包体的改动不影响已发出的请求。
        // 闹钟在写之前开始，回包不会早于它到达；未连接时等连上（至多CONNECT_TIMEOUT），仍未连上的请求按超时处理
        final byte[] packet = MessageHeader.marshal(requestSid, requestCid, data);
        // Only a request that expects a reply and has a body gets an alarm, keyed by the response
        // sid/cid that dispatch() cancels when a packet with that sid/cid arrives.
        if (isResponseExpected && data != null) {
            TcpConnectTimeoutHelper.start(responseSid, responseCid, mContext, data);
        }
        // The single send thread keeps writes in the order send() was called.
        mSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                write(packet);
            }
        });
    }

    private void write(byte[] packet) {
        Socket socket = awaitSocket();
        // With no socket after the wait, the packet is dropped, not kept for the next connection.
        if (socket == null) {
            CLog.w(TAG, "send while not connected");
            return;
        }
        try {
            // Holding mWriteLock means no other write can land in the middle of this frame.
            synchronized (mWriteLock) {
                OutputStream out = socket.getOutputStream();
                out.write(packet);
                out.flush();
            }
        } catch (IOException e) {
            CLog.w(TAG, "send failed: %s", e.toString());
            // Closing the socket makes the read thread's blocking read fail, which starts the
            // reconnect cycle.
            closeQuietly(socket);
        }
    }

    private Socket awaitSocket() {
        // A wall-clock deadline; with CONNECT_TIMEOUT at 10000, a send issued while disconnected
        // waits at most about 10 seconds.
        long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
        synchronized (mWriteLock) {
            // Stops waiting when a socket is published, when stop() clears mReadThread, or when
            // the deadline passes.
            while (mSocket == null && mReadThread != null && System.currentTimeMillis() < end) {
                try {
                    // wait(0) would mean waiting forever, so the remaining time is kept at 1 ms or
                    // more.
                    mWriteLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            // May still be null, or a socket that has just closed; write() handles both cases.
            return mSocket;
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
