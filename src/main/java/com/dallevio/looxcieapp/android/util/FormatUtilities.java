package com.dallevio.looxcieapp.android.util;

public class FormatUtilities
	{
	
	/*
	 * Gets the HH:MM:SS format from Seconds.
	 * */
	public static String formatIntoHHMMSS(int secsIn)
	/*
	 * Parameters: 
	 * secsIn - pass the number of seconds as int.
	 */
		{
		// Hours are not capped at two digits: 3725 gives "01:02:05", 360000 gives "100:00:00".
		int hours = secsIn / 3600, remainder = secsIn % 3600, minutes = remainder / 60, seconds = remainder % 60;

		return ((hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
		}

	private final static int KILOBYTE = 1024;
	private final static int MEGABYTE = KILOBYTE * KILOBYTE;
	private final static int GIGABYTE = MEGABYTE * KILOBYTE;

	/*
	 * Parse the bytes and get value in KB, MB and GB
	 */
	public static String formatIntoKB(long number)
	/*
	 * Parameters: 
	 * number - pass the number of bytes as long.
	 */
		{
		/*
		 * If greater than GB
		 */
		if (number > GIGABYTE)
			{
			// The digits after the point are the first two digits of the leftover byte count, in
			// every unit. 1536 bytes gives "1.51 KB"; a remainder of 5 gives "1.5".
			return Long.toString(number / GIGABYTE) + "." + (Long.toString(number % GIGABYTE).length() > 2 ? Long.toString(number % GIGABYTE).substring(0, 2) : Long.toString(number % GIGABYTE)) + " " + "GB";
			}

		if (number > MEGABYTE)
			{
			return Long.toString(number / MEGABYTE) + "." + (Long.toString(number % MEGABYTE).length() > 2 ? Long.toString(number % MEGABYTE).substring(0, 2) : Long.toString(number % MEGABYTE)) + " " + "MB";
			}

		// The comparisons are strict, so exactly 1024 bytes prints as "1024 bytes".
		if (number > KILOBYTE)
			{
			return Long.toString(number / KILOBYTE) + "." + (Long.toString(number % KILOBYTE).length() > 2 ? Long.toString(number % KILOBYTE).substring(0, 2) : Long.toString(number % KILOBYTE)) + " " + "KB";
			}
		else
			{
			return Long.toString(number) + " " + "bytes";
			}
		}
	}
