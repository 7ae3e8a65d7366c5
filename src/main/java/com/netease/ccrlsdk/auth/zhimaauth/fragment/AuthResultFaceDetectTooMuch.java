/*
 * Shows the screen for when face-detection attempts have reached their limit, with a single button
 * that asks the host activity, through AuthCallback, to return home.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

// 人脸识别尝试次数达到上限
public class AuthResultFaceDetectTooMuch extends BaseFragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_face_detect_too_much, container, false);

        view.findViewById(R.id.tv_auth_return_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callback.returnHome();
            }
        });
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement AuthCallback, or this cast throws ClassCastException.
        callback = (AuthCallback) getActivity();
    }

    private AuthCallback callback;
}
