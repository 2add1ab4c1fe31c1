/*
 * Draws a heart-rate line chart. setData copies each Minute's value into list and keeps the
 * minutes for the time labels. onDraw scales the values against a top of max(highest value,
 * MAXRATE) plus one sixteenth, then draws grid lines, the MAX and MIN reference lines, thinned x
 * labels and the polyline. onDraw also refills listX with the x of each slot, and onTouchEvent
 * searches listX while a finger moves. A hit sets showBubble and count and triggers a redraw that
 * adds a value bubble above that point; lifting the finger hides the bubble.
 */
package com.teldalia.zeround2.Utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.client.json.Minute;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率折线图控件
 *
 */
public class HeartView extends View {
    /**
     * Horizontal tolerance in pixels: a move event selects a point only if its x is within 15 px
     * of that point's slot.
     */
    private static final int halfw_day = 15;//手指靠近折点的判断范围
    private final String COLOR_LINE = "#BD2B26";
    private final String COLOR_DEFAULT = "#999b9c";
    private final String COLOR_MAX = "#BD2B26";
    private final String COLOR_MIN = "#6A9766";
    private Canvas canvas;
    private int maxDay = 0;
    private int minDay = 0;
    /**
     * Values copied in setData, one per slot. listX holds the pixel x of each slot from the latest
     * onDraw and is what touch handling compares against, so it is only filled after at least one
     * draw.
     */
    private List<Integer> list = new ArrayList<>();
    private List<Integer> listX = new ArrayList<>();
    private static final int MAX_SLOT = 10;//最多刻度
    /**
     * Index of the point whose bubble is shown; only read while showBubble is true.
     */
    private int count = 14;
    private boolean showBubble = false;//手指在折点附近滑动时显示
    private int MAXRATE = 160;//max rate
    private int MINRATE = 60;//min rate
    private List<Minute> mData;
    /**
     * Hour offset added to each minute label; it is multiplied by 60 in getXText.
     */
    private int timeZone;

