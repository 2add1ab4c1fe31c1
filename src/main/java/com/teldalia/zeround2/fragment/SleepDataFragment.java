/*
 * Shows one day's sleep record as a dial chart with bed time, wake time, total sleep and a
 * percentage of the stored sleep target, and lets the user step between days, pick a date, switch
 * to a week view, add sleep or share a snapshot. The shared calendar field holds the day on
 * screen, and every navigation path moves it first, then calls updateDateUi to relabel the header
 * and requestData to clear the figures and ask hourData for that day. Results come back through
 * the listener set in init, which ignores any day other than the one now in calendar. When the day
 * matches, it fills the chart through setPieListData, getStartAngle and convertAngle, and fills
 * the texts through rate and minToTime. Screen changes go through changeFragment, which swaps the
 * fragment in content_frame.
 */
package com.teldalia.zeround2.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.SleepToChart;
import com.teldalia.zeround2.Utility.SleepView;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ActivityHourData;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepDataFragment extends BaseFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = SleepDataFragment.class.getSimpleName();
    private TextView text_bed;
    private TextView text_wake;
    private ImageButton btn_aft;
    private TextView text_date_title;
    private TextView text_date;
    private TextView text_goal;
    private TextView text_time;
    /**
     * The day being displayed; navigation, labels, the request date and the today checks in rate
     * and minToTime all read it.
     */
    private Calendar calendar;
    private SleepView sleep_pie;
    private ImageButton btn_share;
    private RelativeLayout ll_share;

    private List<SleepToChart> list = new ArrayList();
    private View add_sleep_view;
    /**
     * Built at field initialisation with the application instance, so it exists before init
     * attaches the listener and issues the first request.
     */
    ActivityHourData hourData = new ActivityHourData(ZeApplication.getInstance());


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated unattached to the container because the fragment transaction
        // attaches the returned view.
        View newLayout = inflater.inflate(R.layout.fragment_sleep_data, container, false);

        init(newLayout);

        return newLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view only receives key events while focusable and focused, so both calls must
        // run before the listener can see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {

            // Only the key release is handled, so a single back press replaces the fragment once
            // rather than on both the down and up events; any other key returns false and is
            // handled normally.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                changeFragment(new ActivityFragment());
                return true;
            } else {
                return false; // pass on to be processed as normal
            }

        });

    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Day_View:
                // A fresh instance has no arguments, so init falls back to the current date and
                // the day view resets to today.
                changeFragment(new SleepDataFragment());
                return true;
            case R.id.Week_View: {
                Bundle bundle = new Bundle();
                // The displayed date is passed under KEY_DATA, the same key init reads from its
                // own arguments.
                bundle.putSerializable("KEY_DATA", calendar.getTime());
                SleepWeekFragment weekFragment = new SleepWeekFragment();
                weekFragment.setArguments(bundle);
                changeFragment(weekFragment);
                return true;
            }
            case R.id.Share: {
                // The snapshot covers only the ll_share container, not the whole fragment view.
                ShareView(ll_share);
                return true;
            }
            default:
                return false;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ActivityFragment());
                break;
            case R.id.btn_share:
                showPopup(btn_share);
                break;
            case R.id.btn_aft:
                // Moving forward one day is only reachable on past days, because updateDateUi
                // hides btn_aft whenever the displayed day is today.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                updateDateUi();
                // updateDateUi runs first so the header matches the new day, then requestData
                // clears the old figures and starts the fetch.
                requestData();
                break;
            case R.id.btn_pre:
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                updateDateUi();
                requestData();
                break;
            case R.id.add_img:
                // Toggles the add-sleep panel; isShown also returns false when an ancestor is
                // hidden, in which case this branch makes the panel visible.
                if (add_sleep_view.isShown()) {
                    add_sleep_view.setVisibility(View.GONE);
                } else {
                    add_sleep_view.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_calendar:

                int nYear = calendar.get(Calendar.YEAR);
                int nMonth = calendar.get(Calendar.MONTH);
                int nDay = calendar.get(Calendar.DAY_OF_MONTH);

                // The picker opens on the currently displayed day; DatePickerDialog months are
                // zero-based, which is why one is added below before formatting.
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
                    String strDate = "";

                    strDate += String.format("%02d", dayOfMonth);
                    strDate += "-" + String.format("%02d", (monthOfYear + 1));
                    strDate += "-" + String.format("%02d", year);

                    //set Calendar Data
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = null;
                    try {
                        // The picked date is rebuilt as text and parsed back, so the calendar ends
                        // up at midnight of that day; if parsing fails, date stays null and the
                        // displayed day is left unchanged.
                        date = sdf.parse(strDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        calendar.setTime(date);
                        updateDateUi();
                        requestData();
                    }


                }, nYear, nMonth, nDay);

                // Dates after now cannot be picked, matching the hidden forward arrow on today.
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
                datePicker.show();
                break;
            case R.id.add_sleep:
                changeFragment(new AddSleepFragment());
                break;
            case R.id.cancel_add:
                add_sleep_view.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * The popup's item clicks go to onMenuItemClick on this fragment, which handles the day, week
     * and share entries.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_sleep_fragment, popup.getMenu());

        popup.show();
    }

    private void init(View newLayout) {
        text_bed = newLayout.findViewById(R.id.text_bed);
        text_wake = newLayout.findViewById(R.id.text_wake);
        text_time = newLayout.findViewById(R.id.text_time);
        ll_share = newLayout.findViewById(R.id.ll_share);
        sleep_pie = newLayout.findViewById(R.id.sleep_pie);
        add_sleep_view = newLayout.findViewById(R.id.add_sleep_view);
        // The add and cancel buttons are looked up inside the add-sleep panel rather than the
        // whole layout.
        View add_sleep = add_sleep_view.findViewById(R.id.add_sleep);
        View cancel_add = add_sleep_view.findViewById(R.id.cancel_add);

        ImageView btn_calendar = newLayout.findViewById(R.id.btn_calendar);
        btn_calendar.setOnClickListener(this);

        calendar = Calendar.getInstance();

        // A date passed under KEY_DATA replaces the default of now before the first label and
        // request use calendar.
        if (getArguments() != null) {
            Date date = (Date) getArguments().get("KEY_DATA");
            calendar.setTime(date);
        }

        text_date_title = newLayout.findViewById(R.id.text_date_title);
        text_date = newLayout.findViewById(R.id.text_date);
        text_goal = newLayout.findViewById(R.id.text_goal);
        btn_share = newLayout.findViewById(R.id.btn_share);
        ImageButton btn_back = newLayout.findViewById(R.id.btn_back);
        btn_aft = newLayout.findViewById(R.id.btn_aft);
        ImageButton btn_pre = newLayout.findViewById(R.id.btn_pre);
        ImageView add_img = newLayout.findViewById(R.id.add_img);

        btn_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_aft.setOnClickListener(this);
        btn_pre.setOnClickListener(this);
        add_img.setOnClickListener(this);
        add_sleep.setOnClickListener(this);
        cancel_add.setOnClickListener(this);

        // The listener must be attached before requestData at the end of init so the first
        // response has somewhere to go.
        hourData.setListener(new ActivityHourData.AbsOnDataChangeListener() {
            @Override
            public void onSleep(Date date, int total, List<ActivityHourData.LocalSleepData> list) {

                // A response is dropped unless it is for the day still shown, so a slow reply for
                // a day the user has already left cannot overwrite the current screen.
                if (DateUtil.isSameDay(date, calendar.getTime())) {
                    // The views are updated inside runOnUiThread, so this code is posted to the UI
                    // thread instead of running on whatever thread delivered the callback.
                    runOnUiThread(() -> {

                        setPieListData(list);
                                                        /*set Text view*/
                        text_goal.setText(rate((int) MySharedPreferences.GetSleep(), total));
                        text_time.setText(minToTime(total));
                        if (list.size() > 0) {
                            // Bed time is taken from the first entry's date and wake time from the
                            // last, so the entries are read as being in time order.
                            setBedTime(list.get(0).date);
                            setWakeTime(list.get(list.size() - 1).date);
                        }

                    });
                }
            }

            @Override
            public void onSleepFail(Date date) {
                super.onSleepFail(date);
            }
        });

        updateDateUi();
        requestData();
    }

    /**
     * A null date shows the placeholder; requestData uses this to blank the field while a new day
     * loads.
     */
    private void setBedTime(Date date) {
        if (date == null) {
            text_bed.setText("--:--");
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            text_bed.setText(dateFormat.format(date));
        }
    }

    private void setWakeTime(Date date) {
        if (date == null) {
            text_wake.setText("--:--");
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            text_wake.setText(dateFormat.format(date));
        }
    }

    /**
     * Resets the pie, goal, total, bed and wake fields to their empty state before fetching, so
     * the previous day's values never stay under a new date if no matching response arrives.
     */
    private void requestData() {
        sleep_pie.setList(new ArrayList<>());
        text_goal.setText(rate((int) MySharedPreferences.GetSleep(), 0));
        text_time.setText(minToTime(0));
        setBedTime(null);
        setWakeTime(null);

        // The result arrives later through the onSleep listener set in init, not as a return
        // value.
        hourData.requestSleep(calendar.getTime());

    }

    private void updateDateUi() {
        String strTime;
        // On today the title is the word for today and the date line includes the weekday; on
        // other days the title is the weekday name and the date line leaves it out.
        if (DateUtil.isToday(calendar.getTime())) {
            text_date_title.setText(getResources().getString(R.string.today));
            text_date_title.setAllCaps(true);
            // INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not
            // shift between today and past days.
            btn_aft.setVisibility(View.INVISIBLE);

            SimpleDateFormat df;
            int nDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Reducing days above 20 modulo 10 lets one switch choose the suffix: 21 becomes 1 and
            // gets st, 22 gets nd, 23 gets rd, 24 to 30 become 4 to 9 or 0 and get th, and 31
            // becomes 1 and gets st, while 11, 12 and 13 are left alone and fall to th.
            if (nDay > 20) nDay %= 10;
            switch (getDateFormatType()) {
                case 0:
                    // The ordinal suffix is chosen only from the day of the month: 1, 21 and 31 get
                    // st, 2 and 22 get nd, 3 and 23 get rd, and every other day gets th.
                    switch (nDay) {
                        case 1:
                            df = new SimpleDateFormat("EEEE d'st' MMMM yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE d'nd' MMMM yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE d'rd' MMMM yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE d'th' MMMM yyyy");
                            break;
                    }
                    break;
                // The Asian pattern puts the year first and uses literal year and day markers, so
                // it needs no ordinal suffix.
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                    break;
                // The European style puts the month before the day, as in "MMMM d'st' yyyy".
                case DATE_FORMAT_EUROPE:
                    switch (nDay) {
                        case 1:
                            df = new SimpleDateFormat("EEEE MMMM d'st' yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE MMMM d'nd' yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE MMMM d'rd' yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE MMMM d'th' yyyy");
                            break;
                    }
                    break;
                default:
                    switch (nDay) {
                        case 1:
                            df = new SimpleDateFormat("EEEE d'st' MMMM yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE d'nd' MMMM yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE d'rd' MMMM yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE d'th' MMMM yyyy");
                            break;
                    }
                    break;
            }

            strTime = df.format(calendar.getTime());
            text_date.setText(strTime);
        } else {

            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same numbering
            // GetWeek expects.
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            text_date_title.setText(GetWeek(weekday));
            text_date_title.setAllCaps(true);
            btn_aft.setVisibility(View.VISIBLE);
            SimpleDateFormat df;
            int nDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (nDay > 20) nDay %= 10;
            switch (getDateFormatType()) {
                case 0:
                    switch (nDay) {
                        case 1:
                            df = new SimpleDateFormat("d'st' MMMM yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("d'nd' MMMM yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("d'rd' MMMM yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("d'th' MMMM yyyy");
                            break;
                    }
                    break;
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日'");
                    break;
                case DATE_FORMAT_EUROPE:
                    switch (nDay) {
                        case 1:
                            df = new SimpleDateFormat("MMMM d'st' yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("MMMM d'nd' yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("MMMM d'rd' yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("MMMM d'th' yyyy");
                            break;
                    }
                    break;
                default:
                    switch (nDay) {
                        case 1:
                            df = new SimpleDateFormat("d'st' MMMM yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("d'nd' MMMM yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("d'rd' MMMM yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("d'th' MMMM yyyy");
                            break;
                    }
                    break;
            }

            strTime = df.format(calendar.getTime());
            text_date.setText(strTime);
        }
    }

    private Date fixStartDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour > 6 && hour < 18) {
            calendar.set(Calendar.HOUR_OF_DAY, 18);
            calendar.set(Calendar.MINUTE, 0);
            return calendar.getTime();
        }
        return date;
    }

    private Date fixEndDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour > 6 && hour < 18) {
            calendar.set(Calendar.HOUR_OF_DAY, 6);
            calendar.set(Calendar.MINUTE, 0);
            return calendar.getTime();
        }
        return date;
    }

    /**
     * With fewer than two entries there is no span to measure, so the method returns and leaves
     * the pie as requestData emptied it.
     */
    private void setPieListData(List<ActivityHourData.LocalSleepData> sleepDetails) {
        if (sleepDetails.size() < 2) {
            return;
        }

        List<SleepToChart> list = new ArrayList<>();

        // Each entry except the last becomes a segment sized from its own time to the next entry's
        // time; only the first also gets a start angle, so the others are placed by what precedes
        // them.
        for (int i = 0; i < sleepDetails.size(); i++) {
            // The last entry only marks where the previous segment ends, so it keeps its type with
            // a zero angle; for entries at 23:00, 01:00 and 07:00 the segments are 60 degrees, 180
            // degrees and 0, starting at -30 degrees.
            if (i == sleepDetails.size() - 1) {
                SleepToChart sleepToChart = new SleepToChart();
                sleepToChart.setType(sleepDetails.get(i).type);
                sleepToChart.setAngle(0);
                list.add(sleepToChart);
                continue;
            }
            SleepToChart sleepToChart = new SleepToChart();
            if (i == 0) {
                sleepToChart.setStartAngle(getStartAngle(sleepDetails.get(i).date));
            }
            sleepToChart.setType(sleepDetails.get(i).type);
            sleepToChart.setAngle(convertAngle(sleepDetails.get(i).date, sleepDetails.get(i + 1).date));
            list.add(sleepToChart);
        }

        sleep_pie.setList(list);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values 1 to 7, Sunday through Saturday, to localized names; any
     * other value returns an empty string.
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
     * Places a time on a 12-hour dial at 360 degrees per 12 hours, measured from midnight at 0
     * degrees.
     */
    private float getStartAngle(Date date) {
        float startAngle;
        Calendar tdy = Calendar.getInstance();
        tdy.setTime(date);
        int hour = tdy.get(Calendar.HOUR_OF_DAY);
        // Evening times from 18:00 to 23:59 are measured backwards from midnight and give a
        // negative angle: 22:00 leaves 7200 s to midnight, which is -60 degrees, and 18:00 gives
        // -180.
        if (hour >= 18 && hour < 24) {
            float totalSec = tdy.get(Calendar.SECOND) + tdy.get(Calendar.MINUTE) * 60 + tdy.get(Calendar.HOUR_OF_DAY) * 60 * 60;
            float sec = (24 * 60 * 60) - totalSec;
            startAngle = -(sec / (12 * 60 * 60) * 360);
        } else {
            // Every other hour is measured forwards from midnight: 01:30 is 5400 s, which is 45
            // degrees, and 07:00 is 25200 s, which is 210 degrees.
            float totalSec = tdy.get(Calendar.SECOND) + tdy.get(Calendar.MINUTE) * 60 + tdy.get(Calendar.HOUR_OF_DAY) * 60 * 60;
            startAngle = (totalSec / (12 * 60 * 60) * 360);
        }
        return startAngle;
    }

    /**
     * Returns the clockwise angle for the span from d to d1 on a 12-hour dial (360 degrees per 12
     * hours), comparing only time of day plus day of year and year.
     */
    private float convertAngle(Date d, Date d1) {
        Calendar tdy = Calendar.getInstance();
        tdy.setTime(d);

        Calendar tdy1 = Calendar.getInstance();
        tdy1.setTime(d1);
        float fAngle;
        float totalSecPre = tdy.get(Calendar.SECOND) + tdy.get(Calendar.MINUTE) * 60 + tdy.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        float totalSec = tdy1.get(Calendar.SECOND) + tdy1.get(Calendar.MINUTE) * 60 + tdy1.get(Calendar.HOUR_OF_DAY) * 60 * 60;

        // Only time of day, day of year and year are compared, so a span longer than a day adds
        // just one midnight crossing, and an end earlier than the start on the same day gives a
        // negative angle.
        int dayOfYear = tdy.get(Calendar.DAY_OF_YEAR);
        int dayOfYear1 = tdy1.get(Calendar.DAY_OF_YEAR);
        // The span is treated as crossing midnight only when d falls on an earlier day than d1,
        // including an earlier year. For 23:00 to 01:00, 3600 s before midnight plus 3600 s after gives 7200 s,
        // which is 60 degrees. On the same day, 01:00 to 02:30 gives 5400 s, which is 45 degrees.
        if (dayOfYear < dayOfYear1 || tdy.get(Calendar.YEAR) < tdy1.get(Calendar.YEAR)) {
            totalSecPre = (24 * 60 * 60) - totalSecPre;
            fAngle = ((totalSec + totalSecPre) / (12 * 60 * 60) * 360);
        } else {
            fAngle = ((totalSec - totalSecPre) / (12 * 60 * 60) * 360);
        }

        return fAngle;
    }


    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // All four animation resources are 0, so the swap runs without the enter, exit, pop-enter
        // and pop-exit custom animations.
        transaction.setCustomAnimations(0, 0, 0, 0);
        // replace removes whatever fragment sits in content_frame; there is no addToBackStack
        // call, so the transaction is not recorded on the back stack.
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    public boolean ShareView(View view) {
        // The bitmap is sized from the view's current width and height, so the view must already
        // be laid out; Bitmap.createBitmap throws if either is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Re-applying the view's current bounds before drawing keeps the snapshot at the same
        // position and size it has on screen.
        view.layout(view.getLeft(), view.getTop(), view.getRight(),
                view.getBottom());
        view.draw(canvas);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bytes);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // The snapshot is stored in the device's image collection through MediaStore, and the
        // returned content path becomes the stream attached to the send intent.
        String path = MediaStore.Images.Media.insertImage(getActivity()
                .getContentResolver(), bitmap, "Title", null);

        // A null or empty path means the insert did not produce an image, so no chooser is shown
        // and the method returns false.
        if (path != null && !path.isEmpty()) {
            Uri imageUri = Uri.parse(path);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.select)));
            return true;
        }
        return false;
    }

    /**
     * Splits a minute total into hours and remaining minutes: 125 becomes "2" hours and "5" min,
     * 45 stays as "45" min with no hour part, and 0 reads as dashes for today or zeros for past
     * days.
     */
    private SpannableString minToTime(int nMinute) {
        int nHour = nMinute / 60;
        int nMin = nMinute % 60;
        String time;
        String sleepTime = "";
        String hourString = getResources().getString(R.string.hour);
        String minString = getResources().getString(R.string.min);
        // The hour unit is left out entirely under one hour, which is why the spans below branch
        // on whether the text contains hourString.
        if (nHour == 0) {

            if (nMinute == 0) {
                if (DateUtil.isToday(calendar.getTime())) {
                    time = "-" + hourString + "-" + minString + " " + sleepTime;
                } else
                    time = "0" + hourString + "0" + minString + " " + sleepTime;
            } else
                time = nMinute + minString + " " + sleepTime;
        } else
            time = nHour + hourString + nMin + minString + " " + sleepTime;

        SpannableString msp = new SpannableString(time);

        if (time.contains(hourString)) {
            // The minute and hour unit labels are drawn at 12sp, smaller than the surrounding
            // digits.
            msp.setSpan(new AbsoluteSizeSpan(12, true), time.indexOf(minString), time.indexOf(minString) + minString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(12, true), time.indexOf(hourString), time.indexOf(hourString) + hourString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(16, true), time.indexOf(sleepTime), time.indexOf(sleepTime) + sleepTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.GRAY), time.indexOf(sleepTime), time.indexOf(sleepTime) + sleepTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            msp.setSpan(new AbsoluteSizeSpan(12, true), time.indexOf(minString), time.indexOf(minString) + minString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(16, true), time.indexOf(sleepTime), time.indexOf(sleepTime) + sleepTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.GRAY), time.indexOf(sleepTime), time.indexOf(sleepTime) + sleepTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return msp;
    }

    /**
     * Builds the goal text from the target and the total, both in minutes. Whenever the integer
     * percentage reaches 100 the text is capped at "100%". Otherwise it shows one decimal, so 360
     * of 480 reads "75.0%". A zero total reads "-%" for today and "0%" for past days, and a zero
     * target with a non-zero total reads "-%". The % sign is drawn at 12sp.
     */
    private SpannableString rate(int nSleepTargetMin, int nTotalSleep) {
        String goalString = "";
        String rateString = "";
        if (nSleepTargetMin != 0 && nTotalSleep != 0) {
            try {
                // Integer division truncates, so the cap only applies once the total reaches the
                // target: 479 of 480 gives 99 and falls through to "99.8%", while 480 gives
                // exactly 100 and reads "100%".
                if (nTotalSleep * 100 / nSleepTargetMin >= 100) {
                    rateString = ("100%" + " " + goalString);
                } else
                    rateString = (String.format("%.01f", nTotalSleep * 100.0F / nSleepTargetMin) + "%" + " " + goalString);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else if (nTotalSleep != 0) {
            rateString = ("-" + "%" + " " + goalString);
        }
        // This check runs after the branches above and overrides them whenever the total is zero,
        // so with no sleep recorded the text depends only on whether the shown day is today.
        if (nTotalSleep == 0) {
            if (DateUtil.isToday(calendar.getTime())) {
                rateString = ("-" + "%" + " " + goalString);
            } else
                rateString = ("0%" + " " + goalString);
        }

        SpannableString ss = new SpannableString(rateString);
        // The span covers the first "%" in the text, so only the sign shrinks to 12sp and the
        // digits keep their size.
        ss.setSpan(new AbsoluteSizeSpan(12, true), rateString.indexOf("%"), rateString.indexOf("%") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(16, true), rateString.indexOf(goalString), rateString.indexOf(goalString) + goalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), rateString.indexOf(goalString), rateString.indexOf(goalString) + goalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

}
