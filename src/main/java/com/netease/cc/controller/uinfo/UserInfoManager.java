package com.netease.cc.controller.uinfo;

/**
 * The logged-in CC user, filled by LoginController from the login reply and cleared at logout.
 */
public class UserInfoManager {

    private static final UserInfoManager instance = new UserInfoManager();

    public volatile String uid;
    public volatile String ccid;
    public final UserDetail userDetail = new UserDetail();

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        return instance;
    }

    public void clear() {
        uid = null;
        ccid = null;
        userDetail.nickname = null;
    }

    public static class UserDetail {
        public volatile String nickname;
    }
}
