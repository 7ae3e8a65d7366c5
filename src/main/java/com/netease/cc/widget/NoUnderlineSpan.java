/*
 * Base clickable span whose drawing switches underlining off; subclasses still supply the click
 * handling.
 */
package com.netease.cc.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * @desc: 无下划线
 */
public abstract class NoUnderlineSpan extends ClickableSpan {
    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
