/*
 * Declares the standard error codes as compile-time String constants, one nested interface per SDK
 * area. Each value is STD_CODE_PREFIX followed by four characters, which is how ErrorCodeUtil
 * recognises a standard code and what MappingErrorManager uses as a table key. In every interface
 * that has constants, the two characters after FC are the same for all its codes, for example 16
 * in SwitchAccount. Because the values are constant expressions, the compiler copies them into the
 * classes that use them, so those classes must be rebuilt after a value changes.
 */
package com.netease.epay.sdk.base.error;

/**
 * SDK对错误码进行分类
 * 原始错误码为xxxxxx，长度为6位，无法进行分类和记录，映射到新的FCxxxx上便于分
 * 类和记录，总长度为6位，便于沟通和理解
 */
public interface MappingErrorCode {

    /*标准错误码前缀*/
    String STD_CODE_PREFIX = "FC";

    /**
     * Codes shared by all areas, in the 00 block. FAIL_USER_ABORT_CODE is the only FC code that
     * ErrorCodeUtil.sentry skips, yet appendStdCodeIfNeed still appends it, so "cancelled" becomes
     * "cancelled[FC0000]" with no event sent. FAIL_SERVER_RESPONSE_ERROR here (FC0004) differs
     * from the same-named constants in Autopay, H5Router, Pay, Psw, Sdk and SwitchAccount, so
     * refer to it with the interface name.
     */
    interface Common {

        /*0000 用户中断*/
        String FAIL_USER_ABORT_CODE = STD_CODE_PREFIX + "0000";

        /*0002 网络错误*/
        String FAIL_NETWORK_ERROR = STD_CODE_PREFIX + "0002";

        /*0003 网络请求错误*/
        String FAIL_NETWORK_HTTP_ERROR = STD_CODE_PREFIX + "0003";

        /*0004 服务器响应错误*/
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0004";

        /*0006 服务器报文签名错误*/
        String FAIL_ERROR_SERVER_SIGN = STD_CODE_PREFIX + "0006";

        /*0008 接口返回错误，检查服务器返回的错误码是不是0000*/
        String FAIL_ERROR_CODE = STD_CODE_PREFIX + "0008";

        /*0010 sdk遇到未知错误*/
        String CRASH_ERROR_CODE = STD_CODE_PREFIX + "0010";
    }

    /**
     * Face verification codes, all in the 01 block. The last two characters mix digits with
     * letters in both cases, and String comparison is case-sensitive, so FC01a1 (no camera
     * permission) and FC01A1 (license file not found) are separate codes; keep the exact case in
     * new constants and in table keys. The number in a FAIL_WBFACE_ name does not compute its
     * code, for example FAIL_WBFACE_41003 is FC01b6, and a status in the STID_ comments can appear
     * twice, as -6 on FC01AB and FC01A9, so a status alone does not pick one constant.
     */
    interface Face {

        /*0101 不能识别出的错误码，需要找到这个错误的具体错误码*/
        String UNKNOWN = STD_CODE_PREFIX + "0101";

        /*0102 人脸接口校验失败*/
        String FAIL_ERROR_PERMISSIONS = STD_CODE_PREFIX + "0102";

        /*0103 Face sdk error code*/
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0103";

        /*0104 获取faceparam失败*/
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0104";

        /*0105 机主姓名 身份证号码 银行卡号为非必填项*/
        String FAIL_BANK_CARD_ERROR_PERMISSIONS = STD_CODE_PREFIX + "0105";

        /*faceError,初始化失败 01a0*/
        String FAIL_WBFACE_INIT = STD_CODE_PREFIX + "01a0";

        /*faceError,无相机权限 01a1*/
        String FAIL_WBFACE_NO_PERMISSION_CAMERA = STD_CODE_PREFIX + "01a1";

        /*faceError,网络错误 01a2*/
        String FAIL_WBFACE_11000 = STD_CODE_PREFIX + "01a2";

        /*faceError,权限错误 01a3*/
        String FAIL_WBFACE_11001 = STD_CODE_PREFIX + "01a3";

        /*faceError,WBFaceErrorCodeFaceDetectFailure 01a4*/
        String FAIL_WBFACE_11002 = STD_CODE_PREFIX + "01a4";

        /*faceError,请求超时错误码 01a5*/
        String FAIL_WBFACE_11003 = STD_CODE_PREFIX + "01a5";

