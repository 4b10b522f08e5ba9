/*
 * Coordinates replay of a recorded clip for a ReplayActivity. It fills the shared ViewerInfo from
 * a thumbnail, starts and stops the ViewerTemplate stream, and sends channel commands for
 * decoding, volume, AV control, receive buffer and timers. The lifecycle calls re-read ViewerInfo
 * from DallevioServiceConnection and write it back, so that object is the state kept across pause,
 * resume and configuration changes. Template callbacks report flow start, end and errors, and a
 * flow ending in state 34833 marks the replay active. ReplayControls owns the buttons and seek bar
 * and shares play state through its static fields.
 */
package com.dallevio.looxcieapp.android;

import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.commands.AVControlCommand;
import com.dallevio.looxcieapp.android.streaming.commands.AudioVolumeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DecodeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetViewerRecvBufferSize;
import com.dallevio.looxcieapp.android.streaming.commands.ViewerTimerCommand;
import com.dallevio.looxcieapp.android.templates.BaseTemplate;
import com.dallevio.looxcieapp.android.templates.Result;
import com.dallevio.looxcieapp.android.templates.ViewerTemplate;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import org.json.JSONException;

/**
 * Drives replay playback for ReplayActivity. It starts and stops the viewer template, keeps the
 * shared ViewerInfo in DallevioServiceConnection in step, and reacts to template flow events.
 */
public class ReplayController implements BaseTemplate.ITemplateEvents {

    private ReplayActivity parent;

    private ViewerTemplate rTemplate;
    private ReplayControls replayControls;
    /**
     * True only between starting a stream and stopping or pausing it; while it is false, flow
     * callbacks show no progress or error dialogs.
     */
    private boolean enableDialog;
    private ViewerInfo info;
    private  MyGLSurfaceView myDrawable;
    /**
     * openShutterFlag asks renderImage to hide the shutter, and shutterOpened records that it
     * already has; closeShutter clears both.
     */
    private boolean openShutterFlag = false;
    private boolean shutterOpened = false;

    public ReplayController(ReplayActivity parent){
        this.parent = parent;
        this.rTemplate = ViewerTemplate.getInstance(parent.getExecutor(), parent.getChannelExecutor(), this);
        this.replayControls = new ReplayControls(this, parent);
        this.info = DallevioServiceConnection.getInstance().getViewerInfo();
    }

    public void onResume(){
        // The buffer size is sent first. If the saved info has a user and is still active, decode
        // and volume go back to value 1 and timer 1089 starts, the same timer code startReplay
        // uses.
        setViewerRecvBufSize();
        info = DallevioServiceConnection.getInstance().getViewerInfo();
        if(info.getUsername() != null && info.isActive()){
            onViewerBackground(1);
            startViewerTimer(1089);
        }

    }

    public void onConfigurationChanged() {
        info = DallevioServiceConnection.getInstance().getViewerInfo();

        updateReplayDetails();
        setReplayMic();
        replayControls.setPlayPause();
        // When paused, playFrame plays for one second and then pauses, so a frame is drawn after
        // the view is rebuilt.
        if(!ReplayControls.playState){

            replayControls.playFrame();
        }

    }


    public void startReplay(DallevioThumbnail thumb){
        // Order matters: any running stream is stopped before the info is overwritten with the new
        // clip. playEnded is cleared so a later play resumes instead of restarting. getClipTime
        // must parse as an integer, or parseInt throws before streaming starts.
        startViewerTimer(1089);

        info = DallevioServiceConnection.getInstance().getViewerInfo();

        setAVControl(0);

        if(info.isActive()){
            stopViewStreaming();
        }

        info.setType(thumb.getType());
        info.setUniqueID(thumb.getUniqueID());
        info.setReplayDuration(thumb.getTimeAsText());
        info.setReplayDate(SideKickUtilities.getCurTime(thumb.getStartTime()));
        info.setReplayLength(Integer.parseInt(thumb.getClipTime()));
        replayControls.onProgressUpdate(0);
        ReplayControls.thumbnail = thumb;
        ReplayControls.playEnded = false;

        startReplayViewStream(thumb.getUsername(), thumb.getStreamId(), thumb.getStreamUri(), thumb.getTimestamp(), thumb.getDisplayUserName(), thumb.getTitle());
    }

