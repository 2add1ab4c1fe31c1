/*
 * Draws a bar chart of a list of integer activity values in one of three layouts (day, week or
 * month) and shows a value bubble over the bar a finger moves across. Callers pass the data and
 * metric through SetType, which also picks the bar color, and the layout through SetMode, which
 * triggers a redraw. Each onDraw scales to the largest value, draws four gridlines with axis
 * labels, the bars and the category labels, and records each bar's center x in listX. onTouchEvent
 * matches the finger's x against those recorded centers to pick the bubble's bar, then redraws;
 * lifting the finger hides the bubble. Distance is shown in km or miles according to the stored
 * unit preference, and time is plotted in minutes.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom View with no XML attributes of its own; every constructor only forwards to View, so all
 * state comes from SetMode and SetType.
 */
public class DataView extends View {

    /**
     * Layout selectors accepted by SetMode; onDraw's switch draws nothing for any other value,
     * including the initial -1.
     */
    public final static int MODE_WEEK = 1301;
    public final static int MODE_MONTH = 1302;
    public final static int MODE_DAY = 1300;

    /**
     * Metric selectors accepted by SetType; they choose the bar color, whether values are plotted
     * in minutes (TYPE_TIME), and how axis and bubble text are formatted.
     */
    public final static int TYPE_STEP = 5000;
    public final static int TYPE_DISTANCE = 5001;
    public final static int TYPE_CALORIES = 5002;
    public final static int TYPE_TIME = 5003;

    /**
     * Bar colors per metric, parsed with Color.parseColor on every draw; COLOR_DEFAULT is used for
     * gridlines, labels, the baseline and the bubble text.
     */
    private final String COLOR_STEP = "#f0b227";
    private final String COLOR_DISTANCE = "#529858";
    private final String COLOR_CALORIES = "#d9232b";
    private final String COLOR_TIME = "#74B6C9";
    private final String COLOR_DEFAULT = "#999b9c";


    /**
     * -1 matches no MODE_ or TYPE_ constant, so until both setters run, onDraw draws nothing and
     * bars use strColor's initial gray.
     */
    private int mode = -1;
    private int type = -1;

    /**
     * Set at the start of every onDraw and read by onTouchEvent, so a touch is expected only after
     * the view has been drawn at least once.
     */
    private Canvas canvas;

    /**
     * Chart maxima, each reset to 0 and recomputed from list at the start of its own onDraw
     * branch; they are not kept between draws.
     */
    private int maxDay = 0;
    private int maxWeek = 0;
    private int maxMonth = 0;

    /**
     * Half widths, in pixels, of the touch band around a bar's center; day and week bars are also
     * drawn this wide on each side, while month bars use a fixed 10.
     */
    private static final int halfw_week = 50;
    private static final int halfw_month = 15;
    private static final int halfw_day = 15;

    /**
     * Bar color; starts equal to COLOR_DEFAULT and is replaced only by SetType when it receives a
     * known type.
     */
    private String strColor = "#999b9c";

    /**
     * Values to plot, one per bar, in list order; SetType replaces this reference with the
     * caller's list.
     */
    private List<Integer> list = new ArrayList<Integer>();
    /**
     * Center x of each bar, rebuilt by each onDraw branch so touch handling can tell which bar is
     * under the finger.
     */
    private List<Integer> listX = new ArrayList<Integer>();

    /**
     * Index of the bar the bubble points at; set by onTouchEvent and checked against list.size()
     * before drawing, so the starting 14 is drawn only while showBubble is true and the list has
     * more than 14 items.
     */
    private int count = 14;
    /**
     * True while a move gesture has hit a bar; ACTION_UP sets it false so the bubble vanishes when
     * the finger lifts.
     */
    private boolean showBubble = false;

    public DataView(Context context) {
        super(context);
    }

    public DataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each mode branch follows the same steps: find the maximum, draw gridlines and axis labels,
     * draw bars and category labels while filling listX, draw the baseline, then draw the bubble
     * if one is selected.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.canvas = canvas;

        // Drawing area is shrunk by 50 px on the right and 10 px at the bottom; the plot runs
        // vertically from y=30 (maximum) down to nHeight-30 (baseline), leaving room for category
        // labels at nHeight.
        int nWidth = getWidth() - 50;
        int nHeight = getHeight() - 10;

        Paint paint = new Paint();

