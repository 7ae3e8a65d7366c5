/*
 * Maps the chain's callbacks onto one screen. onStart disables the start button and shows loading,
 * and onProgress writes passed/total to the status view. onSuccess and onFail post through
 * ThreadUtil before hiding the loading. A failure re-enables the button so the user can try again;
 * a success leaves it disabled and calls the screen's hook.
 */
package com.netease.ccrlsdk.live.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.NumberParser;
import com.netease.cc.utils.thread.ThreadUtil;
import com.netease.ccrlsdk.live.interceptor.InterceptorChain;

/**
 * 开播链的回调，开播设置页和语音开播页共用：开播中禁用开播按钮，进度和失败提示写在状态栏，
 * 成功交给页面。链的回调可能来自TCP线程，结果切回主线程处理。
 */
abstract class StartLiveCallback implements InterceptorChain.Callback {

    private final BaseSDKDialogFragment screen;
    private final View startButton;
    private final TextView statusView;

    StartLiveCallback(BaseSDKDialogFragment screen, View startButton, TextView statusView) {
        this.screen = screen;
        this.startButton = startButton;
        this.statusView = statusView;
    }

    /**
     * 开播成功，在主线程
     */
    abstract void onLiveStarted();

    @Override
    public void onStart() {
        startButton.setEnabled(false);
        // Clears any status from an earlier attempt.
        statusView.setVisibility(View.GONE);
        screen.showLoading("正在开播…");
    }

    @Override
    public void onProgress(int passed, int total) {
        // E.g. passed 2 of total 5 shows 正在开播（2/5）.
        showStatus("正在开播（" + passed + "/" + total + "）");
    }

    @Override
    public void onSuccess() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                screen.hideLoading();
                statusView.setVisibility(View.GONE);
                onLiveStarted();
            }
        });
    }

    @Override
    public void onFail(final String tip, final boolean showTip, boolean canRetry) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                onLiveFailed(tip, showTip);
            }
        });
    }

    void onLiveFailed(String tip, boolean showTip) {
        screen.hideLoading();
        startButton.setEnabled(true);
        // The tip goes to both status view and toast only when showTip is true and the tip is
        // non-empty; otherwise the status is hidden.
        if (showTip && NumberParser.isNotEmpty(tip)) {
            showStatus(tip);
            ToastUtil.show(AppContextHolder.getContext(), tip, Toast.LENGTH_SHORT);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    void showStatus(String text) {
        statusView.setText(text);
        // Made visible each time, since onStart and failures hide it.
        statusView.setVisibility(View.VISIBLE);
    }
}
