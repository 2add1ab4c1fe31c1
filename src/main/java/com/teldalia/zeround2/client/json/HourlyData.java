/*
 * JSON model of a day string plus a list of hourly integers. toString returns its JSON text and
 * parse builds one from JSON, each giving null instead of throwing when LoganSquare fails.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class HourlyData extends ZeBaseResponse {
    @JsonField
    public String day;
    /**
     * May contain null elements after parsing JSON null entries.
     */
    @JsonField
    public List<Integer> hours;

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

    public static HourlyData parse(String json) {
        HourlyData result;
        try {
            result = LoganSquare.parse(json, HourlyData.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
