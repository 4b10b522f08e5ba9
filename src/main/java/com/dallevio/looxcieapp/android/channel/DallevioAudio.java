/*
 * Plays mono 16-bit PCM (8000 Hz by default) on an Android AudioTrack from its own thread, using
 * two byte buffers in turn. saveAudioFrame appends incoming frames to the fill buffer, and the run
 * loop calls readAudioData to swap that buffer out and write it to the track. Sample counters kept
 * while writing let syncVideoAt and currentTimestamp convert between frame timestamps and the
 * track's playback head, and marker hits are reported to the channel as event 207. audioStart must
 * be called before the loop plays, and terminateAndWait ends the thread and releases the track.
 */
package com.dallevio.looxcieapp.android.channel;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.dallevio.looxcieapp.android.logging.LOG;

import java.nio.ByteBuffer;



public class DallevioAudio extends Thread{

	String TAG = "DallevioAudio";
	
	final int AUDIO_BUFSIZE = 128000;
	/**
	 * audioBuf0 and audioBuf1 take turns as the fill buffer, chosen by curBuf; curPos counts bytes
	 * filled so far, and audioBuf and len hold the buffer and byte count handed to the run loop.
	 */
	byte []audioBuf0=null, audioBuf1=null, audioBuf;
	int curBuf=0, curPos=0, bufTimestamp, len=0;
	final int AUDIO_TRACK_CREATED=1;
	final int AUDIO_TRACK_STARTED=2;
	final int AUDIO_TRACK_STOPPED=3;
	final int AUDIO_TRACK_NOT_CREATED=0;
	final int AUDIO_SILENT_LEN = 400;
	int audioDataLen=0;
	
	byte []silentSound;
	
	
	
	AudioTrack myAudioTrack;
	
	int DEF_AUDIO_FREQ = 8000;  //8k, mono, 16bit
	int DEF_AUDIO_MIN_BUF_SZ = 2000;
	/**
	 * Uses the same numbers as AUDIO_TRACK_STARTED and AUDIO_TRACK_STOPPED: audioStart sets 2,
	 * stopPlay sets 3, and the run loop plays only at 2.
	 */
	int status;
	int AUDIO_TRACK_STATUS = AUDIO_TRACK_NOT_CREATED;
	




	
	public void SetAudioVolume(float SpeakerVolume){
		 // Clamps to 0..1, so 1.5 becomes 1.0; the track is changed only while AUDIO_TRACK_STATUS
		 // is CREATED.
		 if(SpeakerVolume <0.0f) SpeakerVolume = 0.0f;
	     else if(SpeakerVolume>1.0f) SpeakerVolume = 1.0f;
				
		if(AUDIO_TRACK_STATUS == AUDIO_TRACK_CREATED)
			myAudioTrack.setStereoVolume(SpeakerVolume, SpeakerVolume);
	}
	
	boolean keepRunning = true;
	private btChannel channel=null;
	
	public void setChannel(btChannel ch) {
		channel = ch;
	}

	public DallevioAudio() {
		audioBuf0 = new byte[AUDIO_BUFSIZE];
		audioBuf1 = new byte[AUDIO_BUFSIZE];
		
		silentSound = new byte[AUDIO_SILENT_LEN];
		
		for(int i=0;i<AUDIO_SILENT_LEN;i++)
		{
			silentSound[i]=0;
		}
	    
		
		if(AUDIO_TRACK_STATUS ==AUDIO_TRACK_NOT_CREATED ){
			setupAudio();
			AUDIO_TRACK_STATUS = AUDIO_TRACK_CREATED;
		}
	}
	
	/**
	 * Hands the buffer being filled to the run loop and, if it holds data, makes the other buffer
	 * the fill target, so saveAudioFrame never writes into the bytes being played; with curPos 0
	 * nothing swaps and len is 0.
	 */
	public synchronized void readAudioData(){

		
		if(curBuf==0){
			audioBuf = audioBuf0;
		}
		else {
			audioBuf = audioBuf1;
		}

		len = curPos;

		if(curPos>0) {
			curBuf = 1-curBuf;
		}
		
		curPos = 0;
			
	}
	
	int playTimestamp, playSampleLen, totalPlaySample;

	@Override
	public void run() {
		while(keepRunning) {

			// Blocks on this object's monitor until notified or interrupted; terminateAndWait
			// interrupts to end the wait.
			if(status!=2) {
				synchronized(this) {	
					try {
						wait();
					}catch(InterruptedException e){}
				}
			}
			
			if(status==2 && keepRunning){
				readAudioData();
				if(len>0) {
					// If samples were written but the head reads 0, the track is stopped and
					// played again.
					if(totalPlaySample >0 && myAudioTrack.getPlaybackHeadPosition()==0){
						Log.d(TAG,"Head position change to 0 retart audio engine");
						myAudioTrack.stop();
						myAudioTrack.play();
					}
					
					playTimestamp = bufTimestamp;
					// Two bytes per 16-bit mono sample, so 3200 bytes count as 1600 samples.
					playSampleLen = len/2;
					totalPlaySample += playSampleLen;
					myAudioTrack.write(audioBuf, 0, len);					
				}
				else {// no data yet, wait briefly
					try {
						sleep(30);
					}catch(InterruptedException e) {} ;
						
				}
			}
			

		}
		LOG.D("audio channel terminated!");
	}
	
