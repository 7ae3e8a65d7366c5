/*
 * Caps the ScrollView's height at the maxHeight attribute, or at two thirds of the screen height
 * when that is zero or unset, so content scrolls once it would exceed the cap.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.netease.cc.utils.display.DisplayUtil;
import com.netease.ccrecordlivesdk.R;

public class MaxHeightScrollView extends ScrollView {
	private int maxHeight = 0;
	private Context context;

	public MaxHeightScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, 0, 0);
		try {
			maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 0);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int defaultMaxHeight = DisplayUtil.getScreenHeight(context) * 2 / 3;
			int height = maxHeight > 0 ? maxHeight : defaultMaxHeight;
			// The parent's height spec is replaced outright by an AT_MOST cap; example: a 1920 px
			// screen with no maxHeight gives 1280. If the screen height lookup throws, the
			// original spec is kept.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMaxHeight(int max) {
		maxHeight = max;
		// The new cap applies at the measure pass this asks for.
		requestLayout();
	}
}
