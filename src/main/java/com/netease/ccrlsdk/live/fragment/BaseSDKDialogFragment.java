/*
 * Base for the SDK's full-screen dialog fragments. Subclasses supply a layout id and a back-key
 * action, and this class inflates the layout, routes the hardware back key and the shared top-bar
 * buttons, and manages one reusable loading dialog. Each instance is registered with
 * DialogFragmentManager from onCreate until onDestroy. It is also subscribed to the event bus from
 * onViewCreated until onDestroy, handing logout and login-failure codes to LoginErrorHandler. Both
 * dismiss methods end in dismissAllowingStateLoss, which hides the loading dialog first.
 */
package com.netease.ccrlsdk.live.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.base.BaseDialogFragment;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.LoadingDialog;
import com.netease.cc.common.ui.UiHelper;
import com.netease.cc.controller.login.LoginController;
import com.netease.cc.controller.login.event.LogoutEvent;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginFailEvent;
import com.netease.cc.utils.EventBusUtil;
import com.netease.cc.utils.LoginErrorHandler;
import com.netease.cc.utils.activity.ActivityUtils;
import com.netease.cc.utils.app.ExitHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.utils.DialogFragmentManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSDKDialogFragment extends BaseDialogFragment {

    /**
     * When false, the key listener returns false for the back key, so onExitRequested is not
     * called for it.
     */
    protected boolean backKeyEnabled = true;

    protected ImageView topBackButton;
    protected ImageView topOtherButton;
    protected TextView topTitleText;

    /**
     * Created lazily by showLoading or showLoadingWithStyle and reused afterwards; hideLoading
     * dismisses it but keeps the instance.
     */
    protected LoadingDialog loadingDialog;

    private View rootView;

    /**
     * Required interface to be implemented by all subclass
     *
     * @return Layout Resource Id
     */
    public abstract int getLayoutId();

    @Override
    public int getTheme() {
        return R.style.DialogActivityTheme;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogFragmentManager.getInstance().addFragment(this);
    }

    @Override
    public void onDestroy() {
        // Loading is hidden before the parent teardown runs; hideLoading does nothing once the
        // activity is finished.
        hideLoading();
        super.onDestroy();
        // Pairs with the registration in onViewCreated, so this fragment stops receiving login
        // events once destroyed.
        EventBusUtil.unregister(this);
        DialogFragmentManager.getInstance().removeFragment(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusUtil.register(this);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the final modifier means subclasses choose their layout only
        // through getLayoutId.
        rootView = inflater.inflate(getLayoutId(), null);
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (backKeyEnabled) {
                    // Only the down event of the back key is consumed and turned into
                    // onExitRequested; the up event and every other key return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        onExitRequested();
                        return true;
                    }
                }

                return false;
            }
        });

        //不允许点击外部取消
        dialog.setCanceledOnTouchOutside(false);
        //不允许取消
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Must run after onCreateView, because findView returns null before rootView is set and the
     * setText call would then throw.
     */
    protected final void setTitle(String title) {
        topTitleText = findView(R.id.ccrlsdk_text_toptitle);
        topBackButton = findView(R.id.ccrlsdk_btn_topback);
        topOtherButton = findView(R.id.ccrlsdk_btn_topother);

        topTitleText.setText(title);

        topBackButton.setOnClickListener(topBarClickListener);
        topOtherButton.setOnClickListener(topBarClickListener);
    }

    /**
     * The cast is unchecked, so a mismatched view type surfaces as a ClassCastException at the
     * caller's assignment.
     */
    protected final <T extends View> T findView(int resId) {
        return rootView != null ? (T) rootView.findViewById(resId) : null;
    }

    protected void onBackClicked() {
        dismissAllowingStateLoss();
    }

    /**
     * The top-back button goes to the overridable onBackClicked, which dismisses by default; the
     * top-other button calls closeAct, which runs ExitHelper.doExit instead of closing just this
     * dialog.
     */
    protected View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ccrlsdk_btn_topback) {
                onBackClicked();
            } else if (v.getId() == R.id.ccrlsdk_btn_topother) {
                closeAct();
            }
        }
    };

    protected void closeAct() {
        CLog.i("SDKBaseDialogFragment", "onCloseAct");
        ExitHelper.doExit();
    }

    /**
     * 按返回键，需要执行的退出代码
     */
    public abstract void onExitRequested();

    protected final void showLoading(String message) {
        // A loading dialog that already exists is dismissed, and the same instance is shown again
        // with the new message.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!ActivityUtils.isFinished(getActivity())) {
            UiHelper.showDialog(loadingDialog, message);
        }
    }

    protected final void showLoadingWithStyle(String message, int style) {
        // The style applies only when no loading dialog exists yet; an existing instance is reused
        // with its original style.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), style);
        }
        if (!ActivityUtils.isFinished(getActivity())) {
            UiHelper.showDialog(loadingDialog, message);
        }
    }

    protected final boolean hideLoading() {
        // Short-circuits to false without dismissing when the activity is finished; otherwise
        // returns what UiHelper.dismissDialog reports.
        return !ActivityUtils.isFinished(getActivity()) && UiHelper.dismissDialog(loadingDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent logoutEvent) {
        Log.i("TAG_LOGIN", "logout...", true);
        LoginErrorHandler.handleLoginError(this, logoutEvent.getInt("loginCode"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent loginEvent) {
        Log.i("TAG_LOGIN", "login...", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginFailEvent loginEvent) {
        Log.i("TAG_LOGIN", "logfail..." + "event.result =" + loginEvent.getInt("loginCode"), true);
        // Code 4100 is ignored while LoginController still reports a logged-in user; every other
        // failure code goes to LoginErrorHandler.
        if (!(loginEvent.getInt("loginCode") == 4100 && LoginController.getInstance().isLoggedIn())) {
            LoginErrorHandler.handleLoginError(this, loginEvent.getInt("loginCode"));
        }
    }

    public final boolean isActivityAlive() {
        Activity activity = getActivity();
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void dismiss() {
        // Routed to the state-loss variant so that a plain dismiss also hides the loading dialog.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        hideLoading();
        super.dismissAllowingStateLoss();
    }
}
