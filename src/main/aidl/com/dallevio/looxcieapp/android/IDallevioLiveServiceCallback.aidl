package com.dallevio.looxcieapp.android;

import com.dallevio.looxcieapp.android.ServiceResponse;

interface IDallevioLiveServiceCallback {
	void updateStatus(int status, int reason, int timeoutValSeconds);
	void updateDataConnectionStatus(boolean connected);
	void updateBufferStatus(int val, String mac);
	void updateServiceResponse(in ServiceResponse args);
}
