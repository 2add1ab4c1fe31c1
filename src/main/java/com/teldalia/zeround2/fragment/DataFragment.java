/*
 * Shows one activity metric (steps, distance, calories or active time) for a day, week or month as
 * a chart, a total and a percentage of the stored goal, and lets the user move between periods.
 * init reads the mode, metric, start date and a live total from the fragment arguments, fills the
 * goal labels and asks for hourly data. The previous and next buttons, the date picker and the
 * popup menu all move the shared calendar field, redraw the header, then call getHourlyData for a
 * day or getDailyData for a week or month. Those read from ZeHttpClient when the network is up and
 * from DbUtility otherwise. The after* methods then refill list, hand it to data_view and compute
 * the total and percentage.
 */
package com.teldalia.zeround2.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DataView;
import com.teldalia.zeround2.Utility.CalendarUitls;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.LoginActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.DayData;
import com.teldalia.zeround2.client.json.HourlyData;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.provider.DbUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFragment extends BaseFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Log tag used by every Log call in the fragment, built from the class's simple name.
     */
    private final String TAG = DataFragment.class.getSimpleName();

    /**
     * The date the screen currently shows. Every navigation method reads and moves it. Day methods
     * step it by days, week methods may leave it on a Sunday, and month methods park it on the
     * last day of its month so the 1m request ends there.
     */
    private Calendar calendar = null;

    private TextView mTextDateTitle = null;
    private TextView mTextDate = null;
    /**
     * Chart view that draws list. It is always handed the metric first through SetType and then
     * the mode through SetMode.
     */
    private DataView data_view = null;

    private TextView text_target;
    private TextView text_goal;
    private TextView text_unit;
    private TextView text_per;
    private TextView text_goal_unit;
    private ImageView img_step;

    /**
     * Values drawn by data_view: hourly entries in day mode, one entry per returned day in week or
     * month mode. The after* methods clear and refill it, and afterGetHourlyData may overwrite the
     * current hour's entry with the live total's remainder.
     */
    private List<Integer> list = new ArrayList<Integer>();

    private LinearLayout ll_share;

    /**
     * Period codes sent to the daily endpoint. Index 1 is used for a week and index 2 for a month,
     * and getDailyData compares its period argument against these same elements to decide which
     * after* method draws the answer.
     */
    private String[] periodStr = new String[]{"1d", "7d", "1m", "3m", "6m", "1y"};

    /**
     * One of the DataView MODE_* values, read from KEY_MODE and replaced by the popup menu. The
     * previous, next and date picker handlers switch on it, so a value matching no case makes
     * those buttons do nothing.
     */
    private int mode = -1;
    /**
     * One of the DataView TYPE_* values from KEY_TYPE. It picks the labels and target colour, the
     * activity name sent to the server and the unit conversions applied to totals.
     */
    private int type = -1;

    private ImageButton btn_share;
    private ImageButton btn_aft;

    private LinearLayout rl_data_goal;
    private View goals_view;

    /**
     * Live totals passed as KEY_DATA2. Only one is filled, the time field for TYPE_TIME and the
     * step field for every other type, because distance and calories are derived from the step
     * count in afterGetHourlyData.
     */
    private int currentTotalPedo = 0;
    private int currentTotalTime = 0;
    /**
     * Day total shown in text_goal. afterGetHourlyData recomputes it from each hourly answer and
     * may replace it with the live total when the shown day is today.
     */
    private int totalData = 0;
    // Counts daily requests so only the answer to the latest one is drawn.
    private int dailyRequestId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View newLayout = inflater.inflate(R.layout.fragment_data, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or its key listener receives no key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back is handled on ACTION_UP only, so one press replaces the fragment once instead of on
        // both down and up. Returning true consumes the key, so the default back handling does not
        // also run.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                changeFragment(new ActivityFragment());
                return true;
            }
            return false;
        });
    }

    @SuppressWarnings("WeakerAccess") //$NON-NLS-1$
    public void onEventMainThread(MessageEvent event) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Day_View:
                onClickTodayText();
                break;
            case R.id.Week_View:
                onClickWeekText();
                break;
            case R.id.Month_View:
                onClickMonthText();
                break;
            case R.id.Share:
                shareView(ll_share);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Routes the five buttons registered in init. Back swaps to ActivityFragment the same way
        // as the back key, and the share button opens the popup menu instead of sharing directly.
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ActivityFragment());
                break;
            case R.id.btn_share:
                showPopup(btn_share);
                break;
            case R.id.btn_pre:
                onClickPreviouButton();
                break;
            case R.id.btn_aft:
                onClickAtferButton();
                break;
            case R.id.btn_calendar:
                onClickCalendarButton();
                break;
        }
    }

    /**
     * The popup is anchored to the given view and reports selections to this fragment's
     * onMenuItemClick.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_data_fragment, popup.getMenu());
        popup.show();
    }

    /**
     * The picker opens on calendar's current date. After a selection, calendar is set to the
     * chosen day and the header and data are rebuilt by getDay, getWeek or getMonth according to
     * mode.
     */
    private void onClickCalendarButton() {
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker counts months from 0, so dayOfMonth 5 and monthOfYear 2 give a string
                // starting 05-03-, which the dd-MM-yyyy parser reads back as the fifth of the
                // third month.
                String strDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", year);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy"); //$NON-NLS-1$
                Date date = null;
                try {
                    // A parse failure only prints the trace. date stays null and the check below
                    // leaves calendar and the screen unchanged.
                    date = sdf.parse(strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    calendar.setTime(date);
                    switch (mode) {
                        case DataView.MODE_DAY:
                            getDay();
                            break;
                        case DataView.MODE_WEEK:
                            getWeek();
                            break;
                        case DataView.MODE_MONTH:
                            getMonth();
                            break;
                    }
                }
            }
        }, nYear, nMonth, nDay);
        // Capping the picker at the current time keeps future days from being chosen.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    /**
     * Steps one period back according to mode. A mode matching no case leaves the screen as it is.
     */
    private void onClickPreviouButton() {
        switch (mode) {
            case DataView.MODE_DAY:
                preDay();
                break;
            case DataView.MODE_WEEK:
                preWeek();
                break;
            case DataView.MODE_MONTH:
                preMonth();
                break;
        }
    }

    /**
     * Steps one period forward according to mode. The forward button is hidden when the current
     * period is shown, which stops it from reaching future periods.
     */
    private void onClickAtferButton() {
        switch (mode) {
            case DataView.MODE_DAY:
                aftDay();
                break;
            case DataView.MODE_WEEK:
                aftWeek();
                break;
            case DataView.MODE_MONTH:
                aftMonth();
                break;
        }
    }

    /**
     * Resets to the current day: shows goals_view, sets mode to day, moves calendar to now and
     * loads hourly data for it.
     */
    private void onClickTodayText() {
        goals_view.setVisibility(View.VISIBLE);
        rl_data_goal.setVisibility(View.VISIBLE);
        calendar = Calendar.getInstance();
        mode = DataView.MODE_DAY;
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        Calendar c = Calendar.getInstance();
        // Comparing "yyyy MMMM d" strings compares calendar days and ignores the time of day, so
        // two instants on the same local date count as equal.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d"); //$NON-NLS-1$
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());

        if (strToday.equals(strOtherDay)) {
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            SimpleDateFormat df;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // getDateFormatType picks the layout. Every branch of the inner switch on day uses the
            // same pattern, so only the format type changes the result, giving year first in
            // DATE_FORMAT_ASIA, month before day in DATE_FORMAT_EUROPE and day before month
            // otherwise.
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5' EEEE"); //$NON-NLS-1$
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
                default:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
            }
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        // The hourly request runs whether or not the header branch above was taken.
        getHourlyData(calendar.getTime());
    }

    /**
     * Resets to the current week: hides goals_view, sets mode to week and builds a
     * Monday-to-Sunday header from a separate calendar. The field calendar is left at the current
     * time, not moved to the week's Monday.
     */
    private void onClickWeekText() {
        goals_view.setVisibility(View.GONE);
        rl_data_goal.setVisibility(View.VISIBLE);
        calendar = Calendar.getInstance();
        btn_aft.setVisibility(View.INVISIBLE);
        mode = DataView.MODE_WEEK;
        mTextDateTitle.setText(getResources().getString(R.string.week));
        mTextDateTitle.setAllCaps(true);
        Calendar calWeek_Y_M = Calendar.getInstance();
        // With Monday as the first day, a Sunday is stepped back to Saturday first so the Monday
        // lookup stays inside the week that ends on that Sunday. On a Sunday the 14th, this gives
        // Saturday the 13th, Monday the 8th, then Sunday the 14th.
        calWeek_Y_M.setFirstDayOfWeek(Calendar.MONDAY);
        if (calWeek_Y_M.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calWeek_Y_M.add(Calendar.DAY_OF_YEAR, -1);
        }
        calWeek_Y_M.set(Calendar.DAY_OF_WEEK, calWeek_Y_M.getFirstDayOfWeek());

        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM"); //$NON-NLS-1$
        df_w_m.setCalendar(calWeek_Y_M);
        String strWeek_M = df_w_m.format(calWeek_Y_M.getTime());

        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy"); //$NON-NLS-1$
        df_w_m.setCalendar(calWeek_Y_M);
        String strWeek_Y = df_w_y.format(calWeek_Y_M.getTime());

        // Only day-of-month numbers are kept, and the month name comes from the Monday. A week
        // from Monday the 29th to Sunday the 4th therefore shows as 29-4 with the earlier month's
        // name.
        int firstDay = calWeek_Y_M.get(Calendar.DAY_OF_MONTH);
        calWeek_Y_M.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calWeek_Y_M.get(Calendar.DAY_OF_MONTH);

        String strWeek;
        // The locale's country picks the order. CN and TW put the year first, the listed country
        // codes put the month before the day range, and every other country puts the day range
        // first.
        if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
            strWeek = strWeek_Y + "\u5e74 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "\u65e5";//$NON-NLS-2$
        } else if (getResources().getConfiguration().locale.getCountry().equals("US") || getResources().getConfiguration().locale.getCountry().equals("GB") ||
                getResources().getConfiguration().locale.getCountry().equals("AU") || getResources().getConfiguration().locale.getCountry().equals("CA") ||
                getResources().getConfiguration().locale.getCountry().equals("IE") || getResources().getConfiguration().locale.getCountry().equals("IN") ||
                getResources().getConfiguration().locale.getCountry().equals("NZ") || getResources().getConfiguration().locale.getCountry().equals("SG") ||
                getResources().getConfiguration().locale.getCountry().equals("ZA")) {
            strWeek = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;//$NON-NLS-2$
        } else {
            strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;//$NON-NLS-2$
        }
        mTextDate.setText(strWeek);
        // calWeek_Y_M now sits on the week's Sunday, so the 7d request ends on that Sunday.
        getDailyData(calWeek_Y_M.getTime(), periodStr[1]);
        btn_aft.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets to the current month: hides goals_view, sets mode to month, moves calendar to now and
     * writes the month header before requesting the period.
     */
    private void onClickMonthText() {
        goals_view.setVisibility(View.GONE);
        btn_aft.setVisibility(View.INVISIBLE);
        rl_data_goal.setVisibility(View.VISIBLE);
        calendar = Calendar.getInstance();
        mode = DataView.MODE_MONTH;
        mTextDateTitle.setText(getResources().getString(R.string.month));
        mTextDateTitle.setAllCaps(true);
        SimpleDateFormat df_m;
        // CN and TW locales get a year-first pattern, and every other locale gets month name then
        // year.
        if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'\u5e74' MMMM"); //$NON-NLS-1$
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$
        }
        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);
        Calendar calToday = Calendar.getInstance();
        if (calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }
        // Moving to the last day makes the 1m request end at month end. getActualMaximum returns
        // 30 for a 30-day month and 29 for a leap-year February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        getDailyData(calendar.getTime(), periodStr[2]);
    }


    @SuppressWarnings("SameParameterValue")
    private void setPerString(int nGoal, int nCurrent) {
        float current = (float) (nCurrent) / nGoal * 100.0f;
        text_per.setText(rate(current));
    }

    /**
     * Sets up the screen from the arguments, finds and wires the views, fills the target labels
     * for the metric, starts the hourly fetch and writes the header for the starting mode.
     */
    private void init(View newLayout) {
        calendar = Calendar.getInstance();
        mode = getArguments().getInt("KEY_MODE", -1);
        type = getArguments().getInt("KEY_TYPE", -1);
        // KEY_DATA2 lands in currentTotalTime for TYPE_TIME and in currentTotalPedo for every
        // other type, since distance and calories are computed from steps later.
        if (type == DataView.TYPE_TIME)
            currentTotalTime = getArguments().getInt("KEY_DATA2", 0);
        else
            currentTotalPedo = getArguments().getInt("KEY_DATA2", 0);

        if (getArguments() != null) {
            // KEY_DATA is read as a Date and becomes the first date shown.
            Date date = (Date) getArguments().get("KEY_DATA");
            calendar.setTime(date);
        }

        ll_share = newLayout.findViewById(R.id.ll_share);
        rl_data_goal = newLayout.findViewById(R.id.rl_data_goal);
        goals_view = newLayout.findViewById(R.id.goals_view);

        data_view = newLayout.findViewById(R.id.data_view);
        text_target = newLayout.findViewById(R.id.text_target);
        text_unit = newLayout.findViewById(R.id.text_unit);
        text_goal_unit = newLayout.findViewById(R.id.text_goal_unit);
        img_step = newLayout.findViewById(R.id.img_step);

        text_goal = newLayout.findViewById(R.id.text_goal);
        text_per = newLayout.findViewById(R.id.text_per);

        mTextDateTitle = newLayout.findViewById(R.id.text_date_title);
        mTextDate = newLayout.findViewById(R.id.text_date);

        ImageButton btn_back = newLayout.findViewById(R.id.btn_back);
        btn_share = newLayout.findViewById(R.id.btn_share);
        ImageButton btn_pre = newLayout.findViewById(R.id.btn_pre);
        btn_aft = newLayout.findViewById(R.id.btn_aft);

        final ImageView btn_calendar = newLayout.findViewById(R.id.btn_calendar);
        btn_calendar.setOnClickListener(this);

        btn_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_pre.setOnClickListener(this);
        btn_aft.setOnClickListener(this);

        // Fills the target column for the metric from the stored goals. Each case returns early
        // when the fragment has no activity, which also skips the hourly fetch and the header
        // below.
        switch (type) {
            case DataView.TYPE_STEP:
                if (getActivity() != null) {
                    text_goal_unit.setText(getResources().getString(R.string.steps));
                    text_target.setTextColor(Color.parseColor("#f0b227")); //$NON-NLS-1$
                    text_target.setText(String.valueOf(MySharedPreferences.GetStep()));
                    text_unit.setText(getResources().getString(R.string.steps));
                    img_step.setImageResource(R.drawable.icon_steps);
                } else {
                    return;
                }
                break;
            case DataView.TYPE_DISTANCE:
                if (getActivity() != null) {
                    // The distance goal is stored in kilometres. It is shown as is for metric
                    // units and passed through kmToMiles otherwise, both with one decimal.
                    if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC) {
                        text_goal_unit.setText(getResources().getString(R.string.km));
                        text_unit.setText(getResources().getString(R.string.km));
                        text_target.setText(String.format("%.01f", MySharedPreferences.GetDistance())); //$NON-NLS-1$
                    } else {
                        text_goal_unit.setText(getResources().getString(R.string.mile));
                        text_unit.setText(getResources().getString(R.string.mile));
                        float goalMile = UnitChangeUtils.kmToMiles(MySharedPreferences.GetDistance());
                        text_target.setText(String.format("%.01f", goalMile)); //$NON-NLS-1$
                    }
                    text_target.setTextColor(Color.parseColor("#529858")); //$NON-NLS-1$
                    img_step.setImageResource(R.drawable.icon_distance);
                } else {
                    return;
                }
                break;
            case DataView.TYPE_CALORIES:
                if (getActivity() != null) {
                    text_goal_unit.setText(getResources().getString(R.string.calories));
                    text_target.setTextColor(Color.parseColor("#d9232b")); //$NON-NLS-1$
                    text_target.setText(String.valueOf(MySharedPreferences.GetCalories()));
                    text_unit.setText(getResources().getString(R.string.calories));
                    img_step.setImageResource(R.drawable.icon_calories);
                } else {
                    return;
                }
                break;
            case DataView.TYPE_TIME:
                if (getActivity() != null) {
                    text_goal_unit.setText(getResources().getString(R.string.min));
                    text_target.setTextColor(Color.parseColor("#d9232b")); //$NON-NLS-1$
                    text_target.setText(String.valueOf(MySharedPreferences.GetActivityTime()));
                    text_unit.setText(getResources().getString(R.string.min));
                    img_step.setImageResource(R.drawable.icon_time);
                } else {
                    return;
                }
                break;
        }

        // The hourly fetch starts before the header is written. Its answer arrives through a
        // callback or, offline, right away through afterGetHourlyData.
        getHourlyData(calendar.getTime());
        switch (mode) {
            case DataView.MODE_DAY:
                // Day header: today gets the today title and a long date with the weekday and
                // hides the forward button. Other days get the weekday name as title and keep the
                // forward button visible.
                rl_data_goal.setVisibility(View.VISIBLE);
                int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                // Today
                Calendar c = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d"); //$NON-NLS-1$
                String strToday = simpleDateFormat.format(c.getTime());
                String strOtherDay = simpleDateFormat.format(calendar.getTime());
                if (strToday.equals(strOtherDay)) {
                    mTextDateTitle.setText(getResources().getString(R.string.today));
                    mTextDateTitle.setAllCaps(true);
                    btn_aft.setVisibility(View.INVISIBLE);
                } else {
                    mTextDateTitle.setText(GetWeek(weekday));
                    mTextDateTitle.setAllCaps(true);
                    btn_aft.setVisibility(View.VISIBLE);
                }

                SimpleDateFormat df;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                switch (getDateFormatType()) {
                    case DATE_FORMAT_ASIA:
                        df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5' EEEE"); //$NON-NLS-1$
                        break;
                    case DATE_FORMAT_EUROPE:
                        switch (day) {
                            case 1:
                                df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                                break;
                            case 2:
                                df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                                break;
                            case 3:
                                df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                                break;
                            default:
                                df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                                break;
                        }
                        break;
                    default:
                        switch (day) {
                            case 1:
                                df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                                break;
                            case 2:
                                df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                                break;
                            case 3:
                                df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                                break;
                            default:
                                df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                                break;
                        }
                        break;
                }
                String strDay = df.format(calendar.getTime());
                mTextDate.setText(strDay);
                break;
            case DataView.MODE_WEEK:
                rl_data_goal.setVisibility(View.VISIBLE);
                mTextDateTitle.setText(getResources().getString(R.string.week));
                mTextDateTitle.setAllCaps(true);

                // The week header here moves the field calendar itself to Monday and then to
                // Sunday, so calendar ends on the Sunday of the shown week. The format is the
                // short "MMM yyyy" taken from the Monday.
                SimpleDateFormat df_w = new SimpleDateFormat("MMM yyyy"); //$NON-NLS-1$
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                df_w.setCalendar(calendar);
                String strWeek = df_w.format(calendar.getTime());

                int firstDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek;  //$NON-NLS-2$
                mTextDate.setText(strWeek);
                break;
            case DataView.MODE_MONTH:
                rl_data_goal.setVisibility(View.VISIBLE);
                mTextDateTitle.setText(getResources().getString(R.string.month));
                mTextDateTitle.setAllCaps(true);
                // The month header here uses "MMMM yyyy" for every locale and leaves calendar on
                // its day.
                SimpleDateFormat df_m = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$
                String strMonth = df_m.format(calendar.getTime());
                mTextDate.setText(strMonth);
                break;
        }
    }

    private void getHourlyData(Date date) {
        // The raw offset is converted from milliseconds to whole hours by integer division. UTC+9
        // gives 32,400,000 / 3,600,000 = 9, and a half-hour zone such as +5:30 truncates to 5.
        int timeZone = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        int theSummer;
        // inDaylightTime reports whether daylight time applies on the requested date, so the
        // extra hour is only added then.
        if (TimeZone.getDefault().inDaylightTime(date)) {
            theSummer = 1;
        } else {
            theSummer = 0;
        }

        if (ZeApplication.getInstance().isNetworkConnected()) {
            // Only a zero offset outside daylight time lines up with a single UTC day. Every
            // other zone goes through the two-day stitch.
            if (timeZone == 0 && theSummer == 0) {
                getOneDayData(date);
            } else {
                getTwoDayData(date, timeZone, theSummer);
            }
        } else {
            // Offline, the date goes through DateUtil.LocaleDateToUTC before formatting, and
            // DbUtility's list for the metric is drawn at once on the calling thread, so no
            // runOnUiThread is needed.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
            String strDay = df.format(DateUtil.LocaleDateToUTC(date));

            List<Integer> listPedo = DbUtility.getPedoOrDurationDay(ZeApplication.getInstance().getApplicationContext(), type, strDay);
            afterGetHourlyData(listPedo);

        }
    }

    /**
     * Asks for one day of hourly values, using the local date string unchanged. It is only reached
     * when the zone has no offset and no daylight time on that date.
     */
    private void getOneDayData(Date date) {

        // The request uses the local date string for the day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        String strDay = df.format(date);
        final List dataList = new ArrayList<Integer>();
        try {
            ZeHttpClient.getInstance().getActivityHourly(MySharedPreferences.GetToken(), getActivityType(type), strDay, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse : " + response); //$NON-NLS-1$

                    HourlyData data = HourlyData.parse(response);
                    // Every parsed hour is appended in order, and the view update is posted to the
                    // UI thread because afterGetHourlyData touches views.
                    dataList.addAll(data.hours);

                    runOnUiThread(() -> afterGetHourlyData(dataList));
                }

                @Override
                public void onError(int code, String message) {
                    // Errors are only logged, so the chart keeps whatever it showed before.
                    Log.w(TAG, "onError : " + message); //$NON-NLS-1$
                }
            });
        } catch (Exception e) {
            // A failure while starting the request is logged and nothing is drawn.
            Log.w(TAG, "Error : " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Fetches the local day as a two-day UTC window and rebuilds 24 local hours from it. Positive
     * offsets, daylight hour included, ask for the day before through the day after the UTC date.
     * Other offsets ask for the UTC date through two days later.
     */
    private void getTwoDayData(Date date, final int timeZone, final int theSummer) {
        // The window is built around the UTC form of the date. For a positive offset it spans the
        // day before to the day after, and otherwise the UTC date to two days later.
        Date UtcDate = DateUtil.LocaleDateToUTC(date);
        final Calendar calendarStart = Calendar.getInstance();
        final Calendar calendarEnd = Calendar.getInstance();
        calendarStart.setTime(UtcDate);
        calendarEnd.setTime(UtcDate);
        if (timeZone + theSummer > 0) {
            calendarStart.add(calendarEnd.DAY_OF_YEAR, -1);
            calendarEnd.add(calendarEnd.DAY_OF_YEAR, +1);
        } else {
            calendarStart.add(calendarEnd.DAY_OF_YEAR, 0);
            calendarEnd.add(calendarEnd.DAY_OF_YEAR, +2);

        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        String end_date = df.format(calendarEnd.getTime());
        String start_date = df.format(calendarStart.getTime());

        final List dataList = new ArrayList<Integer>();

        try {
            ZeHttpClient.getInstance().getActivityHourlyPeriod(MySharedPreferences.GetToken(), getActivityType(type), start_date, end_date, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse : " + response); //$NON-NLS-1$
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Only the first two objects of the answer are read, as the earlier and
                        // the later UTC day. An answer with fewer than two objects throws
                        // JSONException, which skips the stitch and leaves dataList empty.
                        HourlyData startData = HourlyData.parse(jsonArray.getJSONObject(0).toString());
                        HourlyData endData = HourlyData.parse(jsonArray.getJSONObject(1).toString());

                        // With n = timeZone + theSummer, a non-negative zone takes the last n
                        // hours of the first day and the first 24 - n of the second. For UTC+9, n
                        // is 9: hours 15 to 23 of the first day, then 0 to 14 of the second, 24
                        // entries in all.
                        if (timeZone >= 0) {
                            for (int i = 24 - (timeZone + theSummer); i < 24; i++)
                                dataList.add(startData.hours.get(i));
                            for (int i = 0; i < 24 - (timeZone + theSummer); i++)
                                dataList.add(endData.hours.get(i));
                        } else {
                            // For a negative zone, n is made positive to give the first hour to
                            // keep. UTC-5 outside daylight time takes hours 5 to 23 of the first
                            // day and 0 to 4 of the second, and with daylight time n becomes 4,
                            // giving 4 to 23 and 0 to 3.
                            for (int i = -(timeZone + theSummer); i < 24; i++)
                                dataList.add(startData.hours.get(i));
                            for (int i = 0; i < -(timeZone + theSummer); i++)
                                dataList.add(endData.hours.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The list is drawn even after a JSON error. In that case it holds only the
                    // hours added before the failure.
                    runOnUiThread(() -> afterGetHourlyData(dataList));
                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "onError : " + message); //$NON-NLS-1$
                    // isAdded guards the getActivity calls because the answer can arrive after the
                    // fragment is detached. A 401 opens LoginActivity and finishes the host
                    // activity.
                    if (isAdded()) {
                        if (code == 401) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "Error : " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Loads daily values for the 7d or 1m period that ends at date. Any other period string is
     * fetched but never drawn, and so is the answer to any request but the latest.
     */
    private void getDailyData(Date date, final String period) {
        // Each call takes a new id, and both callbacks compare it with dailyRequestId before
        // drawing. If the user taps back twice quickly, requests 5 and 6 go out, and an answer to
        // 5 arriving after 6 was sent is dropped.
        final int requestId = ++dailyRequestId;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        // The end date is converted through DateUtil.LocaleDateToUTC before formatting, the same
        // as in the offline branch.
        String strDate = simpleDateFormat.format(DateUtil.LocaleDateToUTC(date));

        final List<DayData> dataList = new ArrayList<>();

        if (ZeApplication.getInstance().isNetworkConnected()) {
            try {
                ZeHttpClient.getInstance().getActivityDaily(MySharedPreferences.GetToken(), getActivityType(type), strDate, period, new ZeHttpClient.IZeHttpClientListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Days are parsed in the order the array gives them. A JSON error
                            // stops the loop but keeps the days parsed so far, and those are still
                            // drawn.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject myjObject = jsonArray.getJSONObject(i);
                                DayData dayData = DayData.parse(myjObject.toString());
                                dataList.add(dayData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(() -> {
                            // The check runs on the UI thread, the same thread where the
                            // navigation handlers increment dailyRequestId, so it sees the latest
                            // id.
                            if (requestId != dailyRequestId) return;
                            if (period.equals(periodStr[1])) {
                                List<Integer> listWeek = new ArrayList<Integer>();
                                for (DayData data : dataList)
                                    listWeek.add(data.value);
                                afterGetWeekData(listWeek);
                            } else if (period.equals(periodStr[2])) {
                                List<Integer> listMonth = new ArrayList<Integer>();
                                for (DayData data : dataList)
                                    listMonth.add(data.value);
                                afterGetMonthData(listMonth);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.w(TAG, "onError : " + message); //$NON-NLS-1$
                        // A 401 is handled by MainActivity (http_unauthorized). The chart is emptied
                        // so the new period's header never shows the previous period's values.
                        runOnUiThread(() -> {
                            if (requestId != dailyRequestId) return;
                            if (period.equals(periodStr[1])) {
                                afterGetWeekData(new ArrayList<Integer>());
                            } else if (period.equals(periodStr[2])) {
                                afterGetMonthData(new ArrayList<Integer>());
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "Error : " + e.getMessage()); //$NON-NLS-1$
            }
        } else {
            // Offline lookups return at once and skip the id check. The id was still incremented
            // above, so an earlier online answer still in flight is dropped when it arrives.
            if (period.equals(periodStr[1])) {
                // Week for offline mode
                List<Integer> listWeek = DbUtility.getPedoOrDurationWeek(ZeApplication.getInstance().getApplicationContext(), type, strDate);
                afterGetWeekData(listWeek);
            } else if (period.equals(periodStr[2])) {
                // Month for offline mode
                List<Integer> listMonth = DbUtility.getPedoOrDurationMonth(ZeApplication.getInstance().getApplicationContext(), type, strDate);
                afterGetMonthData(listMonth);
            }
        }
    }

    /**
     * Maps the metric to the activity name the server expects. A type matching no case returns
     * null, which is then passed to the request as is.
     */
    private String getActivityType(int type) {
        String activity = null;
        switch (type) {
            case DataView.TYPE_STEP:
                activity = "STEPS"; //$NON-NLS-1$
                break;
            case DataView.TYPE_DISTANCE:
                activity = "DISTANCE"; //$NON-NLS-1$
                break;
            case DataView.TYPE_CALORIES:
                activity = "CAL"; //$NON-NLS-1$
                break;
            case DataView.TYPE_TIME:
                activity = "DURATION"; //$NON-NLS-1$
                break;
        }
        return activity;
    }

    @SuppressWarnings("RedundantIfStatement")
    private void afterGetHourlyData(List<Integer> Infos) {
        list.clear();
        list.addAll(Infos);
        totalData = 0;
        for (int i = 0; i < Infos.size(); i++) {
            totalData += Infos.get(i);
        }

        int currentValue = 0;
        // The live value is built in the unit of the hourly data. Distance is stepToDistance times
        // 1000, which the display below divides by 1000 again. Calories are rounded from
        // stepToCalories, and time uses the seconds total passed in.
        switch (type) {
            case DataView.TYPE_STEP:
                currentValue = currentTotalPedo;
                break;
            case DataView.TYPE_DISTANCE:
                currentValue = Math.round(UnitChangeUtils.stepToDistance(currentTotalPedo, getActivity()) * 1000);
                break;
            case DataView.TYPE_CALORIES:
                currentValue = Math.round(UnitChangeUtils.stepToCalories(currentTotalPedo, getActivity()));
                break;
            case DataView.TYPE_TIME:
                currentValue = currentTotalTime;
                break;
        }

        // When the shown day is today and a live total came in the arguments, the
        // live total wins. The gap between it and the fetched sum is added to the current hour.
        // For example, live 5000 and fetched 4200 add 800 to the current hour, and the total
        // becomes 5000. When list holds fewer than hour + 1 entries, only the total is replaced.
        if (Calendar.getInstance().get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) && currentValue != 0) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < list.size()) {
                // A live total below the fetched sum leaves the current hour at 0 at least.
                int nextHourData = Math.max(0, list.get(hour) + currentValue - totalData);
                list.set(hour, nextHourData);
            }
            totalData = currentValue;
        }
        switch (type) {
            case DataView.TYPE_STEP:
                if (getActivity() != null) {
                    // Each case returns early when the fragment has no activity, because
                    // getResources-backed helpers and the views would be unusable.
                    data_view.SetType(type, list);
                    data_view.SetMode(mode);
                    text_goal.setText(String.valueOf(totalData));
                    // Steps use the float percentage, so 6000 of 8000 shows 75.0%.
                    setPerString(MySharedPreferences.GetStep(), totalData);
                    text_goal.setTextColor(Color.parseColor("#f3b429")); //$NON-NLS-1$
                } else {
                    return;
                }
                break;
            case DataView.TYPE_DISTANCE:
                if (getActivity() != null) {
                    data_view.SetType(type, list);
                    data_view.SetMode(mode);
                    text_goal.setTextColor(Color.parseColor("#529858")); //$NON-NLS-1$
                    if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC)
                        text_goal.setText(String.format(Locale.US, "%.02f", (float) totalData / 1000)); //$NON-NLS-1$
                    else {
                        float disMile = UnitChangeUtils.kmToMiles((float) totalData / 1000);
                        text_goal.setText(String.format(Locale.US, "%.02f", disMile)); //$NON-NLS-1$
                    }

                    // The distance percentage is truncated to an int before rate formats it. 5230
                    // against an 8.0 km goal gives 65.375, which shows as 65.0%.
                    int nPerDistance = (int) ((float) totalData / 1000 / MySharedPreferences.GetDistance() * 100);
                    text_per.setText(rate(nPerDistance));
                } else {
                    return;
                }
                break;
            case DataView.TYPE_CALORIES:
                if (getActivity() != null) {
                    data_view.SetType(type, list);
                    data_view.SetMode(mode);
                    text_goal.setTextColor(Color.parseColor("#d9232b")); //$NON-NLS-1$
                    text_goal.setText(String.valueOf(totalData));
                    // The calorie percentage is also truncated: 450 of 600 gives 75, shown as
                    // 75.0%.
                    int nPerCalorieTarget = (int) (((float) totalData / MySharedPreferences.GetCalories() * 100));
                    text_per.setText(rate(nPerCalorieTarget));
                } else {
                    return;
                }
                break;
            case DataView.TYPE_TIME:
                if (getActivity() != null) {
                    data_view.SetType(type, list);
                    data_view.SetMode(mode);
                    // Time totals are seconds. They are converted to minutes for both the label
                    // and the percentage, since the stored goal is in minutes.
                    int time = UnitChangeUtils.secondsToMin(totalData);
                    text_goal.setText(String.valueOf(time));
                    text_goal.setTextColor(Color.parseColor("#74B6C9")); //$NON-NLS-1$
                    int nPerTimeTarget = (int) (((float) time / MySharedPreferences.GetActivityTime() * 100));
                    text_per.setText(rate(nPerTimeTarget));
                } else {
                    return;
                }
                break;
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    private void afterGetWeekData(List<Integer> listWeek) {
        list.clear();
        list.addAll(listWeek);
        data_view.SetType(type, list);
        data_view.SetMode(mode);
        setWeekMonthPer();
    }

    @SuppressWarnings("RedundantIfStatement")
    private void afterGetMonthData(List<Integer> listMonth) {
        list.clear();
        list.addAll(listMonth);
        data_view.SetType(type, list);
        data_view.SetMode(mode);
        setWeekMonthPer();
    }

    /**
     * Sums list and writes the period total in display units, then sets the percentage against the
     * daily goal scaled by the number of returned days.
     */
    private void setWeekMonthPer() {
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
            total += list.get(i);
        }
        // Distance totals are divided by 1000 to give kilometres with two decimals, 12340 showing
        // as 12.34, or converted to miles. Time totals are seconds shown as minutes, and other
        // metrics show the raw sum.
        if (type == DataView.TYPE_DISTANCE) {
            if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC)
                text_goal.setText(String.format(Locale.US, "%.02f", (float) total / 1000)); //$NON-NLS-1$
            else {
                float disMile = UnitChangeUtils.kmToMiles((float) total / 1000);
                text_goal.setText(String.format(Locale.US, "%.02f", disMile)); //$NON-NLS-1$
            }
        } else if (type == DataView.TYPE_TIME) {
            text_goal.setText(String.valueOf(UnitChangeUtils.secondsToMin(total)));
        } else {
            text_goal.setText(total + "");
        }
        // The target is the daily goal of the chart's metric, in the unit of total (metres,
        // seconds), times the number of returned days, for example 8000 × 7 = 56000 steps for a
        // full week. A shorter list lowers the target with it, and an empty list counts as one day.
        int goal = type == DataView.TYPE_DISTANCE ? (int) (MySharedPreferences.GetDistance() * 1000)
                : type == DataView.TYPE_CALORIES ? MySharedPreferences.GetCalories()
                : type == DataView.TYPE_TIME ? MySharedPreferences.GetActivityTime() * 60
                : MySharedPreferences.GetStep();
        // A week of 42000 steps against an 8000-step goal gives 42000 / 56000 × 100 = 75.0%.
        setPerString(goal * Math.max(list.size(), 1), total);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Rebuilds the day header for calendar's date and loads its hourly data. Today gets the today
     * title, a weekday-bearing date and a hidden forward button. Other days get the weekday name
     * as title, a date without weekday and a visible forward button.
     */
    private void getDay() {
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d"); //$NON-NLS-1$
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());
        if (strToday.equals(strOtherDay)) {
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            SimpleDateFormat df;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5' EEEE"); //$NON-NLS-1$
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
                default:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
            }
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        } else {
            // For a past day the weekday moves into the title, so the date patterns below leave
            // out EEEE.
            btn_aft.setVisibility(View.VISIBLE);
            mTextDateTitle.setText(GetWeek(weekday));
            mTextDateTitle.setAllCaps(true);

            SimpleDateFormat df;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5'"); //$NON-NLS-1$
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
                default:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
            }
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        getHourlyData(calendar.getTime());
    }

    /**
     * Steps calendar back one day before rebuilding the header. add adjusts month and year, so the
     * 1st becomes the last day of the previous month.
     */
    private void preDay() {
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d"); //$NON-NLS-1$
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());
        if (strToday.equals(strOtherDay)) {
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            SimpleDateFormat df;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5' EEEE"); //$NON-NLS-1$
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
                default:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
            }
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
            mTextDateTitle.setText(GetWeek(weekday));
            mTextDateTitle.setAllCaps(true);

            SimpleDateFormat df;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5'"); //$NON-NLS-1$
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
                default:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
            }
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        getHourlyData(calendar.getTime());
    }

    /**
     * Steps calendar forward one day. Reaching today hides the forward button again through the
     * today branch.
     */
    private void aftDay() {
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Today
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d"); //$NON-NLS-1$
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());
        if (strToday.equals(strOtherDay)) {
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            SimpleDateFormat df;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5' EEEE"); //$NON-NLS-1$
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE MMMM d yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
                default:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE d MMMM yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
            }
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
            mTextDateTitle.setText(GetWeek(weekday));
            mTextDateTitle.setAllCaps(true);

            SimpleDateFormat df;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'\u5e74' MMMM d'\u65e5'"); //$NON-NLS-1$
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("MMMM d yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
                default:
                    switch (day) {
                        case 1:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 2:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        case 3:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                        default:
                            df = new SimpleDateFormat("d MMMM yyyy"); //$NON-NLS-1$
                            break;
                    }
                    break;
            }
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        getHourlyData(calendar.getTime());
    }

    /**
     * Moves the field calendar to the Monday of its week with Monday as the first day, builds the
     * header, then leaves calendar on that week's Sunday so the 7d request ends there. Unlike
     * preWeek and aftWeek, no Sunday step-back is applied first.
     */
    private void getWeek() {
        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM"); //$NON-NLS-1$
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_M = df_w_m.format(calendar.getTime());

        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy"); //$NON-NLS-1$
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_Y = df_w_y.format(calendar.getTime());

        // The day numbers are read from Monday and then Sunday, so a week crossing a month
        // boundary shows a range like 29-4 under the Monday's month name.
        int firstDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        String strWeek;
        // getDateFormatType picks the order: year first for DATE_FORMAT_ASIA, month before the day
        // range for DATE_FORMAT_EUROPE, and the day range first otherwise.
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                strWeek = strWeek_Y + "\u5e74 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "\u65e5";//$NON-NLS-2$
                break;
            case DATE_FORMAT_EUROPE:
                strWeek = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;//$NON-NLS-2$
                break;
            default:
                strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;//$NON-NLS-2$
                break;
        }
        mTextDate.setText(strWeek);

        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        Calendar calToday = Calendar.getInstance();
        // The week number is read after calendar moves to Sunday with Monday as the first day.
        // Sunday therefore counts in the week that began on the previous Monday. The same number
        // must also be less than seven days away.
        if (CalendarUitls.equalOfWeek(calToday, calendar)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }
        // calendar still holds the Sunday set above, so the request period ends on the shown
        // week's last day.
        getDailyData(calendar.getTime(), periodStr[1]);
    }

    /**
     * Steps calendar back one week and shows the forward button, since an earlier week can never
     * be the current one. The header and request use a Monday-first copy so calendar keeps its own
     * weekday.
     */
    private void preWeek() {
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        btn_aft.setVisibility(View.VISIBLE);

        Calendar calPre;
        calPre = Calendar.getInstance();
        calPre.setTime(calendar.getTime());
        calPre.setFirstDayOfWeek(Calendar.MONDAY);
        // The same Sunday step-back as in onClickWeekText keeps the Monday lookup inside the week
        // that ends on that Sunday.
        if (calPre.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calPre.add(Calendar.DAY_OF_YEAR, -1);
        }
        calPre.set(Calendar.DAY_OF_WEEK, calPre.getFirstDayOfWeek());

        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM"); //$NON-NLS-1$
        df_w_m.setCalendar(calPre);
        String strWeek_M = df_w_m.format(calPre.getTime());

        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy"); //$NON-NLS-1$
        df_w_y.setCalendar(calPre);
        String strWeek_Y = df_w_y.format(calPre.getTime());

        int firstDay = calPre.get(Calendar.DAY_OF_MONTH);
        calPre.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calPre.get(Calendar.DAY_OF_MONTH);
        String strWeek;
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                strWeek = strWeek_Y + "\u5e74 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "\u65e5";//$NON-NLS-2$
                break;
            case DATE_FORMAT_EUROPE:
                strWeek = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;//$NON-NLS-2$
                break;
            default:
                strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;//$NON-NLS-2$
                break;
        }
        mTextDate.setText(strWeek);
        // calPre now sits on the shown week's Sunday, which becomes the end of the 7d request.
        getDailyData(calPre.getTime(), periodStr[1]);
    }

    /**
     * Steps calendar forward one week, sets the forward button's visibility by comparing it with
     * the current week, then uses a Monday-first copy for the header and the request.
     */
    private void aftWeek() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

        Calendar calAft;
        calAft = Calendar.getInstance();
        calAft.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.add(Calendar.WEEK_OF_YEAR, +1);

        // calAft still holds now at this point. The forward button hides once calendar reaches the
        // current week, that is the same week number less than seven days away.
        if (CalendarUitls.equalOfWeek(calAft, calendar)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }
        // After the comparison, calAft is reused as the copy of calendar that the header is built
        // from.
        calAft.setTime(calendar.getTime());
        if (calAft.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calAft.add(Calendar.DAY_OF_YEAR, -1);
        }
        calAft.set(Calendar.DAY_OF_WEEK, calAft.getFirstDayOfWeek());

        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM"); //$NON-NLS-1$
        df_w_m.setCalendar(calAft);
        String strWeek_M = df_w_m.format(calAft.getTime());

        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy"); //$NON-NLS-1$
        df_w_y.setCalendar(calAft);
        String strWeek_Y = df_w_y.format(calAft.getTime());

        int firstDay = calAft.get(Calendar.DAY_OF_MONTH);
        calAft.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calAft.get(Calendar.DAY_OF_MONTH);
        String strWeek;
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                strWeek = strWeek_Y + "\u5e74 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "\u65e5";//$NON-NLS-2$
                break;
            case DATE_FORMAT_EUROPE:
                strWeek = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;//$NON-NLS-2$
                break;
            default:
                strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;//$NON-NLS-2$
                break;
        }
        mTextDate.setText(strWeek);
        // The request ends on calAft's Sunday, the last day of the shown week.
        getDailyData(calAft.getTime(), periodStr[1]);
    }

    /**
     * Writes the month header for calendar, sets the forward button's visibility, then moves
     * calendar to the month's last day so the 1m request ends there.
     */
    private void getMonth() {
        SimpleDateFormat df_m;
        // CN and TW locales get a year-first pattern, and every other locale gets month name then
        // year.
        if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'\u5e74' MMMM"); //$NON-NLS-1$
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$
        }
        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);

        Calendar calToday = Calendar.getInstance();
        // Year and month are both compared, so only the current month hides the forward button.
        if (calToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        getDailyData(calendar.getTime(), periodStr[2]);
    }

    private void preMonth() {
        // add clamps the day when the earlier month is shorter, and the next line then moves to
        // that month's last day. From the 31st into a 30-day month, both steps land on the 30th.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar calToday = Calendar.getInstance();
        // Both year and month must match the current ones, so the same month in another year keeps
        // the forward button visible.
        if (calToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }
        SimpleDateFormat df_m;
        if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'\u5e74' MMMM"); //$NON-NLS-1$
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$
        }
        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);
        getDailyData(calendar.getTime(), periodStr[2]);
    }

    private void aftMonth() {
        // Steps calendar forward one month and parks it on the new month's last day, as preMonth
        // does backwards.
        calendar.add(Calendar.MONTH, +1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar calToday = Calendar.getInstance();
        // Arriving at the current month hides the forward button.
        if (calToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }
        SimpleDateFormat df_m;
        if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'\u5e74' MMMM"); //$NON-NLS-1$
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$
        }
        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);
        getDailyData(calendar.getTime(), periodStr[2]);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, to localized day
     * names. Any other value returns an empty string.
     */
    private String GetWeek(int nWeek) {
        String strWeek = "";
        switch (nWeek) {
            case 1:
                strWeek = getResources().getString(R.string.sunday);
                break;
            case 2:
                strWeek = getResources().getString(R.string.monday);
                break;
            case 3:
                strWeek = getResources().getString(R.string.tuesday);
                break;
            case 4:
                strWeek = getResources().getString(R.string.wednesday);
                break;
            case 5:
                strWeek = getResources().getString(R.string.thursday);
                break;
            case 6:
                strWeek = getResources().getString(R.string.friday);
                break;
            case 7:
                strWeek = getResources().getString(R.string.saturday);
                break;
        }
        return strWeek;
    }

    /**
     * Formats a percentage for text_per. Values above 100 show as 100%, and others get one decimal
     * in the US locale so the separator is always a point: 75 becomes 75.0%, exactly 100 becomes
     * 100.0% and 100.1 becomes 100%.
     */
    private SpannableString rate(float perMulti100) {
        String rate;
        if (perMulti100 > 100)
            rate = "100" + "%"; //$NON-NLS-2$
        else
            rate = String.format(Locale.US, "%.01f", perMulti100) + "%"; //$NON-NLS-2$
        SpannableString ss = new SpannableString(rate);
        // Only the percent sign is set to 10 density-independent pixels, so it renders smaller
        // than the number. Every branch above ends with a percent sign, so indexOf always finds
        // it.
        ss.setSpan(new AbsoluteSizeSpan(10, true), rate.indexOf("%"), (rate.indexOf("%") + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
