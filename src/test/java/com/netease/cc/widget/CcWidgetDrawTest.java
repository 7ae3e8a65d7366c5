/*
 * Draws the widget views onto RecordingCanvas and checks the circles, arcs, clips and text they
 * produce, using numbers that follow from a fixed size and padding. Views are either built from
 * Robolectric attribute sets or made in code. The layout helper gives each view an exact square
 * size, while the progress bar tests attach the bar to the activity and idle the main looper
 * instead. Two tests check behaviour without drawing: the login input view's attributes, length
 * limit and clear button, and the scroll view's height cap.
 */
package com.netease.cc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.RectF;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.netease.ccrecordlivesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CcWidgetDrawTest {

    /** Records the circles and arcs a view draws. */
    static class RecordingCanvas extends Canvas {
        /**
         * Each entry is {cx, cy, radius}; it shares its index with circlePaints.
         */
        final List<float[]> circles = new ArrayList<>();
        final List<Paint> circlePaints = new ArrayList<>();
        final List<RectF> arcs = new ArrayList<>();
        final List<float[]> arcAngles = new ArrayList<>();
        final List<Integer> arcColors = new ArrayList<>();
        final List<RectF> clips = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        RecordingCanvas() {
            // A 200x200 backing bitmap, as large as the biggest view drawn here.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(new float[]{cx, cy, radius});
            // A copy, so later changes to the view's Paint object do not alter what was recorded.
            // super is not called, so nothing is painted.
            circlePaints.add(new Paint(paint));
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs.add(new RectF(oval));
            // Each entry is {startAngle, sweepAngle}; it shares its index with arcs and arcColors.
            arcAngles.add(new float[]{startAngle, sweepAngle});
            arcColors.add(paint.getColor());
        }

        @Override
        public boolean clipPath(Path path) {
            RectF bounds = new RectF();
            // Records the bounding box of the clip path; true asks for the exact bounds.
            path.computeBounds(bounds, true);
            clips.add(bounds);
            // The clip is still applied, so the rest of the drawing runs clipped as usual.
            return super.clipPath(path);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only the string is recorded; no text is drawn.
            texts.add(text);
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measures the view as exactly size by size and lays it out at the origin, so its centre is at
     * size / 2.
     */
    private static void layout(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
    }

    @Test
    public void circleImageViewFromAttrsDrawsBitmapInsideCenteredHalfRing() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.border_width, "4px")
                .addAttribute(R.attr.border_color, "#FFFF0000")
                .addAttribute(R.attr.border_ishalf, "true")
                .addAttribute(android.R.attr.padding, "10px")
                .build();
        CircleImageView view = new CircleImageView(activity, attrs);
        view.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        layout(view, 120);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        // the bitmap circle: content 100x100 at padding 10, inset by the 4 px border
        float[] image = canvas.circles.get(canvas.circles.size() - 1);
        assertTrue(canvas.circlePaints.get(canvas.circles.size() - 1).getShader() instanceof BitmapShader);
        // The centre is 10 + 100 / 2 = 60 on both axes, and the radius is 100 / 2 - 4 = 46.
        assertEquals(60f, image[0], 0.01f);
        assertEquals(60f, image[1], 0.01f);
        assertEquals(46f, image[2], 0.01f);
        // the half ring is centred on the same point and is as wide as it is high
        RectF arc = canvas.arcs.get(0);
        assertEquals(60f, arc.centerX(), 0.01f);
        assertEquals(60f, arc.centerY(), 0.01f);
        // A square oval makes the half ring circular.
        assertEquals(arc.width(), arc.height(), 0.01f);
        // "#FFFF0000" from the border_color attribute.
        assertEquals(Color.RED, (int) canvas.arcColors.get(0));
    }

    @Test
    public void circleImageViewMadeInCodeDrawsBitmap() {
        CircleImageView view = new CircleImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        layout(view, 100);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        Paint imagePaint = canvas.circlePaints.get(canvas.circles.size() - 1);
        assertNotNull(imagePaint.getShader());
        // No border and no padding give a radius of 100 / 2 = 50.
        assertEquals(50f, canvas.circles.get(canvas.circles.size() - 1)[2], 0.01f);

        // a shape without a size is drawn too
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLUE);
        view.setImageDrawable(shape);
        canvas = new RecordingCanvas();
        view.draw(canvas);
        // The GradientDrawable, which has no intrinsic size, still ends up as a BitmapShader
        // circle.
        assertTrue(canvas.circlePaints.get(canvas.circles.size() - 1).getShader() instanceof BitmapShader);
    }

    @Test
    public void roundRectLayoutsClipToARadiusSetAfterLayout() {
        RoundRectLinearLayout linear = new RoundRectLinearLayout(activity);
        RoundRectRelativeLayout relative = new RoundRectRelativeLayout(activity);
        layout(linear, 100);
        layout(relative, 100);
        // The radius is set after layout, yet the clip must still cover the full 100x100 view.
        linear.setRoundCorner(10);
        relative.setRoundCorner(10);
        for (View view : new View[]{linear, relative}) {
            RecordingCanvas canvas = new RecordingCanvas();
            view.draw(canvas);
            assertEquals(new RectF(0, 0, 100, 100), canvas.clips.get(0));
        }
    }

    @Test
    public void circleProgressBarTextShowsTheProgressAsPercent() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.drawText, "true").build();
        CircleProgressBar bar = new CircleProgressBar(activity, attrs);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new ViewGroup.LayoutParams(100, 100));
        activity.setContentView(root);
        // Running the main looper lets the attached bar be measured and laid out at 100x100 before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        // Progress 180 shows as "50%", half of a 360 turn; in the next test, progress 90 sweeps 90
        // degrees.
        bar.setProgress(180);
        RecordingCanvas canvas = new RecordingCanvas();
        bar.draw(canvas);
        assertEquals("50%", canvas.texts.get(0));
    }

    @Test
    public void circleProgressBarFromAttrsDrawsProgressArcInItsColour() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressbarColor, "#FF00FF00")
                .addAttribute(R.attr.progressbarCircleColor, "#FF888888")
                .addAttribute(R.attr.padding, "5px")
                .build();
        CircleProgressBar bar = new CircleProgressBar(activity, attrs);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new ViewGroup.LayoutParams(200, 200));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // The field is set directly before drawing.
        bar.drawMode = 2;
        bar.setProgress(90);
        RecordingCanvas canvas = new RecordingCanvas();
        bar.draw(canvas);
        assertEquals(2, canvas.arcs.size());
        // 5 px padding inside 200 gives the oval (5, 5, 195, 195). The progress arc is at index 1
        // and the grey circle arc at index 0.
        assertEquals(new RectF(5, 5, 195, 195), canvas.arcs.get(1));
        // It starts at -90 degrees, which is the top of the circle because Canvas measures angles
        // clockwise from the right-hand side.
        assertEquals(-90f, canvas.arcAngles.get(1)[0], 0.01f);
        assertEquals(90f, canvas.arcAngles.get(1)[1], 0.01f);
        assertEquals(Color.GREEN, (int) canvas.arcColors.get(1));
        assertEquals(0xFF888888, (int) canvas.arcColors.get(0));

        // colour and padding changed after attaching reach the next draw
        bar.setBarColor(Color.BLUE);
        bar.setPadding(20f);
        canvas = new RecordingCanvas();
        bar.draw(canvas);
        assertEquals(Color.BLUE, (int) canvas.arcColors.get(1));
        // After setPadding(20f), the oval is 200 minus 20 on each side, (20, 20, 180, 180).
        assertEquals(new RectF(20, 20, 180, 180), canvas.arcs.get(1));
    }

    @Test
    public void customLoginInputViewInflatesItsLayoutAndAppliesAttrs() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.edit_input_type, "number")
                .addAttribute(R.attr.edit_ime_action, "next")
                .addAttribute(R.attr.edit_max_length, "4")
                .addAttribute(R.attr.edit_hint, "code")
                .build();
        CustomLoginInputView input = new CustomLoginInputView(activity, attrs);
        final int[] changes = {0};
        input.setCustomInputContentChangeListener(() -> changes[0]++);

        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getEditText().getInputType());
        assertEquals(EditorInfo.IME_ACTION_NEXT, input.getEditText().getImeOptions());
        assertEquals("code", input.getEditText().getHint().toString());
        View clear = input.findViewById(R.id.img_delete_input);
        // The clear button stays hidden while the field is empty.
        assertEquals(View.GONE, clear.getVisibility());

        input.setText("123456");
        // edit_max_length 4 cuts "123456" down to "1234", and the non-empty text makes the clear
        // button visible.
        assertEquals("1234", input.getText());
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals("", input.getText());
        assertEquals(View.GONE, clear.getVisibility());
        // Two changes counted: the setText above and the clear.
        assertEquals(2, changes[0]);
    }

    @Test
    public void maxHeightScrollViewCapsItsHeightAtTheAttr() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "50px").build();
        MaxHeightScrollView scroll = new MaxHeightScrollView(activity, attrs);
        View tall = new View(activity);
        tall.setMinimumHeight(300);
        scroll.addView(tall);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // An unspecified height would let the 300 px child set the height; the maxHeight attribute
        // caps it at 50.
        assertEquals(50, scroll.getMeasuredHeight());
    }
}
