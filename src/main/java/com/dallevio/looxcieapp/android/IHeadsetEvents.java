/*
 * Single callback that receives headset change events as an android.os.Message and returns a
 * boolean.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;

public interface IHeadsetEvents {
    public boolean onChangeHSEvent(Message msg);
}
