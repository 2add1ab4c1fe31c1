package com.teldalia.zeround2.Utility;

import com.teldalia.apk.wible.WiDATATYPE;

import java.io.Serializable;

/**
 * Weather sent to the watch: current, max and min temperature in unit, and the sky state.
 */
public class WeatherInfo implements Serializable {
    public int curTemp;
    public int maxTemp;
    public int minTemp;
    public WiDATATYPE.TEMPTUREUNIT unit;
    public WiDATATYPE.WIWEATHERSTATE weatherState;
}
