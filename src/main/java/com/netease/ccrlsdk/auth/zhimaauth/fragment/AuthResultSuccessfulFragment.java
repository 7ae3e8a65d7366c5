/*
 * Shows the verification-success screen. Its single button asks the host activity, through
 * AuthCallback, to start a live session.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

// 认证成功界面
public class AuthResultSuccessfulFragment extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_successful, container, false);

        view.findViewById(R.id.tv_start_open_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // callback was cast from the host activity in onCreate, which runs before this
                // view exists.
                callback.startLive();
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
