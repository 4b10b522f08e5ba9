/*
 * Drives viewing of a live or replayed stream as a chain of commands, each sent through the
 * service executor or the headset executor. start() sends a view-stream request when tn_type is 0,
 * or a replay session request when it is 1. handleResponse then continues the flow as each reply
 * message is passed in. The stream URI, stream ID and session ID are stored in fields between
 * replies, so in live mode the view-stream reply must be handled before the session reply. Each
 * step records currentState and tells the listener, which also gets flow begin, end and error
 * events.
 */
package com.dallevio.looxcieapp.android.templates;

import android.os.Message;
import android.util.Log;

import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.CloseViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DecodeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DisplayCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.OpenReplayCommand;
import com.dallevio.looxcieapp.android.streaming.commands.OpenViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetViewerStreamingIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StopAudioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StopViewStreamCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ViewStreamCommand;
import com.dallevio.looxcieapp.android.util.Base64Coder;
import com.dallevio.looxcieapp.android.util.DallevioHiPri;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invoke commands related to view stream
 */
public class ViewerTemplate extends BaseTemplate {
	
	/**
	 * Holds the one shared instance; getInstance creates it on the first call and reuses it
	 * afterwards.
	 */
	private static ViewerTemplate _viewerTemplate = null;
	private static final String TAG = "Dallevio::ViewerTemplate";

	/**
	 * Set by setStreamId and sent in both the view-stream request and the stop request.
	 */
	private String streamIdToView = null;
	/**
	 * Filled from the view-stream reply in live mode, or by setReplayData in replay mode.
	 */
	private String streamURI = null;
	/**
	 * Kept as text; executeSetStreamID Base64-decodes it before sending it to the headset, and
	 * openReplayViewerStream sends it unchanged.
	 */
	private String streamID = null;
	/**
	 * Taken from the "ID" field of the session reply, as a hex string that executeSetSessionID
	 * converts to bytes.
	 */
	private String sessionID = null;

	private String username = null;
	private String timestamp = null;
	/**
	 * Chooses the path in start(): setStreamId sets it to 0 and setReplayData sets it to 1.
	 */
	private int tn_type = 0;

	/**
	 * Stamped once the live session is set up, and zero until then; stopViewing turns it into a
	 * viewing time in whole seconds.
	 */
	private long startTime = 0;

	
	private ViewerTemplate(ICommandExecutor serviceExecutor,
			ICommandExecutor headsetExecutor, ITemplateEvents listener) {
		super(serviceExecutor, headsetExecutor, listener);		
	}

	public static ViewerTemplate getInstance(ICommandExecutor serviceExecutor,
			ICommandExecutor headsetExecutor, ITemplateEvents listener) {
		if (_viewerTemplate == null) {
			_viewerTemplate = new ViewerTemplate(serviceExecutor, headsetExecutor, listener);
		}
		// reset runs on every call, including right after construction, so the instance always
		// uses the executors and listener of the latest caller.
		_viewerTemplate.reset(serviceExecutor, headsetExecutor, listener);
		return _viewerTemplate;
	}

	/**
	 * Fills the fields that openReplayViewerStream sends. This sets tn_type to 1 so start() requests a replay session.
	 */
	public void setReplayData(String sid,String suri, String user, String timestamp) {
		this.tn_type = 1;
		// These values overwrite any URI and ID left over from an earlier live view-stream reply.
		this.streamURI = suri;
		this.streamID = sid;
		this.username = user;
		this.timestamp = timestamp;
	}

	@Override
	public void start() {
		// The flow-begin event is sent before any command, so the listener sees it even if the
		// first request fails.
		listener.onFlowBegin(this);
        if (this.tn_type == 0) {
        	startViewStream();
        } else {
        	executeGetReplaySessionCommand();
        }
	}

	@Override
	public void prepare() {
		LOG.D("Dallevio::ViewerTemplate Start prepare()");

		setViewerDisplay();

		LOG.D("Dallevio::ViewerTemplate End prepare()");

	}
	
