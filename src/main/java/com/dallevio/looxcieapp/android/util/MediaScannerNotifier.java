package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner about a saved file, so it shows in the gallery.
 */
public class MediaScannerNotifier {

	public MediaScannerNotifier(Context context, String path, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimeType }, null);
	}
}
