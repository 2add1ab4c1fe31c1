package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.teldalia.zeround2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep week chart: seven day bars, Monday to Sunday. A full bar is 8 hours; each day's segments
 * (percent of those 8 hours, coloured by sleep type) are stacked from the bottom in list order.
 * Whatever goes past the full bar is cut off at its top.
 */
public class SleepWeekView extends View {
    private final String COLOR_DEFAULT = "#999b9c";
    private final String COLOR_AWAKE = "#f0b227";
    private final String COLOR_LIGHT = "#b19cd9";
    private final String COLOR_DEEP = "#6a3d9a";
    private final String COLOR_BAR = "#eeeeee";
    private static final int DAYS = 7;

    private List<List<SleepWeekChartData>> list = new ArrayList<>();
    private Paint barPaint;
    private Paint textPaint;
    private String[] dayNames;

    public SleepWeekView(Context context) {
        super(context);
        init();
    }

    public SleepWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepWeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor(COLOR_DEFAULT));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);

        int[] dayIds = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday, R.string.sunday};
        dayNames = new String[DAYS];
        for (int i = 0; i < DAYS; i++) {
            String name = getResources().getString(dayIds[i]);
            dayNames[i] = name.substring(0, Math.min(3, name.length()));
        }
    }

    public void setList(List<List<SleepWeekChartData>> list) {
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
        float labelHeight = textPaint.getTextSize() + 6 * density;
        float barTop = 4 * density;
        float barBottom = getHeight() - labelHeight;
        float barHeight = barBottom - barTop;
        float slot = getWidth() / (float) DAYS;
        float barWidth = slot / 2;
        if (barHeight <= 0) {
            return;
        }

        for (int day = 0; day < DAYS; day++) {
            float left = slot * day + (slot - barWidth) / 2;
            float right = left + barWidth;

            barPaint.setColor(Color.parseColor(COLOR_BAR));
            canvas.drawRect(left, barTop, right, barBottom, barPaint);

            if (day < list.size()) {
                float bottom = barBottom;
                for (SleepWeekChartData data : list.get(day)) {
                    if (bottom <= barTop) {
                        break;
                    }
                    float top = Math.max(barTop, bottom - barHeight * data.getPercent() / 100f);
                    barPaint.setColor(colorOf(data.getType()));
                    canvas.drawRect(left, top, right, bottom, barPaint);
                    bottom = top;
                }
            }

            canvas.drawText(dayNames[day], slot * day + slot / 2, getHeight() - 4 * density, textPaint);
        }
    }
}
