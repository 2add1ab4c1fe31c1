package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Weight dial turned by the finger. The whole view rotates (setRotation), and WeightFragment
 * reads the weight from its rotation: 1.5 degrees per kg, 0.75 degrees per lb, with a negative
 * rotation raising the weight. One turn of the dial spans 0 to 240 kg, or 0 to 480 lbs, with 0 at
 * rotation 90 for both units (60 kg and 120 lbs sit at rotation 0, under the pointer at the top).
 */
public class WatchView extends View {
    private final String COLOR_DEFAULT = "#999b9c";
    private final String COLOR_POINTER = "#d9232b";

    /**
     * Rotation at which the dial shows 0, and the lowest rotation (one full turn further).
     */
    private static final float MAX_ROTATION = 90;
    private static final float MIN_ROTATION = MAX_ROTATION - 360;

    private Paint linePaint;
    private Paint textPaint;
    private Paint pointerPaint;
    private boolean isMetric = true;
    /**
     * Screen angle of the finger at the previous touch event, in degrees.
     */
    private float lastTouchAngle;

    public WatchView(Context context) {
        super(context);
        init();
    }

    public WatchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor(COLOR_DEFAULT));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(Color.parseColor(COLOR_POINTER));
        pointerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * "METRIC" labels the dial in kg; anything else in lbs.
     */
    public void setUnitType(String unitType) {
        isMetric = "METRIC".equals(unitType);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 2 * density;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, linePaint);

        // 240 ticks 1.5 degrees apart: one per kg, or one per 2 lbs. Tick i stands for i kg or
        // 2 * i lbs and sits i * 1.5 degrees clockwise from the 0 mark at the left.
        for (int i = 0; i < 240; i++) {
            float length;
            if (i % 10 == 0) {
                length = 14 * density;
            } else if (i % 5 == 0) {
                length = 10 * density;
            } else {
                length = 6 * density;
            }
            canvas.save();
            canvas.rotate(i * 1.5f - MAX_ROTATION, cx, cy);
            canvas.drawLine(cx, cy - radius, cx, cy - radius + length, linePaint);
            if (i % 20 == 0) {
                String label = String.valueOf(isMetric ? i : i * 2);
                canvas.drawText(label, cx, cy - radius + 16 * density + textPaint.getTextSize(), textPaint);
            }
            canvas.restore();
        }

        // The pointer is drawn against the view's own rotation so it stays at the top of the
        // screen while the dial turns under it.
        canvas.save();
        canvas.rotate(-getRotation(), cx, cy);
        Path pointer = new Path();
        pointer.moveTo(cx, cy - radius + 18 * density);
        pointer.lineTo(cx - 6 * density, cy - radius + 2 * density);
        pointer.lineTo(cx + 6 * density, cy - radius + 2 * density);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
        canvas.restore();
    }

    /**
     * Screen angle of the touch around the view's centre. Touch coordinates come in the view's own
     * rotated frame, so the view's rotation is added back.
     */
    private float touchAngle(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        return (float) angle + getRotation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event);
                float delta = angle - lastTouchAngle;
                // Crossing the -180/180 seam of atan2 is a small turn, not a full one.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                float rotation = Math.max(MIN_ROTATION, Math.min(MAX_ROTATION, getRotation() + delta));
                setRotation(rotation);
                // Redrawn so the pointer keeps to the top of the screen.
                invalidate();
                lastTouchAngle = angle;
                return true;
        }
        return true;
    }
}
