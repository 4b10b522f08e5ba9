package com.dallevio.looxcieapp.android;

interface BroadcastTimeoutCallback {
	void onBroadcastTimeout(int state);
}
