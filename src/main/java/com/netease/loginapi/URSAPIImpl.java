/*
 * Turns each public login, registration, token and QR call into one HTTP request built through
 * URSHttp. Each request is assembled from four things: a URSAPI constant, a callback object that
 * handles the reply, a response class to parse into, and a request object built from the shared
 * NEConfig. Every request also gets the same URSAPIBuilder, whose callback and tag are used to
 * report results. Most methods return the constant's code instead of a server result, so outcomes
 * come back through the builder's callback. NEConfig is shared state: request objects read it, and
 * requestUpdateToken writes id, key and token into it.
 */
package com.netease.loginapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.UserExistenceQueryResult;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.impl.callback.CheckTokenCallback;
import com.netease.loginapi.impl.callback.CrossAppTicketCallback;
import com.netease.loginapi.impl.callback.ExchangeTokenCallback;
import com.netease.loginapi.impl.callback.InitCallback;
import com.netease.loginapi.impl.callback.LoginCallback;
import com.netease.loginapi.impl.callback.LogoutCallback;
import com.netease.loginapi.impl.callback.MascUrlCallback;
import com.netease.loginapi.impl.callback.MobileLoginCallback;
import com.netease.loginapi.impl.callback.MobileTokenCheckCallback;
import com.netease.loginapi.impl.callback.OAuthTokenCallback;
import com.netease.loginapi.impl.callback.OldInitCallback;
import com.netease.loginapi.impl.callback.OnePassTicketLoginCallback;
import com.netease.loginapi.impl.callback.RegisterCallback;
import com.netease.loginapi.impl.callback.SmsCodeCallback;
import com.netease.loginapi.impl.callback.TicketsCallback;
import com.netease.loginapi.impl.callback.UpdateTokenCallback;
import com.netease.loginapi.impl.callback.UserExistCallback;
import com.netease.loginapi.impl.callback.VerifySmsCodeCallback;
import com.netease.loginapi.impl.callback.WebTicketCallback;
import com.netease.loginapi.impl.callback.export.QrVerifyCallback;
import com.netease.loginapi.impl.reader.DefaultResponseReader;
import com.netease.loginapi.impl.task.QrAuthPretask;
import com.netease.loginapi.library.vo.AlipayTokenRequest;
import com.netease.loginapi.library.vo.CheckTokenRequest;
import com.netease.loginapi.library.vo.CrossAppTicketRequest;
import com.netease.loginapi.library.vo.EmailExistRequest;
import com.netease.loginapi.library.vo.ExchangeTokenRequest;
import com.netease.loginapi.library.vo.GetTicketsRequest;
import com.netease.loginapi.library.vo.InitRequest;
import com.netease.loginapi.library.vo.LoginRequest;
import com.netease.loginapi.library.vo.LogoutRequest;
import com.netease.loginapi.library.vo.MobTokenExchangeRequest;
import com.netease.loginapi.library.vo.MobileLoginRequest;
import com.netease.loginapi.library.vo.MobileMailExistRequest;
import com.netease.loginapi.library.vo.MobileTokenCheckRequest;
import com.netease.loginapi.library.vo.OAuthExchangeRequest;
import com.netease.loginapi.library.vo.OldInitRequest;
import com.netease.loginapi.library.vo.OnePassLoginTicketRequest;
import com.netease.loginapi.library.vo.OnePassTicketLoginRequest;
import com.netease.loginapi.library.vo.RAquireSmsCode;
import com.netease.loginapi.library.vo.RCheckToken;
import com.netease.loginapi.library.vo.RExchangeOauthToken;
import com.netease.loginapi.library.vo.RExchangeToken;
import com.netease.loginapi.library.vo.RExchangeTokenByCrossAppTicket;
import com.netease.loginapi.library.vo.RGetOnePassLoginTicket;
import com.netease.loginapi.library.vo.RLogin;
import com.netease.loginapi.library.vo.RLogout;
import com.netease.loginapi.library.vo.RMobileAccountWrap;
import com.netease.loginapi.library.vo.ROnePassTicketLogin;
import com.netease.loginapi.library.vo.RRegisterMailUser;
import com.netease.loginapi.library.vo.RSSOTickets;
import com.netease.loginapi.library.vo.RSdkInit;
import com.netease.loginapi.library.vo.RSdkOldInit;
import com.netease.loginapi.library.vo.RToken2Ticket;
import com.netease.loginapi.library.vo.RToken2Ticket4Masc;
import com.netease.loginapi.library.vo.RUpdateToken;
import com.netease.loginapi.library.vo.RegisterRequest;
import com.netease.loginapi.library.vo.SmsCodeForMobMailRequest;
import com.netease.loginapi.library.vo.SmsCodeRequest;
import com.netease.loginapi.library.vo.TicketByMobTokenRequest;
import com.netease.loginapi.library.vo.UpdateTokenRequest;
import com.netease.loginapi.library.vo.VerifySmsCodeRequest;
import com.netease.loginapi.library.vo.export.QrCodeUrlValidator;
import com.netease.loginapi.library.vo.export.QrNotifyRequest;
import com.netease.loginapi.library.vo.export.RQRAuth;
import com.netease.loginapi.library.vo.export.RQRCodeCheckLogin;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.SdkUtils;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.HashMap;

