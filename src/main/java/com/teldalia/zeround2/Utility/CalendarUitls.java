package com.teldalia.zeround2.Utility;

import java.util.Calendar;

public class CalendarUitls {

    /**
     * 判断两个Calendar是否处于一年中的同一周（只比较WEEK_OF_YEAR）
     *
     * @param cal_old
     * @param cal_now
     * @return
     */
    public static boolean equalOfWeek(Calendar cal_old, Calendar cal_now) {
        // The year is not compared, so week 10 of one year matches week 10 of any other.
        int old_week = cal_old.get(Calendar.WEEK_OF_YEAR);
        int now_week = cal_now.get(Calendar.WEEK_OF_YEAR);
        return old_week == now_week;
    }





}