        // The modes differ in x offset (50 px for month, 90 px for day and week), bar width and
        // label scheme; the vertical scaling is the same in all three.
        switch (mode) {
            case MODE_MONTH:

                int num = 0;

                // One bar per list entry, so a month chart has as many bars as the caller's list
                // has items.
                num = list.size();

                maxMonth = 0;

                // Finds the largest value, in minutes for TYPE_TIME and raw otherwise; for example
                // [300, 1200, 900] gives maxMonth = 1200.
                for (int i = 0; i < list.size(); i++) {
                    if ((type == TYPE_TIME ? UnitChangeUtils.secondsToMin(list.get(i)) : list.get(i)) > maxMonth) {
                        if (type == TYPE_TIME) {
                            maxMonth = UnitChangeUtils.secondsToMin(list.get(i));
                        } else {
                            maxMonth = list.get(i);
                        }
                    }
                }

                // The paint is shared by every step below, so each step resets the color and text
                // settings it relies on.
                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(22f);

                // Gridlines sit at y = 30 and at 25%, 50% and 75% of the plot height below it,
                // labeled with the maximum, 3/4, 2/4 and 1/4 of it at x=40. Distance values are
                // divided by 1000 and formatted as km or miles by formatAxisDistance.
                if (type == TYPE_DISTANCE) {
                    canvas.drawLine(90, 30, nWidth - 50, 30, paint);//first line
                    canvas.drawText(formatAxisDistance(maxMonth / 1000f), 40, 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);//second line
                    // The quarter is taken in int arithmetic before dividing by 1000f, so maxMonth
                    // = 1003 yields 250 and is shown as 0.25.
                    canvas.drawText(formatAxisDistance((maxMonth * 1 / 4) / 1000f), 40, (nHeight - 60) * 0.75f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);//third line
                    canvas.drawText(formatAxisDistance((maxMonth * 2 / 4) / 1000f), 40, (nHeight - 60) * 0.5f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);//forth line
                    canvas.drawText(formatAxisDistance((maxMonth * 3 / 4) / 1000f), 40, (nHeight - 60) * 0.25f + 30, paint);
                } else {
                    // Non-distance labels use int division, so maxMonth = 10 gives labels 10, 7, 5
                    // and 2 from top to bottom.
                    canvas.drawLine(90, 30, nWidth - 50, 30, paint);//first line
                    canvas.drawText(String.valueOf(maxMonth), 40, 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);//second line
                    canvas.drawText(String.valueOf(maxMonth * 1 / 4), 40, (nHeight - 60) * 0.75f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);//third line
                    canvas.drawText(String.valueOf(maxMonth * 2 / 4), 40, (nHeight - 60) * 0.5f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);//forth line
                    canvas.drawText(String.valueOf(maxMonth * 3 / 4), 40, (nHeight - 60) * 0.25f + 30, paint);
                }

                // listX is rebuilt in bar order so its indices line up with list, which the touch
                // handler relies on.
                listX.clear();
                for (int i = 0; i < (num); i++) {

                    paint.setColor(Color.parseColor(strColor));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);

                    // Bars are spaced evenly over nWidth-50 px in num+1 gaps, offset by 50; with
                    // nWidth = 1030 and num = 30, bar 0 is at 980*1/31 + 50 = 81.
                    int rect_midlleX = (nWidth - 50) * (i + 1) / (num + 1) + 50;
                    listX.add(rect_midlleX);
                    float DATA_top;
                    if (type == TYPE_TIME) {
                        // Bar top is 30 plus the empty fraction of the plot height; with nHeight =
                        // 410 (plot height 350), a value of half the maximum gives (1-0.5)*350+30
                        // = 205.
                        DATA_top = (1 - ((float) UnitChangeUtils.secondsToMin(list.get(i)) / maxMonth)) * (nHeight - 60) + 30;
                    } else {
                        DATA_top = (1 - ((float) list.get(i) / maxMonth)) * (nHeight - 60) + 30;
                    }
                    // Keeps the bar top from rising above the top gridline.
                    if (DATA_top < 30) {
                        DATA_top = 30;
                    }
                    float DATA_bottom = nHeight - 30;
                    // Zero bars get zero height. When every value is zero the maximum is also 0
                    // and the division above gives NaN, but this check still flattens each bar to
                    // the baseline.
                    if (isZeroData(type, list.get(i))) {
                        DATA_top = DATA_bottom;
                    }
                    // Month bars are 20 px wide (center ±10), narrower than the ±15 touch band in
                    // halfw_month.
                    RectF rect = new RectF(
                            (nWidth - 50) * (i + 1) / (num + 1) - 10 + 50,
                            DATA_top,
                            (nWidth - 50) * (i + 1) / (num + 1) + 10 + 50,
                            DATA_bottom);
                    canvas.drawRect(rect, paint);

                    paint.setTextSize(26f);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.parseColor(COLOR_DEFAULT));
                    // Only indices 0, 6, 12, 18, 24 and 29 get a label, which shows the 1-based
                    // position: 1, 7, 13, 19, 25 and 30. Other bars stay unlabeled to avoid
                    // crowding.
                    switch (i) {
                        case 0:
                            canvas.drawText(String.valueOf(i + 1), (nWidth - 50) * (i + 1) / (num + 1) + 50, nHeight, paint);
                            break;
                        case 6:
                            canvas.drawText(String.valueOf(i + 1), (nWidth - 50) * (i + 1) / (num + 1) + 50, nHeight, paint);
                            break;
                        case 12:
                            canvas.drawText(String.valueOf(i + 1), (nWidth - 50) * (i + 1) / (num + 1) + 50, nHeight, paint);
                            break;
                        case 18:
                            canvas.drawText(String.valueOf(i + 1), (nWidth - 50) * (i + 1) / (num + 1) + 50, nHeight, paint);
                            break;
                        case 24:
                            canvas.drawText(String.valueOf(i + 1), (nWidth - 50) * (i + 1) / (num + 1) + 50, nHeight, paint);
                            break;
                        case 29:
                            canvas.drawText(String.valueOf(i + 1), (nWidth - 50) * (i + 1) / (num + 1) + 50, nHeight, paint);
                            break;
                        default:
                            break;
                    }
                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                // Baseline runs across the whole width at the same y where every bar ends.
                canvas.drawLine(0, nHeight - 30, nWidth, nHeight - 30, paint);

