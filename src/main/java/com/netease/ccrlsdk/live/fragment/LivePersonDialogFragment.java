/*
 * Shows a user's profile card. show packs the uid and card type into arguments and launches the
 * dialog on the top activity. Once the view exists, the card is queried from LiveRoomController
 * under a fixed tag. The reply is posted through ThreadUtil and written into three text views, or
 * an error text is shown when the reply is missing or its result is not 0. Destroying the fragment
 * cancels the query by the same tag.
 */
package com.netease.ccrlsdk.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.thread.ThreadUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveRoomController;

import org.json.JSONObject;

/**
 * 主播资料: the card of a user (nickname, CC id, fans) as the server gives it.
 */
public class LivePersonDialogFragment extends BaseSDKDialogFragment {

    /**
     * The request tag; onDestroy cancels with it, so it must stay the one given to queryUserCard.
     */
    private static final String TAG_CARD = "LivePersonDialogFragment";

    private TextView nicknameView;
    private TextView ccidView;
    private TextView fansView;

    public static void show(String uid, int cardType) {
        // With no top activity nothing is shown and the call does nothing.
        if (AppContextHolder.getTopActivity() != null) {
            LivePersonDialogFragment dialogFragment = new LivePersonDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("cardType", cardType);
            dialogFragment.setArguments(bundle);
            FragmentLauncher.launch(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), dialogFragment);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("主播资料");
        nicknameView = findView(R.id.tv_person_nickname);
        ccidView = findView(R.id.tv_person_ccid);
        fansView = findView(R.id.tv_person_fans);
        LiveRoomController.getInstance().queryUserCard(TAG_CARD, getArguments().getString("uid"), new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, final JsonData data) {
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply is passed on as a null card, which showCard turns into the
                        // error text.
                        showCard(data == null ? null : data.mJsonData);
                    }
                });
            }
        });
    }

    void showCard(JSONObject card) {
        if (nicknameView == null) {
            return;
        }
        // optInt defaults to -1, so a reply without a result field counts as a failure, e.g.
        // {"nickname":"a"} shows the error text.
        if (card == null || card.optInt("result", -1) != 0) {
            nicknameView.setText(getString(R.string.ccrlsdk_tips_err_request));
            return;
        }
        // optString gives an empty string for a missing field instead of throwing, so a partial
        // card still fills the views.
        nicknameView.setText(card.optString("nickname"));
        ccidView.setText("CC号：" + card.optString("ccid"));
        fansView.setText("粉丝：" + card.optString("follower_num"));
    }

    @Override
    public void onDestroy() {
        LiveRoomController.getInstance().cancel(TAG_CARD);
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_fragment_live_person;
    }

    @Override
    public void onExitRequested() {
        // Back only dismisses the dialog; inside a screen activity, removing the last fragment
        // finishes that activity.
        dismissAllowingStateLoss();
    }
}
