/*
 * Runs callbacks either on a dedicated background HandlerThread or on the main looper, chosen per
 * post call. Both handlers are built at construction. If the background one cannot be made,
 * background posts go to the main thread instead. finalize quits the background thread.
 */
package com.netease.cc.common.tcp.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.cc.common.log.Log;

public class TcpResponseInvoker
{
    public static String LOG_TAG = "TcpResponseInvoker";
    private HandlerThread mBackgroundHandlerThread = null;
    private Handler mBackgroundHandler = null;
    private Handler mMainHandler = null;

    public TcpResponseInvoker()
    {
        init();
    }

    @Override
    protected void finalize()
    {
        if (mBackgroundHandlerThread != null)
        {
            mBackgroundHandlerThread.quit();
        }
    }

    /**
     * Callbacks posted to the same handler run in the order they were posted.
     */
    public void post(boolean isRunBackground, Runnable runnable)
    {
        if (isRunBackground)
        {
            mBackgroundHandler.post(runnable);
        }
        else
        {
            mMainHandler.post(runnable);
        }
    }

    private void init()
    {
        try
        {
            // start() must come before getLooper(), which waits until the thread's looper is
            // ready.
            mBackgroundHandlerThread = new HandlerThread("TcpResponseInvokerBackgroundThread");

            if (mBackgroundHandlerThread != null)
            {
                mBackgroundHandlerThread.start();
                mBackgroundHandler = new Handler(mBackgroundHandlerThread.getLooper());
            }

            mMainHandler = new Handler(Looper.getMainLooper());

            // The fallback keeps post() working for background callers, at the cost of running
            // them on the main thread.
            if (mBackgroundHandler == null)
            {
                mBackgroundHandler = mMainHandler;
                Log.e(LOG_TAG, "mBackgroundHandler = mMainHandler", true);
            }

            if (mMainHandler == null)
            {
                Log.e(LOG_TAG, "mMainHandler is null", true);
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, e.getMessage(), true);
        }
    }
}
