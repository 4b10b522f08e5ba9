/*
 * Shows a buffering label in the parent activity and, if no new message arrives within 8 seconds,
 * switches it to a slow-network label. Each onBufferingMessage call cancels the pending timer,
 * then either starts a new 8000 ms timer or clears the text; dispose cancels the timer.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

public class BufferingController {
	private Activity parent;
	private TextView mBufferingText;
	/**
	 * Despite its name this is a Runnable posted to mHandler, which runs on the creating thread,
	 * not a separate thread.
	 */
	private BufferingThread mThread;
	private Handler mHandler;

	public BufferingController(Activity parent) {
		this.parent = parent;
		mThread = new BufferingThread();
		mHandler = new Handler();
		mBufferingText = (TextView) parent.findViewById(R.id.buffering);
	}

	public void dispose() {
		mHandler.removeCallbacks(mThread);
	}
	
	private void onThreadWakeUp() {
		// Replaced only if the label still reads as buffering, so cleared or changed text stays as
		// it is.
		if ((mBufferingText != null)
				&& parent.getString(R.string.label_buffering).equals(mBufferingText.getText().toString())) {
			mBufferingText.setText(parent.getString(R.string.label_slow_network));
		}
	}

	public void onBufferingMessage(Message msg) {
		
		// Cancelling first keeps at most one timer pending.
		mHandler.removeCallbacks(mThread);
		// 16656: buffering started
		if (msg.what == 16656) {
			mBufferingText.setText(parent.getString(R.string.label_buffering));
			mHandler.postDelayed(mThread, 8000);
		} else {
			mBufferingText.setText("");
		}
	}

	class BufferingThread implements Runnable {
		public void run() {
			BufferingController.this.onThreadWakeUp();
		}
	}

	public void clear() {
		mBufferingText.setText("");
	}

	public void hideBuffering() {
		mBufferingText.setVisibility(View.INVISIBLE);
		mBufferingText.setText("");
	}

	public void showBuffering() {
		mBufferingText.setVisibility(View.VISIBLE);
	}
}
