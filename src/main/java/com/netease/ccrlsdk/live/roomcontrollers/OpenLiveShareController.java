/*
 * Shows the live-started message with the room id, and copies a share message built from the web
 * host and the current user's ccid to the clipboard. The copy button, the toolbar share button and
 * a RoomShareEvent of type 1 all lead to copyOpenLiveMsg. It also measures the copy button's
 * on-screen rectangle after a delay, and buildOpenLiveMessage makes the same success text as a
 * chat message.
 */
package com.netease.ccrlsdk.live.roomcontrollers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.EventBusUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.RoomShareEvent;
import com.netease.ccrlsdk.live.roomcontrollers.base.BaseRoomController;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.content.MessageContent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：开播分享
 */
public final class OpenLiveShareController extends BaseRoomController implements View.OnClickListener {

    public boolean visible = true;

    View copyButton;

    private View shareButton;

    private TextView msgView;

    /**
     * Null until the first onViewCreated; it doubles as the marker that the views are already
     * bound.
     */
    public View firstMsgView;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until 800 ms after the first view binding, so readers must handle null.
     */
    public Rect copyButtonRect;

    @Override
    public final void onViewCreated(View cRoot) {
        super.onViewCreated(cRoot);
        // Views and listeners are bound only once; later onViewCreated calls keep the first views.
        if (firstMsgView == null) {
            firstMsgView = cRoot.findViewById(R.id.rl_first_msg);
            msgView = cRoot.findViewById(R.id.tv_openlive_msg);
            copyButton = cRoot.findViewById(R.id.btn_copy);
            shareButton = cRoot.findViewById(R.id.btn_toolbar_share);

            msgView.setText(ResourceUtil.getString(R.string.ccrlsdk_tip_open_live_success_msg, LiveInfoManager.getInstance().roomId));
            copyButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            // Measured after 800 ms rather than at once, since a view not yet laid out has no
            // visible rectangle; onDestroy removes it if still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    copyButtonRect = new Rect();
                    copyButton.getGlobalVisibleRect(copyButtonRect); //获取转发位置坐标
                }
            }, 800);
        }

        // Paired with unregister in onDestroy, so share events arrive from view creation until
        // destroy.
        EventBusUtil.register(this);
    }

    @Override
    public final void onDestroy(Intent cIntent, boolean appInit) {
        super.onDestroy(cIntent, appInit);
        handler.removeCallbacksAndMessages(null);
        EventBusUtil.unregister(this);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_copy || id == R.id.btn_toolbar_share) {
            copyOpenLiveMsg();
        }
    }

    /**
     * Copies nothing when the URL builder returns an empty string.
     */
    private static void copyOpenLiveMsg() {
        String shareUrl = getShareUrl();
        if (NumberParser.isNotEmpty(shareUrl)) {
            copyToClipboard(ResourceUtil.getString(R.string.ccrlsdk_text_copy_open_live_msg, shareUrl));
        }
    }

    /**
     * 获取主页分享链接
     *
     * @return String
     */
    private static String getShareUrl() {
        // The path is the user's ccid between slashes, e.g. ccid 12345 gives "/12345/" on the web
        // host.
        return UrlBuilder.withWebHost("/" + UserInfoManager.getInstance().ccid + "/");
    }

    // 复制到粘贴板
    private static void copyToClipboard(String content) {
        // Without a clipboard service the failure toast shows and nothing is copied.
        ClipboardManager clipboardManager = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", String.valueOf(content)));
            ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_tip_copy_open_live_msg_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_tip_copy_failure, Toast.LENGTH_SHORT);
        }
    }

    //开播成功创建数据模型
    public static ChatMessage buildOpenLiveMessage() {
        // Uses the same success text as msgView, so the chat line repeats the on-screen message.
        ChatMessage message = new ChatMessage();
        message.msgType = 16;
        message.content = new MessageContent();
        message.content.text = ResourceUtil.getString(R.string.ccrlsdk_tip_open_live_success_msg, LiveInfoManager.getInstance().roomId);
        return message;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(RoomShareEvent event) {
        // Other event types are ignored.
        if (event.type == 1) {
            copyOpenLiveMsg();
        }
    }
}
