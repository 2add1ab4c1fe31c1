/*
 * Shows and edits five daily goals (steps, distance, calories, activity time and sleep) and saves
 * them to a server and then to a paired wearable. The current values live as strings in mStrValue.
 * setGoalsValue fills them from MySharedPreferences, and picker and wearable goal-change events
 * arriving through EventBusManager overwrite them. On creation the stored goals are shown first,
 * then refreshed either from the wearable over the bus or from the server for today. Save uploads
 * the goals; on success it stores them locally and posts a pedometer-goal message, and once that
 * is acknowledged it posts a separate sleep-goal message.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.PedoGoalInfo;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.GoalInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GoalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Picker type codes passed to MainActivity.ShowPicker, one per goal row.
     */
    public static final int TYPE_STEP = 1;
    public static final int TYPE_DISTANCE = 2;
    public static final int TYPE_CALORIES = 3;
    public static final int TYPE_ACTIVITY = 4;
    public static final int TYPE_SLEEP = 5;
    private final String TAG = GoalFragment.class.getSimpleName();
    private MainActivity mainActivity;
    private ViewStub mViewStub;
    private TextView mTextTittle;
    private ImageButton mBtnBack;
    private Button mBtnSave;
    private String[] strings;
    private ImageView mStepIcon, mDistanceIcon, mCaloriesIcon,
            mActivityIcon, mSleepIcon;
    private View mStepView, mDistanceView, mCaloriesView, mActivityView, mSleepView;
    private TextView mStepTv, mDistanceTv, mCaloriesTv, mActivityTv, mSleepTv;
    private TextView mStepValueTv, mDistanceValueTv, mCaloriesValueTv, mActivityValueTv, mSleepValueTv;

    private TextView mDisUnitTv;
    /**
     * Goal texts by index: 0 steps, 1 distance in the displayed unit with one decimal, 2 calories,
     * 3 activity duration, 4 sleep in hours. Save parses every slot as a number, so each must hold
     * numeric text when Save is pressed.
     */
    private String[] mStrValue;
    /**
     * Becomes true once any picker value arrives, so later get-goal success events stop reloading
     * from preferences and the unsaved picks stay on screen. Nothing in this class sets it back to
     * false.
     */
    private boolean ignoreGetPedoGoal = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_goal, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events reach onEventMainThread only between onStart and onStop, so a wearable or
        // picker reply posted after onStop is not seen here.
        EventBusManager.register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus for the key listener to receive key
        // events. Only ACTION_UP of back is consumed; the down event is passed on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // swallow the back key on this screen
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Row clicks only open the picker. The shown values change through the *_TARGET events
        // handled in onEventMainThread.
        switch (v.getId()) {
            case R.id.step_view:
                mainActivity.ShowPicker(TYPE_STEP);
                break;
            case R.id.distance_view:
                mainActivity.ShowPicker(TYPE_DISTANCE);
                break;
            case R.id.calories_view:
                mainActivity.ShowPicker(TYPE_CALORIES);
                break;
            case R.id.activity_View:
                mainActivity.ShowPicker(TYPE_ACTIVITY);
                break;
            case R.id.sleep_view:
                mainActivity.ShowPicker(TYPE_SLEEP);
                break;
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_save:
                onClickSaveButton();
                break;
            default:
                break;
        }

    }

    /**
     * The back button is hidden in init but keeps its listener. The picker is closed before the
     * fragment is replaced with SettingsFragment.
     */
    private void onClickBackButton() {
        mainActivity.ClosePicker();
        changeFragment(new SettingsFragment());
    }

    private void onClickSaveButton() {
        mainActivity.showSaveProgress();
        mainActivity.ClosePicker();


        // If the step, distance or calorie text differs from the stored target, SetGoal(0) is
        // written before uploading. The distance text is in the displayed unit.
        if (MySharedPreferences.GetStep() != Integer.valueOf(mStrValue[0])
                || ((ZeApplication) getActivity().getApplication()).nDistanceTarget != Float.parseFloat(mStrValue[1])
                || ((ZeApplication) getActivity().getApplication()).nCalorieTarget != Integer
                .valueOf(mStrValue[2])) {
            MySharedPreferences.SetGoal(0);
        }

        // The goal day is today's date as yyyy-MM-dd in the device's default time zone.
        SimpleDateFormat si = new SimpleDateFormat("yyyy-MM-dd");
        String day = si.format(new Date());
        GoalInfo info = new GoalInfo();
        info.day = day;
        info.steps =Integer.valueOf(mStrValue[0]);
        // The server takes distance in whole meters. Metric "5.0" becomes 5000. Imperial text is
        // in miles, so it is converted to km with MilesToKm before the ×1000. The int cast
        // truncates any fraction of a meter.
        if(MySharedPreferences.GetUnitType()==BTProtocolConst.Unit.METRIC) {
            info.distance = (int) (Float.parseFloat(mStrValue[1]) * 1000);
        }
        else{
            float disGoal = Float.parseFloat(mStrValue[1]);
            info.distance = (int) (UnitChangeUtils.MilesToKm(disGoal) * 1000);
        }
        info.calories =Integer.valueOf(mStrValue[2]);
        info.activityDuration =Integer.valueOf(mStrValue[3]);
        // Sleep is sent in minutes: "7.5" hours gives 450.
        info.sleepDuration =(int)(Float.parseFloat(mStrValue[4])*60);
        // Preferences are updated only inside uploadGoals' success callback, so a failed upload
        // leaves the stored goals unchanged.
        uploadGoals(info);
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            // Picker results store the raw event text in their slot and label, and set
            // ignoreGetPedoGoal. The activity and sleep cases write slots 3 and 4 respectively,
            // whatever their order here.
            case MessageEvent.MSG_ID_STEP_TARGET:
                ignoreGetPedoGoal = true;
                mStrValue[0] = event.getString("KEY_DATA", "");
                mStepValueTv.setText(mStrValue[0]);
                break;
            case MessageEvent.MSG_ID_DISTANCE_TARGET:
                ignoreGetPedoGoal = true;
                mStrValue[1] = event.getString("KEY_DATA", "");
                mDistanceValueTv.setText(mStrValue[1]);
                break;
            case MessageEvent.MSG_ID_CALORIES_TARGET:
                ignoreGetPedoGoal = true;
                mStrValue[2] = event.getString("KEY_DATA", "");
                mCaloriesValueTv.setText(mStrValue[2]);
                break;
            case MessageEvent.MSG_ID_SLEEP_TARGET:
                ignoreGetPedoGoal = true;
                mStrValue[4] = event.getString("KEY_DATA", "");
                mSleepValueTv.setText(mStrValue[4]);
                break;
            case MessageEvent.MSG_ID_ACTIVITY_TARGET:
                ignoreGetPedoGoal = true;
                mStrValue[3] = event.getString("KEY_DATA", "");
                mActivityValueTv.setText(mStrValue[3]);
                break;
            case MessageEvent.MSG_ID_GET_SLEEP_GOAL_SUCCESS:
            case MessageEvent.MSG_ID_GET_PEDO_GOAL_SUCCESS:
                // Both get-success events reload everything from preferences, which shows whatever
                // the sender stored. This is skipped once a pick has been made.
                if(!ignoreGetPedoGoal){
                    setGoalsValue();
                }
                break;
            case MessageEvent.MSG_ID_PEDO_GOAL_CHANGE:
            {
                // Events 1089 to 1093 set mStrValue as the pickers do, so Save sends the watch's goals.
                int steGoal = event.getInt("KEY_STEPS_GOAL", 0);
                mStrValue[0] = String.valueOf(steGoal);
                mStepValueTv.setText(mStrValue[0]);
            }
            break;
            case MessageEvent.MSG_ID_DIS_GOAL_CHANGE:
            {
                // The watch's worker has stored the goal in km; shown in the unit in use.
                updateDistanceUI();
            }
            break;
            case MessageEvent.MSG_ID_CAL_GOAL_CHANGE:
            {
                int calGoal = event.getInt("KEY_CAL_GOAL", 0);
                mStrValue[2] = String.valueOf(calGoal);
                mCaloriesValueTv.setText(mStrValue[2]);
            }
            break;
            case MessageEvent.MSG_ID_ACTIVITY_TIME_GOAL_CHANGE:
            {
                float activityGoal = event.getFloat("KEY_ACTIVITY_GOAL", 0);
                // The float minutes are truncated, so 30.9 becomes "30".
                mStrValue[3] = String.valueOf((int) activityGoal);
                mActivityValueTv.setText(mStrValue[3]);
            }
            break;
            case MessageEvent.MSG_ID_SLEEP_GOAL_CHANGE:
            {
                float sleepGoal = event.getFloat("KEY_SLEEP_GOAL", 0);
                // Minutes become hours, so 450 becomes 7.5. The slot keeps the full float text,
                // while the label is rounded to one decimal using the default locale.
                mStrValue[4] = String.valueOf(sleepGoal / 60);
                mSleepValueTv.setText(String.format("%.1f", sleepGoal / 60));
            }
            break;
            case MessageEvent.MSG_ID_UNIT_TYPE_CHANGE:
            {
                boolean isMetric = event.getBoolean("KEY_DATA", true);
                switchUnit(isMetric);
            }
            break;
            case MessageEvent.MSG_ID_SET_PEDO_GOAL_SUCCESS:
            {
                // Second step of the save chain, run after the pedometer goals are acknowledged.
                // The sleep goal goes out in minutes taken from mStrValue[4], e.g. "7.5" becomes
                // 450, with KEY_DATA fixed at 0.
                MessageEvent messageSleepTarget = new MessageEvent(MessageEvent.MSG_ID_SET_SLEEP_GOAL);
                messageSleepTarget.putInt("KEY_DATA", 0);
                messageSleepTarget.putInt("KEY_DATA2", (int) (Float.parseFloat(mStrValue[4])*60));
                EventBusManager.postMsgEvent(messageSleepTarget);
            }
            break;
            default:
                break;
        }

    }

    private void switchUnit(boolean mIsMetric) {
            // The parameter is not used. The unit comes from MySharedPreferences.isMetric(), so
            // the preference must already hold the new unit when this event arrives.
            updateDistanceUI();
    }


    private void init(View newLayout) {
        strings = new String[]{getResources().getString(R.string.steps),
                getResources().getString(R.string.distance),
                getResources().getString(R.string.calories),
                getResources().getString(R.string.activity),
                getResources().getString(R.string.sleep),};
        // First fill of the slots. The sleep slot holds the raw stored value here and is replaced
        // with its hours form when setGoalsValue runs at the end of init.
        mStrValue = new String[]{String.valueOf(MySharedPreferences.GetStep()), String.valueOf(MySharedPreferences.GetDistance()),
                String.valueOf(MySharedPreferences.GetCalories()), String.valueOf(MySharedPreferences.GetActivityTime()),
                String.valueOf(MySharedPreferences.GetSleep())};
        mainActivity = (MainActivity) getActivity();
        //top bar
        mBtnBack = (ImageButton) newLayout.findViewById(R.id.btn_back);
        mBtnBack.setVisibility(View.INVISIBLE);
        mTextTittle = (TextView) newLayout.findViewById(R.id.text_tittle);
        mViewStub = (ViewStub) newLayout.findViewById(R.id.btn_save);
        // The save button sits in a ViewStub with the same id. Inflating replaces the stub, so the
        // button is looked up in the inflated view.
        mBtnSave = (Button) mViewStub.inflate().findViewById(R.id.btn_save);

        // main content
        mStepView = newLayout.findViewById(R.id.step_view);
        mStepIcon = (ImageView) newLayout.findViewById(R.id.step_icon);
        mStepTv = (TextView) newLayout.findViewById(R.id.step_tv);
        mStepValueTv = (TextView) newLayout.findViewById(R.id.step_value_tv);

        mDistanceView = newLayout.findViewById(R.id.distance_view);
        mDistanceIcon = (ImageView) newLayout.findViewById(R.id.distance_icon);
        mDistanceTv = (TextView) newLayout.findViewById(R.id.distance_tv);
        mDistanceValueTv = (TextView) newLayout.findViewById(R.id.distance_value_tv);
        mDisUnitTv = (TextView) newLayout.findViewById(R.id.dis_unit_tv);

        mCaloriesView = newLayout.findViewById(R.id.calories_view);
        mCaloriesIcon = (ImageView) newLayout.findViewById(R.id.calories_icon);
        mCaloriesTv = (TextView) newLayout.findViewById(R.id.calories_tv);
        mCaloriesValueTv = (TextView) newLayout.findViewById(R.id.calories_value_tv);

        mActivityView = newLayout.findViewById(R.id.activity_View);
        mActivityIcon = (ImageView) newLayout.findViewById(R.id.activity_icon);
        mActivityTv = (TextView) newLayout.findViewById(R.id.activity_tv);
        mActivityValueTv = (TextView) newLayout.findViewById(R.id.activity_value_tv);

        mSleepView = newLayout.findViewById(R.id.sleep_view);
        mSleepIcon = (ImageView) newLayout.findViewById(R.id.sleep_icon);
        mSleepTv = (TextView) newLayout.findViewById(R.id.sleep_tv);
        mSleepValueTv = (TextView) newLayout.findViewById(R.id.sleep_value_tv);


        mTextTittle.setText(getResources().getString(R.string.activity_goals));
        // set listener
        mBtnBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        // set listener on content
        mStepView.setOnClickListener(this);
        mDistanceView.setOnClickListener(this);
        mCaloriesView.setOnClickListener(this);
        mActivityView.setOnClickListener(this);
        mSleepView.setOnClickListener(this);
        // set data to each item
        mStepIcon.setImageResource(R.drawable.icon_steps);
        mDistanceIcon.setImageResource(R.drawable.icon_distance);
        mCaloriesIcon.setImageResource(R.drawable.icon_calories);
        mActivityIcon.setImageResource(R.drawable.icon_time);
        mSleepIcon.setImageResource(R.drawable.icon_sleep1);
        // text for each item
        mStepTv.setText(strings[0]);
        mDistanceTv.setText(strings[1]);
        mCaloriesTv.setText(strings[2]);
        mActivityTv.setText(strings[3]);
        mSleepTv.setText(strings[4]);

        // Stored goals appear at once. If the wearable link is available, its goals are requested
        // over the bus and answered by the GET_*_SUCCESS events. Otherwise today's goals are
        // downloaded from the server.
        setGoalsValue();

        if (WearableManager.getInstance().isAvailable()) {
            EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_PEDO_GOAL);
            EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_SLEEP_GOAL);
        } else {
            getGoals(new Date());
        }
    }

    @Override
    protected void changeFragment(Fragment targetFragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // Zero for all four enter, exit, pop-enter and pop-exit animations, so the swap is
        // instant.
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.content_frame, targetFragment);
        fragmentTransaction.commit();
    }

    /**
     * Downloads the goals for the given day and caches them in preferences before redrawing.
     * Progress is dismissed on every outcome, including replies that are ignored.
     */
    private void getGoals(Date date) {
        SimpleDateFormat si = new SimpleDateFormat("yyyy-MM-dd");
        String day = si.format(date);
        try {
            ZeHttpClient.getInstance().getGoals(MySharedPreferences.GetToken(), day,
                    new ZeHttpClient.IZeHttpClientListener() {

                        @Override
                        public void onResponse(String response) {
                            mainActivity.dismissProgress();
                            // Replies without "day" are ignored. Distance arrives in meters and is
                            // stored in km, so 5000 becomes 5.0.
                            if (response.contains("day")) {
                                GoalInfo goalInfo = GoalInfo.parse(response);
                                MySharedPreferences.SetStep(goalInfo.steps);
                                MySharedPreferences.SetDistance(goalInfo.distance / 1000F);
                                MySharedPreferences.SetCalories(goalInfo.calories);
                                MySharedPreferences.SetActivityTime(goalInfo.activityDuration);
                                MySharedPreferences.SetSleep(goalInfo.sleepDuration);

                                // The callback may run off the main thread, so views are only
                                // touched through the UI thread.
                                runOnUiThread(() -> setGoalsValue());

                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            Log.w(TAG, "onError : " + message);
                            // The fragment may be detached by the time the error arrives; in that
                            // case nothing is shown or dismissed.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setGoalsValue();
                                    }
                                });

                                mainActivity.showToast(message);
                                mainActivity.dismissProgress();
                            }

                        }

                    });

        } catch (Exception e) {
            // An exception while starting the request only dismisses progress; init has already
            // shown the stored goals.
            Log.w(TAG, "Error : " + e.getMessage());
            mainActivity.dismissProgress();
        }
    }

    /**
     * Sends the goals to the server. Only after the server accepts them are the pedometer goals
     * posted to the bus for the wearable and all five goals cached in preferences. The
     * PedoGoalInfo carries no sleep value; sleep follows once SET_PEDO_GOAL_SUCCESS arrives. Its
     * distance is in meters, as sent to the server.
     */
    private void uploadGoals(final GoalInfo info) {
        mainActivity.showProgress();
        ZeHttpClient.getInstance().uploadGoals(MySharedPreferences.GetToken(), ZeApplication.getInstance()
                .getClientInfo(), info, new ZeHttpClient.IZeHttpClientListener() {

            @Override
            public void onResponse(String response) {

                PedoGoalInfo pedoGoalInfo = new PedoGoalInfo();
                pedoGoalInfo.pedoGaol = info.steps;
                pedoGoalInfo.disGoal = info.distance;
                pedoGoalInfo.calGoal =  info.calories;
                pedoGoalInfo.timeGoal =  info.activityDuration;

                MessageEvent messagePedoGoal = new MessageEvent(MessageEvent.MSG_ID_SET_PEDO_GOAL);
                messagePedoGoal.putSerializable("KEY_DATA", pedoGoalInfo);
                EventBusManager.postMsgEvent(messagePedoGoal);

                mainActivity.dismissProgress();
                MySharedPreferences.SetStep(info.steps);
                MySharedPreferences.SetDistance(info.distance / 1000F);
                MySharedPreferences.SetCalories(info.calories);
                MySharedPreferences.SetActivityTime(info.activityDuration);
                MySharedPreferences.SetSleep(info.sleepDuration);
                // The toast reads resources, so it is run on the UI thread.
                runOnUiThread(() -> showToast(getResources().getString(R.string.goal_save)));
            }

            @Override
            public void onError(int code, String message) {
                // On failure nothing is cached or posted, so the screen keeps the unsaved values.
                mainActivity.dismissProgress();
                mainActivity.showToast(message);
                Log.w(TAG, "onError : " + message);
            }
        });
    }


    /**
     * Rebuilds every slot from preferences. Sleep is converted from minutes to hours, so 450
     * becomes "7.5". Distance is then reformatted by updateDistanceUI.
     */
    private void setGoalsValue() {

        mStrValue = new String[]{String.valueOf(MySharedPreferences.GetStep()), String.valueOf(MySharedPreferences.GetDistance()),
                String.valueOf(MySharedPreferences.GetCalories()), String.valueOf(MySharedPreferences.GetActivityTime()),
                String.valueOf(MySharedPreferences.GetSleep() / 60.0f)};


        mStepValueTv.setText(mStrValue[0]);
        updateDistanceUI();
        mCaloriesValueTv.setText(mStrValue[2]);
        mActivityValueTv.setText(mStrValue[3]);
        mSleepValueTv.setText(mStrValue[4]);

        // Picker positions are only pushed when the first four slots are non-empty; the sleep slot
        // is not checked.
        if (!mStrValue[0].equals("") && !mStrValue[1].equals("") && !mStrValue[2].equals("") && !mStrValue[3].equals("")) {

            // Picker index per goal: 8000 steps gives 7, distance "5.0" gives 5 (no minus one),
            // 300 calories gives 2, 30 activity gives 5, and 7.5 hours of sleep gives 14. A value
            // below the first step yields -1.
            int[] nGoal = {Integer.valueOf(mStrValue[0]) / 1000 - 1,
                    (int) Float.parseFloat(mStrValue[1]) ,
                    Integer.valueOf(mStrValue[2]) / 100 - 1,
                    Integer.valueOf(mStrValue[3]) / 5 - 1,
                    (int)(Float.parseFloat(mStrValue[4]) / 0.5) - 1};

            mainActivity.setGoalPosition(nGoal);
        }
    }

    private void updateDistanceUI(){
        // Preferences hold distance in km; only the displayed text and mStrValue[1] change with
        // the unit.
        if (MySharedPreferences.isMetric()) {
            mDisUnitTv.setText(getString(R.string.km));
            // Locale.US keeps a dot as the decimal mark, so Float.parseFloat in save and in
            // setGoalsValue works on any device locale. For example, 5.0 km becomes "5.0".
            mStrValue[1] = String.format(Locale.US, "%.1f",MySharedPreferences.GetDistance());
            mDistanceValueTv.setText(mStrValue[1]);

        }
        else {
            float goalMile = (UnitChangeUtils.kmToMiles((MySharedPreferences.GetDistance())));
            mStrValue[1] = String.format(Locale.US, "%.1f",goalMile);
            mDisUnitTv.setText(getString(R.string.mile));
            mDistanceValueTv.setText(mStrValue[1]);
        }
    }

}
