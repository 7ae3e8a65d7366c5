/*
 * Defines the JSON keys, result codes and func names used over the SDK bridge, and the set of func
 * names treated as interface calls. checkHasInterfaceMethodId answers membership in that set.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import java.util.HashSet;

public class SdkConstants {

    /**
     * This key's value names the requested method; the controllers read it with optString and
     * switch on it.
     */
    public static final String FUNC = "func";
    public static final String REASON = "reason";
    public static final String DATA = "data";
    public static final String STATE = "state";
    public static final String LIVE_TYPE = "liveType";

    public static final int LIVE_TYPE_VIDEO = 1;
    public static final int LIVE_TYPE_AUDIO = 2;

    /**
     * Results are strings, not numbers, so compare them with equals against these values.
     */
    public static final String RESULT_SUCCESS = "1";
    public static final String RESULT_FAIL = "0";

    /**
     * The controllers' switch statements and the set below compare these names by exact,
     * case-sensitive string equality.
     */
    public static class MethodId {
        public static final String OPEN_SDK = "openSDK";
        public static final String CLOSE_SDK = "closeSDK";
        public static final String OPEN_LIVE_EVENT = "openLiveEvent";
        public static final String CLOSE_LIVE_EVENT = "closeLiveEvent";
        public static final String TICKET_EXPIRED_EVENT = "ticketExpiredEvent";
        public static final String CLOSE_SDK_EVENT = "closeSDKEvent";

        public static final String BTN_BEGIN_LIVE_PRESS_EVENT = "beginLiveButtonPressEvent";
        public static final String RECORD_AUDIO_STATE_EVENT = "recordAudioStateEvent";
        public static final String VIDEO_STATE_CHANGE_EVENT = "videoStateChangeEvent";
        public static final String MIC_STATE_CHANGE_EVENT = "micStateChangeEvent";

        public static final String UPADTE_TICKET_INFO = "updateTicketInfo";
        public static final String SET_GAME_ROLE_INFO = "setGameRoleInfo";
        public static final String INTENT_WITH_OPEN_URL = "intentWithOpenUrl";
        public static final String RESTART_AUDIO_CAPTURE = "restartAudioCapture";
        public static final String AUTO_RETRY_AUDIO_CAPTURE = "autoRetryAudioCapture";
        public static final String AUDIO_TICKET_NEED_REFRESH = "audioTicketNeedRefresh";
        public static final String GET_LIVE_INFO = "getLiveInfo";
        public static final String SET_ROOM_INFO = "setRoomInfo";
    }

    /**
     * Lists ten of the func names; the eight names ending in Event, such as closeSDKEvent, are not
     * in it, so checkHasInterfaceMethodId returns false for them.
     */
    private static final HashSet<String> INTERFACE_METHOD_IDS = new HashSet<>();

    static {
        INTERFACE_METHOD_IDS.add(MethodId.OPEN_SDK);
        INTERFACE_METHOD_IDS.add(MethodId.CLOSE_SDK);
        INTERFACE_METHOD_IDS.add(MethodId.UPADTE_TICKET_INFO);

        INTERFACE_METHOD_IDS.add(MethodId.SET_GAME_ROLE_INFO);
        INTERFACE_METHOD_IDS.add(MethodId.INTENT_WITH_OPEN_URL);

        INTERFACE_METHOD_IDS.add(MethodId.RESTART_AUDIO_CAPTURE);
        INTERFACE_METHOD_IDS.add(MethodId.AUTO_RETRY_AUDIO_CAPTURE);
        INTERFACE_METHOD_IDS.add(MethodId.AUDIO_TICKET_NEED_REFRESH);
        INTERFACE_METHOD_IDS.add(MethodId.GET_LIVE_INFO);

        INTERFACE_METHOD_IDS.add(MethodId.SET_ROOM_INFO);
    }

    /**
     * A HashSet lookup: null or an unknown name returns false, and the set is filled once in the
     * static block and never changed afterwards.
     */
    public static boolean checkHasInterfaceMethodId(String methodId){
        return INTERFACE_METHOD_IDS.contains(methodId);
    }
}
