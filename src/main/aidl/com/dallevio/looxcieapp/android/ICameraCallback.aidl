package com.dallevio.looxcieapp.android;

interface ICameraCallback {
	void onCameraChanged(String camName);
	void onCameraUnavailable(String camName);
}
