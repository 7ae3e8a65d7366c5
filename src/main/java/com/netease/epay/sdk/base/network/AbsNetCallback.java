/*
 * Supplies default behaviour for network callbacks that subclasses override selectively. Failures
 * toast the server's retdesc. Suggestion errors open a SuggestActionFragment when the response
 * lists actions. A risk block exits the SDK as failed. The remaining hooks are no-ops or return
 * null/false.
 */
package com.netease.epay.sdk.base.network;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * 网络请求回调
 */
public abstract class AbsNetCallback<T> implements INetCallback<T> {

    /**
     * Gates the toast in onUnhandledFail; it is switched off only briefly while the suggestion
     * dialog is closed.
     */
    private boolean needToastError = true;

    /**
     * 接口返回时回调
     */
    @Override
    public void onResponseArrived() {

    }

    /**
     * 未处理的fail，默认toast显示接口错误
     */
    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        // Dereferences response, so callers must pass a non-null response here.
        if (needToastError) {
            ToastUtil.show(activity, response.retdesc);
        }
    }

    @Override
    public boolean onSuggestionError(final FragmentActivity activity, String
            serviceName, final NewBaseResponse response, boolean isHome) {
        // Returns true only when the response carries at least one suggested action and the
        // fragment was shown; false lets the caller fall through to its normal failure handling.
        if (response != null && response.suggestActions != null && response.suggestActions.size() > 0) {
            final SuggestActionFragment suggestActionFragment = SuggestActionFragment.
                    newInstance(null, response.suggestActions, response.retcode, response.retdesc, isHome);
            suggestActionFragment.setSuggestCloseClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog still routes through onUnhandledFail, so a subclass
                    // override runs, but the flag suppresses the default toast for that one call.
                    // It is restored afterwards so later failures toast again.
                    needToastError = false;
                    onUnhandledFail(activity, response);
                    needToastError = true;
                }
            });

            LogicUtil.showFragmentWithConfig(suggestActionFragment, suggestActionFragment.getClass().getSimpleName(), activity, false, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
        // False means the framework, not this callback, interprets failure responses.
        return false;
    }

    @Override
    public void onRiskBlock(FragmentActivity activity, NewBaseResponse baseResponse) {
        // A risk block ends the SDK flow as failed with the server's code and description.
        SdkExitKeeper.callExitFailed(baseResponse.retcode, baseResponse.retdesc);
    }

    /**
     * 界面变更回调
     */
    @Override
    public void onUIChanged(FragmentActivity mActivity, NewBaseResponse response) {

    }

    /**
     * 后续处理回调
     */
    @Override
    public void onLaterDeal(FragmentActivity mActivity, NewBaseResponse response) {

    }

    /**
     * 由响应体json自行解析结果
     */
    @Override
    public T onBodyJson(String bodyStr){return null;}

    /**
     * 要解析目标响应类
     */
    @Override
    public Class targetResponseClass(){return null;}

}
