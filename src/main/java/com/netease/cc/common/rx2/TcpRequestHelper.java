/*
 * Builds Rx Observables for TCP requests. sendTcpRequest makes a per-request tag from the service
 * and command ids plus the current time and hands it, with the params, to TcpRequestOnSubscribe,
 * which sends on subscription.
 */
package com.netease.cc.common.rx2;

import android.support.annotation.NonNull;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装TcpHelper和RxJava的TCP请求辅助类
 */
public final class TcpRequestHelper {

    /**
     * 发送请求
     */
    public static Observable<JSONObject> sendTcpRequest(short service, short cid, Map<Object, Object> params) {
        // key：带时间戳的唯一请求标记
        final String key = buildUniqueTag(service, cid);

        // The key is fixed here, so every subscription to the returned Observable sends with the
        // same key.
        return Observable.create(new TcpRequestOnSubscribe(key, service, cid, params));
    }

    @NonNull
    private static String buildUniqueTag(short service, short cid) {
        return buildKey(service, cid) + "_" + System.currentTimeMillis();
    }

    /**
     * 将所有参数按顺序打包为一个map
     */
    public static Map<Object, Object> mapOf(Object... args) {
        // mapOf("a", 1, "b", 2) gives {a=1, b=2}; an odd count throws, a repeated key keeps the
        // later value, and the HashMap does not keep argument order.
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("args must be even");
        }

        Map<Object, Object> ret = new HashMap<>();
        final int size = args.length;
        for (int i = 0; i < size; i += 2) {
            ret.put(args[i], args[i + 1]);
        }

        return ret;
    }

    /**
     * 将请求属性转为key。
     */
    public static String buildKey(short service, short cid) {
        // Masking prints the ids as unsigned, e.g. (short) -1 becomes "65535", and service 3 with
        // cid 7 gives "3_7".
        return (service & 0xFFFF) + "_" + (cid & 0xFFFF);
    }

}
