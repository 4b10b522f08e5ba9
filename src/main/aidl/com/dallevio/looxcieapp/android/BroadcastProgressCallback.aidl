package com.dallevio.looxcieapp.android;

interface BroadcastProgressCallback {
	void onProgress(int eventId, String text);
}
