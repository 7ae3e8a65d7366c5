/*
 * Init request for the old init path, with the same product parameter as InitRequest.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

public class OldInitRequest extends InitRequest {

    public OldInitRequest(NEConfig config) {
        super(config);
    }
}
