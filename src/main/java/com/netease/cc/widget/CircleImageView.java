/*
 * Draws the view's image as a centre-cropped circle inside the padding, with an optional full or
 * top-half ring behind it and an optional tinted disc over it. Every image setter turns its input
 * into a Bitmap, and setup() rebuilds the BitmapShader, paints, radii and shader matrix from that
 * bitmap, the padded size and the border width; onDraw only reads those results. Calls to setup()
 * made while the superclass constructor runs are deferred through setupPending and replayed once
 * the styled attributes are read.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Px;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.netease.ccrecordlivesdk.R;

public class CircleImageView extends android.support.v7.widget.AppCompatImageView {

	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private final RectF borderRect = new RectF();
    private final RectF imageRect = new RectF();
    private RectF arcRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int maskColor = Color.WHITE;
    private int borderColor = Color.BLACK;

    private int borderWidth = 0;

    private boolean borderFill = false;

    private boolean borderHalf = false; //border显示一半,下面半圆被裁剪掉

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float imageRadius;
    private float borderRadius;

    /**
     * These flags have no initializers, so a setupPending written while the superclass constructor
     * runs (for example when an image attribute calls setImageDrawable) is not reset afterwards,
     * and setupReady stays false until this constructor sets it.
     */
    private boolean setupReady;
    private boolean setupPending;

    public CircleImageView(Context context) {
        this(context, null);
    }

	public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		// The superclass setter is called directly because the overridden setScaleType below
		// accepts CENTER_CROP without passing it on.
		super.setScaleType(DEFAULT_SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView, defStyleAttr, 0);

        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        borderFill = a.getBoolean(R.styleable.CircleImageView_border_fillstyle, false);
        borderHalf = a.getBoolean(R.styleable.CircleImageView_border_ishalf, false);
        maskColor = a.getColor(R.styleable.CircleImageView_mask_color, Color.WHITE);

        a.recycle();

        // From here setup() runs at once; a call made earlier, while the paints and attribute
        // values were not yet assigned, is replayed a single time now.
        setupReady = true;

        if (setupPending) {
            setup();
            setupPending = false;
        }
    }

	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
    }

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // cx and cy are the centre of the content area measured from the padding edge; the padding
        // is added back when drawing.
        int cx = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int cy = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        // An arc starting at 180 degrees and sweeping 180 clockwise covers the upper half of the
        // border circle.
        if (borderHalf) {
            arcRect.set(cx - borderRadius + getPaddingLeft(), cy - borderRadius + getPaddingTop(), cx + borderRadius + getPaddingLeft(), cy + borderRadius + getPaddingTop());
            canvas.drawArc(arcRect, 180, 180, false, borderPaint);
        } else {
            canvas.drawCircle(getPaddingLeft() + cx, getPaddingTop() + cy, borderRadius, borderPaint);
        }

        canvas.drawCircle(getPaddingLeft() + cx, getPaddingTop() + cy, imageRadius, imagePaint);

        // mask
        if (maskColor != Color.WHITE) {
            // Reached only when the mask colour is not white, which serves as the no-mask value;
            // the disc covers the image but not the border ring.
            canvas.drawCircle(cx + getPaddingLeft(), cy + getPaddingTop(), imageRadius, maskPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radii and the shader matrix depend on the view size, so they are recomputed for each new
        // size.
        setup();
    }

    public int getBorderColor() {
		return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
			return;
		}

        this.borderColor = borderColor;
        // Only the paint colour changes, so geometry is untouched and setup() is not needed.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // Border width feeds both radii and the shader offset, so the full setup() is rerun.
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
		// Non-bitmap drawables are rendered into a new bitmap; a null drawable gives a null
		// bitmap, and setup() then returns without changes.
		bitmap = drawableToBitmap(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
		bitmap = drawableToBitmap(getDrawable());
        setup();
    }

    /**
     * drawable转bitmap
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, like a shape without a size, has no intrinsic size, so a 1x1
                // bitmap holds its color and the CLAMP shader stretches it.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            // The drawable is drawn to fill the whole bitmap, so a sized drawable keeps its
            // intrinsic pixels and a sizeless one becomes a single pixel of its colour.
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // When the bitmap cannot be allocated, null is returned and setup() skips the shader
            // rebuild.
            return null;
        }
    }

    /**
     * 设置PaddingLeft, PaddingTop,PaddingRight, PaddingBottom
     */
    @Override
    public void setPadding(@Px int left, @Px int top, @Px int right, @Px int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding changes the content area and the shader offset, so setup() is rerun.
        setup();
    }

    /**配置画笔、半径和着色器矩阵*/
    private void setup() {
        if (!setupReady) {
            setupPending = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        if (borderFill) {
            borderPaint.setStyle(Paint.Style.FILL);
        } else {
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(maskColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        imageRect.set(0, 0, width, height);

        // Example: 100x80 content with a 4 px border gives borderRadius min(38, 48) = 38, so a 4
        // px stroke centred on that radius reaches exactly the content edge at 40.
        borderRadius = Math.min((imageRect.height() - borderWidth) / 2.0f, (imageRect.width() - borderWidth) / 2.0f);
        borderRect.set(borderWidth, borderWidth, imageRect.width() - borderWidth, imageRect.height() - borderWidth);
		// Same example: borderRect is (4, 4, 96, 76), 92x72, so imageRadius is min(36, 46) = 36,
		// meeting the ring's inner edge.
		imageRadius = Math.min(borderRect.height() / 2.0f, borderRect.width() / 2.0f);

        updateShaderMatrix();
		invalidate();
	}

	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);

        // Cross-multiplied aspect test: a bitmap relatively wider than borderRect is scaled to its
        // height and centred horizontally, otherwise to its width and centred vertically. Example:
        // 200x100 into 92x72 gives 14400 > 9200, scale 0.72 and dx = (92 - 144) / 2 = -26.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
			scale = borderRect.height() / (float) bitmapHeight;
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = borderRect.width() / (float) bitmapWidth;
            dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and shifted by border width and padding, because the
        // circle sits in view coordinates while the shader starts at the origin. Example: dx -26
        // becomes (int)(-25.5) = -25, then -21 with a 4 px border and no padding.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth + getPaddingLeft(), (int) (dy + 0.5f) + borderWidth + getPaddingTop());
		shader.setLocalMatrix(shaderMatrix);
    }
}
