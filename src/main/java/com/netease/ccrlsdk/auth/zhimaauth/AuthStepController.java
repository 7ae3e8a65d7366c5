/*
 * Turns an authentication step (0 to 3) and a result code into two things: the look of the four
 * step indicators in the top bar, and the one fragment visible in the step container. init finds
 * the indicator TextViews in the owning activity, keeps that activity's FragmentManager and then
 * calls switchState, so switchState must not run before init. Each state change reads one row of
 * STEP_STATE_MATRIX to style the four indicators. It then builds a single transaction that adds or
 * shows the chosen fragment and hides every other fragment listed in FRAGMENT_CLASSES. Asking
 * again for the same step and result pair does nothing.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.FragmentUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFaceDetectTooMuch;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import java.util.Arrays;
import java.util.List;

/**
 * 该类用来管理各个阶段界面的显示逻辑
 * （各个fragment的显示、隐藏和顶部导航栏的样式）
 */

public final class AuthStepController {
    /**
     * The accent colour marks description text for steps that are in progress or finished; grey
     * marks steps not yet started.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#0093FB");
    private static final int GREY_COLOR = Color.parseColor("#999999");

    // {步骤1，步骤2，步骤3，审核结果}，每个元素对应步骤状态，0为正在进行，1为已完成，2为未开始。
    public static final int[][] STEP_STATE_MATRIX = new int[][] {
            {0, 2, 2, 2},
            {1, 0, 2, 2},
            {1, 1, 0, 2},
            {1, 1, 1, 0}
    };
    /**
     * hideOtherFragments only scans the classes listed here. A fragment shown by showStepFragment
     * but left out of this list would stay visible when another step is shown.
     */
    public static final List<Class<? extends BaseFragment>> FRAGMENT_CLASSES = Arrays.asList(
            AuthBindPhoneFragment.class,
            AuthSignAgreementFragment.class,
            AuthFillInfoFragment.class,
            AuthResultSuccessfulFragment.class,
            AuthResultFailedFragment.class,
            AuthResultVerifyingFragment.class,
            AuthResultFaceDetectTooMuch.class);

    /**
     * Each list holds exactly two views, the step box at index 0 and its description at index 1;
     * setStepStyle depends on that order.
     */
    List<TextView> bindPhoneViews;
    List<TextView> signAgreementViews;
    List<TextView> fillInfoViews;
    List<TextView> identityViews;

    /**
     * Both start at -1, so the first switchState call from init goes ahead unless it is itself
     * passed -1 and -1.
     */
    private int currentStep = -1, currentResult = -1;
    private FragmentManager fragmentManager;

    /**
     * The ids must exist in the owner's layout. The result of each findViewById is inferred as
     * TextView to fit the list type.
     */
    final void init(FragmentActivity owner, int step, int result) {
        bindPhoneViews = Arrays.asList(owner.findViewById(R.id.tv_bind_phone_step),
                owner.findViewById(R.id.tv_bind_phone));
        signAgreementViews = Arrays.asList(owner.findViewById(R.id.tv_sign_agreement_step),
                owner.findViewById(R.id.tv_sign_agreement_info));
        fillInfoViews = Arrays.asList(owner.findViewById(R.id.tv_fill_user_info_step),
                owner.findViewById(R.id.tv_fill_user_info));
        identityViews = Arrays.asList(owner.findViewById(R.id.tv_check_identity_step),
                owner.findViewById(R.id.tv_check_identity));
        fragmentManager = owner.getFragmentManager();
        switchState(step, result);
    }

    final void switchState(int step, int result) {
        CLog.i("TAG_REAL_NAME", "switchState step: " + step + ", result: " + result);
        // Returning early stops the indicators from being restyled and another transaction from
        // being committed for a state already on screen.
        if (currentStep == step && currentResult == result) {
            return;
        }
        currentStep = step;
        currentResult = result;
        // The step selects the matrix row, and each call styles one indicator from its column in
        // that row.
        setStepStyle(bindPhoneViews, STEP_STATE_MATRIX[step][0]);
        setStepStyle(signAgreementViews, STEP_STATE_MATRIX[step][1]);
        setStepStyle(fillInfoViews, STEP_STATE_MATRIX[step][2]);
        setStepStyle(identityViews, STEP_STATE_MATRIX[step][3]);
        showStepFragment(step, result);
    }

    // 根据当前某个步骤的状态设置整体的显示样式
    private static void setStepStyle(List<TextView> views, int state) {
        // The step box comes from index 0 and the description from index 1, as set up in init.
        applyStepStyle(views.get(0), views.get(1), state);
    }

