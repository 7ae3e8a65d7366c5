/*
 * Relative layout that clips its children to a rounded rectangle whose radius comes from the
 * rrRadius attribute or from setRoundCorner. The clip path is rebuilt on every size change and
 * also when the radius is set, so it matches the current bounds either way. Child drawing is
 * wrapped in a save, clip and restore. After that, an even-odd mask path can be painted over the
 * corners when drawMask is on.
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
import android.widget.RelativeLayout;

import com.netease.ccrecordlivesdk.R;

/**
 * @desc: 支持圆角的RelativeLayout
 */
public class RoundRectRelativeLayout extends RelativeLayout {

    private final RectF rect = new RectF();
    private final Path clipPath = new Path();
    private final Path maskPath = new Path();
    private float radius = 0;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasRoundCorner = false;
    private boolean drawMask = true;

    public RoundRectRelativeLayout(final Context context) {
        this(context, null);
    }

    public RoundRectRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectRelativeLayout, 0, 0);
        try {
            radius = ta.getDimensionPixelSize(R.styleable.RoundRectRelativeLayout_rrRadius, 0);
        } finally {
            ta.recycle();
        }
        // Routed through setRoundCorner, so a radius from the attribute also switches the corner
        // mask off.
        if (radius > 0) {
            setRoundCorner((int) radius);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hasRoundCorner || radius > 0) {
            rect.set(0, 0, w, h);
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
            if (drawMask) {
                maskPath.reset();
                maskPath.addRect(rect, Path.Direction.CCW);
                // An even-odd fill of the full rectangle plus the rounded one leaves only the four
                // corner slivers outside the curve.
                maskPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
                maskPath.setFillType(Path.FillType.EVEN_ODD);
            }
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        if (hasRoundCorner || radius > 0) {
            // Restoring to the saved count lifts the clip before the mask is drawn. Only children
            // pass through here, so the background drawn earlier is not clipped.
            final int sc = canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(sc);
            if (drawMask) {
                canvas.save();
                canvas.drawPath(maskPath, maskPaint);
                canvas.restore();
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * If called before layout, width and height are zero and the path is empty; onSizeChanged then
     * rebuilds it because hasRoundCorner is set.
     */
    public void setRoundCorner(@Px final int radius) {
        hasRoundCorner = true;
        drawMask = false;
        this.radius = radius;
        // Rebuilt for the current size, so a laid-out layout clips to the new radius at once.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        invalidate();
    }
}
