package com.dallevio.looxcieapp.android.util;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

/***
 * 
 * class representing video preview for live viewing and submitting live stream to  to the server
 * 
 */
public class DallevioVideoRecorder {
	private static final String TAG = "DallevioLive ::DallevioVideoRecorder";

	private static final int PREVIEW_FPS = 30;

	// 640 x 480
	private static final int VGA_WIDTH = 640;
	private static final int VGA_HEIGHT = 480;

	// 480 x 320
	private static final int HVGA_WIDTH = 480;
	private static final int HVGA_HEIGHT = 320;

	// 320 x 240
	private static final int QVGA_WIDTH = 320;
	private static final int QVGA_HEIGHT = 240;

	/**
	 * Only one recorder is kept; getInstance stops the previous one before replacing it.
	 */
	private static DallevioVideoRecorder thisInstance = null;

	/**
	 * Static, so the chosen white balance carries over to the next instance and every restart; it
	 * is applied only if the camera lists it.
	 */
	private static String mPrefferedWhiteBalance = "";

	private SurfaceHolder mSurfaceHolder = null;
	private Camera mCamera = null;
	private int mCamera_Id;
	private int mCameraDisplayOrientation = 90;

	public interface VideoBufferAvailableListener {
		public void onVideoDataAvailable(byte[] data);
	}

	private VideoBufferAvailableListener mBufferListener;

	

