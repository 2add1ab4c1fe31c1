package com.teldalia.zeround2.Utility;

/**
 * Mutable holder for one bar segment of the sleep week chart: a sleep type and its share of an
 * 8-hour bar in percent, both zero until set.
 */
public class SleepWeekChartData {
    private float fPercent = 0;
    private int   nType = 0;

    public float getPercent(){
        return fPercent;
    }
    public void setPercent(float percent){
        fPercent = percent;
    }

    public int getType(){
        return  nType;
    }

    public void setType( int type){
        nType = type;
    }
}
