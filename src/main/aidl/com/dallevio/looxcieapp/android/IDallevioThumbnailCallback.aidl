package com.dallevio.looxcieapp.android;

import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;

interface IDallevioThumbnailCallback {
	void onThumbnails(in List<DallevioThumbnail> list);
}