        /*faceError,远程服务错误 01a6*/
        String FAIL_WBFACE_11004 = STD_CODE_PREFIX + "01a6";

        /*faceError,图片过大 01a7*/
        String FAIL_WBFACE_11005 = STD_CODE_PREFIX + "01a7";

        /*faceError,未使用人脸识别 01a8*/
        String FAIL_WBFACE_11006 = STD_CODE_PREFIX + "01a8";

        /*faceError,WBFaceErrorCodeFaceIDUnknown 01a9*/
        String FAIL_WBFACE_11007 = STD_CODE_PREFIX + "01a9";

        /*faceError,WBFaceErrorCodeSDKInitFailed 01b0*/
        String FAIL_WBFACE_21100 = STD_CODE_PREFIX + "01b0";

        /*faceError,sdk初始化过程中已经终止 01b1*/
        String FAIL_WBFACE_21200 = STD_CODE_PREFIX + "01b1";

        /*faceError,轨迹采集时出现问题 01b2*/
        String FAIL_WBFACE_31100 = STD_CODE_PREFIX + "01b2";

        /*faceError,轨迹采集时终止 01b3*/
        String FAIL_WBFACE_31200 = STD_CODE_PREFIX + "01b3";

        /*faceError,token缺失 01b4*/
        String FAIL_WBFACE_41001 = STD_CODE_PREFIX + "01b4";

        /*faceError,token错误 01b5*/
        String FAIL_WBFACE_41002 = STD_CODE_PREFIX + "01b5";

        /*faceError,token过期 01b6*/
        String FAIL_WBFACE_41003 = STD_CODE_PREFIX + "01b6";

        /*faceError,环境异常，被当做debug调试用，强制交易失败 01b7*/
        String FAIL_WBFACE_41004 = STD_CODE_PREFIX + "01b7";

        /*faceError,鉴权失败 01b8*/
        String FAIL_WBFACE_41005 = STD_CODE_PREFIX + "01b8";

        /*faceError,用户取消退出弹框 01b9*/
        String FAIL_WBFACE_41006 = STD_CODE_PREFIX + "01b9";

        /*faceError,APP在后台 01c0*/
        String FAIL_WBFACE_41007 = STD_CODE_PREFIX + "01c0";

        /*faceError,用户取消(安全协议过程中用户点击了退出引起的)01c1*/
        String FAIL_WBFACE_41008 = STD_CODE_PREFIX + "01c1";

        /*faceError,多人脸/动作不规范/非真人脸 01c2*/
        String FAIL_WBFACE_41009 = STD_CODE_PREFIX + "01c2";

        /*faceError,设置了不合法的换脸方式01c3*/
        String FAIL_WBFACE_41010 = STD_CODE_PREFIX + "01c3";

        /*faceError,录制时间短01c4*/
        String FAIL_WBFACE_41011 = STD_CODE_PREFIX + "01c4";

        /*faceError,视频加密失败01c5*/
        String FAIL_WBFACE_41012 = STD_CODE_PREFIX + "01c5";

        /*faceError,没有api key 01c6*/
        String FAIL_WBFACE_51100 = STD_CODE_PREFIX + "01c6";

        /*faceError,错误api key01c7*/
        String FAIL_WBFACE_51200 = STD_CODE_PREFIX + "01c7";

        /*STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND=-5 FC01AA*/
        String FAIL_STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01AA";

        /*STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND=-6  FC01AB*/
        String FAIL_STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01AB";

        /*STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND=-7  FC01AC*/
        String FAIL_STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01AC";

        /*STID_E_API_KEY_INVALID=-8 FC01AD*/
        String FAIL_STID_E_API_KEY_INVALID = STD_CODE_PREFIX + "01AD";

        /*STID_E_MODEL_EXPIRE=-9  FC01AE*/
        String FAIL_STID_E_MODEL_EXPIRE = STD_CODE_PREFIX + "01AE";

        /*STID_E_TIMEOUT=-10   FC01AF*/
        String FAIL_STID_E_TIMEOUT = STD_CODE_PREFIX + "01AF";

        /*STID_E_SERVER_ACCESS=-11  FC01AG*/
        String FAIL_STID_E_SERVER_ACCESS = STD_CODE_PREFIX + "01AG";

