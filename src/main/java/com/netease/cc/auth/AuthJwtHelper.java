package com.netease.cc.auth;

import com.netease.cc.common.jwt.JwtCallback;
import com.netease.cc.common.jwt.JwtHelper;

public final class AuthJwtHelper extends JwtHelper {

    public final void runAuthed(final JwtCallback jwt, final Runnable action) {
        setJwtCallback(jwt);
        jwt.jwtContext = jwtContext;

        runWithJwt(action);
    }

}