	@Override
	public void stop() {
        LOG.D("Dallevio::ViewerTemplate stop");
		listener.onFlowBegin(this);
		closeViewerStream();
		// Closing the viewer and stopping audio on the headset come before the stop-view request
		// to the service, and the display is switched off last.
		stopAudio();
		stopViewing(false);
		stopViewerDisplay();
	}

	public void stopBySystem() {
        LOG.D("Dallevio::ViewerTemplate stop");
		listener.onFlowBegin(this);
		// Differs from stop() in two ways: it passes true to the stop request and leaves the
		// headset display as it is.
		closeViewerStream();
		stopAudio();
		stopViewing(true);
	}

	public void stopReplay() {
        LOG.D("Dallevio::ViewerTemplate stop");
		listener.onFlowBegin(this);
		// Sends only headset commands, with no stop request to the service, so no reply under code
		// 33040 follows.
		closeViewerStream();
		stopAudio();
	}
	
	/**
	 * Set the stream Id of the stream to view
	 * @param _streamId
	 */
	public void setStreamId(String _streamId) {
        LOG.D("#### setStreamId .streamIdToView  "+_streamId);

		this.streamIdToView = _streamId;
		// Switches the template back to live mode, even after earlier replay data was set.
		tn_type = 0;
	}
	
	/**
	 * Handles the responses from diffrent commands invoked
	 * @param msg Response message
	 * @return Result of the operation (error code or success code)
	 * @throws JSONException
	 */
	
	@Override
	public Result handleResponse(Message msg) throws JSONException {
        LOG.D("Dallevio::ViewerTemplate handleResponse() with code :" + msg.what);

		Result result = new Result();
		
		switch (msg.what) {
		case 33039:
			LOG.D("Dallevio::ViewerTemplate handleResponse() DALLEVIO_STMEVT_VIEWSTREAM");

			// The reply body is expected to be a JSON string in msg.obj; a body that is not JSON
			// makes the parse throw JSONException out of this method.
			result = handleStartViewResponse((String)msg.obj);
			if (result.getReturnCode() == 0) {
				// The session ID is requested only after the stream URI and ID have been stored,
				// because the steps that follow need both.
				executeGetSessionCommand();
				result.setNextState(this.currentState);			
			}
			break;
		case 1057:
			LOG.D("Dallevio::ViewerTemplate handleResponse() DALLEVIO_STMEVT_SESSIONID");
			result = handleSessionResponse((String)msg.obj);
			if (result.getReturnCode() == 0) {
				Log.d(TAG, "Dallevio sewssion ID resuklt success");
				// The headset gets the session ID and the stream ID before decoding starts and
				// before the viewer is opened with the stored URI.
				executeSetSessionID();
				executeSetStreamID();
				decodeVideo();
				openViewerStream();
				// Timed from here so that the seconds reported on stop cover only viewing after
				// set-up.
				startTime = System.currentTimeMillis();
				result.setNextState(this.currentState);
				listener.onFlowEnd(this);
			}
			break;
		case 33040:
			LOG.D("Dallevio::ViewerTemplate handleResponse() DALLEVIO_STMEVT_STOPVIEWSTREAM");
			result = handleStopViewResponse((String)msg.obj);
			if (result.getReturnCode() == 0) {				
				listener.onFlowEnd(this);
			}
			break;
		case 1086:
			LOG.D("Dallevio::ViewerTemplate handleResponse() DALLEVIO_STMEVT_RSESSIONID");
			result = handleSessionResponse((String)msg.obj);
			if (result.getReturnCode() == 0) {				
				executeSetSessionID();
				// Replay skips executeSetStreamID; openReplayViewerStream passes the stream ID
				// itself instead.
				decodeVideo();
				openReplayViewerStream();
				result.setNextState(this.currentState);
				listener.onFlowEnd(this);
			}
			break;
		default:
			break;
		}
		
		// The event code is set in every case, including codes this template does not handle.
		result.setEventCode(msg.what);
		
		// Only a return code of exactly 1 raises onFlowError; any other nonzero completion code
		// goes back to the caller without that event.
		if (result.getReturnCode() == 1) {
			listener.onFlowError(this, result);			
		}
		
		return result;
	}
	
