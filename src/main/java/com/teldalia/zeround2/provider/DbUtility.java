/*
 * Reads and writes pedometer, sleep, link and rate rows through the ContentResolver, using content
 * URIs under a single authority, and shapes them into lists for display. The save methods upsert:
 * they first update rows that match a key column and insert only when no row was updated.
 * Pedometer readers run one query per hour or per day, keep rows whose imei column equals
 * MySharedPreferences.GetIMEI(), and sum the count or duration column. The day, week and month
 * wrappers pick the step or duration reader by DataView type and convert steps through
 * UnitChangeUtils. No state is kept between calls.
 */
package com.teldalia.zeround2.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldalia.zeround2.Utility.DataView;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.SleepUtils;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.client.json.DailyDataSum;
import com.teldalia.zeround2.client.json.Minute;
import com.teldalia.zeround2.client.json.MinuteData;
import com.teldalia.zeround2.client.json.SleepDetailsData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Every method is static, so callers use the class without an instance. Each call builds its
 * content Uri from a literal string and opens and closes its own cursors.
 */
public class DbUtility {
    private final String TAG = DbUtility.class.getSimpleName();

    /**
     * Clears the pedo, sleep and dyamic_rate tables by passing a null selection, which by
     * ContentResolver convention targets every row; the link table is left as it is. There is no
     * null check, so a null context throws a NullPointerException at the first getContentResolver
     * call.
     */
    public static void deleteTable(Context context) {
        context.getContentResolver().delete(
                Uri.parse("content://com.teldalia.zeround2.authorities/pedo"),
                null, null);
        context.getContentResolver().delete(
                Uri.parse("content://com.teldalia.zeround2.authorities/sleep"),
                null, null);
        context.getContentResolver().delete(
                Uri.parse("content://com.teldalia.zeround2.authorities/dyamic_rate"),
                null, null);
    }

    /**
     * Returns four DailyDataSum entries in the fixed order STEPS, DISTANCE, CAL, DURATION, and
     * callers that read by index depend on that order. Steps and duration come from
     * getPedoOrDurationDay, so they cover the same zone-shifted 24 hours as the hourly chart
     * rather than the raw stored day.
     */
    public static List<DailyDataSum> getSumActivity(Context context, String day) {
        // Labels written into the activity field; indexes 0 to 3 line up with the order in which
        // the entries are added below.
        String []activityStr = {"STEPS", "DISTANCE", "CAL", "DURATION"};

        DailyDataSum dataSum;
        List<DailyDataSum> dailyDataSums = new ArrayList<DailyDataSum>();
        // With a null context nothing is queried and the list comes back empty rather than null.
        if (context != null) {
            int step = 0;
            int duration = 0;

            // Asks getPedoOrDurationDay for the TYPE_STEP series and adds up its hourly values
            // into the day's step total.
            List<Integer> count = getPedoOrDurationDay(context,
                    DataView.TYPE_STEP, day);
            for (int i = 0; i < count.size(); i++) {
                step += count.get(i);
            }
            dataSum = new DailyDataSum();
            dataSum.activity = activityStr[0];
            dataSum.value = step;
            dailyDataSums.add(dataSum);

            dataSum = new DailyDataSum();
            dataSum.activity = activityStr[1];
            // Distance is derived once from the summed steps instead of by adding hourly
            // distances, so it carries a single truncation. The result is scaled by 1000 and cast
            // to int, which keeps three decimal places as a whole number: a result of 2.3456
            // becomes 2345.
            dataSum.value = (int) (UnitChangeUtils.stepToDistance(step, context)
             * 1000f);
            dailyDataSums.add(dataSum);

            dataSum = new DailyDataSum();
            dataSum.activity = activityStr[2];
            // Calories are likewise derived from the day's step total in one call, and the cast to
            // int drops any fraction, so 123.9 becomes 123.
            dataSum.value = (int) UnitChangeUtils.stepToCalories(step, context);
            dailyDataSums.add(dataSum);

            // The same list variable is reused for the TYPE_TIME series, which sums the duration
            // column per shifted hour; its total becomes the DURATION entry.
            count = getPedoOrDurationDay(context,
                    DataView.TYPE_TIME, day);
            for (int i = 0; i < count.size(); i++) {
                duration += count.get(i);
            }
            dataSum = new DailyDataSum();
            dataSum.activity = activityStr[3];
            dataSum.value = duration;
            dailyDataSums.add(dataSum);

        }
        return dailyDataSums;
    }

