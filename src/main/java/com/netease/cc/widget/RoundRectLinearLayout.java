/*
 * Clips children to a rounded rectangle of one radius, set from the rrRadius attribute or later
 * through setRoundCorner. The clip path is rebuilt whenever the size changes or setRoundCorner
 * runs, and dispatchDraw applies it only while a radius is set or setRoundCorner has been called.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.ccrecordlivesdk.R;

public class RoundRectLinearLayout extends LinearLayout {

    private final RectF clipRect = new RectF();
    private final Path clipPath = new Path();
    private final Path overlayPath = new Path();
    private float radius = 0;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasRoundCorner = false;
    private boolean drawOverlay = true;

    public RoundRectLinearLayout(Context context) {
        this(context, null);
    }

    public RoundRectLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectLinearLayout, 0, 0);
        try {
            radius = a.getDimensionPixelSize(R.styleable.RoundRectLinearLayout_rrRadius, 0);
        } finally {
            a.recycle();
        }

        if (radius > 0) {
            // Runs before layout, so the path is first built for a 0x0 rectangle and then rebuilt
            // at the real size in onSizeChanged.
            setRoundCorner((int) radius);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once setRoundCorner has run, clipping stays on even with a radius of 0, which then clips
        // to the plain bounds.
        if (!hasRoundCorner && radius <= 0) {
            return;
        }

        clipRect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);

        if (drawOverlay) {
            overlayPath.reset();
            overlayPath.addRect(clipRect, Path.Direction.CCW);
            // Even-odd fill of the rectangle plus the rounded rectangle leaves only the corner
            // areas outside the curve.
            overlayPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);
            overlayPath.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!hasRoundCorner && radius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }

        int save = canvas.save();

        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);

        if (drawOverlay) {
            canvas.save();
            canvas.drawPath(overlayPath, overlayPaint);
            canvas.restore();
        }
    }

    /**
     * Rebuilds clipPath for the current size, so a laid-out layout clips to the new radius at once.
     */
    public void setRoundCorner(@Px int radius) {
        hasRoundCorner = true;
        // The corner overlay is switched off whenever a radius is applied this way, including from
        // the constructor.
        drawOverlay = false;
        this.radius = radius;
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);
        invalidate();
    }

}
