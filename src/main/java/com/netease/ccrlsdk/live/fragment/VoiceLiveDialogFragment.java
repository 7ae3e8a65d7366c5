/*
 * Runs a voice live from one dialog. show stores the five room strings as arguments, and start
 * validates the title and runs OpenLiveChain.startVoiceLive with them. On success a
 * StartLiveCallback switches the view into its living state. showLiving toggles the start and stop
 * buttons, the title field and the duration text between the two states, while LiveInfoManager's
 * duration listener keeps the time current. Stop ends the live through LiveInfoManager and
 * dismisses.
 */
package com.netease.ccrlsdk.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.OpenLiveChain;
import com.netease.ccrlsdk.live.VoiceLiveController;

/**
 * 语音直播: the game's voice room (main and sub chat numbers, category). Start runs the voice
 * chain, which ends with the live started; stop ends it and shows the live-end screen.
 */
public class VoiceLiveDialogFragment extends BaseSDKDialogFragment implements LiveInfoManager.DurationListener {

    private final OpenLiveChain openLiveChain = new OpenLiveChain();

    private EditText titleEdit;
    private TextView durationView;
    private Button startButton;
    private Button stopButton;
    private StartLiveCallback chainCallback;

    public static void show(String gameType, String gameName, String mainChatNumber, String subChatNumber, String cateId) {
        if (AppContextHolder.getTopActivity() != null) {
            VoiceLiveDialogFragment dialogFragment = new VoiceLiveDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("gameType", gameType);
            bundle.putString("gameName", gameName);
            // These argument keys differ from the activity extras (mainChat, not mainChatNumber);
            // startVoiceLive reads these shorter keys.
            bundle.putString("mainChat", mainChatNumber);
            bundle.putString("subChat", subChatNumber);
            bundle.putString("cateId", cateId);
            dialogFragment.setArguments(bundle);
            FragmentLauncher.launch(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), dialogFragment);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the voice-live timeout watcher.
        VoiceLiveController.getInstance();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("语音直播");
        titleEdit = findView(R.id.et_live_title);
        durationView = findView(R.id.tv_live_duration);
        TextView statusView = findView(R.id.tv_live_status);
        startButton = findView(R.id.btn_start_live);
        stopButton = findView(R.id.btn_stop_live);
        chainCallback = new StartLiveCallback(this, startButton, statusView) {
            @Override
            void onLiveStarted() {
                // Unlike the setting screen, success keeps this dialog open and switches it to the
                // living state.
                showLiving(true);
            }
        };
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceLive();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVoiceLive();
            }
        });
        // Registered here and removed in onDestroy.
        LiveInfoManager.getInstance().addListener(this);
        // Reopening during a voice live starts in the living state; a running screen live shows
        // the start state.
        showLiving(LiveInfoManager.getInstance().isLiving() && LiveInfoManager.getInstance().isVoiceLive);
    }

    private void startVoiceLive() {
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            chainCallback.showStatus("请输入直播标题");
            return;
        }
        // Arguments are not null-checked here; show always sets them.
        Bundle args = getArguments();
        // The game name is recorded before the chain runs.
        LiveInfoManager.getInstance().gameName = args.getString("gameName");
        openLiveChain.startVoiceLive(args.getString("gameType"), title, args.getString("mainChat"),
                args.getString("subChat"), args.getString("cateId"), chainCallback);
    }

    void stopVoiceLive() {
        // Ends the live without waiting for a result, then closes the dialog.
        LiveInfoManager.getInstance().stopLive();
        dismissAllowingStateLoss();
    }

    private void showLiving(boolean living) {
        // While living the start button is both disabled and hidden, e.g. living=true leaves only
        // stop visible and the title locked.
        startButton.setEnabled(!living);
        startButton.setVisibility(living ? View.GONE : View.VISIBLE);
        titleEdit.setEnabled(!living);
        stopButton.setVisibility(living ? View.VISIBLE : View.GONE);
        // Outside a live the duration text is cleared.
        durationView.setText(living ? LiveInfoManager.getInstance().getDurationText() : "");
    }

    @Override
    public void onDurationUpdated(long duration) {
        if (durationView != null) {
            // Duration updates can arrive before the view is found, hence the null check.
            durationView.setText(LiveInfoManager.getInstance().formatDuration(duration));
        }
    }

    @Override
    public void onDestroy() {
        LiveInfoManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_fragment_voice_live;
    }

    @Override
    public void onExitRequested() {
        // Back only dismisses; a running voice live keeps going.
        dismissAllowingStateLoss();
    }
}
