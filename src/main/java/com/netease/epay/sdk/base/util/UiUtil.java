/*
 * View helpers: a casting findViewById, a dp-to-pixel conversion and a restyling of link spans in
 * a TextView.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 界面工具
 */
public class UiUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View parent, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) parent.findViewById(id);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把 TextView 中的链接换成无下划线、指定颜色的链接
     */
    public static void stripUnderLineFromTextViewLinks(TextView textView, final int color) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = new SpannableString(text);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // Each link is replaced by a subclass with the same URL and range; super sets the
            // usual link paint first, then underline and color are overridden.
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(color);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The edits were made on a copy, so the text must be set back for them to show.
        textView.setText(spannable);
    }

}
