/*
 * JSON model of a day string and its list of Minute samples, which also implements Serializable.
 * toString and parse convert through LoganSquare and return null on any exception, including
 * malformed JSON. parse also returns null when the JSON is not an object.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class MinuteData extends ZeBaseResponse implements Serializable {
    @JsonField
    public String day;
    /**
     * May hold null entries for list items that were not JSON objects.
     */
    @JsonField
    public List<Minute> minute;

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

    public static MinuteData parse(String json) {
        MinuteData result;
        try {
            result = LoganSquare.parse(json, MinuteData.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
