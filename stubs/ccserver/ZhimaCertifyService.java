package ccserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the outside identity (face detection) service behind the CC server's certify
 * requests, installed on a CCGameServer with {@link #install}. It is not the real service: there
 * is no camera, so the "face check" passes when the identity given is a well-formed one (a name,
 * and an id number whose birth date exists and, for 18 digits, whose GB 11643 check digit is
 * right) and fails otherwise. Its page URL is the app's own return URL with the biz_no, as the
 * real page redirects there once the check is done.
 * <ul>
 * <li>-24316/2214 {uid,name,id_card,from_app}: {result:0,data:{biz_no,url}}, or result 1 with a
 * reason once the uid has used up its {@link #MAX_TRIES} failed checks</li>
 * <li>-24316/2215 {uid,biz_no}: {result:0,data:{biz_no,status,left_times}}, status 0 passed
 * (the identity becomes the uid's real name in RealNameService), 1 failed</li>
 * </ul>
 */
public final class ZhimaCertifyService {

    public static final short SID = (short) -24316;
    public static final short CID_CERTIFY = 2214;
    public static final short CID_CERTIFY_RESULT = 2215;
    public static final int MAX_TRIES = 3;

    private static final int[] CHECK_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private static final class Certify {
        final int uid;
        final String name;
        final String idCard;

        Certify(int uid, String name, String idCard) {
            this.uid = uid;
            this.name = name;
            this.idCard = idCard;
        }
    }

    private final Map<String, Certify> certifies = new ConcurrentHashMap<>();
    private final Map<Integer, AtomicInteger> failures = new ConcurrentHashMap<>();
    private final AtomicInteger serial = new AtomicInteger();

    public static ZhimaCertifyService install(final CCGameServer server) {
        final ZhimaCertifyService service = new ZhimaCertifyService();
        server.register(SID, CID_CERTIFY, new CCGameServer.Handler() {
            @Override
            public JSONObject answer(CCGameServer.Request request) throws Exception {
                return service.certify(request.body.optInt("uid", request.conn.uid), request.body);
            }
        });
        server.register(SID, CID_CERTIFY_RESULT, new CCGameServer.Handler() {
            @Override
            public JSONObject answer(CCGameServer.Request request) throws Exception {
                return service.result(server, request.body.optString("biz_no"));
            }
        });
        return service;
    }

    private JSONObject certify(int uid, JSONObject body) throws Exception {
        if (failuresOf(uid).get() >= MAX_TRIES) {
            return new JSONObject().put("result", 1).put("reason", "今日人脸识别次数已达上限");
        }
        String bizNo = "ZM" + System.currentTimeMillis() + "_" + serial.incrementAndGet();
        certifies.put(bizNo, new Certify(uid, body.optString("name"), body.optString("id_card")));
        String returnUrl = body.optString("from_app");
        String url = returnUrl + (returnUrl.contains("?") ? "&" : "?") + "biz_no=" + bizNo;
        return new JSONObject().put("result", 0)
                .put("data", new JSONObject().put("biz_no", bizNo).put("url", url));
    }

    private JSONObject result(CCGameServer server, String bizNo) throws Exception {
        JSONObject data = new JSONObject().put("biz_no", bizNo);
        Certify certify = certifies.remove(bizNo);
        if (certify != null && isWellFormed(certify.name, certify.idCard)) {
            server.realName.putRealName(certify.uid, certify.name, certify.idCard);
            failuresOf(certify.uid).set(0);
            data.put("status", 0).put("left_times", MAX_TRIES);
        } else {
            int uid = certify == null ? 0 : certify.uid;
            data.put("status", 1).put("left_times", Math.max(0, MAX_TRIES - failuresOf(uid).incrementAndGet()));
        }
        return new JSONObject().put("result", 0).put("data", data);
    }

    private AtomicInteger failuresOf(int uid) {
        return failures.computeIfAbsent(uid, k -> new AtomicInteger());
    }

    static boolean isWellFormed(String name, String idCard) {
        if (name == null || name.trim().isEmpty() || idCard == null) {
            return false;
        }
        String birth;
        if (idCard.matches("\\d{15}")) {
            birth = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[\\dXx]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * CHECK_WEIGHTS[i];
            }
            if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
                return false;
            }
            birth = idCard.substring(6, 14);
        } else {
            return false;
        }
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        return month >= 1 && month <= 12 && day >= 1 && day <= 31;
    }
}
