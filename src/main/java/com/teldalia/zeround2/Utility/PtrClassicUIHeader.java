package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrUIHandler;
import com.teldalia.zeround2.R;

/**
 * Pull-down header of the dashboard list: a text telling the user to pull or release, and a
 * spinner while the refresh runs.
 */
public class PtrClassicUIHeader extends FrameLayout implements PtrUIHandler {
    private final String COLOR_DEFAULT = "#999b9c";
    private TextView mTitleTextView;
    private ProgressBar mProgressBar;

    public PtrClassicUIHeader(Context context) {
        super(context);
        init();
    }

    public PtrClassicUIHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, padding, 0, padding);

        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        layout.addView(mProgressBar);

        mTitleTextView = new TextView(getContext());
        mTitleTextView.setTextColor(Color.parseColor(COLOR_DEFAULT));
        mTitleTextView.setPadding(padding / 2, 0, 0, 0);
        layout.addView(mTitleTextView);

        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitleTextView.setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.GONE);
        mTitleTextView.setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.GONE);
        mTitleTextView.setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.GONE);
        mTitleTextView.setText(R.string.ptr_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int offset, int refreshOffset) {
        // Only while the finger pulls: the text says whether letting go now would refresh.
        if (isUnderTouch && !frame.isRefreshing()) {
            mTitleTextView.setText(offset >= refreshOffset ? R.string.ptr_release_to_refresh : R.string.ptr_pull_down);
        }
    }
}