/**
 * {@link UrsApi} class implement
 */
public final class URSAPIImpl extends BaseApiClient implements UrsApi {

	/**
	 * Log tag passed to Trace.p.
	 */
	static final String TAG = "URSdk";

	/**
	 * Holds an application context, or URSdk.getContext() when the constructor received null.
	 */
	private Context appContext;

	/**
	 * Taken from the builder at construction, passed into every request object, and changed by
	 * requestUpdateToken.
	 */
	private NEConfig config;
	/**
	 * Attached to each request and read for the callback and tag when errors or results are
	 * delivered directly from this class.
	 */
	private URSAPIBuilder builder;

	public URSAPIImpl(Context context) {
		this(context, new URSAPIBuilder(null));
	}

	public URSAPIImpl(Context context, URSAPIBuilder builder) {
		// getApplicationContext() is stored rather than the given context, so holding this object
		// does not keep an Activity alive.
		this.appContext = (context == null ? URSdk.getContext() : context.getApplicationContext());
		this.builder = builder;
		this.config = builder.getConfig();
	}

	/**
	 * Reached only from requestCheckToken when the account type is MOBILE, and it uses a different
	 * server path from the email token check.
	 */
	private int checkMobileToken(String atuhToken) {
		Trace.p(TAG, "do Mobile Token Vertify");
		return doPost(URSAPI.CHECK_MOBILE_TOKEN, new MobileTokenCheckCallback(),
				RMobileAccountWrap.class, "/interfaces/yd/checkToken.do",
				new MobileTokenCheckRequest(atuhToken, config));
	}

	/**
	 * Shared path for most requests: attach the builder, set the class the reply is parsed into,
	 * and post. The return value is ursapi.code, not anything from the server.
	 */
	private int doPost(URSAPI ursapi, AsyncHttpComms.AsyncCommsCallback callback, Class<?> wantedClass,
			String postfix, Parameterizable params) {
		URSHttp.async(ursapi, callback).setURSAPIBuilder(builder).want(wantedClass).post(postfix, params);
		return ursapi.code;
	}

	/**
	 * Chosen by requestURSLogin for MOBILE accounts; the password skips fixLenOfPasswordBefore09
	 * and is sent as given.
	 */
	private int mobileLogin(String username, String password, LoginOptions options) {
		Trace.p(TAG, "do Mobile Login");
		return doPost(URSAPI.MOBILE_LOGIN, new MobileLoginCallback(), RMobileAccountWrap.class,
				"/interfaces/yd/pwdlogin.do", new MobileLoginRequest(username, password,
						options, config));
	}

	/**
	 * Like doPost, but it stops before want and post, so callers can add accept codes, headers,
	 * tags or pretasks first.
	 */
	private URSHttp.AsyncCommsBuilder asyncBuilder(URSAPI ursapi, AsyncHttpComms.AsyncCommsCallback callback) {
		return URSHttp.async(ursapi, callback).setURSAPIBuilder(builder);
	}

