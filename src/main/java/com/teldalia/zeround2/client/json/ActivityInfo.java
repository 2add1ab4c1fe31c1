/*
 * Plain holder for one activity record. Each annotated public field is filled and written by
 * ActivityInfo$$JsonObjectMapper under a JSON name equal to the field name.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 活动信息
 */
@JsonObject
public class ActivityInfo {
    @JsonField
    public int autoRate;
    @JsonField
    public int avgRate;
    @JsonField
    public String beginTime;
    @JsonField
    public int calories;
    @JsonField
    public int distance;
    @JsonField
    public int duration;
    @JsonField
    public String endTime;
    @JsonField
    public int maxRate;
    @JsonField
    public int minRate;
    @JsonField
    public int steps;
}
