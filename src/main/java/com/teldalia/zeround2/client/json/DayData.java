package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One day's total of the requested activity.
 */
@JsonObject
public class DayData {
    @JsonField
    public int value;

    /**
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static DayData parse(String json) {
        DayData result;
        try {
            result = LoganSquare.parse(json, DayData.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
