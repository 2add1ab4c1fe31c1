/*
 * Locale-dependent date helpers that need an Android Context. They choose a date pattern from the
 * configuration's country code and turn a weekday bit mask into localized day names. A lazily
 * created shared instance holds the Context of the first getInstance call; later calls reuse it
 * whatever they pass. The three DATE_FORMAT codes are also the values DateUtil's format methods
 * accept.
 */
package com.teldalia.zeround2.Utility;

import android.content.Context;

import com.teldalia.zeround2.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * Source of resources and configuration; the shared instance keeps whichever Context created
	 * it.
	 */
	private Context context;
	public static final int DATE_FORMAT_ASIA	= 1;
	public static final int DATE_FORMAT_EUROPE 	= 2;
	public static final int DATE_FORMAT_OTHER 	= 3;
	
	private int[] weeks = new int[]{R.string.mon,R.string.tues,R.string.wed,
			R.string.thur,R.string.fri,R.string.sat,R.string.sun};
	
	public DateUtils(Context context){
		this.context = context;
	}
	
	private static DateUtils dateUtils = null;
	
	public static DateUtils getInstance(Context context){
		if(dateUtils == null)
			dateUtils = new DateUtils(context);
		return dateUtils;
	}
	
	public String getStringOfDate(Date date){
		SimpleDateFormat sdf;
		// CN and TW get year-first, the listed countries month-first, and every other country
		// day-first; see getDateFormatType.
		switch (getDateFormatType()) {
		case DATE_FORMAT_ASIA:
			sdf = new SimpleDateFormat("yyyy/MM/dd");
			break;
		case DATE_FORMAT_EUROPE:  
			sdf = new SimpleDateFormat("MM/dd/yyyy");
			break;
		default:
			sdf = new SimpleDateFormat("dd/MM/yyyy"); 
			break;
		}
		
		String dateString = sdf.format(date); 
		return dateString;
	}
	
	/**
	 * 
	 * @param nWeekDay
	 * 位掩码：1为周一，2为周二，……，64为周日
	 * @return
	 */
	public String getWeekString(int nWeekDay){
		boolean[] isWeek = new boolean[7];
		String strWeek = "";
		// Removes bits from the highest (64, Sunday) down to 1 (Monday). For example, 21 = 16 + 4
		// + 1 sets Friday, Wednesday and Monday.
		if(nWeekDay >= 64)
		{
			nWeekDay = nWeekDay - 64;
			isWeek[6] = true;						
		}
		if(nWeekDay >= 32)
		{
			nWeekDay = nWeekDay - 32;
			isWeek[5] = true;						
		}
		if(nWeekDay >= 16)
		{
			nWeekDay = nWeekDay - 16;
			isWeek[4] = true;						
		}
		if(nWeekDay >= 8)
		{
			nWeekDay = nWeekDay - 8;
			isWeek[3] = true;						
		}
		if(nWeekDay >= 4)
		{
			nWeekDay = nWeekDay - 4;
			isWeek[2] = true;						
		}
		if(nWeekDay >= 2)
		{
			nWeekDay = nWeekDay - 2;
			isWeek[1] = true;						
		}
		if(nWeekDay >= 1)
		{
			nWeekDay = nWeekDay - 1;
			isWeek[0] = true;						
		} 
		// Output runs Monday to Sunday with a space after each name; a mask of 0 gives "".
		for (int i = 0; i < isWeek.length; i++) {
			if(isWeek[i]){
				switch (i) {
				case 0:
					strWeek += context.getResources().getString(R.string.mon) + " ";
					break;
				case 1:
					strWeek += context.getResources().getString(R.string.tues) + " ";
					break;
				case 2:
					strWeek += context.getResources().getString(R.string.wed) + " ";
					break;
				case 3:
					strWeek += context.getResources().getString(R.string.thur) + " ";
					break;
				case 4:
					strWeek += context.getResources().getString(R.string.fri) + " ";
					break;
				case 5:
					strWeek += context.getResources().getString(R.string.sat) + " ";
					break;
				case 6:
					strWeek += context.getResources().getString(R.string.sun) + " ";
					break;

				default:
					break;
				}
			}
		}
		return strWeek;
	}
	
	private int getDateFormatType(){
		// Uses only the country part of the configuration's locale; an empty country falls through
		// to DATE_FORMAT_OTHER.
		String strLocal = context.getResources().getConfiguration().locale.getCountry();
		
		if(strLocal.equals("CN") || strLocal.equals("TW")){
			return DATE_FORMAT_ASIA;
		}else if(strLocal.equals("US") || strLocal.equals("GB")||
				 strLocal.equals("AU") || strLocal.equals("CA")||
				 strLocal.equals("IE") || strLocal.equals("IN")||
				 strLocal.equals("NZ") || strLocal.equals("SG")||
				 strLocal.equals("ZA")){
			return DATE_FORMAT_EUROPE;
		}else{
			return DATE_FORMAT_OTHER;
		}
	}
}
