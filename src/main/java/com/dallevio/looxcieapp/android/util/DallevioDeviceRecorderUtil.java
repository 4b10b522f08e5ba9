package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.dallevio.looxcieapp.android.SidekickApp;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class DallevioDeviceRecorderUtil {

	private static Socket mSocket = null ;
	private static ParcelFileDescriptor mFd = null;
	private static String TAG = "DallevioLive:DallevioDeviceRecorderUtil";
	private static int count = 0;
	
	/**
	 * Parameters are applied while the camera is locked, then it is unlocked so MediaRecorder can
	 * take it. The returned recorder still needs prepare and start. If the socket cannot be
	 * opened, the recorder is released and the camera relocked before the exception propagates.
	 */
	public static MediaRecorder intialiseDallevioLiveMediaRecorder(Camera cam,Surface previewSurface) 
			throws IllegalStateException, UnknownHostException, IOException{
		
		cam.lock();
		Camera.Parameters params = getDallevioCamParams(cam);
		cam.setParameters(params);
		cam.unlock();
		
		MediaRecorder mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setCamera(cam);
		// Sources must be set before setProfile, which sets the output format and encoders.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		int dispOrienation = getRecordingOrientationHint();
		if(dispOrienation != 0)
			mediaRecorder.setOrientationHint(dispOrienation);
		
		mediaRecorder.setProfile(getDallevioCamProfile());
		
		mediaRecorder.setVideoFrameRate(10);
		
		// The recording is streamed to a local socket instead of a file
		FileDescriptor fd;
		try {
			fd = getRecordingFileDescriptor();
		} catch (IOException e) {
			mediaRecorder.release();
			cam.lock();
			throw e;
		}
		mediaRecorder.setOutputFile(fd);
		
		mediaRecorder.setPreviewDisplay(previewSurface);
		
		return mediaRecorder;
	}
	
	/**
	 * Starts from the device's high-quality profile and overrides size, codecs and rates; 153600
	 * bits/s is 150 * 1024.
	 */
	private static CamcorderProfile getDallevioCamProfile(){
		
		CamcorderProfile camProf = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		camProf.videoFrameHeight = 240;
		camProf.videoFrameWidth = 320;
		camProf.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		camProf.audioCodec = MediaRecorder.AudioEncoder.AAC;
		camProf.videoCodec = MediaRecorder.VideoEncoder.H264;
		camProf.audioSampleRate = 8000;
		camProf.videoBitRate = 153600;
		camProf.videoFrameRate = 10;
		return camProf;	
		
	}
	
	/**
	 * Also sets the camera's display orientation directly; the returned parameters are applied by
	 * the caller.
	 */
	private static Camera.Parameters getDallevioCamParams(Camera cam){
		
		Camera.Parameters camParams = cam.getParameters();
        camParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        camParams.setPreviewSize(320, 240);
        int dispOrienation = getRecordingOrientationHint();
		if(dispOrienation != 0)
			cam.setDisplayOrientation(dispOrienation);
        
        return camParams;
	}
	
	/**
	 * Each call bumps the static counter, so names run videocapture_1.mp4, videocapture_2.mp4 and
	 * so on.
	 */
	private static String getRecordingFilePath(){
		count++;
		return "/sdcard/videocapture_"+count+".mp4";
	}
	
	/**
	 * Opens a fresh connection on each call and overwrites the stored socket and descriptor;
	 * something must already be listening on that port or the constructor throws.
	 */
	private static FileDescriptor getRecordingFileDescriptor() throws UnknownHostException, IOException{
		mSocket  = new Socket("127.0.0.1", 6789);
		ParcelFileDescriptor fd = ParcelFileDescriptor.fromSocket(mSocket);
		mFd = fd;
		return fd.getFileDescriptor();
	}
	
	/**
	 * Closes the descriptor first, then the socket; a failure on one is logged and does not skip
	 * the other.
	 */
	public static void releaseSocket(){
		if(mFd != null)
		{
			try {
				mFd.close();
			} catch (IOException e) {
				Log.d("DevRecorder","IOException while closing the descriptor");
				e.printStackTrace();
			}
			mFd = null;
		}
		if(mSocket != null)
		{
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.d("DevRecorder","IOException while closing the socket");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adding 360 before the modulo keeps the value non-negative, because Java's % keeps the sign
	 * of the dividend: rotation 2 gives 90 - 180 = -90, then (-90 + 360) % 360 = 270.
	 */
	public static int getRecordingOrientationHint() {
		// Rotations 0, 1, 2 and 3 give 90, 0, 270 and 180, and callers skip setting it for 0.
		int dispOrientation = ((WindowManager) SidekickApp.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		
		/*
		 *  queried for orientation of user interface, which 90 degrees offset from output orientation. to covert this 
		 *  dispOrientation = (90 - dispOrienation * 90 + 360) % 360;
		*/		
		dispOrientation = (90 - dispOrientation * 90 + 360) % 360;
		
		Log.d("DevRecorder","Returning recording orienation hint "+dispOrientation);
		return dispOrientation;
	}
	
}
