/*
 * Shows one day's heart rate samples, passed in as a MinuteData argument, as a chart with the
 * day's highest and lowest values, the date and the time span covered. init reads the arguments
 * and fills the labels. It then either posts a request for the watch's heart-rate limits over the
 * event bus or falls back to the limits stored in preferences. onEventMainThread receives the
 * reply while the fragment is between onStart and onStop and redraws the chart with those limits.
 * The date button opens a picker that swaps this screen for HeartHistoryFragment, and Back returns
 * to ActivityFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.HeartView;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.json.Minute;
import com.teldalia.zeround2.client.json.MinuteData;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HeartViewFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = HeartViewFragment.class.getSimpleName();

    private TextView heart_bottom_tv;
    private TextView heart_top_tv;

    /**
     * These start at 160 and 60, but setDefaultMaxMin replaces them with the stored limits; the
     * event path hands its limits to the chart directly and leaves these fields untouched.
     */
    private int MAXRATE = 160;
    private int MINRATE = 60;
    private TextView date_tv;
    private TextView time_tv;

    private MainActivity mainActivity;

    private HeartView data_view = null;
    private int timeZone;
    private ImageButton btn_change_date;

    private MinuteData minuteData;
    private Calendar calendar = null;
    /**
     * Samples drawn by the chart; initViewData points this at the argument's own minute list when
     * that list is non-empty.
     */
    private List<Minute> list = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_heart_view, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused for its key listener to get hardware keys;
        // only the release of Back is consumed and turned into a move to ActivityFragment, and
        // every other key falls through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new ActivityFragment());
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so limit replies posted while the fragment is
        // stopped are not delivered here.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ActivityFragment());
                break;

            case R.id.btn_change_date:
                onClickChangeDate();
                break;
        }
    }

    private void onClickChangeDate() {
        // The picker opens on the day currently shown.
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nHour = calendar.get(Calendar.HOUR_OF_DAY);

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Starts from the current instant and replaces only year, month and day, so the
                // Date sent to HeartHistoryFragment keeps the current time of day on the chosen
                // day.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_DATA", c.getTime());
                HeartHistoryFragment heartHistoryFragment = new HeartHistoryFragment();
                heartHistoryFragment.setArguments(bundle);
                changeFragment(heartHistoryFragment);
            }
        }, nYear, nMonth, nDay);
        // Caps the picker at the current time.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());        //Prevent future date from being selected
        datePicker.show();

    }

    /**
     * On success or change, the max and min from KEY_DATA and KEY_DATA2 (0 when missing) are
     * stored and the chart is redrawn with them; on failure the last stored limits are applied
     * instead.
     */
    public void onEventMainThread(MessageEvent event) {

        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_GET_HEART_RATE_MAX_MIN_SUCCESS:
            case MessageEvent.MSG_ID_HEART_RATE_MAX_MIN_CHANGE:
                int nMaxRate = event.getInt("KEY_DATA", 0);
                int nMinRate = event.getInt("KEY_DATA2", 0);
                MySharedPreferences.SetHeartRateMax(nMaxRate);
                MySharedPreferences.SetHeartRateMin(nMinRate);
                data_view.setMaxMinRate(nMaxRate, nMinRate);
                data_view.setData(list, timeZone);
                break;
            case MessageEvent.MSG_ID_GET_HEART_RATE_MAX_MIN_FAIL:
                setDefaultMaxMin();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the limits last stored in preferences, applies them to the chart and redraws the
     * current samples; this runs when the wearable link is unavailable or the watch request fails.
     */
    private void setDefaultMaxMin() {
        MAXRATE = MySharedPreferences.GetHeartRateMax();
        MINRATE = MySharedPreferences.GetHeartRateMin();
        data_view.setMaxMinRate(MAXRATE, MINRATE);
        data_view.setData(list, timeZone);
    }

    private void init(View newLayout) {

        mainActivity = (MainActivity) getActivity();
        calendar = Calendar.getInstance();
        // Without arguments, calendar stays at the current time and minuteData stays null.
        if (getArguments() != null) {
            Date date = (Date) getArguments().get("KEY_DATA");
            calendar.setTime(date);
            minuteData = (MinuteData) getArguments().getSerializable("KEY_DATA2");
        }
        // 时区, with daylight saving on the shown day, in whole hours as HeartHistoryFragment
        timeZone = TimeZone.getDefault().getOffset(calendar.getTimeInMillis()) / (1000 * 60 * 60);

        btn_change_date = newLayout.findViewById(R.id.btn_change_date);
        date_tv = newLayout.findViewById(R.id.date_tv);
        time_tv = newLayout.findViewById(R.id.time_tv);
        heart_top_tv = newLayout.findViewById(R.id.heart_top_tv);
        heart_bottom_tv = newLayout.findViewById(R.id.heart_bottom_tv);
        data_view = newLayout.findViewById(R.id.data_view);

        btn_change_date.setOnClickListener(this);

        initViewData();

        // When the wearable link is available, the limits arrive later through onEventMainThread;
        // otherwise the stored ones are applied at once.
        if (WearableManager.getInstance().isAvailable()) {
            // ask the watch for its heart rate limits
            EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_HEART_RATE_MAX_MIN));
        } else {
            setDefaultMaxMin();
        }

    }

    private void initViewData() {
        list.clear();
        // A missing or empty minute list leaves list empty; otherwise list becomes the argument's
        // list object itself, not a copy.
        if (minuteData != null && minuteData.minute.size() > 0) {
            list = minuteData.minute;
        }

        List<Integer> listValues = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            listValues.add(list.get(i).value);
        }

        // The top and bottom labels show the highest and lowest sample values; for example, values
        // 72, 95 and 64 give 95 and 64.
        heart_top_tv.setText(Collections.max(listValues) + "");
        heart_bottom_tv.setText(Collections.min(listValues) + "");

        date_tv.setText(DateUtil.DateStrToDateStr1(minuteData.day));

        // The span runs from the minute of the first sample in the list to that of the last, both
        // formatted with the whole-hour offset and joined by a tilde.
        time_tv.setText(getTimeStr(list.get(0).minute, timeZone, true) + "~" + getTimeStr(list.get(list.size() - 1).minute, timeZone, true));
    }

    @Override
    protected void changeFragment(Fragment targetFragment) {

        // Replaces whatever sits in content_frame, with no animation and without a back-stack
        // entry, so the key listener supplies Back navigation instead.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.content_frame, targetFragment);
        fragmentTransaction.commit();
    }

}
