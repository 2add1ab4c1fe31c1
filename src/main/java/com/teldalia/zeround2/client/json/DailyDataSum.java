package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One day's total of one activity: activity is STEPS, DISTANCE (metres), CAL or DURATION.
 */
@JsonObject
public class DailyDataSum {
    @JsonField
    public String activity;
    @JsonField
    public int value;

    /**
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static DailyDataSum parse(String json) {
        DailyDataSum result;
        try {
            result = LoganSquare.parse(json, DailyDataSum.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