	private enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	};

	/**
	 * Shared by all instances; getInstance resets it to INITIALIZING before each new recorder
	 * exists.
	 */
	private static State state;

	private DallevioVideoRecorder(int camera_Id, VideoBufferAvailableListener observer) {
		mCamera_Id = camera_Id;
		mBufferListener = observer;

	}

	/**
	 * Creates a Video preview instance, stopping any existing one
	 * 
	 * @param camera_Id
	 *            id of the camera to use
	 * @param o
	 *            listener receiving the preview frames
	 * @return instance of the video recorder
	 */
	public static DallevioVideoRecorder getInstance(int camera_Id, VideoBufferAvailableListener o) {
		if (thisInstance != null) {
			thisInstance.stop();
		}

		state = State.INITIALIZING;

		thisInstance = new DallevioVideoRecorder(camera_Id, o);
		return thisInstance;
	}

	/**
	 * Stops the current recording/preview if it is running and then starts the recording
	 */
	public Camera startRecording(SurfaceHolder s) {
		// Only a RECORDING state is stopped first; start always calls Camera.open, which cannot
		// open a camera that is still held.
		if (state == State.RECORDING) {
			stopRecording();
		}
		return start(s);
	}

	public void stopRecording() {
		stop();
	}

	/**
	 * returns the set of light modes supported by this camera
	 * 
	 * @return set of light modes supported by this camera, null if its not running
	 */
	public List<String> getAvailableLightModes() {
		return mCamera != null ? getAvailableWhiteBalance(mCamera) : null;
	}

	/**
	 * returns current light mode
	 * 
	 * @return current light mode, null if its not running
	 */
	public String getCurrentWhiteBalance() {
		return mCamera != null ? getCurrentWhiteBalance(mCamera) : null;
	}

	/**
	 * change the light mode of the camera
	 * 
	 * @param newLightMode
	 *            WhiteBalance to be set
	 * @return status of this change
	 */
	public Boolean ChangeLightMode(String newLightMode) {
		return mCamera != null ? changeWhiteBalance(newLightMode) : false;
	}

	private Camera start(SurfaceHolder s) {

		try {
			Log.d(TAG, "??? Opening camera " + mCamera_Id);
			// Any failure in this block is logged and the camera is released, so the caller gets
			// back null.
			mCamera = Camera.open(mCamera_Id);
			Log.d(TAG, "camera opened !!!");

			setDallevioCamParamsForPreview(mCamera);

			// pre allocate some buffers to avoid malloc calls from jni layer while used in h.264
			mCamera.addCallbackBuffer(new byte[getPreviewBufferSize(mCamera)]);
			// With setPreviewCallbackWithBuffer, frames arriving while no queued buffer is free
			// are dropped, so several are queued up front.
			mCamera.addCallbackBuffer(new byte[getPreviewBufferSize(mCamera)]);
			mCamera.addCallbackBuffer(new byte[getPreviewBufferSize(mCamera)]);
			mCamera.addCallbackBuffer(new byte[getPreviewBufferSize(mCamera)]);
			mCamera.addCallbackBuffer(new byte[getPreviewBufferSize(mCamera)]);
			mCamera.addCallbackBuffer(new byte[getPreviewBufferSize(mCamera)]);

			// Applied before startPreview; changing it later goes through
			// changeDisplayOrienataion, which restarts the camera.
			mCamera.setDisplayOrientation(mCameraDisplayOrientation);

			mCamera.setPreviewDisplay(s);
			mSurfaceHolder = s;

			mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {

				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Send release of the buffer after onVideoDataAvalaible is over
					mBufferListener.onVideoDataAvailable(data);
					// The same array is queued again for a later frame, so the listener must
					// finish with data, or copy it, before returning.
					camera.addCallbackBuffer(data);
				}
			});

			mCamera.startPreview();
			state = State.RECORDING;
		} catch (Exception e) {
			Log.d(TAG, "Exception while intialising the recorder");
			e.printStackTrace();
			stop();
		}

		return mCamera;
	}

	private void stop() {
		try {
			if (mCamera != null) {
				// Preview is stopped and detached before release; mCamera is nulled so the getters
				// above return null afterwards.
				mCamera.stopPreview();
				mCamera.setPreviewDisplay(null);
				mCamera.setPreviewCallbackWithBuffer(null);
				mCamera.release();
				mCamera = null;
				state = State.STOPPED;
			}
		} catch (Exception e) {
			Log.d("DevLog", "exception while releasing the camera resources");

			e.printStackTrace();
		}

	}

	private void setDallevioCamParamsForPreview(Camera cam) {
		/***** Setup the preview parameters */
		Camera.Parameters camparams = cam.getParameters();
		camparams.setPreviewSize(VGA_WIDTH, VGA_HEIGHT);
		// TODO: Check the behaviour on rotated mode
		camparams.setRotation(90);
		camparams.setPreviewFrameRate(PREVIEW_FPS);

		// since we cant have a fixed FPS, we set the first (lowest) available FPS range
		List<int[]> lowestAvailableFPS = camparams.getSupportedPreviewFpsRange();
		// Range values are frames per second times 1000; get(0) throws on an empty list, which
		// start catches and logs.
		camparams.setPreviewFpsRange(lowestAvailableFPS.get(0)[0], lowestAvailableFPS.get(0)[1]);

		// Unsupported preferences leave the camera's own white balance in place.
		if (camparams.getSupportedWhiteBalance().indexOf(mPrefferedWhiteBalance) != -1) {
			camparams.setWhiteBalance(mPrefferedWhiteBalance);
		}

		Log.d(TAG, "Preview frame rate is " + camparams.getPreviewFrameRate());
		Log.d(TAG, "preview FPS Range is " + lowestAvailableFPS.get(0)[0] + " - " + lowestAvailableFPS.get(0)[1]);
		Log.d(TAG, "Supported preview frame rate  " + camparams.getSupportedPreviewFrameRates());

		cam.setParameters(camparams);
	}

	private static int getPreviewBufferSize(Camera cam) {
		Camera.Parameters camparams = cam.getParameters();
		// Bytes per frame, e.g. 640 x 480 at 12 bits per pixel gives 460,800 bytes.
		return (int) (camparams.getPreviewSize().width * camparams.getPreviewSize().height * (ImageFormat
				.getBitsPerPixel(camparams.getPreviewFormat()) / (double) 8));
	}

	private List<String> getAvailableWhiteBalance(Camera cam) {
		Camera.Parameters camparams = cam.getParameters();
		return camparams.getSupportedWhiteBalance();
	}

	private String getCurrentWhiteBalance(Camera cam) {
		Camera.Parameters camparams = cam.getParameters();
		return camparams.getWhiteBalance();
	}

	private boolean changeWhiteBalance(String newLightMode) {
		boolean ret = false;
		// TextUtils.equals accepts nulls; an unchanged mode returns false without restarting the
		// camera.
		if (!TextUtils.equals(newLightMode, mPrefferedWhiteBalance)) {
			stop();
			mPrefferedWhiteBalance = newLightMode;
			// Restarts on the holder from the last start so the new white balance is applied in
			// setDallevioCamParamsForPreview.
			start(mSurfaceHolder);
			ret = true;
		}
		return ret;
	}

	/**
	 * changes the orienatation of the display, restarts the camera
	 * 
	 * @param cameraDisplayOrienataion
	 *            - orientation of the display
	 */
	public void changeDisplayOrienataion(int cameraDisplayOrienataion) {
		// An unchanged orientation leaves the running camera untouched.
		if (cameraDisplayOrienataion != mCameraDisplayOrientation) {
			stop();
			mCameraDisplayOrientation = cameraDisplayOrienataion;
			start(mSurfaceHolder);
		}
	}
	
	/**
	 * changes the orienatation of the display, before recording
	 * 
	 * @param cameraDisplayOrienataion
	 *            - orientation of the display
	 */
	public void setCameraDisplayOrientation(int cameraDisplayOrienataion){
		// No restart here; the value takes effect at the next start.
		mCameraDisplayOrientation = cameraDisplayOrienataion;
	}
}
