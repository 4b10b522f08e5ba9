package com.dallevio.looxcieapp.android.streaming;

/**
 * Receives each parsed DallevioAsynMessage; eventID tells the kind.
 */
public interface OnDallevioAsycMessageListener {	
	public void handleAsyncMessage(DallevioAsynMessage msg);
}