	/**
	 * Returns null when args is null or the index is past its end. The cast is unchecked, so a
	 * wrong type only fails where the result is assigned. For example, qrVerify passes one
	 * argument, so argAt(1) yields a null webUrl.
	 */
	private <T> T argAt(int index, Object... args) {
		if (null != args) {
			if (index < args.length) {
				return (T) args[index];
			}
		}
		return null;
	}

	/**
	 * Null-safe suffix test used by requestCheckToken to treat a username as a mobile account.
	 */
	private boolean isMobileAccount(String username) {
		if (null == username) {
			return false;
		}
		return username.endsWith("@mobile.163.com");
	}

	/**
	 * Only QR_VERIFY and QR_AUTH_VERIFY send anything; any other constant returns its code without
	 * a request.
	 */
	public final int qrRequest(URSAPI ursapi, Object... args) {
		String qrurl, webUrl;
		URSHttp.AsyncCommsBuilder commsBuilder;
		switch (ursapi) {
			case QR_VERIFY:
			case QR_AUTH_VERIFY:
				qrurl = argAt(0, args);
				webUrl = argAt(1, args);

				// Both QR cases share this builder, which passes 200 and 201 to setAcceptCode and
				// uses a DefaultResponseReader.
				commsBuilder = asyncBuilder(ursapi, new QrVerifyCallback())
							.setAcceptCode(200, 201)
							.setResponseReader(new DefaultResponseReader());

				// A URL that passes QrCodeUrlValidator gets a GET sent to that URL, tagged with
				// it, and returns before the notify post. If the URL fails validation, control
				// falls through to the notify post with auth -1.
				if (ursapi == URSAPI.QR_VERIFY) {
					try {
						if (new QrCodeUrlValidator(qrurl).isValid()) {
							commsBuilder.setTag(qrurl).want(RQRCodeCheckLogin.class)
									.request(HttpMethod.GET, qrurl, null);
							return ursapi.code;
						}
					} catch (Exception e) {
						// An exception here is reported straight to the builder's callback as
						// RUNTIME_EXCEPTION with resultCode -1, and nothing is posted.
						URSAPICallback callback = this.builder.getCallback();
						if (null != callback) {
							callback.onError(
									ursapi
									, URSException.RUNTIME_EXCEPTION
									, -1
									, ("Exception:" + e.toString())
									, null
									, this.builder.getTag());
						}
						return ursapi.code;
					}
				} else if (ursapi == URSAPI.QR_AUTH_VERIFY) {
					// For QR_AUTH_VERIFY no GET is made; a QrAuthPretask built from the same
					// qrurl, webUrl and config is added before the notify post.
					commsBuilder.addPretask(new QrAuthPretask(qrurl, webUrl, config));
				}

				// Maps the constant to the auth value sent in QrNotifyRequest: -1 for QR_VERIFY
				// and 9 for QR_AUTH_VERIFY. Only these two constants reach this line, so get never
				// returns null and the unboxing cannot fail.
				@SuppressWarnings("serial")
				int auth = new HashMap<URSAPI, Integer>(){{
					put(URSAPI.QR_VERIFY, -1);
					put(URSAPI.QR_AUTH_VERIFY, 9);
				}}.get(ursapi);
				commsBuilder.want(RQRAuth.class).post(
						"/qrcode/qrcodenotify"
						, new QrNotifyRequest(qrurl, webUrl, auth, config));
				break;

			default:
				break;
		}
		return ursapi.code;
	}

