/*
 * Serializable holder of five integer goal values, with no logic or units defined.
 */
package com.teldalia.zeround2.Utility;

import java.io.Serializable;

public class PedoGoalInfo implements Serializable{
    public int pedoGaol;
    public int disGoal;
    public int calGoal;
    public int weightGoal;
    public int timeGoal;

}
