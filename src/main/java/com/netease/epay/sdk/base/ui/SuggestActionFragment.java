/*
 * Shows an error description with one equal-width button for each suggested action. newInstance
 * sends a tracking event, packs the actions, error code, description and home flag into the
 * arguments, and creates either the given subclass or this class. onCreate unpacks those
 * arguments, and onViewCreated turns each action into a SuggestButton. A close listener set
 * through setSuggestCloseClick is handed to every button and dropped in onDestroy, while
 * subclasses can supply their own button through getBtn.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.MappingErrorCode;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SuggestButton;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Arrays;
import java.util.List;

public class SuggestActionFragment extends SdkFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; subclasses can read the same
     * keys.
     */
    protected final static String ERROR_CODE = "errorcode";
    protected final static String ERROR_DESC = "errordesc";
    protected final static String SUGGESTIONS = "suggestions";
    protected final static String IS_HOME = "isHome";

    private SuggestAction[] suggestActions;
    private String errorCode;
    private String errorDesc;
    private boolean isHome;

    /**
     * Buttons receive whatever value this holds when onViewCreated runs, so it has to be set
     * before the view is created.
     */
    private View.OnClickListener closeClickListener;

    @Keep
    public static SuggestActionFragment newInstance(Class<? extends SuggestActionFragment> suggestionClazz,
                                                    @NonNull List<SuggestAction> suggestActions,
                                                    @NonNull String errorCode,
                                                    @NonNull String errorDesc,
                                                    boolean isHome) {
        // The event is sent on every call, even when the requested subclass cannot be created and
        // the base class is used.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", errorCode, errorDesc);

        Bundle bundle = new Bundle();
        SuggestAction[] actionsArr = suggestActions.toArray(new SuggestAction[]{});
        bundle.putParcelableArray(SUGGESTIONS, actionsArr);
        bundle.putString(ERROR_CODE, errorCode);
        bundle.putString(ERROR_DESC, errorDesc);
        bundle.putBoolean(IS_HOME, isHome);
        SuggestActionFragment fragment = null;
        if (suggestionClazz != null) {
            try {
                // Reflective creation needs a public no-argument constructor. On failure the
                // exception is only printed and the base class is used, which is also what happens
                // when suggestionClazz is null.
                fragment = suggestionClazz.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (fragment == null) {
            fragment = new SuggestActionFragment();
        }
        // The arguments go on whichever instance was made, so a subclass receives the same data as
        // the base class.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorCode = getArguments().getString(ERROR_CODE);
        errorDesc = getArguments().getString(ERROR_DESC);
        isHome = getArguments().getBoolean(IS_HOME);
        Parcelable[] parcelables = getArguments().getParcelableArray(SUGGESTIONS);
        // After a parcel round-trip the array comes back as Parcelable[], so it is copied into a
        // SuggestAction array. A null array ends the business flow through callExit and leaves
        // suggestActions null.
        if (parcelables != null)
            this.suggestActions = Arrays.copyOf(parcelables, parcelables.length, SuggestAction[].class);
        else {
            BaseData.callExit(MappingErrorCode.Common.FAIL_USER_ABORT_CODE, "用户手动退出该业务");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_suggestaction, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvErrorDesc = UiUtil.findById(view, R.id.tv_titlemsg_msg);
        tvErrorDesc.setText(errorDesc);

        LinearLayout btnParent = UiUtil.findById(view, R.id.btnContainer);
        // A null array adds no buttons and leaves only the description.
        if (suggestActions != null) {
            // Tags count from 1 in list order, so the second action is built with getBtn(2). The
            // base getBtn ignores the tag, but overrides can use it.
            int tag = 1;
            for (SuggestAction action : suggestActions) {
                SuggestButton button = getBtn(tag);
                button.setSuggestAction(this, action, errorCode, errorDesc);
                button.setIsHomeUrl(isHome);
                button.setCloseClick(closeClickListener);
                // Zero width with weight 1 splits the container evenly: with three actions, each
                // button takes a third of the width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                btnParent.addView(button, params);
                tag++;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeClickListener = null;
    }

    public void setSuggestCloseClick(View.OnClickListener closeClick) {
        this.closeClickListener = closeClick;
    }

    /**
     * Hook for subclasses to supply a styled button; tag is the 1-based position of the action
     * being built.
     */
    protected SuggestButton getBtn(int tag) {
        return new SuggestButton(getContext());
    }
}
