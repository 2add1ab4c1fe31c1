/*
 * Lets the user set when a reminder fires, either on one date or on chosen weekdays, plus its time
 * and ring style. It works both when adding a reminder of a chosen type and when editing a group
 * passed in from the edit screen. initView reads the arguments, loads the reminder list from
 * shared preferences or from bundle strings, fills the UI, and collects the free slot ids 0 to 19
 * into idPool. Clicks change bDay, the picker fields and ringMode. onClickSave then reads those
 * values and the label texts and turns them into one ReminderWatchInfo per selected weekday, or
 * one for a date, taking new ids from idPool. Adding stores the list and posts it on the event
 * bus. Editing hands both lists back to MyReminderEditFragment in a bundle.
 */
package com.teldalia.zeround2.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.base.MyBaseFragment;
import com.teldalia.zeround2.client.json.ReminderInfoGroup;
import com.teldalia.zeround2.client.json.ReminderListGroup;
import com.teldalia.zeround2.client.json.ReminderWatchInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * @描述 添加reminder 设置时间界面
 */
public class MyReminderAddTimeFragment extends MyBaseFragment {
    private static final String TAG = MyReminderAddTimeFragment.class.getSimpleName();
    @BindView(R.id.btn_back)
    ImageButton mImgBtnBack;
    @BindView(R.id.text_save)
    TextView mTvSave;
    /**
     * Each weekday has three views. The frame takes the click, and the image and text show the
     * selected state that updateDay sets.
     */
    @BindView(R.id.btn_mon)
    FrameLayout mFlMon;
    @BindView(R.id.img_mon)
    ImageView mIvMon;
    @BindView(R.id.text_mon)
    TextView mTvMon;
    @BindView(R.id.btn_tue)
    FrameLayout mFlTue;
    @BindView(R.id.img_tue)
    ImageView mIvTue;
    @BindView(R.id.text_tue)
    TextView mTvTue;
    @BindView(R.id.btn_wed)
    FrameLayout mFlWed;
    @BindView(R.id.img_wed)
    ImageView mIvWed;
    @BindView(R.id.text_wed)
    TextView mTvWed;
    @BindView(R.id.btn_thu)
    FrameLayout mFlThu;
    @BindView(R.id.img_thu)
    ImageView mIvThu;
    @BindView(R.id.text_thu)
    TextView mTvThu;
    @BindView(R.id.btn_fri)
    FrameLayout mFlFri;
    @BindView(R.id.img_fri)
    ImageView mIvFri;
    @BindView(R.id.text_fri)
    TextView mTvFri;
    @BindView(R.id.btn_sat)
    FrameLayout mFlSat;
    @BindView(R.id.img_sat)
    ImageView mIvSat;
    @BindView(R.id.text_sat)
    TextView mTvSat;
    @BindView(R.id.btn_sun)
    FrameLayout mFlSun;
    @BindView(R.id.img_sun)
    ImageView mIvSun;
    @BindView(R.id.text_sun)
    TextView mTvSun;
    @BindView(R.id.btn_day)
    TextView mTvDay;
    @BindView(R.id.btn_time)
    TextView mTvTime;
    @BindView(R.id.snooze)
    TextView mTvSnooze;
    @BindView(R.id.typeImg)
    ImageView mIvTypeImg;
    @BindView(R.id.typeName)
    TextView mTvTypeName;
    @BindView(R.id.single)
    TextView mTvSingle;
    @BindView(R.id.endless)
    TextView mTvEndless;


