package com.dallevio.looxcieapp.android;

/**
 * Holds the website login state and the headset connection state of the app.
 */
public class LiveAppState {
	
	//Define the state in terms of website login
	public static final int APP_STATE_NOT_LOGGED_IN = 2001;
	public static final int APP_STATE_LOGGING_IN = 2002;
	public static final int APP_STATE_LOGGED_IN = 2003;
	public static final int APP_STATE_LOGIN_FAILED = 2004;

	/**
	 * Connection states run from 2005 to 2011, and the login states above from 2001 to 2004.
	 */
	public static final int APP_STATE_HS_CONNECT_IN_BACKGND_REQD = 2005;
	public static final int APP_STATE_HS_CONNECTING_IN_BACKGND = 2006; //Connecting in background 
	public static final int APP_STATE_HS_CONNECTING_UIENABLED = 2007;
	public static final int APP_STATE_HS_CONNECTED_AND_INITIALISED = 2008;
	public static final int APP_STATE_HS_INTIALISING_IN_BACKGND = 2009;
	public static final int APP_STATE_HS_INTIALISING_UIENABLED = 2010;
	public static final int APP_STATE_HS_DISCONNECTED = 2011;
		
	private final static int APP_STATE_CODE_OFFSET = 2000;
		
	/**
	 * These are static, so every instance shares one state, and each new instance resets it for
	 * all.
	 */
	private static int app_Login_State;
	private static int app_Connection_State;
	
	/**
	 * Resets the login state to not logged in and the connection state to
	 * disconnected.
	 */
	public LiveAppState()
	{
		app_Login_State = APP_STATE_NOT_LOGGED_IN;
		app_Connection_State = APP_STATE_HS_DISCONNECTED;
	}
	
	/**
	 * Set Login state
	 * @param appState
	 */
	public void setApp_Login_State( int appState)
	{
		// There is no range check; any int is stored.
		app_Login_State = appState;
	}
	
	/**
	 * Get Login state
	 * 
	 */
	public int getApp_Login_State()
	{
		return app_Login_State;
	}
	
	/**
	 * Set Connection state
	 * @param appState
	 */
	public void setApp_Connection_State( int appState)
	{
		app_Connection_State = appState;
	}
	
	/**
	 * Get Connection state
	 * 
	 */
	public int getApp_Connection_State()
	{
		return app_Connection_State;
	}
}
