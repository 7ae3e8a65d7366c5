/*
 * Shows agreement text fetched from the server in a WebView, with a checkbox image and a next
 * button. Both views keep state in Boolean tags: checkImage's tag records whether the box is
 * checked, and nextButton's tag records whether content has loaded. The agreed flag is
 * recalculated only when the checkbox is tapped, and it becomes true only when content is present
 * and the tap checks the box. Next then requests sign info, unless ClickUtils judges the tap a
 * fast repeat. An OK reply stores the signed and can-live flags in AppConfig and switches
 * fragment. If the user has not agreed, next may instead show a tip dialog anchored to the
 * checkbox.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.jwt.JsonCallback;
import com.netease.cc.common.ui.ClickUtils;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;
import com.netease.ccrlsdk.auth.zhimaauth.SignAgreementDialog;

import org.json.JSONObject;

/**
 * onCreate requires the host activity to implement AuthCallback.
 */
public class AuthSignAgreementFragment extends BaseFragment {


    WebView contentWebView;
    ImageView checkImage;
    TextView nextButton;
    /**
     * Non-null while a tip exists. A checkbox tap dismisses it and resets it to null, which lets
     * next create a new one later.
     */
    SignAgreementDialog tipDialog;
    AuthCallback callback;
    /**
     * The uptime in milliseconds of the previous next-button tap that reached the fast-click
     * check.
     */
    long lastClickTime;
    /**
     * Enables the sign request. It is written only by the checkbox listener.
     */
    boolean agreed = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_sign_agreement, container, false);
        contentWebView = view.findViewById(R.id.content_view);
        checkImage = view.findViewById(R.id.img_zhima_sign_agreement_check);
        nextButton = view.findViewById(R.id.tv_auth_next_step);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the user has not agreed, the click always ends here. A tip appears only if
                // the box is unchecked and no dialog exists, so a checked box with no content yet
                // does nothing.
                if (!agreed) {
                    // The instanceof test guards the unboxing; onCreateView sets this tag to false
                    // before any click can happen.
                    if (checkImage.getTag() instanceof Boolean && !((boolean)checkImage.getTag()) && tipDialog == null) {
                        tipDialog = new SignAgreementDialog(checkImage);
                        tipDialog.showTip();
                    }
                    return;
                }

                // uptimeMillis is monotonic, so changes to the wall clock do not affect the
                // fast-click check.
                long currentTime = SystemClock.uptimeMillis();
                boolean fastClick = ClickUtils.isFastClick(lastClickTime, currentTime);
                // The timestamp is stored whatever ClickUtils decides, so each tap is compared
                // with the tap just before it.
                lastClickTime = currentTime;
                if (!fastClick) {
                    if (callback != null) {
                        callback.showLoading();
                    }
                    // Loading is shown first and hidden again in both onSuccess and onError.
                    RealNameAuth.requestSignInfo(new JsonCallback() {
                        @Override
                        public void onSuccess(final JSONObject data) {
                            if (callback != null) {
                                callback.hideLoading();
                            }
                            // The reply must carry the exact code "OK". optString returns "" for a
                            // missing key, which fails the test.
                            if (TextUtils.equals(data.optString("code"), "OK") && callback != null) {
                                // Both agreement flags are saved before the switch, so the next
                                // screen already sees the signed state.
                                AppConfig.setSignedForSignAgreement(true);
                                AppConfig.setCanLiveForSignAgreement(true);
                                callback.switchFragment(2, -1);
                                return;
                            }
                            // Any other reply shows the server's "why" text, if present, posted to
                            // the UI thread while the fragment is still attached.
                            final String why = data.optString("why");
                            // The getActivity() check skips the toast when the fragment is no
                            // longer attached by the time the reply arrives.
                            if (NumberParser.isNotEmpty(why) && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(AuthSignAgreementFragment.this.getContext(),
                                                why,
                                                Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                            if (callback != null) {
                                callback.hideLoading();
                            }
                            // Any request failure shows a fixed "server error" text, whatever the
                            // exception is.
                            ToastUtil.show(AuthSignAgreementFragment.this.getContext(), "服务器错误", Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });


        // A default WebChromeClient is enough to render the static HTML loaded below.
        contentWebView.setWebChromeClient(new WebChromeClient());
        // callback was set in onCreate, so this loading covers the agreement-content request made
        // below.
        if (callback != null) {
            callback.showLoading();
        }

        // false means unchecked. The listener below and the next button both read this tag.
        checkImage.setTag(false);
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tap on the box first removes a visible tip and clears tipDialog.
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }

                if (checkImage.getTag() instanceof Boolean) {
                    boolean checked = (boolean)checkImage.getTag();
                    // checked holds the old state. Example: old false gives tag true and the
                    // checked image, and if content has loaded, agreed becomes true.
                    checkImage.setTag(!checked);
                    if (checked) {
                        checkImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ccrlsdk_sign_agreement_unchecked));
                    } else  {
                        checkImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ccrlsdk_sign_agreement_checked));
                    }

                    if (nextButton.getTag() instanceof Boolean) {
                        boolean hasContent = (boolean)nextButton.getTag();
                        // Agreed needs both loaded content and the tap that turns the box on.
                        // Unchecking, or checking before content arrives, leaves agreed false.
                        if (hasContent && !checked) {
                            agreed = true;
                            nextButton.setBackgroundResource(R.drawable.ccrlsdk_shape_sign_next_blue_rectangle);
                            nextButton.setTextColor(ResourceUtil.getColor(R.color.color_ffffff));
                        } else {
                            agreed = false;
                            nextButton.setBackgroundResource(R.drawable.ccrlsdk_shape_sign_next_gray_rectangle);
                            nextButton.setTextColor(ResourceUtil.getColor(R.color.color_cccccc));
                        }
                    }
                }
            }
        });


        // Stays false until the server returns usable content, so next stays unavailable even if
        // the box is checked.
        nextButton.setTag(false);
        RealNameAuth.requestAuthInfo(new JsonCallback() {
            @Override
            public void onSuccess(final JSONObject data) {
                if (callback != null) {
                    callback.hideLoading();
                }
                // Content is used only when the data object exists, its status is 1 and its
                // content is non-empty. In every other case the WebView stays empty and the tag
                // stays false.
                JSONObject contentDic = data.optJSONObject("data");
                if (contentDic != null && contentDic.optInt("status") == 1) {
                    String content = contentDic.optString("content");
                    if (NumberParser.isNotEmpty(content)) {
                        nextButton.setTag(true);
                        // A null base URL loads the HTML string directly as UTF-8 text/html.
                        contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                // A failed content fetch only hides the loading, with no message. The page stays
                // empty and agreement cannot be reached.
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instanceof is also false when getActivity() returns null, so a missing host throws here
        // as well.
        if (!(getActivity() instanceof AuthCallback)) {
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
        callback = (AuthCallback) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The dialog is dismissed but the reference is kept, so next will not create another tip
        // until the checkbox is tapped.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        // With callback null, replies that arrive later skip their callback calls through their
        // null checks.
        callback = null;
        super.onDestroy();
    }

}
