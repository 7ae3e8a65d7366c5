/*
 * Builds a title bar in code rather than from a layout: a back text on the left, a weighted center
 * column holding the title and subtitle, and a help text on the right. The children get fixed ids
 * from R.id so other code can find them. The setters only change text, visibility and the
 * right-side click listener.
 */
package com.netease.epay.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * 标题栏：返回、标题（可带副标题）、右侧帮助
 */
public class ActivityTitleBar extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvSubtitle;
    private final TextView tvRight;

    public ActivityTitleBar(Context context) {
        this(context, null);
    }

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted to pixels for this screen's density; it is a minimum, so larger text can
        // still grow the bar.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);

        TextView back = newText(context, R.id.ivBack, "返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the view's context is itself an Activity; otherwise the click
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(VERTICAL);
        center.setGravity(Gravity.CENTER);
        tvTitle = newText(context, R.id.epaysdk_atb_title, null);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvSubtitle = newText(context, R.id.epaysdk_atb_subtitle, null);
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvSubtitle.setVisibility(GONE);
        center.addView(tvTitle);
        center.addView(tvSubtitle);
        // Width 0 with weight 1 gives the center column all the space the two side texts leave.
        addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tvRight = newText(context, R.id.epaysdk_atb_right, "帮助");
        // INVISIBLE rather than GONE keeps the right text's width, so the center column does not
        // shift when the text is shown.
        tvRight.setVisibility(INVISIBLE);
        addView(tvRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private TextView newText(Context context, int id, String text) {
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp.
        tv.setPadding(24, 0, 24, 0);
        tv.setTextColor(getResources().getColor(R.color.epaysdk_high_primary));
        return tv;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setSubtitleShow(boolean show) {
        tvSubtitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightIconClickListener(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    public void setRightShow(boolean show) {
        tvRight.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
