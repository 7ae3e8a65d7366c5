/*
 * Holds one monitor record and derives both its signature and its upload body from the same
 * key-sorted map of ten fields. sign must run before toJSONObject for the body to carry bizSign.
 * It builds a compact JSON string in key order, Base64-encodes its UTF-8 bytes, takes the MD5 of
 * that text and RSA-encodes the result with the given public key. toJSONObject then adds the
 * fields of the base JSON built at construction, followed by the signature.
 */
package com.netease.epay.sdk.base.nighthawk;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class NightHawkParams {

    public String monitorBizType;
    public String payGate;
    public String subGate;
    public String bizDateTime;
    public boolean isBizSuccess;
    public String bizErrorLevel;
    public static final String BIZ_ERROR_LEVEL_INFO = "0";
    public static final String BIZ_ERROR_LEVEL_WARN = "1";
    public static final String BIZ_ERROR_LEVEL_ERROR = "2";
    public static final String BIZ_ERROR_LEVEL_FATAL = "3";
    public String errorCode;
    public String errorMsg;
    public boolean isCommunicateException;
    public boolean isSystemException;
    /**
     * Set only by sign. It stays null until then, and a failed RSA step also leaves it null.
     */
    private String bizSign;

    /**
     * Built once in the constructor, so it reflects the state at creation time rather than at
     * upload time.
     */
    private JSONObject baseParams;

    public NightHawkParams(String monitorBizType, String payGate, String subGate, String bizDateTime, boolean isBizSuccess) {
        this.monitorBizType = monitorBizType;
        this.payGate = payGate;
        this.subGate = subGate;
        this.bizDateTime = bizDateTime;
        this.isBizSuccess = isBizSuccess;
        baseParams = new JsonBuilder().build();
    }

    /**
     * Signs the Base64 of the key-sorted JSON with MD5 + RSA; returns false if signing fails.
     */
    public boolean sign(String pubKey) {
        String base64;
        try {
            base64 = SdkBase64.encode(getLetterAscJson().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            base64 = null;
        }
        // An exception in getBytes or encoding leaves base64 null, so the method returns false and
        // bizSign keeps its previous value.
        if (base64 != null) {
            bizSign = RSA.encode(pubKey, DigestUtil.getMD5(base64));
            return bizSign != null;
        }
        return false;
    }

    /**
     * The string is built by hand so that key order and formatting are fixed. Null values are
     * skipped, booleans are written bare and everything else is quoted. Example: type "face",
     * payGate "a", subGate "b", time "t", success with no errors gives
     * {"bizDateTime":"t","isBizSuccess":true,"isCommunicateException":false,"isSystemException":false,"monitorBizType":"face","payGate":"a","subGate":"b"}.
     */
    private String getLetterAscJson() {
        SortedMap<String, Object> sortedMap = getSortedMap();
        StringBuffer json = new StringBuffer("{");
        for (String key : sortedMap.keySet()) {
            Object value = sortedMap.get(key);
            if (value == null) continue;
            // The length check adds a comma before every entry except the first one written. That
            // entry need not be the first key, since null values are skipped.
            if (json.length() > 1) json.append(',');
            json.append(quote(key)).append(':').append(value(value));
        }
        return json.append('}').toString();
    }

    public String quote(String string) {
        // Null and empty both become "". Other text is wrapped in quotes as-is, without escaping
        // any quotes or backslashes inside it.
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        return String.format("\"%s\"", string);
    }

    private Object value(Object value) {
        if (value instanceof Boolean)
            return value;
        return quote(value.toString());
    }

    private SortedMap<String, Object> getSortedMap() {
        // Plain String.compareTo order is used, and the signed string and the upload body share
        // it.
        SortedMap<String, Object> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }

            public int compareKeys(String a, String b) {
                return a.compareTo(b);
            }
        });
        params.put("bizDateTime", bizDateTime);
        params.put("bizErrorLevel", bizErrorLevel);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        params.put("isBizSuccess", isBizSuccess);
        params.put("isCommunicateException", isCommunicateException);
        params.put("isSystemException", isSystemException);
        params.put("monitorBizType", monitorBizType);
        params.put("payGate", payGate);
        params.put("subGate", subGate);
        return params;
    }

    /**
     * Base fields are added after the record fields. They are not part of the string that sign
     * covers.
     */
    public JSONObject toJSONObject() {
        JSONObject params = new JSONObject(getSortedMap());
        Iterator<String> keys = baseParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            LogicUtil.jsonPut(params, key, baseParams.opt(key));
        }
        // bizSign is null here unless an earlier sign call succeeded.
        LogicUtil.jsonPut(params, "bizSign", bizSign);
        return params;
    }
}