    /**
     * Stores one pedometer sample keyed by createtime. The match ignores imei, so an existing row
     * with the same createtime is rewritten with the new count, duration, flag and imei. Does
     * nothing when context is null.
     */
    public static void savePedo(Context context, int count,
            int duration, String createtime, int flag, String imei) {
        if (context != null) {
            ContentValues args = new ContentValues();
            args.put("count", count);
            args.put("duration", duration);
            args.put("createtime", createtime);
            args.put("flag", flag);
            args.put("imei", imei);
            // createtime is bound as an argument, so the stored row must hold the identical text
            // for the update to hit it.
            String strSelection = "createtime=?";
            int nUpdateRows = context.getContentResolver().update(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"),
                    args, strSelection, new String[]{createtime});
            // A return of zero means no row had this createtime, so the same values are inserted
            // as a new row; two saves with one createtime therefore leave a single row holding the
            // later values.
            if(nUpdateRows<=0) {
                context.getContentResolver().insert(
                        Uri.parse("content://com.teldalia.zeround2.authorities/pedo"),
                        args);
            }
        }
    }

    // Hourly values of the local day, shifted by the zone offset with the missing hours taken from the neighbouring day.
    public static List<Integer> getPedoOrDurationDay(Context context,int type,String strDay) {
        // getRawOffset is the zone's standard offset in milliseconds, without daylight saving.
        // Dividing by 3600000 in int arithmetic truncates toward zero, so +5:30 gives 5 and -3:30
        // gives -3, and the half hour is dropped.
        int offsetHour = (TimeZone.getDefault().getRawOffset())/3600000;
        if(TimeZone.getDefault().useDaylightTime()) {
        }
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            // SimpleDateFormat works in the default time zone, so the parsed date is local
            // midnight of strDay and formatting it again gives back the same calendar day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                // If strDay does not parse, the exception is only printed and date stays null;
                // calendar.setTime then throws a NullPointerException.
                date = format.parse(strDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Formatting the parsed date rewrites strDay in canonical yyyy-MM-dd form. The default
            // lenient parse also rolls an out-of-range day such as 32 into the following month,
            // and this line carries that rolled date forward.
            strDay = format.format(date);

            List<Integer>num2;
            // A zero or positive offset takes the local day's first hours from the end of the
            // previous stored day; a negative offset takes its last hours from the start of the
            // next stored day.
            if(offsetHour>=0) {
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                // Calendar.add rolls across month and year boundaries, so the first day of a month
                // pairs with the last day of the month before.
                String strDay2 = format.format(calendar.getTime());
                List<Integer>num1;
                if(type!=DataView.TYPE_TIME)
                {
                    num1 = getPedoHourly(context, strDay);
                    num2 = getPedoHourly(context, strDay2);
                }
                else {
                    num1 = getDurationHourly(context, strDay);
                    num2 = getDurationHourly(context, strDay2);
                }
                // With offset 9 this keeps hours 15 to 23 of the previous day (9 values) and hours
                // 0 to 14 of strDay (15 values). With offset 0 the first view is empty and
                // strDay's 24 hours pass unchanged. Both cuts assume each hourly list holds all 24
                // entries; a shorter list throws IndexOutOfBoundsException.
                num2 = num2.subList(24 - offsetHour, 24);
                num1 = num1.subList(0,24 - offsetHour);
                // addAll on the subList view inserts into the previous day's backing ArrayList
                // right after the view, so num2 ends with 24 entries in local-hour order: the
                // previous day's tail first, then strDay's head.
                num2.addAll(num1);
                num = num2;
            } else {
                // For a negative offset the neighbouring day is the next stored day, one day
                // forward.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                List<Integer>num1;

                String strDay2 = format.format(calendar.getTime());
                if(type!=DataView.TYPE_TIME)
                {
                    num1 = getPedoHourly(context, strDay);
                    num2 = getPedoHourly(context, strDay2);
                }
                else {
                    num1 = getDurationHourly(context, strDay);
                    num2 = getDurationHourly(context, strDay2);
                }
                // With offset -5 this keeps hours 5 to 23 of strDay (19 values) and hours 0 to 4
                // of the next day (5 values), giving 24 in order; as above, each source list must
                // hold 24 entries.
                num1 = num1.subList(-offsetHour, 24);
                num2 = num2.subList(0,-offsetHour);
                // Appending through the view writes into strDay's backing list, so num1 becomes
                // the full 24-entry result.
                num1.addAll(num2);
                num = num1;
            }
            // TYPE_DISTANCE and TYPE_CALORIES are converted in place from the hourly values read
            // above; every other type keeps the raw hourly sums.
            switch (type) {
                case DataView.TYPE_DISTANCE:
                    for (int i = 0; i < num.size(); i++) {
                        // Each hour is converted and truncated on its own, so the 24 hourly
                        // distances can add up to less than the DISTANCE total that getSumActivity
                        // derives from all steps at once. The factor of 1000 is the same in both
                        // places.
                        num.set(i, (int)(1000f * UnitChangeUtils.stepToDistance(num.get(i), context)));
                    }
                    break;
                case DataView.TYPE_CALORIES:
                    for (int i = 0; i < num.size(); i++) {
                        // Calories per hour are truncated to int one hour at a time, so the hourly
                        // values can sum below the CAL entry of getSumActivity.
                        num.set(i, (int)(UnitChangeUtils.stepToCalories(num.get(i), context)));
                    }
                    break;
                default:
                    break;
            }

        }
        // Returns the 24-entry subList view, or an empty ArrayList when context is null. set and
        // add on the view write through to a backing list that only this result refers to.
        return num;
    }

