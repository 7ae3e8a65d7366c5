/*
 * Holds one okhttp call's raw timestamps in wall-clock milliseconds, plus address, protocol, size
 * and failure details, and reports them as durations. Each phase time is the difference of its two
 * stamps, computed by useTime. useTime yields ERROR when either stamp is unset or the pair is out
 * of order. toJSON serializes these durations rather than the raw stamps.
 */
package com.netease.epay.sdk.base.npm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * okhttp npm数据
 */
public class NpmInfo {
    /**
     * Marks a phase whose duration could not be computed. Real durations from useTime are never
     * negative, so -1 cannot be mistaken for one.
     */
    public static final long ERROR = -1;
    public long callStart;
    public long dnsStart;
    public long connectStart;
    public long secureConnectStart;
    public long connectionAcquired;
    public long requestHeadersStart;
    public long requestBodyStart;
    public long responseHeadersStart;
    public long responseBodyStart;
    public long responseBodyEnd;
    public long responseHeadersEnd;
    public long requestBodyEnd;
    public long requestHeadersEnd;
    public long connectionReleased;
    public long secureConnectEnd;
    public long connectEnd;
    public long connectFailed;
    public long dnsEnd;
    public long callEnd;
    public long callFailed;

    public String url;
    public String domainName;
    public List<String> ipList;
    public String inetSocketAddress;
    public String proxy;
    public String protocol;

    public long upwardBodySize;
    public long upwardHeadersSize;
    public long downwardBodySize;
    public long downwardHeadersSize;

    public String callFailIOException;
    public String connectFailIOException;

    /**
     * A finished call is timed to callEnd, and if that is missing, to callFailed. For example,
     * callStart 1000 and callFailed 1350 with no callEnd gives 350.
     */
    public long callTime() {
        long time = useTime(callStart, callEnd);
        if (time == ERROR) {
            time = useTime(callStart, callFailed);
        }
        return time;
    }

    public long dnsTime() {
        return useTime(dnsStart, dnsEnd);
    }

    public long connectTime() {
        return useTime(connectStart, connectEnd);
    }

    public long secureConnectTime() {
        return useTime(secureConnectStart, secureConnectEnd);
    }

    /**
     * Spans from acquiring the connection to releasing it, not the connection setup.
     */
    public long connectionTime() {
        return useTime(connectionAcquired, connectionReleased);
    }

    public long requestHeadersTime() {
        return useTime(requestHeadersStart, requestHeadersEnd);
    }

    public long requestBodyTime() {
        return useTime(requestBodyStart, requestBodyEnd);
    }

    public long responseHeadersTime() {
        return useTime(responseHeadersStart, responseHeadersEnd);
    }

    public long responseBodyTime() {
        return useTime(responseBodyStart, responseBodyEnd);
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);

            json.put("callTime", callTime());
            json.put("dnsTime", dnsTime());
            json.put("connectTime", connectTime());
            json.put("secureConnectTime", secureConnectTime());
            json.put("connectionTime", connectionTime());
            json.put("requestHeadersTime", requestHeadersTime());
            json.put("requestBodyTime", requestBodyTime());
            json.put("responseHeadersTime", responseHeadersTime());
            json.put("responseBodyTime", responseBodyTime());

            json.put("domainName", domainName);
            // ipList is left out when DNS never finished. Null strings such as proxy also drop
            // out, because put with a null value removes the key.
            if (ipList != null) {
                JSONArray array = new JSONArray();
                for (String ip : ipList) {
                    array.put(ip);
                }
                json.put("ipList", array);
            }
            json.put("inetSocketAddress", inetSocketAddress);
            json.put("proxy", proxy);
            json.put("protocol", protocol);

            // Header and body sizes are summed per direction. For example, 120 header bytes and
            // 300 body bytes give an upwardDataSize of 420.
            json.put("upwardDataSize", upwardBodySize + upwardHeadersSize);
            json.put("downwardDataSize", downwardHeadersSize + downwardBodySize);

            json.put("callFailIOException", callFailIOException);
            json.put("connectFailIOException", connectFailIOException);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public long useTime(long start, long end) {
        // A zero stamp means the event never fired. For example, dnsStart 0 with dnsEnd 500 gives
        // -1, while 200 and 260 give 60.
        if (start <= 0 || end <= 0 || end < start) {
            return ERROR;
        }
        return end - start;
    }

}