	private void setViewerDisplay() {
		// Uses the same state as stopViewerDisplay; only the value passed to DisplayCommand
		// differs, 1 here and 0 there.
		currentState = 33044; 
		listener.onStateChanged(this);
		DallevioCommand command = new DisplayCommand(
				headsetExecutor, 
				1);
		command.execute();		
	}
	
	/**
	 * Starts the viewer. Executes ViewStreamCommand
	 */
	private void startViewStream() {
        LOG.D("Dallevio::ViewerTemplatevTEmplate::startViewStream() streamiId " + streamIdToView);

        currentState = 33039;
		listener.onStateChanged(this);
		
		DallevioCommand command = new ViewStreamCommand(
				serviceExecutor,
				this.streamIdToView);
		command.execute();
	}
	
	/**
	 * Handle the response from ViewStreamCommand. Searches the respose message for
	 * StreamURI and StreamId values. 
	 * @param response
	 * @throws JSONException
	 */
	private Result handleStartViewResponse(String response) throws JSONException {
		Result result = new Result();

        LOG.D("Dallevio::ViewerTemplate handleStartViewResponse() " + response);

		JSONObject jsonObject = new JSONObject(response);	
		JsonResponse jsonResponse = JSONBuilder.create(jsonObject);
		
		// Only completion code 0 reads the URI and ID, and getString throws JSONException if
		// either key is missing.
		switch (jsonResponse.getCompletionCode()) {
		case 0:
			this.streamURI = jsonObject.getString(
					JSONBuilder.JsonKey.StreamURI.getKey());
			this.streamID = jsonObject.getString(
					JSONBuilder.JsonKey.StreamID.getKey());
			// On Wi-Fi, the base IP of the stream URI is added to the shared HiPri instance before
			// the viewer opens that URI.
			if(SidekickApp.getConnectionType() == SidekickApp.DALLEVIO_CONN_TYPE.CONN_WIFI)
			{
				DallevioHiPri mHipriInstance = SidekickApp.getApplication().getApplicationHipriInstance();
				if(mHipriInstance != null) {
					
					mHipriInstance.addIPs(SidekickApp.getURLBaseIPAddress(streamURI));
					// If already connected to sidekick/zendo via Hipri then no need to call again as Hipri object will take care to get that
					if (mHipriInstance.getHipriState() != DallevioHiPri.HIPRI_STATE.HIPRI_STATE_CONNECTED)
						mHipriInstance.startHipriConnection();
				}
			}
			
			result.setReturnCode(0);
			break;
		default: 
			// A nonzero completion code and its message are copied into the result unchanged.
			result.setReturnCode(jsonResponse.getCompletionCode());
			result.setErrorMessage(jsonResponse.getMessage());
			break;
		}
		return result;
	}
	
	/**
	 * Executes GetSessionCommand
	 */
	private void executeGetSessionCommand() {
		currentState = 1057;
		listener.onStateChanged(this);
		
		// The code passed here, 1057, matches the handleResponse case that continues the live
		// flow; the replay request below passes 1086.
		DallevioCommand command = new GetSessionIDCommand(serviceExecutor,1057);
		command.execute();
        LOG.D("Dallevio::ViewerTemplate executeGetSessionCommand () ");
	}
	
	
	private void executeGetReplaySessionCommand() {
		currentState = 1086;
		listener.onStateChanged(this);
		
		DallevioCommand command = new GetSessionIDCommand(serviceExecutor, 1086);
		command.execute();
        LOG.D("Dallevio::ViewerTemplate executeGetSessionCommand () ");
	}

	/**
	 * Findout he Session ID from the response message
	 * @param response
	 * @throws JSONException
	 */
	private Result handleSessionResponse(String response) throws JSONException {
		Result result = new Result();

        LOG.D("Dallevio::ViewerTemplate handleSessionResponse() " + response);
		JSONObject jsonObject = new JSONObject(response);	
		JsonResponse jsonResponse = JSONBuilder.create(jsonObject);
		
		switch (jsonResponse.getCompletionCode()) {
		case 0:
			// Only the "ID" key is read.
			sessionID = jsonObject.getString("ID");
			
			result.setReturnCode(0);
			break;
		default:
			result.setReturnCode(jsonResponse.getCompletionCode());
			result.setErrorMessage(jsonResponse.getMessage());
			break;
		}
		
		return result;
	}
	
