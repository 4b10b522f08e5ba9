/*
 * Wires the replay seek bar, play/pause button and mute button to channel commands and to
 * ReplayController. Play state is kept twice: isPlaying per instance decides what a tap does,
 * while ReplayController reads and sets the static playState, playEnded and thumbnail. A seek sets
 * a progress floor, so position reports below the seek target do not pull the bar back. A Handler
 * runs the delayed tasks that release the seek lock and pause after a one-frame play.
 */
package com.dallevio.looxcieapp.android;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ReplayCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ReplayJumpCommand;

public class ReplayControls {

    /**
     * Created without a Looper argument, so posted tasks run on the thread that constructed this
     * object.
     */
    private Handler mHandler = new Handler();
    private ReplayController controller;
    private ImageView mPlay;
    private ImageView mute;
    private ReplayActivity parent;
    public static boolean playState;
    public static boolean playEnded;
    public static DallevioThumbnail thumbnail;
    private boolean isPlaying;
    /**
     * Lowest progress that onProgressUpdate accepts; a seek sets it and resetSeek sets it back to
     * 0.
     */
    private int seekedProgress;
    private SeekBar mSeek;
    private boolean seekbarTouched;
    private Runnable seekTouchRelease;
    private Runnable framePause;

    public ReplayControls(ReplayController controller, ReplayActivity parent){
        this.controller = controller;
        this.parent = parent;

        mSeek = (SeekBar) parent.findViewById(R.id.seek_replay);
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // jump sends the position and then plays. seekbarTouched stays true for 3000 ms
                // afterwards, so reports that arrive right after the jump are ignored.
                seekedProgress =seekBar.getProgress();
                jump(seekBar.getProgress());

                mHandler.postDelayed(seekTouchRelease = new Runnable()
                {
                    public void run() {
                        seekbarTouched = false;
                    }
                },3000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels a pending release from an earlier drag so it cannot clear the flag
                // during this touch.
                mHandler.removeCallbacks(seekTouchRelease);
                seekbarTouched = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        mPlay = (ImageView) parent.findViewById(R.id.play);
        mPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isPlaying){
                    pause();
                }else{
                    play();
                }
            }
        });

        mute = (ImageView) parent.findViewById(R.id.replay_mute);
        mute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.muteReplay();
            }
        });

    }



    private void pause(){
        isPlaying = false;
        playState = isPlaying;
        DallevioCommand command = new ReplayCommand(parent.getChannelExecutor(), 34835);
        command.execute();
        mPlay.setImageResource(R.drawable.media_play);
    }

    private void play(){
        // Cancels any pending one-frame pause so it cannot stop the playback just started.
        mHandler.removeCallbacks(framePause);
        isPlaying = true;
        playState = isPlaying;
        mPlay.setImageResource(R.drawable.media_pause);
        // Once the clip has ended the stream is stopped, so play restarts it from the saved
        // thumbnail instead of sending ReplayCommand 34834.
        if(playEnded){
            controller.startReplay(thumbnail);
            controller.requestToOpenShutter();
        }
        else{
            DallevioCommand command = new ReplayCommand(parent.getChannelExecutor(), 34834);
            command.execute();
        }
    }

    private void jump(int position){
        DallevioCommand command = new ReplayJumpCommand(parent.getChannelExecutor(), position);
        command.execute();
        play();
    }

    public void hideControls(){
    }

    public void showControls(int maxProgress){
        // Only sets the flag, with no command sent, so the next tap on the button pauses.
        setPlaying(true);
        setMaxProgress(maxProgress);
    }

    public void onProgressUpdate(int progress){
        // Example: after a seek to 30, reports of 28 or 29 are dropped and 30 or more move the
        // bar; while the bar is touched, all reports are dropped.
        if(!seekbarTouched && progress >= seekedProgress){
            mSeek.setProgress(progress);
        }
    }

    public void setMaxProgress(int max){
         mSeek.setMax(max);
    }

    public void setPlaying(boolean isPlaying){
        this.isPlaying = isPlaying;
    }

    public void onTouched(){

    }

    public void setReplayInfo(String text){

    }

    public void setReplayViewfinderInfo(ViewerInfo info){

    }

    public void enableMuteButton(ViewerInfo info){
        if(info.isMicMute()){
            mute.setImageResource(R.drawable.button_mute_off_new);
        }else{
            mute.setImageResource(R.drawable.button_mute_new);
        }
    }

    public void playFrame(){
        // Acts only when paused: it plays, then pauses 1000 ms later, unless a later play call
        // cancels that pause.
        if(!isPlaying){
            play();
            mHandler.postDelayed(framePause = new Runnable()
            {
                public void run() {
                    pause();
                }
            },1000);
        }
    }

    public void setPlayPause(){
        // Applies the static playState, so each call sends a play or a pause command.
        if(playState){
            play();
        }else{
            pause();
        }
    }

    public void resetSeek(){
        seekedProgress = 0;
    }
}
