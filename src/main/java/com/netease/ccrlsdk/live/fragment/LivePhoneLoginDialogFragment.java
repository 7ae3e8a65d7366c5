package com.netease.ccrlsdk.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号登录: a mobile number and the SMS code URS sends to it. A verified code gives a URS token
 * that logs in to the CC server (LoginController); CCSDKController then closes this screen and
 * opens the main screen. Wrong input or a refused code shows a toast and the screen stays.
 */
public class LivePhoneLoginDialogFragment extends BaseSDKDialogFragment {

    private static final String TAG = "LivePhoneLoginDialogFragment";

    static final int MOBILE_LENGTH = 11;
    static final int SMS_COUNT_DOWN_SECONDS = 60;

    /**
     * The URS SMS login; UrsSmsLoginApi is built only together with the URS login API
     * (com.netease.loginapi), so it is looked up by name.
     */
    static SmsLoginApi smsLoginApi;

    private CustomLoginInputView phoneInput;
    private CustomLoginInputView codeInput;
    private TextView getCodeButton;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int countDown;
    private final Runnable countDownTick = new Runnable() {
        @Override
        public void run() {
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
        AgreementTextHelper.setAgreementText((TextView) findView(R.id.tv_login_agreement));
        updateGetCodeButton();
    }

    /**
     * The number typed, or null after a toast saying what is wrong with it.
     */
    private String checkedMobile() {
        String mobile = phoneInput.getText().trim();
        if (NumberParser.isEmpty(mobile)) {
            toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_empty_mobile));
            return null;
        }
        if (mobile.length() != MOBILE_LENGTH || !NumberParser.isNumeric(mobile)) {
            toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_wrong_mobile));
            return null;
        }
        return mobile;
    }

    private void onGetCodeClicked() {
        String mobile = checkedMobile();
        SmsLoginApi api = mobile == null ? null : getSmsLoginApi(getActivity());
        if (api == null) {
            return;
        }
        getCodeButton.setEnabled(false);
        api.requestSmsCode(mobile, new SmsLoginApi.Callback() {
            @Override
            public void onSuccess(String account, String token) {
                toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_code_sent));
                countDown = SMS_COUNT_DOWN_SECONDS;
                updateGetCodeButton();
                handler.postDelayed(countDownTick, 1000);
            }

            @Override
            public void onError(int code, String message) {
                getCodeButton.setEnabled(true);
                toastError(code, message);
            }
        });
    }

    private void onLoginClicked() {
        String mobile = checkedMobile();
        if (mobile == null) {
            return;
        }
        String code = codeInput.getText().trim();
        if (NumberParser.isEmpty(code)) {
            toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_empty_code));
            return;
        }
        SmsLoginApi api = getSmsLoginApi(getActivity());
        if (api == null) {
            return;
        }
        showLoading(ResourceUtil.getString(R.string.ccrlsdk_phone_login_logging_in));
        api.verifySmsCode(mobile, code, new SmsLoginApi.Callback() {
            @Override
            public void onSuccess(String account, String token) {
                LoginController.getInstance().loginWithUrsToken(account, token);
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                toastError(code, message);
            }
        });
    }

    private void updateGetCodeButton() {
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

    private SmsLoginApi getSmsLoginApi(Context context) {
        if (smsLoginApi == null) {
            try {
                smsLoginApi = (SmsLoginApi) Class.forName("com.netease.ccrlsdk.live.fragment.UrsSmsLoginApi")
                        .getDeclaredConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException | LinkageError e) {
                CLog.w(TAG, "URS login API missing", e);
                toast(ResourceUtil.getString(R.string.ccrlsdk_phone_login_unavailable));
            }
        }
        return smsLoginApi;
    }

    private void toastError(int code, String message) {
        toast(NumberParser.isNotEmpty(message) ? message
                : ResourceUtil.getString(R.string.ccrlsdk_login_fail_code, code));
    }

    private void toast(String text) {
        ToastUtil.show(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT);
    }

    /**
     * The CC login after the code failed: the base class tells why, and the user may try again.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginFailEvent loginEvent) {
        hideLoading();
        super.onEvent(loginEvent);
    }

    @Override
    public void onExitRequested() {
        closeAct();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(countDownTick);
        super.onDestroyView();
    }
}
