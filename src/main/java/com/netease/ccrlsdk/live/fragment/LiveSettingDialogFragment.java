/*
 * Collects a title and a quality choice and runs OpenLiveChain.startLive with a StartLiveCallback
 * bound to the start button and status view. The callback's success hook marks the live started in
 * LiveInfoManager, opens the live room and dismisses this dialog. Screen-capture results arriving
 * through onActivityResult go to MediaProjectionHolder. A LiveChainEvent of type fail is fed into
 * the same callback, so both failure paths end in one status view.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.OpenLiveChain;
import com.netease.ccrlsdk.live.interceptor.MediaProjectionInterceptor;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开播设置: the live's title and quality; start runs the screen-live chain and, when it passes,
 * opens the live room. The screen-capture answer (request 1) comes back here.
 */
public class LiveSettingDialogFragment extends BaseSDKDialogFragment {

    /**
     * One chain per fragment; each start click runs it again with the current title and quality.
     */
    private final OpenLiveChain openLiveChain = new OpenLiveChain();

    private EditText titleEdit;
    private RadioGroup qualityGroup;
    private Button startButton;
    /**
     * Null until onViewCreated, which onEvent checks before using it.
     */
    private StartLiveCallback chainCallback;

    /**
     * While a screen live runs, the game's open goes back to its room instead.
     */
    public static void show(String gameType, String gameName) {
        // Only a running screen live redirects to the room; during a voice live this dialog opens
        // normally.
        if (LiveInfoManager.getInstance().isLiving() && !LiveInfoManager.getInstance().isVoiceLive) {
            LiveRoomDialogFragment.show();
            return;
        }
        if (AppContextHolder.getTopActivity() != null) {
            LiveSettingDialogFragment dialogFragment = new LiveSettingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("gameType", gameType);
            bundle.putString("gameName", gameName);
            dialogFragment.setArguments(bundle);
            FragmentLauncher.launch(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), dialogFragment);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("开播设置");
        titleEdit = findView(R.id.et_live_title);
        qualityGroup = findView(R.id.rg_live_quality);
        TextView statusView = findView(R.id.tv_live_status);
        startButton = findView(R.id.btn_start_live);
        chainCallback = new StartLiveCallback(this, startButton, statusView) {
            @Override
            void onLiveStarted() {
                LiveSettingDialogFragment.this.onLiveStarted();
            }
        };
        // Prefills the title kept in LiveInfoManager when it is non-empty.
        String lastTitle = LiveInfoManager.getInstance().getTitle();
        if (NumberParser.isNotEmpty(lastTitle)) {
            titleEdit.setText(lastTitle);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
            }
        });
    }

    private void startLive() {
        // Trimmed, so a title of only spaces is refused.
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            // The prompt goes to the status view only, with no toast.
            chainCallback.showStatus("请输入直播标题");
            return;
        }
        Bundle args = getArguments();
        // Arguments may be missing, in which case game type and name are null.
        String gameType = args == null ? null : args.getString("gameType");
        LiveInfoManager li = LiveInfoManager.getInstance();
        li.gameName = args == null ? null : args.getString("gameName");
        // Marks the live as a screen live before the chain runs; show checks this flag on the next
        // open.
        li.isVoiceLive = false;
        openLiveChain.startLive(this, gameType, title, getQuality(), chainCallback);
    }

    LiveInfoManager.LiveQuality getQuality() {
        int id = qualityGroup.getCheckedRadioButtonId();
        if (id == R.id.rb_quality_sd) {
            return LiveInfoManager.LiveQuality.SD;
        } else if (id == R.id.rb_quality_uhd) {
            return LiveInfoManager.LiveQuality.UHD;
        }
        // Any other id, including -1 when nothing is checked, falls back to HD.
        return LiveInfoManager.LiveQuality.HD;
    }

    private void onLiveStarted() {
        // The live is recorded as started before the room is shown, which reads its title and
        // duration from LiveInfoManager; the dialog is dismissed last.
        LiveInfoManager.getInstance().onLiveStarted();
        LiveRoomDialogFragment.show();
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen-capture request is forwarded; other results are left to the base class.
        if (requestCode == MediaProjectionHolder.REQUEST_CODE) {
            MediaProjectionHolder.getInstance().onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including after the capture request returns.
        MediaProjectionInterceptor.checkMediaProjectionPermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        if (event.type == LiveChainEvent.TYPE_FAIL && chainCallback != null) {
            // true makes a non-empty reason show in the status view and as a toast.
            chainCallback.onLiveFailed(event.reason, true);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_fragment_live_setting;
    }

    @Override
    public void onExitRequested() {
        // Back dismisses without touching the chain.
        dismissAllowingStateLoss();
    }
}