                // Bubble is drawn only for a selected index that is still valid for the current
                // list, because the list may have been replaced since the touch.
                if (showBubble && count < list.size()) {
                    int bubbleH = 200;
                    // The bitmap is decoded again on each draw that shows a bubble and stretched
                    // into a 200×100 px box centered over the selected bar, from y=100 to y=200.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bubble);
                    drawNinepath(canvas, bitmap, new Rect(
                            (nWidth - 50) * (count + 1) / (num + 1) + 50 - 100,
                            100, (nWidth - 50) * (count + 1) / (num + 1) + 50 + 100,
                            bubbleH));
                    // The text uses COLOR_DEFAULT and the size last set inside the bar loop (26
                    // here), centered at y=150 in the bubble.
                    canvas.drawText(
                            getBubbleText(type, list.get(count)),
                            (nWidth - 50) * (count + 1) / (num + 1) + 50,
                            150,
                            paint);

                    // Vertical guide from the bubble's bottom edge down to the baseline through
                    // the selected bar's center.
                    canvas.drawLine(
                            (nWidth - 50) * (count + 1) / (num + 1) + 50,
                            bubbleH,
                            (nWidth - 50) * (count + 1) / (num + 1) + 50,
                            nHeight - 30,
                            paint);
                }
                break;
            // Day mode uses a 90 px left offset and bars ±15 px wide; otherwise its scaling
            // matches the month branch.
            case MODE_DAY:
                num = 0;
                // The same half width sizes the bars here and the touch band in onTouchEvent, so
                // what is drawn matches what can be hit.
                int half_w = halfw_day;

                num = list.size();

                maxDay = 0;

