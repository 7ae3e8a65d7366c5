/*
 * Decodes one received TCP message and dispatches it, as a Runnable that can also be ordered by
 * priority. run fills the MessageHeader from the buffer, passes its sid, cid and data to the
 * client's dispatch, and then gives the header to the client's inject hook if one is set. Any
 * Throwable is logged and reported along with the current server ip and port instead of being
 * rethrown.
 */
package com.netease.cc.common.tcp;

import android.support.annotation.NonNull;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.TcpTimeoutReporter;
import com.netease.cc.utils.app.AppContextHolder;

import java.nio.ByteBuffer;

public class UnMarshalTask implements Comparable, Runnable {

    private ByteBuffer buffer;

    private TCPClient client;
    private MessageHeader msg;
    /**
     * Compared by compareTo; the constants below set it to 1, 0 or -1.
     */
    private int priority;

    static  final int HIGH_PRIORITY = 1;
    static  final int NORM_PRIORITY = 0;
    static final int LOW_PRIORITY = -1;

    UnMarshalTask(TCPClient client, MessageHeader msg, ByteBuffer buffer, int priority){
        this.client = client;
        this.msg = msg;
        this.buffer = buffer;
        this.priority = priority;
    }

    @Override
    public void run() {
        try{
            //解包
            msg.unMarshal(buffer);

            //分发
            if (msg.mSid == 0x2001) {
                // Messages with this sid are additionally logged under the CCPay tag, with sid,
                // cid and data, before dispatch.
                Log.i("CCPay", String.format("recv pay data sid %s, cid %s, data %s", msg.mSid, msg.mCid, msg.mData), true);
            }
            // Relies on unMarshal having filled mSid, mCid and mData. Dispatch runs on whichever
            // thread executes this task.
            client.dispatch(msg.mSid, msg.mCid,  msg.mData);

            if(client.getTcpInject() != null){
                client.getTcpInject().receive(msg);
            }
        } catch (Throwable e) {
            Log.e("TCP", "tcp_unmarshal_dispatch_error", e, true);
            if (msg != null) {
                // ip and port come from the shared TCPClient instance, not from the client field
                // passed to this task.
                String ip = TCPClient.getInstance(AppContextHolder.get()).getIp();
                int port = TCPClient.getInstance(AppContextHolder.get()).getPort();
                TcpTimeoutReporter.report(
                        AppContextHolder.get(),
                        "tcp_unmarshal_dispatch_error",
                        msg.mSid,
                        msg.mCid,
                        msg.mComposite,
                        ip,
                        port,
                        android.util.Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Higher priority sorts first, so a HIGH task compared with a NORM task returns -1. Equal or
     * lower priority returns 1, and a non-UnMarshalTask argument compares as 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if(o instanceof  UnMarshalTask){
            if(priority > ((UnMarshalTask)o).priority){
                return -1;
            }
            return 1;
        }
        return 0;
    }
}
