/*
 * Encodes request JSON as a signed form body and decodes signed responses. convertRequest
 * Base64-encodes the JSON as msg, signs it with an MD5 keyed by a session-derived or default
 * secret, and builds "sign=...&msg=...". convert reads the {msg, sign} response and decodes msg.
 * It checks the signature only for success responses and swaps in an error JSON on mismatch or
 * decode failure. Both methods rethrow any Throwable unwrapped through sneakyThrow.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.error.MappingErrorCode;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.SdkDmConfigs;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkBase64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用base64转化数据：msg=[base64(reqData)]&sign=[md5WithSecret(msg)]
 *
 * Base64转化的工具类
 */
public class Base64DataConverter {

    /**
     * Shared by every request body; form encoding matches the URL-encoded key=value string from
     * buildSignedBody.
     */
    private final static MediaType formMediaType =
            MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * data转为msg并签名
     * @param data 请求数据，编码后作为msg
     */
    public static RequestBody convertRequest(String urlPath, JSONObject data){
        try {

            String reqData = data.toString();
            // Base64 is applied to the UTF-8 bytes of the JSON text, and the signature covers the
            // Base64 text, not the raw JSON.
            byte[] base64Bytes = reqData.getBytes("utf-8");
            String msg = SdkBase64.encode(base64Bytes);
            String sign;
            String sessionId;

            // A non-empty sessionId selects a secret derived from it; requests without one, such
            // as before a session exists, use the fixed default secret.
            if (!TextUtils.isEmpty(data.optString("sessionId"))) {
                sessionId = data.optString("sessionId");
                sign = DigestUtil.getMd5WithSecret(msg, DigestUtil.getFlexibleSecret(sessionId));
            } else {
                sign = DigestUtil.getMd5WithSecret(msg, BaseConstants.SECRET_CODE);
            }

            String requestBody = buildSignedBody(urlPath, msg, sign);

            return RequestBody.create(formMediaType, requestBody.getBytes("utf-8"));
        } catch (Throwable e) {
            // Checked exceptions such as UnsupportedEncodingException escape unwrapped even though
            // the method declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * @param response 响应体为json：{msg, sign}
     * @return 解码后的msg；读不到msg时抛出IOException
     */
    public static String convert(String urlPath, Response response) {
        try {
            // The body is read in full here and cannot be read again from the Response afterwards.
            String body = new String(response.body().bytes(), "utf-8");

            String msg = null, sign = null;
            // If the body is not JSON, msg stays null and the method throws IOException below, so
            // callers treat it as a network error.
            try {
                JSONObject jsonObject = new JSONObject(body);
                msg = jsonObject.optString("msg");
                sign = jsonObject.optString("sign");
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("error network response:" + body);
            }

            if (msg != null && msg.length() > 0) {
                String decoded;
                try {
                    byte[] bytes = SdkBase64.decode(msg);
                    decoded = new String(bytes, "utf-8");

                    JSONObject object = null;
                    try {
                        object = new JSONObject(decoded);
                    } catch (JSONException e) {
                        // 说明服务端返回的原数据就不是json
                        e.printStackTrace();

                    }

                    String sessionId;
                    String secret = BaseConstants.SECRET_CODE;
                    // Secret selection: a request tagged with an EpayNetRequest that has reqParams
                    // uses its sessionId. Otherwise the sessionId inside the decoded payload is
                    // used, except for device_regist.htm, which keeps the default secret. A null
                    // urlPath also keeps the default.
                    if (response.request() != null && response.request().tag() != null
                            && response.request().tag() instanceof EpayNetRequest
                            && ((EpayNetRequest) response.request().tag()).reqParams != null) {
                        sessionId = ((EpayNetRequest) response.request().tag()).reqParams.optString("sessionId");
                        secret = DigestUtil.getFlexibleSecret(sessionId);
                    } else {
                        // device_regist 接口时还没有 sessionId，使用默认密钥验签
                        if (urlPath != null && !urlPath.contains("device_regist.htm")) {
                            sessionId = object != null ? object.optString("sessionId") : null;
                            secret = DigestUtil.getFlexibleSecret(sessionId);
                        }
                    }

                    // Only success responses are verified; any other operationResp passes through
                    // unchecked. A mismatch replaces the whole payload with a server-sign error
                    // JSON.
                    if (BaseConstants.SUCCESS_CODE.equals(object.optString("operationResp")) && !sign.equals(DigestUtil.getMd5WithSecret(msg, secret))) {
                        decoded = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", MappingErrorCode.Common.FAIL_ERROR_SERVER_SIGN, "服务端返回签名错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while decoding or verifying yields a synthetic
                    // server-response-error JSON instead of an exception, so callers always get
                    // parseable JSON once msg was present.
                    decoded = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", MappingErrorCode.Common.FAIL_SERVER_RESPONSE_ERROR, "服务器返回数据有误");
                }


                return decoded;
            } else {
                // 读不到msg，当作网络错误处理
                throw new IOException(MappingErrorCode.Common.FAIL_SERVER_RESPONSE_ERROR + ":" + body);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds "sign=<sign>&msg=<urlencoded msg>". Base64 "+" "/" "=" must be URL-encoded, e.g.
     * "ab+c=" becomes "ab%2Bc%3D". For device_regist.htm, when the SdkConfig host-app check and
     * the SdkDmConfigs paramsKaolaSignature flag are both true, a duplicate "signature=<sign>&" is
     * prepended.
     */
    private static String buildSignedBody(String path, String msg, String sign) {
        StringBuffer buffer = new StringBuffer();
        if (path != null && path.contains("device_regist.htm")){
            SdkDmConfigs sdkDmConfigs = ConfigQuery.getInstance().getDmConfigs();
            // A missing config object counts as false, so the extra field is omitted.
            boolean isKaolaSignatureCompatible = sdkDmConfigs != null ? sdkDmConfigs.paramsKaolaSignature : false;
            if (SdkConfig.isInKaolaApp() && isKaolaSignatureCompatible) {
                buffer.append("signature=");
                buffer.append(sign);
                buffer.append("&");
            }
        }
        buffer.append("sign=");
        buffer.append(sign);
        buffer.append("&msg=");
        try {
            buffer.append(URLEncoder.encode(msg, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            buffer.append("UnsupportedEncodingException");
        }
        return buffer.toString();
    }

    // 原样重新抛出异常（包括受检异常），不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is; the declared
        // RuntimeException return only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
