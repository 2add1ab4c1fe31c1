/*
 * String constants grouped by use: general data and ranges, reminder editing, exercise goals,
 * profile, heart rate, account login and social account details. Each value equals its own
 * constant name, so the values stay distinct as long as the names do.
 */
package com.teldalia.zeround2.Utility;

public class EventKey {
	// 通用
	public static final String KEY_DATA = "KEY_DATA";
	/**
	 * The numbered variants give separate strings for a second and third generic entry next to
	 * KEY_DATA.
	 */
	public static final String KEY_DATA2 = "KEY_DATA2";
	public static final String KEY_DATA3 = "KEY_DATA3";
	
	public static final String KEY_START = "KEY_START";
	public static final String KEY_END = "KEY_END";
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final String KEY_MODE = "KEY_MODE";
	public static final String KEY_ID = "KEY_ID";

	public static final String KEY_REMINDER_EDIT = "KEY_REMINDER_EDIT";
	
	// Exercise Goal
	public static final String KEY_STEPS_GOAL = "KEY_STEPS_GOAL";
	public static final String KEY_DIS_GOAL = "KEY_DIS_GOAL";
	public static final String KEY_ACTIVITY_GOAL = "KEY_ACTIVITY_GOAL";
	public static final String KEY_CAL_GOAL = "KEY_CAL_GOAL";
	public static final String KEY_SLEEP_GOAL = "KEY_SLEEP_GOAL";
	//Profile
	public static final String KEY_HEIGHT = "KEY_HEIGHT";
	public static final String KEY_WEIGHT = "KEY_WEIGHT";
	public static final String KEY_BIRTH = "KEY_BIRTH";
	public static final String KEY_GENDER = "KEY_GENDER";
	
	public static final String KEY_HEART_RATE = "KEY_HEART_RATE";
	public static final String KEY_HEART_RATE_TIME = "KEY_HEART_RATE_TIME";
	
	public static final String KEY_EMAIL = "KEY_EMAIL";
	public static final String KEY_PASSWORD = "KEY_PASSWORD";
	/**
	 * The "SOCAIL" spelling is part of the string values as well, so any code matching these
	 * strings must use the same spelling.
	 */
	public static final String KEY_SOCAIL_USER_BIRTHDAY = "KEY_SOCAIL_USER_BIRTHDAY";
	public static final String KEY_SOCAIL_USER_USERNAME = "KEY_SOCAIL_USER_USERNAME";
	public static final String KEY_SOCAIL_USER_ID = "KEY_SOCAIL_USER_ID";
	public static final String KEY_SOCAIL_USER_GENDER = "KEY_SOCAIL_USER_GENDER";
	public static final String KEY_SOCAIL_TYPE = "KEY_SOCAIL_TYPE";
	

}
