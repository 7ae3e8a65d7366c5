package ccserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the CC live service (the open-live chain, the live room and the anchor card),
 * installed on a CCGameServer with {@code new LiveService().install(server)}. Not the real service:
 * it keeps users, their default channel and the channels' lives in memory. The anchor of a request
 * is the connection's uid (set by the login handler), else the body's uid.
 * <ul>
 * <li>512/9 {uid}: {result:0,data:FastLiveInfo} (is_ban_live, default_cinfo rid/cid)</li>
 * <li>512/10: {result:0,url,title}, url "" when no notice is set for the game type</li>
 * <li>512/1 {room_id,channel_id,mode}: joins; result 1 for an unknown channel</li>
 * <li>512/2 {room_id,channel_id}: joins the room's chat (viewer and fans pushes go to it)</li>
 * <li>512/6 {room_id,channel_id}: {result:0,ccid,mobileurl} of the channel's live, "" when none</li>
 * <li>512/7 {channel_id}: {result:0,modeMap:{cid:mode}} (3 = plain live channel)</li>
 * <li>512/8 {channel_id}: result 0 unless the channel is in mic-queue mode 2</li>
 * <li>512/3 {room_id,channel_id,title,gametype,bitrate}: {result:0,live_id,push_url}; result 2 when
 * another anchor lives there</li>
 * <li>512/5 {live_id,...}: result 0 for a running live, else 1</li>
 * <li>512/4 {live_id}: ends the live</li>
 * <li>512/11 {uid}: {result:0,uid,nickname,ccid,follower_num}</li>
 * <li>530/7: voice node accepts the anchor's live; 546/2 {cid}: voice live stopped</li>
 * <li>pushes 6144/10 {result:0,score} (viewers) and 6144/59 {result:0,uid,follower_num} (fans)</li>
 * </ul>
 */
public final class LiveService {

    public static final short SID = 512;

    public static final class User {
        public final int uid;
        public final int ccid;
        public final String nickname;
        public volatile boolean banned;
        public volatile int fans;
        public final int roomId;
        public final int channelId;

        User(int uid, int ccid, String nickname, int roomId, int channelId) {
            this.uid = uid;
            this.ccid = ccid;
            this.nickname = nickname;
            this.roomId = roomId;
            this.channelId = channelId;
        }
    }

    public static final class Live {
        public final String liveId;
        public final int channelId;
        public final int ccid;
        public final int uid;
        public final String title;
        public volatile int viewers;

        Live(String liveId, int channelId, int ccid, int uid, String title) {
            this.liveId = liveId;
            this.channelId = channelId;
            this.ccid = ccid;
            this.uid = uid;
            this.title = title;
        }
    }

    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<Integer, Live> lives = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> channelModes = new ConcurrentHashMap<>();
    private final Map<String, String[]> notices = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> voiceLives = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private CCGameServer server;

    /** Adds (or replaces) a user; their default channel is made up from the uid. */
    public User putUser(int uid, int ccid, String nickname) {
        User user = new User(uid, ccid, nickname, 300000 + uid, 700000 + uid);
        users.put(uid, user);
        return user;
    }

    public User user(int uid) {
        User user = users.get(uid);
        return user != null ? user : putUser(uid, 10000 + uid, "user" + uid);
    }

    public Live liveOf(int channelId) {
        return lives.get(channelId);
    }

    public boolean isVoiceLive(int channelId) {
        return Boolean.TRUE.equals(voiceLives.get(channelId));
    }

    public void setChannelMode(int channelId, int mode) {
        channelModes.put(channelId, mode);
    }

    public void setNotice(String gameType, String url, String title) {
        notices.put(gameType, new String[]{url, title});
    }

    /** Another anchor (ccid) goes live in the channel. */
    public Live startLiveByOther(int channelId, int ccid) {
        Live live = new Live("L" + nextId.getAndIncrement(), channelId, ccid, 0, "");
        lives.put(channelId, live);
        return live;
    }

    /** A viewer enters the channel's live: its score goes to every connection. */
    public void addViewers(int channelId, int count) throws IOException, JSONException {
        Live live = lives.get(channelId);
        if (live != null) {
            live.viewers += count;
            server.push((short) 6144, (short) 10, new JSONObject().put("result", 0).put("score", String.valueOf(live.viewers)));
        }
    }

    /** Someone follows the user: the new fans count goes to every connection. */
    public void follow(int uid) throws IOException, JSONException {
        User user = user(uid);
        user.fans++;
        server.push((short) 6144, (short) 59, new JSONObject().put("result", 0).put("uid", String.valueOf(uid))
                .put("follower_num", String.valueOf(user.fans)));
    }

