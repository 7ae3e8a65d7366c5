package ccserver;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CC server's real-name and phone-bind service, installed on a CCGameServer.
 * State per uid: the real-name record (name + 18-digit id number, adult computed from the birth
 * date in it), the wallet real-name offered for import, the bound mobile; per mobile: the last
 * verify code sent (what an SMS would carry, read with {@link #verifyCode}).
 * <ul>
 * <li>-24316/2213 {uid}: {result:0,data:{uid,auth_status,is_adult,wallet_realname}}</li>
 * <li>-24316/2212: imports the connection uid's wallet real-name; result 0, or 1 without one</li>
 * <li>3/40: {result:0,data:{mobile,mobile_bind}} for the connection uid</li>
 * <li>3/26 {mobile}: makes a 4-digit code (the bind-phone screen takes 4); rcode 0 + countdown, 1 bad number, 2 bound to another
 * uid, 3 asked again within the countdown</li>
 * <li>3/27 {mobile,vcode}: right code binds the mobile to the connection uid (rcode 0), wrong or no
 * code rcode 1</li>
 * </ul>
 */
public final class RealNameService {

    public static final int AUTH_NONE = 0;
    public static final int AUTH_SUCCESS = 2;
    public static final int COUNT_DOWN_SECONDS = 60;

    private static final class Identity {
        final String name;
        final String idNumber;

        Identity(String name, String idNumber) {
            this.name = name;
            this.idNumber = idNumber;
        }
    }

    private final Map<Integer, Identity> realNames = new ConcurrentHashMap<>();
    private final Map<Integer, Identity> wallets = new ConcurrentHashMap<>();
    private final Map<Integer, String> boundMobiles = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> codeTimes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public void putRealName(int uid, String name, String idNumber) {
        realNames.put(uid, new Identity(name, idNumber));
    }

    public void putWallet(int uid, String name, String idNumber) {
        wallets.put(uid, new Identity(name, idNumber));
    }

    public String verifyCode(String mobile) {
        return codes.get(mobile);
    }

    public String boundMobile(int uid) {
        return boundMobiles.get(uid);
    }

    void install(CCGameServer server) {
        server.register((short) -24316, (short) 2213, new CCGameServer.Handler() {
            @Override
            public JSONObject answer(CCGameServer.Request request) throws Exception {
                return ok(info(request.body.optInt("uid", request.conn.uid)));
            }
        });
        server.register((short) -24316, (short) 2212, new CCGameServer.Handler() {
            @Override
            public JSONObject answer(CCGameServer.Request request) throws Exception {
                Identity wallet = wallets.get(request.conn.uid);
                if (wallet == null) {
                    return new JSONObject().put("result", 1).put("reason", "no wallet real-name");
                }
                realNames.put(request.conn.uid, wallet);
                return new JSONObject().put("result", 0);
            }
        });
        server.register((short) 3, (short) 40, new CCGameServer.Handler() {
            @Override
            public JSONObject answer(CCGameServer.Request request) throws Exception {
                String mobile = boundMobiles.get(request.conn.uid);
                return ok(new JSONObject().put("mobile", mobile == null ? "" : mobile)
                        .put("mobile_bind", mobile == null ? 0 : 1));
            }
        });
        server.register((short) 3, (short) 26, new CCGameServer.Handler() {
            @Override
            public JSONObject answer(CCGameServer.Request request) throws Exception {
                return ok(sendCode(request.conn.uid, request.body.optString("mobile")));
            }
        });
        server.register((short) 3, (short) 27, new CCGameServer.Handler() {
            @Override
            public JSONObject answer(CCGameServer.Request request) throws Exception {
                String mobile = request.body.optString("mobile");
                String code = codes.get(mobile);
                if (code == null || !code.equals(request.body.optString("vcode"))) {
                    return ok(new JSONObject().put("rcode", 1).put("mobile", mobile));
                }
                codes.remove(mobile);
                codeTimes.remove(mobile);
                boundMobiles.put(request.conn.uid, mobile);
                return ok(new JSONObject().put("rcode", 0).put("mobile", mobile));
            }
        });
    }

    private JSONObject sendCode(int uid, String mobile) throws Exception {
        JSONObject data = new JSONObject().put("mobile", mobile);
        if (!mobile.matches("1\\d{10}")) {
            return data.put("rcode", 1);
        }
        for (Map.Entry<Integer, String> bound : boundMobiles.entrySet()) {
            if (bound.getValue().equals(mobile) && bound.getKey() != uid) {
                return data.put("rcode", 2);
            }
        }
        Long last = codeTimes.get(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last < COUNT_DOWN_SECONDS * 1000L) {
            return data.put("rcode", 3);
        }
        codes.put(mobile, String.format("%04d", random.nextInt(10000)));
        codeTimes.put(mobile, now);
        return data.put("rcode", 0).put("countdown", COUNT_DOWN_SECONDS);
    }

    private JSONObject info(int uid) throws Exception {
        Identity identity = realNames.get(uid);
        JSONObject wallet = new JSONObject();
        Identity walletIdentity = wallets.get(uid);
        if (walletIdentity != null) {
            wallet.put("name", walletIdentity.name).put("id_num", walletIdentity.idNumber).put("usable", true);
        }
        return new JSONObject().put("uid", uid)
                .put("auth_status", identity == null ? AUTH_NONE : AUTH_SUCCESS)
                .put("is_adult", identity != null && isAdult(identity.idNumber) ? 1 : 0)
                .put("wallet_realname", wallet);
    }

    /** 18 or more years since the birth date (digits 7-14 of the id number). */
    static boolean isAdult(String idNumber) {
        if (idNumber == null || idNumber.length() != 18) {
            return false;
        }
        int year = Integer.parseInt(idNumber.substring(6, 10));
        int month = Integer.parseInt(idNumber.substring(10, 12));
        int day = Integer.parseInt(idNumber.substring(12, 14));
        Calendar adultDay = Calendar.getInstance();
        adultDay.clear();
        adultDay.set(year + 18, month - 1, day);
        return !adultDay.after(Calendar.getInstance());
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", 0).put("data", data);
    }
}