    public HeartView(Context context) {
        super(context);
    }

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //判断该刻度是否画出
    private boolean shouldDrawText(int totalNumber, int index) {
        // Step between labeled indexes, ceil(totalNumber / MAX_SLOT). For example, 24 slots give
        // 3, so indexes 0, 3, ..., 24 are labeled. A total of 0 gives a step of 0, which is
        // checked first so the modulo never divides by zero.
        int offset = (totalNumber + MAX_SLOT - 1) / MAX_SLOT;
        if (offset == 0 || index % offset == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rounds a count above MAX_SLOT up to a multiple of its label step so the last slot lands on a
     * label. For example, 23 gives step 3 and becomes 24; counts of 10 or fewer are returned
     * unchanged.
     */
    private int fixNum(int num) {
        if (num>MAX_SLOT) {
            int offset = (num + MAX_SLOT - 1) / MAX_SLOT;
            num = (num+offset-1)/offset*offset;
        }
        return num;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        int nWidth = canvas.getWidth();
        int nHeight = canvas.getHeight() - 30;
        // Scale top is the larger of the highest value and MAXRATE, raised by 1/16 in integer
        // math. For example, values up to 120 with MAXRATE 160 give 170.
        int maxValue = Math.max(maxDay, MAXRATE) * 17 / 16;
        int paddingLeft = 90;
        int paddingRight = 30;
        Paint p = new Paint();
        int num = fixNum(list.size());
        p.setColor(Color.parseColor(COLOR_DEFAULT));
        p.setTextAlign(Paint.Align.CENTER);
        p.setStrokeWidth(2);
        p.setTextSize(22);
        int lineXStart = paddingLeft - 10;
        int lineXStop = nWidth - paddingRight + 10;
        // The plot area starts at y=30 for maxValue and spans nHeight-60 pixels. A value v maps to
        // 30 + (nHeight-60)*(1 - v/maxValue), which is why the line at 0.75 is labeled with a
        // quarter of maxValue.
        canvas.drawLine(lineXStart, 30, lineXStop, 30, p);
        canvas.drawText(String.format("%.0f", Float.valueOf(maxValue)), 40, 30, p);
        canvas.drawLine(lineXStart, 30 + (nHeight - 60) * 0.75f, lineXStop, 30 + (nHeight - 60) * 0.75f, p);
        canvas.drawText(String.format("%.0f", Float.valueOf(maxValue * 1 / 4f)), 40, 30 + (nHeight - 60) * 0.75f, p);
        canvas.drawLine(lineXStart, 30 + (nHeight - 60) * 0.5f, lineXStop, 30 + (nHeight - 60) * 0.5f, p);
        canvas.drawText(String.format("%.0f", Float.valueOf(maxValue * 2 / 4f)), 40, 30 + (nHeight - 60) * 0.5f, p);
        canvas.drawLine(lineXStart, 30 + (nHeight - 60) * 0.25f, lineXStop, 30 + (nHeight - 60) * 0.25f, p);
        canvas.drawText(String.format("%.0f", Float.valueOf(maxValue * 3 / 4f)), 40, 30 + (nHeight - 60) * 0.25f, p);

        p.setColor(Color.parseColor(COLOR_MAX));
        // Reference lines use the same value-to-y mapping, with their labels placed 5 px above the
        // line near the right edge.
        canvas.drawLine(lineXStart, 30 + (nHeight - 60) * (1 - (float) MAXRATE / maxValue), lineXStop, 30 + (nHeight - 60) * (1 - (float) MAXRATE / maxValue), p);
        canvas.drawText(String.valueOf(MAXRATE) + " MAX", nWidth - 50, 25 + (nHeight - 60) * (1 - (float) MAXRATE / maxValue), p);

        p.setColor(Color.parseColor(COLOR_MIN));
        canvas.drawLine(lineXStart, 30 + (nHeight - 60) * (1 - (float) MINRATE / maxValue), lineXStop, 30 + (nHeight - 60) * (1 - (float) MINRATE / maxValue), p);
        canvas.drawText(String.valueOf(MINRATE) + " MIN", nWidth - 50, 25 + (nHeight - 60) * (1 - (float) MINRATE / maxValue), p);

        p.setColor(Color.parseColor(COLOR_DEFAULT));
        p.setStrokeWidth(2);
        canvas.drawLine(lineXStart, nHeight - 60, lineXStop, nHeight - 60, p);

        // Spacing splits the padded width into num gaps. The loop visits num+1 slot positions, so
        // slots past the end of list get an x but no point.
        float interval = 1.0F * (nWidth - paddingLeft - paddingRight) / num;
        listX.clear();
        PointF startPointF = new PointF();
        PointF endPointF = new PointF();
        for (int i = 0; i <= num; i++) {
            p.setColor(Color.parseColor(COLOR_DEFAULT));
            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);
            int rect_midlleX = (int) (i * interval + paddingLeft);
            // Every slot x is stored, even those without data, so touch lookups by data index stay
            // inside listX.
            listX.add(rect_midlleX);
            p.setTextSize(20);
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(Color.parseColor(COLOR_DEFAULT));
            if (shouldDrawText(num, i) && i < list.size()) {
                canvas.drawText(getXText(i), rect_midlleX, (nHeight), p);
            }
            p.setStrokeWidth(2);
            if (shouldDrawText(num, i)) {
                // Vertical grid lines follow the same thinning as the labels.
                canvas.drawLine(rect_midlleX, nHeight - 30, rect_midlleX, 0, p);
            }
            p.setStrokeWidth(4);
            p.setColor(Color.parseColor(COLOR_LINE));
            if (i < list.size()) {
                // The first point only gets a dot. Each later point draws a segment from the
                // previous one, then becomes the start of the next segment.
                if (i == 0) {
                    startPointF.set(rect_midlleX, (1 - (float) list.get(i) / maxValue) * (nHeight - 60) + 30);
                    canvas.drawCircle(startPointF.x, startPointF.y, 5, p);
                } else {
                    endPointF.set(rect_midlleX, (1 - (float) list.get(i) / maxValue) * (nHeight - 60) + 30);
                    canvas.drawLine(startPointF.x, startPointF.y, endPointF.x, endPointF.y, p);
                    canvas.drawCircle(endPointF.x, endPointF.y, 5, p);
                    startPointF.set(endPointF.x, endPointF.y);
                }
            }
            //计算点击选中
            if (showBubble && count == i) {
                p.setColor(Color.parseColor(COLOR_DEFAULT));
                int bubbleH = 200;
                // The bubble bitmap is decoded on every draw while shown. It is stretched into a
                // 200 px wide box from y=100 to y=200, centered on the point.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bubble);
                drawNinepath(canvas, bitmap, new Rect(rect_midlleX - 100, 100, rect_midlleX + 100, bubbleH));
                // count was chosen from list indexes in onTouchEvent, so it picks the value for
                // the bubble text, followed by the unit string.
                canvas.drawText(String.valueOf(list.get(count)) + getUnit(), rect_midlleX, 150, p);
                //气泡下方竖线
                canvas.drawLine(rect_midlleX, bubbleH, rect_midlleX, nHeight - 30, p);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取触屏动作
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Only MOVE selects points: DOWN alone shows nothing, and UP hides the bubble.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int half_w = halfw_day;
                int num = list.size();
                // The first slot within tolerance wins. If none is near, the previous selection
                // and visibility stay as they were.
                for (int i = 0; i < num; i++) {
                    if (Math.abs(event.getX() - listX.get(i)) <= half_w) {//点击在点附近才有效
                        showBubble = true;
                        count = i;
                        break;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                showBubble = false;
                break;
        }
        invalidate();
        // Returning true consumes DOWN, so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    /**
     * 设置数据
     *
     * @param data 数据
     */
    public void setData(List<Minute> data, int timeZone) {
        // mData is kept for the time labels, and its indexes match those of list one to one.
        mData = data;
        this.timeZone = timeZone;
        list.clear();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).value);
        }
        // Both extremes start at 0, so maxDay is never below 0 and minDay only changes for
        // negative values.
        maxDay = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) > maxDay) {
                maxDay = list.get(i);
            }
        }
        minDay = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) < minDay) {
                minDay = list.get(i);
            }
        }
        invalidate();
    }

    /**
     * max/min rate
     *
     * @param nMaxRate max rate
     * @param nMinRate min rate
     */
    public void setMaxMinRate(int nMaxRate, int nMinRate) {
        // MAXRATE also sets the lowest possible scale top in onDraw, so raising it compresses the
        // curve.
        MAXRATE = nMaxRate;
        MINRATE = nMinRate;
        invalidate();
    }

    //九宫格绘制，用来绘制气泡背景
    private void drawNinepath(Canvas c, Bitmap bitmap, Rect r1) {
        // The bitmap's own nine-patch chunk tells NinePatch which regions stretch when filling r1.
        NinePatch np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        np.draw(c, r1);
    }

    private String getUnit() {
        return " " + getContext().getString(R.string.bpm);
    }

    private String getXText(int index) {
        // Shifts the sample's minute of day by the time zone in hours. For example, minute 30 with
        // timeZone -2 gives -90, which wraps to 1350, shown as 22:30.
        int minutes = mData.get(index).minute + timeZone * 60;
        //负时区时回绕到前一天
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        int hour = minutes / 60;
        int min = minutes - hour * 60;
        // Wraps forward overflow past midnight. For example, minute 1400 with timeZone 1 gives
        // 1460, so hour 24 becomes 0 and the label reads 00:20.
        hour = hour % 24;
        String hourStr;
        // Zero-pads hour and minute to two digits for an HH:mm label.
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = "" + hour;
        }
        String minStr;
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = "" + min;
        }
        String timeStr = hourStr + ":" + minStr;
        return timeStr;
    }
}
