package com.dallevio.looxcieapp.android.util;

import com.dallevio.looxcieapp.android.logging.LOG;

public abstract class NameValuePair {

    // CMD: CMD_GET_DEVICE_READY
    // resp="OK",cameraName="Camera1",txtData="Text string on
    // screen",btnData="Text string on callbutton",showClip="All",s_waitMsg="Please
    // wait a moment..",s_failConnect="Failed to connect!",s_chkConnect="White
    // light flashes",s_blinkLight="LED Light flashes",cloc="45,23",mute="0",hiq="0"
    public abstract void setInfoItem(String nm, String value);

	/**
	 * Splits on every comma, so cloc="45,23" gives cloc with value "45 and drops 23" for having no
	 * '='; tokens starting with '=' are skipped too.
	 */
	public void parse(String info) {
        LOG.D(info);
        String[] tokens = info.split(",");
        for (String t : tokens) {
            int n = t.indexOf('=');
            if (n > 0) {
                String nm = t.substring(0, n);
                // Everything after the first '=', quotes included, becomes the value.
                String val= t.substring(n+1);
                setInfoItem(nm, val);
            }
        }
    }

}