        /*STID_E_CHECK_CONFIG_FAIL= -12 FC01AH*/
        String FAIL_STID_E_CHECK_CONFIG_FAIL = STD_CODE_PREFIX + "01AH";

        /*STID_E_NOFACE_DETECTED= -13 FC01AI*/
        String FAIL_STID_E_NOFACE_DETECTED = STD_CODE_PREFIX + "01AI";

        /*STID_E_FACE_COVERED=-14 FC01AJ*/
        String FAIL_STID_E_FACE_COVERED = STD_CODE_PREFIX + "01AJ";

        /*STID_E_DETECT_FAIL=-15 FC01AK*/
        String FAIL_STID_E_DETECT_FAIL = STD_CODE_PREFIX + "01AK";

        /*STID_E_HACK=-16 FC01AL*/
        String FAIL_STID_E_HACK = STD_CODE_PREFIX + "01AL";

        /*STID_E_SERVER_TIMEOUT=-17 FC01AM*/
        String FAIL_STID_E_SERVER_TIMEOUT = STD_CODE_PREFIX + "01AM";

        /*STID_E_SERVER_DETECT_FAIL=-18 FC01AN*/
        String FAIL_STID_E_SERVER_DETECT_FAIL = STD_CODE_PREFIX + "01AN";

        /*STID_E_CAPABILITY_NOT_SUPPORTED =-19 FC01AP*/
        String FAIL_STID_E_CAPABILITY_NOT_SUPPORTED = STD_CODE_PREFIX + "01AP";

        /*STID_E_INVALID_ARGUMENTS=-20 FC01AQ*/
        String FAIL_STID_E_INVALID_ARGUMENTS = STD_CODE_PREFIX + "01AQ";

        /*STID_E_LICENSE_FILE_NOT_FOUND=-23 FC01A1*/
        String FAIL_STID_E_LICENSE_FILE_NOT_FOUND = STD_CODE_PREFIX + "01A1";

        /*STID_E_CALL_API_IN_WRONG_STATE=-24 FC01A2*/
        String FAIL_STID_E_CALL_API_IN_WRONG_STATE = STD_CODE_PREFIX + "01A2";

        /*STID_E_LICENSE_INVALID=-25 FC01A3*/
        String FAIL_STID_E_LICENSE_INVALID = STD_CODE_PREFIX + "01A3";

        /*STID_E_MODEL_INVALID=-26 FC01A4*/
        String FAIL_STID_E_MODEL_INVALID = STD_CODE_PREFIX + "01A4";

        /*STID_E_LICENSE_BUNDLE_ID_INVALID=-27 FC01A5*/
        String FAIL_STID_E_LICENSE_BUNDLE_ID_INVALID = STD_CODE_PREFIX + "01A5";

        /*STID_E_LICENSE_EXPIRE=-28 FC01A6*/
        String FAIL_STID_E_LICENSE_EXPIRE = STD_CODE_PREFIX + "01A6";

        /*STID_E_LICENSE_VERSION_MISMATCH=-29 FC01A7*/
        String FAIL_STID_E_LICENSE_VERSION_MISMATCH = STD_CODE_PREFIX + "01A7";

        /*STID_E_LICENSE_PLATFORM_NOT_SUPPORTED=-30 FC01A8*/
        String FAIL_STID_E_LICENSE_PLATFORM_NOT_SUPPORTED = STD_CODE_PREFIX + "01A8";

        /*STID_E_MODEL_FILE_NOT_FOUND=-6 FC01A9*/
        String FAIL_STID_E_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01A9";

        /*STID_E_DETECTION_MODEL_FILE_NOT_FOUND=-5  FC01A0*/
        String FAIL_STID_E_DETECTION_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01A0";
    }

    /**
     * Unified-pay codes in the 18 block; both comments describe a validation failure, so FC1802
     * and FC1803 are told apart only by the place that raises them.
     */
    interface UniversalPay {
        /*1802 统一支付校验失败*/
        String FAIL_ERROR_PARAM01 = STD_CODE_PREFIX + "1802";

        /*1803 统一支付校验失败*/
        String FAIL_ERROR_PARAM02 = STD_CODE_PREFIX + "1803";
    }

