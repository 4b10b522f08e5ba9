/*
 * Drives a live broadcast as a chain of asynchronous commands. Each step sends one command through
 * the headset or service executor, records its event code in currentState, and waits until
 * handleResponse receives the matching reply. start runs headset system info, broadcast
 * authentication, start broadcast and the session-ID fetch, then pushes the session ID, stream ID
 * and stream URI to the headset. stop switches the camera off, stops the broadcast and closes the
 * headset stream, while prepare and enableDubugging send display, diagnostic and packet-drop
 * commands outside that chain. One shared instance keeps the serial number, IDs and URIs between
 * replies.
 */
package com.dallevio.looxcieapp.android.templates;

import android.os.Message;
import android.util.Log;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.AuthBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.CloseBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DiagIntervalCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DisplayCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.HeadsetSystemInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.OpenBroadcasterCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PacketDropCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetBcastStreamingIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetThumbnailURICommand;
import com.dallevio.looxcieapp.android.streaming.commands.StartBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StopBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SwitchOffCameraCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SwitchOnCameraCommand;
import com.dallevio.looxcieapp.android.util.Base64Coder;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastTemplate extends BaseTemplate {

	/**
	 * Single shared instance whose fields, including currentState, persist across getInstance
	 * calls.
	 */
	private static BroadcastTemplate _broadcastTemplate;

	private String serialNumber;
	private String sessionID;
	private String thumbnailURI;
	private String streamURI;
	private String streamID;

	private String[] userList;
	private int diagInterval;
	private byte[] packetBuff;
	private static final String TAG = "Dallevio::BroadcastTemplate";

	private BroadcastTemplate(ICommandExecutor serviceExecutor,
			ICommandExecutor headsetExecutor, ITemplateEvents listener) {
		super(serviceExecutor, headsetExecutor, listener);
	}

	/**
	 * The first call builds the instance. Every call, including the first, then rebinds it through
	 * reset, so the latest caller's executors and listener handle all later steps.
	 */
	public static BroadcastTemplate getInstance(
			ICommandExecutor serviceExecutor, ICommandExecutor headsetExecutor,
			ITemplateEvents listener) {
		if (_broadcastTemplate == null)
			_broadcastTemplate = new BroadcastTemplate(serviceExecutor,
					headsetExecutor, listener);
		_broadcastTemplate.reset(serviceExecutor, headsetExecutor, listener);
		return _broadcastTemplate;
	}

	@Override
	public void start() {

		listener.onFlowBegin(this);
		executeHeadsetSystemInfoCommand();
	}

	/**
	 * setBroadcastDisplay moves currentState to 33044, so a reply still awaited from the start
	 * chain is discarded by handleResponse afterwards.
	 */
	public void prepare() {
		Log.d(TAG, "Start prepare()");
		setBroadcastDisplay();
		startDiagnosisInterval();
		startPacketDrop();
		Log.d(TAG, "End prepare()");
	}

	/**
	 * Both commands are sent back to back without waiting, and only the stop-broadcast reply
	 * (state 33036) is tracked.
	 */
	public void stop() {
		listener.onFlowBegin(this);
		switchOffCamera();
		stopBroadcast();
	}

	/**
	 * Used as the audience for both the start-broadcast and stop-broadcast commands, so it must be
	 * set before the flow reaches those steps; if never set, it stays null.
	 */
	public void setViewerList(String[] users) {
		userList = users;
	}

	@Override
	public Result handleResponse(Message message) throws JSONException {
		Log.d(TAG, "handleResponse() with code :" + message.what);

		Result result = null;
		// Stale or unexpected replies end here with a null result, so callers must handle null.
		if (currentState != message.what) {
			// Discard the result
		} else {

			result = new Result();

			switch (message.what) {
			// Takes the serial number from the shared HeadsetStatus for authenticateBroadcast and
			// sets return code 0 unconditionally.
			case 1026: {
				Log.d(TAG,
						"handleResponse() DALLEVIO_HS_GETSYSTEMINFO");

				HeadsetStatus hsStatus = HeadsetStatus.getInstance();
				hsStatus.parse((String) message.obj);

				serialNumber = hsStatus.getHeadsetSerialNum();
				result.setReturnCode(0);
				authenticateBroadcast();
				result.setNextState(currentState);
				break;
			}

			case 33034: {
				Log.d(TAG, "handleResponse() DALLEVIO_STMEVT_AUTHBROADCAST");

				// On a non-zero completion code, nextState keeps its default of 0 and no further
				// command is sent.
				result = handleAuthResponse((String) message.obj);

				if (result.getReturnCode() == 0) {
					startBroadcast();
					result.setNextState(currentState);
				}

				break;
			}

			case 33035: {
				Log.d(TAG, "handleResponse() DALLEVIO_STMEVT_STARTBROADCAST");
				result = handleStartbroadcastResponse((String) message.obj);

				if (result.getReturnCode() == 0) {
					executeGetSessionCommand();
					result.setNextState(currentState);
				}

				break;
			}
			case 33036: {
				Log.d(TAG, "handleResponse() DALLEVIO_STMEVT_STOPBROADCAST");
				Log.d("STREAMINGCHECK", "BroadcastTemplate STOPBROADCAST");
				result = handleStopbroadcastResponse((String) message.obj);

				// Only on success is the headset stream closed and the flow ended; on failure
				// currentState stays at 33036.
				if (result.getReturnCode() == 0) {
					closeBroadcasterStream();
					result.setNextState(currentState);
					listener.onFlowEnd(this);
				}	else { Log.d("STREAMINGCHECK", "Did not call closeBroadcasterStream"); }
				break;
			}
			case 1056: {
						
				Log.d(TAG, "handleResponse() DALLEVIO_STMEVT_SESSIONID");
				result = handleSessionResponse((String) message.obj);

				// Three headset commands go out back to back, each overwriting currentState, which
				// ends at 34824. Later replies for 34817 or 34819 therefore no longer match, and
				// onFlowEnd fires without waiting for them.
				if (result.getReturnCode() == 0) {
					
					executeSetSessionID();
					executeSetStreamID();
					openBroadcasterStream();
					result.setNextState(currentState);
					listener.onFlowEnd(this);
				}
				break;
			}
			}

			// Only a return code of exactly 1 reaches onFlowError; any other non-zero code is only
			// returned in the Result.
			if (result.getReturnCode() == 1) {
				listener.onFlowError(this, result);
			}

		}
		return result;
	}

	/**
	 * Sends display mode 0 only when a headset executor exists, but currentState changes either
	 * way.
	 */
	private void setBroadcastDisplay() {
		currentState = 33044;
		if (headsetExecutor != null) {
			DallevioCommand command = new DisplayCommand(headsetExecutor, 0);
			command.execute();
		}

	}

	private void switchOnCamera() {
		DallevioCommand command = new SwitchOnCameraCommand(headsetExecutor);
		command.execute();
	}

	/**
	 * First step of start; state 1026 matches the reply that carries the headset's system
	 * information as a string.
	 */
	private void executeHeadsetSystemInfoCommand() {
		currentState = 1026;
		listener.onStateChanged(this);

		DallevioCommand command = new HeadsetSystemInfoCommand(headsetExecutor);
		command.execute();
	}
	
	
	private void authenticateBroadcast() {
		currentState = 33034;

		listener.onStateChanged(this);

		DallevioCommand command = new AuthBroadcastCommand(serviceExecutor,
				serialNumber);
		command.execute();

	}

	/**
	 * Completion code 0 becomes return code 0; any other code, for example 5, becomes return code
	 * 5 with the server's message attached.
	 */
	private Result handleAuthResponse(String jsonResp) throws JSONException {
		Result result = new Result();

		Log.d(TAG, "handleAuthResponse() " + jsonResp);
		JSONObject jsonObject = new JSONObject(jsonResp);
		JsonResponse response = JSONBuilder.create(jsonObject);

		switch (response.getCompletionCode()) {
		case 0x00:
			result.setReturnCode(0);
			break;

		default:
			result.setReturnCode(response.getCompletionCode());
			result.setErrorMessage(response.getMessage());

		}

		return result;
	}

	private void startBroadcast() {

		currentState = 33035;

		listener.onStateChanged(this);

		DallevioCommand command = new StartBroadcastCommand(serviceExecutor,
				userList);
		command.execute();

	}

	public Result handleStartbroadcastResponse(String jsonResp)
			throws JSONException {
		Result result = new Result();
		Log.d(TAG, "handleStartbroadcastResponse() " + jsonResp);

		JSONObject jsonObject = new JSONObject(jsonResp);
		JsonResponse response = JSONBuilder.create(jsonObject);

		switch (response.getCompletionCode()) {
		case 0x00:
			// getString throws JSONException if StreamURI, StreamID or ThumbnailURI is missing,
			// which aborts handleResponse before the thumbnail or session-ID command is sent.
			streamURI = jsonObject.getString(JSONBuilder.JsonKey.StreamURI.getKey());
			streamID = jsonObject.getString(JSONBuilder.JsonKey.StreamID.getKey());

			thumbnailURI = null; // Setting the thumbnail to null before assigning it

			thumbnailURI = jsonObject.getString(JSONBuilder.JsonKey.ThumbnailURI.getKey());
			
			// Goes to the headset executor without changing currentState, so no reply to it is
			// tracked.
			executeSetThumbnailURICommand();
		
			result.setReturnCode(0);
			
			break;

		
		default:
			result.setReturnCode(response.getCompletionCode());
			result.setErrorMessage(response.getMessage());

		}

		return result;
	}

	/**
	 * The value 1056 serves both as the awaited state and as the argument passed to the command.
	 */
	private void executeGetSessionCommand() {
		currentState = 1056;
		listener.onStateChanged(this);
		DallevioCommand command = new GetSessionIDCommand(serviceExecutor,
				1056);
		command.execute();

	}

	private void executeSetThumbnailURICommand() {
		DallevioCommand command = new SetThumbnailURICommand(headsetExecutor,
				thumbnailURI);
		command.execute();
	}

	private Result handleSessionResponse(String jsonResp) throws JSONException {
		Result result = new Result();
			Log.d(TAG, "handleStartbroadcastResponse() " + jsonResp);

			JSONObject jsonObject = new JSONObject(jsonResp);
			JsonResponse response = JSONBuilder.create(jsonObject);

			switch (response.getCompletionCode()) {
			case 0x00:
				// The session ID arrives under the literal key "ID" and is kept as text until
				// executeSetSessionID converts it to bytes.
				sessionID = jsonObject.getString("ID");
				result.setReturnCode(0);
				break;
			default:
				result.setReturnCode(response.getCompletionCode());
				result.setErrorMessage(response.getMessage());
		}
		
		return result;
	}
	private void executeSetSessionID() {
		currentState = 34817;
		listener.onStateChanged(this);
		Log.d(TAG, "using SessionId in SetSessionID"+sessionID);
		DallevioCommand command = new SetSessionIDCommand(headsetExecutor,
				SideKickUtilities.hexStringToByteArray(sessionID));
		command.execute();
	}

	private void executeSetStreamID() {
		currentState = 34819;
		listener.onStateChanged(this);
		// streamID is the Base64 text from the start-broadcast reply, decoded to raw bytes for the
		// headset.
		DallevioCommand command = new SetBcastStreamingIDCommand(headsetExecutor,Base64Coder.decode(streamID));
		
		command.execute();
	}

	private void openBroadcasterStream() {
		currentState = 34824;
		listener.onStateChanged(this);
		DallevioCommand command = new OpenBroadcasterCommand(headsetExecutor,
				streamURI);
		command.execute();

	}
	/**
	 * Second step of stop. Its reply is matched by state 33036 and, on success, triggers
	 * closeBroadcasterStream.
	 */
	private void stopBroadcast() {

		currentState = 33036;

		listener.onStateChanged(this);

		DallevioCommand command = new StopBroadcastCommand(serviceExecutor,
				userList);
		command.execute();

	}

	private Result handleStopbroadcastResponse(String jsonResp)
			throws JSONException {
		Result result = new Result();
		Log.d(TAG, "handleStopbroadcastResponse() " + jsonResp);

		JSONObject jsonObject = new JSONObject(jsonResp);
		JsonResponse response = JSONBuilder.create(jsonObject);

		switch (response.getCompletionCode()) {
		case 0x00:

			result.setReturnCode(0);

			break;

		default:
			result.setReturnCode(response.getCompletionCode());
			result.setErrorMessage(response.getMessage());

		}

		return result;
	}
	private void closeBroadcasterStream() {
		Log.d("STREAMINGCHECK", "Inside closeBroadcasterStream");
		currentState = 34826;
		listener.onStateChanged(this);
		
		DallevioCommand command = new CloseBroadcastCommand(headsetExecutor);
		command.execute();

	}

	private void switchOffCamera() {
		DallevioCommand command = new SwitchOffCameraCommand(headsetExecutor);
		command.execute();
	}
	
	/**
	 * Passes 0 as the second argument along with diagInterval, which stays 0 until setDiagInterval
	 * is called.
	 */
	private void startDiagnosisInterval() {
		DallevioCommand command = new DiagIntervalCommand(headsetExecutor,0,
				diagInterval);
		command.execute();
	}

	public void setDiagInterval(int interval) {
		this.diagInterval = interval;
	}
	
	private void startPacketDrop() {
		// packetBuff is null until setPacketBuff is called.
		DallevioCommand command = new PacketDropCommand(headsetExecutor,packetBuff);
		command.execute();
	}
	
	public void setPacketBuff(byte[] buff) {
		this.packetBuff = buff;
	}

	/**
	 * Resends the diagnostic-interval and packet-drop commands with the current settings, leaving
	 * currentState unchanged.
	 */
	public void enableDubugging() {
		startDiagnosisInterval();
		startPacketDrop();
	}
	
	

}
