/*
 * Adds a per-request serial number to outgoing JSON and reads it back from replies, so that a
 * reply can be matched to its request. Numbers come from ThreadSafeCounter and are stored under
 * "serial_number". A fixed set of sids, and a fixed set of sid/cid pairs, are exempt: no number is
 * written for them and 0 is returned.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class TcpContextHelper
{
    private static Set<Short> NO_CONTEXT_SID = new HashSet<>();
    private static Map<Short, Set<Short>> NO_CONTEXT_PROTOCOL = new HashMap<>();

    /**
     * The tables are filled once at class load and are only read after that.
     */
    static
    {
        NO_CONTEXT_SID.add((short)0x0002);
        NO_CONTEXT_SID.add((short)0x2001);

        addNoContextProtocol((short)0x0200, (short)0x0001);

        addNoContextProtocol((short)0x1800, (short)0x000f);
        addNoContextProtocol((short)0x1800, (short)0x0010);
        addNoContextProtocol((short)0x1800, (short)0x0011);
        addNoContextProtocol((short)0x1800, (short)0x0012);

        addNoContextProtocol((short)0xa104, (short)0x08a3);
    }

    /**
     * Returns 0, meaning "no serial number", when the payload or its JSON is null.
     */
    static int addContextNum(final short sid, final short cid, final JsonData jsonData)
    {
        if(jsonData != null && jsonData.mJsonData != null)
            return addContextNum(sid, cid, jsonData.mJsonData);
        return 0;
    }

    static int addContextNum(final short sid, final short cid, final JSONObject jsonObj)
    {
        try
        {
            if(!isNoContextProtocol(sid, cid) && jsonObj != null)
            {
                int serialNumber = ThreadSafeCounter.next();

                // Writes into the caller's object, so the outgoing payload itself carries the
                // number.
                jsonObj.put("serial_number", serialNumber);

                CLog.d("TAG_TCP_WITH_CONTEXT", "sid=" + (sid & 0x0000ffff) + ", cid=" + (cid & 0x0000ffff) + ", serialNumber="
                        + serialNumber);
                return serialNumber;
            }
        }
        catch (Exception e)
        {
            // A failed put still uses up a counter value, but 0 is returned, so the request waits
            // for a reply without a number.
            CLog.w("TAG_TCP_WITH_CONTEXT", "addContextNum error", e);
        }
        return 0;
    }

    static int getContextNum(final JsonData jsonData, int defaultContextNum)
    {
        if(jsonData != null && jsonData.mJsonData != null)
            return getContextNum(jsonData.mJsonData, defaultContextNum);
        return defaultContextNum;
    }

    /**
     * Callers pass 0 or -1 as the default. Counter values run from 1 to 65535, so a default of -1
     * separates "key missing" from every real number.
     */
    static int getContextNum(final JSONObject jsonObj, int defaultContextNum)
    {
        return jsonObj != null ? jsonObj.optInt("serial_number", defaultContextNum) : defaultContextNum;
    }

    private static void addNoContextProtocol(short sid, short cid)
    {
        Set<Short> val = NO_CONTEXT_PROTOCOL.get(sid);
        if(val == null)
        {
            val = new HashSet<>();
            val.add(cid);
            NO_CONTEXT_PROTOCOL.put(sid, val);
        }
        else
        {
            val.add(cid);
        }
    }

    /**
     * A sid in NO_CONTEXT_SID is exempt for every cid; otherwise only the listed sid/cid pairs are
     * exempt.
     */
    private static boolean isNoContextProtocol(short sid, short cid)
    {
        if(NO_CONTEXT_SID.contains(sid))
            return true;

        Set<Short> val = NO_CONTEXT_PROTOCOL.get(sid);
        if(val == null)
            return false;

        return val.contains(cid);
    }
}
