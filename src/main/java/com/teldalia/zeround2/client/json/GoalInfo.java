/*
 * JSON model holding five int values and a day string. toString returns its JSON text and parse
 * builds one from a JSON string, each returning null rather than throwing when LoganSquare fails.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class GoalInfo {
    @JsonField
    public int activityDuration;
    @JsonField
    public int calories;
    @JsonField
    public String day;
    @JsonField
    public int distance;
    @JsonField
    public int sleepDuration;
    @JsonField
    public int steps;


    @Override
    public String toString() {
        String result;
        try {
            result = LoganSquare.serialize(this);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }

    /**
     * Returns null for malformed input and for a top-level value that is not an object.
     */
    public static GoalInfo parse(String json) {
        GoalInfo result;
        try {
            result = LoganSquare.parse(json, GoalInfo.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
