/*
 * Sends the device orientation as param1 and the back-camera value as param2 of event 34850 under
 * the EVENT executor type, logging both first.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import android.util.Log;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetBroadcastOrientation extends DallevioCommand {
    /**
     * Both are stored as given ints; no mapping or range check happens here.
     */
    private int orient, flip;
    public SetBroadcastOrientation(ICommandExecutor service, int device_orient, int back_cam) {
        super(service, ExecutorType.EVENT);
        orient = device_orient;
        flip = back_cam;
    }

    @Override
    public boolean execute() {
Log.d("orienatationtest","orient = "+orient + " flip "+flip);
        setEventID(34850);
        setParam1(orient);
        setParam2(flip);
        service.schedule(this);
        return true;
    }
}
