/*
 * Records microphone audio in one of two modes behind a single shared instance. Raw mode captures
 * 16-bit mono PCM at 8000 Hz with AudioRecord and hands each filled period to an
 * AudioBufferAvailableListener. File mode encodes AMR-NB into a 3GPP file with MediaRecorder. A
 * getInstanse factory stops any previous instance, builds a new one and, in file mode, sets the
 * output path. Callers then use startRecording and stopRecording, which move the static state
 * through INITIALIZING, READY, RECORDING and STOPPED via prepare, start and stop. The mode flag,
 * the state and the MediaRecorder are static, so they are shared by whichever instance is current.
 */
package com.dallevio.looxcieapp.android.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.util.Log;

public class DallevioAudioRecorder {

	private static final String TAG = "DallevioLive :: DallevioAudioRecorder"; 

	public interface AudioBufferAvailableListener {
		public void onAudioDataAvailable(byte[] audiobytes);
	}

	/**
	 * Only index 3, 8000 Hz, is used, by createInstance.
	 */
	private static final int[] sampleRates = { 44100, 22050, 11025, 8000 };

	/**
	 * The current instance; createInstance stops and releases it before replacing it.
	 */
	private static DallevioAudioRecorder audio_Rec_Instance = null;
	private static MediaRecorder mediaRecorder = null;
	private static String filePath = null;
	/**
	 * Static, so every instance reads and writes one lifecycle state; start, prepare and
	 * setOutputFile check it before acting.
	 */
	private static State state;
	private static boolean record_Raw;

	private enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	/**
	 * Runs on the caller's thread and raises that thread to urgent-audio priority. framePeriod
	 * still holds its initial 1024 here, so for mono 16-bit the buffer is 1024 * 2 * 16 * 1 / 8 =
	 * 4096 bytes, two periods. If the platform minimum is larger, the buffer grows to it and
	 * framePeriod becomes buffer / 4, which keeps two periods per buffer. Only
	 * IllegalStateException is caught; it sets ERROR and is rethrown.
	 */
	private DallevioAudioRecorder(boolean recordRaw,
			int argAudioSource,
			int argSampleRate,
			int argChannel,
			int argAudioFormat,
			AudioBufferAvailableListener listener)
					throws IllegalStateException {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			bufferListener = listener;
			record_Raw = recordRaw;


			if (record_Raw) {
				nChannels = (short) (argChannel == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2);
				bSamples = (short) (argAudioFormat == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8);

				bufferSize = framePeriod * 2 * bSamples * nChannels / 8;

				if(bufferSize < AudioRecord.getMinBufferSize(argSampleRate,argChannel,argAudioFormat)){
					bufferSize = AudioRecord.getMinBufferSize(argSampleRate,argChannel,argAudioFormat);
					framePeriod = bufferSize / ( 2 * bSamples * nChannels / 8 );
					Log.d(TAG, "Resizing the buffer to "+bufferSize);
				}

				audioRecorder = new AudioRecord(argAudioSource,
						argSampleRate, argChannel,
						argAudioFormat, 
						bufferSize);

				// A bad parameter combination leaves AudioRecord uninitialized; it is released
				// before failing so its resources are freed.
				if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecorder.release();
					throw new IllegalStateException("AudioRecord initialization failed");
				}

				// Each period of framePeriod frames triggers onPeriodicNotification, which reads
				// and delivers the data.
				audioRecorder.setRecordPositionUpdateListener(updateListener);
				audioRecorder.setPositionNotificationPeriod(framePeriod);

			} else
			{
				// The output file is not set here; createInstance sets it afterwards through
				// setOutputFile, which requires INITIALIZING.
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(
						MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(
						MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setAudioEncoder(
						MediaRecorder.AudioEncoder.AMR_NB);
			}
			filePath = null;

			state = State.INITIALIZING;


		} catch (IllegalStateException e) {
			Log.e(DallevioAudioRecorder.class.getName(), "Unknown error occured while initializing recording");
			state = State.ERROR;
			throw e;
		}
	}

	/**
	 * Raw mode: audio arrives as byte arrays through the listener and no file is written.
	 */
	public static DallevioAudioRecorder getInstanse(AudioBufferAvailableListener listener) {
		return createInstance(true,listener,null);
	}

	/**
	 * File mode: encoded audio is written to argPath.
	 */
	public static DallevioAudioRecorder getInstanse(String argPath) {
		return createInstance(false,null,argPath);
	}

