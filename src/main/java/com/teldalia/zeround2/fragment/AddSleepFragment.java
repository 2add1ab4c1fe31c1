/*
 * Lets the user enter one night of sleep by hand, then stores it locally and uploads it. init
 * fills four fields with defaults (bed at 22:00 the day before, awake at 07:00 today) and routes
 * taps on them to time and date pickers that write back into the same TextViews. On save, addSleep
 * reads those texts and builds three detail records: begin, deep and end. It saves each through
 * DbUtility and uploads them with ZeHttpClient, and a successful response returns to
 * SleepDataFragment. The pickers, the defaults and the save path all read getDateFormatType, so
 * the date text and its parsing follow the same setting.
 */
package com.teldalia.zeround2.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.FacebookSdk;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.SleepUtils;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.SleepDetailsData;
import com.teldalia.zeround2.provider.DbUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddSleepFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These TextViews are both the display and the only store of the chosen times and dates;
     * addSleep reads them back as text.
     */
    private TextView bed_time = null;
    private TextView bed_day = null;
    private TextView awake_time = null;
    private TextView awake_day = null;
    /**
     * Captured once in init, so pickers open preset to that moment rather than to the field's
     * current value.
     */
    private Calendar calendar = null;

    /**
     * Set in init from getActivity; addSleep uses it for the progress indicator and the toasts.
     */
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_add_sleep, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is needed for key events; the key-up of back returns to SleepDataFragment, the
        // same as the back button, and is consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new SleepDataFragment());
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each field opens its picker and passes the TextView that will receive the result.
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBack();
                break;
            case R.id.text_save:
                addSleep();
                break;
            case R.id.bed_time:
                selectTime(bed_time);
                break;
            case R.id.bed_day:
                selectDay(bed_day);
                break;
            case R.id.awake_time:
                selectTime(awake_time);
                break;
            case R.id.awake_day:
                selectDay(awake_day);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the form back as text. Each date goes through DateStringFormat1 with the current
     * format type, then "T", the HH:mm text and seconds are appended. For example, bed "22:00"
     * gives dateT22:00:00 for the begin and dateT22:00:01 for the deep phase, and awake "07:00"
     * gives dateT07:00:01. Progress is shown first, and both callbacks dismiss it.
     */
    private void addSleep() {
        mainActivity.showProgress();

        String bedDay = DateUtil.DateStringFormat1(bed_day.getText().toString(), getDateFormatType());
        // startDay is built from the bed day, so the begin and deep records share a date and
        // differ only by one second.
        String startDay = DateUtil.DateStringFormat1(bed_day.getText().toString(), getDateFormatType());
        String awakeDay = DateUtil.DateStringFormat1(awake_day.getText().toString(), getDateFormatType());
        String Sleep = bedDay + "T" + bed_time.getText().toString() + ":00";
        String SleepStart = startDay + "T" + bed_time.getText().toString() + ":01";
        String Awake = awakeDay + "T" + awake_time.getText().toString() + ":01";

        // The details carry UTC times, the upload itself takes the local times
        bedDay = DateUtil.LocalStrToUTCStr(Sleep);
        startDay = DateUtil.LocalStrToUTCStr(SleepStart);
        awakeDay = DateUtil.LocalStrToUTCStr(Awake);

        // The list order is begin, deep, end, and both the local save and the upload follow it.
        List<SleepDetailsData> SleepDetails = new ArrayList<>();
        SleepDetailsData detailsStart = new SleepDetailsData();
        detailsStart.time = bedDay;
        detailsStart.type = SleepUtils.sleepTypeToString(SleepUtils.SLEEP_BEGIN);

        SleepDetailsData detailsDeep = new SleepDetailsData();
        detailsDeep.time = startDay;
        detailsDeep.type = SleepUtils.sleepTypeToString(SleepUtils.SLEEP_DEEP);

        SleepDetailsData detailsEnd = new SleepDetailsData();
        detailsEnd.time = awakeDay;
        detailsEnd.type = SleepUtils.sleepTypeToString(SleepUtils.SLEEP_END);

        SleepDetails.add(detailsStart);
        SleepDetails.add(detailsDeep);
        SleepDetails.add(detailsEnd);
        // Every detail is saved before the upload starts, so the local rows exist whether the
        // upload succeeds or fails; the type string is converted back to an int for storage.
        for (int i = 0; i < SleepDetails.size(); i++) {
            DbUtility.saveSleep(FacebookSdk.getApplicationContext(), SleepUtils.sleepTypeToint(SleepDetails.get(i).type), SleepDetails.get(i).time, 1);
        }

        // Sends the bed and awake strings with all three details, using the stored token and the
        // application's client info.
        ZeHttpClient.getInstance().uploadSleepInfo(MySharedPreferences.GetToken(), Sleep, Awake, SleepDetails, ZeApplication.getInstance().getClientInfo(), new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String object) {
                mainActivity.dismissProgress();
                mainActivity.showToast("add sleep success");
                // The switch back to SleepDataFragment goes through runOnUiThread. On error the
                // user stays on this form with their entries intact.
                runOnUiThread(() -> changeFragment(new SleepDataFragment()));
                Log.d("DeviceService", "[uploadSleepInfo] onResponse: "+object + " size: "+SleepDetails.size());
            }

            @Override
            public void onError(int errorCode, String errorString) {
                mainActivity.dismissProgress();
                mainActivity.showToast("add sleep fail : "+errorString);
                Log.d("DeviceService", "[uploadSleepInfo] onError: " + errorString);
            }
        });
    }

    private void selectTime(final TextView sleep_time) {
        // The true argument selects 24-hour mode. %02d pads each part, so hour 7 and minute 5
        // become "07:05", the HH:mm form that addSleep appends seconds to.
        int nHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nMin = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        sleep_time.setText(String.format("%02d", hourOfDay) + ":" +
                                String.format("%02d", minute));
                    }
                }, nHour, nMin, true);
        timePickerDialog.show();
    }

    private void selectDay(final TextView sleep_day) {
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. ASIA writes
                        // year/month/day, EUROPE month/day/year, and any other type
                        // day/month/year, the same three layouts init uses.
                        switch (getDateFormatType()) {
                            case DATE_FORMAT_ASIA:
                                sleep_day.setText(String.format("%02d", year) + "/" +
                                        String.format("%02d", monthOfYear + 1) + "/" +
                                        String.format("%02d", dayOfMonth));
                                break;
                            case DATE_FORMAT_EUROPE:
                                sleep_day.setText(String.format("%02d", monthOfYear + 1) + "/" +
                                        String.format("%02d", dayOfMonth) + "/" +
                                        String.format("%02d", year));
                                break;
                            default:
                                sleep_day.setText(String.format("%02d", dayOfMonth) + "/" +
                                        String.format("%02d", monthOfYear + 1) + "/" +
                                        String.format("%02d", year));
                                break;
                        }
                    }
                }, nYear, nMonth, nDay);
        datePicker.show();
    }

    private void onClickBack() {
        changeFragment(new SleepDataFragment());
    }

    private void init(View newLayout) {
        mainActivity = (MainActivity) getActivity();

        TextView text_save = (TextView) newLayout.findViewById(R.id.text_save);

        bed_time = (TextView) newLayout.findViewById(R.id.bed_time);
        bed_day = (TextView) newLayout.findViewById(R.id.bed_day);
        awake_time = (TextView) newLayout.findViewById(R.id.awake_time);
        awake_day = (TextView) newLayout.findViewById(R.id.awake_day);

        calendar = Calendar.getInstance();
        // Default times are 22:00 for bed and 07:00 for awake; dates come from the calendar below.
        int nHourBed = 22;
        int nMinBed = 0;
        int nHourAwake = 7;
        int nMinAwake = 0;
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The bed day defaults to the day before, across month and year boundaries
        Calendar dayBefore = (Calendar) calendar.clone();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        int nYearBed = dayBefore.get(Calendar.YEAR);
        int nMonthBed = dayBefore.get(Calendar.MONTH);
        int nDayBed = dayBefore.get(Calendar.DAY_OF_MONTH);
        bed_time.setText(String.format("%02d", nHourBed) + ":" +
                String.format("%02d", nMinBed));
        awake_time.setText(String.format("%02d", nHourAwake) + ":" +
                String.format("%02d", nMinAwake));
        // The awake day uses today's parts and the bed day uses the day before, each laid out per
        // the date format type as in selectDay.
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                bed_day.setText(String.format("%02d", nYearBed) + "/" +
                        String.format("%02d", nMonthBed + 1) + "/" +
                        String.format("%02d", nDayBed));
                awake_day.setText(String.format("%02d", nYear) + "/" +
                        String.format("%02d", nMonth + 1) + "/" +
                        String.format("%02d", nDay));
                break;
            case DATE_FORMAT_EUROPE:
                bed_day.setText(String.format("%02d", nMonthBed + 1) + "/" +
                        String.format("%02d", nDayBed) + "/" +
                        String.format("%02d", nYearBed));
                awake_day.setText(String.format("%02d", nMonth + 1) + "/" +
                        String.format("%02d", nDay) + "/" +
                        String.format("%02d", nYear));
                break;
            default:
                bed_day.setText(String.format("%02d", nDayBed) + "/" +
                        String.format("%02d", nMonthBed + 1) + "/" +
                        String.format("%02d", nYearBed));
                awake_day.setText(String.format("%02d", nDay) + "/" +
                        String.format("%02d", nMonth + 1) + "/" +
                        String.format("%02d", nYear));
                break;
        }

        // The back and save controls and all four fields share this fragment's onClick.
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        text_save.setOnClickListener(this);

        bed_time.setOnClickListener(this);
        bed_day.setOnClickListener(this);
        awake_time.setOnClickListener(this);
        awake_day.setOnClickListener(this);
    }

    @Override
    protected void changeFragment(Fragment targetFragment) {
        // No animation and no back-stack entry, so leaving this screen only happens through the
        // handlers above.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,0,0,0);
        transaction.replace(R.id.content_frame, targetFragment);
        transaction.commit();
    }
}
