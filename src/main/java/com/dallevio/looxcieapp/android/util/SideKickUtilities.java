package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.os.Vibrator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers for time-zone index conversion, date text formatting and input checks. The three
 * static formats are shared by every caller.
 */
public class SideKickUtilities
{ 
	private static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, hh:mm aaa");
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat fdf = new SimpleDateFormat("MMMM dd 'at' hh:mm a");
	
	/**
	 * Instance fields used only by getTODFromElapsedSeconds, so that method needs an object while
	 * the rest are static.
	 */
	DateFormat dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	TimeZone tz = dateformat.getTimeZone();
	
	
	/**
	 * Maps the device's standard offset to a table index from 0 to 38. Any offset not listed also
	 * yields 0, the same as GMT-12:00.
	 */
	public static int getDallevioTimeZoneIndex() {
		int timeZoneVal = 0;
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// The raw offset ignores daylight saving and is converted from ms to minutes, e.g.
		// -28,800,000 ms becomes -480.
		timeZoneVal = timeZone.getRawOffset()/60000;	
		switch(timeZoneVal) {
			case -720:		// 1. International Date Line West (GMT-12:00)
				timeZoneVal = 0;
				break;
			case -660:		// 2. Midway Island, Samoa (GMT-11:00)
				timeZoneVal = 1;
				break;
			case -600:		// 3. Hawaii (GMT-10:00)
				timeZoneVal = 2;
				break;
			case -570:		// 4. Marquesas Is. (GMT-09:30)
				timeZoneVal = 3;
				break;
			case -540:		// 5. Alaska (GMT-09:00)
				timeZoneVal = 4;
				break;
			case -480:		// 6. Pacific Time (US and Canada), Tijuana (GMT-08:00)
				timeZoneVal = 5;
				break;
			case -420:		// 7. Arizona, Mountain Time (US and Canada) (GMT-07:00)
				timeZoneVal = 6;
				break;
			case -360:		// 8. Central Time (US and Canada), Guadalajara (GMT-06:00)
				timeZoneVal = 7;
				break;
			case -300:		// 9. Eastern Time (US and Canada), Indiana East (GMT-05:00)
				timeZoneVal = 8;
				break;
			case -270:		// 10. Venezuela (GMT-04:30) 
				timeZoneVal = 9;
				break;
			case -240:		// 11. Atlantic Time (Canada), Caracas, La Paz (GMT-04:00)
				timeZoneVal = 10;
				break;
			case -210:		// 12. New Foundland (GMT-03:30)
				timeZoneVal = 11;
				break;
			case -180:		// 13. Buenos Aires, Salvador (GMT-03:00)
				timeZoneVal = 12;
				break;
			case -120:		// 14. Mid-Atlantic (GMT-02:00)
				timeZoneVal = 13;
				break;
			case -60:		// 15. Azores, Cape Verde Is. (GMT-01:00)
				timeZoneVal = 14;
				break;
			case 0:			// 16. GMT : Greenwich Mean Time (GMT)
				timeZoneVal = 15;
				break;
			case 60:		// 17. Amsterdam, Berlin, Rome, Vienna (GMT+01:00)
				timeZoneVal = 16;
				break;
			case 120:		// 18. Athens, Istanbul, Minsk (GMT+02:00)
				timeZoneVal = 17;
				break;
			case 180:		// 19. Baghdad, Kuwait, Nairobi, Riyadh (GMT+03:00)
				timeZoneVal = 18;
				break;
			case 210:		// 20. Tehran (GMT+03:30)
				timeZoneVal = 19;
				break;
			case 240:		// 21. Moscow, St. Petersburg, Volgograd(GMT+04:00)
				timeZoneVal = 20;
				break;
			case 270:		// 22. Kabul (GMT+04:30)
				timeZoneVal = 21;
				break;
			case 300:		// 23. Islamabad, Karachi, Tashkent (GMT+05:00)
				timeZoneVal = 22;
				break;
			case 330:		// 24. Mumbai, Kolkata, Chennai, New Delhi (GMT+05:30)
				timeZoneVal = 23;
				break;
			case 345:		// 25. Kathmandu (GMT+05:45)
				timeZoneVal = 24;
				break;
			case 360:		// 26. Astana, Dhaka (GMT+06:00)
				timeZoneVal = 25;
				break;
			case 390:		// 27. Yangon (GMT+06:30)
				timeZoneVal = 26;
				break;
			case 420:		// 28. Bangkok, Hanoi, Jakarta (GMT+07:00)
				timeZoneVal = 27;
				break;
			case 480:		// 29. Beijing, Perth, Singapore, Hong Kong (GMT+08:00)
				timeZoneVal = 28;
				break;
			case 540:		// 30. Tokyo, Seoul, Osaka (GMT+09:00)
				timeZoneVal = 29;
				break;
			case 570:		// 31. Adelaide, Darwin (GMT+09:30)
				timeZoneVal = 30;
				break;
			case 600:		// 32. Eastern Australia, Guam, Vladivostok (GMT+10:00)
				timeZoneVal = 31;
				break;
			case 630:		// 33. Lord Howe Island (GMT+10:30)
				timeZoneVal = 32;
				break;
			case 660:		// 34. Magadan, Solomon Is., New Caledonia (GMT+11:00)
				timeZoneVal = 33;
				break;
			case 690:		// 35. Norfolk Island (GMT+11:30)
				timeZoneVal = 34;
				break;
			case 720:		// 36. Auckland, Wellington, Fiji, Kamchatka (GMT+12:00)
				timeZoneVal = 35;
				break;
			case 765:		// 37. Chatham Island (GMT+12:45)
				timeZoneVal = 36;
				break;
			case 780:		// 38. Nuku'alofa (GMT+13:00)
				timeZoneVal = 37;
				break;
			case 840:		// 39. Kiritimati (GMT+14:00)
				timeZoneVal = 38;
				break;
			default:
				timeZoneVal = 0;
				break;
		}
					
		Date curDate = calendar.getTime();
		// Daylight saving is flagged by adding 64 rather than by changing the index, e.g. Pacific
		// in summer gives 5 + 64 = 69.
		if (timeZone.inDaylightTime(curDate))
			timeZoneVal += 64;
		return timeZoneVal;
	}
	
