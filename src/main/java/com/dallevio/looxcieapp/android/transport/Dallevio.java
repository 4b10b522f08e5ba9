/*
 * Groups integer constants for the headset link into nested classes: connection methods and flags,
 * headset states, connection progress codes, playback direction and speed, status codes, and
 * video, camera and light modes. Transport stores the HS_ states in its connection state and
 * compares them in isConnected and setConnectionState.
 */
package com.dallevio.looxcieapp.android.transport;

/**
 * Generic types for the Dallevio Specific post data activity
 */
public final class Dallevio
{      
    /**
     * The private constructor means the class is never instantiated; only its constants are used.
     */
    private Dallevio() { }
	
    public static final class Connection
    {
        /**
         * Transport.isConnectionMethodSupported returns true only for M_BLUETOOTH.
         */
        public static final int M_BLUETOOTH = 	0;
        public static final int M_WIFI = 	 	1;
        public static final int M_TEST =		86;

        /**
         * Flags are single bits, so they can be combined with bitwise OR.
         */
        public static final int F_DEFAULT = 	0x0000;
        public static final int F_AUTORECONNECT = 0x0001;

        /**
         * Transport starts in HS_INITIALIZING. On HS_CONNECTED it opens its streams, and on
         * HS_DISCONNECTED it closes them and sets them to null.
         */
        public static final int HS_DISCONNECTED = 		100;
        public static final int HS_INITIALIZING = 		101;
        public static final int HS_CONNECTING = 		102;
        public static final int HS_CONNECTED =  		103;
        public static final int HS_WAITING_BROADCAST = 	104;
        
        /**
         * Progress codes use 200 to 204, a separate range from the HS_ states at 100 to 104, so
         * the two sets never share a value.
         */
        public static final int DALLEVIO_CONN_PROGRESS_SCANNING 		= 200;
        public static final int DALLEVIO_CONN_PROGRESS_AUTHENTICATING = 201;
        public static final int DALLEVIO_CONN_PROGRESS_CONNECTING 	= 202;
        public static final int DALLEVIO_CONN_PROGRESS_INITIALISING 	= 203;
        public static final int DALLEVIO_CONN_PROGRESS_ERROR 		= 204;
        
    }


    public static final class Direction
    {
    	/**
    	 * These are distinct bit values, 1 and 2.
    	 */
    	public static final int DIRECTION_FORWARD 	= 0x0001;
    	public static final int DIRECTION_REVERSE 	= 0x0002;
    }

    public static final class Speed
    {
    	/**
    	 * Each value equals its multiplier and is a power of two from 1 to 32.
    	 */
    	public static final int SPEED_1X 	=  1;
    	public static final int SPEED_2X 	=  2;
    	public static final int SPEED_4X 	=  4;
    	public static final int SPEED_8X 	=  8;
    	public static final int SPEED_16X 	=  16;
    	public static final int SPEED_32x 	=  32;
    }
	
    public static final class Status
    {
        /**
         * Zero means success, and the other values are distinct failure codes from 1 to 8.
         */
        public static final int S_OK						= 0;
        public static final int S_CANCELLED					= 1;
        public static final int S_UNKNOWN					= 2;
        public static final int S_BADPARAMETER				= 3;
        public static final int S_BADSTATE					= 4;
        public static final int S_MEMORY					= 5;			
        public static final int S_TRANSPORTERROR			= 6;
        public static final int S_NOTSUPPORTED				= 7;
        public static final int S_CON_PERMISSION_REFUSED	= 8;
    }
    
    public static final class Videomode
    {
        /**
         * Unknown is 0xFF here because QCIF uses 0x00, while the camera and light modes use 0x00
         * for unknown.
         */
        public static final int VIDEOMODE_UNKNOWN   = 0xFF;
        public static final int VIDEOMODE_QCIF      = 0x00;
        public static final int VIDEOMODE_QVGA 		= 0x01;
        public static final int VIDEOMODE_HVGA      = 0x10;
        public static final int VIDEOMODE_VGA       = 0x11;
    }
    
    public static final class Cameramode
    {
        public static final int CAMERAMODE_UNKNOWN  = 0x00;
        public static final int CAMERAMODE_MOMENTS	= 0x01;
        public static final int CAMERAMODE_CAMCORDER  = 0x02;
    }

    public static final class Lightmode
    {
        public static final int LIGHTMODE_UNKNOWN   = 0x00;
        public static final int LIGHTMODE_AUTO      = 0x01;
        public static final int LIGHTMODE_SUNNY     = 0x02;
        public static final int LIGHTMODE_CLOUDY    = 0x03;
        public static final int LIGHTMODE_HOME      = 0x04;
        public static final int LIGHTMODE_OFFICE    = 0x05;
        public static final int LIGHTMODE_NIGHT    	= 0x06;
    }
}
