package com.netease.ccrlsdk.auth.zhimaauth;

import io.reactivex.disposables.Disposable;

/**
 * 实名认证各步骤的 fragment 与宿主 activity 之间的交互接口
 */
public interface AuthCallback {
    void showLoading();

    void hideLoading();

    // 由宿主持有订阅，宿主关闭时统一取消
    void addDisposable(Disposable disposable);

    // 移除并取消订阅
    void removeDisposable(Disposable disposable);

    // step 0-3，result 只在 step 为 3 时有效（0 成功，1 失败，2 审核中，3 人脸识别次数过多）
    void switchState(int step, int result);

    // 与 switchState 相同
    void switchFragment(int step, int result);

    void returnHome();

    void setRealNameInfo(String name, String idCard);

    void startFaceDetect();

    void startLive();
}