    /**
     * Overseas-pay parameter checks in the 02 block. AbroadPay.FAIL_ERROR_PARAM01 is FC0202 while
     * UniversalPay.FAIL_ERROR_PARAM01 is FC1802, so a static import of both interfaces makes the
     * simple name ambiguous.
     */
    interface AbroadPay {
        /*0202 海外支付sdk参数校验失败*/
        String FAIL_ERROR_PARAM01 = STD_CODE_PREFIX + "0202";

        /*0203 海外支付sdk参数校验失败*/
        String FAIL_ERROR_PARAM02 = STD_CODE_PREFIX + "0203";
    }

    /**
     * A single code in the 03 block for failures from third-party wallet payments.
     */
    interface Base {
        /*0302 微信、支付宝支付错误码*/
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "0302";
    }


    /**
     * Card-binding codes in the 05 block: SMS verification code error and failure to get the
     * binding order. FAIL_SDK_ERROR_CODE_01 has a different value here than in Face, Cphone, Pay,
     * Rsa and Wallet.
     */
    interface Card {
        /*0502 短信验证码错误*/
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0502";

        /*0503 绑卡申请订单获取失败*/
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0503";
    }

    /**
     * Phone-check codes in the 06 block: an error returned by the phone-check SDK, failure to get
     * its params, and failure to get the registration channel.
     */
    interface Cphone {
        /*0602 手机校验sdk返回错误*/
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0602";

        /*0603 手机校验params参数获取失败*/
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0603";

        /*0604 手机校验获取注册渠道失败*/
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "0604";
    }

    /**
     * Password-free agreement codes in the 07 block: FC0702 to FC0705 cover agreement states and
     * FC0706 a server response error. ErrorCodeUtil handles them all alike, since it checks only
     * the FC prefix and FC0000.
     */
    interface Autopay {

        /*0702 免密协议无效*/
        String FAIL_ERROR_PROTOCOL_INVALID = STD_CODE_PREFIX + "0702";

        /*0703 已签约口令红包协议*/
        String FAIL_ERROR_PROTOCOL_SIGNED = STD_CODE_PREFIX + "0703";

        /*0704 由于用户解约导致口令红包协议无效*/
        String FAIL_ERROR_PROTOCOL_CLOSED = STD_CODE_PREFIX + "0704";

        /*0705 货到付款、自动签约渠道不支持口令红包*/
        String FAIL_ERROR_PROTOCOL_EXPIRED = STD_CODE_PREFIX + "0705";

        /*0706 服务器响应错误*/
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0706";
    }

    /**
     * Declares no codes; a constant added here can use STD_CODE_PREFIX by its simple name, because
     * a nested interface sees the members of the enclosing one.
     */
    interface Risk {
    }

    /**
     * H5 password-free payment codes in the 09 block; here FAIL_SERVER_RESPONSE_ERROR (FC0902) is
     * described as a user who is not logged in, and FC0903 and FC0904 share one description.
     */
    interface H5Router {
        /*0902 h5免密支付用户未登录*/
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0902";

        /*0903 h5免密支付参数校验错误*/
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "0903";

        /*0904 h5免密支付参数校验错误*/
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "0904";
    }

    /**
     * Declares no codes; ErrorCodeUtil accepts any string with the FC prefix, so reporting does
     * not depend on a constant being listed here.
     */
    interface BasePay {

    }

    /**
     * Declares no codes; constants added here follow the same STD_CODE_PREFIX plus four characters
     * form.
     */
    interface DarkSupport {

    }

    /**
     * Declares no codes.
     */
    interface Prepay {

    }

    /**
     * Payment codes in the 10 block, numbered FC1002 to FC1005 without gaps: payment method
     * parameter check, insufficient phone balance, server response error and payment failure.
     */
    interface Pay {
        /*1002 支付方式参数校验错误*/
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1002";

        /*1003 手机余额不足*/
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1003";

        /*1004 服务器响应错误*/
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1004";

        /*1005 支付失败*/
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "1005";
    }

    /**
     * Password codes in the 12 block: gesture password setup failure, server response error, and
     * FC1204, whose comment describes a withdrawal failure.
     */
    interface Psw {
        /*1202 设置手势密码失败*/
        String FAIL_PSW_ERROR_LOCK = STD_CODE_PREFIX + "1202";

        /*1203 服务器响应错误*/
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1203";

        /*1204 提现失败*/
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "1204";
    }

    /**
     * RSA check codes in the 14 block, split by where the check fails: an error from the RSA URL,
     * a parse error of its response, and a parse error of the submitted data.
     */
    interface Rsa {
        /*1402 RSA校验rsaurl返回error*/
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1402";

