package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

/**
 * One reminder slot on the watch: slot id, time, reminder type, repeat, ring and weekday
 * (0 = Monday).
 */
@JsonObject
public class ReminderWatchInfo {
    @JsonField
    public int id;
    @JsonField
    public Date watchDate;
    @JsonField
    public int watchReminder;
    @JsonField
    public int watchRepeat;
    @JsonField
    public int watchRing;
    @JsonField
    public int week;
}
