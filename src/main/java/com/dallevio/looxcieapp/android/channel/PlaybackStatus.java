/*
 * Holds a playback state of direction, speed and location, filled one key/value pair at a time
 * from hex strings, with clone for copies.
 */
package com.dallevio.looxcieapp.android.channel;

import com.dallevio.looxcieapp.android.util.NameValuePair;

public class PlaybackStatus extends NameValuePair implements Cloneable
{
	/**
	 * Values returned by getDirection. The PLAY_REACHED_* codes below reuse 1 and 2, so the two
	 * groups cannot be told apart by value alone.
	 */
	public static final int PLAY_LIVE_VIDEO = 0;
	public static final int PLAY_DIRECTION_FF = 1;
	public static final int PLAY_DIRECTION_REWIND = 2;
	public static final int PLAY_REACHED_BEGINING = 1;
	public static final int PLAY_REACHED_END = 2;
	public static final int PLAY_CB_BOUNDS = 3;
	
	private static final String STATUS_DIRECTION = "DIRECTION";
	private static final String STATUS_SPEED = "SPEED";
	private static final String STATUS_LOCATION = "LOCATION";
	
	private int playDirection;
	private int playSpeed;
	private int playLocation;
	
	public void setInfoItem(String key, String value) 
	{
		// Values are base 16, so "1A" becomes 26. Parsing happens before the key check, so a
		// non-hex value throws NumberFormatException even for a key that would otherwise be
		// ignored.
		int intValue = Integer.parseInt(value, 16);
		if (key.contentEquals(STATUS_DIRECTION)) {
			playDirection = intValue;
		} else if (key.contentEquals(STATUS_SPEED)) {
			playSpeed = intValue;
		} else if (key.contentEquals(STATUS_LOCATION)) {
			playLocation = intValue;
		}		
	}
	
	public int getDirection() {
		return playDirection;
	}
	
	public int getSpeed() {
		return playSpeed;
	}
	
	public int getLocation() {
		return playLocation;
	}
	 
	/**
	 * Field-by-field copy through super.clone; if cloning is refused, the exception is swallowed
	 * and null is returned.
	 */
	@Override
	public Object clone()
	{
		Object clone = null;
		try
		{
			clone = super.clone();
		}
		catch (CloneNotSupportedException e) 
		{
		}
		return clone;
	}
}
