/*
 * Turns the agreement tip string into text with two recoloured, clickable ranges. Each range opens
 * a web page in the in-app browser through PageRouter and then reports the opened page to
 * PageHelper. addClickSpan puts a colour span and a click span over the same range, and
 * setAgreementText applies both ranges and sets up the TextView so taps reach them.
 */
package com.netease.ccrlsdk.utils;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.constants.UrlConfig;
import com.netease.cc.utils.PageHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.widget.NoUnderlineSpan;
import com.netease.ccrecordlivesdk.R;

public final class AgreementTextHelper {

	/**
	 * Both spans cover [start, end) with SPAN_INCLUSIVE_EXCLUSIVE, so text inserted at end is
	 * neither coloured nor clickable; a null runnable makes the click do nothing.
	 */
	private static void addClickSpan(SpannableString spannable, int start, int end, Runnable runnable) {
		int clickTextColor = ResourceUtil.getColor(R.color.color_0093fb);
		spannable.setSpan(new ForegroundColorSpan(clickTextColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new NoUnderlineSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				if (runnable != null) {
					runnable.run();
				}
			}
		}, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	public static void setAgreementText(TextView tipsText) {
		if (tipsText == null) {
			return;
		}
		String content = ResourceUtil.getString(R.string.ccrlsdk_txt_agreement_before_login_mail_or_mobile);
		final SpannableString spannable = new SpannableString(content);
		// Offsets index into the string resource, so rewording it can shift the links; 2 to 8
		// covers the six characters at indices 2 through 7.
		addClickSpan(spannable, 2, 8, new Runnable() {
			@Override
			public void run() {
				PageRouter.openBrowser(UrlConfig.legalUrl, null);
				PageHelper.onPageOpened(AppContextHolder.getCurrentActivity());
			}
		});
		addClickSpan(spannable, 9, 15, new Runnable() {
			@Override
			public void run() {
				String url = UrlConfig.matoServicePath;
				// A relative service path is prefixed with the host chosen by UrlConfig.devMode;
				// an absolute URL is opened as given.
				if (UrlBuilder.isRelativeUrl(url)) {
					url = (UrlConfig.devMode ? "https://fe.dev.host.example" : "https://www.host.example") + url;
				}
				PageRouter.openBrowser(url, null);
				PageHelper.onPageOpened(AppContextHolder.getCurrentActivity());
			}
		});
		// LinkMovementMethod is what delivers taps to the click spans, and the transparent
		// highlight hides the pressed background.
		tipsText.setMovementMethod(LinkMovementMethod.getInstance());
		tipsText.setHighlightColor(Color.TRANSPARENT);
		tipsText.setText(spannable);
	}
}
