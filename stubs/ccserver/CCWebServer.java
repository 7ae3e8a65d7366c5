package ccserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CC web API (api host), not the real service: listens on 127.0.0.1 only and
 * answers from state it keeps per uid. Point the SDK at it through HttpDNS:
 * {@code HttpDnsManager.updateHost("api.example", Collections.singletonList("127.0.0.1:" + web.getPort()), 3600)}.
 * Parameters come as a form body or a query string; answers are JSON with code "OK" on success.
 * <ul>
 * <li>/v1/jwt {uid}: {code:"OK",data:{token,expire_in}}. {@link #failJwt} makes it answer 500,
 * {@link #revokeTokens} voids every token given so far.</li>
 * <li>/v1/anchorcenter/* need "Authorization: Bearer token", else 401; the token names the uid.
 * <ul>
 * <li>anchor_contract: {data:{status:1 (a contract is published),content,signed:0|1}}</li>
 * <li>sign_anchor_contract: signs the current contract, {code:"OK"}; already signed:
 * {code:"SIGNED",why}</li>
 * <li>query_anchor_contract: {data:{can_live,signed,upgrade}}; upgrade when the uid signed an older
 * version than the one {@link #publishContract} put out last</li>
 * </ul></li>
 * <li>/v1/livemetric/income {uid,room_id}: {data:{journal}}, the sum {@link #addIncome} added.</li>
 * </ul>
 */
public final class CCWebServer implements Closeable {

    private static final class Token {
        final int uid;
        final long expireTime;

        Token(int uid, long expireTime) {
            this.uid = uid;
            this.expireTime = expireTime;
        }
    }

    /** Lifetime of new tokens. */
    public volatile long tokenTtlSeconds = 3600;

    private final HttpServer server;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> signedVersions = new ConcurrentHashMap<>();
    private final Map<String, Long> incomes = new ConcurrentHashMap<>();
    private volatile boolean failJwt;
    private volatile int contractVersion = 1;
    private volatile String contractContent = "<html><body><h3>主播协议 v1</h3></body></html>";
    private volatile int jwtIssued;

    private CCWebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static CCWebServer start(int port) throws IOException {
        CCWebServer web = new CCWebServer(port);
        web.server.start();
        return web;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void failJwt(boolean fail) {
        failJwt = fail;
    }

    public void revokeTokens() {
        tokens.clear();
    }

    /** How many tokens /v1/jwt gave out. */
    public int jwtIssued() {
        return jwtIssued;
    }

    public void publishContract(String content) {
        contractContent = content;
        contractVersion++;
    }

    public void addIncome(int uid, int roomId, long amount) {
        incomes.merge(uid + "_" + roomId, amount, Long::sum);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            if (path.equals("/v1/jwt")) {
                if (failJwt) {
                    status = 500;
                    answer = new JSONObject().put("code", "ERROR").put("why", "jwt service down");
                } else {
                    answer = issueJwt(Integer.parseInt(params.get("uid")));
                }
            } else if (path.startsWith("/v1/anchorcenter/")) {
                Token token = token(exchange.getRequestHeaders().getFirst("Authorization"));
                if (token == null) {
                    status = 401;
                    answer = new JSONObject().put("code", "UNAUTHORIZED").put("why", "invalid jwt");
                } else {
                    answer = anchorCenter(path.substring("/v1/anchorcenter/".length()), token.uid);
                }
            } else if (path.equals("/v1/livemetric/income")) {
                Long journal = incomes.get(params.get("uid") + "_" + params.get("room_id"));
                answer = ok(new JSONObject().put("journal", journal == null ? 0 : journal));
            } else {
                status = 404;
                answer = new JSONObject().put("code", "NOT_FOUND");
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("code", "BAD_REQUEST").put("why", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject issueJwt(int uid) throws Exception {
        // The token is a random UUID that means something only through this server's tokens map,
        // which token() looks up. It is not a real JWT, which carries its claims (uid, expiry) in
        // signed base64url parts that the client could read.
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(uid, System.currentTimeMillis() + tokenTtlSeconds * 1000L));
        jwtIssued++;
        return ok(new JSONObject().put("token", token).put("expire_in", tokenTtlSeconds));
    }

    private Token token(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(authorization.substring("Bearer ".length()));
        return token == null || token.expireTime < System.currentTimeMillis() ? null : token;
    }

    private JSONObject anchorCenter(String action, int uid) throws Exception {
        Integer signed = signedVersions.get(uid);
        switch (action) {
            case "anchor_contract":
                return ok(new JSONObject().put("status", 1).put("content", contractContent)
                        .put("signed", signed != null && signed == contractVersion ? 1 : 0));
            case "sign_anchor_contract":
                if (signed != null && signed == contractVersion) {
                    return new JSONObject().put("code", "SIGNED").put("why", "已签署过该协议");
                }
                signedVersions.put(uid, contractVersion);
                return new JSONObject().put("code", "OK");
            case "query_anchor_contract":
                boolean upgrade = signed != null && signed < contractVersion;
                return ok(new JSONObject().put("can_live", signed != null && !upgrade).put("signed", signed != null)
                        .put("upgrade", upgrade));
            default:
                return new JSONObject().put("code", "NOT_FOUND");
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", "OK").put("data", data);
    }
}