    public void install(CCGameServer server) {
        this.server = server;
        server.register(SID, (short) 9, req -> {
            User user = user(anchor(req));
            JSONObject channel = new JSONObject().put("channel_name", user.nickname + "的直播间")
                    .put("rid", user.roomId).put("cid", user.channelId).put("live_priv", true);
            return ok().put("data", new JSONObject().put("is_ban_live", user.banned).put("livetype", "game")
                    .put("game_signed", 1).put("ent_signed", 1).put("default_cinfo", channel));
        });
        server.register(SID, (short) 10, req -> {
            String[] notice = notices.get(req.body.optString("gametype"));
            return ok().put("url", notice == null ? "" : notice[0]).put("title", notice == null ? "" : notice[1]);
        });
        server.register(SID, (short) 1, req -> {
            User owner = ownerOf(req.body.optInt("channel_id"));
            if (owner == null || owner.roomId != req.body.optInt("room_id")) {
                return fail(1, "频道不存在");
            }
            return ok().put("room_id", owner.roomId).put("channel_id", String.valueOf(owner.channelId));
        });
        server.register(SID, (short) 2, req -> {
            req.conn.attrs.put("channel_id", req.body.optInt("channel_id"));
            return ok();
        });
        server.register(SID, (short) 6, req -> {
            Live live = lives.get(req.body.optInt("channel_id"));
            return ok().put("ccid", live == null ? 0 : live.ccid)
                    .put("mobileurl", live == null ? "" : "http://127.0.0.1/live/" + live.liveId + ".m3u8");
        });
        server.register(SID, (short) 7, req -> {
            int channelId = req.body.optInt("channel_id");
            Integer mode = channelModes.get(channelId);
            return ok().put("modeMap", new JSONObject().put(String.valueOf(channelId), mode == null ? 3 : mode));
        });
        server.register(SID, (short) 8, req -> {
            Integer mode = channelModes.get(req.body.optInt("channel_id"));
            return mode != null && mode == 2 ? fail(1, "频道处于麦序模式，不能开播") : ok();
        });
        server.register(SID, (short) 3, req -> {
            int channelId = req.body.optInt("channel_id");
            User user = user(anchor(req));
            Live current = lives.get(channelId);
            if (current != null && current.ccid != user.ccid) {
                return fail(2, "该频道已有其他主播在直播");
            }
            Live live = new Live("L" + nextId.getAndIncrement(), channelId, user.ccid, user.uid, req.body.optString("title"));
            lives.put(channelId, live);
            return ok().put("live_id", live.liveId).put("push_url", "rtmp://127.0.0.1/live/" + live.liveId);
        });
        server.register(SID, (short) 5, req -> findLive(req.body.optString("live_id")) != null ? ok() : fail(1, "直播不存在"));
        server.register(SID, (short) 4, req -> {
            Live live = findLive(req.body.optString("live_id"));
            if (live == null) {
                return fail(1, "直播不存在");
            }
            lives.remove(live.channelId);
            voiceLives.remove(live.channelId);
            return ok();
        });
        server.register(SID, (short) 11, req -> {
            User user = user(req.body.optInt("uid"));
            return ok().put("uid", String.valueOf(user.uid)).put("nickname", user.nickname)
                    .put("ccid", String.valueOf(user.ccid)).put("follower_num", String.valueOf(user.fans));
        });
        server.register((short) 530, (short) 7, req -> {
            User user = user(anchor(req));
            Live live = lives.get(user.channelId);
            if (live == null || live.uid != user.uid) {
                return fail(1, "没有进行中的直播");
            }
            voiceLives.put(user.channelId, true);
            return ok().put("nodetype", req.body.optString("nodetype"));
        });
        server.register((short) 546, (short) 2, req -> {
            voiceLives.remove(req.body.optInt("cid"));
            return ok();
        });
    }

    private int anchor(CCGameServer.Request req) {
        return req.conn.uid != 0 ? req.conn.uid : req.body.optInt("uid");
    }

    private User ownerOf(int channelId) {
        for (User user : users.values()) {
            if (user.channelId == channelId) {
                return user;
            }
        }
        return null;
    }

    private Live findLive(String liveId) {
        for (Live live : lives.values()) {
            if (live.liveId.equals(liveId)) {
                return live;
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", 0);
    }

    private static JSONObject fail(int result, String reason) throws JSONException {
        return new JSONObject().put("result", result).put("reason", reason);
    }
}