        /*1403 RSA校验rsaurl解析错误*/
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1403";

        /*1404 RSA校验提交数据解析错误*/
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "1404";
    }

    /**
     * SDK entry codes in the 15 block: a server error and a failed check when the SDK is launched.
     */
    interface Sdk {
        /*1502 服务器返回错误*/
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1502";

        /*1503 sdk调起校验失败*/
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "1503";
    }

    /**
     * Account-switch codes in the 16 block, the largest group. Declaration order does not follow
     * code order: FC1630 to FC1632 come right after FC1607, and FC1627 to FC1629 sit between
     * FC1618 and FC1619, so check the whole list before taking a new number. Names with a longer
     * suffix, such as FAIL_URS_Login_412414 (FC1630) or FAIL_URS_Login_460416 (FC1633), are
     * separate codes from FAIL_URS_Login_412 and FAIL_URS_Login_460. FC16a0 and FC16a1 use
     * lowercase letters, as part of Face does.
     */
    interface SwitchAccount {
        /*切换账户信任设备获取密闭空间失败*/
        String FAIL_ERROR_CODE_01 = STD_CODE_PREFIX + "16a0";

        /*切换账户初始化密闭空间失败*/
        String FAIL_ERROR_CODE_02 = STD_CODE_PREFIX + "16a1";

        /*1602 切换账户服务器返回错误*/
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1602";

        /*1603 切换账户unitePay参数校验错误*/
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "1603";


        /*Login_400,登录账户不能为空 - 登录接口return3 1604*/
        String FAIL_URS_Login_400 = STD_CODE_PREFIX + "1604";

        /*Login_401,登录密码不能为空 - 登录接口return2 1605*/
        String FAIL_URS_Login_401 = STD_CODE_PREFIX + "1605";

        /*Login_402,登录账户不存在 - 登录接口return4 1606*/
        String FAIL_URS_Login_402 = STD_CODE_PREFIX + "1606";

        /*Login_412,登录密码输入错误,剩余3次输入机会 - 登录接口return2 错误码为412 1607*/
        String FAIL_URS_Login_412 = STD_CODE_PREFIX + "1607";

        /*Login_412 1630*/
        String FAIL_URS_Login_412414 = STD_CODE_PREFIX + "1630";

        /*Login_412 1631*/
        String FAIL_URS_Login_412415 = STD_CODE_PREFIX + "1631";

        /*Login_412 1632*/
        String FAIL_URS_Login_412417 = STD_CODE_PREFIX + "1632";

        /*Login_413,登录失败该账户是非有效帐号 - 登录接口return3 非有效账号 1608*/
        String FAIL_URS_Login_413 = STD_CODE_PREFIX + "1608";

        /*Login_414,用户被封禁,具体原因可以联系管理员 - 登录接口return12 1609*/
        String FAIL_URS_Login_414 = STD_CODE_PREFIX + "1609";

        /*Login_415,登录密码输入错误,剩余2次输入机会 - 登录接口return2 错误码为415 1610*/
        String FAIL_URS_Login_415 = STD_CODE_PREFIX + "1610";

        /*Login_416,登录密码输入错误，剩余1次输入机会 - 登录接口return2 错误码为416 1611*/
        String FAIL_URS_Login_416 = STD_CODE_PREFIX + "1611";

        /*Login_417,登录密码已被锁定，请0分钟后再次尝试 - 登录接口return 2 错误码为417 1612*/
        String FAIL_URS_Login_417 = STD_CODE_PREFIX + "1612";

        /*Login_418,登录账号该空间所有人账号已停用 - 登录接口return2 错误码为418 1613*/
        String FAIL_URS_Login_418 = STD_CODE_PREFIX + "1613";

        /*Login_419,登录账号该空间所有人账号密码已过期 - 登录接口return2 错误码为419 1614*/
        String FAIL_URS_Login_419 = STD_CODE_PREFIX + "1614";

        /*Login_420,很抱歉，您的网易账号已被冻结，请使用手机号码登录 - 登录接口return2 错误码为420 1615*/
        String FAIL_URS_Login_420 = STD_CODE_PREFIX + "1615";

        /*Login_422,经常登录账号该空间所有人账号已停用 - 经常登录账号 return2 错误码为418 1616*/
        String FAIL_URS_Login_422 = STD_CODE_PREFIX + "1616";

