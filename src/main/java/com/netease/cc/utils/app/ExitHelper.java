package com.netease.cc.utils.app;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

/**
 * The close button of an SDK screen: leaves the SDK the way the game's closeSDK does.
 */
public final class ExitHelper {

    private ExitHelper() {
    }

    public static void doExit() {
        CCRecordLiveSDKMgr.getInstance().getCcSDKController().closeSDK();
    }
}
