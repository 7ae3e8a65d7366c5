/*
 * Shows the end-of-live summary: duration and fan count come from LiveInfoManager, and the
 * received amount is fetched with ApiClient and formatted by formatCount. The fragment registers
 * as a duration listener in onViewCreated and unregisters in onDestroy, and each duration update
 * refreshes the text and fetches the amount again. Both the back-to-main button and the back key
 * reopen live settings for the current game and dismiss the dialog.
 */
package com.netease.ccrlsdk.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.api.ApiClient;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.JsonCallback;
import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.common.ui.UiHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.utils.PageRouter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class LiveEndDialogFragment extends BaseSDKDialogFragment implements LiveInfoManager.DurationListener {

    private TextView durationView;
    private TextView cticketView;

    public static void show() {
        if (AppContextHolder.getTopActivity() != null) {
            FragmentLauncher.launch(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), new LiveEndDialogFragment());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setTitle has to run before the next call, because it is what assigns topBackButton.
        setTitle("直播结束");

        UiHelper.setVisibility(topBackButton, View.GONE);
        durationView = findView(R.id.tv_live_duration);
        durationView.setText(LiveInfoManager.getInstance().getDurationText());
        cticketView = findView(R.id.tv_receive_cticket);
        TextView fansCountView = findView(R.id.tv_fans_num);
        fansCountView.setText(LiveInfoManager.getInstance().getFansCount());

        findView(R.id.ccrlsdk_btn_topback).setVisibility(View.GONE);

        findView(R.id.btn_back_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackMainClicked();
            }
        });

        LiveInfoManager.getInstance().addListener(this);
        requestLiveInfo();
    }

    private void onBackMainClicked() {
        // Opens live settings for the same game again, then closes this dialog. The back key takes
        // the same path.
        PageRouter.openLiveSetting(LiveInfoManager.getInstance().gameType, LiveInfoManager.getInstance().gameName);
        dismissAllowingStateLoss();
    }

    private void requestLiveInfo() {
        long roomId = LiveInfoManager.getInstance().getRoomId();
        // No request is sent until the room id is positive.
        if (roomId <= 0) {
            return;
        }
        // The long room id is narrowed with intValue, so an id above Integer.MAX_VALUE would wrap
        // to a different value.
        ApiClient.requestData(UserConfig.getUserIntUID(), Long.valueOf(LiveInfoManager.getInstance().getRoomId()).intValue(),
                new JsonCallback() {
                    @Override
                    public void onSuccess(Object o, int i) {
                        JSONObject result = (JSONObject) o;
                        if (result != null) {
                            CLog.i("LiveEndDialogFragment", "requestLiveInfo-->" + result);
                            JSONObject dataObj = result.optJSONObject("data");
                            if (dataObj != null) {
                                // optInt yields 0 when journal is missing, so the view then shows
                                // 0.
                                int journal = dataObj.optInt("journal");
                                cticketView.setText(formatCount(String.valueOf(journal)));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, int i) {
                        CLog.e("LiveEndDialogFragment", e);
                    }
                });
    }

    @Override
    public final void onDurationUpdated(long duration) {
        // Updates arriving before onViewCreated are ignored; after that, every update also sends a
        // new request.
        if (durationView != null) {
            durationView.setText(LiveInfoManager.getInstance().formatDuration(duration));
            requestLiveInfo();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from LiveInfoManager before the base teardown, matching the addListener call
        // in onViewCreated.
        LiveInfoManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_activity_live_end;
    }

    @Override
    public final void onExitRequested() {
        onBackMainClicked();
    }

    public static String formatCount(String count) {
        // Parsing as a float means non-numeric input throws NumberFormatException. Values above
        // 9999 are divided by 10000 and rounded half up to one decimal with a w suffix, so 12345
        // gives 1.2w and 99999 gives 10.0w; 9999 and below print as a whole number, so 9999 stays
        // 9999.
        float countF = Float.valueOf(count);
        if (countF > 9999) {
            return String.format("%1$sw", new BigDecimal((countF / 10000)).setScale(1, RoundingMode.HALF_UP));
        }

        return String.valueOf((int) countF);
    }
}
