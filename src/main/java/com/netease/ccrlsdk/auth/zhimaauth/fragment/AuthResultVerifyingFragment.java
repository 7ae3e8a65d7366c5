/*
 * Shows the screen displayed while face verification is being checked. Its only action asks the
 * host activity, through AuthCallback, to return home.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

// 人脸识别验证中的界面
public class AuthResultVerifyingFragment extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_verifying, container, false);

        view.findViewById(R.id.tv_auth_return_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Leaving does not cancel anything from this fragment; it only hands control back
                // to the activity.
                callback.returnHome();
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