        /*Login_423,经常登录账号该空间所有人账号密码已过期 - 经常登录账号 return2 错误码为419 1617*/
        String FAIL_URS_Login_423 = STD_CODE_PREFIX + "1617";

        /*Login_427,您的帐号存在安全风险，服务暂时不可用，请通过【忘记密码】找回密码后再登录 - 登录接口return 2 错误码为427 1618*/
        String FAIL_URS_Login_427 = STD_CODE_PREFIX + "1618";

        /*Login_430,url会自定义 - 登录接口return 2 错误码为430 存在安全风险的下的urs文档，最常用 1627*/
        String FAIL_URS_Login_4301 = STD_CODE_PREFIX + "1627";

        /*Login_430,url会自定义 - 登录接口return 2 错误码为430 存在安全风险的下的urs文档，最常用 1628*/
        String FAIL_URS_Login_4302 = STD_CODE_PREFIX + "1628";

        /*Login_440,url会自定义 - 登录接口return 2 错误码为440 存在安全风险的下的urs文档，最常用 1629*/
        String FAIL_URS_Login_4401 = STD_CODE_PREFIX + "1629";

        /*Login_460,url会自定义 - 登录接口return 2 错误码为460 认证码 1619*/
        String FAIL_URS_Login_460 = STD_CODE_PREFIX + "1619";

        /*Login_460,url会自定义 - 登录接口return 2 错误码为460 认证码 1633*/
        String FAIL_URS_Login_460416 = STD_CODE_PREFIX + "1633";

        /*Login_460,url会自定义 - 登录接口return 2 错误码为460 认证码 1634*/
        String FAIL_URS_Login_460417 = STD_CODE_PREFIX + "1634";

        /*Login_460,url会自定义 - 登录接口return 2 错误码为460 认证码 1635*/
        String FAIL_URS_Login_460418 = STD_CODE_PREFIX + "1635";

        /*Login_460,url会自定义 - 登录接口return 2 错误码为460 认证码 1636*/
        String FAIL_URS_Login_460419 = STD_CODE_PREFIX + "1636";

        /*Login_500,服务器发生了一点故障，请稍后重试 - 登录接口return12 1620*/
        String FAIL_URS_Login_500 = STD_CODE_PREFIX + "1620";

        /*Login_503,服务器正在维护 - 登录接口return12 1621*/
        String FAIL_URS_Login_503 = STD_CODE_PREFIX + "1621";

        /*Login_601,返回数据错误，请重试 - 登录接口return2 非正常 1622*/
        String FAIL_URS_Login_601 = STD_CODE_PREFIX + "1622";

        /*Login_602,网络请求失败，请检查网络 - 登录接口return2 网络异常 1623*/
        String FAIL_URS_Login_602 = STD_CODE_PREFIX + "1623";

        /*Login_605,网络请求失败，请检查网络 - 登录接口return2 无法解析的域名地址 1624*/
        String FAIL_URS_Login_605 = STD_CODE_PREFIX + "1624";

        /*Login_609,网络连接失败，请检查代理设置 - 登录接口return2 代理错误 1625*/
        String FAIL_URS_Login_609 = STD_CODE_PREFIX + "1625";

        /*Login_635,暂时无法连接服务器，请稍后再试 - 登录接口return2 其他类型的网络错误 1626*/
        String FAIL_URS_Login_635 = STD_CODE_PREFIX + "1626";
    }

    /**
     * A single code, FC1702, for errors from the transport and msb modules.
     */
    interface Transport {
        /*1702 transport、msb模块错误*/
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "1702";
    }

    /**
     * Wallet codes in the 19 block: FC1902 and FC1903 both describe a balance query error, and
     * FC1904 and FC1905 both describe a setPayChannel or setWithdrawChannel error, so each pair is
     * told apart only by where it is raised.
     */
    interface Wallet {
        /*1902 查询用户余额错误*/
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1902";

        /*1903 查询用户余额错误*/
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1903";

        /*1904 setPayChannel、setWithdrawChannel错误*/
        String FAIL_ERROR_PARAM_01 = STD_CODE_PREFIX + "1904";

        /*1905 setPayChannel、setWithdrawChannel错误*/
        String FAIL_ERROR_PARAM_02 = STD_CODE_PREFIX + "1905";
    }
}
