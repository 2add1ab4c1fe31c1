/*
 * Mutable record of one chart segment: a start angle, an angle and an integer type, all zero until
 * set. The accessors do no checks or conversion.
 */
package com.teldalia.zeround2.Utility;

public class SleepToChart {
    private float startAngle = 0;
    private float fAngle = 0;
    private int   nType = 0;
    public float getStartAngle(){
        return  startAngle;
    }
    public void setStartAngle(float angle){
        startAngle = angle;
    }

    public  float getAngle(){
        return fAngle;
    }
    public  void  setAngle(float angle){
        fAngle = angle;
    }

    public int getType(){
        return  nType;
    }

    public void setType( int type){
        nType = type;
    }
}