	/**
	 * If already recording, this restarts: it stops, re-applies the MediaRecorder settings and the
	 * saved path, then prepares and starts again. From any state other than RECORDING or
	 * INITIALIZING, prepare throws IllegalStateException.
	 */
	public void startRecording() {
		if(state == State.RECORDING) {
			stop();
			if(!record_Raw) {
				// After stop the MediaRecorder is back in its initial state and must be configured again.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			// prepare accepts only INITIALIZING, and setOutputFile also needs it, so the state
			// must be set before both.
			state = State.INITIALIZING;
			setOutputFile(filePath);
		}

		prepare();
		start();
	}

	/**
	 * release runs even when stop throws, so the underlying recorder is still released.
	 */
	public void stopRecording() {
		try {
			stop();
		} finally {
			release();
		}
	}

	/**
	 * Every instance uses the microphone, 8000 Hz, mono and 16-bit PCM; in file mode the
	 * constructor ignores these format arguments and uses AMR-NB.
	 */
	private static DallevioAudioRecorder createInstance(boolean recordRAW,
			AudioBufferAvailableListener listener, String argPath) {
		// Check for existing instances and destroy if any
		if(audio_Rec_Instance != null){
			audio_Rec_Instance.stopRecording();
		}
		audio_Rec_Instance = new DallevioAudioRecorder(recordRAW,
				AudioSource.MIC, sampleRates[3], AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,listener);

		if(!recordRAW)
			setOutputFile(argPath);

		return audio_Rec_Instance;
	}

	/**
	 * Does nothing unless the state is INITIALIZING in file mode; the path is remembered so that
	 * startRecording can re-apply it after a restart.
	 */
	private static void setOutputFile(String argPath) throws IllegalStateException {

		try {	
			if(state == State.INITIALIZING && !record_Raw) {
				filePath = argPath;
				mediaRecorder.setOutputFile(filePath);
			}

		} catch (IllegalStateException e) {
			/* setOutputFile called in an invalid state */ 
			state = State.ERROR;
			throw e;
		}
	}

	/**
	 * Raw mode allocates a read buffer of one period, e.g. 1024 * 16 / 8 * 1 = 2048 bytes for mono
	 * 16-bit. Any failure releases the recorder, sets ERROR and surfaces as IllegalStateException
	 * carrying the original message.
	 */
	private void prepare() throws IllegalStateException {
		try {


			if(state != State.INITIALIZING) {
				throw new IllegalStateException("Prepare is called when Dallevio Audio recoredr is not intialised");
			}

			if(record_Raw && (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED)) {
				buffer = new byte[framePeriod *bSamples / 8 * nChannels];
				state = State.READY;
			} else {

				mediaRecorder.prepare();
				state = State.READY;
			}
		} catch (Exception e) {
			Log.d(TAG, "Prepare is called on an illegal state");
			e.printStackTrace();
			release();
			state = State.ERROR; 
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Stops first if recording, then releases only the recorder that matches the current mode.
	 */
	private void release(){
		if(state == State.RECORDING) {
			stop();
		}

		if(record_Raw && audioRecorder!=null) {
			audioRecorder.release();
		}
		if(!record_Raw && mediaRecorder!=null){
			mediaRecorder.release();
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one. Raw mode schedules one extra read after audioRecorderSettleTime ms; ongoing data comes
	 * from the periodic notifications.
	 */
	private void start() {
		if (state != State.READY) {
			Log.d(TAG, "start() called on illegal state");
			state = State.ERROR;
			throw new IllegalStateException("Start recording is called when DallevioAudio Recorder is not ready");
		}

		if(record_Raw) {
			Log.d(TAG, "Audiorecord: starting audio record");
			audioRecorder.startRecording();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					int bytesRecv = audioRecorder.read(buffer, 0, buffer.length);
					Log.d(TAG, "Delayed first read: bytes recieved "+bytesRecv);
				}

			}, audioRecorderSettleTime );

		} else {
			mediaRecorder.start();
		}

		state = State.RECORDING;
	}

	/**
	 * The state becomes STOPPED even if the platform stop throws; calling this when not recording
	 * only logs and sets ERROR.
	 */
	private void stop() {
		if (state == State.RECORDING) {
			try {
				if(record_Raw && audioRecorder!=null) {
					audioRecorder.stop();

				} else if(mediaRecorder!= null) {
					mediaRecorder.stop();
				}
			} finally {
				state = State.STOPPED;
			}
		} else {
			Log.d(TAG, "stop() called on illegal state");
			state = State.ERROR;
		}
	}

	private AudioRecord audioRecorder = null;
	/**
	 * Frames per notification and per read; the constructor may enlarge it to fit the platform's
	 * minimum buffer.
	 */
	private int framePeriod = 1024;
	private byte[] buffer;
	private short nChannels;
	private short bSamples;
	private int bufferSize;
	private AudioBufferAvailableListener bufferListener;
	/**
	 * Milliseconds between starting AudioRecord and the delayed first read.
	 */
	private final int audioRecorderSettleTime = 1500;
	/**
	 * Reads one period into the shared buffer and passes that same array to the listener, so its
	 * contents are overwritten by the next period; a listener that keeps the data must copy it.
	 */
	private OnRecordPositionUpdateListener updateListener = new OnRecordPositionUpdateListener() {
		@Override
		public void onPeriodicNotification(AudioRecord recorder) {

			int data_Len = audioRecorder.read(buffer, 0,
					buffer.length);

			Log.d(TAG, "Recieved audio buffer of length "+data_Len);

			bufferListener.onAudioDataAvailable(buffer);
		}
		@Override
		public void onMarkerReached(AudioRecord recorder) {
			// NOT USED
		}
	};



}
