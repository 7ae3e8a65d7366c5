/*
 * Tracks pending TCP requests and broadcast listeners keyed by sid/cid, passes outgoing requests
 * to a pluggable TcpHandler, and routes each reply back to the caller's TcpResponseHandler.
 * processTcpRecv hands a reply to the matching entries. A periodic timer reports old requests
 * through onTimeout, and the cancel methods drop entries by key, by tag, or by both. Callbacks run
 * through TcpResponseInvoker, and a reply is delivered only when its serial number equals the
 * request's, unless the request opted out of numbering.
 */
package com.netease.cc.common.tcp.helper;

import android.support.annotation.NonNull;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.utils.TcpTimeoutReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TcpHelper
{
    /**
     * <ul>
     * <li>用于Tcp，逻辑模块的辅助类，支持Tcp请求的并发，支持根据Tag取消Tcp请求（一般可以是关闭Activity等）。
     * <li>使用例子：在Activity中请求好友信息，就可以使用TcpHelper来处理。Tag可以根据Activity的名称及Activity相关的参数来设置。
     * <li>超时的请求由定时器周期检查，回调onTimeout后移除
     * </ul>
     */

    protected final Map<String, List<TcpInfo>> mTcpInfoMap = Collections.synchronizedMap(new HashMap<String, List<TcpInfo>>());
    private static final String TAG = "TcpHelper";
    private static final boolean DEBUG = false;
    private TcpResponseInvoker mResponseInvoker = new TcpResponseInvoker();
    private TcpHandler mTcpHandler = null;

    public static String LOG_TAG = "TcpEvent";
    /**
     * The check period is read only once, when the singleton's timer is scheduled. The duration is
     * read on every check, so changing it affects requests that are already pending.
     */
    public static long TCP_TIME_OUT_CHECK_INTERVAL = 2 * 1000L;
    public static long TCP_TIME_OUT_DURATION = 20 * 1000L;
    private Timer mTimeoutTimer = null;

    private volatile static TcpHelper sInstance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, so only one timeout timer is started.
     */
    public static TcpHelper getInstance()
    {
        if (sInstance == null)
        {
            synchronized (TcpHandler.class)
            {
                if (sInstance == null)
                {
                    sInstance = new TcpHelper();
                }
            }
        }

        return sInstance;
    }

    private TcpHelper()
    {
        mTimeoutTimer = new Timer();

        TimerTask repeatTask = new TimerTask()
        {
            @Override
            public void run()
            {
                checkAllTimeout();
            }
        };

        // Checks run on the Timer's own thread, every interval, starting one interval after
        // construction. With 2000 and 20000 ms, a request is reported between 20 and 22 seconds
        // after it is sent.
        mTimeoutTimer.schedule(repeatTask, TCP_TIME_OUT_CHECK_INTERVAL, TCP_TIME_OUT_CHECK_INTERVAL);
    }

    private String getKey(short sid, short cid)
    {
        // Uses the signed short values, e.g. sid (short)0x8000 with cid 1 gives "tcp_-32768_1".
        // Every lookup builds its key here, so all keys match.
        return "tcp_" + sid + "_" + cid;
    }

    public void setTcpHandler(final TcpHandler tcpHandler)
    {
        mTcpHandler = tcpHandler;
    }

    /**
     * 接受广播
     */
    public void recvBroadcast(String tag, final short sid, final short cid, boolean isRunBackground,
                              final TcpResponseHandler responseHandler)
    {
        // Registers a listener only and sends nothing. Its request ids are zero, its context is 0,
        // and it accepts any reply. As a broadcast, it never times out and stays registered after
        // each reply.
        this.innerSend(tag, (short) 0, (short) 0, sid, cid, 0, null, isRunBackground, true, true, responseHandler, false);
    }

    /**
     * 发送TCPdata
     */
    public void send(final String tag, final short sid, final short cid,
                     final JsonData data, boolean isRunBackground, boolean isCompatiNoContext,
                     final TcpResponseHandler responseHandler)
    {
        // With isCompatiNoContext set, no number is added and replies are matched by sid/cid
        // alone. Otherwise the number written into data must come back in the reply.
        this.innerSend(tag, sid, cid, sid, cid, isCompatiNoContext ? 0 : TcpContextHelper.addContextNum(sid, cid, data),
                data, isRunBackground, false, isCompatiNoContext, responseHandler, true);
    }

    /**
     * 为代理请求提供的send,区别于普通的send（请求发往requestSid/requestCid，按sid/cid收包）
     */
    public void send(final String tag, final short requestSid, final short requestCid,
                     final short sid, final short cid, final JsonData data, boolean isRunBackground, boolean isCompatiNoContext,
                     final TcpResponseHandler responseHandler)
    {
        //单独处理代理请求
        int contextNum = 0;
        // When the payload has a "sid" key and a "data" object, the serial number goes into that
        // inner object, and the reply is still checked against the returned number.
        if (data != null && data.mJsonData != null
                && data.mJsonData.has("sid")
                && data.mJsonData.optJSONObject("data") != null)
        {
            contextNum = isCompatiNoContext ? 0 :
                         TcpContextHelper.addContextNum(sid, cid, data.mJsonData.optJSONObject("data"));
        }
        else
        {
            contextNum = isCompatiNoContext ? 0 : TcpContextHelper.addContextNum(sid, cid, data);
        }

        innerSend(tag, requestSid, requestCid, sid, cid, contextNum, data,
                isRunBackground, false, isCompatiNoContext, responseHandler, true);
    }

    private void innerSend(final String tag, final short requestSid, final short requestCid, final short sid,
                           final short cid, int contextNumber, final JsonData data,
                           boolean isRunBackground, boolean isBroadcast, boolean isCompatiNoContext,
                           final TcpResponseHandler responseHandler, boolean sendToHandler)
    {
        TcpInfo info = new TcpInfo();
        info.tag = tag;
        info.sid = sid;
        info.cid = cid;
        info.contextNum = contextNumber;
        info.isCompatiNoContext = isCompatiNoContext;
        info.isRunBackground = isRunBackground;
        info.responseHandler = responseHandler;
        info.startTime = System.currentTimeMillis();
        info.isBroadcast = isBroadcast;

        // Registered before sending, so a reply that comes back at once finds its entry. With no
        // TcpHandler set, nothing is sent, but the entry is still registered and will time out.
        if (responseHandler != null)
        {
            register(info);
        }

        if (mTcpHandler != null && sendToHandler)
        {
            // The request goes to requestSid/requestCid, but the entry is keyed by sid/cid, which
            // lets proxy requests receive their replies on a different channel.
            mTcpHandler.send(requestSid, requestCid, sid, cid, data, !isBroadcast, true);
        }
    }

    protected List<TcpInfo> getTcpInfoList(final short sid, final short cid)
    {
        String key = getKey(sid, cid);
        List<TcpInfo> infoList = null;
        if (mTcpInfoMap.containsKey(key))
        {
            infoList = mTcpInfoMap.get(key);
        }

        return infoList;
    }

    /**
     * Returns false when nothing waits on sid/cid. Otherwise, each broadcast listener up to and
     * including the first one-shot request gets the reply, and that request is removed. With [B,
     * R1, R2], B and R1 are called, R1 is removed, and R2 waits for the next reply. True is
     * returned even if the serial check later drops the reply.
     */
    public boolean processTcpRecv(final short sid, final short cid, final JsonData data)
    {
        boolean hasRegistered = false;
        synchronized (mTcpInfoMap)
        {
            List<TcpInfo> infoList = getTcpInfoList(sid, cid);
            if (infoList == null || infoList.isEmpty())
            {
                return false;
            }


            hasRegistered = true;

            List<TcpInfo> toBeRemovedList = new ArrayList<>();
            for (TcpInfo item : infoList)
            {
                // This only posts the callback; the serial-number check runs later on the target
                // thread, so the request is already removed whether or not its number matches.
                this.callResponseHandler(item, false, data);
                if (!item.isBroadcast)
                {
                    toBeRemovedList.add(item);
                    break;
                }
            }
            infoList.removeAll(toBeRemovedList);
        }
        return hasRegistered;
    }

    /**
     * The list is created under the map lock, so two concurrent registers for one key cannot each
     * install their own list.
     */
    protected void register(final TcpInfo info)
    {
        synchronized (mTcpInfoMap)
        {
            List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);

            if (infoList == null)
            {
                String key = getKey(info.sid, info.cid);

                infoList = Collections.synchronizedList(new ArrayList<TcpInfo>());
                mTcpInfoMap.put(key, infoList);
            }
            infoList.add(info);
        }
    }

    protected void unregister(final TcpInfo info)
    {
        synchronized (mTcpInfoMap)
        {
            List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);
            if (infoList != null && infoList.contains(info))
            {
                infoList.remove(info);
            }
        }
    }

    /**
     * Drops every entry on the channel, including broadcast listeners, without calling any
     * handler.
     */
    public void cancel(final short sid, final short cid)
    {
        synchronized (mTcpInfoMap)
        {
            String key = getKey(sid, cid);
            if (mTcpInfoMap.containsKey(key))
            {
                mTcpInfoMap.remove(key);
            }
        }
    }

    /**
     * Scans every list; tag must not be null because tag.equals is called. tmpList is cleared
     * after each list so that removals do not leak into the next one.
     */
    public void cancel(final String tag)
    {
        synchronized (mTcpInfoMap)
        {
            List<TcpInfo> tmpList = new ArrayList<>();
            for (List<TcpInfo> infoList : mTcpInfoMap.values())
            {
                for (TcpInfo item : infoList)
                {
                    if (tag.equals(item.tag))
                    {
                        tmpList.add(item);
                    }
                }
                infoList.removeAll(tmpList);
                tmpList.clear();
            }
        }
    }


    /**
     * 用sid、cid和tag精准取消
     */
    public void cancelSingleTag(final short sid, final short cid, @NonNull String tag)
    {
        synchronized (mTcpInfoMap)
        {
            List<TcpInfo> tcpInfos = getTcpInfoList(sid, cid);

            if (tcpInfos == null || tcpInfos.isEmpty())
            {
                return;
            }

            Iterator<TcpInfo> iterator = tcpInfos.iterator();
            while (iterator.hasNext())
            {
                if (tag.equals(iterator.next().tag))
                {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    public void cancelAll()
    {
        synchronized (mTcpInfoMap)
        {
            CLog.i(TAG, "cancelAll");
            mTcpInfoMap.clear();
        }
    }

    /**
     * Broadcast entries never expire. A request started at t is expired at any check at or after t
     * + TCP_TIME_OUT_DURATION.
     */
    private boolean isTimeout(TcpInfo tcpInfo)
    {
        if (tcpInfo.isBroadcast)
        {
            return false;
        }
        else
        {
            long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - tcpInfo.startTime;
            return elapsed >= TCP_TIME_OUT_DURATION;
        }
    }

    /**
     * Expired entries are collected first and handled afterwards, so no list is changed while it
     * is being iterated.
     */
    private void checkAllTimeout()
    {
        synchronized (mTcpInfoMap)
        {
            List<TcpInfo> timeoutTcpInfos = new ArrayList<>();
            Collection<List<TcpInfo>> tcpInfoCollection = mTcpInfoMap.values();

            for (List<TcpInfo> tcpInfos : tcpInfoCollection)
            {
                for (TcpInfo info : tcpInfos)
                {
                    if (isTimeout(info))
                    {
                        timeoutTcpInfos.add(info);
                    }
                }
            }

            for (TcpInfo item : timeoutTcpInfos)
            {
                item.startTime = 0;
                this.callResponseHandler(item, true, null);
                // unregister takes the same monitor again, which works because Java monitors are
                // reentrant.
                this.unregister(item);
            }
        }
    }

    /**
     * On a reply, the handler is called if the request opted out of numbering or its contextNum
     * equals the reply's serial_number, where a missing number reads as 0. With contextNum 7, a
     * reply carrying 7 is delivered and one carrying 8 is dropped silently. A reply with no number
     * matches only a request whose number is 0; otherwise checkErrorReport is called.
     */
    private void callResponseHandler(final TcpInfo info, final boolean isTimeout,
                                     final JsonData data)
    {
        mResponseInvoker.post(info.isRunBackground, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (info.responseHandler != null)
                    {
                        if (isTimeout)
                        {
                            info.responseHandler.onTimeout(info.tag, info.sid, info.cid);
                        }
                        else
                        {
                            if (info.isCompatiNoContext
                                    || info.contextNum == TcpContextHelper.getContextNum(data, 0))
                            {
                                info.responseHandler.onResponse(info.tag, info.sid, info.cid, data);
                            }
                            else
                            {
                                if (TcpContextHelper.getContextNum(data, -1) == -1)
                                    checkErrorReport(info.sid, info.cid);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Handler exceptions are caught and logged so they do not propagate into the
                    // invoker's looper.
                    Log.e(LOG_TAG, e.toString() + " info:" + info.toString(), true);
                }
            }
        });
    }

    /**
     * Reports a reply that carried no serial number, for every sid except (short)0x2001, which is
     * also one of TcpContextHelper's exempt sids.
     */
    void checkErrorReport(short sid, short cid){
        if (sid != (short) 0x2001){
            TcpTimeoutReporter.report(sid, cid);
            Log.d("TAG_TCP_WITH_CONTEXT", "checkErrorReport :" + toString(), false);
        }
    }

    /**
     * One pending request or broadcast listener. Entries are compared by identity, which is what
     * unregister relies on.
     */
    protected class TcpInfo
    {
        short sid;
        short cid;
        String tag;
        int contextNum;  // 请求的序号
        boolean isCompatiNoContext;  // 是否兼容没有序号的回包
        long startTime;  // Tcp请求发出的起始时刻
        boolean isBroadcast;  // 是否是广播请求
        boolean isRunBackground;  // 是否后台运行，为false时在主线程运行，可以直接刷新UI
        TcpResponseHandler responseHandler;  // tcp回包处理对象

        @Override
        public String toString()
        {
            return "TcpInfo{" +
                    "sid=" + sid +
                    ", cid=" + cid +
                    ", tag='" + tag + '\'' +
                    ", contextNum=" + contextNum +
                    ", isCompatiNoContext=" + isCompatiNoContext +
                    ", startTime=" + startTime +
                    ", isBroadcast=" + isBroadcast +
                    ", isRunBackground=" + isRunBackground +
                    ", responseHandler=" + responseHandler +
                    '}';
        }
    }

    /**
     * Implemented by the transport layer and installed with setTcpHandler. It receives both the
     * ids to send to and the reply ids that the helper listens on.
     */
    public interface TcpHandler
    {
        void send(final short requestSid, final short requestCid, final short responseSid, final short responseCid,
                  final JsonData data, boolean isResponseExpected, boolean isCompatiNoContext);
    }
}
