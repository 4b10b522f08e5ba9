package com.dallevio.looxcieapp.android;

import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;

interface IDallevioReplayThumbnailCallback {
	void onReplayThumbnails(in List<DallevioThumbnail> list);
}