	private void executeSetSessionID() {
        LOG.D("###### viewertemplate :: executeSetSessionID()."+"SessionID " + sessionID);

		currentState = 34817;
		listener.onStateChanged(this);
		
		DallevioCommand command = new SetSessionIDCommand(headsetExecutor,
				SideKickUtilities.hexStringToByteArray(this.sessionID));
		command.execute();
	}
	
	private void executeSetStreamID() {
		currentState = 34821;
		listener.onStateChanged(this);
		
		DallevioCommand command = new SetViewerStreamingIDCommand(headsetExecutor,
				Base64Coder.decode(this.streamID));
		command.execute();		
	}

	private void openViewerStream() {
		
		currentState = 34823;
		listener.onStateChanged(this);
		
		DallevioCommand command = new OpenViewerCommand(headsetExecutor,
				streamURI);
		command.execute();		
	}	
	
	private void openReplayViewerStream() {
        LOG.D("##### viewertemplate :: openReplayViewerStream() ."+"StreamURI" + streamURI);
		currentState = 34833;
		listener.onStateChanged(this);
		
		// Sends the stream ID, the URI and the timestamp from setReplayData; the stored username
		// is not sent.
		DallevioCommand command = new OpenReplayCommand(headsetExecutor,streamID,
				streamURI, timestamp);
		command.execute();		
	}	
	
	private void decodeVideo() {
		
		currentState = 16659;
		listener.onStateChanged(this);
		
		DallevioCommand command = new DecodeCommand(headsetExecutor,
				1);
		command.execute();		
	}	
	
	private void stopViewing(boolean isBySystem) {
        LOG.D("Dallevio::ViewerTemplate viewertemplate :: stopViewing()"+" streamiId = " + streamIdToView);

		currentState = 33040;
		listener.onStateChanged(this);
		
		int total = 0;
		// The difference is cast to int and then divided by 1000, for example 90500 ms gives 90
		// seconds; if startTime is still 0, 0 is sent.
		if (startTime > 0) total =  (int) (System.currentTimeMillis() - startTime) /1000;
		
		DallevioCommand command = new StopViewStreamCommand(
				serviceExecutor,
				streamIdToView,
				isBySystem, total );// convert millis to secs
		command.execute();
	}
			
	private Result handleStopViewResponse(String response) throws JSONException {
		Result result = new Result();

		  Log.d(TAG, " handleStopBiewResponse() " + response);
		
		JSONObject jsonObject = new JSONObject(response);	
		JsonResponse jsonResponse = JSONBuilder.create(jsonObject);
		
		switch (jsonResponse.getCompletionCode()) {
		case 0:
			result.setReturnCode(0);
			break;
		default:
			result.setReturnCode(jsonResponse.getCompletionCode());
			result.setErrorMessage(jsonResponse.getMessage());
			break;
		}
		return result;
	}
	
	private void closeViewerStream() {
        LOG.D("####  viewertemplate :: closeViewerStream()");

		// Sets currentState and notifies the listener before the command is sent, as the other
		// steps do.
		currentState = 34825;
		listener.onStateChanged(this);
		
		DallevioCommand command = new CloseViewerCommand(headsetExecutor);
		command.execute();
	}

	private void stopAudio() {
		// Unlike the other steps, it leaves currentState alone and does not notify the listener.
		DallevioCommand command = new StopAudioCommand(headsetExecutor);
		command.execute();
	}

	public String getStreamId(){
		return streamIdToView;
	}

	private void stopViewerDisplay() {
		currentState = 33044;
		listener.onStateChanged(this);
		DallevioCommand command = new DisplayCommand(
				headsetExecutor, 
				0);
		command.execute();		
	}

}