	public synchronized void setAudioFreq(int freq){
		Log.d("WHS", "java audio change freq from " + DEF_AUDIO_FREQ + "  to " + freq);
		// A new rate needs a new track; any buffered bytes are dropped, and a track that was
		// playing is replaced by a playing one.
		if(DEF_AUDIO_FREQ!=freq) {
			if(myAudioTrack!=null) {
				myAudioTrack.stop();
				myAudioTrack.release();
			}
			DEF_AUDIO_FREQ = freq;
			curPos = 0;curBuf = 0;
			// setupAudio reads DEF_AUDIO_FREQ, so the field has to be updated first.
			setupAudio();
			if(status==2)
				myAudioTrack.play();
			
		}
	}
	
	public void terminateAndWait() {
		// Clearing the flag before interrupting lets a loop woken from wait or sleep leave instead
		// of going round again.
		keepRunning = false;
		this.interrupt();		
		
		if(myAudioTrack!=null) {
			myAudioTrack.stop();
			myAudioTrack.release();
		}
		
		
		try {
			Thread.sleep(100);
			join();
		}catch(InterruptedException e) {} ;
		
		
		AUDIO_TRACK_STATUS = AUDIO_TRACK_NOT_CREATED;	
		myAudioTrack = null;
	}
	
	private void setupAudio() {
		int intSize = android.media.AudioTrack.getMinBufferSize(DEF_AUDIO_FREQ,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, 
						AudioFormat.ENCODING_PCM_16BIT);
			
			myAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
											DEF_AUDIO_FREQ, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
					                                		AudioFormat.ENCODING_PCM_16BIT, 
					                                		intSize,
					                                		AudioTrack.MODE_STREAM);
			
			//Setting Volume to 1
			myAudioTrack.setStereoVolume(1.0f, 1.0f);
			
			myAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener(){

				@Override
				public void onMarkerReached(AudioTrack myAudioTrack) {
					// channel must have been set through setChannel before a marker is reached.
					channel.onChannelEvent(207, 0, 0);
				}

				@Override
				public void onPeriodicNotification(AudioTrack myAudioTrack) {
				}
				
			});
			
	}

	public synchronized void saveAudioFrame(ByteBuffer buffer, int len, int timestamp) {

		// A local, since the field audioBuf is the buffer the run loop is playing.
		byte []fillBuf;
		if(curBuf==0){
			fillBuf = audioBuf0;
		}
		else {
			fillBuf = audioBuf1;
		}
		
		// Copies at most the space left: with curPos 127000 and len 2000, only 1000 bytes are
		// taken and the rest of the ByteBuffer stays unread.
		int remainLen = AUDIO_BUFSIZE-curPos;
		if(remainLen>len) remainLen=len;
		
		buffer.get(fillBuf, curPos, remainLen);
		

		// The timestamp belongs to the buffer's first byte, which the sync math relies on.
		if(curPos ==0) {	// new buffer, update timestamp
			bufTimestamp = timestamp;
		}
		
		
		curPos += remainLen;
	}

	public void setAudioNotificationMarker(int len){
		if(myAudioTrack!=null)
			myAudioTrack.setNotificationMarkerPosition(len);

	}
	
	public void syncStart() {
		if(myAudioTrack!=null) {
			myAudioTrack.stop();
			// Resetting buffers and sample counters restarts the position math from head position
			// 0.
			curPos = 0; curBuf = 0;
			playSampleLen = 0;
			totalPlaySample = 0;
		}
	}
	public void audioStart(){
		if(myAudioTrack!=null) {
			status=2;
			myAudioTrack.play();
		}
	}	
	public void stopPlay(){
				
			status=3;
			// flush drops queued data; stop is called only if the track reports STATE_INITIALIZED.
			myAudioTrack.flush();
			Log.d(TAG,"Stopping Audio.Audio track state is : -"+ Integer.toString(myAudioTrack.getState()));
			if(myAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					myAudioTrack.stop();
			}
	}

	public void syncVideoAt(int curTime) {
		int pos = 0;
		int currentPlayPos = 0;
		
		// Start sample of the last written chunk plus elapsed time in samples: totalPlaySample
		// 16000, playSampleLen 4000, playTimestamp 1000, curTime 1500 at 8000 Hz gives 12000 +
		// 4000 = 16000; if the head has reached it, event 207 fires now, otherwise onMarkerReached
		// fires it later.
		pos = totalPlaySample - playSampleLen;
		pos += ((curTime-playTimestamp)*DEF_AUDIO_FREQ)/1000;
		currentPlayPos = myAudioTrack==null?0:myAudioTrack.getPlaybackHeadPosition();
		
		if(pos<=currentPlayPos) { // shoot directly
			
			channel.onChannelEvent(207, 0, 0);

		}
		else {
				myAudioTrack.setNotificationMarkerPosition(pos);
		}

	}


	public int currentTimestamp() {
		int currentOffset,sampleOffset,curTime;
		currentOffset = myAudioTrack.getPlaybackHeadPosition();
		// Inverse of syncVideoAt: with the numbers above and head 14000, the offset is 2000
		// samples and the result 1000 + 250 = 1250.
		sampleOffset = currentOffset - (totalPlaySample - playSampleLen);
		curTime = playTimestamp + (sampleOffset*1000)/DEF_AUDIO_FREQ;
		
		return curTime;
	}
}
