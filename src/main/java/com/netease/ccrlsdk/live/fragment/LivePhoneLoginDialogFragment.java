/*
 * Drives an SMS-code login through the URS API. The get-code button validates the number and asks
 * URS for a code; a success starts a 60-second countdown on a main-thread handler that keeps the
 * button disabled. The login button validates number and code, shows a loading state and asks URS
 * to verify. onSuccess and onError tell the two URS calls apart by their URSAPI value. The mobile
 * field keeps the last checked number for the CC login fallback, and the countdown is removed when
 * the view goes.
 */
package com.netease.ccrlsdk.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.controller.login.LoginController;
import com.netease.cc.controller.login.event.LoginFailEvent;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.text.NumberParser;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.utils.AgreementTextHelper;
import com.netease.loginapi.URSAPIImpl;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号登录: a mobile number and the SMS code URS sends to it (the URS login API). A verified code
 * leaves the account's token in the URS config; it logs in to the CC server (LoginController), and
 * CCSDKController then closes this screen and opens the main screen. Wrong input or a refused code
 * shows a toast and the screen stays.
 */
public class LivePhoneLoginDialogFragment extends BaseSDKDialogFragment implements URSAPICallback {

    /**
     * A number passes only at exactly this many characters, all digits; a ten-digit entry is
     * refused.
     */
    static final int MOBILE_LENGTH = 11;
    /**
     * Seconds the get-code button stays disabled after a code is sent.
     */
    static final int SMS_COUNT_DOWN_SECONDS = 60;

    private CustomLoginInputView phoneInput;
    private CustomLoginInputView codeInput;
    private TextView getCodeButton;
    private URSAPIBuilder ursBuilder;
    private URSAPIImpl ursApi;
    /**
     * Set by both click handlers; onSuccess falls back to it when URS gives no user name.
     */
    private String mobile;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left; at 0 or below the button is enabled with its normal text.
     */
    private int countDown;
    private final Runnable countDownTick = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements first and reposts only while time remains, so from 60 the
            // button shows 59 down to 1, and the tick that reaches 0 re-enables it without
            // reposting.
            countDown--;
            updateGetCodeButton();
            if (countDown > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static void show() {
        Activity top = AppContextHolder.getTopActivity();
        if (top != null) {
            FragmentLauncher.launch(top, top.getFragmentManager(), new LivePhoneLoginDialogFragment());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_fragment_live_phone_login;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ResourceUtil.getString(R.string.ccrlsdk_phone_login_title));
        phoneInput = findView(R.id.input_phone_number);
        codeInput = findView(R.id.input_sms_code);
        getCodeButton = findView(R.id.tv_get_sms_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClicked();
            }
        });
        findView(R.id.btn_phone_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        AgreementTextHelper.setAgreementText(findView(R.id.tv_login_agreement));
        // countDown starts at 0, so the button begins enabled.
        updateGetCodeButton();
        // The builder is kept because its config later holds the user name and token read in
        // onSuccess.
        ursBuilder = new URSAPIBuilder(null);
        ursBuilder.setCallback(this);
        ursApi = new URSAPIImpl(getActivity(), ursBuilder);
    }

    /**
     * The number typed, or null after a toast saying what is wrong with it.
     */
    private String checkedMobile() {
        // Trimmed so surrounding spaces neither count toward the length nor fail the digit check.
        String mobile = phoneInput.getText().trim();
        if (NumberParser.isEmpty(mobile)) {
            toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_empty_mobile));
            return null;
        }
        // Both checks must pass, e.g. 11 characters that include a dash fail isNumeric.
        if (mobile.length() != MOBILE_LENGTH || !NumberParser.isNumeric(mobile)) {
            toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_wrong_mobile));
            return null;
        }
        return mobile;
    }

    private void onGetCodeClicked() {
        mobile = checkedMobile();
        if (mobile == null) {
            return;
        }
        // Disabled while the request is out; success starts the countdown, and onError calls
        // updateGetCodeButton, which re-enables it while countDown is 0.
        getCodeButton.setEnabled(false);
        ursApi.aquireSmsCode(mobile);
    }

    private void onLoginClicked() {
        mobile = checkedMobile();
        if (mobile == null) {
            return;
        }
        String code = codeInput.getText().trim();
        if (NumberParser.isEmpty(code)) {
            toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_empty_code));
            return;
        }
        // The loading is hidden by onError for the verify call or by a LoginFailEvent; the success
        // path here does not hide it.
        showLoading(ResourceUtil.getString(R.string.ccrlsdk_phone_login_logging_in));
        LoginOptions options = new LoginOptions();
        options.accuntType = LoginOptions.AccountType.MOBILE;
        ursApi.vertifySmsCode(mobile, code, options);
    }

    /**
     * The code was sent: the button counts down; the code was right: CC login with the URS token.
     */
    @Override
    public void onSuccess(URSAPI ursapi, Object data, Object tag) {
        if (ursapi == URSAPI.VERTIFY_SMS_CODE) {
            // An empty URS user name falls back to the number that was just verified.
            String account = ursBuilder.getConfig().getUserName();
            LoginController.getInstance().loginWithUrsToken(NumberParser.isEmpty(account) ? mobile : account,
                    ursBuilder.getConfig().getToken());
        } else if (ursapi == URSAPI.AQUIRE_SMS_CODE) {
            toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_code_sent));
            countDown = SMS_COUNT_DOWN_SECONDS;
            updateGetCodeButton();
            // The first tick runs a second later, so the full count shows right away.
            handler.postDelayed(countDownTick, 1000);
        }
    }

    @Override
    public void onError(URSAPI ursapi, int code, int resultCode, String message, Object raw, Object tag) {
        if (ursapi == URSAPI.VERTIFY_SMS_CODE) {
            // A failed verify only ends the loading; any other failed call resets the get-code
            // button.
            hideLoading();
        } else {
            updateGetCodeButton();
        }
        // The URS message is shown when present; otherwise the resultCode is formatted into the
        // fallback text.
        toast(NumberParser.isNotEmpty(message) ? message
                : ResourceUtil.getString(R.string.ccrlsdk_login_fail_code, resultCode));
    }

    private void updateGetCodeButton() {
        // Guards calls made before onViewCreated has found the button.
        if (getCodeButton == null) {
            return;
        }
        if (countDown > 0) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(ResourceUtil.getString(R.string.ccrlsdk_phone_login_count_down, countDown));
        } else {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(ResourceUtil.getString(R.string.ccrlsdk_phone_login_get_code));
        }
    }

    private void toast(String text) {
        // Uses the application context, so the toast does not depend on this fragment's activity.
        ToastUtil.show(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT);
    }

    /**
     * The CC login after the code failed: the base class tells why, and the user may try again.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginFailEvent loginEvent) {
        // Hides the loading shown by onLoginClicked before the base class handles the failure.
        hideLoading();
        super.onEvent(loginEvent);
    }

    @Override
    public void onExitRequested() {
        // Unlike the other screens here, back goes through closeAct instead of dismissing the
        // dialog.
        closeAct();
    }

    @Override
    public void onDestroyView() {
        // Removes pending ticks so the countdown stops touching the button once the view is gone.
        handler.removeCallbacks(countDownTick);
        super.onDestroyView();
    }
}
