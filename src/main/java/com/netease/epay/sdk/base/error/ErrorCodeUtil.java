/*
 * Tags error descriptions with standard FC codes and reports them. appendStdCodeIfNeed appends
 * "[code]" and, only when it changed the text, calls sentry, which asks MappingErrorManager for
 * the mapped code and level and hands one EPayErrorInfo event to PacManHelper.
 */
package com.netease.epay.sdk.base.error;

import android.text.TextUtils;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

public class ErrorCodeUtil {

    private static final String EPayErrorInfo = "EPayErrorInfo";

    /**
     * @param stdCode 标准错误码
     */
    public static void sentry(String stdCode, String desc) {
        // Codes without the FC prefix, and the user-abort code FC0000, are never reported.
        if (TextUtils.isEmpty(stdCode)
                || !stdCode.startsWith(MappingErrorCode.STD_CODE_PREFIX)
                || MappingErrorCode.Common.FAIL_USER_ABORT_CODE.equals(stdCode)) {
            return;
        }
        // Blocks until MappingErrorManager has loaded, if startLoadFromDisk has started it. Falls
        // back to stdCode when no mapping exists.
        String rawCode = MappingErrorManager.getInstance().getMappingCode(stdCode);
        String level = MappingErrorManager.getInstance().getMappingLevel(stdCode);
        Watch.Builder builder = new SWBuilder().action(EPayErrorInfo)
                .extra("rawCode", rawCode)
                .extra("stdCode", stdCode)
                .extra("desc", desc);
        // level is attached only when the table has one; getMappingLevel gives null otherwise.
        if (!TextUtils.isEmpty(level)) {
            builder.extra("level", level);
        }
        PacManHelper.eat(builder.build());
    }

    /**
     * 如果rawDesc中未包含stdCode，拼接标准错误码
     *
     * @param stdCode 标准错误码
     * @param rawDesc 错误描述
     */
    public static String appendStdCodeIfNeed(String stdCode, String rawDesc) {

        if (TextUtils.isEmpty(stdCode) || !stdCode.startsWith(MappingErrorCode.STD_CODE_PREFIX) || TextUtils.isEmpty(rawDesc)) {
            return rawDesc;
        }
        if (rawDesc.contains(stdCode)) {
            return rawDesc;
        }
        // Any text containing "[" and ending in "]" counts as already tagged, so "timeout[E12]"
        // comes back unchanged and is not reported.
        if (rawDesc.contains("[") && rawDesc.endsWith("]")) {
            return rawDesc;
        }
        // For example "pay failed" with FC1005 becomes "pay failed[FC1005]", and this tagged text
        // is what sentry sends as desc.
        rawDesc += "[" + stdCode + "]";
        sentry(stdCode, rawDesc);
        return rawDesc;
    }
}
