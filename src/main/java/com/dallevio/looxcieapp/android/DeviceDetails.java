/*
 * Builds a comma-separated key=value string that describes this device. MAKE and MODEL come from
 * android.os.Build, while the XVDO, RES, PLATFORM and bandwidth values are fixed in code. Each
 * getter also stores its result in a static field before returning it.
 */
package com.dallevio.looxcieapp.android;

import android.os.Build;

public class DeviceDetails {
	
	public static final String MAKE_NAME		=	"MAKE";			//MAKE=samsung,lg,nokia,
	public static final String MODEL_NAME		=	"MODEL";		//MODEL=Galaxy,AquaM,Express
	public static final String PLATFORM_ID		=	"PLATFORM";		//20-Android
	public static final String RES_TYPE			=	"RES";			//00,01,02,03
	public static final String BAND_WIDTH		=	"BBANDWIDTH";
	
    // RES------------------------|
    public static final String RES_QCIF 			= "00";
    public static final String RES_QVGA 			= "01";
    public static final String RES_HVGA 			= "02";
    public static final String RES_VGA				= "03";
    
    //XVDO----------------------|
	public static final String XVDO_STATUS		=	"XVDO";
	public static final String XVDO_ENABLE		= "01";
	public static final String XVDO_DISABLE		= "00";
	
	/**
	 * Battery percentage thresholds, in descending order from 100 down to 7.
	 */
	public static final Integer BATTERY_THRESHOLD_FULL	=	100;
	public static final Integer BATTERY_THRESHOLD_THREEQUARTERS	=	85;
	public static final Integer BATTERY_THRESHOLD_HALF	=	65;
	public static final Integer BATTERY_THRESHOLD_ONEQUARTER	=	35;
	public static final Integer BATTERY_THRESHOLD_LOW	=	15;
	public static final Integer BATTERY_THRESHOLD_EMPTY	=	7;
	
	private static String make;
	private static String model;
	private static String resolution;
	private static String bandwidth;
		
	/**
	 * The order of the pairs is fixed by the appends below. Manufacturer and model text go in
	 * unescaped, so any comma or '=' in them appears in the string as is.
	 */
	public static String getPhoneParams(){
		
		
		//XVDO=01,RES=02,PLATFORM=20,MAKE=...,MODEL=...,BBANDWIDTH=06
		String params = XVDO_STATUS+"=01"; // always passing 01
		
		params +="," + RES_TYPE + "=" + getResolution();
		params +="," + PLATFORM_ID + "=20";	
		params +="," + MAKE_NAME  + "=" + getMake();
		params +="," + MODEL_NAME + "=" + getModel();
		params +="," + BAND_WIDTH + "=" + getBandWidth();
		return params;
	}
	
	
	public static String getMake() {
		make = Build.MANUFACTURER;
		return make;
	}
	
	public static String getModel() {
		model = Build.MODEL;
		return model;
	}
	
	public static String getBandWidth() {
		bandwidth = "06"; //always passing 06;
		return bandwidth;
	}

	
	public static String getResolution() {
		resolution = "02";
		return resolution;
	}

}