	@Override
	public final int acquireMobileSecureCenterUrl(final MobileSecureCenterUrlConfig config) {
		if (!config.hasToken()) {
			// Without a valid id and key the SDK is initialized first; the wrapped callback answers once init succeeds.
			final URSAPICallback callback = this.builder.getCallback();
			// With no callback there is nowhere to deliver the URL, so -1 is returned and nothing
			// is requested.
			if (null == callback) {
				return -1;
			}

			if (!SdkUtils.validateIdAndKey(this.config.getId(), this.config.getKey())) {
				// The builder's callback is replaced by a wrapper. The wrapper passes errors
				// through unchanged, but turns any success into GET_MASC_URL carrying the unlogged
				// URL formatted from the id held in config when the success arrives.
				this.builder.setCallback(new URSAPICallback() {

							@Override
							public void onError(URSAPI ursapi, int code,
									int resultCode, String message, Object raw, Object tag) {
								callback.onError(ursapi, code, resultCode, message, raw, tag);
							}

							@Override
							public void onSuccess(URSAPI ursapi, Object data, Object tag) {
								callback.onSuccess(URSAPI.GET_MASC_URL,
										new MobileSecureCenter(
												config.formatUnloginUrl(URSAPIImpl.this.config.getId())),
										URSAPIImpl.this.builder.getTag());
							}

						});

				// A second instance sharing this builder runs the init request, so the init reply
				// reaches the wrapper above.
				URSAPIImpl api = new URSAPIImpl(this.getApplicationContext(), this.builder);
				api.requestInitMobApp();
			} else {
				// Id and key already validate, so the URL is delivered at once through the
				// callback with no request.
				callback.onSuccess(URSAPI.GET_MASC_URL,
						new MobileSecureCenter(
								config.formatUnloginUrl(this.config.getId())),
						this.builder.getTag() );
			}
		} else {
			// With a token, the token is exchanged for a ticket at the same path aquireWebTicket
			// uses, and MascUrlCallback builds the URL from the reply.
			asyncBuilder(URSAPI.GET_MASC_URL, new MascUrlCallback(config))
					.want(RToken2Ticket4Masc.class)
					.post("/interfaces/mobileapp/exchangeTicketByMobToken.do",
							new TicketByMobTokenRequest(config.getToken(), this.config));
		}

		return URSAPI.GET_MASC_URL.code;
	}

	@Override
	public final int acquireSmsCode4MobileMailRegister(String email, int prefixCode) {
		URSAPI ursapi = URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER;
		// Replies with status 201 or 411 are passed to setAcceptCode, matching aquireSmsCode.
		URSHttp.async(ursapi, new SmsCodeCallback())
				.setAcceptCode(201, 411)
				.setURSAPIBuilder(builder)
				.want(RAquireSmsCode.class).post(
						"/interfaces/sdk/sendRegSMSForMobEmail.do",
						new SmsCodeForMobMailRequest(email, prefixCode, config));
		return ursapi.code;
	}

	@Override
	public final int aquireSmsCode(int action, String mobient) {
		URSAPI ursapi = null;
		String restApi = null;
		switch (action) {

			case 8:
				ursapi = URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER;
				restApi = "/interfaces/sdk/sendRegSMSForEmailAccount.do";
				break;

			case 1:
				ursapi = URSAPI.AQUIRE_SMS_CODE;
				restApi = "/interfaces/yd/login1.do";
				break;

			case 2:
				ursapi = URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER;
				restApi = "/interfaces/yd/register1.do";
				break;

			default:
				throw URSException.ofRuntime(2030,
								"Intent code not allowed");
		}
		URSHttp.async(ursapi, new SmsCodeCallback())
				.setAcceptCode(201, 411)
				.setURSAPIBuilder(builder)
				.want(RAquireSmsCode.class).post(restApi,
						new SmsCodeRequest(mobient, config));
		return ursapi.code;
	}

	@Override
	public final int aquireSmsCode(String mobient) {
		// Defaults to action 1, the login SMS.
		return aquireSmsCode(1, mobient);
	}

	@Override
	public final int aquireWebTicket(final String siteurl, final String userName, final String uid) {
		// Uses the token currently stored in config.
		return aquireWebTicket(siteurl, userName, uid, config.getToken());
	}

	@Override
	public final int aquireWebTicket(final String siteurl, final String userName,
			final String uid, String atuhToken) {
		// WebTicketCallback receives siteurl, userName and uid; only the token and config go into
		// the posted request.
		asyncBuilder(URSAPI.AQUIRE_WEB_TICKET, new WebTicketCallback(siteurl, userName, uid))
				.want(RToken2Ticket.class).post("/interfaces/mobileapp/exchangeTicketByMobToken.do",
						new TicketByMobTokenRequest(atuhToken, config));
		return URSAPI.AQUIRE_WEB_TICKET.code;
	}