                for (int i = 0; i < list.size(); i++) {
                    if ((type == TYPE_TIME ? UnitChangeUtils.secondsToMin(list.get(i)) : list.get(i)) > maxDay) {
                        if (type == TYPE_TIME) {
                            maxDay = UnitChangeUtils.secondsToMin(list.get(i));
                        } else {
                            maxDay = list.get(i);
                        }
                    }
                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(22f);

                // Unlike the month and week branches, this one formats inline and does the quarter
                // arithmetic in float (maxDay * 1 / 4f), so 1003 gives 250.75 before dividing by
                // 1000.
                if (type == TYPE_DISTANCE) {
                    // Metric shows km with two decimals; otherwise the values pass through
                    // UnitChangeUtils.kmToMiles.
                    if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC) {
                        canvas.drawLine(90, 30, nWidth - 50, 30, paint);//first line
                        canvas.drawText(String.format("%.02f", (maxDay / 1000f)), 40, 30, paint);
                        canvas.drawLine(90, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);//second line
                        canvas.drawText(String.format("%.02f", ((maxDay * 1 / 4f) / 1000f)), 40, (nHeight - 60) * 0.75f + 30, paint);
                        canvas.drawLine(90, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);//third line
                        canvas.drawText(String.format("%.02f", ((maxDay * 2 / 4f) / 1000f)), 40, (nHeight - 60) * 0.5f + 30, paint);
                        canvas.drawLine(90, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);//forth line
                        canvas.drawText(String.format("%.02f", ((maxDay * 3 / 4f) / 1000f)), 40, (nHeight - 60) * 0.25f + 30, paint);
                    } else {
                        canvas.drawLine(90, 30, nWidth - 50, 30, paint);//first line
                        canvas.drawText(String.format("%.02f", (UnitChangeUtils.kmToMiles(maxDay / 1000f))), 40, 30, paint);
                        canvas.drawLine(90, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);//second line
                        // In this branch the quarter value in meters is passed to kmToMiles and
                        // the result is then divided by 1000f.
                        canvas.drawText(String.format("%.02f", (UnitChangeUtils.kmToMiles(maxDay * 1 / 4f)) / 1000f), 40, (nHeight - 60) * 0.75f + 30, paint);
                        canvas.drawLine(90, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);//third line
                        canvas.drawText(String.format("%.02f", (UnitChangeUtils.kmToMiles(maxDay * 2 / 4f)) / 1000f), 40, (nHeight - 60) * 0.5f + 30, paint);
                        canvas.drawLine(90, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);//forth line
                        canvas.drawText(String.format("%.02f", (UnitChangeUtils.kmToMiles(maxDay * 3 / 4f)) / 1000f), 40, (nHeight - 60) * 0.25f + 30, paint);
                    }

                } else {
                    canvas.drawLine(90, 30, nWidth - 50, 30, paint);//first line
                    canvas.drawText(String.valueOf(maxDay), 40, 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);//second line
                    canvas.drawText(String.valueOf(maxDay * 1 / 4), 40, (nHeight - 60) * 0.75f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);//third line
                    canvas.drawText(String.valueOf(maxDay * 2 / 4), 40, (nHeight - 60) * 0.5f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);//forth line
                    canvas.drawText(String.valueOf(maxDay * 3 / 4), 40, (nHeight - 60) * 0.25f + 30, paint);
                }

                listX.clear();
                for (int i = 0; i < (num); i++) {

                    paint.setColor(Color.parseColor(strColor));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);

                    // Centers are spread over nWidth-90 px and offset by 90; with nWidth = 1030
                    // and 24 bars, bar 0 is at 940*1/25 + 90 = 127.
                    int rect_midlleX = (nWidth - 90) * (i + 1) / (num + 1) + 90;
                    listX.add(rect_midlleX);
                    float DATA_top;
                    if (type == TYPE_TIME) {
                        DATA_top = (1 - ((float) UnitChangeUtils.secondsToMin(list.get(i)) / maxDay)) * (nHeight - 60) + 30;
                    } else {
                        DATA_top = (1 - ((float) list.get(i) / maxDay)) * (nHeight - 60) + 30;
                    }
                    if (DATA_top < 30) {
                        DATA_top = 30;
                    }
                    float DATA_bottom = nHeight - 30;
                    if (isZeroData(type, list.get(i))) {
                        DATA_top = DATA_bottom;
                    }

                    // The right edge recomputes the same center as rect_midlleX, so each bar spans
                    // center ±half_w.
                    RectF rect = new RectF(rect_midlleX - half_w, DATA_top, (nWidth - 90) * (i + 1) / (num + 1) + half_w + 90, DATA_bottom);
                    canvas.drawRect(rect, paint);
                    // Only even indices are labeled, with the 0-based index itself (0, 2, 4 …),
                    // drawn 5 px above nHeight in 20 px text.
                    if (i % 2 == 0) {

                        paint.setTextSize(20f);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setColor(Color.parseColor(COLOR_DEFAULT));
                        canvas.drawText(String.valueOf(i),
                                (nWidth - 90) * (i + 1) / (num + 1) + 90,
                                nHeight - 5, paint);
                    }

                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                canvas.drawLine(0, nHeight - 30, nWidth, nHeight - 30, paint);

