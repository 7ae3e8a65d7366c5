/*
 * Clips children to a rounded rectangle whose corners can each be kept square through boolean
 * attributes, with radius and corners fixed at construction. The clip path is rebuilt from each
 * new size in onSizeChanged and applied in dispatchDraw; both skip rounding under the same
 * condition, a non-positive radius or no rounded corner.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.ccrecordlivesdk.R;

public class RoundRectFrameLayout extends FrameLayout {

    private final RectF clipRect = new RectF();
    private final Path clipPath = new Path();
    private final Path overlayPath = new Path();
    private float radius = 0;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean overlayEnabled = false;
    private boolean leftTopCorner = false;
    private boolean rightTopCorner = false;
    private boolean leftBottomCorner = false;
    private boolean rightBottomCorner = false;

    public RoundRectFrameLayout(Context context) {
        this(context, null);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectFrameLayout, 0, 0);
        try {
            radius = a.getDimensionPixelSize(R.styleable.RoundRectFrameLayout_rrRadius, 0);
            // Corner attributes that are absent default to rounded.
            leftTopCorner = a.getBoolean(R.styleable.RoundRectFrameLayout_leftTopCorner, true);
            rightTopCorner = a.getBoolean(R.styleable.RoundRectFrameLayout_rightTopCorner, true);
            leftBottomCorner = a.getBoolean(R.styleable.RoundRectFrameLayout_leftBottomCorner, true);
            rightBottomCorner = a.getBoolean(R.styleable.RoundRectFrameLayout_rightBottomCorner, true);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This condition must stay in step with the one in dispatchDraw, which clips to clipPath
        // whenever rounding is active.
        if (radius <= 0 || (!leftTopCorner && !rightTopCorner && !leftBottomCorner && !rightBottomCorner)) {
            return;
        }

        clipRect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);

        // left top
        if (!leftTopCorner) {
            // A radius-sized square added in the same direction as the rounded rectangle fills
            // that corner back in under the default winding fill, so it stays square; example:
            // radius 20 covers 0..20 on both axes.
            clipPath.addRect(0, 0, radius, radius, Path.Direction.CCW);
        }

        // right top
        if (!rightTopCorner) {
            clipPath.addRect(clipRect.right - radius, 0, clipRect.right, radius, Path.Direction.CCW);
        }

        // left bottom
        if (!leftBottomCorner) {
            clipPath.addRect(0, clipRect.bottom - radius, radius, clipRect.bottom, Path.Direction.CCW);
        }

        // right bottom
        if (!rightBottomCorner) {
            clipPath.addRect(clipRect.right - radius, clipRect.bottom - radius, clipRect.right, clipRect.bottom, Path.Direction.CCW);
        }

        if (overlayEnabled) {
            overlayPath.reset();
            overlayPath.addRect(clipRect, Path.Direction.CCW);
            // The even-odd fill of the full rectangle plus the rounded one leaves only the four
            // corner areas outside the curve.
            overlayPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);
            overlayPath.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0 && (leftTopCorner || rightTopCorner || leftBottomCorner || rightBottomCorner)) {
            // Restoring to the saved count removes the clip before the overlay is drawn over the
            // children.
            int save = canvas.save();

            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);

            if (overlayEnabled) {
                canvas.save();
                canvas.drawPath(overlayPath, overlayPaint);
                canvas.restore();
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

}
