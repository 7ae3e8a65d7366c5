/*
 * The phone-binding step of authentication: the user types a phone number and a verification code,
 * and the fragment sends "get code" and "bind" requests over TCP. Replies are handled as
 * AuthEvents delivered by EventBus on the main thread. onCreate requires the host activity to
 * implement AuthCallback, which is used for the loading indicator, for tracking the countdown's
 * disposable and for switching steps. onCreateView wires the views, adds text watchers that enable
 * the buttons, prebuilds a dialog that offers to open the SMS app with a reply-supplied number and
 * text, and registers with EventBus; onDestroyView unregisters. A code reply may start a
 * once-per-second countdown on the get-code button, and a successful bind stores the phone in
 * UserConfig, posts TYPE_PHONE_BOUND and moves to step 1.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.auth.AuthRequests.BindPhoneTcpListener;
import com.netease.cc.auth.AuthRequests.VerifyCodeTcpListener;
import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.ui.CommonDialog;
import com.netease.cc.common.ui.TimeFormatUtil;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.EventBusUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.NumberParser;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private ImageView deletePhoneButton;
    private ImageView deleteCodeButton;
    private TextView nextButton;

    private TextView sendTextView;
    private TextView sendNumView;
    /**
     * Set from each verify-code reply that updates the layout; it decides both whether the SMS
     * dialog opens and which countdown text format is used.
     */
    boolean needShowMessage;
    /**
     * The number and text from the last such reply; the dialog's send button reads them when it is
     * clicked, not when the dialog is built.
     */
    public String smsPhone = "";
    public String smsWord = "";

    private CommonDialog messageDialog;

    /**
     * The next button is enabled only when both flags are true. Each text watcher updates its own
     * flag and checks both.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;

    /**
     * Subscribed to the countdown interval and also handed to callback.addDisposable.
     */
    DisposableObserver<Integer> countDownObserver;
    AuthCallback callback;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_auth_bind_phone, container, false);
        phoneEdit = view.findViewById(R.id.et_phone_number);
        codeEdit = view.findViewById(R.id.et_verify_code);
        nextButton = view.findViewById(R.id.tv_auth_next_step);
        getCodeButton = view.findViewById(R.id.tv_get_validate_code);
        deletePhoneButton = view.findViewById(R.id.img_delete_phone_number);
        deleteCodeButton = view.findViewById(R.id.img_delete_verify_code);

        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        deleteCodeButton.setOnClickListener(this);
        deletePhoneButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    deletePhoneButton.setVisibility(View.INVISIBLE);
                } else {
                    deletePhoneButton.setVisibility(View.VISIBLE);
                }
                // Only the length is checked: exactly 11 characters, whether or not they are
                // digits. The get-code button follows this flag alone.
                phoneValid = !TextUtils.isEmpty(s) && s.length() == 11;
                if (phoneValid) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(ResourceUtil.getColor(R.color.color_0093fb));
                } else {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(ResourceUtil.getColor(R.color.color_999999));
                }
                if (phoneValid && codeValid) {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(ResourceUtil.getColor(R.color.color_ffffff));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(ResourceUtil.getColor(R.color.color_cccccc));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    deleteCodeButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteCodeButton.setVisibility(View.VISIBLE);
                }
                // Exactly 4 characters counts as a valid code; this watcher leaves the get-code
                // button alone.
                codeValid = !TextUtils.isEmpty(s) && s.length() == 4;
                if (phoneValid && codeValid) {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(ResourceUtil.getColor(R.color.color_ffffff));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(ResourceUtil.getColor(R.color.color_cccccc));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog is built once per view creation with empty text fields; onEvent fills them
        // before showing it.
        View sendDialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.ccrlsdk_dialog_send_message, null);
        sendTextView = sendDialogView.findViewById(R.id.tv_send_text);
        sendNumView = sendDialogView.findViewById(R.id.tv_send_num);
        messageDialog = new CommonDialog(getActivity())
                .setDialogCancelable(true).setTouchOutsideCancelable(true)
                .setCustomView(sendDialogView)
                .setTitleText(null)
                .setNegativeText(ResourceUtil.getString(R.string.ccrlsdk_btn_cancle, new Object[0]))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                }).setPositiveText(ResourceUtil.getString(R.string.ccrlsdk_btn_send_message, new Object[0]))
                .build()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads smsPhone and smsWord at click time, so it uses the values from the
                        // latest reply.
                        sendSms(smsPhone, smsWord);
                    }
                });

        // Registering here pairs with unregistering in onDestroyView, so events arrive only while
        // the view exists.
        EventBusUtil.register(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws during creation if the host does not implement AuthCallback. Every later callback
        // call relies on this check.
        if (getActivity() instanceof AuthCallback) {
            callback = (AuthCallback) getActivity();
        } else {
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which the view updates below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent event) {
        if (event.type == AuthEvent.TYPE_VERIFY_CODE) {
            // Hides the loading that onClick showed before sending the get-code request.
            callback.hideLoading();
            VerifyCodeInfo verifyCodeInfo = (VerifyCodeInfo) event.data;
            if (verifyCodeInfo != null) {
                // When needUpdateLayout is true, the reply may open the SMS dialog and start a
                // countdown. When it is false, the button is reset and rcode picks an error toast.
                if (verifyCodeInfo.needUpdateLayout()) {
                    needShowMessage = verifyCodeInfo.needShowMessage();
                    smsPhone = verifyCodeInfo.smsPhone;
                    smsWord = verifyCodeInfo.smsWord;

                    if (needShowMessage) {
                        sendTextView.setText(smsWord);
                        sendNumView.setText(smsPhone);
                        messageDialog.show();
                    }

                    if (verifyCodeInfo.countDown > 0) {
                        verifyCodeInfo.showCountDownTips();
                        // interval(0, 1) emits at once and then every second, and getAndDecrement
                        // returns the value before decrementing. With countDown 3 the button shows
                        // 3, 2, 1 and 0 at 0 to 3 seconds; at 4 seconds -1 arrives and the else
                        // branch runs.
                        final AtomicInteger count = new AtomicInteger(verifyCodeInfo.countDown);
                        countDownObserver = new DisposableObserver<Integer>() {

                            @Override
                            public void onNext(Integer secondsLeft) {
                                if (secondsLeft >= 0) {
                                    getCodeButton
                                            .setTextColor(ResourceUtil.getColor(R.color.color_999999));
                                    getCodeButton.setEnabled(false);
                                    // When the SMS dialog is in use, the remaining time is shown
                                    // through TimeFormatUtil.formatSeconds; otherwise the raw
                                    // seconds are shown.
                                    if (needShowMessage) {
                                        getCodeButton.setText(
                                                ResourceUtil.getString(R.string.ccrlsdk_login_sms_login_deadline_minute,
                                                        TimeFormatUtil.formatSeconds(secondsLeft)));
                                    } else {
                                        getCodeButton.setText(
                                                ResourceUtil.getString(R.string.ccrlsdk_login_sms_login_deadline, secondsLeft));
                                    }
                                } else {
                                    // On the first negative value the observer goes to
                                    // removeDisposable, the counterpart of addDisposable below,
                                    // and the button gets back its enabled state, colour and
                                    // label.
                                    callback.removeDisposable(countDownObserver);
                                    resetGetCodeButton();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        };
                        // The interval ticks on RxJava's computation scheduler by default;
                        // observeOn moves onNext to the main thread because it changes the button.
                        Observable.interval(0, 1, TimeUnit.SECONDS)
                                .map(new Function<Long, Integer>() {
                                    @Override
                                    public Integer apply(Long tick) throws Exception {
                                        return count.getAndDecrement();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(countDownObserver);
                        // Registered after subscribe so the host tracks the running countdown.
                        callback.addDisposable(countDownObserver);
                    }
                } else {
                    // Resetting lets the user ask again. rcode values 1 to 7 each have their own
                    // message, and any other value shows the network error.
                    resetGetCodeButton();
                    int rcode = verifyCodeInfo.rcode;
                    if (rcode == 1) {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_1, Toast.LENGTH_SHORT);
                    } else if (rcode == 2) {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_2, Toast.LENGTH_SHORT);
                    } else if (rcode == 3) {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_3, Toast.LENGTH_SHORT);
                    } else if (rcode == 4) {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_4, Toast.LENGTH_SHORT);
                    } else if (rcode == 5) {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_5, Toast.LENGTH_SHORT);
                    } else if (rcode == 6) {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_6, Toast.LENGTH_SHORT);
                    } else if (rcode == 7) {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                // A reply with no data also frees the button for another try.
                resetGetCodeButton();
            }

        } else if (event.type == AuthEvent.TYPE_BIND_PHONE) {
            callback.hideLoading();
            BindPhoneInfo bindPhoneInfo = (BindPhoneInfo) event.data;
            // With null data only the loading is hidden; no toast and no step change follow.
            if (bindPhoneInfo != null) {
              // rcode 0 means success; any other value is mapped to a toast below.
              if (bindPhoneInfo.rcode == 0) {
                  UserConfig.setBindPhone(bindPhoneInfo.mobile);
                  // The bound phone is always stored; the real-bind flag is set only when the
                  // returned mobile is numeric.
                  if (NumberParser.isNumeric(bindPhoneInfo.mobile)) {
                      UserConfig.setRealBindPhone(true);
                  }
                  EventBus.getDefault().post(new AuthEvent(AuthEvent.TYPE_PHONE_BOUND));
                  // Requests step 1 with result -1. AuthStepController ignores the result for
                  // steps 0 to 2, and its step 1 shows AuthSignAgreementFragment.
                  callback.switchState(1, -1);
              } else {
                  // 1 and 2 share a message, and 7, 8 and any unlisted code share the server-error
                  // message. -1 reuses the verify-code network-error string.
                  int rcode = bindPhoneInfo.rcode;
                  if (rcode == 1 || rcode == 2) {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_1, Toast.LENGTH_SHORT);
                  } else if (rcode == 3) {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_3 , Toast.LENGTH_SHORT);
                  } else if (rcode == 4) {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_4, Toast.LENGTH_SHORT);
                  } else if (rcode == 5) {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_5, Toast.LENGTH_SHORT);
                  } else if (rcode == 6) {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_6, Toast.LENGTH_SHORT);
                  } else if (rcode == 7 || rcode == 8) {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
                  } else if (rcode == -1) {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
                  } else {
                      ToastUtil.show(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
                  }
              }
            }
        }
    }

    /**
     * Shared by the countdown end, the error replies and the null reply: enabled, accent colour
     * and the original label.
     */
    void resetGetCodeButton() {
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(ResourceUtil.getColor(R.color.color_0093fb));
        getCodeButton.setText(ResourceUtil.getString(R.string.ccrlsdk_login_phone_get_validate_code, new Object[0]));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Shows loading and sends the typed phone as "mobile"; onEvent hides the loading when the
        // TYPE_VERIFY_CODE event arrives.
        if (v.getId() == R.id.tv_get_validate_code) {
            VerifyCodeTcpListener listener;

            callback.showLoading();
            String phone = phoneEdit.getText().toString();
            JsonData args = JsonData.obtain();
            try {
                args.mJsonData.put("mobile", phone);
                listener = new VerifyCodeTcpListener();
                TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 26, args, true, true , listener);
            } catch (Exception e) {
                Log.e("AuthTcp", "verifyCodeInfo" + e.getMessage(), false);
            }
        } else if (v.getId() == R.id.tv_auth_next_step) {
            BindPhoneTcpListener listener;

            // Sends the typed phone and code as "mobile" and "vcode"; onEvent hides the loading on
            // TYPE_BIND_PHONE.
            callback.showLoading();
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            JsonData args = JsonData.obtain();
            try {
                args.mJsonData.put("mobile", phone);
                args.mJsonData.put("vcode", code);
                listener = new BindPhoneTcpListener();
                TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 27, args, true, true , listener);
            } catch (Exception e) {
                Log.e("AuthTcp", "bindPhone" + e.getMessage(), false);
            }
        } else if (v.getId() == R.id.img_delete_phone_number) {
            // Clearing the text also fires the watcher, which hides this button and disables the
            // buttons that depend on the phone; the next line repeats the hide.
            phoneEdit.setText("");
            deletePhoneButton.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.img_delete_verify_code) {
            // As with the phone field, the watcher also runs, clearing codeValid and disabling the
            // next button.
            codeEdit.setText("");
            deleteCodeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ACTION_SENDTO with an "smsto:" URI opens an SMS app addressed to the number, with "sms_body"
     * prefilling the text. If no app can take it, startActivity throws, and the catch shows a
     * toast instead.
     */
    private void sendSms(String smsNum, String smsWord) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsNum));
            sendIntent.putExtra("sms_body", smsWord);
            startActivity(sendIntent);
        } catch (Exception e) {
            ToastUtil.show(AppContextHolder.getContext(),
                    R.string.ccrlsdk_tip_error_jump_to_send, Toast.LENGTH_LONG);
        }
    }
}
