package com.netease.ccrlsdk.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.NumberParser;
import com.netease.cc.utils.thread.ThreadUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.OpenLiveChain;
import com.netease.ccrlsdk.live.interceptor.InterceptorChain;
import com.netease.ccrlsdk.live.interceptor.MediaProjectionInterceptor;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开播设置: the live's title and quality; start runs the screen-live chain and, when it passes,
 * opens the live room. The screen-capture answer (request 1) comes back here.
 */
public class LiveSettingDialogFragment extends BaseSDKDialogFragment {

    private final OpenLiveChain openLiveChain = new OpenLiveChain();

    private EditText titleEdit;
    private RadioGroup qualityGroup;
    private TextView statusView;
    private Button startButton;

    /**
     * While a screen live runs, the game's open goes back to its room instead.
     */
    public static void show(String gameType, String gameName) {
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
        statusView = findView(R.id.tv_live_status);
        startButton = findView(R.id.btn_start_live);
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
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            showStatus("请输入直播标题");
            return;
        }
        Bundle args = getArguments();
        String gameType = args == null ? null : args.getString("gameType");
        LiveInfoManager li = LiveInfoManager.getInstance();
        li.gameName = args == null ? null : args.getString("gameName");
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
        return LiveInfoManager.LiveQuality.HD;
    }

    private final InterceptorChain.Callback chainCallback = new InterceptorChain.Callback() {
        @Override
        public void onStart() {
            startButton.setEnabled(false);
            statusView.setVisibility(View.GONE);
            showLoading("正在开播…");
        }

        @Override
        public void onSuccess() {
            // Steps may answer on a TCP thread.
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    onLiveStarted();
                }
            });
        }

        @Override
        public void onFail(final String tip, final boolean showTip, boolean canRetry) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    onLiveFailed(tip, showTip);
                }
            });
        }
    };

    private void onLiveStarted() {
        hideLoading();
        LiveInfoManager.getInstance().onLiveStarted();
        LiveRoomDialogFragment.show();
        dismissAllowingStateLoss();
    }

    private void onLiveFailed(String tip, boolean showTip) {
        hideLoading();
        if (startButton != null) {
            startButton.setEnabled(true);
        }
        if (showTip && NumberParser.isNotEmpty(tip)) {
            showStatus(tip);
            ToastUtil.show(AppContextHolder.getContext(), tip, Toast.LENGTH_SHORT);
        }
    }

    private void showStatus(String text) {
        if (statusView != null) {
            statusView.setText(text);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MediaProjectionHolder.REQUEST_CODE) {
            MediaProjectionHolder.getInstance().onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaProjectionInterceptor.checkMediaProjectionPermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        if (event.type == LiveChainEvent.TYPE_FAIL) {
            onLiveFailed(event.reason, true);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_fragment_live_setting;
    }

    @Override
    public void onExitRequested() {
        dismissAllowingStateLoss();
    }
}
