/*
 * Shows the verification-failed screen with two exits, both routed through the host activity's
 * AuthCallback. One runs face detection again with the details already entered, and the other
 * switches back so the details can be filled in again.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

// 认证失败界面
public class AuthResultFailedFragment extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_failed, container, false);

        view.findViewById(R.id.tv_start_face_detect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callback.startFaceDetect();
            }
        });
        view.findViewById(R.id.tv_refill_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // These are the same switchFragment arguments the agreement screen uses after a
                // successful sign.
                callback.switchFragment(2, -1);
            }
        });
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (AuthCallback) getActivity();
    }

    private AuthCallback callback;
}