	@Override
	public final int exchangeOAuthToken(int oauthType, AuthAccessToken authToken) {

		URSAPI ursapi = null;
		String restApi = "/outerLogin/oauth2/exchageMobLoginToken.do";

		switch (oauthType) {
			case 1:
				ursapi = URSAPI.AUTH_QQ;
				break;

			case 3:
				ursapi = URSAPI.AUTH_SINA_WEIBO;
				break;

			case 13:
				ursapi = URSAPI.AUTH_WX;
				break;

			case 29:
				ursapi = URSAPI.AUTH_QQ_UNIONID;
				break;

			case 103:
				ursapi = URSAPI.AUTH_ALIPY_V2;
				break;

			case 0:
				ursapi = URSAPI.AUTH_ALIPAY;
				restApi = "/outerLogin/oauth2/exchageAlipayOauthToken.do";
				break;

			default:
				final String message = "不支持的三方登陆类型";
				Log.e("oauth", message);
				if (null != URSdk.getContext()) {
					Toast.makeText(URSdk.getContext(), message
							, Toast.LENGTH_SHORT).show();
				}
				return -1;
		}

		// The callback gets the token object from authToken, while the request gets both oauthType
		// and the whole authToken.
		URSHttp.async(ursapi, new OAuthTokenCallback(authToken.getOauthTokenObject()))
				.setURSAPIBuilder(builder)
				.want(RExchangeOauthToken.class).post(restApi,
						new OAuthExchangeRequest(oauthType, authToken, config));

		return ursapi.code;
	}

	@Override
	public final int exchangeTokenByCrossAppTicket(String targetAppKey, String targetBuildId) {
		return doPost(URSAPI.EXCHANGE_TOKEN_BY_TICKET, new CrossAppTicketCallback(),
				RExchangeTokenByCrossAppTicket.class, "/interfaces/login/client/common/oauthTikChgToken.do",
				new CrossAppTicketRequest(targetAppKey, targetBuildId, config));
	}

	@Override
	public final Context getApplicationContext() {
		// appContext can still be null when both the given context and URSdk.getContext() were
		// null at construction, so it is checked again here.
		if (null == appContext) {
			return URSdk.getContext();
		}
		return appContext;
	}

	@Override
	public final void getOnePassLoginTicket(String username, String id, String key,
			String callback) {
		// Returns nothing to the caller. The String named callback is only a request field, and
		// the reply is handled by UserExistCallback.
		doPost(URSAPI.SMS_FREE_LOGIN_TICKET, new UserExistCallback(), RGetOnePassLoginTicket.class,
				"/yd/login/client/oneClickCheckToken.do",
				new OnePassLoginTicketRequest(username, id, key, callback, config));
	}

	@Override
	public final void onePassTicketLogin(String ticket, LoginOptions options) {
		// header = { "DeviceInfo", "model=?;platform=android;osVersion=?" }
		asyncBuilder(URSAPI.SMS_FREE_TICKET_LOGIN, new OnePassTicketLoginCallback())
				.addHeader("DeviceInfo", String.format("model=%s;platform=android;osVersion=%s"
				, Build.MODEL
				, Build.VERSION.SDK_INT))
				.want(ROnePassTicketLogin.class)
				.post("/yd/login/client/oneClickLogin.do",
				new OnePassTicketLoginRequest(ticket, options, config));
	}

	@Override
	public final int qrAuthVerify(String uuid, String webUrl) {
		// uuid takes the qrurl slot; the third argument is never read by qrRequest.
		return qrRequest(URSAPI.QR_AUTH_VERIFY, uuid, webUrl, false);
	}

	@Override
	public final int qrVerify(String content) {
		// Only the scanned content is passed, so webUrl is null in the notify request.
		return qrRequest(URSAPI.QR_VERIFY, content);
	}

	@Override
	public final int queryIfEmailUserExist(final String userNameOrMail) {
		// The reply is parsed into UserExistenceQueryResult and handled by UserExistCallback, the
		// same pair used by queryIfMobileMailUserExist.
		return doPost(URSAPI.QUERY_IF_EMAIL_USER_EXIST, new UserExistCallback(),
				UserExistenceQueryResult.class, "/interfaces/sdk/queryEmailAccount.do",
				new EmailExistRequest(userNameOrMail, config));
	}