    // 根据当前某个步骤的状态设置步骤框和描述文本的显示样式
    private static void applyStepStyle(TextView stepView, TextView infoView, int state) {
        // States 0 and 2 put the step number back from the view's tag, because state 1 clears the
        // text so that only the finished drawable shows. State 1 leaves the step box's text colour
        // unchanged, but that text is empty. Any other state value leaves both views as they were.
        switch (state) {
            case 0:
                stepView.setText(stepView.getTag().toString());
                stepView.setBackgroundResource(R.drawable.ccrlsdk_icon_zhima_step_processing);
                stepView.setTextColor(Color.WHITE);
                infoView.setTextColor(ACCENT_COLOR);
                break;
            case 1:
                stepView.setBackgroundResource(R.drawable.ccrlsdk_icon_zhima_step_finished);
                infoView.setTextColor(ACCENT_COLOR);
                stepView.setText("");
                break;
            case 2:
                stepView.setText(stepView.getTag().toString());
                stepView.setBackgroundResource(R.drawable.ccrlsdk_icon_zhima_step_unfinished);
                stepView.setTextColor(GREY_COLOR);
                infoView.setTextColor(GREY_COLOR);
                break;
        }
    }

    // 根据当前的认证步骤和结果选择相应的Fragment显示。
    private void showStepFragment(int currentStep, int currentResult) {
        // One transaction carries both the show or add and all the hides, so they are committed
        // together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentStep == 0) {
            addOrShowFragment(fragmentManager, transaction, AuthBindPhoneFragment.class);
        } else if (currentStep == 1) {
            addOrShowFragment(fragmentManager, transaction, AuthSignAgreementFragment.class);
        } else if (currentStep == 2) {
            addOrShowFragment(fragmentManager, transaction, AuthFillInfoFragment.class);
        } else {
            if (currentResult == 0) {
                addOrShowFragment(fragmentManager, transaction, AuthResultSuccessfulFragment.class);
            } else if (currentResult == 1) {
                addOrShowFragment(fragmentManager, transaction, AuthResultFailedFragment.class);
            } else if (currentResult == 2) {
                addOrShowFragment(fragmentManager, transaction, AuthResultVerifyingFragment.class);
            } else if (currentResult == 3) {
                addOrShowFragment(fragmentManager, transaction, AuthResultFaceDetectTooMuch.class);
            }
        }
        // commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
        // state; the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    // 添加或者显示指定的fragment
    private <T extends Fragment> void addOrShowFragment(FragmentManager fragmentManager,
            FragmentTransaction transaction, Class<T> fragmentClass) {
        // Only an existing instance is shown. Otherwise a new one is added to authstep_container,
        // tagged with the class's simple name.
        Fragment fragment = FragmentUtil.findFragment(fragmentManager, fragmentClass);
        if (fragment == null) {
            fragment = createFragment(fragmentClass);
            transaction.add(R.id.authstep_container, fragment, fragmentClass.getSimpleName());
        } else {
            transaction.show(fragment);
        }
        // Runs on both branches, so every switch leaves one visible fragment among those in
        // FRAGMENT_CLASSES.
        hideOtherFragments(fragmentManager, transaction, fragmentClass);
    }

    // 除了指定的fragment外隐藏所有fragment
    private static <T extends Fragment> void hideOtherFragments(FragmentManager fragmentManager,
            FragmentTransaction transaction, Class<T> showFragmentClass) {
        for (int i = 0; i < FRAGMENT_CLASSES.size(); i++) {
            if (showFragmentClass == FRAGMENT_CLASSES.get(i)) {
                continue;
            }
            Fragment fragment = FragmentUtil.findFragment(fragmentManager, FRAGMENT_CLASSES.get(i));
            // Fragments that were never added are skipped.
            if (fragment != null && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * Returns the instance the lookup finds if there is one, otherwise a new instance of the
     * listed class, or null for a class not handled below.
     */
    private <T extends Fragment> Fragment createFragment(Class<T> fragmentClass) {
        Fragment fragment = FragmentUtil.findFragment(fragmentManager, fragmentClass);
        if (fragment != null) {
            return fragment;
        } else if (fragmentClass == AuthBindPhoneFragment.class) {
            return new AuthBindPhoneFragment();
        } else if (fragmentClass == AuthSignAgreementFragment.class) {
            return new AuthSignAgreementFragment();
        } else if (fragmentClass == AuthFillInfoFragment.class) {
            return new AuthFillInfoFragment();
        } else if (fragmentClass == AuthResultSuccessfulFragment.class) {
            return new AuthResultSuccessfulFragment();
        } else if (fragmentClass == AuthResultFailedFragment.class) {
            return new AuthResultFailedFragment();
        } else if (fragmentClass == AuthResultVerifyingFragment.class) {
            return new AuthResultVerifyingFragment();
        } else if (fragmentClass == AuthResultFaceDetectTooMuch.class) {
            return new AuthResultFaceDetectTooMuch();
        } else {
            return null;
        }
    }
}
