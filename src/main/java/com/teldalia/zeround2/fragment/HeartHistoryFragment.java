/*
 * Shows one day of heart-rate history as a list: one row for each average reading, and one row for
 * each run of automatic readings. Clicking an automatic row opens a detail fragment with that
 * run's minutes. When a network is present, four chained requests fetch AVGRATE and AUTORATE
 * minute records for the chosen day and one neighbouring day (the previous day for a positive hour
 * offset, the next day for a negative one). Each response is stored locally, and the two days are
 * merged into the local day. Offline, the same four day records are read from the database and
 * merged by getMinuteDataDay. afterGetData then refills heartDatas, which the adapter shares, and
 * mMinuteDatas, which is keyed by adapter position.
 */
package com.teldalia.zeround2.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.HeartRateInfo;
import com.teldalia.zeround2.client.json.Minute;
import com.teldalia.zeround2.client.json.MinuteData;
import com.teldalia.zeround2.provider.DbUtility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HeartHistoryFragment extends BaseFragment implements View.OnClickListener{

    private final String TAG = HeartHistoryFragment.class.getSimpleName();
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;

    private MyRecycleViewAdapter mViewAdapter;

    private List<Integer> dataList = new ArrayList<>();
    /**
     * The adapter holds this same list object, so afterGetData clears and refills it in place
     * before notifying; assigning a new list here would leave the adapter showing the old rows.
     */
    private List<HeartRateInfo> heartDatas = new ArrayList<>();
    private TextView date_tv;
    private ImageButton btn_share;
    /**
     * The day on screen. init sets it from the arguments or from now, and the date picker replaces
     * it. Every row's date label and the KEY_DATA sent to the detail view come from it.
     */
    private Calendar calendar;
    /**
     * Maps each automatic row's adapter position to the minutes of its run. It stays null until
     * afterGetData first runs and is rebuilt on every call.
     */
    private Map<Integer, MinuteData> mMinuteDatas;
    /**
     * Worked out once in init for the first day shown; picking another date does not recompute it.
     */
    private int timeZone;

    private MainActivity mMainActivity;
    /**
     * Index 0 is sent with local type 0 and index 1 with local type 1, in both the save and the
     * database reads.
     */
    private String[] activities = {"AVGRATE", "AUTORATE"};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_heart_, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so that its key listener receives the back key. Acting only on
        // ACTION_UP handles each press once, and returning true consumes it so the activity does
        // not also handle it.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onClickBackButton();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_share:
                onClickTodayText();
                break;
        }
    }


    /**
     * Reached from the btn_share button. The picker opens on the current calendar day, and
     * choosing a day reloads the list for it.
     */
    private void onClickTodayText() {
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.HOUR_OF_DAY);

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // getInstance starts from now, so the chosen day keeps the current time of day;
                // only year, month and day are replaced.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR,year);
                c.set(Calendar.MONTH,monthOfYear);
                c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                calendar = c;
                date_tv.setText(DateUtil.DateToStringFormat1(c.getTime(),getDateFormatType()));
                getData(c.getTime());
            }
        }, nYear, nMonth, nDay);

        // Capping the picker at the present instant prevents choosing a future day.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    /**
     * Both the back button and the back key replace this fragment with ActivityFragment.
     */
    private void onClickBackButton() {
        changeFragment(new ActivityFragment());
    }

    /**
     * Order matters here. calendar must be set before timeZone, because the offset is taken at
     * that instant. The views and adapter must exist before getData, because the offline path
     * calls afterGetData at once and that notifies mViewAdapter.
     */
    private void init(View newLayout) {

        mMainActivity = (MainActivity) getActivity();
        calendar = Calendar.getInstance();
        if(getArguments() != null){
            // When arguments exist they must hold a Date under KEY_DATA; a missing key yields
            // null, and Calendar.setTime then throws a NullPointerException.
            Date date = (Date) getArguments().get("KEY_DATA");
            calendar.setTime(date);
        }

        // Whole hours only, with daylight saving on the shown day. Integer division truncates
        // toward zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives -3. Every day merge below
        // shifts by this hour count.
        timeZone =  (TimeZone.getDefault().getOffset(calendar.getTimeInMillis()))/3600000;

        date_tv = (TextView) newLayout.findViewById(R.id.date_tv);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_share = (ImageButton) newLayout.findViewById(R.id.btn_share);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date_tv.setText(sdf.format(calendar.getTime()));
        btn_back.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        initRecyclerView(newLayout);



        // First load, for the day from the arguments or today.
        getData(calendar.getTime());

    }

    /**
     * Click positions are adapter positions. Only automatic rows register a click, and
     * mMinuteDatas is keyed by those same positions, so the lookup returns the clicked row's run.
     */
    private void initRecyclerView(View newLayout) {
        mRecyclerView = (RecyclerView) newLayout.findViewById(R.id.recycler_view);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);


        mViewAdapter = new MyRecycleViewAdapter(heartDatas,getActivity());
        mRecyclerView.setAdapter(mViewAdapter);
        mViewAdapter.setOnItemClickListener(new MyRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_DATA", calendar.getTime());
                // The cast needs MinuteData to be Serializable, otherwise it throws a
                // ClassCastException.
                bundle.putSerializable("KEY_DATA2", (Serializable) mMinuteDatas.get(position));
                HeartViewFragment fragment = new HeartViewFragment();
                fragment.setArguments(bundle);
                changeFragment(fragment);
            }
        });
    }

    /**
     * Online, this only starts the request chain, and the list is filled later in a callback.
     * Offline, it reads the stored days and fills the list before returning.
     */
    private void getData(Date date) {
        if (ZeApplication.getInstance().isNetworkConnected()) {
            getAvgMinute(date);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String strDay = df.format(DateUtil.LocaleDateToUTC(date));
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            String strSartDay = strDay;
            String strEndDay = strDay;
            // With a positive offset the pair is (previous day, chosen day); with a negative one
            // it is (chosen day, next day). With an offset of 0, both names stay the chosen day.
            if(timeZone > 0){
                c.add(Calendar.DAY_OF_YEAR, -1);
                strSartDay = df.format(DateUtil.LocaleDateToUTC(c.getTime()));
                strEndDay = df.format(DateUtil.LocaleDateToUTC(date));
            }else if(timeZone < 0){
                c.add(Calendar.DAY_OF_YEAR, 1);
                strSartDay = df.format(DateUtil.LocaleDateToUTC(date));
                strEndDay = df.format(DateUtil.LocaleDateToUTC(c.getTime()));
            }

            // Type 0 reads rows stored from AVGRATE and type 1 reads rows from AUTORATE, matching
            // saveHeartRateToLocal. The merge reads .minute, so each result needs a non-null
            // minute list.
            MinuteData avgData1 = DbUtility.getDyamicRateDay(ZeApplication.getInstance().getApplicationContext(), strSartDay, 0);
            MinuteData avgData2 =  DbUtility.getDyamicRateDay(ZeApplication.getInstance().getApplicationContext(), strEndDay, 0);
            MinuteData autoData1 = DbUtility.getDyamicRateDay(ZeApplication.getInstance().getApplicationContext(), strSartDay, 1);
            MinuteData autoData2 = DbUtility.getDyamicRateDay(ZeApplication.getInstance().getApplicationContext(), strEndDay, 1);

            // Each merged result is labelled with the chosen day, not with either source day.
            MinuteData avgData = getMinuteDataDay(avgData1,avgData2,strDay);
            MinuteData autoData = getMinuteDataDay(autoData1,autoData2,strDay);

            afterGetData(avgData,autoData);
        }
    }

    /**
     * avgData1 is the earlier day and avgData2 the later one. The Minute objects are reused and
     * their minute fields shifted in place, so the inputs are changed. A record at exactly
     * startMinute passes both filters. Output keeps the input order within each day. With offset
     * 0, startMinute is 1440 and both inputs are the same day, so the second loop keeps that day's
     * records.
     */
    private MinuteData getMinuteDataDay(MinuteData avgData1, MinuteData avgData2, String strday) {

        MinuteData minuteData = new MinuteData();
        List<Minute> minutes = new ArrayList<Minute>();
        if(timeZone >= 0){
            // With timeZone 8, startMinute is 960. The start day's records from 960 on come first,
            // then the end day's up to 960, so the list runs in time order. The start day's
            // minutes are moved 1440 down, as in the online merge.
            int startMinute = (24 - timeZone) * 60;
            for(int i = 0; i < avgData1.minute.size(); i++){
                if(avgData1.minute.get(i).minute >= startMinute){
                    avgData1.minute.get(i).minute -= 1440;
                    minutes.add(avgData1.minute.get(i));
                }
            }
            for(int i = 0; i < avgData2.minute.size(); i++){
                if(avgData2.minute.get(i).minute <= startMinute){
                    minutes.add(avgData2.minute.get(i));
                }
            }
        }else if(timeZone < 0){
            // With timeZone -5, startMinute is 300. The chosen day's records from 300 on come
            // first, then the next day's records up to 300, shifted up by 1440 to the range
            // 1440–1740.
            int startMinute = -timeZone * 60;
            for(int i = 0; i < avgData1.minute.size(); i++){
                if(avgData1.minute.get(i).minute >= startMinute){
                    minutes.add(avgData1.minute.get(i));
                }
            }
            for(int i = 0; i < avgData2.minute.size(); i++){
                if(avgData2.minute.get(i).minute <= startMinute){
                    avgData2.minute.get(i).minute += 1440;
                    minutes.add(avgData2.minute.get(i));
                }
            }
        }

        minuteData.day = strday;
        minuteData.minute = minutes;

        return minuteData;
    }

    /**
     * First of four chained requests: AVGRATE for the chosen day. The progress shown here is
     * dismissed only when the chain ends or a request fails. On error the chain stops and the list
     * keeps its old rows.
     */
    private void getAvgMinute(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strDay = df.format(date);
        mMainActivity.showProgress();

        Log.e("TAG",strDay);
        try {
            ZeHttpClient.getInstance().getActivityMinute(MySharedPreferences.GetToken(), activities[0], strDay, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    MinuteData avgData = MinuteData.parse(response);
                    // Storage happens before any merge, because the merge shifts these same Minute
                    // objects and the stored rows must keep the server's own minutes.
                    saveHeartRateToLocal(avgData, 0);

                    runOnUiThread(()-> {
                        getAvgMinute2(date,avgData);
                    });
                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "onError : " + message);
                    runOnUiThread(()-> {
                        mMainActivity.dismissProgress();
                    });
                }
            });
        }catch (Exception e){
            Log.w(TAG, "Error : " + e.getMessage());
        }
    }

    /**
     * Second request: AVGRATE for the neighbouring day. avgData1 is the chosen day's data, and the
     * merged list is written back into it, so it keeps the chosen day's label. With offset 0 the
     * calendar is not moved, and the same day is fetched again.
     */
    private void getAvgMinute2(Date date, MinuteData avgData1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if(timeZone > 0){
            c.add(Calendar.DAY_OF_YEAR, -1);
        }else if(timeZone < 0){
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strDay = df.format(c.getTime());
        try {
            ZeHttpClient.getInstance().getActivityMinute(MySharedPreferences.GetToken(), activities[0], strDay, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    MinuteData avgData2 = MinuteData.parse(response);
                    saveHeartRateToLocal(avgData2, 0);

                    // merge the neighbouring day so the list covers the local day
                    List<Minute> minutes = new ArrayList<>();
                    if(timeZone >= 0){
                        int startMinute = (24 - timeZone) * 60;
                        for(int i = 0; i < avgData2.minute.size(); i++){
                            if(avgData2.minute.get(i).minute >= startMinute){
                                avgData2.minute.get(i).minute -= 1440;
                                minutes.add(avgData2.minute.get(i));
                            }
                        }
                        for(int i = 0; i < avgData1.minute.size(); i++){
                            if(avgData1.minute.get(i).minute <= startMinute){
                                minutes.add(avgData1.minute.get(i));
                            }
                        }
                    }else if(timeZone < 0){
                        // With timeZone -5, startMinute is 300. The chosen day's records from 300
                        // on come first, then the next day's records up to 300, moved up by 1440.
                        int startMinute = -timeZone * 60;
                        for(int i = 0; i < avgData1.minute.size(); i++){
                            if(avgData1.minute.get(i).minute >= startMinute){
                                minutes.add(avgData1.minute.get(i));
                            }
                        }
                        for(int i = 0; i < avgData2.minute.size(); i++){
                            if(avgData2.minute.get(i).minute <= startMinute){
                                minutes.add(avgData2.minute.get(i));
                                // Shifting after adding still takes effect, because the list holds
                                // the same object.
                                avgData2.minute.get(i).minute += 1440;
                            }
                        }
                    }

                    // From here, avgData1 holds the merged average minutes for the local day.
                    avgData1.minute = minutes;

                    runOnUiThread(()-> {
                        getAutoMinute(date,avgData1);
                    });
                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "onError : " + message);
                    runOnUiThread(()-> {
                        mMainActivity.dismissProgress();
                    });
                }
            });
        }catch (Exception e){
            Log.w(TAG, "Error : " + e.getMessage());
        }
    }

    /**
     * Third request: AUTORATE for the chosen day, stored as type 1. If it fails, the list is shown
     * with average rows only, because afterGetData receives a null autoData.
     */
    private void getAutoMinute(Date date,MinuteData avgData) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strDay = df.format(date);
        try {
            ZeHttpClient.getInstance().getActivityMinute(MySharedPreferences.GetToken(), activities[1], strDay, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse : " + response);
                    MinuteData autoData1 = MinuteData.parse(response);
                    saveHeartRateToLocal(autoData1, 1);
                    runOnUiThread(()-> {
                        getAutoMinute2(date,autoData1,avgData);
                    });

                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "onError : " + message);
                    runOnUiThread(()-> {
                        mMainActivity.dismissProgress();
                        MinuteData autoData = null;
                        afterGetData(avgData,autoData);
                    });

                }
            });
        }catch (Exception e){
            Log.w(TAG, "Error : " + e.getMessage());
        }
    }

    /**
     * Fourth request: AUTORATE for the neighbouring day, merged the same way as the average data.
     * On success it closes the progress and builds the list. On failure only averages are shown,
     * and the chosen day's automatic data already fetched is dropped.
     */
    private void getAutoMinute2(Date date, MinuteData autoData1, MinuteData avgData) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if(timeZone > 0){
            c.add(Calendar.DAY_OF_YEAR, -1);
        }else if(timeZone < 0){
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strDay = df.format(c.getTime());
        try {
            ZeHttpClient.getInstance().getActivityMinute(MySharedPreferences.GetToken(), activities[1], strDay, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse : " + response);
                    MinuteData autoData2 = MinuteData.parse(response);
                    saveHeartRateToLocal(autoData2, 1);

                    List<Minute> minutes = new ArrayList<>();
                    if(timeZone >= 0){
                        // As in the AVGRATE merge, the previous day's minutes move 1440 down so
                        // they come before the requested day's.
                        int startMinute = (24 - timeZone) * 60;
                        for(int i = 0; i < autoData2.minute.size(); i++){
                            if(autoData2.minute.get(i).minute >= startMinute){
                                autoData2.minute.get(i).minute -= 1440;
                                minutes.add(autoData2.minute.get(i));
                            }
                        }
                        for(int i = 0; i < autoData1.minute.size(); i++){
                            if(autoData1.minute.get(i).minute <= startMinute){
                                minutes.add(autoData1.minute.get(i));
                            }
                        }
                    }else if(timeZone < 0){
                        // With timeZone -5, the chosen day's records from minute 300 on come
                        // first, then the next day's records up to 300, moved to 1440 and above.
                        int startMinute = -timeZone * 60;
                        for(int i = 0; i < autoData1.minute.size(); i++){
                            if(autoData1.minute.get(i).minute >= startMinute){
                                minutes.add(autoData1.minute.get(i));
                            }
                        }
                        for(int i = 0; i < autoData2.minute.size(); i++){
                            if(autoData2.minute.get(i).minute <= startMinute){
                                autoData2.minute.get(i).minute += 1440;
                                minutes.add(autoData2.minute.get(i));
                            }
                        }
                    }

                    autoData1.minute = minutes;

                    runOnUiThread(()-> {
                        mMainActivity.dismissProgress();
                        afterGetData(avgData,autoData1);
                    });
                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "onError : " + message);
                    runOnUiThread(()-> {
                        mMainActivity.dismissProgress();
                        MinuteData autoData = null;
                        afterGetData(avgData,autoData);
                    });

                }
            });
        }catch (Exception e){
            Log.w(TAG, "Error : " + e.getMessage());
        }
    }

    /**
     * Writes one local row per minute record, holding the type, a "day HH:mm:00" stamp, the
     * minute, the rate and the stored IMEI. It runs once per response, before that response is
     * merged.
     */
    private void saveHeartRateToLocal(MinuteData data, int type) {
        for (int i = 0; i < data.minute.size(); i++) {
            int minute = data.minute.get(i).minute;
            String createtime = data.day + " " + getTimeStr(i, data);
            int rate = data.minute.get(i).value;
            DbUtility.saveDyamicRate(ZeApplication.getInstance().getApplicationContext(), type, createtime, minute, rate, MySharedPreferences.GetIMEI());
        }

    }

    /**
     * Turns a record's minute of the day into "HH:mm:00": 605 gives hour 10 and minute 5, so
     * "10:05:00". Hours are not wrapped, so 1500 gives "25:00:00".
     */
    private String getTimeStr(int index, MinuteData mData) {
        int minutes = mData.minute.get(index).minute;
        int hour = minutes / 60;
        int min = minutes - hour * 60;
        String hourStr;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else
            hourStr = "" + hour;
        String minStr;
        if (min < 10) {
            minStr = "0" + min;
        } else
            minStr = "" + min;

        String timeStr = hourStr + ":" + minStr + ":00";
        return timeStr;
    }

    /**
     * All average rows (type 0) come first, in merged order, followed by the automatic run rows.
     * Every row gets the calendar's day as its date.
     */
    private void afterGetData(MinuteData avgData, @Nullable MinuteData autoData) {

        heartDatas.clear();
        for (int i = 0; i < avgData.minute.size(); i++) {
            HeartRateInfo heartInfo = new HeartRateInfo();
            heartInfo.type = 0;
            heartInfo.date = DateUtil.DateToStringDay(calendar.getTime());
            heartInfo.time = getTimeStr(avgData.minute.get(i).minute, timeZone);
            heartInfo.heratRate = avgData.minute.get(i).value;
            heartDatas.add(heartInfo);
        }

        // Because the automatic rows follow all average rows, their keys start at
        // avgData.minute.size(). With 3 average records and automatic minutes 600, 601, 602, 610,
        // the map holds rows 3 and 4.
        mMinuteDatas =  new HashMap<>();
        // A null autoData leaves the map empty and adds no automatic rows. An empty automatic list
        // adds none either.
        if (autoData != null) {
            List<Minute> list = new ArrayList<>();
            for (int i = 0; i < autoData.minute.size(); i++) {
                Minute minute = autoData.minute.get(i);
                list.add(minute);

                // a gap of more than 5 minutes closes the current auto measurement
                if (i < autoData.minute.size() - 1) {
                    // A jump of more than 5 minutes closes a group: 600, 601, 602, 610 gives the
                    // groups 600–602 and 610.
                    if (autoData.minute.get(i + 1).minute - minute.minute > 5) {
                        HeartRateInfo heartInfo = new HeartRateInfo();
                        heartInfo.type = 1;
                        heartInfo.date = DateUtil.DateToStringDay(calendar.getTime());
                        // Both ends of the range use the 12-hour form. With timeZone 8, minutes
                        // 605 and 620 give "06:05:00PM~06:20:00PM".
                        heartInfo.time = getTimeStr(list.get(0).minute, timeZone, true) + "~" + getTimeStr(minute.minute, timeZone, true);
                        // Automatic rows carry no single rate, and the adapter does not bind a
                        // rate text for them.
                        heartInfo.heratRate = 0;
                        heartDatas.add(heartInfo);
                        MinuteData minuteData = new MinuteData();
                        minuteData.day = autoData.day;
                        minuteData.minute = list;
                        // The key is the position of the row just added, which is the position the
                        // click listener later reports.
                        mMinuteDatas.put(heartDatas.size() -1,minuteData);
                        list = new ArrayList<>();
                    }
                } else {
                    HeartRateInfo heartInfo = new HeartRateInfo();
                    heartInfo.type = 1;
                    heartInfo.date = DateUtil.DateToStringDay(calendar.getTime());
                    heartInfo.time = getTimeStr(list.get(0).minute, timeZone, true) + "~" + getTimeStr(minute.minute, timeZone, true);
                    heartInfo.heratRate = 0;
                    heartDatas.add(heartInfo);
                    MinuteData minuteData = new MinuteData();
                    minuteData.day = autoData.day;
                    minuteData.minute = list;
                    mMinuteDatas.put(heartDatas.size() -1,minuteData);
                }

            }

        }

        // A full refresh, needed because the shared list was cleared and rebuilt rather than
        // changed item by item.
        mViewAdapter.notifyDataSetChanged();

    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,
                0,
                0,
                0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Binds the list it is given by reference, so the fragment's in-place changes show after a
     * notify. Type 0 maps to the average layout, and any other type to the automatic layout.
     */
    public static class MyRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public enum ITEM_TYPE{
            ITEM_TYPE_AVG,
            ITEM_TYPE_AUTO
        }

        private List<HeartRateInfo> mData;
        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        public OnItemClickListener itemClickListener;

        public MyRecycleViewAdapter(List<HeartRateInfo> data, Context context) {
            mData = data;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).type == 0 ? ITEM_TYPE.ITEM_TYPE_AVG.ordinal() : ITEM_TYPE.ITEM_TYPE_AUTO.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return viewType == ITEM_TYPE.ITEM_TYPE_AVG.ordinal() ?
                    new ViewHolderAvg(mLayoutInflater.inflate(R.layout.recycler_item_avg, parent, false)) :
                    new ViewHolderAuto(mLayoutInflater.inflate(R.layout.recycler_item_auto, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The holder class follows from the view type, so type 0 rows always get
            // ViewHolderAvg. Only average rows show a rate.
            if (holder instanceof ViewHolderAvg) {
                ((ViewHolderAvg) holder).type_img.setImageResource(R.drawable.icon_heart_avg);
                ((ViewHolderAvg) holder).date_tv.setText(mData.get(position).date);
                ((ViewHolderAvg) holder).time_tv.setText(mData.get(position).time);
                ((ViewHolderAvg) holder).heart_tv.setText("" + mData.get(position).heratRate);
            } else {
                ((ViewHolderAuto) holder).type_img.setImageResource(R.drawable.icon_heart_auto);
                ((ViewHolderAuto) holder).date_tv.setText(mData.get(position).date);
                ((ViewHolderAuto) holder).time_tv.setText(mData.get(position).time);
            }
        }



        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class ViewHolderAvg extends RecyclerView.ViewHolder {
            public ImageView type_img;
            public TextView date_tv;
            public TextView time_tv;
            public TextView heart_tv;

            public ViewHolderAvg(View itemView) {
                super(itemView);
                type_img = (ImageView) itemView.findViewById(R.id.type_img);
                date_tv = (TextView) itemView.findViewById(R.id.date_tv);
                time_tv = (TextView) itemView.findViewById(R.id.time_tv);
                heart_tv = (TextView) itemView.findViewById(R.id.heart_tv);
            }
        }

        /**
         * Only auto_view listens for clicks, so average rows never report one. The reported
         * position is the row's index in heartDatas and its key in mMinuteDatas.
         */
        public class ViewHolderAuto extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View auto_view;
            public ImageView type_img;
            public TextView date_tv;
            public TextView time_tv;

            public ViewHolderAuto(View itemView) {
                super(itemView);
                auto_view = itemView.findViewById(R.id.auto_view);
                auto_view.setOnClickListener(this);
                type_img = (ImageView) itemView.findViewById(R.id.type_img);
                date_tv = (TextView) itemView.findViewById(R.id.date_tv);
                time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            }

            @Override
            public void onClick(View view) {
                // Clicks before a listener is set are ignored.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(view,getPosition());
                }
            }
        }

    }

}
