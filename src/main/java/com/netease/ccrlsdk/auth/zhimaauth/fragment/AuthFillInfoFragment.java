/*
 * Builds the real-name entry screen from stored wallet data. If the parsed wallet model passes
 * valid() and is usable, the screen shows the masked name and ID number, and the user either sends
 * a sync request over TCP or returns home. Otherwise it shows two input fields. Their text
 * watchers keep nameValid and idValid current, and updateNextButton enables the next step only
 * when both are true. The host activity is the AuthCallback: it is set in onCreate, which runs
 * before onCreateView, and cleared in onDestroy.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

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

import com.netease.cc.auth.AuthRequests;
import com.netease.cc.auth.AuthRequests.SyncWalletRealNameTcpListener;
import com.netease.cc.auth.model.WalletRealNameModel;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.version.AppVersionUtil;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

import java.util.regex.Pattern;

// 填充信息界面
public class AuthFillInfoFragment extends BaseFragment {

    // 填充实名信息布局
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The inflated layout holds both the wallet section and the fill-in section, and each
        // branch below hides the one it does not use.
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_auth_fill_info, container, false);
        // Only a valid and usable wallet model gets the wallet layout. Any other model gets the
        // manual fill-in form.
        final WalletRealNameModel walletModel = WalletRealNameModel.parseWalletRealNameInfoFromJsonStr(RealNameConfig.getAuthWalletData());
        // The && short-circuits, so walletModel.usable is read only after valid() has accepted the
        // model.
        if (WalletRealNameModel.valid(walletModel) && walletModel.usable) {
                view.findViewById(R.id.layout_fill_real_name).setVisibility(View.GONE);
                view.findViewById(R.id.layout_waller_real_name).setVisibility(View.VISIBLE);
                // Only the wallet views are looked up in this branch, so nameEdit, idCardEdit and
                // the other fill-in fields stay unassigned.
                useWalletButton = view.findViewById(R.id.tv_use_wallet_info);
                notUseWalletButton = view.findViewById(R.id.tv_not_use_wallet_info);
                walletNameText = view.findViewById(R.id.tv_wallet_real_name);
                walletIdText = view.findViewById(R.id.tv_wallet_identity_info);
                useWalletButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loading is shown before the send, and the TCP reply goes to
                        // SyncWalletRealNameTcpListener rather than to this fragment.
                        callback.showLoading();
                        // The request body carries the intent scheme as from_app and the app
                        // version, and it is sent with both boolean flags set to true.
                        JsonData jsonData = JsonData.obtain();
                        try {
                            jsonData.mJsonData.put("from_app", AuthRequests.getIntentScheme());
                            AppContextHolder.getContext();
                            jsonData.mJsonData.put("app_version", AppVersionUtil.getAppVersion());
                            TcpHelper.getInstance().send("TAG_REAL_NAME", ZhimaAuthActivity.SID_REAL_NAME, (short) 2212,
                                    jsonData, true, true, new SyncWalletRealNameTcpListener());
                        } catch (Exception e) {
                            // If building or sending the request throws, the exception is only
                            // logged and no message is shown to the user here.
                            Log.e("AuthTcp", "syncWalletRealNameInfo" + e.getMessage(), false);
                        }
                    }
                });
                notUseWalletButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining the wallet data returns home; it does not switch to the
                        // fill-in form.
                        callback.returnHome();
                    }
                });
                // Both fields show the shielded forms returned by the model, not the raw values.
                walletNameText.setText(walletModel.shieldedName());
                walletIdText.setText(walletModel.shieldedNum());
        } else {
            view.findViewById(R.id.layout_fill_real_name).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_waller_real_name).setVisibility(View.GONE);
            nameEdit = view.findViewById(R.id.et_real_name);
            idCardEdit = view.findViewById(R.id.et_identity_info);
            nextStepButton = view.findViewById(R.id.tv_auth_next_step);
            deleteNameButton = view.findViewById(R.id.img_delete_real_name);
            deleteIdButton = view.findViewById(R.id.img_delete_identity_num);

            // setText("") fires the name watcher, which hides this button, sets nameValid to false
            // and so disables the next button.
            deleteNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    nameEdit.setText("");
                }
            });
            // Clearing fires the ID watcher in the same way: idValid becomes false and the next
            // button is disabled.
            deleteIdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    idCardEdit.setText("");
                }
            });
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                              final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                                          final int count) {
                    if (TextUtils.isEmpty(s)) {
                        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the
                        // field does not shift while typing.
                        deleteNameButton.setVisibility(View.INVISIBLE);
                    } else {
                        deleteNameButton.setVisibility(View.VISIBLE);
                    }
                    // This is recomputed on every change, so the flag always matches the current
                    // text. Text made only of spaces counts as a valid name.
                    nameValid = isNotEmpty(s);
                    updateNextButton();
                }

                @Override
                public void afterTextChanged(final Editable s) {
                }
            });
            idCardEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                              final int after) {
                }

                // Validity here is length 15 or 18 only. The format check waits for the next-step click.
                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                                          final int count) {
                    if (TextUtils.isEmpty(s)) {
                        deleteIdButton.setVisibility(View.INVISIBLE);
                    } else {
                        deleteIdButton.setVisibility(View.VISIBLE);
                    }
                    // Example: 15 or 18 characters of any kind give true, and 16 characters give
                    // false.
                    idValid = isValidIdCard(s);
                    updateNextButton();
                }

                @Override
                public void afterTextChanged(final Editable s) {
                }
            });
            nextStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The number is read at click time. An 18-character input ending in a letter
                    // other than X or x passes the live length check but fails this regex, so the
                    // user gets the toast.
                    String id = idCardEdit.getText().toString();
                    // 身份证号格式校验,支持校验15位和18位号码，15位号码没有校验尾数的合法性只校验组成
                    String regex = "(\\d{15})|(\\d{17}[0-9Xx])";
                    // Matches 15 digits, or 17 digits followed by a digit or X as the check
                    // character. The name and number go to the callback before face detection
                    // starts.
                    if (Pattern.matches(regex, id)) {
                        // The name and number are passed exactly as typed, with no trimming.
                        callback.setRealNameInfo(nameEdit.getText().toString(), idCardEdit.getText().toString());
                        callback.startFaceDetect();
                    } else {
                        // A bad format only shows a toast, and the user stays on this screen to
                        // edit.
                        ToastUtil.show(AppContextHolder.getContext(), ResourceUtil.getString(R.string.ccrlsdk_rna_id_card_not_validate_toast), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement AuthCallback.
        // Because this runs before onCreateView, the click listeners find callback already set.
        callback = (AuthCallback) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host activity once the fragment is destroyed.
        callback = null;
    }

    // 判断输入框是否有效输入
    public static boolean isNotEmpty(final CharSequence input) {
        // Returns true for any non-empty text, so " " passes. For null or "", TextUtils.isEmpty
        // returns true and the method returns false.
        return !TextUtils.isEmpty(input) && input.length() > 0;
    }

    /**
     * Drives only the live enable state of the next button. null, "" and any length other than 15
     * or 18 return false.
     */
    public static boolean isValidIdCard(final CharSequence input) {
        // Checks length only: any 15 or 18 characters pass, as the regex on click accepts both.
        return !TextUtils.isEmpty(input) && (input.length() == 15 || input.length() == 18);
    }

    //更新下一步按钮状态
    final void updateNextButton() {
        // Called from both watchers. The enabled state and the text color change together: white
        // when both flags are true, grey otherwise.
        if (nameValid && idValid) {
            nextStepButton.setEnabled(true);
            nextStepButton.setTextColor(ResourceUtil.getColor(R.color.color_ffffff));
        } else {
            nextStepButton.setEnabled(false);
            nextStepButton.setTextColor(ResourceUtil.getColor(R.color.color_cccccc));
        }
    }

    // 认证者的姓名输入框
    EditText nameEdit;
    // 认证者的身份证号输入框
    EditText idCardEdit;
    // 下一步按钮
    TextView nextStepButton;
    // 清除姓名输入框数据按钮
    ImageView deleteNameButton;
    // 清除身份证号输入框数据按钮
    ImageView deleteIdButton;
    // 认证界面交互回调
    AuthCallback callback;
    // 姓名合法标志位
    boolean nameValid = false;
    // 身份证合法标志位
    boolean idValid = false;

    // 是否使用钱包
    private TextView useWalletButton;

    // 是否返回填充
    private TextView notUseWalletButton;

    // 钱包显示真实姓名
    private TextView walletNameText;

    // 钱包显示身份证号
    private TextView walletIdText;
}
