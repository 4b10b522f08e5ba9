/*
 * Turns a "VIDEOQUALITY=" command string into its numeric level by checking it against each
 * constant in turn, so PREVIEW through HIGH give 0 through 4.
 */
package com.dallevio.looxcieapp.android.util;

public class StreamingQuality {
	public static final String STREAMING_QUALITY_PREVIEW="VIDEOQUALITY=00";
	public static final String STREAMING_QUALITY_3G = "VIDEOQUALITY=01";
	public static final String STREAMING_QUALITY_WiFi = "VIDEOQUALITY=02";
	public static final String STREAMING_QUALITY_SHARE = "VIDEOQUALITY=03";
	public static final String STREAMING_QUALITY_HIGH = "VIDEOQUALITY=04";
	
	public static int getStreamingQualityValue(String videoQuality) {
		// Input that matches no constant, null included, yields 1, the same as
		// STREAMING_QUALITY_3G; calling equals on the constant means a null argument never throws.
		int streamingQualityValue = 1;
		if (STREAMING_QUALITY_PREVIEW.equals(videoQuality))
			streamingQualityValue = 0;
		else if (STREAMING_QUALITY_3G.equals(videoQuality))
			streamingQualityValue = 1;
		else if (STREAMING_QUALITY_WiFi.equals(videoQuality))
			streamingQualityValue = 2;
		else if (STREAMING_QUALITY_SHARE.equals(videoQuality))
			streamingQualityValue = 3;
		else if (STREAMING_QUALITY_HIGH.equals(videoQuality))
			streamingQualityValue = 4;
		return streamingQualityValue;
	}
	
	
}
