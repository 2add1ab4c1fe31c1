/*
 * Fetches a week of sleep records around a chosen day and passes the night that ends on that day
 * to a listener. requestSleep asks ZeHttpClient for the records using the saved token and parses
 * the JSON array into SleepData. fixSleepData then sorts them and regroups their details into
 * sessions that each start at a BEGIN detail, with stage lengths in minutes. The first regrouped
 * session that isTodaySleep accepts is turned into LocalSleepData points by appendData. Those
 * points go out through onSleep with the session's light plus deep minutes. The listener field
 * serves every callback and is never null.
 */
package com.teldalia.zeround2.client;

import android.content.Context;

import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.SleepUtils;
import com.teldalia.zeround2.client.json.SleepData;
import com.teldalia.zeround2.client.json.SleepDetailsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHourData {
    private static final String TAG = ActivityHourData.class.getSimpleName();
    private Context context;
    /**
     * Starts as the do-nothing listener, so a response that arrives before setListener is called
     * is dropped instead of throwing.
     */
    private OnDataChangeListener listener = OnDataChangeListener.EMPTY;

    public ActivityHourData(Context context) {
        this.context = context;
    }

    public void requestStep(Date date){

    }

    public void requestDistance(Date date){

    }

    public void requestCalories(Date date){

    }

    public void requestTime(Date date){

    }

    // 判断是不是今天的睡眠数据
    private boolean isTodaySleep(Date date, SleepData sleepData) {
        // Null data, null details, or no detail whose type maps to 4 all give false. Otherwise the
        // result depends only on whether that detail's local time falls on the same calendar day
        // as the requested date.
        if (sleepData != null && sleepData.details != null) {
            for (SleepDetailsData detail : sleepData.details) {
                // 只看第一条类型为 4 的记录
                if (SleepUtils.sleepTypeToint(detail.type) == 4) {
                    Date endTime = detail.getLocalDate();
                    // A matching detail with no local time gives false at once; later details are
                    // not looked at.
                    return endTime != null && DateUtil.isSameDay(date, endTime);
                }
            }
        }
        return false;
    }

    /**
     * The points keep the order of the session's details, each holding the detail's local time and
     * its type mapped to an int.
     */
    private void appendData(List<LocalSleepData> dataList, SleepDetailsData sleepDetailsData) {
        LocalSleepData data = new LocalSleepData();
        data.date = sleepDetailsData.getLocalDate();
        data.type = SleepUtils.sleepTypeToint(sleepDetailsData.type);
        dataList.add(data);
    }

    /**
     * Results arrive only through the listener: onSleep with the total minutes and the session's
     * points, or onSleepFail when the client reports an error. When no session matches, onSleep
     * still fires with 0 and an empty list.
     */
    public void requestSleep(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The end date sent to the server is the calendar day after the requested date, formatted
        // as yyyy-MM-dd. Calendar rolls over month and year ends, so the last day of a month sends
        // the first of the next.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = formatter.format(calendar.getTime());
        ZeHttpClient client = ZeHttpClient.getInstance();
        final String range = "7d";
        client.getSleepInfo(MySharedPreferences.GetToken(), endDate, range, true, new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String body) {
                int sleepSum = 0;
                List<SleepData> sleepDatas = new ArrayList<>();

                // A JSONException stops parsing at the bad element but keeps the records already
                // parsed, so processing goes on with a partial or empty list instead of reporting
                // a failure.
                try {
                    JSONArray sleepArray = new JSONArray(body);
                    SleepData sleepItem;
                    for (int i = 0; i < sleepArray.length(); i++) {
                        JSONObject myjObject = sleepArray.getJSONObject(i);
                        sleepItem = SleepData.parse(myjObject.toString());
                        sleepDatas.add(sleepItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sessions come back in ascending order of their first detail's time, so the loop
                // below takes the earliest session that matches.
                List<SleepData> fixFront = fixSleepData(sleepDatas);

                List<LocalSleepData> dataList = new ArrayList<>();

                for (SleepData sleepData : fixFront) {
                    if (isTodaySleep(date, sleepData)) {
                        for (SleepDetailsData sleepDetailsData : sleepData.details) {
                            appendData(dataList, sleepDetailsData);
                        }
                        // Both values are already in minutes after fixSleepData, and awake time is
                        // left out. The break stops a second matching session from being added.
                        sleepSum += sleepData.deepDuration + sleepData.lightDuration;
                        break;
                    }
                }

                listener.onSleep(date, sleepSum, dataList);
            }

            @Override
            public void onError(int errorCode, String body) {
                listener.onSleepFail(date);
            }
        });
    }

    // 按开始标记重新拆分睡眠记录，并计算各阶段时长（分钟）
    private List<SleepData> fixSleepData(List<SleepData> list){

        List<SleepData> changetList = new ArrayList<>();

        // 按第一条记录的时间升序排序，时间相同时按 sleepId 排序
        Collections.sort(list, (myItem, otherItem) -> {
            // Sorts the caller's list in place. Every record must have at least one detail, or
            // get(0) throws.
            int compareRes = myItem.details.get(0).time.compareTo(otherItem.details.get(0).time);
            if (compareRes == 0) {
                int ret = myItem.sleepId > otherItem.sleepId ? 1 : (myItem.sleepId < otherItem.sleepId ? -1 : 0);
                return ret;
            } else {
                return compareRes;
            }
        });


        // Holds the session being filled. It stays null until the first BEGIN detail, so any
        // details before that are dropped. It also carries over from one source record to the
        // next, so a session can span records.
        SleepData itemDate = null;

        for (SleepData itemFirst : list) {
            for (SleepDetailsData items : itemFirst.details) {
                // Records [BEGIN, LIGHT] and [DEEP, BEGIN, AWAKE] become sessions [BEGIN, LIGHT,
                // DEEP] and [BEGIN, AWAKE]. The type must be non-null here because equals is
                // called on it.
                if (items.type.equals(SleepUtils.BEGIN)) {
                    itemDate = new SleepData();
                    itemDate.details = new ArrayList<>();
                    changetList.add(itemDate);
                }
                if (itemDate != null) {
                    itemDate.details.add(items);
                }
            }
        }

        // Each stage is credited with the time from its own detail to the next detail, so the
        // final detail adds nothing and BEGIN counts toward no stage. For example, LIGHT at 0 min,
        // DEEP at 30 min and AWAKE at 90 min give light 30, deep 60 and awake 0.
        for (SleepData sleepDatas : changetList) {
            String type = null;
            Date lasttime = null;
            for (SleepDetailsData items : sleepDatas.details) {
                if (type != null && SleepUtils.LIGHT.equals(type)) {
                    // lasttime is set together with type, so it is non-null whenever type is. A
                    // detail whose getLocalDate is null would throw here.
                    sleepDatas.lightDuration += items.getLocalDate().getTime() - lasttime.getTime();
                }

                if (type != null && SleepUtils.DEEP.equals(type)) {
                    sleepDatas.deepDuration += items.getLocalDate().getTime() - lasttime.getTime();
                }

                if (type != null && SleepUtils.AWAKE.equals(type)) {
                    sleepDatas.awakeDuration += items.getLocalDate().getTime() - lasttime.getTime();
                }

                type = items.type;
                lasttime = items.getLocalDate();
            }
            // Converts millisecond sums to minutes by dividing by 60000; for example, 5,400,000 ms
            // becomes 90.
            sleepDatas.lightDuration /= 1000 * 60;
            sleepDatas.deepDuration /= 1000 * 60;
            sleepDatas.awakeDuration /= 1000 * 60;
            sleepDatas.sleepDuration = sleepDatas.lightDuration + sleepDatas.deepDuration;
        }

        return changetList;
    }

    public void setListener(OnDataChangeListener listener) {
        // Passing null restores the do-nothing listener, so a caller can detach while the request
        // code still calls the listener without a null check.
        this.listener = listener == null ? OnDataChangeListener.EMPTY : listener;
    }

    /**
     * Each metric has a success callback, which gets the date, a total and a list, and a failure
     * callback, which gets only the date.
     */
    public interface OnDataChangeListener {
        /**
         * Shared no-op instance used as the default listener.
         */
        OnDataChangeListener EMPTY = new OnDataChangeListener() {
            @Override
            public void onStep(Date date, int total, List<Integer> list) {}

            @Override
            public void onStepFail(Date date) {}

            @Override
            public void onDistance(Date date, int total, List<Integer> list) {}

            @Override
            public void onDistanceFail(Date date) {}

            @Override
            public void onCalories(Date date, int total, List<Integer> list) {}

            @Override
            public void onCaloriesFail(Date date) {}

            @Override
            public void onTime(Date date, int total, List<Integer> list) {}

            @Override
            public void onTimeFail(Date date) {}

            @Override
            public void onSleep(Date date, int total, List<LocalSleepData> list) {}

            @Override
            public void onSleepFail(Date date) {}

        };

        void onStep(Date date, int total, List<Integer> list);
        void onStepFail(Date date);

        void onDistance(Date date, int total, List<Integer> list);
        void onDistanceFail(Date date);

        void onCalories(Date date, int total, List<Integer> list);
        void onCaloriesFail(Date date);

        void onTime(Date date, int total, List<Integer> list);
        void onTimeFail(Date date);

        void onSleep(Date date, int total, List<LocalSleepData> list);
        void onSleepFail(Date date);
    }

    /**
     * Extend this to override only the callbacks you need; every method here does nothing.
     */
    public static class AbsOnDataChangeListener implements OnDataChangeListener {
        @Override
        public void onStep(Date date, int total, List<Integer> list) {}

        @Override
        public void onStepFail(Date date) {}

        @Override
        public void onDistance(Date date, int total, List<Integer> list) {}

        @Override
        public void onDistanceFail(Date date) {}

        @Override
        public void onCalories(Date date, int total, List<Integer> list) {}

        @Override
        public void onCaloriesFail(Date date) {}

        @Override
        public void onTime(Date date, int total, List<Integer> list) {}

        @Override
        public void onTimeFail(Date date) {}

        @Override
        public void onSleep(Date date, int total, List<LocalSleepData> list) {}

        @Override
        public void onSleepFail(Date date) {}
    }

    /**
     * One point of a sleep session: a detail's local time and its stage type mapped to an int.
     */
    public static class LocalSleepData {
        public Date date;
        public int type;

        @Override
        public LocalSleepData clone() {
            LocalSleepData clone = new LocalSleepData();
            // Copies the Date so the clone does not share a mutable Date with the source. The date
            // must be non-null here.
            clone.date = (Date) date.clone();
            clone.type = type;
            return clone;
        }
    }

}