	/**
	 * Reverse of getDallevioTimeZoneIndex. Returns the standard offset in milliseconds; the
	 * daylight flag is dropped, so 69 and 5 both give -480 minutes.
	 */
	public static int getTimeZoneFromDallevioIndex(final int dallevioTZIndex) {
		int timeZone = 0;
		int timezone = dallevioTZIndex;
		if (timezone >= 64)
			timezone -= 64;
		// An index outside 0 to 38 leaves the offset at 0 ms.
		switch(timezone) {
			case 0:
				timeZone = -720;	// 1. International Date Line West (GMT-12:00)
				break;
			case 1:
				timeZone = -660;	// 2. Midway Island, Samoa (GMT-11:00)
				break;
			case 2:
				timeZone = -600;	// 3. Hawaii (GMT-10:00)
				break;
			case 3:
				timeZone = -570;	// 4. Marquesas Is. (GMT-09:30)
				break;
			case 4:
				timeZone = -540;	// 5. Alaska (GMT-09:00)
				break;
			case 5:
				timeZone = -480;	// 6. Pacific Time (US and Canada), Tijuana (GMT-08:00)
				break;
			case 6:
				timeZone = -420;	// 7. Arizona, Mountain Time (US and Canada) (GMT-07:00)
				break;
			case 7:
				timeZone = -360;	// 8. Central Time (US and Canada), Guadalajara (GMT-06:00)
				break;
			case 8:
				timeZone = -300;	// 9. Eastern Time (US and Canada), Indiana East (GMT-05:00)
				break;
			case 9:
				timeZone = -270;	// 10. Venezuela (GMT-04:30) 
				break;
			case 10:
				timeZone = -240;	// 11. Atlantic Time (Canada), Caracas, La Paz (GMT-04:00)
				break;
			case 11:
				timeZone = -210;	// 12. New Foundland (GMT-03:30)
				break;
			case 12:
				timeZone = -180;	// 13. Buenos Aires, Salvador (GMT-03:00)
				break;
			case 13:
				timeZone = -120;	// 14. Mid-Atlantic (GMT-02:00)
				break;
			case 14:
				timeZone = -60;		// 15. Azores, Cape Verde Is. (GMT-01:00)
				break;
			case 15:
				timeZone = 0;		// 16. GMT : Greenwich Mean Time (GMT)
				break;
			case 16:
				timeZone = 60;		// 17. Amsterdam, Berlin, Rome, Vienna (GMT+01:00)
				break;
			case 17:
				timeZone = 120;		// 18. Athens, Istanbul, Minsk (GMT+02:00)
				break;
			case 18:
				timeZone = 180;		// 19. Baghdad, Kuwait, Nairobi, Riyadh (GMT+03:00)
				break;
			case 19:
				timeZone = 210;		// 20. Tehran (GMT+03:30)
				break;
			case 20:
				timeZone = 240;		// 21. Moscow, St. Petersburg, Volgograd(GMT+04:00)
				break;
			case 21:
				timeZone = 270;		// 22. Kabul (GMT+04:30)
				break;
			case 22:
				timeZone = 300;		// 23. Islamabad, Karachi, Tashkent (GMT+05:00)
				break;
			case 23:
				timeZone = 330;		// 24. Mumbai, Kolkata, Chennai, New Delhi (GMT+05:30)
				break;
			case 24:
				timeZone = 345;		// 25. Kathmandu (GMT+05:45)
				break;
			case 25:
				timeZone = 360;		// 26. Astana, Dhaka (GMT+06:00)
				break;
			case 26:
				timeZone = 390;		// 27. Yangon (GMT+06:30)
				break;
			case 27:
				timeZone = 420;		// 28. Bangkok, Hanoi, Jakarta (GMT+07:00)
				break;
			case 28:
				timeZone = 480;		// 29. Beijing, Perth, Singapore, Hong Kong (GMT+08:00)
				break;
			case 29:
				timeZone = 540;		// 30. Tokyo, Seoul, Osaka (GMT+09:00)
				break;
			case 30:
				timeZone = 570;		// 31. Adelaide, Darwin (GMT+09:30)
				break;
			case 31:
				timeZone = 600;		// 32. Eastern Australia, Guam, Vladivostok (GMT+10:00)
				break;
			case 32:
				timeZone = 630;		// 33. Lord Howe Island (GMT+10:30)
				break;
			case 33:
				timeZone = 660;		// 34. Magadan, Solomon Is., New Caledonia (GMT+11:00)
				break;
			case 34:
				timeZone = 690;		// 35. Norfolk Island (GMT+11:30)
				break;
			case 35:
				timeZone = 720;		// 36. Auckland, Wellington, Fiji, Kamchatka (GMT+12:00)
				break;
			case 36:
				timeZone = 765;		// 37. Chatham Island (GMT+12:45)
				break;
			case 37:
				timeZone = 780;		// 38. Nuku'alofa (GMT+13:00)
				break;
			case 38:
				timeZone = 840;		// 39. Kiritimati (GMT+14:00)
				break;
		}
		// Minutes to ms, e.g. index 23 gives 330 * 60000 = 19,800,000.
		return timeZone * 60000;	
	}
	
