package com.dallevio.looxcieapp.android;

import android.graphics.Bitmap;

interface IDallevioSelfThumbnailCallback {
	void onSelfThumbnail(in Bitmap bmp);
}