    public void startReplayViewStream( String userName, String sid, String suri, String timestamp, String displayUserName, String broadcastTitle){
        // The template gets the replay data before it starts. enableDialog is set before
        // startViewStream so the flow-begin callback can show the activity's progress, and the
        // info is published after the start.
        rTemplate.prepare();
        rTemplate.setReplayData(sid, suri, userName, timestamp);
        enableDialog = true;
        startViewStream();
        info.setUsername(userName);
        info.setStreamID(sid);
        info.setStreamURI(suri);
        info.setReleased(false);
        info.setDisplayUsername(displayUserName);
        info.setBroadcastTitle(broadcastTitle);
        DallevioServiceConnection.getInstance().setViewerInfo(info);
    }

    public void onMessageReceived(Message msg) throws JSONException {
        // Every message goes through the template first. Only code 33039 is acted on here, and a
        // nonzero return code clears the shared ViewerInfo.
        Result result = rTemplate.handleResponse(msg);
        switch(msg.what){

            case 33039:
                if(result.getReturnCode() != 0){
                    DallevioServiceConnection.getInstance().setViewerInfo(null);
                }
                break;
            default:
                break;
        }
    }

    public void onReset() {
        if(info != null && info.isActive()){
            stopViewStreaming();
        }
    }

    public void onReplayEnd() {
        // Acts only on an active replay. The controls are set to paused, and the seek floor and
        // bar go back to 0. playEnded is set so the next play calls startReplay again, and then
        // the stream is stopped.
        if(info!=null && info.isActive()){
            setPlayState(false);
            replayControls.setPlayPause();
            replayControls.resetSeek();
            onReplayTimeChanged(0);
            ReplayControls.playEnded = true;
            stopViewStreaming();
        }
    }

    public void onReplayTimeChanged(int progress){
        // Divides by 1000, so 45500 shows as 45 on the seek bar.
        replayControls.onProgressUpdate(progress / 1000);
    }


    private void stopViewStreaming(){
        // enableDialog is cleared first, so any flow callback after this point skips the dialogs.
        enableDialog = false;
        closeShutter();
        rTemplate.stopReplay();
        info.setActive(false);
    }

