/*
 * Hosts a running screen live. onCreate builds a RecordLiveParam from LiveInfoManager's room id
 * and title and hands it to a RoomControllerManager; the fragment then forwards its lifecycle
 * (view created, stop, view destroyed, destroy) to that manager. The view shows the live title,
 * the anchor's name and a duration kept current through LiveInfoManager's duration listener. Stop
 * asks the open-live controller to end the live and dismisses the dialog.
 */
package com.netease.ccrlsdk.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerManager;
import com.netease.ccrlsdk.live.roomcontrollers.openlive.RoomOpenLiveController;
import com.netease.ccrlsdk.utils.PageRouter;

/**
 * 直播间: hosts the room controllers (upload speed, share banner, viewers) while a screen live
 * runs, shows the duration, the anchor (opens the person card) and stops the live.
 */
public class LiveRoomDialogFragment extends BaseSDKDialogFragment implements LiveInfoManager.DurationListener {

    /**
     * Created in onCreate; every later lifecycle method dispatches to it, so it must exist before
     * the view is made.
     */
    RoomControllerManager controllerManager;
    private TextView durationView;

    public static void show() {
        if (AppContextHolder.getTopActivity() != null) {
            FragmentLauncher.launch(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), new LiveRoomDialogFragment());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveInfoManager li = LiveInfoManager.getInstance();
        RecordLiveParam param = new RecordLiveParam()
                .roomId((int) li.roomId)
                .liveTitle(li.title);
        controllerManager = new RoomControllerManager();
        // The host activity's intent goes to the controllers, or null when the fragment is not
        // attached.
        controllerManager.dispatchCreate(getActivity() == null ? null : getActivity().getIntent(), param);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LiveInfoManager li = LiveInfoManager.getInstance();
        setTitle(li.getTitle());
        durationView = findView(R.id.tv_live_duration);
        durationView.setText(li.getDurationText());
        TextView anchorView = findView(R.id.tv_anchor_name);
        final UserInfoManager user = UserInfoManager.getInstance();
        // Uses the nickname when user details carry one, otherwise the CC id.
        anchorView.setText(user.userDetail == null || user.userDetail.nickname == null ? user.ccid : user.userDetail.nickname);
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the anchor's own card with card type 0.
                PageRouter.openLivePerson(user.uid, 0);
            }
        });
        findView(R.id.btn_stop_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLive();
            }
        });
        // Registered here and removed in onDestroyView, so duration updates only reach a live
        // view.
        li.addListener(this);
        // Controllers get the view after the fragment's own views are wired.
        controllerManager.dispatchViewCreated(view);
    }

    void stopLive() {
        // Looked up by key and cast, so the manager must hold a RoomOpenLiveController under
        // KEY_OPEN_LIVE or this throws.
        RoomOpenLiveController controller = (RoomOpenLiveController) controllerManager.findController(RoomControllerManager.KEY_OPEN_LIVE);
        controller.stopLive();
        dismissAllowingStateLoss();
    }

    @Override
    public void onDurationUpdated(long duration) {
        // The listener can fire before the view is found, hence the null check.
        if (durationView != null) {
            durationView.setText(LiveInfoManager.getInstance().formatDuration(duration));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        controllerManager.dispatchStop();
    }

    @Override
    public void onDestroyView() {
        LiveInfoManager.getInstance().removeListener(this);
        // getView is null if no view was ever created, and the controllers are then not told.
        if (getView() != null) {
            controllerManager.dispatchViewDestroyed(getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Like dispatchCreate, passes the activity's intent or null when detached.
        controllerManager.dispatchDestroy(getActivity() == null ? null : getActivity().getIntent(), false);
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_fragment_live_room;
    }

    /**
     * Back keeps the live running and only hides the room over the game.
     */
    @Override
    public void onExitRequested() {
        dismissAllowingStateLoss();
    }
}
