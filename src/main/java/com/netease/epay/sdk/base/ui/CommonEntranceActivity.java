/*
 * Runs a pre-check step for a business flow. start() packs a controller name, a pre-check action
 * class name and a business id into the intent. onCreateSdkActivity resolves the controller
 * through ControllerRouter, builds the action by reflection and calls execute. Any failure after
 * the controller is found reports FC0302 to that controller and closes the activity, and onDestroy
 * releases the action.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.lang.reflect.Constructor;

public class CommonEntranceActivity extends SdkActivity {
    public static final String KEY_CURRENT_CONTROLLER = "biz-current-controller";
    public static final String KEY_PRE_CHECK_ACTION = "biz-pre-check-action";
    public static final String BIZ_ID = "biz-uuid";
    private String actionName; //要处理的预检查动作类名
    private BaseController controller; //当前业务所在的控制器
    private AbsPreCheckAction action; //预检查动作
    private String controllerName;
    public String uuid;

    public static void start(Context context, String controller, String action, String bizId) {
        Intent in = new Intent(context, CommonEntranceActivity.class);
        in.putExtra(KEY_PRE_CHECK_ACTION, action);
        in.putExtra(KEY_CURRENT_CONTROLLER, controller);
        in.putExtra(BIZ_ID, bizId);
        context.startActivity(in);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent in = getIntent();
        controllerName = in.getStringExtra(KEY_CURRENT_CONTROLLER);
        actionName = in.getStringExtra(KEY_PRE_CHECK_ACTION);
        uuid = in.getStringExtra(BIZ_ID);

        // Without a controller name or a registered controller there is nobody to report to, so
        // the activity just closes.
        if (TextUtils.isEmpty(controllerName)) {
            close();
            return;
        }

        controller = (BaseController) ControllerRouter.getController(controllerName);

        if (controller == null) {
            close();
            return;
        }

        if (TextUtils.isEmpty(actionName)) {
            failedOnExecution();
            close();
            return;
        }

        // createAction leaves action null on any failure, and the else branch below reports that
        // the same way as an exception from execute.
        createAction();

        if (action != null) {
            try {
                action.execute();
            } catch (Exception e) {
                failedOnExecution();
                close();
            }
        } else {
            failedOnExecution();
            close();
        }
    }

    private void failedOnExecution() {
        controller.deal(new BaseEvent("FC0302", "SDK内部出现错误退出", CommonEntranceActivity.this));
    }

    /**
     * The named class must have a public constructor taking (SdkActivity, BaseController) and must
     * be an AbsPreCheckAction. A missing class, a missing constructor or the wrong type all end in
     * the catch.
     */
    private void createAction() {
        try {
            Class<?> clazz = Class.forName(actionName);
            Constructor<?> constructor = clazz.getConstructor(SdkActivity.class, BaseController.class);
            action = (AbsPreCheckAction) constructor.newInstance(this, controller);
        } catch (Exception e) {
            //什么都不做
        }
    }

    public String bizId() {
        return uuid;
    }

    /**
     * Checks isFinishing so the several failure paths can call this without finishing twice.
     */
    private void close() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the id so bizId returns null once the activity is gone, then lets the action
        // release what it holds.
        uuid = null;
        if (action != null) {
            action.destroy();
        }
    }
}
