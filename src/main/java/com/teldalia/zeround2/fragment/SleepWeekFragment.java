/*
 * Shows one Monday-to-Sunday week of sleep records as a seven-slot bar chart. Above the chart sit
 * a header with the week's day numbers and month, a total of the charted sleep, and the stored
 * sleep goal. The reference date in calendar starts from the KEY_DATA argument or from today; the
 * previous and next buttons move it by a week, and each move rewrites the header and loads the
 * data again. Data comes from the server when the network is up and from the local database
 * otherwise. Both paths end in afterGetWeekSleep, which splits the records into sessions, sizes
 * each gap between records as a bar against eight hours, and fills the day slots.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.CalendarUitls;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.SleepUtils;
import com.teldalia.zeround2.Utility.SleepWeekChartData;
import com.teldalia.zeround2.Utility.SleepWeekView;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.SleepData;
import com.teldalia.zeround2.client.json.SleepDetailsData;
import com.teldalia.zeround2.provider.DbUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepWeekFragment extends BaseFragment implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private static final String TAG = SleepWeekFragment.class.getSimpleName();
    private TextView text_date;

    private ImageButton btn_pre, btn_aft, btn_share;
    private TextView text_total, text_goal;
    /**
     * Takes seven lists of bars, index 0 for Monday through index 6 for Sunday.
     */
    private SleepWeekView sleepWeekView;
    /**
     * Reference date of the shown week, moved in place by the week buttons. The same object is
     * handed to getWeekSleep and its callbacks, so the request-number check is what keeps the
     * drawn data matching the header.
     */
    private Calendar calendar;


    /**
     * The layout handed to shareView when Share is picked from the popup menu.
     */
    private RelativeLayout ll_share;

    // Counts week requests so only the answer to the latest one is drawn.
    private int weekRequestId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_sleep_week, container, false);
        // Finds the views, wires the buttons and starts the first load, so the header is set
        // before the view is returned.
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus in touch mode, or the key listener set
        // below gets no back-key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Only the key release is acted on, so one press changes screens once; the down
                // event returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    changeFragment(new ActivityFragment());

                    handle = true;
                }
                return handle;
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean bol = true;
        switch (item.getItemId()) {
            case R.id.Day_View:
                changeFragment(new SleepDataFragment());
                break;
            case R.id.Week_View:
                // This screen is already the week view, so nothing happens, but the click still
                // counts as handled.
                break;
            case R.id.Share:
                shareView(ll_share);
                break;
            default:
                // Unknown menu ids are reported as not handled.
                bol = false;
                break;

        }
        return bol;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                onClickPreviouButton();
                break;
            case R.id.btn_aft:
                onClickAtferButton();
                break;
            case R.id.btn_share:
                showPopup(btn_share);

                break;
            // The back button leads to the same screen as the back key.
            case R.id.btn_back:
                changeFragment(new ActivityFragment());

                break;
            default:
                break;
        }

    }

    private void onClickPreviouButton() {
        // The header is rewritten at once, while online data may arrive later; until then the
        // chart keeps the old bars.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        setDateText(calendar);
        getWeekSleep(calendar);
    }

    private void onClickAtferButton() {
        // There is no upper bound here; setDateText hides this button once the current week is
        // reached, and that is what stops moves into the future.
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        setDateText(calendar);
        getWeekSleep(calendar);
    }

    /**
     * 显示分享
     */
    public void showPopup(View v) {
        // Anchored to the share button, with this fragment as listener, so the choices arrive in
        // onMenuItemClick.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_sleep_fragment, popup.getMenu());
        popup.show();
    }

    private void init(View newLayout) {
        ll_share = (RelativeLayout) newLayout.findViewById(R.id.ll_share);

        calendar = Calendar.getInstance();
        text_date = (TextView) newLayout.findViewById(R.id.text_date);
        btn_share = (ImageButton) newLayout.findViewById(R.id.btn_share);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        text_total = (TextView) newLayout.findViewById(R.id.text_total);
        text_goal = (TextView) newLayout.findViewById(R.id.goal_tv);

        sleepWeekView = (SleepWeekView) newLayout.findViewById(R.id.sleep_bar);
        btn_pre = (ImageButton) newLayout.findViewById(R.id.btn_pre);
        btn_aft = (ImageButton) newLayout.findViewById(R.id.btn_aft);

        btn_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_pre.setOnClickListener(this);
        btn_aft.setOnClickListener(this);

        // With a KEY_DATA Date argument the week around that date is shown instead of the current
        // one. The views above must already be found, since setDateText and getWeekSleep use them.
        if (getArguments() != null) {
            Date date = (Date) getArguments().get("KEY_DATA");
            calendar.setTime(date);
        }
        setDateText(calendar);
        getWeekSleep(calendar);
    }

    private void setDateText(Calendar calendar) {
        Calendar c = Calendar.getInstance();
        // Compared with now before c is reused below; in the current week the next button is
        // hidden.
        if (CalendarUitls.equalOfWeek(calendar, c)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);

        }
        c.setTime(calendar.getTime());
        SimpleDateFormat df_w = new SimpleDateFormat("MMM yyyy");
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as first day, this moves to the week's Monday, and that Monday's month and
        // year make the label.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        df_w.setCalendar(c);
        String strWeek = df_w.format(c.getTime());
        int firstDay = c.get(Calendar.DATE);
        // In a Monday-first week Sunday is the last day, so this moves forward. Across a month's
        // end the numbers wrap: a Monday the 29th gives "29-4", followed by the Monday's month and
        // year.
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = c.get(Calendar.DATE);

        strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " +
                strWeek;
        text_date.setText(strWeek);
    }


    private void getWeekSleep(final Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Each call takes a new number, online or offline, and the callbacks draw only if no later
        // call has been made since. An offline load therefore also voids an online answer still
        // pending, so quick week changes never show an older week.
        final int requestId = ++weekRequestId;

        if (ZeApplication.getInstance().isNetworkConnected()) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(calendar.getTime());
            c1.setFirstDayOfWeek(Calendar.MONDAY);
            // Moves to the Sunday that closes the shown Monday-first week, as setDateText does: a
            // Wednesday reaches the Sunday after it, a Sunday stays. That Sunday, converted to
            // UTC, is what the "7d" request is sent with.
            c1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

            String day = simpleDateFormat.format(DateUtil.LocaleDateToUTC(c1.getTime()));
            try {
                // The request carries the stored token, the week's closing Sunday and the "7d"
                // span; success and error both come back through the listener below.
                ZeHttpClient.getInstance().getSleepInfo(MySharedPreferences.GetToken(), day, "7d", true, new ZeHttpClient.IZeHttpClientListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse : " + response);
                        List<SleepData> sleepDatas = new ArrayList<>();
                        try {
                            // Objects parsed before a JSONException are kept and drawn; the rest
                            // of the array is skipped.
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject myjObject = jsonarray.getJSONObject(i);

                                // Each element is turned back into a string and read by
                                // SleepData.parse.
                                SleepData sleepData = SleepData.parse(myjObject.toString());
                                sleepDatas.add(sleepData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<SleepDetailsData> details = new ArrayList<>();
                        // The detail records of all entries are flattened into one list. Each
                        // record's setUTCtoLocal runs first, because afterGetWeekSleep sorts them
                        // into days by their time strings.
                        for (int i = 0; i < sleepDatas.size(); i++) {
                            SleepData sleepData = sleepDatas.get(i);
                            for (int j = 0; j < sleepData.details.size(); j++) {
                                sleepData.details.get(j).setUTCtoLocal();
                                details.add(sleepData.details.get(j));
                            }
                        }
                        // Nothing is drawn once the fragment is detached. Drawing is posted to the
                        // UI thread, where the views may be touched.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestId == weekRequestId)
                                        afterGetWeekSleep(calendar, details);
                                }
                            });
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.w(TAG, "onError : " + message);
                        // The chart is emptied so the new week's header never shows the previous
                        // week's nights.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                if (requestId == weekRequestId)
                                    afterGetWeekSleep(calendar, new ArrayList<>());
                            });
                    }
                });
            } catch (Exception e) {
                // If the request cannot be started, only a log line is written and the chart keeps
                // what it showed before.
                Log.w(TAG, "Error : " + e.getMessage());

            }
        } else {
            // Offline, the database is queried with the reference date itself, formatted after
            // LocaleDateToUTC, and the result is drawn at once on the calling thread.
            String day = simpleDateFormat.format(DateUtil.LocaleDateToUTC(calendar.getTime()));

            List<SleepDetailsData> details = DbUtility.getWeekSleepData(ZeApplication.getInstance()
                    .getApplicationContext(), day);
            for (int j = 0; j < details.size(); j++) {
                details.get(j).setUTCtoLocal();
            }
            afterGetWeekSleep(calendar, details);
        }
    }


    private void afterGetWeekSleepBak(Calendar calendar, List<SleepDetailsData> details) {
        List<SleepDetailsData> list = SleepUtils.removeDuplicteUsers(details);
        SleepUtils.dataSort(list);
        List<List<SleepDetailsData>> weekDetails = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            List<SleepDetailsData> dayDetails = new ArrayList<>();

            weekDetails.add(dayDetails);
        }
        int dayOfYearMonday = getDayOfYearOfMonday(calendar.getTime());
        for (int i = 0; i < list.size(); i++) {
            switch (getDayOfYear(list.get(i)) - dayOfYearMonday) {
                case -1:
                    weekDetails.get(0).add(list.get(i));
                    break;
                case 0:
                    weekDetails.get(1).add(list.get(i));
                    break;
                case 1:
                    weekDetails.get(2).add(list.get(i));
                    break;
                case 2:
                    weekDetails.get(3).add(list.get(i));

                    break;
                case 3:
                    weekDetails.get(4).add(list.get(i));
                    break;
                case 4:
                    weekDetails.get(5).add(list.get(i));
                    break;
                case 5:
                    weekDetails.get(6).add(list.get(i));
                    break;
                case 6:
                    weekDetails.get(7).add(list.get(i));

                    break;
                default:
                    break;

            }

        }

        List<List<SleepWeekChartData>> weekData = new ArrayList<>();
        for (int i = 1; i < weekDetails.size(); i++) {
            List<SleepWeekChartData> dayData = new ArrayList<>();
            for (int j = 1; j < weekDetails.get(i).size(); j++) {
                SleepDetailsData detailsDataCur = list.get(j);
                SleepDetailsData detailsDataPre = list.get(j - 1);
                int secondssCur = (int) (DateUtil.DateStringToMills(detailsDataCur.time) / 1000);
                int secondsPre = (int) (DateUtil.DateStringToMills(detailsDataPre.time) / 1000);
                SleepWeekChartData chartData = new SleepWeekChartData();
                chartData.setType(SleepUtils.sleepTypeToint(detailsDataPre.type));
                int percent = (int) ((secondssCur - secondsPre) * 100.0f / (8 * 60 * 60));
                if (percent > 100) {
                    chartData.setPercent(100f);
                } else {
                    chartData.setPercent(percent);
                }

                dayData.add(chartData);
            }

            if (weekDetails.get(i).size() == 1 && weekDetails.get(i - 1).size() > 0) {
                SleepWeekChartData chartData = new SleepWeekChartData();
                chartData.setType(SleepUtils.sleepTypeToint(weekDetails.get(i - 1).get(weekDetails.get(i - 1).size() - 1).type));
                int firstPeriodSecond = (int) (getFisrtPeriodMills(weekDetails.get(i).get(0).time) / 1000);
                int percent = (int) (firstPeriodSecond * 100.0f / (8 * 60 * 60));
                if (percent > 100) {
                    chartData.setPercent(100f);
                } else {
                    chartData.setPercent(percent);
                }

                dayData.add(chartData);
            }
            weekData.add(dayData);
        }

        setTotalSleep(8, weekData);

        sleepWeekView.setList(weekData);

    }

    private void afterGetWeekSleep(Calendar calendar, List<SleepDetailsData> details) {
        // Duplicates are removed and the records sorted first, because sessions are cut at END
        // records in list order.
        List<SleepDetailsData> list = SleepUtils.removeDuplicteUsers(details);
        SleepUtils.dataSort(list);

        // Split the sorted records into sessions, each closed by an END record
        List<List<SleepDetailsData>> detailsTempList = new ArrayList<>();
        int startIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type.equals(SleepUtils.END)) {
                // subList gives views into list, which is not changed afterwards. Records after
                // the last END form a last, open session: in records r1 to r5 with only r3 an END,
                // the sessions are r1..r3 and r4..r5.
                List<SleepDetailsData> detailsTemp = list.subList(startIndex, i + 1);
                detailsTempList.add(detailsTemp);
                startIndex = i + 1;
            } else if (i == list.size() - 1) {
                List<SleepDetailsData> detailsTemp = list.subList(startIndex, list.size());
                detailsTempList.add(detailsTemp);
            }


        }


        List<List<SleepWeekChartData>> weekData = new ArrayList<>();
        // Seven empty lists, so a day with no session still draws as an empty slot.
        for (int i = 0; i < 7; i++) {
            List<SleepWeekChartData> dayData = new ArrayList<>();
            weekData.add(dayData);
        }

        for (int i = 0; i < detailsTempList.size(); i++) {
            List<SleepDetailsData> detailsTemp = detailsTempList.get(i);
            List<SleepWeekChartData> dayData = new ArrayList<>();
            // Each consecutive pair of records gives one bar, typed by the earlier record and
            // sized as the gap in percent of eight hours, capped at 100. A gap from 23:00 to 01:30
            // is 9000 s, and 9000 * 100 / 28800 = 31.25. A session with one record gives no bars.
            for (int j = 0; j < detailsTemp.size() - 1; j++) {
                SleepDetailsData detailsDataCur = detailsTemp.get(j);
                SleepDetailsData detailsDataAftt = detailsTemp.get(j + 1);

                int secondsCur = (int) (DateUtil.DateStringToMills(detailsDataCur.time) / 1000);
                int secondsAft = (int) (DateUtil.DateStringToMills(detailsDataAftt.time) / 1000);
                SleepWeekChartData chartData = new SleepWeekChartData();
                chartData.setType(SleepUtils.sleepTypeToint(detailsDataCur.type));
                float percent = (secondsAft - secondsCur) * 100.0f / (8 * 60 * 60);
                if (percent > 100) {
                    chartData.setPercent(100f);
                } else {
                    chartData.setPercent(percent);
                }

                dayData.add(chartData);
            }
            // A session belongs to the day of its last record. The days from Monday pick slot 0
            // to 6 (Monday to Sunday). Sessions outside that range are dropped. A later session
            // ending on the same day replaces the earlier one.
            switch (getDaysFromMonday(calendar.getTime(), detailsTemp.get(detailsTemp.size() - 1))) {
                case 0:
                    weekData.set(0, dayData);
                    break;
                case 1:
                    weekData.set(1, dayData);
                    break;
                case 2:
                    weekData.set(2, dayData);

                    break;
                case 3:
                    weekData.set(3, dayData);
                    break;
                case 4:
                    weekData.set(4, dayData);
                    break;
                case 5:
                    weekData.set(5, dayData);
                    break;
                case 6:
                    weekData.set(6, dayData);

                    break;
                default:
                    break;

            }
        }

        // The 8 matches the eight-hour base of the percents, so the total turns them back into
        // time.
        setTotalSleep(8, weekData);

        sleepWeekView.setList(weekData);

    }

    private long getFisrtPeriodMills(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        long mills = 0;
        Calendar c = Calendar.getInstance();
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        if (c.get(Calendar.HOUR_OF_DAY) > 0 && c.get(Calendar.HOUR_OF_DAY) < 12) {
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 1);
            c.set(Calendar.HOUR_OF_DAY, 23);
            mills = date.getTime() - c.getTimeInMillis();
        }

        return mills;
    }

    private void setTotalSleep(int SLEEP_HOUR, List<List<SleepWeekChartData>> weekData) {

        // getResources needs the fragment attached, so nothing is written otherwise, as after a
        // late callback.
        if (isAdded()) {
            float percent = 0f;

            for (List<SleepWeekChartData> sleepWeekChartData : weekData) {
                for (SleepWeekChartData sleepChart : sleepWeekChartData) {
                    percent += sleepChart.getPercent();
                }
            }
            // Percents summing to 362.5 give 8 * 3600 * 362.5 / 100 = 104400 s, shown as 29, the
            // hour string, then 0.
            int seconds = (int) (SLEEP_HOUR * 3600 * percent / 100);
            int hour = seconds / 3600;
            int minute = seconds % 3600 / 60;
            String textTotal = hour + getResources().getString(R.string.hour) + minute;
            text_total.setText(textTotal);
            float sleepGoal = MySharedPreferences.GetSleep();
            // The stored goal is read as minutes: 450 gives 7 and 30.
            hour = (int) sleepGoal / 60;
            minute = (int) sleepGoal % 60;
            text_goal.setText(hour + getResources().getString(R.string.hour) + minute);
        }
    }

    private int getDayOfYear(SleepDetailsData detailsData) {
        Calendar c = Calendar.getInstance();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(detailsData.time);
            c.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /** Days from the Monday of date's week to the local day of detailsData, across a year's end too. */
    private int getDaysFromMonday(Date date, SleepDetailsData detailsData) {
        // The Monday of date's week, Monday-first as in the rest of the screen.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Only the leading yyyy-MM-dd of the record time is parsed, and the Monday is
            // formatted and parsed back, so both sides are local midnights and the time of day
            // drops out. A record on the Thursday gives 3; one from the Sunday before gives -1 and
            // is dropped.
            long days = sdf.parse(detailsData.time).getTime() - sdf.parse(sdf.format(calendar.getTime())).getTime();
            // rounded, since a day across a daylight-saving change is an hour short or long
            return Math.round(days / (24 * 60 * 60 * 1000f));
        } catch (ParseException e) {
            e.printStackTrace();
            // -1 falls into the default case in afterGetWeekSleep, so the session of an unreadable
            // record is not drawn.
            return -1;
        }
    }

    private int getDayOfYearOfMonday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Monday-first, as setDateText does.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        return calendar.get(Calendar.DAY_OF_YEAR);

    }


    @Override
    protected void changeFragment(Fragment fragment) {

        // Replaces whatever fills content_frame without animations and without adding a back-stack
        // entry.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }
}