	public static void createDallevioVibrateNotification(Context context) {
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}
	
	/**
	 * emailaddress must not be null. A case-insensitive match with the exception address skips the
	 * pattern check.
	 */
	public static boolean validateEmailaddress(String emailaddress, final String exceptionEmailaddress) {	// it returns true if 'emailaddress' matches with exceptionEmailaddress
		if(emailaddress.equalsIgnoreCase(exceptionEmailaddress)) return true;
		Pattern rfc2822 = Pattern.compile(
				"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$"
		);
		// Lower-cased first because the pattern only lists lowercase letters.
		return rfc2822.matcher(emailaddress.toLowerCase()).matches();
	}

	/**
	 * Returns true when text contains %, $, # or *, so true means a listed character was found.
	 */
	public static boolean validateString(String text) {
		Pattern p = Pattern.compile("[%$#*]", Pattern.CASE_INSENSITIVE);
		return p.matcher(text).find();
	}
		
	/**
	 * Same as validateString, with @ also counted.
	 */
	public static boolean validateNameString(String text) {
		Pattern p = Pattern.compile("[%$#*@]", Pattern.CASE_INSENSITIVE);
		return p.matcher(text).find();
	}
	
	/**
	 * Two hex digits per byte, high digit first, e.g. "0aFF" gives {0x0A, (byte)0xFF}. The length
	 * must be even, or charAt(i + 1) throws.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i + 1), 16));
	    }
	    return data;
	}
	
	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" as UTC and writes it in the device zone as "MMM dd, hh:mm aaa".
	 * On a parse error the input comes back unchanged.
	 */
	public static String getCurTime(String utcDatetime) {
		String curTime = utcDatetime;
		// The zone is set on every call because df is shared.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
	        Date dt = df.parse(utcDatetime);
	        curTime = sdf.format(dt);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return curTime;
	}
	