    private MainActivity mainActivity;
    /**
     * The calendar holds the moment the picker fields start from. It is the current time, or the
     * stored date of the one-off reminder being edited.
     */
    private Calendar calendar;
    //  ring mode: 0-> single ring,1-> snooze ring,2->endless ring.
    private int ringMode = 0;
    /**
     * This value matches the length of ids. Slot ids outside 0 to 19 are ignored when the pool is
     * built.
     */
    private int nMaxReminderCount = 20;
    /**
     * In add mode this is the reminder type index received as KEY_ID. In edit mode it is the index
     * of the edited group in nReminderListGroup.data.
     */
    private int position;
    private boolean isEdit = false;
    /**
     * This is true only when the add flow was opened with KEY_MODE set. onClickBack then passes
     * KEY_MODE "add" back to the type screen.
     */
    private boolean mode = false;
    /**
     * Free slot ids in ascending order. New entries always take the first one, which is the lowest
     * free id.
     */
    private List<Integer> idPool = new ArrayList<>();
    /**
     * A slot id is set to -1 here once initIdPool finds it in use. The ids that remain become
     * idPool.
     */
    private int[] ids = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    /**
     * _month is zero-based, as Calendar.MONTH is. It is passed to the date picker as is and shown
     * plus one.
     */
    private int _year, _month, _day, _hour, _minutes;
    /**
     * Selected weekdays, with index 0 for Monday through 6 for Sunday, matching the onClick cases
     * and bit i of the weekDay mask.
     */
    private boolean[] bDay = new boolean[7];
    private ReminderListGroup nReminderListGroup;
    /**
     * This is the second list that edit mode receives as KEY_DATA2 and sends back. onClickSave
     * adds an update group to it for each edited group.
     */
    private ReminderListGroup nUpdateReminderListGroup;
    /**
     * The group being edited. Save reuses its entries and their ids so the existing slots are
     * rewritten instead of new ones being taken.
     */
    private ReminderInfoGroup nEditInfoGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_add_time;
    }

    @Override
    public void initView(View view) {
        //1,from ReminderAddTypeFragment(add date) jump to this Fragment.
        //2，form MyReminderEditFragment(edit date) jump to this Fragment.
        calendar = Calendar.getInstance();
        // mainActivity supplies the progress indicator that onClickSave shows and hides.
        mainActivity = (MainActivity) getActivity();
        // Called before the arguments are read, so the labels and picker fields show the current
        // date and time by default.
        updateDate();
        setRingMode(0);
        // Without arguments the screen stays in add mode with position 0.
        if (args != null) {
            isEdit = args.getBoolean("KEY_REMINDER_EDIT", false);
            mode = args.getBoolean("KEY_MODE", false);
            position = args.getInt("KEY_ID");
        }
        if (!isEdit) {//add date
            // In add mode position is the type index, so it picks the icon and name directly.
            updateType(position);
            // The stored JSON may be missing or fail to parse. In that case an empty list is used,
            // so that save can append to it.
            nReminderListGroup = ReminderListGroup.parse(MySharedPreferences.GetReminderListGroup());
            if (nReminderListGroup == null) {
                nReminderListGroup = new ReminderListGroup();
                nReminderListGroup.data = new ArrayList<>();
            }
        } else {//edit date
            // Edit mode needs KEY_DATA and KEY_DATA2 and a valid position. Otherwise the lookup of
            // nEditInfoGroup fails.
            nReminderListGroup = ReminderListGroup.parse(args.getString("KEY_DATA"));
            nUpdateReminderListGroup = ReminderListGroup.parse(args.getString("KEY_DATA2"));
            nEditInfoGroup = nReminderListGroup.data.get(position);
            updateType(nEditInfoGroup.infoReminder);
            setRingMode(nEditInfoGroup.infoRing);
            // Repeat 2 (all seven days) and 3 (some days) are the weekly modes onClickSave writes.
            // The weekday buttons are restored from the mask and the date label is hidden.
            if (nEditInfoGroup.infoRepeat == 2 ||
                    nEditInfoGroup.infoRepeat == 3) {
                mTvDay.setVisibility(View.GONE);
                // This relies on every bDay value still being false, because updateDay toggles
                // each day that the mask sets.
                setReminderWeek(nEditInfoGroup.weekDay);
                mTvTime.setText(nEditInfoGroup.infoTime);
            } else if (nEditInfoGroup.infoRepeat == 1) {
                // The pickers and the past-time check start from the stored date and time.
                calendar.setTime(nEditInfoGroup.infoData.get(0).watchDate);
                // This copies the stored date into the picker fields and redraws the labels. The
                // next line then puts back the exact date text that was saved.
                updateDate();
                mTvDay.setText(nEditInfoGroup.infoDate);
                mTvTime.setText(nEditInfoGroup.infoTime);
            }
        }
        // This must run after nReminderListGroup is set. In edit mode the edited group's own ids
        // therefore also count as used and are not in idPool.
        initIdPool();
    }

    private void initIdPool() {
        if (nReminderListGroup != null && nReminderListGroup.data != null) {
            for (ReminderInfoGroup m : nReminderListGroup.data) {
                for (ReminderWatchInfo n : m.infoData) {
                    // Ids outside 0 to 19 cannot index ids and are skipped.
                    if (n.id >= 0 && n.id < nMaxReminderCount) {
                        ids[n.id] = -1;
                    }
                }
            }
        }
        // Free ids are added in ascending order. For example, if the used ids are 0, 1 and 3,
        // idPool becomes 2, 4, 5 and so on up to 19, which is 17 ids.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != -1) {
                idPool.add(ids[i]);
            }
        }
    }

    /**
     * Seeds the picker fields and both labels from calendar: the current moment, or a one-off
     * reminder's stored date. The label text comes from jointDate and jointTime.
     */
    private void updateDate() {
        _year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is stored as is; only the displayed text adds one.
        _month = calendar.get(Calendar.MONTH);
        _day = calendar.get(Calendar.DAY_OF_MONTH);
        _hour = calendar.get(Calendar.HOUR_OF_DAY);
        _minutes = calendar.get(Calendar.MINUTE);
        mTvDay.setText(jointDate(_year, _month, _day));
        mTvTime.setText(jointTime(_hour, _minutes));
    }

    /**
     * Every clickable view bound in the ViewBinder arrives here, and the view id picks the action.
     */
    @Override
    @OnClick({R.id.btn_back, R.id.text_save, R.id.btn_mon, R.id.btn_tue, R.id.btn_wed, R.id.btn_thu, R.id.btn_fri,
            R.id.btn_sat, R.id.btn_sun, R.id.single, R.id.snooze, R.id.endless, R.id.btn_day, R.id.btn_time})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: //返回键
                onClickBack();
                break;
            case R.id.text_save: //存储
                onClickSave();
                break;
            // Monday to Sunday map to bDay indices 0 to 6. Each click toggles that day.
            case R.id.btn_mon: //星期一
                updateDay(0);
                break;
            case R.id.btn_tue: //星期二
                updateDay(1);
                break;
            case R.id.btn_wed: //星期三
                updateDay(2);
                break;
            case R.id.btn_thu: //星期四
                updateDay(3);
                break;
            case R.id.btn_fri: //星期五
                updateDay(4);
                break;
            case R.id.btn_sat: //星期六
                updateDay(5);
                break;
            case R.id.btn_sun: //星期天
                updateDay(6);
                break;
            // The date dialog opens on the current picker fields. Choosing a date updates _year,
            // _month and _day and rewrites the date label.
            case R.id.btn_day: //click date
                DatePickerDialog mTimePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.
                        OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        _year = year;
                        _month = monthOfYear;
                        _day = dayOfMonth;

                        // The label order follows the date format setting. Year first for Asia,
                        // month first for Europe, and day first otherwise. The month is shown plus
                        // one, so a zero-based 0 reads 01.
                        switch (getDateFormatType()) {
                            case DATE_FORMAT_ASIA:
                                mTvDay.setText(String.format("%02d", year) + "/" +
                                        String.format("%02d", (monthOfYear + 1)) + "/" +
                                        String.format("%02d", dayOfMonth));
                                break;
                            case DATE_FORMAT_EUROPE:
                                mTvDay.setText(String.format("%02d", (monthOfYear + 1)) + "/" +
                                        String.format("%02d", dayOfMonth) + "/" +
                                        String.format("%02d", year));
                                break;
                            default:
                                mTvDay.setText(String.format("%02d", dayOfMonth) + "/" +
                                        String.format("%02d", (monthOfYear + 1)) + "/" +
                                        String.format("%02d", year));
                                break;
                        }
                    }
                }, _year, _month, _day);
                DatePicker dp = mTimePickerDialog.getDatePicker();
                // Dates before today cannot be picked, so a one-off date is never earlier than
                // today.
                dp.setMinDate(new Date().getTime());
                mTimePickerDialog.show();
                break;
            case R.id.btn_time: //click time
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.
                        OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Counts the selected weekdays. The past-time check below applies only to
                        // a one-off date.
                        int selectOfDay = 0;
                        for (int i = 0; i < bDay.length; i++) {
                            if (bDay[i]) {
                                selectOfDay++;
                            }
                        }
                        if (selectOfDay == 0) {
                            // Both calendars are built from year, month and day only, so equals is
                            // true exactly when the chosen date is today.
                            GregorianCalendar calendarSelected = new GregorianCalendar(_year, _month, _day);
                            GregorianCalendar calendarNow = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                            if (calendarNow.equals(calendarSelected)) {
                                // A time is accepted when its hour is later than now, or the hour
                                // is the same and the minute is not earlier. Example at 14:30:
                                // 14:29 is rejected, while 14:30 and 15:00 pass. A rejected time
                                // leaves the fields and the label unchanged.
                                if (!(hourOfDay >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY) && (hourOfDay != Calendar.getInstance().get(Calendar.HOUR_OF_DAY) || minute >= Calendar.getInstance().get(Calendar.MINUTE)))) {
                                    return;
                                }
                            }
                            _hour = hourOfDay;
                            _minutes = minute;
                            // The time label uses two-digit hour and minute, and onClickSave reads
                            // that text back into the watch dates.
                            mTvTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        } else {
                            _hour = hourOfDay;
                            _minutes = minute;
                            mTvTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }
                }, _hour, _minutes, true);
                timePickerDialog.show();
                break;
            // The ring buttons set ringMode to 0, 1 or 2 and highlight the matching button.
            case R.id.single: //single ring
                setRingMode(0);
                break;
            case R.id.snooze: //snooze ring
                setRingMode(1);
                break;
            case R.id.endless: //endless ring
                setRingMode(2);
                break;
        }
    }


    /**
     * 返回键功能
     */
    private void onClickBack() {
        // This returns to the edit screen with the two lists that came in, so nothing changed on
        // this screen is kept.
        if (isEdit) {//从编辑界面进入
            MyReminderEditFragment fragment = new MyReminderEditFragment();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_MODE", "edit");
            bundle.putString("KEY_DATA", nReminderListGroup.toString());
            bundle.putString("KEY_DATA2", nUpdateReminderListGroup.toString());
            fragment.setArguments(bundle);
            changeFragment(fragment);
        } else {//返回ReminderAddTypeFragment
            ReminderAddTypeFragment fragment = new ReminderAddTypeFragment();
            Bundle bundle = new Bundle();
            // KEY_MODE "add" is forwarded only when this screen was opened with KEY_MODE true.
            if (mode) {
                bundle.putString("KEY_MODE", "add");
                fragment.setArguments(bundle);
            }
            changeFragment(fragment);
        }
    }

    /**
     * 存储按键功能
     */
    private void onClickSave() {
        // The progress indicator shown here is dismissed on every exit path below, including the
        // ones that end in a toast.
        mainActivity.showProgress();
        int addCount = 0;
        int remindMode = 0;
        StringBuilder s = new StringBuilder();
        int nWeek = 0;
        // Each selected day i adds 2 to the power i to nWeek, so Monday is 1 and Sunday is 64. One
        // to six days give remindMode 3 and addCount equal to the number of days. Reaching the
        // seventh day switches to remindMode 2 and resets addCount to 1. Example: Monday and
        // Wednesday give nWeek 5, addCount 2 and remindMode 3. All seven days give nWeek 127,
        // addCount 1 and remindMode 2.
        for (int i = 0; i < bDay.length; i++) {
            if (bDay[i]) {
                nWeek += Math.pow(2, i);
                if (addCount == 6) {
                    remindMode = 2;
                    addCount = 1;
                } else {
                    addCount++;
                    remindMode = 3;
                }
                // Builds the weekday text for the group, with each day name followed by a space.
                switch (i) {
                    case 0:
                        s.append(getResources().getString(R.string.mon) + " ");
                        break;
                    case 1:
                        s.append(getResources().getString(R.string.tues) + " ");
                        break;
                    case 2:
                        s.append(getResources().getString(R.string.wed) + " ");
                        break;
                    case 3:
                        s.append(getResources().getString(R.string.thur) + " ");
                        break;
                    case 4:
                        s.append(getResources().getString(R.string.fri) + " ");
                        break;
                    case 5:
                        s.append(getResources().getString(R.string.sat) + " ");
                        break;
                    case 6:
                        s.append(getResources().getString(R.string.sun) + " ");
                        break;
                }
            }
        }
        // With no day selected the reminder is a one-off: remindMode 1, one entry, and the date
        // label as its text.
        if (s.length() == 0) {
            s.append(mTvDay.getText().toString());
            addCount = 1;
            remindMode = 1;
        }
        ReminderInfoGroup infoGroup = new ReminderInfoGroup();
        if (!isEdit) {
            // In add mode the group's type is the type index received as KEY_ID. In edit mode it
            // keeps the type of the edited group.
            infoGroup.infoReminder = position;
        } else {
            infoGroup.infoReminder = nEditInfoGroup.infoReminder;
        }
        infoGroup.infoRepeat = remindMode;
        infoGroup.infoDate = mTvDay.getText().toString();
        infoGroup.infoTime = mTvTime.getText().toString();
        infoGroup.infoRing = ringMode;
        infoGroup.infoDateOrWeek = s.toString();
        infoGroup.weekDay = nWeek;
        // The entries are filled in below. In edit mode an empty list afterwards means the group
        // is left unchanged.
        infoGroup.infoData = new ArrayList<>();
        /**
         * add
         */
        if (!isEdit) {//add date
            // A new group is saved only when there are enough free ids for its entries. Otherwise
            // a toast is shown and nothing is stored.
            if (addCount <= idPool.size()) {
                for (int i = 0; i < addCount; i++) {
                    // For several days, each pass clears the lowest still-set bDay and creates one
                    // entry for that weekday. Example: Monday and Wednesday give entries with week
                    // 0 and week 2, using the two lowest free ids.
                    if (addCount != 1) {//多天
                        for (int j = 0; j < bDay.length; j++) {
                            if (bDay[j]) {
                                bDay[j] = false;
                                ReminderWatchInfo watchInfo = new ReminderWatchInfo();
                                watchInfo.id = idPool.get(0);
                                idPool.remove(0);
                                // Every entry's date comes from the label texts. For weekly
                                // reminders the date label is hidden, but its text is still the
                                // last date shown.
                                String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                                watchInfo.watchDate = StringToDate(strDate);
                                watchInfo.watchRepeat = remindMode;
                                watchInfo.watchReminder = position;
                                watchInfo.watchRing = ringMode;
                                watchInfo.week = j;
                                infoGroup.infoData.add(watchInfo);
                                break;
                            }
                        }
                    } else {//单天
                        ReminderWatchInfo watchInfo = new ReminderWatchInfo();
                        watchInfo.id = idPool.get(0);
                        idPool.remove(0);
                        String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                        watchInfo.watchDate = StringToDate(strDate);
                        watchInfo.watchRepeat = remindMode;
                        watchInfo.watchReminder = position;
                        watchInfo.watchRing = ringMode;
                        if (remindMode == 3) {
                            for (int j = 0; j < bDay.length; j++) {
                                if (bDay[j]) watchInfo.week = j;
                            }
                        }
                        infoGroup.infoData.add(watchInfo);
                    }
                }
                // The whole list is stored, but the event carries only the new group.
                nReminderListGroup.data.add(infoGroup);
                MySharedPreferences.SetReminderListGroup(nReminderListGroup.toString());
                ReminderListGroup listGroup = new ReminderListGroup();
                listGroup.data = new ArrayList<>();
                listGroup.data.add(infoGroup);
                MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_REMINDER);
                messageEvent.putString("KEY_DATA", listGroup.toString());
                EventBusManager.postMsgEvent(messageEvent);
                mainActivity.dismissProgress();
                MyReminderEditFragment fragment = new MyReminderEditFragment();
                Bundle bundle = new Bundle();
                bundle.putString("KEY_MODE", "add");
                fragment.setArguments(bundle);
                changeFragment(fragment);
            } else {
                mainActivity.dismissProgress();
                Toast.makeText(getActivity(), getResources().getString(R.string.reminder_under), Toast.LENGTH_LONG).show();
            }
        }
        /**
         * edit
         */
        else {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_MODE", "edit");
            ReminderInfoGroup updateInfoGroup = new ReminderInfoGroup();
            updateInfoGroup.infoReminder = nEditInfoGroup.infoReminder;
            updateInfoGroup.infoRepeat = remindMode;
            updateInfoGroup.infoDate = mTvDay.getText().toString();
            updateInfoGroup.infoTime = mTvTime.getText().toString();
            updateInfoGroup.infoRing = ringMode;
            updateInfoGroup.infoDateOrWeek = s.toString();
            updateInfoGroup.weekDay = nWeek;
            updateInfoGroup.infoData = new ArrayList<>();

            // A change of ring, date text or time text rewrites every entry of the group.
            // Otherwise only a change of the weekday mask is handled, in the else branch.
            if (ringMode != nEditInfoGroup.infoRing ||
                    !(nEditInfoGroup.infoDate.equals(mTvDay.getText().toString())) ||
                    !(nEditInfoGroup.infoTime.equals(mTvTime.getText().toString()))) {

                // Proceeds only while addCount does not exceed the edited group's own entries plus
                // the free ids, which are the ids this edit can use.
                if (addCount > nEditInfoGroup.infoData.size() + idPool.size()) {
                    mainActivity.dismissProgress();
                    Toast.makeText(getActivity(), getResources().getString(R.string.reminder_under), Toast.LENGTH_LONG).show();
                    return;
                }
                // With a single entry, the first old entry is reused and keeps its id. Each other
                // old entry gets watchReminder 9 and watchRepeat 0 and goes only into the update
                // group.
                if (addCount == 1) {//单天
                    for (int i = 0; i < nEditInfoGroup.infoData.size(); i++) {
                        if (i == 0) {
                            ReminderWatchInfo watchInfo = nEditInfoGroup.infoData.get(i);
                            String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                            watchInfo.watchDate = StringToDate(strDate);
                            watchInfo.watchRepeat = remindMode;
                            watchInfo.watchRing = ringMode;
                            if (remindMode == 3) {
                                for (int j = 0; j < bDay.length; j++) {
                                    if (bDay[j]) watchInfo.week = j;
                                }
                            }
                            infoGroup.infoData.add(watchInfo);
                            updateInfoGroup.infoData.add(watchInfo);
                        } else {
                            ReminderWatchInfo watchInfo = nEditInfoGroup.infoData.get(i);
                            watchInfo.watchReminder = 9;
                            watchInfo.watchRepeat = 0;
                            updateInfoGroup.infoData.add(watchInfo);
                        }
                    }
                } else {//多天
                    // watchInfos is the edited group's own list, so remove(0) consumes old entries
                    // in order. New weekdays are handed out in ascending order, first to old
                    // entries and then to new ids. Example: three old entries and two selected
                    // days reuse two entries, and the third is marked below.
                    List<ReminderWatchInfo> watchInfos = nEditInfoGroup.infoData;
                    boolean[] olWeek = GetReminderWeek(nEditInfoGroup.weekDay);
                    List<Integer> weeks = new ArrayList<>();
                    for (int i = 0; i < bDay.length; i++) {
                        if (bDay[i]) {
                            weeks.add(i);
                        }
                    }
                    for (int i = 0; i < addCount; i++) {
                        if (watchInfos.size() > 0) {
                            ReminderWatchInfo watchInfo = watchInfos.get(0);
                            String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                            watchInfo.watchDate = StringToDate(strDate);
                            watchInfo.watchRepeat = remindMode;
                            watchInfo.watchRing = ringMode;
                            watchInfo.week = weeks.get(0);
                            weeks.remove(0);
                            infoGroup.infoData.add(watchInfo);
                            updateInfoGroup.infoData.add(watchInfo);
                            watchInfos.remove(0);
                        } else {
                            ReminderWatchInfo watchInfo = new ReminderWatchInfo();
                            watchInfo.id = idPool.get(0);
                            idPool.remove(0);
                            String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                            watchInfo.watchDate = StringToDate(strDate);
                            watchInfo.watchRepeat = remindMode;
                            // A new entry in edit mode takes the edited group's type, since
                            // position here is a list index.
                            watchInfo.watchReminder = nEditInfoGroup.infoReminder;
                            watchInfo.watchRing = ringMode;
                            watchInfo.week = weeks.get(0);
                            weeks.remove(0);
                            infoGroup.infoData.add(watchInfo);
                            updateInfoGroup.infoData.add(watchInfo);
                        }
                    }
                    // Old entries left after all selected days are covered get watchReminder 9 and
                    // watchRepeat 0 and go only into the update group.
                    for (int i = 0; i < watchInfos.size(); i++) {
                        ReminderWatchInfo watchInfo = watchInfos.get(i);
                        watchInfo.watchReminder = 9;
                        watchInfo.watchRepeat = 0;
                        updateInfoGroup.infoData.add(watchInfo);
                    }
                }
            } else {
                // When ring, date and time are unchanged and the mask is also unchanged, no entry
                // is added and the group stays as it is.
                if (nWeek != nEditInfoGroup.weekDay) {
                    if (addCount == 1) {//单天
                        for (int i = 0; i < nEditInfoGroup.infoData.size(); i++) {
                            if (i == 0) {
                                ReminderWatchInfo watchInfo = nEditInfoGroup.infoData.get(i);
                                String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                                watchInfo.watchDate = StringToDate(strDate);
                                watchInfo.watchRepeat = remindMode;
                                watchInfo.watchRing = ringMode;
                                if (remindMode == 3) {
                                    for (int j = 0; j < bDay.length; j++) {
                                        if (bDay[j]) watchInfo.week = j;
                                    }
                                }
                                infoGroup.infoData.add(watchInfo);
                                updateInfoGroup.infoData.add(watchInfo);
                            } else {
                                ReminderWatchInfo watchInfo = nEditInfoGroup.infoData.get(i);
                                watchInfo.watchReminder = 9;
                                watchInfo.watchRepeat = 0;
                                updateInfoGroup.infoData.add(watchInfo);
                            }
                        }
                    } else {//多天
                        if (addCount > nEditInfoGroup.infoData.size() + idPool.size()) {
                            mainActivity.dismissProgress();
                            Toast.makeText(getActivity(), getResources().getString(R.string.reminder_under), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // These are the old entries that can be reused, as returned by
                        // getReminderWatchList.
                        List<ReminderWatchInfo> watchInfos = getReminderWatchList();
                        boolean[] olWeek = GetReminderWeek(nEditInfoGroup.weekDay);
                        // For an old partial-week group, entries are paired with the old weekdays
                        // by position, the first entry with the lowest set day. Entries whose day
                        // stays selected are kept unchanged in the new group and not sent as
                        // updates.
                        if (nEditInfoGroup.infoRepeat != 2) {
                            for (ReminderWatchInfo w : nEditInfoGroup.infoData) {
                                for (int i = 0; i < olWeek.length; i++) {
                                    if (olWeek[i]) {
                                        olWeek[i] = false;
                                        if (bDay[i]) infoGroup.infoData.add(w);
                                        break;
                                    }
                                }
                            }
                        }
                        boolean[] week3 = GetReminderWeek(nEditInfoGroup.weekDay);
                        int addCount2 = 0;
                        List<Integer> weeks = new ArrayList<>();
                        // Days that need a rewritten or new entry. For an old all-week group that
                        // is every selected day. Otherwise it is only the days not in the old
                        // mask. Example: old Monday and Wednesday, new Wednesday and Friday.
                        // Wednesday's entry is kept, Monday's entry becomes Friday, and none is
                        // left over.
                        if (nEditInfoGroup.infoRepeat == 2) {
                            for (int i = 0; i < bDay.length; i++) {
                                if (bDay[i]) {
                                    addCount2++;
                                    weeks.add(i);
                                }
                            }
                        } else {
                            for (int i = 0; i < bDay.length; i++) {
                                if (!week3[i] && bDay[i]) {
                                    addCount2++;
                                    weeks.add(i);
                                }
                            }
                        }
                        for (int i = 0; i < addCount2; i++) {
                            if (watchInfos.size() > 0) {
                                ReminderWatchInfo watchInfo = watchInfos.get(0);
                                String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                                watchInfo.watchDate = StringToDate(strDate);
                                watchInfo.watchRepeat = remindMode;
                                watchInfo.watchRing = ringMode;
                                watchInfo.week = weeks.get(0);
                                weeks.remove(0);
                                infoGroup.infoData.add(watchInfo);
                                updateInfoGroup.infoData.add(watchInfo);
                                watchInfos.remove(0);
                            } else {
                                ReminderWatchInfo watchInfo = new ReminderWatchInfo();
                                watchInfo.id = idPool.get(0);
                                idPool.remove(0);
                                String strDate = mTvDay.getText().toString() + " " + mTvTime.getText().toString();
                                watchInfo.watchDate = StringToDate(strDate);
                                watchInfo.watchRepeat = remindMode;
                                watchInfo.watchReminder = nEditInfoGroup.infoReminder;
                                watchInfo.watchRing = ringMode;
                                watchInfo.week = weeks.get(0);
                                weeks.remove(0);
                                infoGroup.infoData.add(watchInfo);
                                updateInfoGroup.infoData.add(watchInfo);
                            }
                        }
                        // Reusable entries not needed for a newly selected day are marked with
                        // watchReminder 9 and watchRepeat 0 for the update list.
                        for (int i = 0; i < watchInfos.size(); i++) {
                            ReminderWatchInfo watchInfo = watchInfos.get(i);
                            watchInfo.watchReminder = 9;
                            watchInfo.watchRepeat = 0;
                            updateInfoGroup.infoData.add(watchInfo);
                        }
                    }
                }
            }
            // The edited group is removed at its index and the new one is appended, so it moves to
            // the end of the list. Its update group is appended to the second list.
            if (infoGroup.infoData.size() > 0) {
                nReminderListGroup.data.remove(position);
                nReminderListGroup.data.add(infoGroup);
                nUpdateReminderListGroup.data.add(updateInfoGroup);
            }
            // Both lists go back in the bundle even when nothing changed, and
            // MyReminderEditFragment continues from them.
            bundle.putString("KEY_DATA", nReminderListGroup.toString());
            bundle.putString("KEY_DATA2", nUpdateReminderListGroup.toString());
            mainActivity.dismissProgress();
            MyReminderEditFragment fragment = new MyReminderEditFragment();
            fragment.setArguments(bundle);
            changeFragment(fragment);
        }
    }

    /**
     * 获取在set时时间时没有选中行为时间对应的闹钟任务列表
     */
    private List<ReminderWatchInfo> getReminderWatchList() {
        // For an old one-off or all-week group, only the first entry can be reused. For a
        // partial-week group, it is each entry whose paired old weekday, counted by position, is
        // no longer selected.
        List<ReminderWatchInfo> list = new ArrayList<>();
        if (nEditInfoGroup.infoRepeat == 1 ||
                nEditInfoGroup.infoRepeat == 2) {
            list.add(nEditInfoGroup.infoData.get(0));
        } else {
            boolean[] oldWeek = GetReminderWeek(nEditInfoGroup.weekDay);
            for (ReminderWatchInfo m : nEditInfoGroup.infoData) {
                for (int i = 0; i < oldWeek.length; i++) {
                    if (oldWeek[i]) {
                        oldWeek[i] = false;
                        if (!bDay[i]) list.add(m);
                        break;
                    }
                }
            }
        }
        return list;
    }


    /**
     * 根据类型获取对应类型的图片
     */
    private void updateType(int position) {
        // Negative values and values above 8 leave the icon and name as they are.
        if (position < 0) {
            return;
        }
        switch (position) {
            case 0:
                mIvTypeImg.setImageResource(R.drawable.icon_sport);
                mTvTypeName.setText(getString(R.string.sport));
                break;
            case 1:
                mIvTypeImg.setImageResource(R.drawable.reminder_sleep);
                mTvTypeName.setText(getString(R.string.sleep));
                break;
            case 2:
                mIvTypeImg.setImageResource(R.drawable.icon_eat);
                mTvTypeName.setText(getString(R.string.eat));
                break;
            case 3:
                mIvTypeImg.setImageResource(R.drawable.icon_medicine);
                mTvTypeName.setText(getString(R.string.medicine));
                break;
            case 4:
                mIvTypeImg.setImageResource(R.drawable.icon_time_wake_up);
                mTvTypeName.setText(getString(R.string.wake_up));
                break;
            case 5:
                mIvTypeImg.setImageResource(R.drawable.icon_meeting);
                mTvTypeName.setText(getString(R.string.meeting));
                break;
            case 6:
                mIvTypeImg.setImageResource(R.drawable.icon_drink_water);
                mTvTypeName.setText(getString(R.string.drink));
                break;
            case 7:
                mIvTypeImg.setImageResource(R.drawable.icon_bills);
                mTvTypeName.setText(getString(R.string.bill));
                break;
            case 8:
                mIvTypeImg.setImageResource(R.drawable.icon_personnal_reminder);
                mTvTypeName.setText(getString(R.string.per_reminder));
                break;
        }
    }


    /**
     * 通过nWeek 设置点击week switch
     */
    private void setReminderWeek(int nWeek) {
        // Set bits are decoded from 64 (Sunday) down to 1 (Monday), and each one is selected
        // through updateDay. Example: 5 selects Wednesday, then Monday. The bDay values must start
        // false, because updateDay toggles.
        int nWeekDay = nWeek;
        if (nWeekDay >= 64) {
            nWeekDay -= 64;
            updateDay(6);
            bDay[6] = true;
        }
        if (nWeekDay >= 32) {
            nWeekDay -= 32;
            updateDay(5);
            bDay[5] = true;
        }
        if (nWeekDay >= 16) {
            nWeekDay -= 16;
            updateDay(4);
            bDay[4] = true;
        }
        if (nWeekDay >= 8) {
            nWeekDay -= 8;
            updateDay(3);
            bDay[3] = true;
        }
        if (nWeekDay >= 4) {
            nWeekDay -= 4;
            updateDay(2);
            bDay[2] = true;
        }
        if (nWeekDay >= 2) {
            nWeekDay -= 2;
            updateDay(1);
            bDay[1] = true;
        }
        if (nWeekDay >= 1) {
            nWeekDay -= 1;
            updateDay(0);
            bDay[0] = true;
        }
    }


    /**
     * 设置点击week switch 选中背景色，并显示或隐藏日期
     */
    private void updateDay(int id) {
        // Toggles one weekday and restyles it: yellow circle and white text when selected, white
        // circle and grey text otherwise.
        if (bDay[id]) {
            bDay[id] = false;
            switch (id) {
                case 0:
                    mIvMon.setImageResource(R.drawable.circle_white);
                    mTvMon.setTextColor(Color.parseColor("#636463"));
                    break;
                case 1:
                    mIvTue.setImageResource(R.drawable.circle_white);
                    mTvTue.setTextColor(Color.parseColor("#636463"));
                    break;
                case 2:
                    mIvWed.setImageResource(R.drawable.circle_white);
                    mTvWed.setTextColor(Color.parseColor("#636463"));
                    break;
                case 3:
                    mIvThu.setImageResource(R.drawable.circle_white);
                    mTvThu.setTextColor(Color.parseColor("#636463"));
                    break;
                case 4:
                    mIvFri.setImageResource(R.drawable.circle_white);
                    mTvFri.setTextColor(Color.parseColor("#636463"));
                    break;
                case 5:
                    mIvSat.setImageResource(R.drawable.circle_white);
                    mTvSat.setTextColor(Color.parseColor("#636463"));
                    break;
                case 6:
                    mIvSun.setImageResource(R.drawable.circle_white);
                    mTvSun.setTextColor(Color.parseColor("#636463"));
                    break;
            }
        } else {
            bDay[id] = true;
            switch (id) {
                case 0:
                    mIvMon.setImageResource(R.drawable.circle_yellow);
                    mTvMon.setTextColor(Color.WHITE);
                    break;
                case 1:
                    mIvTue.setImageResource(R.drawable.circle_yellow);
                    mTvTue.setTextColor(Color.WHITE);
                    break;
                case 2:
                    mIvWed.setImageResource(R.drawable.circle_yellow);
                    mTvWed.setTextColor(Color.WHITE);
                    break;
                case 3:
                    mIvThu.setImageResource(R.drawable.circle_yellow);
                    mTvThu.setTextColor(Color.WHITE);
                    break;
                case 4:
                    mIvFri.setImageResource(R.drawable.circle_yellow);
                    mTvFri.setTextColor(Color.WHITE);
                    break;
                case 5:
                    mIvSat.setImageResource(R.drawable.circle_yellow);
                    mTvSat.setTextColor(Color.WHITE);
                    break;
                case 6:
                    mIvSun.setImageResource(R.drawable.circle_yellow);
                    mTvSun.setTextColor(Color.WHITE);
                    break;
            }
        }
        // The date label is hidden while any weekday is selected. When the last day is cleared it
        // shows again, and the reminder becomes a one-off.
        boolean isDay = false;
        for (int i = 0; i < bDay.length; i++) {
            if (bDay[i]) {
                isDay = true;
            }
        }
        if (isDay) {
            mTvDay.setVisibility(View.GONE);
        } else {
            mTvDay.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置点击按键选中时的背景色
     */
    private void setRingMode(int id) {
        // All three buttons are reset to grey before the chosen one is highlighted. An id outside
        // 0 to 2 leaves all grey and ringMode unchanged.
        mTvSingle.setBackground(getResources().getDrawable(R.drawable.rect_gray));
        mTvSnooze.setBackground(getResources().getDrawable(R.drawable.rect_gray));
        mTvEndless.setBackground(getResources().getDrawable(R.drawable.rect_gray));
        switch (id) {
            case 0:
                ringMode = 0;
                mTvSingle.setBackground(getResources().getDrawable(R.drawable.rect_yellow));
                break;
            case 1:
                ringMode = 1;
                mTvSnooze.setBackground(getResources().getDrawable(R.drawable.rect_yellow));
                break;
            case 2:
                ringMode = 2;
                mTvEndless.setBackground(getResources().getDrawable(R.drawable.rect_yellow));
                break;
        }
    }


    /**
     * 通过UI index 获取对应Reminder
     */
    private int positionToReminder(int position) {
        // Maps a type index to a reminder number. For example, index 0 gives 4 and index 6 gives
        // 1, and any unlisted index gives 1.
        int reminder = 1;
        switch (position) {
            case 0:
                reminder = 4;
                break;
            case 1:
                reminder = 7;
                break;
            case 2:
                reminder = 2;
                break;
            case 3:
                reminder = 3;
                break;
            case 4:
                reminder = 5;
                break;
            case 5:
                reminder = 6;
                break;
            case 6:
                reminder = 1;
                break;
            case 7:
                reminder = 8;
                break;
            case 8:
                reminder = 9;
                break;
        }
        return reminder;
    }


    /**
     * 通过Reminder获取对应UI index
     */
    public int remoderToPosition(int remider) {
        // This is the inverse of positionToReminder. For example, reminder 4 gives index 0, and
        // any unlisted value gives 0.
        int position = 0;
        switch (remider) {
            case 1:
                position = 6;
                break;
            case 2:
                position = 2;
                break;
            case 3:
                position = 3;
                break;
            case 4:
                position = 0;
                break;
            case 5:
                position = 4;
                break;
            case 6:
                position = 5;
                break;
            case 7:
                position = 1;
                break;
            case 8:
                position = 7;
                break;
            case 9:
                position = 8;
                break;
        }
        return position;
    }


    /**
     * Decodes a weekday mask the same way setReminderWeek does, but into a new array without
     * touching the UI. Example: 5 sets indices 0 and 2, and 127 sets all seven.
     */
    private boolean[] GetReminderWeek(int nWeek) {
        boolean[] bWeek = new boolean[7];
        int nWeekDay = nWeek;
        if (nWeekDay >= 64) {
            nWeekDay -= 64;
            bWeek[6] = true;
        }
        if (nWeekDay >= 32) {
            nWeekDay -= 32;
            bWeek[5] = true;
        }
        if (nWeekDay >= 16) {
            nWeekDay -= 16;
            bWeek[4] = true;
        }
        if (nWeekDay >= 8) {
            nWeekDay -= 8;
            bWeek[3] = true;
        }
        if (nWeekDay >= 4) {
            nWeekDay -= 4;
            bWeek[2] = true;
        }
        if (nWeekDay >= 2) {
            nWeekDay -= 2;
            bWeek[1] = true;
        }
        if (nWeekDay >= 1) {
            nWeekDay -= 1;
            bWeek[0] = true;
        }
        return bWeek;
    }
}
