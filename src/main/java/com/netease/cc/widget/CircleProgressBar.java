/*
 * Draws a circular ring with a progress arc that either spins as a fixed-length segment or grows
 * from the top, optionally with a percentage label in the centre. Paints and the arc rectangle are
 * configured when the view is attached, sized from its layout params. Spinning is driven through
 * the public handler: a caller posts animRunnable, which advances the angle and reposts itself,
 * and reset(), also run on detach, removes every posted callback and drops the handler.
 */
package com.netease.cc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.netease.ccrecordlivesdk.R;

@SuppressLint("HandlerLeak")
public class CircleProgressBar extends View {

    // width of progress and background circles
    protected int progressStrokeWidth = 4;

    protected int bgStrokeWidth = progressStrokeWidth;

    /** circumference divided by circleRatio, used as the sweep angle in rotating mode */
    protected float unitLength = 0;

    /**
     * Divisor of the circumference for the spinning segment; read from a dimension attribute and
     * truncated to int.
     */
    private int circleRatio = 8;

    private float progressAngle = 0;

    public int drawMode = 1; // 绘图模式 1为旋转，2为进度条
    /**
     * Degrees added to progressAngle on each animation frame.
     */
    private int angleStep = 8;

    private float padding = 3;

	private int bgColor = Color.GRAY; // 背景色

	private int progressColor = Color.RED; // 进度条颜色

	private int textColor = Color.GRAY; // 文字颜色

	private int textSize = 0; // 文字大小

    private int progress = 0;

	private boolean showText = false; // 是否显示百分比

    private RectF arcRect;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint textPaint;

    public CircleProgressBar(Context context) {
        super(context.getApplicationContext());
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);

        TypedArray a = context.getApplicationContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        bgColor = a.getColor(R.styleable.CircleProgressBar_progressbarCircleColor, bgColor);
        progressColor = a.getColor(R.styleable.CircleProgressBar_progressbarColor, progressColor);
        textColor = a.getColor(R.styleable.CircleProgressBar_textColor, textColor);
        circleRatio = (int) a.getDimension(R.styleable.CircleProgressBar_progressbarLengthRatio, circleRatio);
        padding = a.getDimension(R.styleable.CircleProgressBar_padding, padding);
        textSize = (int) a.getDimension(R.styleable.CircleProgressBar_textSize, textSize);
        showText = a.getBoolean(R.styleable.CircleProgressBar_drawText, showText);
        a.recycle();

        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        progressPaint = new Paint();
        textPaint = new Paint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Negative layout sizes, as with MATCH_PARENT or WRAP_CONTENT, are replaced by 100 px in
        // both directions; the arc is then sized from the layout params rather than the measured
        // size.
        if (getLayoutParams().width < 0 || getLayoutParams().height < 0) {
            getLayoutParams().height = 100;
            getLayoutParams().width = 100;
        }
        setUpBarLength(getLayoutParams().width);

        arcRect = new RectF(padding, padding, getLayoutParams().width - padding, getLayoutParams().height - padding);

        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgStrokeWidth);

        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);

        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER); // 居中
        textPaint.setTextSize(textSize); // 文字大小

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    private void setUpBarLength(int width) {
        // Example: width 100, padding 3 and ratio 8 give PI * 94 / 8, about 36.9, which onDraw
        // uses as a sweep of about 36.9 degrees.
        unitLength = (float) (Math.PI * (width - padding * 2)) / (float) circleRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showText) {
            // Starting at 360 with a 360-degree sweep draws the whole background circle.
            canvas.drawArc(arcRect, 360, 360, false, bgPaint); // 背景圆
            canvas.drawArc(arcRect, -90, progressAngle, false, progressPaint);// 进度
 
            // 绘制文字
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textHeight = fm.bottom - fm.top ;
            // Places the baseline so the text box from fm.top to fm.bottom is centred vertically;
            // example: height 100, top -20, bottom 5 gives textY = 100 - 37.5 - 5 = 57.5, a box
            // from 37.5 to 62.5.
            float textY = getHeight() - (getHeight()-textHeight)/2 - fm.bottom;
            canvas.drawText(progress + "%", getWidth() / 2, textY, textPaint); // 绘制百分比
        } else {
            canvas.drawArc(arcRect, 360, 360, false, bgPaint); // 背景圆
            switch (drawMode) {
                case 1:
                    // The segment starts progressAngle degrees clockwise from twelve o'clock, so
                    // advancing the angle moves it round the ring.
                    canvas.drawArc(arcRect, progressAngle - 90, unitLength, false, progressPaint); // 表现为旋转
                    break;
                case 2:
                    // Grows clockwise from twelve o'clock by progressAngle degrees.
                    canvas.drawArc(arcRect, -90, progressAngle, false, progressPaint); // 表现为进度条
                    break;
                default:
                    break;
            }
        }
    }

    public float getPadding() {
        return padding;
    }

    /**
     * Overloads rather than overrides View padding; before attachment only the value is stored,
     * and onAttachedToWindow uses it later.
     */
    public void setPadding(float padding) {
        this.padding = padding;
        if (arcRect != null) {
            setUpBarLength(getLayoutParams().width);
            arcRect.set(padding, padding, getLayoutParams().width - padding, getLayoutParams().height - padding);
            invalidate();
        }
    }

	public void setBarColor(int barColor) {
		this.progressColor = barColor;
		progressPaint.setColor(barColor);
		invalidate();
    }

    /**
     * Returns the sweep angle in degrees, not the percentage shown as text.
     */
    public float getProgress() {
        return progressAngle;
    }

    /**
     * set progress of the bar
     */
    public void setProgress(float progress) {
        // The value is used directly as the sweep angle in degrees, where 360 is a full circle; the
        // text shows it as a percentage of the circle.
        progressAngle = progress;
        // Example: 90 degrees gives round(9000 / 360) = 25, shown as 25%.
        this.progress = Math.round(progress * 100 / 360);
        invalidate();
    }

    /** 动画绘制 */
    public Runnable animRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: with a step of 8 the angle runs 8, 16, ..., 360, then 368 wraps to 0.
            progressAngle += angleStep;
            if (progressAngle > 360) {
                progressAngle = 0;
            }
            // Reposting every 15 ms keeps the loop going; once reset() nulls the handler, the
            // current run does not repost and the loop stops.
            if (handler != null) {
                handler.postDelayed(animRunnable, 15);
            }
            invalidate();
        }
    };

    /**将角度限制在360以内并重绘*/
    public Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            if (progressAngle > 360) {
                progressAngle = 360;
            }
            invalidate();
        }
    };

    public final void reset() {
        progressAngle = 0;
        if (handler != null) {
            // Removing all callbacks and messages also drops any pending animRunnable or
            // finishRunnable the caller posted.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public Handler handler;
}