	/**
	 * Every address must match. An empty set returns true, and there is no exception address here.
	 */
	public static boolean validateEmailaddresses(Set<String> allUsersList) {
		Pattern rfc2822 = Pattern.compile(
				"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$"
		);
		for (String item : allUsersList)
		{
			if (false == rfc2822.matcher(item.toLowerCase()).matches()) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Minutes text to list index 0 to 5. Unlisted values give 0, the same as 1 min. Non-numeric
	 * text throws NumberFormatException.
	 */
	public static int getBroadcastTimerIndex(String value) {
		int val = 0;
		switch(Integer.parseInt(value)) {
			case 1:	// 1 min
				val = 0;
				break;
			case 5:	// 5 min
				val = 1;
				break;
			case 10:	// 10 min
				val = 2;
				break;
			case 20:	// 20 min
				val = 3;
				break;
			case 30:	// 30 min
				val = 4;
				break;
			case 60:	// 60 min
				val = 5;
				break;
		}
		return val;
	}	
	
	/**
	 * Inverse of getBroadcastTimerIndex; an unknown index gives "0".
	 */
	public static String getBroadcastTimerVal(int idx) {
		int val = 0;
		switch(idx) {
			case 0:	// 1 min
				val = 1;
				break;
			case 1:	// 5 min
				val = 5;
				break;
			case 2:	// 10 min
				val = 10;
				break;
			case 3:	// 20 min
				val = 20;
				break;
			case 4:	// 30 min
				val = 30;
				break;
			case 5:	// 60 min
				val = 60;
				break;
		}
		return Integer.toString(val);
	}	
	
	/**
	 * life is in seconds. Null, blank or non-numeric input yields "".
	 */
	public static String getTimeDiff(String life) {
		String timeAsText = "";
		long diff;
		if(life == null || life.trim().length() == 0) return timeAsText;
		try {
			diff = Long.parseLong(life);
			timeAsText = getTimeAsText(diff);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return timeAsText;
	}
	
	/**
	 * Whole hours and minutes only; leftover seconds are dropped, e.g. 3725 gives "1hr 2min" and
	 * 7200 gives "2hr". Under 60 seconds gives " short time", with a leading space.
	 */
	public static String getTimeAsText(long clipTime) {
		long time = clipTime;
		int minutes = (int)((time % 3600) / 60);
        int hours   = (int)(time / 3600);
        StringBuffer buffer = new StringBuffer("");
		if(hours <= 0 && minutes <= 0) buffer.append(" short time");
		else {
			if(hours > 0)
				buffer.append(hours).append("hr");
			if(minutes > 0)
				buffer.append(" ").append(minutes).append("min");
		}
		return buffer.toString();
	}
	
	/**
	 * Same conversion as getCurTime.
	 */
	public static String getConvertTime(String utcDatetime) {
		String curTime = utcDatetime;
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
	        Date dt = df.parse(utcDatetime);
	        curTime = sdf.format(dt);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return curTime;
	}
	
	/**
	 * timeZone is in milliseconds, as returned by getTimeZoneFromDallevioIndex. DateFormat treats
	 * the long as milliseconds since the epoch.
	 */
	public String getTODFromElapsedSeconds(long elapsedSeconds, int timeZone, String seperator)
	{
		tz.setRawOffset(timeZone);
		String[] strings = dateformat.format(elapsedSeconds).split(",");
		// With no comma in the text the whole string is returned. Otherwise the first part is
		// joined with the separator to the second part minus its first five characters.
		if(strings == null || strings.length <= 1) return strings != null?strings[0]:null;
		else return strings[0] + seperator + strings[1].substring(5);
	}
	
	/**
	 * Current time in the device zone, e.g. "MMMM dd 'at' hh:mm a".
	 */
	public static String getSharingDate() {
		return fdf.format(new Date());
	}
	
	/**
	 * Maps codes 0 to 4 to 0, 2, 4, 6 and 10; any other code gives 0.
	 */
	public static int getSDCardClassType(int SDCardClassValue) {
		int val = 0;
		switch(SDCardClassValue) {
			case 0:
				val = 0;
				break;
			case 1:
				val = 2;
				break;
			case 2:
				val = 4;
				break;
			case 3:
				val = 6;
				break;
			case 4:
				val = 10;
				break;
		}
		return val;
	}
}
