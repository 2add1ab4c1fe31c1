/*
 * Static date helpers built on the default Calendar, time zone and SimpleDateFormat patterns. They
 * cover same-day checks, hour and day truncation, conversions between Date and several string
 * patterns, manual local/UTC offset shifts, day/week/month stepping, and lists of the days in a
 * week or month. Calendars and formatters are created per call, so no state is shared between
 * methods. Parsing helpers print the stack trace on failure and return null or 0 rather than
 * throw. DateStringFormat1 and DateToStringFormat1 take the format codes declared in DateUtils.
 */
package com.teldalia.zeround2.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	
	/**
	 * Compares year and day of year in the default time zone; a null on either side yields false
	 * instead of an exception.
	 */
	public static boolean isSameDay(Date date1, Date date2) {   
        if (date1 != null && date2 != null) {   
            Calendar cal1 = Calendar.getInstance();   
            Calendar cal2 = Calendar.getInstance();   
            cal1.setTime(date1);   
            cal2.setTime(date2);   
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);   
        } else {   
            return false;   
        }
    }
 
    public static boolean isToday(Date date) {   
        return isSameDay(date, Calendar.getInstance().getTime());   
    }  
    
    /**
     * Keeps the calendar day of date and sets the clock to hour:00:00.000. Because Calendar is
     * lenient by default, an hour of 25 gives 01:00 on the following day.
     */
    public static Date getDateHour(Date date,int hour)
    {
    	Calendar  calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		return calendar.getTime();
    }
    
    /**
     * Same as getDateHour but one day earlier; for example, a date on the 10th with hour 6 gives
     * 06:00 on the 9th.
     */
    public static Date getLastDateHour(Date date,int hour)
    {
    	Calendar  calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return calendar.getTime();
    }
    
    
    

    
    
    public static String getLocalDateStrHHmm(Date UTCDate)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(UTCDate);
		TimeZone timeZone = TimeZone.getDefault();
		// Only the raw offset in whole hours is added, so minutes and daylight saving are ignored.
		// For example, a +5:30 zone gives 19800000 / 3600000 = 5 hours.
		int rawOffset = timeZone.getRawOffset() / (60 * 60 * 1000);
		c.add(Calendar.HOUR_OF_DAY, rawOffset);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(c.getTime());
	}
    
    public static long DateStringToMills(String dateString)
	{
		 // Parses in the default zone; a failed parse leaves mills at 0, the epoch.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");   
		 long mills=0;
		 try
		{
			 Date date= sdf.parse(dateString);
			 mills=date.getTime();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return mills;
	}
    
    
 /***
  * input: yyyy-MM-dd
  * @return yyyy/MM/dd
  */
    public static String DateStrToDateStr1(String dateString)
    {
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		 SimpleDateFormat sdf2=new SimpleDateFormat("yyyy/MM/dd");
		 Date date=null;
		 try
		{
			 date= sdf.parse(dateString);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// When parsing failed, date is still null and the method returns null instead of
		// formatting.
		return date == null ? null : sdf2.format(date);
    }
	
	public static String DateToStr(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String dateString = sdf.format(date); 
		return dateString;
	}
	
	
	/**
	 * Formats only down to the hour and appends ":00:00", so the result always reads yyyy-MM-dd
	 * HH:00:00.
	 */
	public static String DateToStringDayAndHour(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH"); 
		String dateString = sdf.format(date); 
		return dateString+":00:00";
	}
	
	public static String DateToStringDay(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		String dateString = sdf.format(date).replace("-","."); 
		// After dashes become dots, dropping the first two year digits leaves yy.MM.dd.
		return dateString.substring(2);
	}
	
	
	
	/**
	 * input yyyy-MM-dd
	 * @param dateStr
	 * @return
	 */
	public static Date DateStrToDate(String dateStr)
	{
		Date date=null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		try
		{
			// A failed parse leaves date null, which is returned.
			date = sdf.parse(dateStr);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date;
	}
	
	

	/**
	 * 把date转换为yyyy-MM-dd'T'HH:mm:ss格式的字符串
	 * @param date
	 * @return
	 */
	public static String DateToString(Date date)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");  
		   String dateString = sdf.format(calendar.getTime()); 
		   return dateString;
	}
	
	
	/*
	 * 把用asia(yyyy/MM/dd), europe(MM/dd/yyyy), other(dd/MM/yyyy)三种样式传进来的日期字符串，转换为yyyy-MM-dd格式日期字符串
	 */
	public static String DateStringFormat1(String dateString,int formatType) 
	{
		SimpleDateFormat sdf_asia = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sdf_europe = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdf_other = new SimpleDateFormat("dd/MM/yyyy"); 

		Date date=null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		try
		{
			 // Unknown codes parse day-first, like DATE_FORMAT_OTHER. For example, "03/04/yyyy"
			 // reads as March 4 under EUROPE and as April 3 under OTHER. A failed parse returns
			 // null.
			 switch (formatType) {
			case DateUtils.DATE_FORMAT_ASIA:
				date=sdf_asia.parse(dateString);
				break;
			case DateUtils.DATE_FORMAT_EUROPE:
				date=sdf_europe.parse(dateString);
				break;
			case DateUtils.DATE_FORMAT_OTHER:
				date=sdf_other.parse(dateString);
				break;
			default:
				date=sdf_other.parse(dateString);
				break;
			}
			 String formatStr=sdf.format(date);
			 return formatStr;
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * 把date按asia(yyyy/MM/dd), europe(MM/dd/yyyy), other(dd/MM/yyyy)三种样式之一转换为日期字符串
	 */
	public static String DateToStringFormat1(Date date ,int formatType) 
	{
		SimpleDateFormat sdf_asia = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sdf_europe = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdf_other = new SimpleDateFormat("dd/MM/yyyy"); 
		String formatStr;
		switch (formatType) {
			case DateUtils.DATE_FORMAT_ASIA:
				formatStr=sdf_asia.format(date);
				break;
			case DateUtils.DATE_FORMAT_EUROPE:
				formatStr=sdf_europe.format(date);
				break;
			case DateUtils.DATE_FORMAT_OTHER:
				formatStr=sdf_other.format(date);
				break;
			default: //如果format与上面三种都不参配，取sdf_other
				formatStr=sdf_other.format(date);
				break;
		 }
		return formatStr;
	}
	
	
	/**
	 * 把utcDate转换成为手机上当前时区的时间字符串
	 * @return
	 */
	public static String UTCDateToLocaleString(Date utcDate)
	{
		
		Calendar s = Calendar.getInstance();
		s.setTime(utcDate);
		// Moves the instant forward by the default zone's offset, plus its DST offset at that
		// instant when the zone uses daylight time, then formats in the default zone. For example,
		// in a +8 zone without DST, a Date that reads 00:00 locally is shown as 08:00.
		int zoneOffset = s.get(Calendar.ZONE_OFFSET);
		int dstOffset = 0 ;
		if (TimeZone.getDefault().useDaylightTime())
			dstOffset = s.get(Calendar.DST_OFFSET);
		s.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");   
		 String dateString = sdf.format(s.getTime());
		 return dateString;
	}
	
	
	/**
	 * 把local日期转换为utc,再转换为string
	 * @return
	 */
	public static String LocalStrToUTCStr(String datestr)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
		Date date=null;
		try
		{
			date = sdf.parse(datestr);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Stops here when parsing failed, so the offset math never sees a null date.
		if (date == null)
			return null;
		Calendar s = Calendar.getInstance();
		s.setTime(date);
		int zoneOffset = s.get(Calendar.ZONE_OFFSET);
		int dstOffset = 0 ;
		if (TimeZone.getDefault().useDaylightTime())
			dstOffset = s.get(Calendar.DST_OFFSET);
		// The reverse shift of UTCDateToLocaleString; the result is formatted in the default zone
		// with the same pattern it was parsed with.
		s.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return sdf.format(s.getTime());
	}
	
	/**
	 * 把local Date转换为 UTCDate
	 */
	public static Date LocaleDateToUTC(Date localeDate)
	{
		Calendar s = Calendar.getInstance();
		s.setTime(localeDate);
		int zoneOffset = s.get(Calendar.ZONE_OFFSET);
		int dstOffset = 0 ;
		if (TimeZone.getDefault().useDaylightTime())
			dstOffset = s.get(Calendar.DST_OFFSET);
		// Same shift as LocalStrToUTCStr, but the shifted Date itself is returned.
		s.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");   
		return s.getTime();
	}
	
	public static String DateToStringHourOnly(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		  // Two-digit 24-hour value, for example "07" or "19".
		  SimpleDateFormat sdf = new SimpleDateFormat("HH");  
		   String dateString = sdf.format(calendar.getTime()); 
		   return dateString;
	}
	
	
	/**
	 * 把一个Date转每年，月，日都和其相等，但是它的hour，minutes，second和传进来的三个参数hour，min ，second一样的一个Date
	 * @param date
     * @param hour
     * @param min
     * @param sec
     * @return
     */
	public static Date DateToOneDayWithSpecifiedTime(Date date,int hour,int min ,int sec)
	{
		Date date1 =  null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		// Builds "yyyy-MM-dd HH:mm:ss" text and parses it again in the default zone. The lenient
		// parser accepts out-of-range values, so hour 24 rolls to 00:00 of the next day; any
		// failure returns null.
		String dateString = sdf.format(date)+
				 String.format(Locale.ENGLISH," %02d:%02d:%02d",hour,min,sec);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date1 = format.parse(dateString);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		return date1;
	}
	
	/**
	 * 把一个Date转换为当天的00:00:00
	 * @param date
     * @return
     */
	public static Date DateToOneDayBegin(Date date)
	{
		Date date1 =  null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		// Built from the formatted day plus midnight, so the time of day of date is discarded; a
		// failure returns null.
		String dateString = sdf.format(date)+" 00:00:00";
	
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date1 = format.parse(dateString);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		return date1;
	}
	
	/**
	 * 把一个Date转换为当天的23:59:59
	 * @param date
     * @return
     */
	public static Date DateToOneDayEnd(Date date)
	{
		Date date1 =  null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		// Milliseconds are zero, so the result lies 999 ms before the next midnight.
		String dateString = sdf.format(date)+" 23:59:59";
	
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date1 = format.parse(dateString);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		return date1;
	}
		
	/**
	 * 获取传进来的时间的前一天的同样时刻。也即加-1天
	 */
	public static Date priviousDay(Date base)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(base);
		// Adding to DAY_OF_MONTH carries across month and year ends and keeps the local time of
		// day.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar.getTime();
	}
	
	/**
	 * 获取传进来的时间的后一天的同样时刻。也即加1天
	 */
	public static Date nextDay(Date base)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(base);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}
	
	/**
	 * 获取上一周时间
	 */
	public static Date priviousWeek(Date base)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(base);
		// Seven days back via DAY_OF_YEAR; the add carries across year boundaries.
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		return calendar.getTime();
	}
	
	/**
	 * 获取下一周时间
	 */
	public static Date nextWeek(Date base)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(base);
		calendar.add(Calendar.DAY_OF_YEAR, 7);
		return calendar.getTime();
	}
	
	/**
	 * 获取上月时间
	 */
	public static Date priviousMonth(Date base)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(base);
		// The day is clamped when the target month is shorter; for example, the 31st minus one
		// month lands on the last day of a 30-day month.
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTime();
	}
	
	/**
	 * 获取下月时间
	 */
	public static Date nextMonth(Date base)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(base);
		calendar.add(Calendar.MONTH, 1);
		return calendar.getTime();
	}
	
	/**
	 * 获取某一日期所在的周的星期一的时间
	 */
	private static Date getMonday(Date base)
	{
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(base);
		// The Monday of base's Monday-to-Sunday week, whatever the locale's first day of week.
		// base's time of day is kept.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return  calendar.getTime();
	}
	
	/**
	 * 返回传进来时间 同一周的所有日期的时间
	 */
	public static List<Date> getWeekDaysByDate(Date base)
	{
		ArrayList<Date> vDates=new ArrayList<Date>();
		Date temp=getMonday(base);
		vDates.add(temp);
		// Yields seven entries, Monday first through Sunday, each at base's time of day.
		for (int i =1; i < 7; i++)
		{
			Date nextDay=nextDay(temp);
			vDates.add(nextDay);
			temp=nextDay;
		}
		return vDates;
	}
	
	/**
	 * 返回传进来时间 同一月的所有日期的时间
	 */
	public static List<Date> getMonthDaysByDate(Date base)
	{
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(base);
		// The day count comes from base's month, for example 29 for a leap-year February, so the
		// list holds one Date per day from the 1st onward at base's time of day.
		int daysInMonth=calendar.getActualMaximum(Calendar.DATE);
		calendar.set(Calendar.DAY_OF_MONTH,1);
		Date temp=calendar.getTime();
		ArrayList<Date> vDates=new ArrayList<Date>();
		vDates.add(temp);
		for (int i =1; i < daysInMonth; i++)
		{
			Date nextDay=nextDay(temp);
			vDates.add(nextDay);
			temp=nextDay;
		}
		return vDates;
	}

}
