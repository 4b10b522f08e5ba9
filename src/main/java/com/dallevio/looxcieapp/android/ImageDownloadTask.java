package com.dallevio.looxcieapp.android;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Fetches one image through SidekickApp.mImageDownloader (which caches it), then shows it in the
 * view, if any, and refreshes the adapter, if any. A null view only warms the cache.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private BaseAdapter adapter;
	private boolean isProfilePicture;

	public ImageDownloadTask(ImageView imageView) {
		this(imageView, null, false);
	}

	public ImageDownloadTask(ImageView imageView, VideosAdapter adapter) {
		this(imageView, adapter, false);
	}

	public ImageDownloadTask(ImageView imageView, VideosAdapter adapter, boolean isProfilePicture) {
		this.imageView = imageView;
		this.adapter = adapter;
		this.isProfilePicture = isProfilePicture;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		return isProfilePicture ? SidekickApp.mImageDownloader.getProfilePicture(urls[0])
				: SidekickApp.mImageDownloader.get(urls[0]);
	}

	/**
	 * Nothing changes when the fetch failed, so a failing URL does not rebind the list again.
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