                // Same bubble layout as in month mode, placed with the day mode's 90 px offset
                // formula.
                if (showBubble && count < list.size()) {
                    int bubbleH = 200;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bubble);
                    drawNinepath(canvas, bitmap, new Rect(
                            (nWidth - 90) * (count + 1) / (num + 1) + 90 - 100,
                            100, (nWidth - 90) * (count + 1) / (num + 1) + 90 + 100,
                            bubbleH));
                    canvas.drawText(
                            getBubbleText(type, list.get(count)),
                            (nWidth - 90) * (count + 1) / (num + 1) + 90,
                            150,
                            paint);

                    canvas.drawLine(
                            (nWidth - 90) * (count + 1) / (num + 1) + 90,
                            bubbleH,
                            (nWidth - 90) * (count + 1) / (num + 1) + 90,
                            nHeight - 30,
                            paint);
                }
                break;
            // Week mode has the widest bars (±50 px) and labels each of the first seven bars with
            // a weekday string.
            case MODE_WEEK:

                num = 0;
                // halfw_week sets both the ±50 px bar width and the touch band; with seven bars
                // and nWidth = 1030 the centers are 117 px apart, so the bars do not overlap.
                int half_w_w = halfw_week;

                num = list.size();

                maxWeek = 0;

                for (int i = 0; i < list.size(); i++) {
                    if ((type == TYPE_TIME ? UnitChangeUtils.secondsToMin(list.get(i)) : list.get(i)) > maxWeek) {
                        if (type == TYPE_TIME) {
                            maxWeek = UnitChangeUtils.secondsToMin(list.get(i));
                        } else {
                            maxWeek = list.get(i);
                        }
                    }
                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(22f);

                if (type == TYPE_DISTANCE) {
                    canvas.drawLine(90, 30, nWidth - 50, 30, paint);//first line
                    canvas.drawText(formatAxisDistance(maxWeek / 1000f), 40, 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);//second line
                    canvas.drawText(formatAxisDistance((maxWeek * 1 / 4) / 1000f), 40, (nHeight - 60) * 0.75f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);//third line
                    canvas.drawText(formatAxisDistance((maxWeek * 2 / 4) / 1000f), 40, (nHeight - 60) * 0.5f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);//forth line
                    canvas.drawText(formatAxisDistance((maxWeek * 3 / 4) / 1000f), 40, (nHeight - 60) * 0.25f + 30, paint);
                } else {
                    canvas.drawLine(90, 30, nWidth - 50, 30, paint);//first line
                    canvas.drawText(String.valueOf(maxWeek), 40, 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);//second line
                    canvas.drawText(String.valueOf(maxWeek * 1 / 4), 40, (nHeight - 60) * 0.75f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);//third line
                    canvas.drawText(String.valueOf(maxWeek * 2 / 4), 40, (nHeight - 60) * 0.5f + 30, paint);
                    canvas.drawLine(90, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);//forth line
                    canvas.drawText(String.valueOf(maxWeek * 3 / 4), 40, (nHeight - 60) * 0.25f + 30, paint);
                }

                listX.clear();
                for (int i = 0; i < (num); i++) {

                    paint.setColor(Color.parseColor(strColor));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);

                    // With nWidth = 1030 and seven bars, bar 0 is at 940*1/8 + 90 = 207 and bar 6
                    // at 940*7/8 + 90 = 912.
                    int rect_midlleX = (nWidth - 90) * (i + 1) / (num + 1) + 90;
                    listX.add(rect_midlleX);
                    float DATA_top;
                    if (type == TYPE_TIME) {
                        DATA_top = (1 - ((float) UnitChangeUtils.secondsToMin(list.get(i)) / maxWeek)) * (nHeight - 60) + 30;
                    } else {
                        DATA_top = (1 - ((float) list.get(i) / maxWeek)) * (nHeight - 60) + 30;
                    }
                    if (DATA_top < 30) {
                        DATA_top = 30;
                    }
                    float DATA_bottom = nHeight - 30;
                    if (isZeroData(type, list.get(i))) {
                        DATA_top = DATA_bottom;
                    }
                    // The bar spans center ±half_w_w in x and DATA_top to the baseline in y.
                    RectF rect = new RectF(rect_midlleX - half_w_w, DATA_top, (nWidth - 90) * (i + 1) / (num + 1) + 90 + half_w_w, DATA_bottom);
                    canvas.drawRect(rect, paint);

                    paint.setTextSize(25f);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.parseColor(COLOR_DEFAULT));
                    // Index 0 maps to the Monday string through index 6 to Sunday; entries past 6
                    // are drawn without a label.
                    switch (i) {
                        case 0:
                            canvas.drawText(getResources().getString(R.string.mon), (nWidth - 90) * (i + 1) / (num + 1) + 90, nHeight, paint);
                            break;
                        case 1:
                            canvas.drawText(getResources().getString(R.string.tues), (nWidth - 90) * (i + 1) / (num + 1) + 90, nHeight, paint);
                            break;
                        case 2:
                            canvas.drawText(getResources().getString(R.string.wed), (nWidth - 90) * (i + 1) / (num + 1) + 90, nHeight, paint);
                            break;
                        case 3:
                            canvas.drawText(getResources().getString(R.string.thur), (nWidth - 90) * (i + 1) / (num + 1) + 90, nHeight, paint);
                            break;
                        case 4:
                            canvas.drawText(getResources().getString(R.string.fri), (nWidth - 90) * (i + 1) / (num + 1) + 90, nHeight, paint);
                            break;
                        case 5:
                            canvas.drawText(getResources().getString(R.string.sat), (nWidth - 90) * (i + 1) / (num + 1) + 90, nHeight, paint);
                            break;
                        case 6:
                            canvas.drawText(getResources().getString(R.string.sun), (nWidth - 90) * (i + 1) / (num + 1) + 90, nHeight, paint);
                            break;
                        default:
                            break;
                    }
                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                canvas.drawLine(0, nHeight - 30, nWidth, nHeight - 30, paint);

                // Same bubble drawing as the other modes; the text size is the 25 px last set in
                // the weekday-label loop.
                if (showBubble && count < list.size()) {
                    int bubbleH = 200;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bubble);
                    drawNinepath(canvas, bitmap, new Rect((nWidth - 90) * (count + 1) / (num + 1) + 90 - 100, 100, (nWidth - 90) * (count + 1) / (num + 1) + 90 + 100, bubbleH));
                    canvas.drawText(
                            getBubbleText(type, list.get(count)),
                            (nWidth - 90) * (count + 1) / (num + 1) + 90,
                            150,
                            paint);

                    canvas.drawLine((nWidth - 90) * (count + 1) / (num + 1) + 90, bubbleH,
                            (nWidth - 90) * (count + 1) / (num + 1) + 90, nHeight - 30, paint);
                }
                break;
        }
    }


    /**
     * Every event is consumed by returning true, so the view keeps receiving the whole gesture;
     * only ACTION_UP and ACTION_MOVE change state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits so pointer down/up events from extra fingers match
        // the ACTION_POINTER_ constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        Paint paint = new Paint();

        // Uses the canvas saved by onDraw, so onDraw must have run before the first touch arrives.
        int nWidth = canvas.getWidth();
        int nHeight = canvas.getHeight();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger hides the bubble but keeps count, so the next move that hits
                // no bar shows nothing until a bar is hit.
                showBubble = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            // Only dragging selects a bar; a tap without movement never shows the bubble.
            case MotionEvent.ACTION_MOVE:
                // show the bubble for the bar under the finger
                switch (mode) {
                    case MODE_DAY:
                        int half_w = halfw_day;
                        int num = list.size();
                        // Matches only when listX was built from a list of the current size, which
                        // keeps count within list bounds for the next draw.
                        if (listX.size() == num) {
                            for (int i = 0; i < listX.size() && i < num; i++) {
                                // Picks the first bar whose center lies within half_w of the
                                // finger's x; in week mode with a center at 207, x values 157 to
                                // 257 select it.
                                if (Math.abs(event.getX() - listX.get(i)) <= half_w) {
                                    showBubble = true;
                                    // When no bar is within range, count and showBubble keep their
                                    // previous values, so the last bubble stays up while the
                                    // finger moves between bars.
                                    count = i;
                                    break;
                                }
                            }
                        }
                        break;
                    case MODE_WEEK:
                        // The local variables declared in the MODE_DAY case stay in scope for the
                        // whole switch, so these cases reassign them rather than declare new ones.
                        half_w = halfw_week;
                        num = list.size();
                        if (listX.size() == num) {
                            for (int i = 0; i < listX.size() && i < num; i++) {
                                if (Math.abs(event.getX() - listX.get(i)) <= half_w) {
                                    showBubble = true;
                                    count = i;
                                    break;
                                }
                            }
                        }
                        break;
                    case MODE_MONTH:
                        // Month uses a ±15 px touch band although its bars are drawn ±10 px, so a
                        // touch slightly beside a bar still selects it.
                        half_w = halfw_month;
                        num = list.size();
                        if (listX.size() == num) {
                            for (int i = 0; i < listX.size() && i < num; i++) {
                                if (Math.abs(event.getX() - listX.get(i)) <= half_w) {
                                    showBubble = true;
                                    count = i;
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Redraws so the bubble follows the newly selected bar; the invalidate after the
                // switch covers ACTION_UP, which needs a redraw to remove the bubble.
                invalidate();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Changing the layout redraws at once; onDraw recomputes the maximum and listX for the new
     * mode.
     */
    public void SetMode(int mode) {
        this.mode = mode;
        this.invalidate();
    }

    /**
     * Does not call invalidate, so the new values show on the next redraw, such as the one SetMode
     * triggers.
     */
    public void SetType(int type, List<Integer> list) {
        this.type = type;
        // Keeps the caller's list object, so later changes the caller makes to that list appear on
        // the next draw.
        this.list = list;
        // An unrecognised type leaves strColor unchanged, so bars keep the previous color.
        switch (type) {
            case TYPE_STEP:
                strColor = COLOR_STEP;
                break;
            case TYPE_DISTANCE:
                strColor = COLOR_DISTANCE;
                break;
            case TYPE_CALORIES:
                strColor = COLOR_CALORIES;
                break;
            case TYPE_TIME:
                strColor = COLOR_TIME;
                break;
            default:
                break;
        }
    }

    /**
     * Takes kilometres and returns them with two decimals, converted to miles by kmToMiles unless
     * the stored unit is METRIC; 1.5 km in metric gives "1.50".
     */
    private String formatAxisDistance(float km) {
        if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC) {
            return String.format("%.02f", km);
        }
        return String.format("%.02f", UnitChangeUtils.kmToMiles(km));
    }

    /**
     * Stretches the bitmap into rect using the nine-patch chunk stored in the bitmap, so the
     * bubble frame keeps its borders at any size.
     */
    private void drawNinepath(Canvas canvas, Bitmap mBmpFrame, Rect rect) {
        NinePatch np = new NinePatch(mBmpFrame, mBmpFrame.getNinePatchChunk(), null);
        np.draw(canvas, rect);
    }

    /**
     * TYPE_TIME values are tested after secondsToMin, the same unit used for the maximum and bar
     * heights, so a bar that would round to zero minutes is drawn flat.
     */
    private boolean isZeroData(int type, int data) {
        if (type == TYPE_TIME) {
            if (UnitChangeUtils.secondsToMin(data) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (data == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Formats the value shown in the bubble with its unit word from string resources; an unknown
     * type yields an empty string.
     */
    private String getBubbleText(int type, int data) {
        String dataShow = "";
        switch (type) {
            case TYPE_STEP:
                dataShow = data + " " + getResources().getString(R.string.steps);
                break;
            case TYPE_DISTANCE:
                if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC) {
                    // Values are divided by 1000 before being labelled km, so 2500 shows as "2.50
                    // km" in metric and is converted by kmToMiles otherwise.
                    dataShow = String.format("%.2f", (data / 1000f)) + " " + getResources().getString(R.string.km);
                } else {
                    dataShow = String.format("%.2f", UnitChangeUtils.kmToMiles(data / 1000f)) + " " + getResources().getString(R.string.mile);
                }
                break;
            case TYPE_CALORIES:
                dataShow = data + " " + getResources().getString(R.string.calories);
                break;
            case TYPE_TIME:
                dataShow = UnitChangeUtils.secondsToMin(data) + " " + getResources().getString(R.string.min);
                break;
            default:
                break;
        }
        return dataShow;
    }

}
