package epayserver;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the epay server that com.netease.epay.sdk.base.network.HttpClient
 * talks to; not the real service, and no payment is made here. Listens on 127.0.0.1 only; point the SDK at
 * {@link #baseUrl()} through {@code SdkConfig.serverUrl}.
 * <p>
 * Wire format, the same as Base64DataConverter: a form POST {@code sign=S&msg=URLEnc(Base64(json))},
 * S = md5(msg + secret), secret = DigestUtil.getFlexibleSecret(json.sessionId) (SECRET_CODE without a
 * session). A bad sign is answered with operationResp "000003". Answers are {@code {"msg","sign"}} signed the
 * same way with the request's secret; the business json carries operationResp ("000000" = success) and
 * detailMsg.
 * <ul>
 * <li>get_sdk_configs.htm: {configs:{key:json}}, what {@link #putConfig} holds.</li>
 * <li>device_regist.htm: gives the device a deviceId, kept with its phoneModel ({@link #devices}).</li>
 * <li>get_ewallet_public_key.htm: needs a session opened with {@link #openSession}, else "000010";
 * {publicKey} of the RSA key pair made at start; {@link #publicKeyRequests} counts them.</li>
 * <li>monitor_data_upload.htm: needs a session; checks bizSign (RSA of md5(Base64(the ten signed fields in key
 * order))) with the private key, "000011" when it doesn't match, else keeps the report ({@link #reports}).</li>
 * <li>query_bank_form.htm: {bankForm}, an HTML form that posts bankStyleId and cardType to add_card.htm,
 * which answers a page saying the card was not added (nothing is paid or bound here).</li>
 * <li>any other path: "000404", unless a test set its own answer with {@link #answer} or {@link #answerRaw}.</li>
 * </ul>
 * Start: {@code java epayserver.EpayServer [port]} or {@link #start(int)}.
 */
public class EpayServer implements Closeable {
    public static final String OK = "000000";

    /** A test's own answer for a path: business json in, business json out. */
    public interface Answer {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private final HttpServer server;
    private final KeyPair keyPair;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final Map<String, String> rawAnswers = new ConcurrentHashMap<>();
    private volatile boolean signWrongly;
    private volatile int publicKeyRequests;

    private EpayServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static EpayServer start(int port) throws Exception {
        return new EpayServer(port);
    }

    public static void main(String[] args) throws Exception {
        EpayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("epay stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public void putConfig(String key, JSONObject config) {
        configs.put(key, config);
    }

    /** A new business session the SDK may use as sessionId. */
    public String openSession() {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.add(sessionId);
        return sessionId;
    }

    public void answer(String path, Answer answer) {
        answers.put(path, answer);
    }

    /** Answers the path with this text as the whole HTTP body, not an envelope. */
    public void answerRaw(String path, String body) {
        rawAnswers.put(path, body);
    }

    /** Signs the answers with a wrong sign from now on (or again rightly). */
    public void signWrongly(boolean wrong) {
        signWrongly = wrong;
    }

    public Map<String, String> devices() {
        return devices;
    }

    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    public int publicKeyRequests() {
        return publicKeyRequests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String raw = rawAnswers.get(path);
        if (raw != null) {
            send(exchange, 200, "application/json", raw);
            return;
        }
        if ("add_card.htm".equals(path)) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>卡片未添加：bankStyleId="
                    + form.get("bankStyleId") + " cardType=" + form.get("cardType") + "</p></body></html>");
            return;
        }
        String msg = form.get("msg");
        JSONObject request;
        try {
            request = new JSONObject(new String(Base64.getMimeDecoder().decode(msg), StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "bad msg");
            return;
        }
        String secret = DigestUtil.getFlexibleSecret(request.optString("sessionId"));
        JSONObject result;
        if (!DigestUtil.getMd5WithSecret(msg, secret).equals(form.get("sign"))) {
            result = fail("000003", "请求签名错误");
        } else {
            result = business(path, request);
        }
        String answerMsg = Base64.getEncoder().encodeToString(result.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject envelope = new JSONObject();
        envelope.put("msg", answerMsg);
        envelope.put("sign", signWrongly ? "0" + DigestUtil.getMd5WithSecret(answerMsg, secret)
                : DigestUtil.getMd5WithSecret(answerMsg, secret));
        send(exchange, 200, "application/json", envelope.toString());
    }

    private JSONObject business(String path, JSONObject request) throws Exception {
        Answer answer = answers.get(path);
        if (answer != null) {
            return answer.answer(request);
        }
        switch (path) {
            case "get_sdk_configs.htm":
                return ok().put("configs", new JSONObject(new HashMap<String, Object>(configs)));
            case "device_regist.htm": {
                String deviceId = UUID.randomUUID().toString();
                devices.put(deviceId, request.optString("phoneModel"));
                return ok().put("deviceId", deviceId);
            }
            case "get_ewallet_public_key.htm":
                if (!sessions.contains(request.optString("sessionId"))) {
                    return fail("000010", "会话无效");
                }
                publicKeyRequests++;
                return ok().put("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            case "monitor_data_upload.htm":
                if (!sessions.contains(request.optString("sessionId"))) {
                    return fail("000010", "会话无效");
                }
                if (!bizSignMatches(request)) {
                    return fail("000011", "bizSign 校验失败");
                }
                synchronized (this) {
                    reports.add(request);
                }
                return ok();
            case "query_bank_form.htm":
                return ok().put("bankForm", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                        + baseUrl() + "add_card.htm\"><input type=\"hidden\" name=\"bankStyleId\" value=\""
                        + request.optString("bankStyleId") + "\"/><input type=\"hidden\" name=\"cardType\" value=\""
                        + request.optString("cardType") + "\"/></form></body></html>");
            default:
                return fail("000404", "不支持的服务 " + path);
        }
    }

    /** bizSign covers these fields of the report, in this (key) order, nulls left out, booleans bare. */
    private static final String[] SIGNED_FIELDS = {"bizDateTime", "bizErrorLevel", "errorCode", "errorMsg",
            "isBizSuccess", "isCommunicateException", "isSystemException", "monitorBizType", "payGate", "subGate"};

    private boolean bizSignMatches(JSONObject request) {
        StringBuilder json = new StringBuilder("{");
        for (String key : SIGNED_FIELDS) {
            Object value = request.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            if (json.length() > 1) json.append(',');
            json.append('"').append(key).append("\":");
            json.append(value instanceof Boolean ? value.toString() : "\"" + value + "\"");
        }
        json.append('}');
        String expected = DigestUtil.getMD5(Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8)));
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            String signed = new String(cipher.doFinal(Base64.getMimeDecoder().decode(request.optString("bizSign"))),
                    StandardCharsets.UTF_8);
            return signed.equals(expected);
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject ok() throws Exception {
        return fail(OK, "成功");
    }

    private static JSONObject fail(String code, String desc) throws Exception {
        JSONObject json = new JSONObject();
        json.put("operationResp", code);
        json.put("detailMsg", desc);
        return json;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
