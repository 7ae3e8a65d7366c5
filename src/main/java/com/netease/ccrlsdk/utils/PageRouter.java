/*
 * Opens each SDK page either as a dialog fragment or as an activity, picked by one static flag.
 * Every method forwards its arguments unchanged to the chosen target's static show or start
 * method.
 */
package com.netease.ccrlsdk.utils;

import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.activity.LivePhoneLoginActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.live.fragment.BrowserDialogFragment;
import com.netease.ccrlsdk.live.fragment.LiveEndDialogFragment;
import com.netease.ccrlsdk.live.fragment.LivePersonDialogFragment;
import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;
import com.netease.ccrlsdk.web.activity.BannerActivity;

public final class PageRouter {
	/**
	 * Selects the target kind for every method below: true shows dialog fragments, false starts
	 * activities.
	 */
	private static boolean useDialogFragment = true;

	//开播设置
	public static void openLiveSetting(String gameType, String gameName) {
		if (useDialogFragment) {
			LiveSettingDialogFragment.show(gameType, gameName);
		} else {
			LiveSettingActivity.start(gameType, gameName);
		}
	}

	//语音直播间
	public static void openVoiceLive(String gameType, String gameName, String mainChatNumber, String subChatNumber, String cateId) {
		// The chat numbers and cateId are passed by position; AudioSDKController passes the
		// config's main and sub tags and a null cateId.
		if (useDialogFragment) {
			VoiceLiveDialogFragment.show(gameType, gameName, mainChatNumber, subChatNumber, cateId);
		} else {
			VoiceLiveActivity.start(gameType, gameName, mainChatNumber, subChatNumber, cateId);
		}
	}

	//结束直播
	public static void openLiveEnd() {
		if (useDialogFragment) {
			LiveEndDialogFragment.show();
		} else {
			// Unlike openBrowser, this activity path passes the application context rather than
			// the current activity.
			LiveEndActivity.start(AppContextHolder.getContext());
		}

	}

	//登录
	public static void openPhoneLogin() {
		if (useDialogFragment) {
			LivePhoneLoginDialogFragment.show();
		} else {
			LivePhoneLoginActivity.start();
		}
	}

	//打开主播资料
	public static void openLivePerson(String uid, int cardType) {
		if (useDialogFragment) {
			LivePersonDialogFragment.show(uid,cardType);
		} else {
			LivePersonActivity.start(uid,cardType);
		}
	}

	//打开内置浏览器
	public static void openBrowser(String url, String title) {
		// AgreementTextHelper calls this for its agreement links and passes a null title.
		if (useDialogFragment) {
			BrowserDialogFragment.show(url, title);
		} else {
			BannerActivity.start(AppContextHolder.getCurrentActivity(), url, title);
		}
	}
}
