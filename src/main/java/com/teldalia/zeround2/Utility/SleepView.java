package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep pie on a 12-hour dial, 12 o'clock at the top and 30 degrees per hour. The first segment
 * starts at its own start angle (clockwise from the top); each later one follows on from the end
 * of the one before. Segments are coloured by sleep type (SleepUtils.SLEEP_*).
 */
public class SleepView extends View {
    private final String COLOR_DEFAULT = "#999b9c";
    private final String COLOR_AWAKE = "#f0b227";
    private final String COLOR_LIGHT = "#b19cd9";
    private final String COLOR_DEEP = "#6a3d9a";
    private final String COLOR_DIAL = "#eeeeee";

    private List<SleepToChart> list = new ArrayList<>();
    private Paint piePaint;
    private Paint linePaint;
    private Paint textPaint;
    private RectF oval = new RectF();

    public SleepView(Context context) {
        super(context);
        init();
    }

    public SleepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        piePaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor(COLOR_DEFAULT));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor(COLOR_DEFAULT));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setList(List<SleepToChart> list) {
        this.list = list;
        invalidate();
    }

    private int colorOf(int type) {
        switch (type) {
            case SleepUtils.SLEEP_AWAKE:
                return Color.parseColor(COLOR_AWAKE);
            case SleepUtils.SLEEP_LIGHT:
                return Color.parseColor(COLOR_LIGHT);
            case SleepUtils.SLEEP_DEEP:
                return Color.parseColor(COLOR_DEEP);
            default:
                return Color.parseColor(COLOR_DEFAULT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Room outside the pie for the hour labels.
        float radius = Math.min(cx, cy) - textPaint.getTextSize() - 6 * density;
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        piePaint.setColor(Color.parseColor(COLOR_DIAL));
        canvas.drawCircle(cx, cy, radius, piePaint);

        if (!list.isEmpty()) {
            float startAngle = list.get(0).getStartAngle();
            for (SleepToChart chart : list) {
                if (chart.getAngle() > 0) {
                    piePaint.setColor(colorOf(chart.getType()));
                    // Canvas angles start at 3 o'clock; the dial starts at 12.
                    canvas.drawArc(oval, startAngle - 90, chart.getAngle(), true, piePaint);
                }
                startAngle += chart.getAngle();
            }
        }
        canvas.drawCircle(cx, cy, radius, linePaint);

        // A tick for every hour and a label at 12, 3, 6 and 9.
        for (int hour = 0; hour < 12; hour++) {
            canvas.save();
            canvas.rotate(hour * 30, cx, cy);
            canvas.drawLine(cx, cy - radius, cx, cy - radius + 6 * density, linePaint);
            canvas.restore();
            if (hour % 3 == 0) {
                double rad = Math.toRadians(hour * 30 - 90);
                float labelRadius = radius + 3 * density + textPaint.getTextSize() / 2;
                float x = cx + (float) (labelRadius * Math.cos(rad));
                float y = cy + (float) (labelRadius * Math.sin(rad)) + textPaint.getTextSize() / 3;
                canvas.drawText(String.valueOf(hour == 0 ? 12 : hour), x, y, textPaint);
            }
        }
    }
}
