package com.teldalia.zeround2.client.json;

/**
 * One row of the heart-rate history list: type 0 is an average reading, any other an auto
 * measurement.
 */
public class HeartRateInfo {
    public int type;
    public String date;
    public String time;
    public int heratRate;
}
