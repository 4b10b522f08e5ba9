/*
 * Integer constants naming the two device modes: moments and camcorder.
 */
package com.dallevio.looxcieapp.android.util;

public class DeviceMode {

	public static final int DEVICE_MODE_MOMENTS = 1;
	public static final int DEVICE_MODE_CAMCODER = 2;

	
}