	@Override
	public final int queryIfMobileMailUserExist(String username) {
		return doPost(URSAPI.QUERY_IF_MOBILE_MAIL_USER_EXIST, new UserExistCallback(),
				UserExistenceQueryResult.class, "/interfaces/sdk/queryMobEmail.do",
				new MobileMailExistRequest(username, config));
	}

	@Override
	public final int registerEmailUser(EmailUserRegInfo regInfo) {
		// Both mail registrations wrap their info in RegisterRequest with config and share
		// RegisterCallback.
		return doPost(URSAPI.REGISTER_EMAIL_USER, new RegisterCallback(), RRegisterMailUser.class,
				"/interfaces/sdk/regEmailAccount.do", new RegisterRequest(regInfo, config));
	}

	@Override
	public final int registerMobileAccount(MobileRegisterInfo regInfo) {
		// Unlike the other registrations, regInfo is posted directly without config, and the reply
		// is handled like a mobile login.
		return doPost(URSAPI.MOBILE_REGISTER, new MobileLoginCallback(), RMobileAccountWrap.class,
				"/interfaces/yd/register2.do", regInfo);
	}

	@Override
	public final int registerMobileMailUser(MobileUserRegInfo regInfo) {
		return doPost(URSAPI.REGISTER_MOBILE_MAIL_USER, new RegisterCallback(),
				RRegisterMailUser.class, "/interfaces/sdk/regMobEmail.do",
				new RegisterRequest(regInfo, config));
	}

	@Override
	public final int requestCheckToken() {
		final String username = config.getUserName();
		LoginOptions.AccountType accountType = null;
		boolean hasMobileSuffix = isMobileAccount(username);
		boolean storedAsMobile = (config.getAccountType() == AccountType.MOBILE);
		if (hasMobileSuffix || storedAsMobile) {
			accountType = AccountType.MOBILE;
		} else {
			accountType = AccountType.EMAIL;
		}
		return requestCheckToken(accountType, config.getToken());
	}

	@Override
	public final int requestCheckToken(AccountType accountType, String atuhToken) {
		// Any type other than MOBILE, including null, uses the email token check.
		if (accountType == AccountType.MOBILE) {
			return checkMobileToken(atuhToken);
		}

		return doPost(URSAPI.CHECK_TOKEN, new CheckTokenCallback(), RCheckToken.class,
				"/services/checkMobToken", new CheckTokenRequest(atuhToken, config));
	}

	@Override
	public final int requestExAlipayForMobToken(int alipayCode, String apiName) {
		// Only apiName and config go into the request; the callback gets no token object.
		return doPost(URSAPI.EXCHANGE_ALIPAY_TOKEN, new OAuthTokenCallback(null),
				RExchangeOauthToken.class, "/outerLogin/oauth2/exchageAlipayOauthToken.do",
				new AlipayTokenRequest(apiName, config));
	}

	@Override
	public final int requestExchangeMobToken(int loginType, String loginID, String loginToken) {
		// No token object is available here, so OAuthTokenCallback gets null, as in
		// requestExAlipayForMobToken.
		return doPost(URSAPI.EXCHANGE_MOB_TOKEN, new OAuthTokenCallback(null),
				RExchangeOauthToken.class, "/outerLogin/oauth2/exchageMobLoginToken.do",
				new MobTokenExchangeRequest(loginType, loginID, loginToken, config));
	}

	@Override
	public final int requestExchangeToken(String atuhToken) {
		return doPost(URSAPI.EXCHANGE_TOKEN, new ExchangeTokenCallback(), RExchangeToken.class,
				"/interfaces/shareLogin/exchageToken.do", new ExchangeTokenRequest(atuhToken, config));
	}

	@Override
	public final int requestGetTickets() {
		return doPost(URSAPI.GET_TICKETS, new TicketsCallback(), RSSOTickets.class,
				"/interfaces/shareLogin/queryLoginInfo.do", new GetTicketsRequest(config));
	}

