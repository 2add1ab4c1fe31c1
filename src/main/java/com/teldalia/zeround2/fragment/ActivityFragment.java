/*
 * Shows a daily activity dashboard with a banner carousel, a date navigator and a reorderable card
 * list for steps, distance, calories, activity time, sleep and an optional heart rate card. Card
 * values for the selected day come from three places: watch replies to event-bus requests, handled
 * in onEventMainThread; values cached in shared preferences; and server summaries, fetched when
 * the day is not today or the watch is unavailable. Each set*Value method writes into an item
 * object that dataList shares with the adapter, then notifies the adapter to redraw. The card
 * order is stored in preferences as a list of item codes and rebuilt from there when the view is
 * created.
 */
package com.teldalia.zeround2.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DataView;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.GlideImageLoader;
import com.teldalia.zeround2.Utility.GsonUtil;
import com.teldalia.zeround2.Utility.ItemTouchListencer;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.PtrClassicUIHeader;
import com.teldalia.zeround2.Utility.SleepUtils;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.ActivityHourData;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.BannerData;
import com.teldalia.zeround2.client.json.DailyDataSum;
import com.teldalia.zeround2.client.json.ItemPosition;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.fragment.activity.ActivityItemData;
import com.teldalia.zeround2.fragment.activity.HeartRateItemData;
import com.teldalia.zeround2.fragment.activity.ProgressItemData;
import com.teldalia.zeround2.service.DeviceService;
import com.mediatek.wearable.WearableManager;
import com.youth.banner.Banner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * runOnUiThread, getDateFormatType and the DATE_FORMAT_* constants are used unqualified and are
 * not declared here, so they come from BaseFragment's hierarchy.
 */
public class ActivityFragment extends BaseFragment {

    private final String TAG = ActivityFragment.class.getSimpleName();

    /**
     * Item codes kept in each card's itemValue. They are both the persisted card order and the
     * adapter's stable ids, so renumbering them would scramble orders that are already saved.
     */
    private static final int ITEM_STEP = 0;
    private static final int ITEM_DISTANCE = 1;
    private static final int ITEM_CALORIES = 2;
    private static final int ITEM_TIME = 3;
    private static final int ITEM_SLEEP = 4;
    private static final int ITEM_HEART_RATE = 5;

    private RecyclerView mRecyclerView;
    private MyRecycleViewAdapter mRecycleViewAdapter;
    private TextView text_date, text_today;
    private ImageButton btn_aft;

    private ProgressItemData stepData;
    private ProgressItemData distanceData;
    private ProgressItemData caloriesData;
    private ProgressItemData timeData;
    private ProgressItemData sleepData;
    private HeartRateItemData heartRateData;
    /**
     * Cards in display order. It holds the same objects as the item fields above, so a setter that
     * changes a field changes the card on screen. The heart rate card is added or removed here by
     * updateLastHeartRate.
     */
    private List<ActivityItemData> dataList;

    private PtrFrameLayout mRefreshLayout;
    private RelativeLayout mUpdateView;
    /**
     * Only init sets this, from the host activity. The firmware event shows the update view
     * without changing the flag, so the next onResume applies this value again.
     */
    private boolean isNeedUpdate;

    private Banner banner;
    private List<BannerData> banners;
    /**
     * Selected day. Its time of day is kept when moving by days, and the date picker keeps its
     * hour.
     */
    private Calendar calendar;
    /**
     * Built by the field initializer, before onCreateView runs. init attaches the listener before
     * the first requestSleep call, and only the sleep callback is acted on.
     */
    ActivityHourData hourData = new ActivityHourData(ZeApplication.getInstance());

