/*
 * Shows a vertical ruler for picking a height in centimeters or inches, with one CELL_HEIGHT-pixel
 * cell per unit; the selected unit is the cell under the view's vertical middle. Because isRevert
 * is true, init negates the ranges and the start position. Internally, positions and offsets are
 * therefore negative and larger heights sit higher on screen, while public methods and the
 * listener see absolute values. Drags and flings feed changeOffset, which clamps the scroll
 * offset, converts it to a position and notifies the listener on a change; setPosition works in
 * the other direction. offset depends on getHeight, so onLayout recomputes it once the size is
 * known.
 */
package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class HeightView extends View {
    private final static String TAG = HeightView.class.getSimpleName();

    /**
     * Tick kinds: NORMAL for every unit, MIDDLE for half steps, BIG for labeled whole steps.
     */
    private enum ITEM_TYPE {
        ITEM_TYPE_NORMAL,
        ITEM_TYPE_MIDDLE,
        ITEM_TYPE_BIG
    }

    /**
     * Tick lengths in pixels, set from the screen density in init.
     */
    private float LINE_WIDTH_NORMAL;
    private float LINE_WIDTH_MIDDLE;
    private float LINE_WIDTH_BIG;

    private Paint bigLinePaint;
    private Paint middleLinePaint;
    private Paint normalLinePaint;
    private Paint textPaint;
    /**
     * Vertical scroll of the ruler in pixels; content y minus offset gives screen y.
     */
    private int offset = 0;

    private int CELL_HEIGHT = 40;
    private boolean isMetric = true;

    /**
     * Allowed ranges in centimeters and inches before init negates and swaps them; for example,
     * metric becomes -240..-90.
     */
    private int metricStart = 90;
    private int metricEnd = 240;
    private int imperialStart = 36;
    private int imperialEnd = 96;

    /**
     * Selected cell index, stored negated while isRevert is true, so the default 170 becomes -170.
     */
    private int position = 170;

    private boolean isRevert = true;

    private GestureDetectorCompat detector;
    private Scroller scroller;

    public HeightView(Context context) {
        super(context);
        init();
    }

    public HeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPosition(int position) {
        // Takes a positive height, negates it to the internal sign and clamps it into the current
        // unit's range before moving the ruler and notifying the listener.
        this.position = fixPosition(isRevert ? position*-1 : position);
        offset = positionToOffset(this.position);
        onPositionChanged(this.position);
        invalidate();
    }

    /**
     * Clamps into the range of the active unit. With the negated ranges, metric -250 becomes -240
     * and -80 becomes -90.
     */
    private int fixPosition(int position) {
        if (isMetric) {
            if (position < metricStart) {
                position = metricStart;
            } else if (position > metricEnd) {
                position = metricEnd;
            }
        } else {
            if (position < imperialStart) {
                position = imperialStart;
            } else if (position > imperialEnd) {
                position = imperialEnd;
            }
        }
        return position;
    }

    public void setIsMetric(boolean isMetric) {
        // Only a real change converts the value, so calling with the current unit leaves the
        // position untouched.
        if (this.isMetric != isMetric) {
            // The flag is switched first so that setPosition clamps the converted value into the
            // new unit's range.
            this.isMetric = isMetric;
            int position;
            if (isMetric) {
                // this.position is negative internally, so the result is made positive with
                // Math.abs before setPosition negates it again; the cast drops the fraction.
                position = (int) UnitChangeUtils.feetToCm(this.position / 12.0f);
            } else {
                position = (int) (UnitChangeUtils.cmToFeet(this.position) * 12.0f);
            }
            setPosition(Math.abs(position));
        }
    }

    public boolean isMetric() {
        return isMetric;
    }

    public int getPosition() {
        return Math.abs(position);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout getHeight is 0, so an offset computed in setPosition is off by
        // half the view height; recomputing here centers the stored position.
        offset = positionToOffset(position);
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        detector = new GestureDetectorCompat(getContext(), gestureListener);

        textPaint = new Paint();
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);

        normalLinePaint = new Paint();
        normalLinePaint.setColor(Color.BLACK);
        normalLinePaint.setStrokeWidth(density);
        LINE_WIDTH_NORMAL = 30 * density;

        middleLinePaint = new Paint();
        middleLinePaint.setColor(Color.BLACK);
        middleLinePaint.setStrokeWidth(density);
        LINE_WIDTH_MIDDLE = 50 * density;

        bigLinePaint = new Paint();
        bigLinePaint.setColor(Color.BLACK);
        bigLinePaint.setStrokeWidth(2 * density);
        LINE_WIDTH_BIG = 80 * density;

        // Negates and swaps each range so start stays below end, e.g. 90..240 becomes -240..-90,
        // which keeps the clamps in fixPosition and fixOffset ordered.
        if (isRevert) {
            int tmp = metricEnd;
            metricEnd = metricStart * -1;
            metricStart = tmp * -1;
            tmp = imperialEnd;
            imperialEnd = imperialStart * -1;
            imperialStart = tmp * -1;
            position *= -1;
        }

        scroller = new Scroller(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifting the canvas by -offset lets each cell be drawn at its content y, CELL_HEIGHT
        // times its index.
        canvas.translate(0, -offset);

        int viewHeight = getHeight();
        // Visible cell indexes start one cell early, since integer division truncates toward zero
        // for negative offsets, and end at a rounded-up bottom. For example, height 400 and offset
        // -6980 draw cells -175 to -164.
        int startPos = offset / CELL_HEIGHT - 1;
        int endPos = (offset + viewHeight + CELL_HEIGHT - 1) / CELL_HEIGHT;
        for (int i = startPos; i < endPos; ++i) {
            canvas.save();
            canvas.translate(0, CELL_HEIGHT * i);
            // Cells are labeled and classified by absolute index, so negative internal positions
            // show as positive heights.
            drawCell(canvas, Math.abs(i));
            canvas.restore();
        }
    }

    private void drawCell(Canvas canvas, int position) {
        switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                canvas.drawLine(canvas.getWidth() - LINE_WIDTH_NORMAL, CELL_HEIGHT / 2,
                        canvas.getWidth(), CELL_HEIGHT / 2, normalLinePaint);
                break;
            case ITEM_TYPE_MIDDLE:
                canvas.drawLine(canvas.getWidth() - LINE_WIDTH_MIDDLE, CELL_HEIGHT / 2,
                        canvas.getWidth(), CELL_HEIGHT / 2, middleLinePaint);
                break;
            case ITEM_TYPE_BIG:
                if (isMetric) {
                    // BIG ticks get a label at the cell's left edge: the centimeter value, or the
                    // inch index divided by 12 as whole feet.
                    canvas.drawText(position + "", 0, CELL_HEIGHT, textPaint);
                } else {
                    canvas.drawText((position / 12) + "", 0, CELL_HEIGHT, textPaint);
                }
                canvas.drawLine(canvas.getWidth() - LINE_WIDTH_BIG, CELL_HEIGHT / 2,
                        canvas.getWidth(), CELL_HEIGHT / 2, bigLinePaint);
                break;
        }
    }

    public ITEM_TYPE getItemViewType(int position) {
        ITEM_TYPE item_type;
        if (isMetric) {
            // Metric: every 10 cm is BIG and other multiples of 5 are MIDDLE. For example, 170 is
            // BIG, 175 is MIDDLE and 173 is NORMAL.
            if (position % 5 != 0) {
                item_type = ITEM_TYPE.ITEM_TYPE_NORMAL;
            } else if (position % 10 != 0 && position % 5 == 0) {
                item_type = ITEM_TYPE.ITEM_TYPE_MIDDLE;
            } else {
                item_type = ITEM_TYPE.ITEM_TYPE_BIG;
            }
        } else {
            // Imperial: every 12 inches is BIG, and the remaining multiples of 6 are MIDDLE.
            if (position % 6 != 0) {
                item_type = ITEM_TYPE.ITEM_TYPE_NORMAL;
            } else if (position % 12 != 0 && position % 6 == 0) {
                item_type = ITEM_TYPE.ITEM_TYPE_MIDDLE;
            } else {
                item_type = ITEM_TYPE.ITEM_TYPE_BIG;
            }
        }
        return item_type;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All events go to the gesture detector, and returning true keeps the view receiving the
        // whole gesture.
        detector.onTouchEvent(event);
        return true;
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the old y minus the new y. Dragging up therefore adds to offset and
            // moves toward less negative internal positions, which here are smaller heights.
            changeOffset((int) (offset + distanceY));
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int wholeViewHeight = calculateWholeHeight();
            int visibleHeight = getHeight();
            scroller.forceFinished(true);
            // Starts a fling from the current offset with negated velocity so the content follows
            // the finger. Bounds span -wholeViewHeight..0 when reverted, and changeOffset still
            // clamps each frame to the exact range.
            scroller.fling(0, offset, 0, (int) -velocityY, 0, 0,
                    isRevert ? -wholeViewHeight : 0, isRevert ? 0 : wholeViewHeight - visibleHeight);
            ViewCompat.postInvalidateOnAnimation(HeightView.this);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops an ongoing fling so the ruler halts under the finger.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }
    };

    private int calculateWholeHeight() {
        // Largest range magnitude in pixels plus half the view height, used only as fling bounds;
        // for metric this is 240 * 40 + height / 2.
        return isMetric ? Math.max(Math.abs(metricEnd), Math.abs(metricStart)) * CELL_HEIGHT + getHeight() / 2
                : Math.max(Math.abs(imperialEnd), Math.abs(imperialStart)) * CELL_HEIGHT + getHeight() / 2;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller runs, each frame applies its current y through changeOffset and
        // schedules the next frame.
        if (scroller.computeScrollOffset()) {
            changeOffset(scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void changeOffset(int newOffset) {
        // Clamping comes before deriving the position, so the reported value stays inside the
        // range.
        offset = fixOffset(newOffset);

        Log.d(TAG, "offset: " + offset);
        int newPosition = offsetToPosition(offset);
        // The listener is told only when the cell under the middle changes, not on every pixel of
        // scroll.
        if (position != newPosition) {
            position = newPosition;
            onPositionChanged(position);
        }
        invalidate();
    }

    private int fixOffset(int offset) {
        if (isMetric) {
            // positionToOffset grows with position, so the start offset is the lower bound and the
            // end offset the upper one.
            if (offset < positionToOffset(metricStart)) {
                offset = positionToOffset(metricStart);
            } else if (offset > positionToOffset(metricEnd)) {
                offset = positionToOffset(metricEnd);
            }
        } else {
            if (offset < positionToOffset(imperialStart)) {
                offset = positionToOffset(imperialStart);
            } else if (offset > positionToOffset(imperialEnd)) {
                offset = positionToOffset(imperialEnd);
            }
        }
        return offset;
    }

    private int offsetToPosition(int offset) {
        // Inverse of positionToOffset: the cell that contains the view's middle, floored so that
        // negative offsets pick the right cell. Example: height 400 and offset 6620 give
        // floor((6620 + 200) / 40) = 170.
        return (int) Math.floor((offset + getHeight() / 2) / (double) CELL_HEIGHT);
    }

    private int positionToOffset(int position) {
        // Offset that puts the center of the cell, at content y CELL_HEIGHT*position +
        // CELL_HEIGHT/2, at the view's middle. For example, height 400 and position -170 give
        // -6980, which offsetToPosition maps back to -170.
        return CELL_HEIGHT * position + CELL_HEIGHT - getHeight() / 2 - CELL_HEIGHT / 2;
    }

    private void onPositionChanged(int position) {
        Log.d(TAG, "position: " + position + (isMetric ? "cm" : "inch"));
        if (onChangedListener != null) {
            // Listeners get the unit flag and a positive height, the same value getPosition
            // returns.
            onChangedListener.onChanged(isMetric, Math.abs(position));
        }
    }

    private OnChangedListener onChangedListener = null;

    public void setOnChangedListener(OnChangedListener listener) {
        this.onChangedListener = listener;
    }

    public interface OnChangedListener {
        void onChanged(boolean isMetric, int position);
    }
}
