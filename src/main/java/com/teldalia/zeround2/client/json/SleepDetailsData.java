package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.teldalia.zeround2.Utility.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One sleep state change: time ("yyyy-MM-dd'T'HH:mm:ss", UTC) and type (AWAKE, LIGHT, DEEP, BEGIN
 * or END).
 */
@JsonObject
public class SleepDetailsData {
    @JsonField
    public String time;
    @JsonField
    public String type;

    public String getTime() {
        return time;
    }

    /**
     * The UTC time as a Date, or null when it does not parse.
     */
    public Date getLocalDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Rewrites time in place from UTC to the phone's local time.
     */
    public void setUTCtoLocal() {
        time = DateUtil.UTCDateToLocaleString(new Date(DateUtil.DateStringToMills(time)));
    }
}