    /**
     * Sends five requests to the watch without waiting for answers. The replies come back as
     * *_SUCCESS events, which reach onEventMainThread only while the fragment is registered, that
     * is, between onStart and onStop.
     */
    private void requestDataFromDevice() {
        EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_SUPPORT_FUNCTION);
        EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO);
        EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_HEART_RATE);
        EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_PEDO_GOAL);
        EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_SLEEP_GOAL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_activity, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusManager.register(this);
        DeviceService.getInstance().syncHeartRateHistory();
        requestDataFromDevice();
        banner.startAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isNeedUpdate) {
            mUpdateView.setVisibility(View.VISIBLE);
        } else {
            mUpdateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
        banner.stopAutoPlay();
    }

    /**
     * Opens the heart history screen for the selected day, passed under KEY_DATA.
     */
    private void onClickHeartView() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA", calendar.getTime());
        HeartHistoryFragment fragment = new HeartHistoryFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    /**
     * Moves forward one whole day, keeping the time of day. updateDateUi hides this button when
     * the day is today, so the user cannot step past today.
     */
    private void onClickAfterButton() {
        calendar.add(Calendar.DATE, 1);
        updateDateUi();
        refreshData();
    }

    /**
     * Moves back one day. There is no lower bound.
     */
    private void onClickPreviousButton() {
        calendar.add(Calendar.DATE, -1);
        updateDateUi();
        refreshData();
    }

    /**
     * Passes the last step count and sport seconds cached from the watch, whatever day is
     * selected.
     */
    private void onClickShareButton() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA", calendar.getTime());
        bundle.putInt("KEY_DATA2", MySharedPreferences.GetLastStep());
        bundle.putInt("KEY_DATA3", MySharedPreferences.GetLastSportSecond());

        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(bundle);
        changeFragment(shareFragment);
    }

    /**
     * Opens the day view for steps. KEY_DATA2 is added only when the watch link is available,
     * otherwise the key is absent from the bundle.
     */
    private void onClickSetProgress() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_MODE", DataView.MODE_DAY);
        bundle.putInt("KEY_TYPE", DataView.TYPE_STEP);
        bundle.putSerializable("KEY_DATA", calendar.getTime());
        int lastStep = 0;
        if (WearableManager.getInstance().isAvailable()) {
            lastStep = MySharedPreferences.GetLastStep();
            bundle.putInt("KEY_DATA2", lastStep);
        }
        DataFragment dataStep = new DataFragment();
        dataStep.setArguments(bundle);
        changeFragment(dataStep);
    }

    /**
     * Same as the step card but with the distance type. It still passes the cached step count, not
     * a distance.
     */
    private void onClickDistanceProgress() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_MODE", DataView.MODE_DAY);
        bundle.putInt("KEY_TYPE", DataView.TYPE_DISTANCE);
        bundle.putSerializable("KEY_DATA", calendar.getTime());
        int lastStep = 0;
        if (WearableManager.getInstance().isAvailable()) {
            lastStep = MySharedPreferences.GetLastStep();
            bundle.putInt("KEY_DATA2", lastStep);
        }
        DataFragment dataDistance = new DataFragment();
        dataDistance.setArguments(bundle);
        changeFragment(dataDistance);
    }

    /**
     * Same as the step card but with the calories type, again passing the cached step count.
     */
    private void onClickCaloriesProgress() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_MODE", DataView.MODE_DAY);
        bundle.putInt("KEY_TYPE", DataView.TYPE_CALORIES);
        bundle.putSerializable("KEY_DATA", calendar.getTime());
        int lastStep = 0;
        if (WearableManager.getInstance().isAvailable()) {
            lastStep = MySharedPreferences.GetLastStep();
            bundle.putInt("KEY_DATA2", lastStep);
        }
        DataFragment dataCalories = new DataFragment();
        dataCalories.setArguments(bundle);
        changeFragment(dataCalories);
    }

    /**
     * Same pattern, passing the cached sport seconds under KEY_DATA2 only when the watch link is
     * available.
     */
    private void onClickTimeProgress() {
        int lastSportSecond = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_MODE", DataView.MODE_DAY);
        bundle.putInt("KEY_TYPE", DataView.TYPE_TIME);
        bundle.putSerializable("KEY_DATA", calendar.getTime());
        if (WearableManager.getInstance().isAvailable()) {
            lastSportSecond = MySharedPreferences.GetLastSportSecond();
            bundle.putInt("KEY_DATA2", lastSportSecond);
        }
        DataFragment dataTime = new DataFragment();
        dataTime.setArguments(bundle);
        changeFragment(dataTime);
    }

    /**
     * For today the sleep screen gets no arguments. For any other day the date is passed under
     * KEY_DATA.
     */
    private void onClickSleepProgress() {

        if (DateUtil.isToday(calendar.getTime())) {
            changeFragment(new SleepDataFragment());
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_DATA", calendar.getTime());
            SleepDataFragment sleepDataFragment = new SleepDataFragment();
            sleepDataFragment.setArguments(bundle);
            changeFragment(sleepDataFragment);
        }
    }

    /**
     * The hour of the current selection is kept, so a newly picked date lands on the same hour.
     * Example: 14:35 on 5 March, then picking 2 March, gives 2 March 00:00 plus 14 h = 14:00, so
     * the minutes are dropped.
     */
    private void onClickTodayText() {

        final int nYear = calendar.get(Calendar.YEAR);
        final int nMonth = calendar.get(Calendar.MONTH);
        final int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int nHour = calendar.get(Calendar.HOUR_OF_DAY);

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The chosen date is rebuilt as a dd-MM-yyyy string and parsed back. The month is
                // 0-based, hence the +1. If parsing fails, date stays null and the selection is
                // left unchanged.
                String strDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", year);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = sdf.parse(strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    calendar.setTime(date);
                    calendar.add(Calendar.HOUR_OF_DAY, nHour);
                    updateDateUi();
                    refreshData();
                }
            }
        }, nYear, nMonth, nDay);
        // Caps the picker at the current moment so the user cannot choose a future day.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    /**
     * When the heart function flag is set, the heart card is inserted at the top if it is missing,
     * the new order is persisted, and the last stored reading is copied in. When the flag is
     * clear, the card is removed and the order is persisted. The adapter is notified in both
     * branches.
     */
    private void updateLastHeartRate() {
        if (MySharedPreferences.GetFunctionHeart()) {
            if (!dataList.contains(heartRateData)) {
                dataList.add(0, heartRateData);
                saveItemPosition();
            }
            MySharedPreferences.LastHeartRate last = MySharedPreferences.getLastHeartRate();
            heartRateData.rate = last.rate;
            heartRateData.date = last.date;

        } else {
            if (dataList.contains(heartRateData)) {
                dataList.remove(heartRateData);
                saveItemPosition();
            }
        }
        mRecycleViewAdapter.notifyDataSetChanged();
    }

    /**
     * Handles bus messages by id. The R.id values msg_update_last_heart_rate and msg_ble_connected
     * also serve as message ids here.
     */
    public void onEventMainThread(MessageEvent event) {

        switch (event.getMessageId()) {

            case MessageEvent.MSG_ID_GET_SUPPORT_FUNCTION_SUCCESS:
            case R.id.msg_update_last_heart_rate:
                updateLastHeartRate();
                break;

            case MessageEvent.MSG_ID_GET_SLEEP_GOAL_SUCCESS:
                // A goal reply replaces only the total. The current sleep value is kept.
                setSleepValue(sleepData.value, event.getFloat("KEY_SLEEP_GOAL", 0));
                break;

            case MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO_SUCCESS: {

                // The counts are always cached in preferences, but the cards change only when
                // today is selected, so a past day on screen is not overwritten by live counts.
                // The activity goal is stored in minutes and multiplied by 60 to get seconds.
                int nStep = event.getInt("KEY_DATA", 0);
                int nSportSecond = event.getInt("KEY_DATA2", 0);

                MySharedPreferences.SetLastStep(nStep);
                MySharedPreferences.SetLastSportSecond(nSportSecond);

                if (DateUtil.isToday(calendar.getTime())) {

                    setStepValue(nStep, MySharedPreferences.GetStep());
                    setCaloriesValue(UnitChangeUtils.stepToCalories(nStep, getActivity()), MySharedPreferences.GetCalories());
                    setDistanceValue(UnitChangeUtils.stepToDistance(nStep, getActivity()), MySharedPreferences.GetDistance());
                    setTimeValue(nSportSecond, MySharedPreferences.GetActivityTime() * 60);
                }
            }
            break;

            case MessageEvent.MSG_ID_MSG_ID_GET_UPDATE_FIRMWARE:
                mUpdateView.setVisibility(View.VISIBLE);
                break;

            // Replaces all four totals and keeps each card's current value. Example: an activity
            // goal of 30 becomes a total of 1800 seconds.
            case MessageEvent.MSG_ID_GET_PEDO_GOAL_SUCCESS: {

                int nStepsGoal = event.getInt("KEY_STEPS_GOAL", 0);
                int nCalGoal = event.getInt("KEY_CAL_GOAL", 0);
                int nActivityGoal = event.getInt("KEY_ACTIVITY_GOAL", 0);
                float nDisGoal = event.getFloat("KEY_DIS_GOAL", 0);

                setStepValue(stepData.value, nStepsGoal);
                setCaloriesValue(caloriesData.value, nCalGoal);
                setDistanceValue(distanceData.value, nDisGoal);
                setTimeValue(timeData.value, nActivityGoal * 60);
            }
            break;

            case MessageEvent.MSG_ID_PEDO_GOAL_CHANGE: {

                int nStepsGoal = event.getInt("KEY_STEPS_GOAL", 0);
                setStepValue(stepData.value, nStepsGoal);
            }
            break;

            case MessageEvent.MSG_ID_CAL_GOAL_CHANGE: {

                int nCalGoal = event.getInt("KEY_CAL_GOAL", 0);
                setCaloriesValue(caloriesData.value, nCalGoal);
            }
            break;

            // The goal arrives as a float number of minutes and is converted to seconds for
            // setTimeValue.
            case MessageEvent.MSG_ID_ACTIVITY_TIME_GOAL_CHANGE: {

                float nActivityGoal = event.getFloat("KEY_ACTIVITY_GOAL", 0);
                setTimeValue(timeData.value, nActivityGoal * 60);
            }
            break;

            case MessageEvent.MSG_ID_DIS_GOAL_CHANGE: {

                float nDisGoal = event.getFloat("KEY_DIS_GOAL", 0);
                setDistanceValue(distanceData.value, nDisGoal);
            }
            break;

            case MessageEvent.MSG_ID_SLEEP_GOAL_CHANGE: {

                float nSleepGoal = event.getFloat("KEY_SLEEP_GOAL", 0);
                setSleepValue(sleepData.value, nSleepGoal);
            }
            break;

            // switchUnit only redraws. setDistanceValue reads the unit from preferences each time,
            // so the stored unit is what decides the display.
            case MessageEvent.MSG_ID_UNIT_TYPE_CHANGE: {

                boolean bIsMetric = event.getBoolean("KEY_DATA", true);
                switchUnit(bIsMetric);
            }
            break;

            // After a reconnect the same five requests are sent again to refill the cards.
            case R.id.msg_ble_connected:
                requestDataFromDevice();
                break;

            default:
                break;
        }
    }

    /**
     * The argument is not read. refreshData rebuilds every card, and the distance text takes its
     * unit from preferences.
     */
    private void switchUnit(boolean bIsMetric) {
        refreshData();
    }

    @Override
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetHeight = scaleBitmapImage.getHeight();
        int targetWidth = scaleBitmapImage.getWidth();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float)targetWidth-1)/2, ((float)targetHeight-1)/2, (Math.min(((float)targetWidth), ((float)targetHeight))/2)-3, Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    /**
     * Order matters here. The calendar and the views must exist before updateDateUi runs.
     * initRecyclerView creates the items and the adapter that every setter notifies. The sleep
     * listener is attached before refreshData, which calls requestSleep.
     */
    private void init(View newLayout) {

        // This cast requires the host activity to be MainActivity.
        isNeedUpdate = ((MainActivity)getActivity()).isNeedUpdate();
        initBanners(newLayout);

        mUpdateView = (RelativeLayout) newLayout.findViewById(R.id.update_view);
        mUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(new FirmwareFragment());
            }
        });

        calendar = Calendar.getInstance();
        text_today = (TextView) newLayout.findViewById(R.id.text_today);
        text_today.setOnClickListener(v -> onClickTodayText());
        text_date = (TextView) newLayout.findViewById(R.id.text_date);

        ImageButton btn_share = (ImageButton) newLayout.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(v -> onClickShareButton());

        btn_aft = (ImageButton) newLayout.findViewById(R.id.btn_aft);
        btn_aft.setOnClickListener(v -> onClickAfterButton());

        ImageButton btn_pre = (ImageButton) newLayout.findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(v -> onClickPreviousButton());

        initRefreshLayout(newLayout);
        initRecyclerView(newLayout);

        updateDateUi();

        // Only sleep results are used. The step, distance, calories and time callbacks are
        // deliberately empty.
        hourData.setListener(new ActivityHourData.OnDataChangeListener() {
            @Override
            public void onStep(Date date, int total, List<Integer> hours) {

            }

            @Override
            public void onStepFail(Date date) {

            }

            @Override
            public void onDistance(Date date, int total, List<Integer> hours) {

            }

            @Override
            public void onDistanceFail(Date date) {

            }

            @Override
            public void onCalories(Date date, int total, List<Integer> hours) {

            }

            @Override
            public void onCaloriesFail(Date date) {

            }

            @Override
            public void onTime(Date date, int total, List<Integer> hours) {

            }

            @Override
            public void onTimeFail(Date date) {

            }

            @Override
            public void onSleep(Date date, int total, List<ActivityHourData.LocalSleepData> sleeps) {
                // Results for a day that is no longer selected are dropped. The null check skips
                // the update once the fragment has left its activity, and runOnUiThread passes the
                // redraw to the main thread.
                if (DateUtil.isSameDay(date, calendar.getTime())) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> setSleepValue(total, MySharedPreferences.GetSleep()));
                }
            }

            @Override
            public void onSleepFail(Date date) {

            }
        });
        refreshData();
        updateLastHeartRate();
    }

    /**
     * Slides change every 4 seconds. A tap opens the tapped banner's link with a browsable VIEW
     * intent, using the position as an index into banners. Taps are ignored until banners is
     * loaded.
     */
    private void initBanners(View view) {
        banner = (Banner)view.findViewById(R.id.banner);
        banner.setDelayTime(4000);
        banner.setBannerStyle(0);
        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(position -> {
            if (banners != null) {
                String link = banners.get(position).link;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            }
        });
        getBannerImage();
    }

    /**
     * Pull-to-refresh resends the watch requests, or shows a Bluetooth prompt if the watch is
     * unavailable. In both cases it ends the refresh animation at once instead of waiting for the
     * replies.
     */
    private void initRefreshLayout(View newLayout) {
        mRefreshLayout = (PtrFrameLayout) newLayout.findViewById(R.id.swipe_container);
        final PtrClassicUIHeader header = new PtrClassicUIHeader(getActivity());
        mRefreshLayout.setHeaderView(header);
        mRefreshLayout.addPtrUIHandler(header);
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (WearableManager.getInstance().isAvailable()) {
                    requestDataFromDevice();
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.refreshComplete();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.open_bluetooth), Toast.LENGTH_SHORT).show();
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.refreshComplete();
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the list is scrolled to the top and no card is being
                // dragged.
                final int off = mRecyclerView.computeVerticalScrollOffset();
                return !mRecycleViewAdapter.getDragState() && off <= 0;
            }
        });
    }

    /**
     * The initial text is a placeholder. refreshData, called from init, replaces it through
     * setStepValue.
     */
    private ProgressItemData createStepItem() {
        ProgressItemData data = new ProgressItemData();
        data.itemValue = ITEM_STEP;
        data.imgType = R.drawable.icon_steps;
        data.textValues = getResources().getString(R.string.steps).toUpperCase() + " - ";
        data.progressDrawable = R.drawable.progressbar_yellow;
        data.clickListener = v -> onClickSetProgress();
        return data;
    }

    /**
     * Both numbers are truncated to int for display. Example: 8423.7 steps with a goal of 10000
     * shows "STEPS 8423" and "GOAL 10000".
     */
    private void setStepValue(float value, float total) {
        stepData.value = value;
        stepData.total = total;

        String step = getResources().getString(R.string.steps).toUpperCase();
        String goal = getResources().getString(R.string.goal).toUpperCase();
        stepData.textValues = step + " " + (int) value;
        stepData.goalValues = goal + " " + (int) total;

        mRecycleViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a whole percentage, truncated, and returns 0 when the goal is 0 so there is no
     * division by zero. Values above the goal give more than 100, for example 12000/10000 gives
     * 120, and ProgressBar clamps that to its max.
     */
    private static int getProgress(float progress, float total) {
        if (total == 0) {
            return 0;
        }
        return (int) ((progress / total) * 100);
    }

    /**
     * The unit chosen here appears only in the placeholder text. setDistanceValue rebuilds the
     * text with the unit current at that time.
     */
    private ProgressItemData createDistanceItem() {
        ProgressItemData data = new ProgressItemData();
        data.itemValue = ITEM_DISTANCE;
        data.imgType = R.drawable.icon_distance;

        String disUnitText;
        if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC) {
            disUnitText = getResources().getString(R.string.km);
        } else {
            disUnitText = getResources().getString(R.string.mile);
        }
        data.textValues = getResources().getString(R.string.distance).toUpperCase() + "  -  " + disUnitText;

        data.progressDrawable = R.drawable.progressbar_green;
        data.clickListener = v -> onClickDistanceProgress();
        return data;
    }

    /**
     * value and total are always kept in km, and miles are computed only for display, so the
     * progress ratio is the same in either unit. The value shows two decimals and the goal one
     * decimal. Locale.US forces a dot separator, for example 3.456 km shows as "3.46".
     */
    private void setDistanceValue(float value, float total) {

        distanceData.value = value;
        distanceData.total = total;

        float goal;
        String strDistance;
        String distance = getResources().getString(R.string.distance).toUpperCase();
        String strGoal = getResources().getString(R.string.goal).toUpperCase();

        if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC) {

            strDistance = getResources().getString(R.string.km);
            distanceData.textValues = distance + " " + String.format(Locale.US, "%.2f", (value)) + " " + strDistance;
            distanceData.goalValues = strGoal + " " + String.format(Locale.US, "%.01f", (total)) + " " + strDistance;

        } else {

            strDistance = getResources().getString(R.string.mile);
            distanceData.textValues = distance + " " + String.format(Locale.US, "%.2f", (UnitChangeUtils.kmToMiles(value))) + " " + strDistance;
            goal = UnitChangeUtils.kmToMiles(total);
            distanceData.goalValues = strGoal + " " + String.format(Locale.US, "%.01f", goal) + " " + strDistance;
        }
        mRecycleViewAdapter.notifyDataSetChanged();
    }

    private ProgressItemData createCaloriesItem() {
        ProgressItemData data = new ProgressItemData();
        data.itemValue = ITEM_CALORIES;
        data.imgType = R.drawable.icon_calories;
        data.textValues = getResources().getString(R.string.calories).toUpperCase() +
                "  -  " + getResources().getString(R.string.kcal);
        data.progressDrawable = R.drawable.progressbar_red;
        data.clickListener = v -> onClickCaloriesProgress();
        return data;
    }

    /**
     * The value is rounded by %.0f, for example 123.6 becomes "124", while the goal is truncated,
     * for example 250.9 becomes "250".
     */
    private void setCaloriesValue(float value, float total) {
        caloriesData.value = value;
        caloriesData.total = total;

        String calories = getResources().getString(R.string.calories).toUpperCase();
        String goal = getResources().getString(R.string.goal).toUpperCase();
        String kcal = getResources().getString(R.string.kcal);
        caloriesData.textValues = calories + " " + String.format("%.0f", (value)) + " " + kcal;
        caloriesData.goalValues = goal + " " + (int) (total) + " " + kcal;

        mRecycleViewAdapter.notifyDataSetChanged();
    }

    private ProgressItemData createTimeItem() {
        ProgressItemData data = new ProgressItemData();
        data.itemValue = ITEM_TIME;
        data.imgType = R.drawable.icon_time;
        data.textValues = getResources().getString(R.string.activity).toUpperCase() + "  -  " +
                getResources().getString(R.string.min);
        data.progressDrawable = R.drawable.progressbar_blue;
        data.clickListener = v -> onClickTimeProgress();
        return data;
    }

    /**
     * Both arguments are in seconds, and UnitChangeUtils converts them to minutes only for the
     * text.
     */
    private void setTimeValue(float value, float total) {
        timeData.value = value;
        timeData.total = total;

        String time = getResources().getString(R.string.activity).toUpperCase();
        String goal = getResources().getString(R.string.goal).toUpperCase();
        String min = getResources().getString(R.string.min);
        timeData.textValues = time + " " + UnitChangeUtils.secondsToMin((int) value) + " " + min;
        timeData.goalValues = goal + " " + UnitChangeUtils.secondsToMin((int) total) + " " + min;

        mRecycleViewAdapter.notifyDataSetChanged();
    }

    private ProgressItemData createSleepItem() {
        ProgressItemData data = new ProgressItemData();
        data.itemValue = ITEM_SLEEP;
        data.imgType = R.drawable.icon_sleep1;
        data.textValues = getResources().getString(R.string.sleep).toUpperCase() + " - " + getResources().getString(R.string.hour);
        data.progressDrawable = R.drawable.progressbar_purple;
        data.clickListener = v -> onClickSleepProgress();
        return data;
    }

    /**
     * Takes minutes and shows hours to one decimal, for example 450 becomes "7.5". The text is
     * rebuilt only while the fragment is attached, because getResources needs an attached
     * fragment. The numbers are stored either way.
     */
    private void setSleepValue(float value, float total) {

        sleepData.value = value;
        sleepData.total = total;

        if (isAdded()) {

            String goal = getResources().getString(R.string.goal).toUpperCase();
            String goalString = getResources().getString(R.string.hours);
            sleepData.textValues = getResources().getString(R.string.sleep).toUpperCase() + " " +
                    String.format("%.1f", value /60) + " " + goalString;
            sleepData.goalValues = goal + " " + String.format("%.1f", total /60) + " " + goalString;

        }
        mRecycleViewAdapter.notifyDataSetChanged();
    }

    /**
     * Starts with a rate of 0, which the heart holder renders as the empty placeholder until
     * updateLastHeartRate fills in a reading.
     */
    private HeartRateItemData createHeartRateItem() {
        HeartRateItemData data = new HeartRateItemData();
        data.itemValue = ITEM_HEART_RATE;
        data.rate = 0;
        data.date = new Date();
        data.clickListener = v -> onClickHeartView();
        return data;
    }

    /**
     * For today, the label reads "today", the forward button is hidden and the weekday pattern is
     * added to the date line. For other days, the weekday goes into the label instead and strWeek
     * stays empty. The pattern order then follows getDateFormatType.
     */
    private void updateDateUi() {
        String strDay, strWeek = "";

        if (DateUtil.isToday(calendar.getTime())) {
            text_today.setText(getResources().getString(R.string.today));
            btn_aft.setVisibility(View.INVISIBLE);
            strWeek = "EEEE";
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");  // day of week
            String strWeek1 = simpleDateFormat.format(calendar.getTime());
            text_today.setText(strWeek1);
            btn_aft.setVisibility(View.VISIBLE);
        }

        SimpleDateFormat df;
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                df = new SimpleDateFormat("yyyy年 MMMM d日 " + strWeek);
                break;

            case DATE_FORMAT_EUROPE:
                df = new SimpleDateFormat(strWeek + " MMMM d yyyy");
                break;

            default:
                df = new SimpleDateFormat(strWeek + " d日 MMMM yyyy");
                break;
        }
        strDay = df.format(calendar.getTime());
        text_date.setText(strDay);
    }

    /**
     * Stores the current card order as the list of item codes, for example [5,0,1,2,3,4] with the
     * heart card on top.
     */
    private void saveItemPosition() {
        ItemPosition itemPosition = new ItemPosition();
        itemPosition.itemIndex = new ArrayList<>();
        for (ActivityItemData itemData : dataList) {
            itemPosition.itemIndex.add(itemData.itemValue);
        }
        MySharedPreferences.SetItemIndex(itemPosition.toString());
    }

    /**
     * Restores the saved order, or builds the default order with the heart card first when heart
     * support is flagged. Codes outside the six known values match no case and are skipped. The
     * order is saved straight away so the default is persisted. The touch helper adds long-press
     * drag reordering.
     */
    private void initRecyclerView(View newLayout) {

        mRecyclerView = (RecyclerView) newLayout.findViewById(R.id.main_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        ItemPosition itemPosition = ItemPosition.parse(MySharedPreferences.GetItemIndex());
        if (itemPosition == null) {
            itemPosition = new ItemPosition();
            itemPosition.itemIndex = new ArrayList<>();
            if(MySharedPreferences.GetFunctionHeart()){
                itemPosition.itemIndex.add(ITEM_HEART_RATE);
            }
            itemPosition.itemIndex.add(ITEM_STEP);
            itemPosition.itemIndex.add(ITEM_DISTANCE);
            itemPosition.itemIndex.add(ITEM_CALORIES);
            itemPosition.itemIndex.add(ITEM_TIME);
            itemPosition.itemIndex.add(ITEM_SLEEP);
        }
        dataList = new ArrayList<>();
        stepData = createStepItem();
        distanceData = createDistanceItem();
        caloriesData = createCaloriesItem();
        timeData = createTimeItem();
        sleepData = createSleepItem();
        heartRateData = createHeartRateItem();

        for (Integer index : itemPosition.itemIndex) {
            switch (index) {
                case ITEM_STEP:
                    dataList.add(stepData);
                    break;

                case ITEM_DISTANCE:
                    dataList.add(distanceData);
                    break;

                case ITEM_CALORIES:
                    dataList.add(caloriesData);
                    break;

                case ITEM_TIME:
                    dataList.add(timeData);
                    break;

                case ITEM_SLEEP:
                    dataList.add(sleepData);
                    break;

                case ITEM_HEART_RATE:
                    dataList.add(heartRateData);
                    break;
            }
        }
        saveItemPosition();
        mRecycleViewAdapter = new MyRecycleViewAdapter(ZeApplication.getInstance().getApplicationContext());
        mRecyclerView.setAdapter(mRecycleViewAdapter);

        MyRecyclerViewTouchCallBack callBack = new MyRecyclerViewTouchCallBack(mRecycleViewAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callBack);
        touchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Uses the cached banners only if both the banner list and the URL list are stored. In that
     * case no request is made. Otherwise it fetches with the user token, caches both lists, and
     * starts the carousel on the UI thread.
     */
    private void getBannerImage() {

        banners = MySharedPreferences.getBanners();
        List<String> urls = MySharedPreferences.getBannerUrls();
        if (banners != null && urls != null) {
            banner.setImages(urls);
            banner.start();
        } else {
            String strToken = MySharedPreferences.GetToken();
            ZeHttpClient.getInstance().getBanner(strToken, new ZeHttpClient.IZeHttpClientListener() {

                @Override
                public void onError(int statusCode, String message) {
                    Log.e(TAG, "call : onErrormessage" + message);
                }

                @Override
                public void onResponse(String json) {
                    banners = GsonUtil.fromJson(json, new TypeToken<List<BannerData>>(){});
                    MySharedPreferences.setBanners(banners);

                    List<String> urls = new ArrayList<>();
                    for (BannerData data : banners) {
                        urls.add(data.url);
                    }
                    MySharedPreferences.setBannerUrls(urls);

                    List<String> images = new ArrayList<>();
                    for (BannerData imageurl : banners) {
                        images.add(imageurl.url);
                    }
                    runOnUiThread(() -> {
                        banner.setImages(images);
                        banner.start();
                    });
                }
            });
        }
    }

    /**
     * Returns the whole minutes from start to end, truncated toward zero and negative if end is
     * earlier. Example: 90 seconds gives 1.
     */
    private int DateDiffInt(Date start, Date end) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(start);
        long milisStart = calendar.getTimeInMillis();

        calendar.setTime(end);
        long milisEnd = calendar.getTimeInMillis();

        // calculate difference in milliseconds
        long diff = milisEnd - milisStart;
        // calculate difference in minutes
        int nMinDiff = (int) (diff / (60 * 1000));

        return nMinDiff;
    }

    @Override
    protected void changeFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, targetFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * First resets every value to 0 against the stored goals, so a newly selected day never shows
     * the previous day's numbers while loading. For today with the watch available, it uses the
     * watch values cached in preferences. Otherwise it asks the server. Sleep is requested in both
     * cases and arrives through onSleep.
     */
    private void refreshData() {

        setStepValue(0, MySharedPreferences.GetStep());
        setCaloriesValue(0, MySharedPreferences.GetCalories());
        setDistanceValue(0, MySharedPreferences.GetDistance());
        setTimeValue(0, MySharedPreferences.GetActivityTime() * 60);
        setSleepValue(0, MySharedPreferences.GetSleep());

        if (DateUtil.isToday(calendar.getTime()) && WearableManager.getInstance().isAvailable()) {

            int nStep = MySharedPreferences.GetLastStep();
            setStepValue(nStep, MySharedPreferences.GetStep());
            setCaloriesValue(UnitChangeUtils.stepToCalories(nStep, getActivity()), MySharedPreferences.GetCalories());
            setDistanceValue(UnitChangeUtils.stepToDistance(nStep, getActivity()), MySharedPreferences.GetDistance());
            setTimeValue(MySharedPreferences.GetLastSportSecond(), MySharedPreferences.GetActivityTime() * 60);
            hourData.requestSleep(calendar.getTime());

        } else {
            getSumDatas(calendar.getTime());

            hourData.requestSleep(calendar.getTime());
        }
    }

    /**
     * Converts the local date to UTC before formatting it as yyyy-MM-dd for the request. With no
     * network, nothing is requested and the cards keep the zeros set by refreshData.
     */
    private void getSumDatas(Date date) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String strIsToday = formatter.format(DateUtil.LocaleDateToUTC(date));
        Log.e("TAG", "strIsToday:" + strIsToday);

        if (ZeApplication.getInstance().isNetworkConnected()) {

            try {
                ZeHttpClient.getInstance().getActivitySummary(MySharedPreferences.GetToken(), strIsToday, new ZeHttpClient.IZeHttpClientListener() {

                    @Override
                    public void onResponse(String json) {

                        Log.e("TAG", json);
                        try {
                            List<DailyDataSum> dataList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(json);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject myjObject = jsonArray.getJSONObject(i);
                                DailyDataSum dailyDataSum = DailyDataSum.parse(myjObject.toString());
                                dataList.add(dailyDataSum);
                            }
                            runOnUiThread(() -> {
                                // The reply is applied only if the user is still on the day that
                                // was requested, so a slow reply cannot overwrite a newer
                                // selection.
                                if (DateUtil.isSameDay(date, calendar.getTime())) {
                                    setDataValue(dataList);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.w(TAG, "onError : " + message);
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "Error : " + e.getMessage());
            }
        }
    }

    /**
     * Picks each metric by activity name. If a name repeats, the last entry wins, and a missing
     * name leaves 0. Distance is divided by 1000 to get km, for example 4250 becomes 4.25.
     */
    private void setDataValue(List<DailyDataSum> dataList) {

        int nStep = 0, nDis = 0, nCal = 0, nDura = 0;
        for (DailyDataSum data : dataList) {
            if (data.activity.equals("STEPS")) {
                nStep = data.value;
            }
            if (data.activity.equals("DISTANCE")) {
                nDis = data.value;
            }
            if (data.activity.equals("CAL")) {
                nCal = data.value;
            }
            if (data.activity.equals("DURATION")) {
                nDura = data.value;
            }
        }
        setStepValue(nStep, MySharedPreferences.GetStep());
        setDistanceValue(nDis / 1000f, MySharedPreferences.GetDistance());
        setCaloriesValue(nCal, MySharedPreferences.GetCalories());
        setTimeValue(nDura, MySharedPreferences.GetActivityTime() * 60);
    }

    /**
     * Maps a sleep stage name to its SleepUtils constant. Any other name gives 0.
     */
    private int sleepTypeToInt(String type) {
        int typeInt = 0;
        switch (type) {
            case "AWAKE":
                typeInt = SleepUtils.SLEEP_AWAKE;
                break;

            case "LIGHT":
                typeInt = SleepUtils.SLEEP_LIGHT;
                break;

            case "DEEP":
                typeInt = SleepUtils.SLEEP_DEEP;
                break;

            case "BEGIN":
                typeInt = SleepUtils.SLEEP_BEGIN;
                break;

            case "END":
                typeInt = SleepUtils.SLEEP_END;
                break;
        }
        return typeInt;
    }

    /**
     * Turns a long press into vertical drag reordering and disables swiping. Each move is
     * forwarded to the adapter, and clearView, which runs when the drag ends, tells the adapter to
     * finish and save.
     */
    class MyRecyclerViewTouchCallBack extends ItemTouchHelper.Callback {

        private ItemTouchListencer mListencer;

        public MyRecyclerViewTouchCallBack(ItemTouchListencer listencer) {
            mListencer = listencer;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Positions are read at callback time because earlier swaps in the same drag have
            // already shifted the items.
            final int startIndex = viewHolder.getAdapterPosition();
            final int endIndex = target.getAdapterPosition();
            if (mListencer != null) {
                mListencer.itemMove(startIndex, endIndex);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            mListencer.onMoveFinish();
        }
    }

    /**
     * Renders dataList with one holder type per card kind. A long press on any card turns on drag
     * mode, which swaps each card's arrow for a handle icon and blocks pull-to-refresh until the
     * drop.
     */
    class MyRecycleViewAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchListencer, View.OnLongClickListener {

        private final LayoutInflater mLayoutInflater;
        private boolean isDraggingMode;

        public MyRecycleViewAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
            isDraggingMode = false;
            // Stable ids keep the held card's holder across the rebind that setDragState posts.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // The id is the card's item code, so it stays the same while cards change position.
            return dataList.get(position).itemValue;
        }

        @Override
        public int getItemViewType(int position) {
            ActivityItemData itemData = dataList.get(position);
            return itemData.getType();
        }

        /**
         * Sets the flag at once but posts the full rebind to the view's message queue, so it runs
         * after the current touch callback returns.
         */
        void setDragState(boolean drag) {
            isDraggingMode = drag;
            mRecyclerView.post(() -> notifyDataSetChanged());
        }

        boolean getDragState() {
            return isDraggingMode;
        }

        @Override
        public boolean onLongClick(View v) {
            setDragState(true);
            return true;
        }

        /**
         * Both holder kinds get this adapter as their long-click listener, so a long press on any
         * card starts drag mode. Any other view type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == ActivityItemData.ITEM_TYPE_PROGRESS) {
                viewHolder = new ViewHolder(mLayoutInflater.inflate(R.layout.main_item, parent, false));
                viewHolder.itemView.setOnLongClickListener(this);
            } else if (viewType == ActivityItemData.ITEM_TYPE_HEART_RATE) {
                viewHolder = new HeartRateViewHolder(mLayoutInflater.inflate(R.layout.heart_rate_item, parent, false));
                viewHolder.itemView.setOnLongClickListener(this);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ActivityItemData data = dataList.get(position);
            // The casts rely on onCreateViewHolder having created the matching holder class for
            // this item's type.
            if (data.getType() == 0) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.updateUI((ProgressItemData) data, isDraggingMode);
            } else if (data.getType() == 1) {
                HeartRateViewHolder viewHolder = (HeartRateViewHolder) holder;
                viewHolder.updateUI((HeartRateItemData) data, isDraggingMode);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Called once for each neighbour the dragged card passes, so a move of several rows is
         * made of adjacent swaps. Saving is left to onMoveFinish.
         */
        @Override
        public void itemMove(int startIndex, int endIndex) {
            Collections.swap(dataList, startIndex, endIndex);
            notifyItemMoved(startIndex, endIndex);
        }

        @Override
        public void onMoveFinish() {
            // Clears drag mode and persists the order the drag produced.
            setDragState(false);
            saveItemPosition();
        }

        public class HeartRateViewHolder extends RecyclerView.ViewHolder {

            private TextView rate_tv, date_tv, time_tv;
            private ImageView arrow;

            public HeartRateViewHolder(View itemView) {
                super(itemView);

                rate_tv = (TextView) itemView.findViewById(R.id.heart_rate_tv);
                date_tv = (TextView) itemView.findViewById(R.id.heart_date);
                time_tv = (TextView) itemView.findViewById(R.id.heart_time);
                arrow = (ImageView) itemView.findViewById(R.id.btn_right);
            }

            /**
             * The date label always shows today's date. A reading that is 0 or not from today
             * shows "--:--" and 0 bpm.
             */
            public void updateUI(HeartRateItemData data, boolean isDragMode) {
                itemView.setOnClickListener(data.clickListener);
                if (isDragMode) {
                    arrow.setImageResource(R.drawable.icon_option);
                } else {
                    arrow.setImageResource(R.drawable.arrow_black_right);
                }

                SimpleDateFormat heartFormat = new SimpleDateFormat("MM-dd");
                date_tv.setText(heartFormat.format(Calendar.getInstance().getTime()));
                if (data.rate == 0 || !DateUtil.isToday(data.date)) {
                    time_tv.setText("--:--");
                    rate_tv.setText("0" + getString(R.string.bpm));
                } else {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    time_tv.setText(timeFormat.format(data.date));
                    rate_tv.setText(data.rate + getString(R.string.bpm));
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView img_step;
            public TextView text_value;
            public TextView text_goal;
            public ImageView img_step_arrow;
            public ProgressBar progress;

            public ViewHolder(View itemView) {
                super(itemView);
                img_step = (ImageView) itemView.findViewById(R.id.img_step);
                text_value = (TextView) itemView.findViewById(R.id.text_value);
                text_goal = (TextView) itemView.findViewById(R.id.text_goal);
                img_step_arrow = (ImageView) itemView.findViewById(R.id.img_step_arrow);
                progress = (ProgressBar) itemView.findViewById(R.id.progress);
            }

            /**
             * The progress bar's max of 100 matches the percentage scale that getProgress returns.
             */
            public void updateUI(ProgressItemData data, boolean isDragMode) {
                itemView.setOnClickListener(data.clickListener);
                img_step.setImageResource(data.imgType);
                text_value.setText(data.textValues);
                text_goal.setText(data.goalValues);

                if (isDragMode) {
                    img_step_arrow.setImageResource(R.drawable.icon_option);
                } else {
                    img_step_arrow.setImageResource(R.drawable.arrow_black_right);
                }
                progress.setMax(100);
                progress.setProgressDrawable(getResources().getDrawable(data.progressDrawable));
                progress.setProgress(getProgress(data.value, data.total));
            }
        }
    }
}