    /**
     * Seven daily values starting at strDay, steps or duration depending on type, with
     * TYPE_DISTANCE and TYPE_CALORIES converted from steps. No zone shift is applied here: each
     * value covers one stored day from 00:00:00 to 23:59:59. Returns an empty list when context is
     * null.
     */
    public static List<Integer> getPedoOrDurationWeek(Context context,int type,String strDay) {
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                // A parse failure leaves date null and the following setTime throws a
                // NullPointerException, so strDay must be in yyyy-MM-dd form.
                date = format.parse(strDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(date);

            List<Integer>num1;
            // TYPE_TIME selects the duration column; every other type reads step counts through
            // getPedoWeek, which receives the caller's string as is.
            if(type!=DataView.TYPE_TIME)
                num1 = getPedoWeek(context, strDay);
            else
                num1 = getDurationWeek(context, strDay);

            // Conversion runs after the lookup, so the week's step counts are reused for distance
            // or calories without a second round of queries.
            switch (type) {
                case DataView.TYPE_DISTANCE:
                    for (int i = 0; i < num1.size(); i++) {
                        // A day whose stepToDistance result is 4.2 is stored as 4200 after scaling
                        // by 1000 and truncating.
                        num1.set(i, (int)(1000f * UnitChangeUtils.stepToDistance(num1.get(i), context)));
                    }
                    break;
                case DataView.TYPE_CALORIES:
                    for (int i = 0; i < num1.size(); i++) {
                        num1.set(i, (int)(UnitChangeUtils.stepToCalories(num1.get(i), context)));
                    }
                    break;
                default:
                    break;
            }

            // The result is never null: it is either the reader's list or the empty list made at
            // the top.
            num = num1;
        }
        return num;
    }

    /**
     * One value per day of the month that contains strDay, day 1 at index 0, steps or duration by
     * type and converted like the week view; empty when context is null.
     */
    public static List<Integer> getPedoOrDurationMonth(Context context,int type,String strDay) {
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(strDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(date);

            List<Integer>num1;
            // Only TYPE_TIME reads durations; all other types start from the daily step counts of
            // getPedoMonth.
            if(type!=DataView.TYPE_TIME)
                num1 = getPedoMonth(context, strDay);
            else
                num1 = getDurationMonth(context, strDay);

            switch (type) {
                case DataView.TYPE_DISTANCE:
                    for (int i = 0; i < num1.size(); i++) {
                        // Days with no rows stay in the list, so after conversion index i still
                        // refers to day i + 1.
                        num1.set(i,  (int)(1000f * UnitChangeUtils.stepToDistance(num1.get(i), context)));
                    }
                    break;
                case DataView.TYPE_CALORIES:
                    for (int i = 0; i < num1.size(); i++) {
                        num1.set(i, (int)(UnitChangeUtils.stepToCalories(num1.get(i), context)));
                    }
                    break;
                default:
                    break;
            }

            num =  num1;
        }
        return num;
    }


