/*
 * Declares the URS account operations: two init requests, password and SMS login, token check,
 * exchange, update and logout, and account registration. It also covers SMS codes, user existence
 * queries, web tickets, QR verification and the mobile security center URL. The int methods return
 * a request code; getOnePassLoginTicket and onePassTicketLogin return nothing.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;

/**
 * URS 登录接口。请求都是异步的：方法立即返回请求的 code，结果经 URSAPIBuilder 的回调在主线程送达。
 */
public interface UrsApi {

    int acquireMobileSecureCenterUrl(MobileSecureCenterUrlConfig config);

    /**
     * The SMS code fetched here is the smsCode that MobileUserRegInfo carries to
     * registerMobileMailUser.
     */
    int acquireSmsCode4MobileMailRegister(String email, int prefixCode);

    /** @param action 1 login, 2 mobile account register, 8 email user register */
    int aquireSmsCode(int action, String mobile);

    int aquireSmsCode(String mobile);

    int aquireWebTicket(String siteurl, String userName, String uid);

    int aquireWebTicket(String siteurl, String userName, String uid, String token);

    int exchangeOAuthToken(int oauthType, AuthAccessToken authToken);

    int exchangeTokenByCrossAppTicket(String targetAppKey, String targetBuildId);

    Context getApplicationContext();

    void getOnePassLoginTicket(String username, String id, String key, String callback);

    void onePassTicketLogin(String ticket, LoginOptions options);

    int qrAuthVerify(String uuid, String webUrl);

    int qrVerify(String content);

    int queryIfEmailUserExist(String userNameOrMail);

    int queryIfMobileMailUserExist(String username);

    /**
     * regInfo's smsCode is the one sent by aquireSmsCode(8, mobile) to the same mobile, and its
     * password is plain text.
     */
    int registerEmailUser(EmailUserRegInfo regInfo);

    /**
     * regInfo's code comes from aquireSmsCode(2, mobile), and its password is already MD5-hashed
     * when the object is built.
     */
    int registerMobileAccount(MobileRegisterInfo regInfo);

    int registerMobileMailUser(MobileUserRegInfo regInfo);

    int requestCheckToken();

    int requestCheckToken(AccountType accountType, String token);

    int requestExAlipayForMobToken(int alipayCode, String apiName);

    int requestExchangeMobToken(int loginType, String loginID, String loginToken);

    int requestExchangeToken(String token);

    int requestGetTickets();

    int requestInitMobApp();

    int requestInitMobAppOld();

    int requestLogout();

    int requestLogout(String token);

    int requestURSLogin(String username, String password);

    /**
     * options carries the account type and whether the password is already an MD5 hex; see
     * LoginOptions.
     */
    int requestURSLogin(String username, String password, LoginOptions options);

    int requestURSLogin(String username, String password, boolean alreadyMD5);

    int requestUpdateToken(String id, String key, String token);

    /** @param checkFlag the mobile the SMS code was sent to */
    int vertifySmsCode(String checkFlag, String shortmsg, LoginOptions options);
}
