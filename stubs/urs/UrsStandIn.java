package urs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the URS sign-in service that com.netease.loginapi talks to.
 * Plain HTTP on 127.0.0.1; form POSTs in, JSON {"retCode":..,"retDesc":..,...} out (HTTP 200).
 * State it keeps in memory: apps it initialised (id, key), accounts (name, MD5 of the password,
 * mobile), the SMS codes it "sends" (printed, and readable with {@link #lastSms}), tokens, tickets and
 * QR codes with their state. Result codes: 201 done (200 for the QR check), 202 token still valid,
 * 400 bad parameters, 401 unknown id/key, 411 SMS code sent less than a minute ago (still valid),
 * 413 wrong SMS code, 414 account exists, 415 unknown token, 416 unknown ticket, 417 unknown QR code,
 * 420 no such account, 460 wrong password.
 * GET /qrcode/create?webUrl=... gives a new QR code as the web page would show it.
 * Start: {@code java urs.UrsStandIn [port]} or {@link #start(int)}; point the SDK at
 * {@link #address()} with URSdk.setServerAddress.
 */
public class UrsStandIn {

    public static final String MOBILE_SUFFIX = "@mobile.163.com";
    private static final long SMS_RESEND_MS = 60_000;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, String> apps = new HashMap<>();            // id -> key
    private final Map<String, Account> accounts = new HashMap<>();       // username -> account
    private final Map<String, Sms> sms = new HashMap<>();                // purpose:mobile -> code
    private final Map<String, Session> tokens = new HashMap<>();         // token -> session
    private final Map<String, String> tickets = new HashMap<>();         // ticket -> username
    private final Map<String, String> onePassTickets = new HashMap<>();  // ticket -> mobile
    private final Map<String, Qr> qrCodes = new HashMap<>();             // uuid -> QR code

    static class Account {
        String username, passwordMd5, mobile;
    }

    static class Sms {
        String code;
        long sentAt;
    }

    static class Session {
        String username, appId;
    }

    static class Qr {
        String status = "waiting", webUrl, username;
    }

    private UrsStandIn(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        UrsStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[URS stand-in] listening on " + s.address());
    }

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public static UrsStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        UrsStandIn s = new UrsStandIn(server);
        server.createContext("/", s::handle);
        server.start();
        return s;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps an account, as if it had been made earlier. */
    public synchronized void addAccount(String username, String password, String mobile) {
        Account a = new Account();
        a.username = username;
        a.passwordMd5 = md5(password);
        a.mobile = mobile;
        accounts.put(username, a);
    }

    /** The last SMS code sent to the mobile (what its phone would show), or null. */
    public synchronized String lastSms(String mobile) {
        Sms last = null;
        for (Map.Entry<String, Sms> e : sms.entrySet()) {
            if (e.getKey().endsWith(":" + mobile) && (last == null || e.getValue().sentAt >= last.sentAt)) {
                last = e.getValue();
            }
        }
        return last == null ? null : last.code;
    }

    /** A new QR code, as a web page asking to log in to webUrl would show it; returns its content. */
    public synchronized String createQrCode(String webUrl) {
        String uuid = newSecret();
        Qr qr = new Qr();
        qr.webUrl = webUrl;
        qrCodes.put(uuid, qr);
        return address() + "/qrcode/check?uuid=" + uuid;
    }

    /** The QR code's state (waiting, scanned, confirmed) and, once confirmed, the account, as the web page polls it. */
    public synchronized String[] qrState(String uuid) {
        Qr qr = qrCodes.get(uuid);
        return qr == null ? null : new String[]{qr.status, qr.username};
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(readBody(ex.getRequestBody())));
            String path = ex.getRequestURI().getPath();
            Object answer;
            synchronized (this) {
                answer = route(path, p, ex);
            }
            if (answer instanceof String) { // a redirect
                ex.getResponseHeaders().add("Location", (String) answer);
                ex.sendResponseHeaders(302, -1);
                return;
            }
            byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
            if (answer != null) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "/yd/nonlogin/client/initSdk.do":
            case "/services/initMobApp":
                String id = newSecret(), key = newSecret();
                apps.put(id, key);
                return ok("id", id, "key", key);
            case "/qrcode/create": // the web page asking for a QR code to show
                String content = createQrCode(p.getOrDefault("webUrl", ""));
                return ok("uuid", content.substring(content.indexOf("uuid=") + 5), "content", content);
            case "/qrcode/check":
                return qrCheck(p.get("uuid"));
            case "/ticket/login":
                String user = tickets.remove(p.get("ticket"));
                if (user == null || p.get("url") == null) {
                    return fail(416, "ticket invalid");
                }
                return p.get("url") + (p.get("url").contains("?") ? "&" : "?") + "urs_user=" + enc(user);
            default:
                break;
        }
        String appKey = apps.get(p.get("id"));
        if (appKey == null || !appKey.equals(p.get("key"))) {
            return fail(401, "app not initialised");
        }
        switch (path) {
            case "/services/safeUserLoginForMob":
                return passwordLogin(p.get("username"), p.get("password"), p);
            case "/interfaces/yd/pwdlogin.do":
                return passwordLogin(p.get("username") + MOBILE_SUFFIX, p.get("password"), p);
            case "/interfaces/yd/login1.do":
                return sendSms("login", p.get("mobile"));
            case "/interfaces/yd/register1.do":
                return accounts.containsKey(p.get("mobile") + MOBILE_SUFFIX)
                        ? fail(414, "account exists") : sendSms("register", p.get("mobile"));
            case "/interfaces/sdk/sendRegSMSForEmailAccount.do":
                return sendSms("email", p.get("mobile"));
            case "/interfaces/sdk/sendRegSMSForMobEmail.do":
                return sendSms("mobmail", localPart(p.get("username")));
            case "/interfaces/yd/login2.do":
                if (!takeSms("login", p.get("mobile"), p.get("smscode"))) {
                    return fail(413, "wrong sms code");
                }
                return login(account(p.get("mobile") + MOBILE_SUFFIX, null, p.get("mobile"), false), p);
            case "/interfaces/yd/register2.do":
                return register(p.get("mobile") + MOBILE_SUFFIX, p, "register", p.get("mobile"));
            case "/interfaces/sdk/regEmailAccount.do":
                return register(p.get("username"), p, "email", p.get("mobile"));
            case "/interfaces/sdk/regMobEmail.do":
                return register(p.get("username"), p, "mobmail", localPart(p.get("username")));
            case "/interfaces/sdk/queryEmailAccount.do":
            case "/interfaces/sdk/queryMobEmail.do":
                return ok("exist", accounts.containsKey(p.get("username")));
            case "/services/checkMobToken":
            case "/interfaces/yd/checkToken.do":
                Session s = tokens.get(p.get("token"));
                return s == null ? fail(415, "token invalid")
                        : ok("username", s.username, "mobile", accounts.get(s.username).mobile);
            case "/services/safeRemoveMobToken":
                return tokens.remove(p.get("token")) == null ? fail(415, "token invalid") : ok();
            case "/interfaces/shareLogin/up.do":
                s = tokens.get(p.get("token"));
                if (s == null) {
                    return fail(415, "token invalid");
                }
                if (s.appId.equals(p.get("id"))) {
                    Map<String, Object> same = ok("token", p.get("token"));
                    same.put("retCode", 202);
                    return same;
                }
                return ok("token", newToken(s.username, p.get("id")));
            case "/interfaces/shareLogin/exchageToken.do":
                s = tokens.remove(p.get("token"));
                return s == null ? fail(415, "token invalid")
                        : ok("token", newToken(s.username, p.get("id")), "username", s.username);
            case "/interfaces/login/client/common/oauthTikChgToken.do":
                s = tokens.get(p.get("token"));
                if (s == null || empty(p.get("targetAppKey")) || empty(p.get("targetBuildId"))) {
                    return s == null ? fail(415, "token invalid") : fail(400, "target app missing");
                }
                return ok("token", newToken(s.username, p.get("targetAppKey")), "username", s.username);
            case "/interfaces/shareLogin/queryLoginInfo.do":
                s = tokens.get(p.get("token"));
                if (s == null) {
                    return fail(415, "token invalid");
                }
                Map<String, String> sso = new LinkedHashMap<>();
                sso.put(ex.getLocalAddress().getHostString(), newTicket(s.username));
                return ok("tickets", sso);
            case "/interfaces/mobileapp/exchangeTicketByMobToken.do":
                s = tokens.get(p.get("token"));
                return s == null ? fail(415, "token invalid") : ok("ticket", newTicket(s.username));
            case "/outerLogin/oauth2/exchageAlipayOauthToken.do":
                if (empty(p.get("accessToken")) && !empty(p.get("apiName"))) {
                    return ok("authInfo", "apiname=" + p.get("apiName") + "&app_id=" + p.get("id")
                            + "&sign=" + md5(p.get("apiName") + p.get("key")));
                }
                // an Alipay token is exchanged like the other third parties
            case "/outerLogin/oauth2/exchageMobLoginToken.do":
                if (empty(p.get("accessToken")) || empty(p.get("openid"))) {
                    return fail(400, "third-party token missing");
                }
                String name = p.get("openid") + "@" + p.getOrDefault("target", "0") + ".oauth";
                return login(account(name, null, null, false), p);
            case "/yd/login/client/oneClickCheckToken.do":
                if (empty(p.get("username")) || empty(p.get("opId")) || empty(p.get("opKey"))) {
                    return fail(400, "carrier check missing");
                }
                String ticket = newSecret();
                onePassTickets.put(ticket, p.get("username"));
                return ok("ticket", ticket);
            case "/yd/login/client/oneClickLogin.do":
                String device = ex.getRequestHeaders().getFirst("DeviceInfo");
                if (device == null || !device.contains("platform=android")) {
                    return fail(400, "DeviceInfo header missing");
                }
                String mobile = onePassTickets.remove(p.get("ticket"));
                return mobile == null ? fail(416, "ticket invalid")
                        : login(account(mobile + MOBILE_SUFFIX, null, mobile, false), p);
            case "/qrcode/qrcodenotify":
                return qrNotify(p);
            default:
                return null;
        }
    }

    private Map<String, Object> passwordLogin(String username, String passwordMd5, Map<String, String> p) {
        Account a = accounts.get(username);
        if (a == null) {
            return fail(420, "no such account");
        }
        if (a.passwordMd5 == null || !a.passwordMd5.equals(passwordMd5)) {
            return fail(460, "wrong password");
        }
        return login(a, p);
    }

    private Map<String, Object> register(String username, Map<String, String> p, String purpose, String mobile) {
        if (empty(username) || empty(p.get("password"))) {
            return fail(400, "username and password needed");
        }
        if (accounts.containsKey(username)) {
            return fail(414, "account exists");
        }
        if (!takeSms(purpose, mobile, p.get("smscode"))) {
            return fail(413, "wrong sms code");
        }
        Account a = account(username, p.get("password"), mobile, true);
        return login(a, p);
    }

    /** The account of that name, made when missing (mobile and third-party accounts are made on first login). */
    private Account account(String username, String passwordMd5, String mobile, boolean fresh) {
        Account a = fresh ? null : accounts.get(username);
        if (a == null) {
            a = new Account();
            a.username = username;
            a.passwordMd5 = passwordMd5;
            a.mobile = mobile;
            accounts.put(username, a);
        }
        return a;
    }

    private Map<String, Object> login(Account a, Map<String, String> p) {
        return ok("token", newToken(a.username, p.get("id")), "username", a.username, "mobile", a.mobile);
    }

    private Map<String, Object> sendSms(String purpose, String mobile) {
        if (empty(mobile) || !mobile.matches("\\d{5,15}")) {
            return fail(400, "bad mobile");
        }
        Sms last = sms.get(purpose + ":" + mobile);
        if (last != null && System.currentTimeMillis() - last.sentAt < SMS_RESEND_MS) {
            return fail(411, "sms code sent already, still valid");
        }
        Sms code = new Sms();
        code.code = String.format("%06d", random.nextInt(1_000_000));
        code.sentAt = System.currentTimeMillis();
        sms.put(purpose + ":" + mobile, code);
        System.out.println("[URS stand-in] SMS to " + mobile + ": " + code.code + " (" + purpose + ")");
        return ok();
    }

    /** True when the code is the one sent to the mobile for that purpose; a right code is used up. */
    private boolean takeSms(String purpose, String mobile, String code) {
        Sms sent = sms.get(purpose + ":" + mobile);
        if (sent == null || !sent.code.equals(code)) {
            return false;
        }
        sms.remove(purpose + ":" + mobile);
        return true;
    }

    private Map<String, Object> qrCheck(String uuid) {
        Qr qr = qrCodes.get(uuid);
        if (qr == null) {
            return fail(417, "qr code unknown");
        }
        qr.status = "scanned";
        Map<String, Object> m = ok("uuid", uuid, "status", qr.status, "webUrl", qr.webUrl);
        m.put("retCode", 200);
        return m;
    }

    private Map<String, Object> qrNotify(Map<String, String> p) {
        Qr qr = qrCodes.get(p.get("uuid"));
        if (qr == null) {
            return fail(417, "qr code unknown");
        }
        if ("9".equals(p.get("auth"))) {
            Session s = tokens.get(p.get("token"));
            if (s == null) {
                return fail(415, "token invalid");
            }
            qr.status = "confirmed";
            qr.username = s.username;
        } else {
            qr.status = "scanned";
        }
        return ok("uuid", p.get("uuid"), "status", qr.status);
    }

    private String newToken(String username, String appId) {
        Session s = new Session();
        s.username = username;
        s.appId = appId;
        String token = newSecret();
        tokens.put(token, s);
        return token;
    }

    private String newTicket(String username) {
        String ticket = newSecret();
        tickets.put(ticket, username);
        return ticket;
    }

    private String newSecret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retCode", 201);
        m.put("retDesc", "ok");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static Map<String, Object> fail(int code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retCode", code);
        m.put("retDesc", desc);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String localPart(String email) {
        return email == null || !email.contains("@") ? email : email.substring(0, email.indexOf('@'));
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return m;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            m.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }
}