    // Step totals of the current device for each hour of the given day.
    private static List<Integer> getPedoHourly(Context context, String strDay) {
        // Builds the list with 24 queries, hours 00 to 23 in order, each adding one entry. An hour
        // is appended only when its cursor is non-null, so a null cursor shortens the list and
        // shifts every later hour down one index.
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            // Rows are filtered in Java: only those whose imei column equals this value add to a
            // sum, so rows saved under another imei are read but ignored.
            String strIMEI = MySharedPreferences.GetIMEI();
            // The bounds are text in yyyy-MM-dd HH:mm:ss form, so the range matches rows whose
            // createtime was saved in that same form and falls in hour 00.
            String strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 00:59:59'";
            int nCount = 0;
            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            // A null cursor skips both the sum and the add for this hour.
            if (myCursor != null) {
                // On an empty cursor moveToFirst returns false and isAfterLast is true, so the
                // loop body does not run and the hour is recorded as 0.
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    // The imei column index is found by name on every row; if no column is named
                    // imei, the index stays 0 and the first column is compared instead.
                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    // Only a row whose imei text equals strIMEI exactly has its count added.
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                // The count values of all matching rows in the hour are added, so
                                // two samples of 40 and 60 in the same hour give 100.
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                // This becomes index 0 of the result, the 00 hour.
                num.add(nCount);
                myCursor.close();
            }
            // Hour 01 repeats the pattern and becomes index 1, provided the hour-00 cursor was not
            // null.
            strSelection = "createtime BETWEEN '"+strDay+" 01:00:00' AND '"+strDay+" 01:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 02; nCount is reset before each query, so a sum never carries from one hour
            // into the next.
            strSelection = "createtime BETWEEN '"+strDay+" 02:00:00' AND '"+strDay+" 02:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 03; each block reuses myCursor only after the previous cursor was closed inside
            // its own null check.
            strSelection = "createtime BETWEEN '"+strDay+" 03:00:00' AND '"+strDay+" 03:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 04:00:00' AND '"+strDay+" 04:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 05:00:00' AND '"+strDay+" 05:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 06 lands at index 6 only when all six earlier cursors were non-null.
            strSelection = "createtime BETWEEN '"+strDay+" 06:00:00' AND '"+strDay+" 06:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 07; the selection text is rebuilt for every hour from strDay as passed in by
            // the caller.
            strSelection = "createtime BETWEEN '"+strDay+" 07:00:00' AND '"+strDay+" 07:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 08:00:00' AND '"+strDay+" 08:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 09:00:00' AND '"+strDay+" 09:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Every hour literal has two digits, including the padded 00 to 09, so the bounds keep
            // the fixed width that makes text comparison follow time order.
            strSelection = "createtime BETWEEN '"+strDay+" 10:00:00' AND '"+strDay+" 10:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 11:00:00' AND '"+strDay+" 11:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 12:00:00' AND '"+strDay+" 12:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 13; bounds stop at 13:59:59, so a createtime of exactly 14:00:00 belongs to the
            // next block only.
            strSelection = "createtime BETWEEN '"+strDay+" 13:00:00' AND '"+strDay+" 13:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 14:00:00' AND '"+strDay+" 14:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 15:00:00' AND '"+strDay+" 15:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 16; the same count column is summed under the same imei filter.
            strSelection = "createtime BETWEEN '"+strDay+" 16:00:00' AND '"+strDay+" 16:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 17:00:00' AND '"+strDay+" 17:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 18:00:00' AND '"+strDay+" 18:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 19; with every cursor non-null this value sits at index 19.
            strSelection = "createtime BETWEEN '"+strDay+" 19:00:00' AND '"+strDay+" 19:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 20:00:00' AND '"+strDay+" 20:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 21:00:00' AND '"+strDay+" 21:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 22; unlike the earlier hours this block also logs each matching row.
            strSelection = "createtime BETWEEN '"+strDay+" 22:00:00' AND '"+strDay+" 22:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            // For every matching row this writes columns 0 to 3 to the error log
                            // under tag CP once per pass of the column loop, so a row with n
                            // columns logs the same line n times; the sum is unaffected.
                            Log.e("CP",myCursor.getColumnName(0)+" : "+myCursor.getString(0)+", " +
                                            myCursor.getColumnName(1)+ " : "+myCursor.getString(1)+", " +
                                            myCursor.getColumnName(2)+ " : "+myCursor.getString(2)+", "+
                                            myCursor.getColumnName(3)+" :"+myCursor.getString(3)
                            );
                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 23 closes the day at 23:59:59 and logs matching rows like hour 22.
            strSelection = "createtime BETWEEN '"+strDay+" 23:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            Log.e("CP",myCursor.getColumnName(0)+" : "+myCursor.getString(0)+", " +
                                            myCursor.getColumnName(1)+ " : "+myCursor.getString(1)+", " +
                                            myCursor.getColumnName(2)+ " : "+myCursor.getString(2)+", "+
                                            myCursor.getColumnName(3)+" :"+myCursor.getString(3)
                            );
                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                // Last entry; with every cursor non-null the list now has the 24 entries that
                // getPedoOrDurationDay needs for its subList cuts.
                num.add(nCount);
                myCursor.close();
            }
            if (myCursor != null) {
                myCursor.close();
            }
        }
        // Empty list when context is null.
        return num;
    }

    /**
     * Seven daily step totals starting at day itself, not at a week boundary. Each query covers
     * 00:00:00 to 23:59:59 of one day and sums count over rows whose imei matches. A day is
     * appended only for a non-null cursor, so the list may hold fewer than seven values.
     */
    public static List<Integer> getPedoWeek(Context context, String day) {
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            // Read once and compared against every row of all seven queries.
            String strIMEI = MySharedPreferences.GetIMEI();

            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = null;
            try {
                // A parse failure is only printed; d1 stays null and tdy1.setTime then throws a
                // NullPointerException.
                d1 = form.parse(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar tdy1 = Calendar.getInstance();
            // tdy1 starts at the parsed day and is advanced in place between queries, so it tracks
            // which day the next block reads.
            tdy1.setTime(d1);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Re-formatting gives the canonical yyyy-MM-dd text used in the range bounds.
            String strDay = df.format(tdy1.getTime());

            // First of the seven full-day ranges, covering the start day.
            String strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            int nCount = 0;
            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Calendar.add rolls into the next month or year when needed, so a start on the last
            // day of a month gives the first of the next month here.
            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            // Fourth day; every block advances tdy1 by exactly one day, so the order of the blocks
            // fixes the order of the list.
            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            // Sixth day, five days after the start.
            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            // Seventh and last day, six days after the start.
            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "count")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                // With all seven cursors non-null, index i holds the total for the start day plus
                // i days.
                num.add(nCount);
                myCursor.close();
            }



            if (myCursor != null) {
                myCursor.close();
            }

        }
        // Empty list when context is null.
        return num;
    }

    /**
     * Daily step totals for every day of the month containing day, index 0 being day 1, with the
     * same imei filter and count sum as the week reader.
     */
    public static List<Integer> getPedoMonth(Context context, String day) {
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            String strIMEI = MySharedPreferences.GetIMEI();

            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = null;
            try {
                d1 = form.parse(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar tdy1 = Calendar.getInstance();
            tdy1.setTime(d1);

            // getActualMaximum gives the month's real length, 28 to 31, including 29 for a leap
            // February, so the loop runs once per calendar day.
            int nMonthMax = tdy1.getActualMaximum(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String strDay = "";
            Cursor myCursor = null;
            // One query per day; myCursor is declared outside the loop so the check after it sees
            // the last cursor.
            for (int nDay = 0; nDay < nMonthMax; nDay++) {
                if(nDay == 0) {
                    tdy1.setTime(d1);
                    // The first pass rewinds to day 1 of the month whatever day was passed in, so
                    // a mid-month date still yields the whole month.
                    tdy1.set(Calendar.DATE,1);
                    strDay = df.format(tdy1.getTime());
                }
                else {
                    // Later passes step one day forward; because the loop stops at nMonthMax it
                    // never reaches the next month.
                    tdy1.add(Calendar.DATE, 1);
                    strDay = df.format(tdy1.getTime());
                }

                // Each day's range runs from 00:00:00 to 23:59:59 with the same text bounds as the
                // hourly readers.
                String strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
                int nCount = 0;
                myCursor = context.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                        null);
                if (myCursor != null) {
                    myCursor.moveToFirst();
                    int nCont = myCursor.getColumnCount();
                    while (!myCursor.isAfterLast()) {
                        String strTempdata = "";
                        int nIMEIindex = 0;

                        for (int _idx = 0; _idx < nCont; _idx++) {
                            if (myCursor.getColumnName(_idx).equals("imei")) {
                                nIMEIindex = _idx;
                            }
                        }
                        strTempdata = myCursor.getString(nIMEIindex);
                        if (strTempdata.equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {

                                if (myCursor.getColumnName(i).equals(
                                        "count")) {
                                    nCount += myCursor.getInt(i);
                                }
                            }
                        }
                        myCursor.moveToNext();
                    }
                    // Each non-null cursor adds exactly one entry, so a null cursor shifts the
                    // following days down one index.
                    num.add(nCount);
                    myCursor.close();
                }
            }

            if (myCursor != null) {
                myCursor.close();
            }

        }
        return num;
    }

    // Activity durations of the current device for each hour of the given day.
    private static List<Integer> getDurationHourly(Context context, String strDay) {
        // Same 24 hourly queries on the pedo table as the step reader, but the duration column is
        // summed; an hour is appended only when its cursor is non-null.
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            String strIMEI = MySharedPreferences.GetIMEI();

            // Hour 00, with the same text bounds as the step reader.
            String strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 00:59:59'";
            int nCount = 0;
            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            // Only the duration column of a matching row is added; count is
                            // ignored here although it sits in the same row.
                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                // Index 0, the 00 hour.
                num.add(nCount);
                myCursor.close();
            }
            // Hour 01; nCount is reset so each entry holds one hour only.
            strSelection = "createtime BETWEEN '"+strDay+" 01:00:00' AND '"+strDay+" 01:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 02:00:00' AND '"+strDay+" 02:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 03:00:00' AND '"+strDay+" 03:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 04:00:00' AND '"+strDay+" 04:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 05; durations of several samples in one hour add up, so 30 and 45 give 75.
            strSelection = "createtime BETWEEN '"+strDay+" 05:00:00' AND '"+strDay+" 05:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 06:00:00' AND '"+strDay+" 06:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 07:00:00' AND '"+strDay+" 07:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 08:00:00' AND '"+strDay+" 08:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 09:00:00' AND '"+strDay+" 09:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 10:00:00' AND '"+strDay+" 10:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 11:00:00' AND '"+strDay+" 11:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 12; with no null cursors before it this value is index 12.
            strSelection = "createtime BETWEEN '"+strDay+" 12:00:00' AND '"+strDay+" 12:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 13:00:00' AND '"+strDay+" 13:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 14:00:00' AND '"+strDay+" 14:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 15:00:00' AND '"+strDay+" 15:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 16:00:00' AND '"+strDay+" 16:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 17:00:00' AND '"+strDay+" 17:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 18; rows under another imei are still read from the cursor but add nothing.
            strSelection = "createtime BETWEEN '"+strDay+" 18:00:00' AND '"+strDay+" 18:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 19:00:00' AND '"+strDay+" 19:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 20:00:00' AND '"+strDay+" 20:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            strSelection = "createtime BETWEEN '"+strDay+" 21:00:00' AND '"+strDay+" 21:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 22 starts the two blocks that also log matching rows.
            strSelection = "createtime BETWEEN '"+strDay+" 22:00:00' AND '"+strDay+" 22:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            // Logs columns 0 to 3 of the row under tag CP once per column pass,
                            // leaving the duration sum untouched.
                            Log.e("CP",myCursor.getColumnName(0)+" : "+myCursor.getString(0)+", " +
                                    myCursor.getColumnName(1)+ " : "+myCursor.getString(1)+", " +
                                    myCursor.getColumnName(2)+ " : "+myCursor.getString(2)+", "+
                                    myCursor.getColumnName(3)+" :"+myCursor.getString(3)
                            );
                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Hour 23 is the last entry; with all cursors non-null the list has the 24 entries
            // that getPedoOrDurationDay cuts with subList.
            strSelection = "createtime BETWEEN '"+strDay+" 23:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            Log.e("CP",myCursor.getColumnName(0)+" : "+myCursor.getString(0)+", " +
                                    myCursor.getColumnName(1)+ " : "+myCursor.getString(1)+", " +
                                    myCursor.getColumnName(2)+ " : "+myCursor.getString(2)+", "+
                                    myCursor.getColumnName(3)+" :"+myCursor.getString(3)
                            );
                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            if (myCursor != null) {
                myCursor.close();
            }
        }
        // Empty list when context is null.
        return num;
    }

    /**
     * Seven daily duration totals from day onward, read from the pedo table with the same imei
     * filter; no zone shift and no week alignment are applied.
     */
    public static List<Integer> getDurationWeek(Context context, String day) {
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            String strIMEI = MySharedPreferences.GetIMEI();

            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = null;
            try {
                d1 = form.parse(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar tdy1 = Calendar.getInstance();
            tdy1.setTime(d1);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String strDay = df.format(tdy1.getTime());

            // First of seven full-day ranges, starting at the re-formatted day.
            String strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            int nCount = 0;
            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            // duration rather than count is summed, matching getDurationHourly.
                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }
            // Advance one day; month and year boundaries are handled by Calendar.add.
            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            // Third day; tdy1 moves forward in place, so each block depends on the one before it
            // having advanced the calendar.
            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            // Fifth day, four days after the start.
            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                num.add(nCount);
                myCursor.close();
            }

            tdy1.add(Calendar.DATE, 1);
            strDay = df.format(tdy1.getTime());

            strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
            nCount = 0;
            myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    if (strTempdata.equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {

                            if (myCursor.getColumnName(i).equals(
                                    "duration")) {
                                nCount += myCursor.getInt(i);
                            }
                        }
                    }
                    myCursor.moveToNext();
                }
                // Seventh entry, the day six days after the start when all cursors were non-null.
                num.add(nCount);
                myCursor.close();
            }


            if (myCursor != null) {
                myCursor.close();
            }

        }
        return num;
    }

    /**
     * Daily duration totals for each day of the month containing day, built like getPedoMonth but
     * summing duration.
     */
    public static List<Integer> getDurationMonth(Context context, String day) {
        List<Integer> num = new ArrayList<Integer>();
        if (context != null) {
            String strIMEI = MySharedPreferences.GetIMEI();

            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = null;
            try {
                d1 = form.parse(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar tdy1 = Calendar.getInstance();
            tdy1.setTime(d1);

            // Month length from the parsed date, so a February gives 28 or 29 entries.
            int nMonthMax = tdy1.getActualMaximum(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String strDay = "";
            Cursor myCursor = null;
            for (int nDay = 0; nDay < nMonthMax; nDay++) {
                if(nDay == 0) {
                    tdy1.setTime(d1);
                    // Resets to day 1 on the first pass so the list starts at the month's
                    // beginning whatever day was passed.
                    tdy1.set(Calendar.DATE,1);
                    strDay = df.format(tdy1.getTime());
                }
                else {
                    tdy1.add(Calendar.DATE, 1);
                    strDay = df.format(tdy1.getTime());
                }

                String strSelection = "createtime BETWEEN '"+strDay+" 00:00:00' AND '"+strDay+" 23:59:59'";
                int nCount = 0;
                myCursor = context.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround2.authorities/pedo"), null, strSelection, null,
                        null);
                if (myCursor != null) {
                    myCursor.moveToFirst();
                    int nCont = myCursor.getColumnCount();
                    while (!myCursor.isAfterLast()) {
                        String strTempdata = "";
                        int nIMEIindex = 0;

                        for (int _idx = 0; _idx < nCont; _idx++) {
                            if (myCursor.getColumnName(_idx).equals("imei")) {
                                nIMEIindex = _idx;
                            }
                        }
                        strTempdata = myCursor.getString(nIMEIindex);
                        if (strTempdata.equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {

                                if (myCursor.getColumnName(i).equals(
                                        "duration")) {
                                    nCount += myCursor.getInt(i);
                                }
                            }
                        }
                        myCursor.moveToNext();
                    }
                    // One entry per non-null cursor; index i is day i + 1 when none were null.
                    num.add(nCount);
                    myCursor.close();
                }
            }

            if (myCursor != null) {
                myCursor.close();
            }

        }
        return num;
    }
    /**
     * Stores one sleep sample keyed by createtime: update first, insert only when no row changed.
     * Sleep rows carry no imei value. Does nothing when context is null.
     */
    public static void saveSleep(Context context, int nMode,
            String createtime, int flag) {
        if (context != null) {
            ContentValues args = new ContentValues();
            args.put("mode", nMode);
            args.put("createtime", createtime);
            args.put("flag", flag);
            // createtime is passed as a bound argument, so its text is matched exactly.
            String strSelection = "createtime=?";
            int nUpdateRows = context.getContentResolver().update(
                    Uri.parse("content://com.teldalia.zeround2.authorities/sleep"),
                    args, strSelection, new String[]{createtime});
            // Zero updated rows means this createtime is new, so the values are inserted;
            // repeating a createtime replaces mode and flag.
            if(nUpdateRows<=0) {
                context.getContentResolver().insert(
                        Uri.parse("content://com.teldalia.zeround2.authorities/sleep"),
                        args);
            }
        }
    }

    /**
     * Sleep samples for the Monday-to-Sunday week that contains time. No sort order is passed,
     * so rows come in the provider's default order.
     */
    public static List<SleepDetailsData> getWeekSleepData(Context context, String time) {
        // Returns an empty list when context is null.
        List<SleepDetailsData> info = new ArrayList<SleepDetailsData>();
        if (context != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                // A parse failure is only printed; date stays null and calendar.setTime then
                // throws a NullPointerException.
                date = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Setting Monday as first day before the DAY_OF_WEEK set makes the week run Monday to
            // Sunday: a Sunday input moves back six days to its own Monday instead of forward to
            // the next one, as a Sunday-first locale would resolve it.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            // The range starts on the Monday of the date's week, as SleepWeekFragment shows it.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String strDayFirst = format.format(calendar.getTime());

            // Six days on from that Monday is the Sunday that closes the range.
            calendar.add(Calendar.DAY_OF_WEEK, 6);
            String strDayLast = format.format(calendar.getTime());

            // These bounds put a T between date and time and compare as text, so rows match only
            // when createtime sorts between them; the pedo queries use a space instead.
            String strSelection = "createtime BETWEEN '"+strDayFirst+"T00:00:00' AND '"+strDayLast+"T23:59:59'";
            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/sleep"), null, strSelection, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                // Each row becomes one SleepDetailsData, even when it lacks a mode or createtime
                // column, in which case those fields keep their defaults.
                for (; !myCursor.isAfterLast(); myCursor.moveToNext()) {
                    SleepDetailsData sleepInfo = new SleepDetailsData();

                    for (int j = 0; j < nCont; j++) {
                        // id and flag columns are skipped; only mode and createtime are copied.
                        if(myCursor.getColumnName(j).equals("id"))
                        {

                        } else if(myCursor.getColumnName(j).equals("mode")) {
                            // The stored mode integer is turned into text by
                            // SleepUtils.sleepTypeToString.
                            sleepInfo.type = SleepUtils.sleepTypeToString(myCursor.getInt(j));
                        } else if(myCursor.getColumnName(j).equals("flag")){
                        } else if(myCursor.getColumnName(j).equals("createtime")){
                            // createtime is kept as the stored string, without parsing.
                            sleepInfo.time = myCursor.getString(j);
                        }

                    }
                    info.add(sleepInfo);
                }
                myCursor.close();
            }

            if (myCursor != null) {
                myCursor.close();
            }
        }
        return info;
    }

    /**
     * Sleep samples from the start of the day before time to the end of time itself, sorted by
     * createtime; empty when context is null.
     */
    public static List<SleepDetailsData> getTwoDaySleep(Context context, String time) {
        List<SleepDetailsData> info = new ArrayList<SleepDetailsData>();
        if (context != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // One day back; Calendar.add rolls into the previous month or year when time is the
            // first day of a month.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            String strDay = format.format(calendar.getTime());


            String strSelection = "createtime BETWEEN ? AND ?";
            // The lower bound uses the re-formatted day but the upper bound uses time exactly as
            // passed, so time must already be in yyyy-MM-dd form for the text range to line up.
            String[] selectionArgs = new String[]{strDay + "T00:00:00", time + "T23:59:59"};
            // With a fixed-width, date-first createtime, sorting by it as text puts samples in
            // time order.
            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/sleep"), null, strSelection, selectionArgs,
                    "createtime");
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                for (; !myCursor.isAfterLast(); myCursor.moveToNext()) {
                    SleepDetailsData sleepInfo = new SleepDetailsData();

                    // Same column mapping as the week reader: mode to type text, createtime to
                    // time, id and flag skipped.
                    for (int j = 0; j < nCont; j++) {
                        if(myCursor.getColumnName(j).equals("id"))
                        {

                        } else if(myCursor.getColumnName(j).equals("mode")) {
                            sleepInfo.type = SleepUtils.sleepTypeToString(myCursor.getInt(j));
                        } else if(myCursor.getColumnName(j).equals("flag")){
                        } else if(myCursor.getColumnName(j).equals("createtime")){
                            sleepInfo.time = myCursor.getString(j);
                        }

                    }
                    info.add(sleepInfo);
                }
                myCursor.close();
            }

            if (myCursor != null) {
                myCursor.close();
            }
        }
        return info;
    }

    /**
     * Inserts one row per call with no check for an existing link, so saving the same link twice
     * stores it twice.
     */
    public static void saveLink(Context context, String link) {
        if (context != null) {
            ContentValues args = new ContentValues();
            args.put("link", link);
            context.getContentResolver().insert(
                    Uri.parse("content://com.teldalia.zeround2.authorities/link"),
                    args);
        }
    }

    /**
     * Returns every stored link in the provider's default order; empty when context or the cursor
     * is null.
     */
    public static List<String> getLinnks(Context context) {
        List<String> links = new ArrayList<String>();
        if (context != null) {
            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/link"), null, null, null,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                // The loop runs getCount times, reading the current row before moving on, so after
                // moveToFirst it visits each row once.
                for(int i=0;i<myCursor.getCount();i++)
                {
                    // The column index is looked up by name on each pass.
                    int index = myCursor.getColumnIndex("link");
                    String link = myCursor.getString(index);
                    links.add(link);
                    myCursor.moveToNext();
                }
                myCursor.close();
            }
        }

        return links;
    }

    /**
     * Stores a rate sample with an upsert keyed on minute alone: the update matches any row whose
     * minute equals the argument, whatever its createtime, type or imei. Only when no row changes
     * is a new row inserted. Does nothing when context is null.
     */
    public static void saveDyamicRate(Context context, int type,
                               String createtime, int minute, int rate, String imei) {
        if (context != null) {
            ContentValues args = new ContentValues();
            args.put("createtime", createtime);
            args.put("type", type);
            args.put("minute", minute);
            args.put("rate", rate);
            args.put("imei", imei);
            // The minute number is written into the selection text rather than bound, which is why
            // no selection arguments are passed below.
            String strSelection = "minute=\""+minute+"\"";
            int nUpdateRows = context.getContentResolver().update(
                    Uri.parse("content://com.teldalia.zeround2.authorities/dyamic_rate"),
                    args, strSelection, null);
            // No row updated means this minute has no row yet, so one is inserted; later saves for
            // the same minute overwrite it.
            if(nUpdateRows<=0) {
                context.getContentResolver().insert(
                        Uri.parse("content://com.teldalia.zeround2.authorities/dyamic_rate"),
                        args);
            }
        }
    }
    /**
     * Collects the rate samples of one day and type whose imei matches, each as a Minute holding
     * its minute and rate. The returned MinuteData is never null: with a null context or cursor it
     * holds strDay and an empty list.
     */
    public static MinuteData getDyamicRateDay(Context context, String strDay, int type) {
        MinuteData data = new MinuteData();
        List<Minute>minuteList = new ArrayList<Minute>();
        data.day = strDay;
        // data.minute and minuteList are the same list, so rows added through data.minute below
        // end up in the returned object.
        data.minute = minuteList;
        if (context != null) {
            String strIMEI = MySharedPreferences.GetIMEI();

            // The day range and type are bound as arguments; the bounds use a space between date
            // and time, like the pedo queries.
            String strSelection = "createtime BETWEEN ? AND ?" +
                    " and type=?";
            String[] selectionArgs = new String[]{strDay + " 00:00:00",
                    strDay + " 23:59:59", String.valueOf(type)};

            Cursor myCursor = context.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround2.authorities/dyamic_rate"), null, strSelection, selectionArgs,
                    null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                int nCont = myCursor.getColumnCount();
                while (!myCursor.isAfterLast()) {
                    String strTempdata = "";
                    int nIMEIindex = 0;

                    // Same imei lookup as the pedo readers; without an imei column, index 0 is
                    // compared.
                    for (int _idx = 0; _idx < nCont; _idx++) {
                        if (myCursor.getColumnName(_idx).equals("imei")) {
                            nIMEIindex = _idx;
                        }
                    }
                    strTempdata = myCursor.getString(nIMEIindex);
                    // A Minute is created only for a matching row, so rows of other imei values
                    // leave no entry.
                    if (strTempdata.equals(strIMEI)) {
                        Minute minute = new Minute();
                        for (int i = 0; i < nCont; i++) {

                            // rate becomes value and minute becomes minute; a row missing either
                            // column leaves that field at its default.
                            if (myCursor.getColumnName(i).equals(
                                    "rate")) {
                                minute.value = myCursor.getInt(i);
                            }
                            if (myCursor.getColumnName(i).equals(
                                    "minute")) {
                                minute.minute = myCursor.getInt(i);
                            }

                        }
                        // Rows are added in cursor order, which is the provider's default because
                        // no sort order is passed.
                        data.minute.add(minute);
                    }
                    myCursor.moveToNext();
                }

                myCursor.close();
            }

            if (myCursor != null) {
                myCursor.close();
            }
        }
        // day holds strDay exactly as passed, without re-formatting.
        return data;
    }
}