    /**
     * Method which reads Viewer Receive buffer size from settings, converts it to millis and sets the value to backend.
     */
    private void setViewerRecvBufSize()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SidekickApp.getAppContext());
        String bufferSize = prefs.getString("pref_receive_buffer", parent.getString(R.string.default_receive_buffer));
        // Fallback used when the stored text does not parse as a float. For example, "1.5" sends
        // 1500, while unreadable text sends 1200.
        float multiplier = 1.2f;
        try
        {
            multiplier = Float.parseFloat(bufferSize);
        }
        catch (Exception e) {;}

        DallevioCommand command = new SetViewerRecvBufferSize(parent.getChannelExecutor(),(int)(1000 * multiplier));
        command.execute();
    }

    public void onPause() {
        enableDialog = false;
        // The info is saved before stopping, and stopViewStreaming then marks it inactive. For an
        // active replay, decode and volume get value 0 and timer 1088 starts.
        DallevioServiceConnection.getInstance().setViewerInfo(info);
        if(info.isActive()){
            onViewerBackground(0);
            startViewerTimer(1088);
            stopViewStreaming();
        }
    }
    private void onViewerBackground(int background){
        // Skipped entirely when there is no channel executor; otherwise the same value goes to
        // both the decode and the volume command.
        if (parent.getChannelExecutor() != null) {
            DallevioCommand command = new DecodeCommand(parent.getChannelExecutor(), background);
            command.execute();
            DallevioCommand volumeCmd = new AudioVolumeCommand(parent.getChannelExecutor(),background);
            volumeCmd.execute();
        }
    }

    private void startViewStream(){
        rTemplate.prepare();
        rTemplate.start();
    }

    @Override
    public void onFlowBegin(BaseTemplate template) {
        if(enableDialog){
            parent.onBegin();
        }
    }

    @Override
    public void onFlowEnd(BaseTemplate template) {
        // parent.onEnd runs on every flow end, but only state 34833 marks the info active, shows
        // the details and publishes it.
        parent.onEnd();
        if(template.getState() == 34833){
            info.setActive(true);
            updateReplayDetails();
            DallevioServiceConnection.getInstance().setViewerInfo(info);
        }
    }

    @Override
    public void onFlowError(BaseTemplate template, Result result) {
        // Errors are shown only while enableDialog is set. Event code 33039 gets the fixed
        // not-invited message, and other codes show the result's own text.
        if(enableDialog){
            parent.onEnd();
            switch(result.getEventCode()) {
                case 33039 :
                    AlertManager.showError(parent, parent.getString(R.string.view_stream_not_invited), parent.getString(R.string.error_title));
                    break;
                default :
                    AlertManager.showError(parent, result.getErrorMessage(), parent.getString(R.string.error_title));
                    break;

            }
        }
    }

    @Override
    public void onStateChanged(BaseTemplate template) {
        if(!enableDialog){
            return;
        }
    }

    public void updateReplayDetails(){
        // Needs an active info. It requests the shutter to open so the next renderImage hides it,
        // sizes the seek bar to the replay length, and sets decode and volume back to value 1.
        if(info != null && info.isActive()){
            requestToOpenShutter();
            replayControls.showControls(info.getReplayLength());
            String displayText = String.format(parent.getString(R.string.label_replay_info), info.getUsername(),  info.getReplayDate(), info.getReplayDuration());
            replayControls.setReplayInfo(displayText);
            replayControls.setReplayViewfinderInfo(info);
            rTemplate.prepare();
            onViewerBackground(1);
        }
    }

    public void muteReplay(){

        info = DallevioServiceConnection.getInstance().getViewerInfo();
        // Toggles the stored mute flag and updates the button; a muted result sends volume 0 and
        // an unmuted one sends 1.
        boolean mic = (info.isMicMute())?false:true;
        int volume = (!mic) ? 1 : 0;
        info.setMicMute(mic);
        DallevioServiceConnection.getInstance().setViewerInfo(info);
        replayControls.enableMuteButton(info);
        DallevioCommand command = new AudioVolumeCommand(parent.getChannelExecutor(), volume);
        command.execute();
    }

    public void setReplayMic(){
        info = DallevioServiceConnection.getInstance().getViewerInfo();
        // Reapplies the stored flag without changing it: muted sends volume 0, otherwise 1.
        boolean mic = info.isMicMute();
        int volume = 1;
        if(mic){
            volume = 0;
        }
        info.setMicMute(mic);
        DallevioServiceConnection.getInstance().setViewerInfo(info);
        replayControls.enableMuteButton(info);
        DallevioCommand command = new AudioVolumeCommand(parent.getChannelExecutor(), volume);
        command.execute();
    }



    private void setAVControl(int control){
        DallevioCommand command = new AVControlCommand(parent.getChannelExecutor(),0,control);
        command.execute();
    }

    private void closeShutter(){
        // Shows the shutter layout and clears both flags, so renderImage keeps it shown until
        // requestToOpenShutter is called again.
        ViewGroup playerViewShutterLayout = (ViewGroup) parent.findViewById(R.id.shutterviewLayout);
        playerViewShutterLayout .setVisibility(View.VISIBLE);
        shutterOpened = false;
        openShutterFlag = false;
    }

    public void requestToOpenShutter()
    {
        openShutterFlag = true;
    }

    public void renderImage() {
        // The view is looked up on each call; when it is absent, nothing is rendered and the
        // shutter is left as it is.
        myDrawable = (MyGLSurfaceView)parent.findViewById(R.id.draw);
        if(myDrawable != null){
            // Hides the shutter once per open. The request flag is then cleared, so after
            // closeShutter the shutter stays shown until a new open is requested.
            if ((!shutterOpened) && (openShutterFlag)) { // shutter not opened yet, but open is requested.
                ViewGroup playerViewShutterLayout = (ViewGroup) parent.findViewById(R.id.shutterviewLayout);
                playerViewShutterLayout.setVisibility(View.INVISIBLE);
                shutterOpened = true;
                openShutterFlag = false;
            }
            myDrawable.requestRender();
        }
    }

    private void startViewerTimer(int eventCode){
        DallevioCommand command = new ViewerTimerCommand(parent.getExecutor(), eventCode);
        command.execute();
    }

    public void setPlayState(boolean state){
        // Writes the static field shared with ReplayControls, not the controls' own isPlaying.
        ReplayControls.playState = state;
    }
}
