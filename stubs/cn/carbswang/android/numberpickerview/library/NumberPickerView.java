// Stand-in for the NumberPickerView library: a vertical wheel of texts; drag, fling or tap to pick a value.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class NumberPickerView extends View {
    /**
     * Rows shown: the picked one in the middle and two on each side.
     */
    private static final int SHOWN_COUNT = 5;

    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mValue = 0;
    private String[] mDisplayedValues;
    private boolean mWrapSelectorWheel = true;
    private OnValueChangeListener mOnValueChangeListener;

    /**
     * Pixels the wheel is moved from the picked row; one row height moves one value.
     */
    private float mScrollOffset = 0;
    private int mLastFlingY;
    private final Scroller mScroller;
    private final GestureDetector mDetector;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    private final float mTextSizeNormal;
    private final float mTextSizeSelected;

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        mTextSizeNormal = 14 * scaledDensity;
        mTextSizeSelected = 18 * scaledDensity;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(Color.LTGRAY);
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScroller = new Scroller(context);
        mDetector = new GestureDetector(context, mGestureListener);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    public int getMinValue() {
        return mMinValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mValue > mMaxValue) {
            mValue = mMaxValue;
        }
        invalidate();
    }

    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        invalidate();
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        mWrapSelectorWheel = wrapSelectorWheel;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    private int getRowHeight() {
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / SHOWN_COUNT);
    }

    /**
     * The value `steps` rows away from the picked one, or Integer.MIN_VALUE past either end of a
     * wheel that does not wrap.
     */
    private int valueAt(int steps) {
        int count = mMaxValue - mMinValue + 1;
        int value = mValue + steps;
        if (mWrapSelectorWheel) {
            return mMinValue + (((value - mMinValue) % count) + count) % count;
        }
        return value < mMinValue || value > mMaxValue ? Integer.MIN_VALUE : value;
    }

    private String textOf(int value) {
        int index = value - mMinValue;
        if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
            return mDisplayedValues[index];
        }
        return String.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mTextSizeSelected * 2 * SHOWN_COUNT) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowHeight = getRowHeight();
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = -SHOWN_COUNT / 2 - 1; i <= SHOWN_COUNT / 2 + 1; i++) {
            int value = valueAt(i);
            if (value == Integer.MIN_VALUE) {
                continue;
            }
            float y = centerY + i * rowHeight - mScrollOffset;
            // The row nearest the middle is drawn larger and darker.
            boolean selected = Math.abs(y - centerY) < rowHeight / 2f;
            mTextPaint.setTextSize(selected ? mTextSizeSelected : mTextSizeNormal);
            mTextPaint.setColor(selected ? Color.BLACK : Color.GRAY);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            canvas.drawText(textOf(value), centerX, y - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, mDividerPaint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        boolean handled = mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            settle();
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollWheelBy(distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mLastFlingY = 0;
            mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap above the middle row picks the previous value, below it the next.
            int rowHeight = getRowHeight();
            float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            int steps = Math.round((e.getY() - centerY) / rowHeight);
            mScrollOffset = 0;
            changeValueBy(steps);
            invalidate();
            return true;
        }
    };

    @Override
    public void computeScroll() {
        if (mScroller.isFinished()) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollWheelBy(y - mLastFlingY);
            mLastFlingY = y;
        }
        if (mScroller.isFinished()) {
            settle();
        } else {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Moves the wheel by dy pixels (positive shows later values), passing whole rows on to the
     * value. Without wrapping the wheel stops at the first and last value.
     */
    private void scrollWheelBy(float dy) {
        int rowHeight = getRowHeight();
        mScrollOffset += dy;
        int steps = (int) (mScrollOffset / rowHeight);
        if (steps != 0) {
            mScrollOffset -= steps * rowHeight;
            changeValueBy(steps);
        }
        if (!mWrapSelectorWheel && ((mValue == mMinValue && mScrollOffset < 0) || (mValue == mMaxValue && mScrollOffset > 0))) {
            mScrollOffset = 0;
            mScroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Snaps the wheel to the row nearest the middle.
     */
    private void settle() {
        int rowHeight = getRowHeight();
        int steps = Math.round(mScrollOffset / rowHeight);
        mScrollOffset = 0;
        changeValueBy(steps);
        invalidate();
    }

    private void changeValueBy(int steps) {
        if (steps == 0) {
            return;
        }
        int newValue;
        if (mWrapSelectorWheel) {
            newValue = valueAt(steps);
        } else {
            newValue = Math.max(mMinValue, Math.min(mMaxValue, mValue + steps));
        }
        int oldValue = mValue;
        mValue = newValue;
        if (oldValue != newValue && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }
}
