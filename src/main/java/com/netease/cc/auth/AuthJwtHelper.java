package com.netease.cc.auth;

import com.netease.cc.common.jwt.JwtCallback;
import com.netease.cc.common.jwt.JwtHelper;

public final class AuthJwtHelper extends JwtHelper {

    public final void runAuthed(final JwtCallback jwt, final Runnable action) {
        setJwtCallback(jwt);
        jwt.jwtContext = jwtContext;

        runWithJwt(action);
    }

    /**
     * 查询主播合同状态，结果（can_live/signed/upgrade，失败时按未签约、不可开播）写入AppConfig
     */
    public final void queryAnchorContract() {
        JwtCallback callback = new AuthJwtHelper$1(this);
        runAuthed(callback, new AuthJwtHelper$2(this, callback));
    }

}
