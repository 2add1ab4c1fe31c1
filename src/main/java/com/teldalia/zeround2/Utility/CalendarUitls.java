package com.teldalia.zeround2.Utility;

import java.util.Calendar;

public class CalendarUitls {

    /**
     * 判断两个Calendar是否处于一年中的同一周
     *
     * @param cal_old
     * @param cal_now
     * @return
     */
    public static boolean equalOfWeek(Calendar cal_old, Calendar cal_now) {
        // Same week number and less than seven days apart, so the same week of another year does
        // not match.
        int old_week = cal_old.get(Calendar.WEEK_OF_YEAR);
        int now_week = cal_now.get(Calendar.WEEK_OF_YEAR);
        return old_week == now_week && Math.abs(cal_old.getTimeInMillis() - cal_now.getTimeInMillis()) < 7L * 24 * 60 * 60 * 1000;
    }





}