	@Override
	public final int requestInitMobApp() {
		// The request is skipped when checkIfInit(INIT_SDK) already holds. SDK_INIT's code is returned
		// either way, and this method triggers no callback in that case.
		if (!config.checkIfInit(NEConfig.INIT_SDK)) {
			InitRequest initRequest = new InitRequest(config);
			// clearPretasks is called before posting, so pretasks do not run ahead of the init
			// call; requestInitMobAppOld does the same.
			URSHttp.async(URSAPI.SDK_INIT, new InitCallback())
					.setURSAPIBuilder(builder)
					.clearPretasks()
					.want(RSdkInit.class)
					.post("/yd/nonlogin/client/initSdk.do", initRequest);
		}
		return URSAPI.SDK_INIT.code;
	}

	@Override
	public final int requestInitMobAppOld() {
		// Unlike requestInitMobApp, this posts every time without checking whether init already
		// happened.
		OldInitRequest initRequest = new OldInitRequest(config);
		URSHttp.async(URSAPI.SDK_OLD_INIT, new OldInitCallback())
				.setURSAPIBuilder(builder)
				.clearPretasks()
				.want(RSdkOldInit.class)
				.post("/services/initMobApp", initRequest);
		return URSAPI.SDK_OLD_INIT.code;
	}

	@Override
	public final int requestLogout() {
		// Logs out the token currently stored in config.
		return requestLogout(this.config.getToken());
	}

	@Override
	public final int requestLogout(String token) {
		return doPost(URSAPI.URS_LOGOUT, new LogoutCallback(), RLogout.class,
				"/services/safeRemoveMobToken", new LogoutRequest(token, config));
	}

	@Override
	public final int requestURSLogin(String username, String password) {
		// Passes true, so the password is treated as already hashed.
		return requestURSLogin(username, password, true);
	}

	@Override
	public final int requestURSLogin(String username, String password, LoginOptions options) {
		// A null options is replaced by defaults, and the account type then decides the route.
		if (null == options) {
			options = new LoginOptions();
		}

		if (options.accuntType == LoginOptions.AccountType.MOBILE) {
			return mobileLogin(username, password, options);
		}

		// The password goes through fixLenOfPasswordBefore09 with the username only when
		// alreadyMD5Password is false.
		String loginPassword = (!options.alreadyMD5Password
				? LoginOptions.fixLenOfPasswordBefore09(username, password) : password);

		return doPost(URSAPI.LOGIN, new LoginCallback(), RLogin.class,
				"/services/safeUserLoginForMob", new LoginRequest(username, loginPassword, options, config));
	}

	@Override
	public final int requestURSLogin(String username, String password, boolean alreadyMD5) {
		LoginOptions options = new LoginOptions();

		// disablePasswordEncrypt is applied only when the caller says the password is not already
		// hashed.
		if (!alreadyMD5) {
			options.disablePasswordEncrypt();
		}

		return requestURSLogin(username, password, options);
	}

	@Override
	public final int requestUpdateToken(String id, String key, String token) {
		// Id and key are written only when both pass Commons.notEmpty, and the token is written
		// only inside that branch when it is also non-empty. The request is posted in every case
		// with the token argument as given, and 201 and 202 are passed to setAcceptCode.
		if (Commons.notEmpty(id, key)) {
			config.setId(id);
			config.setKey(key);
			if (!TextUtils.isEmpty(token)) {
				config.setToken(token);
			}
		}
		URSHttp.async(URSAPI.UPDATE_TOKEN, new UpdateTokenCallback())
				.setURSAPIBuilder(builder)
				.setAcceptCode(201, 202)
				.want(RUpdateToken.class)
				.post("/interfaces/shareLogin/up.do"
						, new UpdateTokenRequest(token, config));
		return URSAPI.UPDATE_TOKEN.code;
	}

	/**
	 * 检查短信验证码
	 */
	@Override
	public final int vertifySmsCode(String checkFlag, String shortmsg, LoginOptions options) {
		// The request constructor takes shortmsg before checkFlag, the reverse of this method's
		// parameter order.
		return doPost(URSAPI.VERTIFY_SMS_CODE, new VerifySmsCodeCallback(), RMobileAccountWrap.class,
				"/interfaces/yd/login2.do", new VerifySmsCodeRequest(shortmsg, checkFlag, options, config));
	}
}
