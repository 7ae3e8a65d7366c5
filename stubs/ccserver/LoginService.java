package ccserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the CC account service (the login of com.netease.cc.controller.login.LoginController),
 * installed on a CCGameServer with {@code new LoginService().install(server)}. Not the real service:
 * it keeps accounts and the tickets a game server issued for them in memory, and asks the URS
 * server (the URS stand-in, {@link #useUrs}) whether a URS token is good, as the real service does.
 * <ul>
 * <li>3/1 {login_type:"ticket", ticket, ticket_type, game_uid}: the account the ticket was issued
 * for; {login_type:"urs", urs, token}: the account of that URS login (made on its first login).
 * Answer {result:0, data:{uid, ccid, nickname}} and the connection's uid is set; an unknown ticket
 * or a token URS did not give for that account gets {result:1, reason}.</li>
 * <li>3/2 {uid}: logout; the connection's uid is cleared, no answer.</li>
 * </ul>
 * Tickets come from {@link #issueTicket} (what the game's server does for its player).
 */
public final class LoginService {

    public static final short SID = 3;
    public static final short CID_LOGIN = 1;
    public static final short CID_LOGOUT = 2;
    public static final int RESULT_INVALID = 1;

    public static final class Account {
        public final int uid;
        public final int ccid;
        public final String nickname;

        Account(int uid, int ccid, String nickname) {
            this.uid = uid;
            this.ccid = ccid;
            this.nickname = nickname;
        }
    }

    private final Map<String, Account> tickets = new ConcurrentHashMap<>();
    private final Map<String, Account> ursAccounts = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    private final SecureRandom random = new SecureRandom();
    private volatile String ursServer;
    private String ursId;
    private String ursKey;

    public Account newAccount(String nickname) {
        int uid = nextUid.getAndIncrement();
        return new Account(uid, 10000 + uid, nickname);
    }

    /** A ticket for the account, as the game's server hands its logged-in player. */
    public String issueTicket(Account account) {
        String ticket = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tickets.put(ticket, account);
        return ticket;
    }

    /** The URS server that vouches for URS tokens, e.g. "http://127.0.0.1:8080". */
    public void useUrs(String address) {
        ursServer = address;
    }

    public void install(CCGameServer server) {
        server.register(SID, CID_LOGIN, req -> {
            Account account = accountOf(req.body);
            if (account == null) {
                return new JSONObject().put("result", RESULT_INVALID).put("reason", "invalid "
                        + req.body.optString("login_type"));
            }
            req.conn.uid = account.uid;
            return new JSONObject().put("result", 0).put("data", new JSONObject()
                    .put("uid", String.valueOf(account.uid))
                    .put("ccid", String.valueOf(account.ccid))
                    .put("nickname", account.nickname));
        });
        server.register(SID, CID_LOGOUT, req -> {
            req.conn.uid = 0;
            return null;
        });
    }

    private Account accountOf(JSONObject body) throws JSONException, IOException {
        if ("ticket".equals(body.optString("login_type"))) {
            return tickets.get(body.optString("ticket"));
        }
        if ("urs".equals(body.optString("login_type"))) {
            String urs = body.optString("urs");
            if (urs.isEmpty() || !ursVouches(urs, body.optString("token"))) {
                return null;
            }
            Account account = ursAccounts.get(urs);
            if (account == null) {
                String tail = urs.length() > 4 ? urs.substring(urs.length() - 4) : urs;
                account = newAccount("手机用户" + tail);
                ursAccounts.put(urs, account);
            }
            return account;
        }
        return null;
    }

    /** URS's token check, with the app id and key this service got from URS's init. */
    private synchronized boolean ursVouches(String urs, String token) throws IOException, JSONException {
        if (ursServer == null) {
            return false;
        }
        if (ursId == null) {
            JSONObject init = postUrs("/yd/nonlogin/client/initSdk.do", "");
            ursId = init.optString("id");
            ursKey = init.optString("key");
        }
        JSONObject check = postUrs("/interfaces/yd/checkToken.do", "id=" + enc(ursId) + "&key=" + enc(ursKey)
                + "&token=" + enc(token));
        return check.optInt("retCode") == 201
                && (urs.equals(check.optString("username")) || urs.equals(check.optString("mobile")));
    }

    private JSONObject postUrs(String path, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ursServer + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
