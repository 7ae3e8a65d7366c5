/*
 * Helpers for JSON results shaped as {"result": ..., "data": ...} or {"code": ...} in Rx chains.
 * One function turns any value into a CancellationException error, a mapper unwraps data on
 * success, and a parser reads the success flag and code.
 */
package com.netease.cc.common.rx2;

import android.util.Pair;

import com.netease.cc.utils.text.NumberParser;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.CancellationException;

import org.json.JSONObject;

/**
 * RxJSONObject辅助类
 */
public final class RxJsonHelper {

    /**
     * 取消请求时提供给链式调用使用的completable
     */
    public static final Function<Object, Completable> CANCELLATION_HANDLER =
            new Function<Object, Completable>() {
                @Override
                public final Completable apply(Object s) throws Exception {
                    // The input is ignored; every call returns a Completable that fails with
                    // CancellationException.
                    return Completable.error(new CancellationException());
                }
            };

    /**
     * 提供给外部mapper使用
     */
    public static Function<JSONObject, Observable<JSONObject>> resultDataMapper() {
        return new Function<JSONObject, Observable<JSONObject>>() {
            @Override
            public final Observable<JSONObject> apply(JSONObject jsonObject) throws Exception {
                // {"result":0,"data":{...}} emits the data object. A missing result (read as -1),
                // a nonzero result or missing data completes empty, so no error reaches the
                // subscriber.
                if (jsonObject.optInt("result", -1) == 0 && jsonObject.optJSONObject("data") != null) {
                    return Observable.just(jsonObject.optJSONObject("data"));
                }

                return Observable.empty();
            }
        };
    }

    /**
     * @return 返回一个pair，first指示结果是否成功，second存放result或者code
     */
    public static Pair<Boolean, Integer> parseResultCode(JSONObject jsonObject) {
        boolean success = false;
        int code = -1;
        // The code key wins over result. {"code":"OK"} gives (true, -1), since code is only parsed
        // on failure; {"code":"500"} gives (false, 500); {"result":0} gives (true, 0); neither key
        // gives (false, -1).
        if (jsonObject.has("code")) {
            final String codeStr = jsonObject.optString("code", "");

            // ok or 0 都算
            success = codeStr.equalsIgnoreCase("ok") || codeStr.equals("0");

            if (!success) {
                code = NumberParser.parseInt(codeStr, -1);
            }
        } else if (jsonObject.has("result")) {
            code = jsonObject.optInt("result", -1);
            // result为0才算
            success = code == 0;
        }

        return Pair.create(success, code);
    }
}
