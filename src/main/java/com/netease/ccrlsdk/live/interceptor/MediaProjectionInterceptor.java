/*
 * Start-live step that asks the system for screen-capture permission through the caller's Activity
 * or android.app.Fragment. It installs a callback on the shared MediaProjectionHolder and starts
 * the capture intent, and that callback then passes or fails the step. Two static flags record
 * whether a request is outstanding and whether it has been answered.
 * checkMediaProjectionPermission uses them to post a failure event while a request is open and no
 * MediaProjection exists. release clears the pending flag, so the check stays quiet afterwards.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

public final class MediaProjectionInterceptor implements Interceptor {

    /**
     * Kept as Object, but intercept only accepts an Activity or an android.app.Fragment.
     */
    private Object context;
    /**
     * Static, so both flags are shared by every instance and read by the static check below.
     */
    private static boolean projectionAnswered = false;
    private static boolean projectionPending = false;

    public MediaProjectionInterceptor(Object context) {
        this.context = context;
    }

    @Override
    public final void intercept(final Callback callback) {
        // Each request starts as pending and unanswered, overwriting whatever an earlier attempt
        // left.
        projectionAnswered = false;
        projectionPending = true;
        CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionInterceptor check MediaProjection");
        boolean hasCurrentActivity = AppContextHolder.getCurrentActivity() != null;
        if (hasCurrentActivity) {
            MediaProjectionHolder holder = MediaProjectionHolder.getInstance();
            Object target = this.context;
            // The holder is a singleton, so this replaces any callback from an earlier request. It
            // must be set before the intent starts because the outcome comes back through it, and
            // the early exits below also use it to deny.
            holder.projectionCallback = new MediaProjectionHolder.Callback() {
                @Override
                public void onGranted() {
                    projectionAnswered = true;
                    callback.onSuccess();
                }

                @Override
                public void onDenied() {
                    projectionAnswered = true;
                    callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tip_need_media_projection, new Object[0]), true, true);
                }
            };
            // Looked up from the application context on each request; a null manager denies at
            // once.
            holder.mMediaProjectionManager = (MediaProjectionManager) AppContextHolder.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (holder.mMediaProjectionManager == null) {
                CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionInterceptor requestMediaProjection, mMediaProjectionManager is NULL");
                holder.projectionCallback.onDenied();
                return;
            }
            if (!(target instanceof Activity) && !(target instanceof Fragment)) {
                CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionInterceptor requestMediaProjection, Object is not activity or framgent");
                holder.projectionCallback.onDenied();
                return;
            }
            // Started with MediaProjectionHolder.REQUEST_CODE, so the result arrives in the
            // target's onActivityResult under that code.
            Intent intent = holder.mMediaProjectionManager.createScreenCaptureIntent();
            try {
                if (target instanceof Activity) {
                    ((Activity) target).startActivityForResult(intent, MediaProjectionHolder.REQUEST_CODE);
                } else {
                    ((Fragment) target).startActivityForResult(intent, MediaProjectionHolder.REQUEST_CODE);
                }
            } catch (ActivityNotFoundException e) {
                // If no activity handles the intent, neither callback fires and the flags stay
                // pending and unanswered.
                e.printStackTrace();
            }
        } else {
            // With no current activity, the step fails at once and marks itself answered, so
            // checkMediaProjectionPermission will not post a second failure.
            projectionAnswered = true;
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tip_need_media_projection, new Object[0]), true, true);
        }
    }

    @Override
    public final void release() {
        projectionPending = false;
    }

    /**
     * 录屏权限申请尚无结果且没有拿到MediaProjection时，发出开播失败事件
     */
    public static void checkMediaProjectionPermission() {
        // Example: once intercept has started the intent, answered is false and pending is true.
        // If this runs before onGranted or onDenied and the holder has no mediaProjection, one
        // TYPE_FAIL event is posted on the default EventBus. After an answer or a release, nothing
        // is posted.
        if (!projectionAnswered && projectionPending && MediaProjectionHolder.getInstance().mediaProjection == null) {
            CLog.i("OpenLiveInterceptorChain", "checkMediaProjectionPermission, but mediaProjection is null");
            LiveChainEvent event = new LiveChainEvent(LiveChainEvent.TYPE_FAIL);
            event.reason = "获取录屏权限失败，请重试";
            EventBus.getDefault().post(event);
        }
    }

}
