/*
 * Holds the application Context and tracks Activities through lifecycle callbacks registered on
 * that Application. sActivities lists live Activities in creation order, oldest first, through
 * weak references, and sCurrentActivity is the last one resumed. Every public getter first calls
 * init(), which re-resolves the process Application by reflection, so the holder fills itself even
 * if nobody passed a Context. When the Application changes, the old records are dropped and the
 * callbacks move to the new one. All changes to the list and the current Activity happen under the
 * class lock.
 */
package com.netease.cc.utils.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 持有应用 Context，并通过 ActivityLifecycleCallbacks 记录当前（最近 resume 的）和栈顶（最近创建且未销毁的）Activity。
 * 宿主游戏的 Activity 在 SDK 之前就已创建，由 {@link #init(Context)} 传入。
 */
public final class AppContextHolder {

    /**
     * The application Context, or the passed Context itself when it has no application Context.
     */
    private static Context sContext;
    /**
     * The last resumed Activity. It is weak so that holding it never keeps a destroyed Activity
     * alive.
     */
    private static WeakReference<Activity> sCurrentActivity;
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();
    /**
     * The Application that LIFECYCLE_CALLBACKS is registered on, kept so the callbacks can be
     * unregistered when the Application changes.
     */
    private static Application sCallbacksApplication;
    /**
     * The cached reflective Method, looked up on first use.
     */
    private static Method sCurrentApplication;

    private AppContextHolder() {
    }

    /**
     * 取进程当前的 Application（没有传入过 Context，或进程换了 Application 时）
     */
    public static void init() {
        Context application = currentApplication();
        // A new Context is taken only when none is held or the process reports a different
        // Application. A null result from reflection leaves the current Context in place.
        if (sContext == null || (application != null && application != sContext)) {
            init(application);
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // getApplicationContext can return null early in an Application's setup, so the given
        // Context is kept in that case.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext instanceof Application && sContext != sCallbacksApplication) {
            // 换了 Application：旧的 Activity 记录作废，在新的 Application 上登记回调
            if (sCallbacksApplication != null) {
                sCallbacksApplication.unregisterActivityLifecycleCallbacks(LIFECYCLE_CALLBACKS);
            }
            sActivities.clear();
            sCurrentActivity = null;
            sCallbacksApplication = (Application) sContext;
            // The callbacks only cover Activities created after this point, which is why an
            // Activity passed in directly is recorded by hand below.
            sCallbacksApplication.registerActivityLifecycleCallbacks(LIFECYCLE_CALLBACKS);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // An Activity passed in counts as both the newest created and the current one.
            addActivity(activity);
            sCurrentActivity = new WeakReference<>(activity);
        }
    }

    public static Context getContext() {
        init();
        return sContext;
    }

    public static Context get() {
        return getContext();
    }

    public static synchronized Activity getCurrentActivity() {
        init();
        Activity activity = sCurrentActivity == null ? null : sCurrentActivity.get();
        // If the resumed Activity has been collected or destroyed, the top of the creation list is
        // used instead. For example, if A then B were created and B is destroyed, the current
        // Activity is cleared and A is returned, provided A is not finishing.
        return activity != null ? activity : getTopActivity();
    }

    public static synchronized Activity getTopActivity() {
        init();
        // The list is scanned newest first, skipping collected references and finishing
        // Activities, so the most recently created live Activity wins; null means none is left.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity activity = sActivities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    private static void addActivity(Activity activity) {
        // Removing the Activity first moves a repeated add to the end instead of adding a
        // duplicate, and it also prunes collected references.
        removeActivity(activity);
        sActivities.add(new WeakReference<>(activity));
    }

    private static void removeActivity(Activity activity) {
        // Walking backward lets items be removed without skipping the next one.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (a == null || a == activity) {
                sActivities.remove(i);
            }
        }
    }

    private static Context currentApplication() {
        try {
            if (sCurrentApplication == null) {
                // The method is looked up once and cached. Any reflection failure makes the result
                // null instead of throwing.
                sCurrentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Context) sCurrentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static final Application.ActivityLifecycleCallbacks LIFECYCLE_CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (AppContextHolder.class) {
                addActivity(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (AppContextHolder.class) {
                sCurrentActivity = new WeakReference<>(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (AppContextHolder.class) {
                removeActivity(activity);
                // The current Activity is cleared only if it is the one being destroyed, so a
                // newer resumed Activity stays current.
                if (sCurrentActivity != null && sCurrentActivity.get() == activity) {
                    sCurrentActivity = null;
                }
            }
        }
    };
}
