/*
 * Screen that shows either the stored step goal or the step record, chosen by the int KEY_DATA
 * extra. The close button posts a dialog-finish message on the event bus and then finishes, so
 * listeners learn that the screen closed.
 */
package com.teldalia.zeround2.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

public class RecordGoalActivity extends Activity implements View.OnClickListener {

    /**
     * Values of the KEY_DATA extra; any value other than TYPE_RECORD shows the goal.
     */
    public static final int TYPE_GOAL = 0;
    public static final int TYPE_RECORD = 1;

    private View goal_view;
    private View record_view;
    private TextView goal_tv;
    private TextView record_tv;
    private ImageView img_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_record);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // The event is posted before finish; leaving with the system back key posts
                // nothing, since only this button sends it.
                MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DIALOG_FINISH);
                EventBusManager.postMsgEvent(messageEvent);
                finish();
                break;
            default:
                break;
        }
    }

    private void init() {
        goal_view = findViewById(R.id.goal_view);
        record_view = findViewById(R.id.record_view);
        goal_tv = (TextView) findViewById(R.id.goal_tv);
        record_tv = (TextView) findViewById(R.id.record_tv);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        // A missing extra falls back to TYPE_GOAL.
        int type = getIntent().getIntExtra("KEY_DATA", TYPE_GOAL);
        if (TYPE_RECORD == type) {
            // Only this branch changes visibility; the goal branch keeps the visibility the layout
            // sets.
            goal_view.setVisibility(View.GONE);
            record_view.setVisibility(View.VISIBLE);
            // Count and label go on two lines, so a stored record of 10000 shows as 10000 with the
            // steps text below it.
            String strRecord = MySharedPreferences.GetRecord() + "\n" + getString(R.string.steps);
            record_tv.setText(strRecord);
        } else {
            String strGoal = MySharedPreferences.GetStep() + "\n" + getString(R.string.steps);
            goal_tv.setText(strGoal);
        }
    }
}
