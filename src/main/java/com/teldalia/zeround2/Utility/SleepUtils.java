/*
 * Converts sleep stage codes 0–4 to and from their names, and sorts or de-duplicates lists of
 * SleepDetailsData by time. The two converters mirror each other for the five known values.
 * dataSort parses the times through DateUtil, while removeDuplicteUsers compares the raw strings.
 */
package com.teldalia.zeround2.Utility;

import com.teldalia.zeround2.client.json.SleepDetailsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SleepUtils {
    public static final int SLEEP_AWAKE  =  0;
    public static  final  int SLEEP_LIGHT = 1;
    public static  final  int SLEEP_DEEP = 2;
    public  static  final int SLEEP_BEGIN = 3;
    public static String AWAKE = "AWAKE";
    public static String LIGHT = "LIGHT";
    public static String DEEP  = "DEEP";
    public static String BEGIN = "BEGIN";
    public static String END  = "END";
    public static  final int SLEEP_END = 4;
    /**
     * An unknown code returns the empty string. A known code returns the current value of its
     * public static field, so reassigning e.g. LIGHT changes this output while sleepTypeToint
     * still expects the literal "LIGHT".
     */
    public static String sleepTypeToString(int type){
        String typeStr ="";
        switch (type){
            case SLEEP_AWAKE:
                typeStr = AWAKE;
                break;
            case SLEEP_LIGHT:
                typeStr = LIGHT;
                break;
            case SLEEP_DEEP:
                typeStr = DEEP;
                break;
            case SLEEP_BEGIN:
                typeStr =BEGIN;
                break;
            case SLEEP_END:
                typeStr = END;
                break;
            default:
                break;
        }
        return  typeStr;
    }
    /**
     * An unknown name falls to default and returns 0, the same as "AWAKE". A null argument throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static int sleepTypeToint(String type){
        int typeInt = 0;
        switch (type){
            case "AWAKE":
                typeInt = SLEEP_AWAKE;
                break;
            case "LIGHT":
                typeInt = SLEEP_LIGHT;
                break;
            case "DEEP":
                typeInt = SLEEP_DEEP;
                break;
            case "BEGIN":
                typeInt = SLEEP_BEGIN;
                break;
            case "END":
                typeInt = SLEEP_END;
                break;
            default:
                break;
        }
        return  typeInt;
    }
    /**
     * Sorts the given list in place, earliest first. Collections.sort is stable, so entries with
     * equal times keep their order, and each comparison parses both time strings again.
     */
    public  static  void  dataSort(List<SleepDetailsData> sleepDetails){
        Collections.sort(sleepDetails,  new Comparator<SleepDetailsData>() {
            @Override
            public int compare(SleepDetailsData u1, SleepDetailsData u2) {
                long time1 = DateUtil.DateStringToMills(u1.time);
                long time2 = DateUtil.DateStringToMills(u2.time);
                int result = new Long(time1).compareTo(new Long(time2));

                return result;
            }
        });
    }
    /**
     * Returns a new list and leaves the argument untouched.
     */
    public  static  List<SleepDetailsData> removeDuplicteUsers( List<SleepDetailsData> sleepDetails) {
        // Two entries count as duplicates when their time strings are equal; TreeSet keeps the
        // first one added and ignores the later ones.
        Set<SleepDetailsData> s = new TreeSet<SleepDetailsData>(new Comparator<SleepDetailsData>() {
            @Override
            public int compare(SleepDetailsData o1, SleepDetailsData o2) {
                return o1.time.compareTo(o2.time);
            }
        });
        s.addAll(sleepDetails);
        // The result is in lexicographic order of the time strings, which matches time order only
        // if every string uses the same fixed-width format.
        return new ArrayList<SleepDetailsData>(s);
    }
}
