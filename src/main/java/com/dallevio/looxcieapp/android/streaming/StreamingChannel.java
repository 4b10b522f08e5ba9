/*
 * Dispatches events from the base channel by code: OnCommand handles events that carry two int
 * values, OnBufferCommand handles events that carry a byte payload, and OnBufferCommandTod watches
 * timed buffers for replay timestamp changes. Each event is given to the base class, to the
 * live-service callback, to the application object, or to the inherited audio thread. Going the
 * other way, schedule starts a new thread per command and feeds it back into the base class's
 * onChannelEvent, onChannelBufferEvent or setAudioVolume. The callback, stored once at
 * construction, and currentTimestamp are the only state this class adds.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.RemoteException;
import android.util.Log;

import com.dallevio.looxcieapp.android.IDallevioLiveService;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.channel.ChannelException;
import com.dallevio.looxcieapp.android.channel.btChannel;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.util.Base64Coder;

import java.nio.ByteBuffer;

/**
 * Bridges the base channel to the live service: events arriving from btChannel are either handed
 * back to the base class or forwarded to the IDallevioLiveService callback. Every callback call can
 * throw RemoteException; each is printed and dropped, so a failing service never stops dispatch.
 */
public class StreamingChannel extends btChannel implements ICommandExecutor {

	/**
	 * The base channel is built first and the callback is stored after it. No handler checks
	 * callback for null, so a null cb throws NullPointerException at the first forwarded event;
	 * the RemoteException catches do not stop that.
	 */
	public StreamingChannel(IDallevioLiveService cb) throws ChannelException {
		super();
		callback = cb;
	}

	/**
	 * CLOSE and STATUS are offsets from OPEN: 0xE000 is 57344, so CLOSE is 57345 and STATUS is
	 * 57347. OPEN+2 has no name here.
	 */
	public static final int DALLEVIO_STMEVT_OPEN 						= 0xE000;
	public static final int DALLEVIO_STMEVT_CLOSE 						= DALLEVIO_STMEVT_OPEN+1;
	public static final int DALLEVIO_STMEVT_STATUS 						= DALLEVIO_STMEVT_OPEN+3;
	/**
	 * Event codes here mix decimal values (1050 to 1146) with hex values (0x4100 and up, 0x8100
	 * and up, 0xA001 and up). Any new code must not collide with an existing one, or with the bare
	 * numbers used as case labels in OnCommand and OnBufferCommand, because a switch rejects
	 * duplicate labels.
	 */
	public static final int DALLEVIO_STMEVT_ADDVIEWER					= 1059;
	public static final int DALLEVIO_STMEVT_REMOVEVIEWER					= 1058;
	public static final int DALLEVIO_STMEVT_BSESSIONID					= 1056;	
	public static final int DALLEVIO_STMEVT_VSESSIONID					= 1057;
	public static final int DALLEVIO_STMEVT_RSESSIONID					= 1086;
	
	
	public static final int DALLEVIO_STMEVT_USER_DELETED					= 1060;
	public static final int DALLEVIO_STMEVT_PING							= 1061;
	public static final int DALLEVIO_STMEVT_PING_ASYC					= 1062;
	public static final int DALLEVIO_STMEVT_PING_REPLY					= 1063;
	public static final int DALLEVIO_STMEVT_PING_REPLY_ASYC				= 1064;
	public static final int DALLEVIO_STMEVT_QUIT							= 1065;
	public static final int DALLEVIO_STMEVT_STOPPEDVIEWING				= 1069;
	public static final int DALLEVIO_STMEVT_BEGIN_VIEWER_TIMER			= 1088;
	public static final int DALLEVIO_STMEVT_CANCEL_VIEWER_TIMER			= 1089;
	public static final int DALLEVIO_STMEVT_RETRYING						= 1090;
	public static final int DALLEVIO_STMEVT_INVITATION_ACCEPTED			= 1091;
	public static final int DALLEVIO_STMEVT_INVITATION_DENIED			= 1092;
	public static final int DALLEVIO_STMEVT_RETRYING_DONE				= 1097;
	public static final int DALLEVIO_STMEVT_RETRYING_NOW					= 1098;
	public static final int DALLEVIO_STMEVT_RETRYING_CANCELLED			= 1099;

	public static final int DALLEVIO_STMEVT_SERVER_LOG					= 1096;
	public static final int DALLEVIO_STMEVT_UPDATE_CLIP					= 1095;
	public static final int DALLEVIO_STMEVT_BROADCAST_BEGIN				= 1082;
	public static final int DALLEVIO_STMEVT_BROADCAST_END				= 1083;
	
	public static final int DALLEVIO_STMEVT_REPLAY_TIMESTAMP				= 1087;
	
	public static final int DALLEVIO_STMEVT_ADDREPLAYVIEWERS				= 1111;
	public static final int DALLEVIO_STMEVT_REMOVEREPLAYVIEWERS			= 1112;
	public static final int DALLEVIO_STMEVT_STREAM_ATTR_CHANGED			= 1110;
	public static final int DALLEVIO_STMEVT_SET_STREAM_ATTR				= 1108;
	public static final int DALLEVIO_STMEVT_GET_STREAM_ATTR				= 1109;
	public static final int DALLEVIO_STMEVT_GETLIVESTREAMLIST			= 1107;
	public static final int DALLEVIO_STMEVT_INVITEFRIEND_BY_USERID		= 1106;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_SEARCH_FRIEND		= 1105;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_GET_USER_PROFILE_INFO= 1101;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_SET_USER_PROFILE_INFO= 1102;
	public static final int DALLEVIO_STMEVT_GET_VIEWER_SUMMARY			= 1104;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_SET_PROFILE_INFO			= 0xA006;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_SET_CAMERA_INFO			= 0xA007;
	public static final int DALLEVIO_STMEVT_GET_STREAM_VIEWERS			= 1113;
	public static final int DALLEVIO_STMEVT_GET_SYSTEM_MESSAGES			= 1114;
	public static final int DALLEVIO_STMEVT_P2P_MESSAGE					= 1115; 
	public static final int DALLEVIO_STMEVT_EVENT_P2P_MESSAGE			= 1116; 
	public static final int DALLEVIO_STMEVT_JSESSION_ID					= 1117; 
	public static final int DALLEVIO_STMEVT_UNKNOWN_ASYC_MESSAGE			= 1127; 
	public static final int DALLEVIO_STMEVT_LOGIN_WITH_SN				= 1122;
	public static final int DALLEVIO_STMEVT_LINK_WITH_SN					= 1125;
	public static final int DALLEVIO_STMEVT_GET_FACEBOOK_FRIENDS_LIST	= 1124;
	public static final int DALLEVIO_STMEVT_IS_LINKED_WITH_SN			= 1126;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_GETINFO			= 0xA001;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_SET_INFO			= 0xA004;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_ACCT_STATUS		= 0xA003;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_VERIFY			= 0xA002;
	public static final int DALLEVIO_STMEVT_COMMON_CMD_PASSWORD_RESET	= 0xA005;
	
	public static final int DALLEVIO_STMEVT_USER_LOGIN_ERROR				= 1132;
	
	public static final int DALLEVIO_STMEVT_PUBLIC_LIVE_STREAMS			= 1139;
	public static final int DALLEVIO_STMEVT_MOBILE_TRACK					= 1141;
	public static final int DALLEVIO_STMEVT_SET_VIEW_STATS				= 1142;
	
	public static final int DALLEVIO_STMEVT_REGISTER						= 0x8100;
	public static final int DALLEVIO_STMEVT_USERLOGIN					= 0x8101;
	public static final int DALLEVIO_STMEVT_USERLOGIN_STATUS				= 0x0002;
	public static final int DALLEVIO_STMEVT_CHANGEPASSWORD				= 0x8102;
	public static final int DALLEVIO_STMEVT_INVITEFRIEND					= 0x8105;
	public static final int DALLEVIO_STMEVT_DELETEFRIEND					= 0x8106;
	public static final int DALLEVIO_STMEVT_FRIENDACCEPT					= 0x8108;
	public static final int DALLEVIO_STMEVT_FRIENDDENY					= 0x8109;
	public static final int DALLEVIO_STMEVT_GETFRIENDLIST				= 0x8107;
	public static final int DALLEVIO_STMEVT_STARTBROADCAST				= 0x810B;
	public static final int DALLEVIO_STMEVT_STOPBROADCAST				= 0x810C;
	public static final int DALLEVIO_STMEVT_AUTHBROADCAST				= 0x810A;
	public static final int DALLEVIO_STMEVT_ADDVIEWERS					= 0x810D;
	public static final int DALLEVIO_STMEVT_REMOVEVIEWERS				= 0x810E;
	public static final int DALLEVIO_STMEVT_VIEWSTREAM					= 0x810F;
	public static final int DALLEVIO_STMEVT_STOPVIEWSTREAM				= 0x8110;
	public static final int DALLEVIO_STMEVT_USERLOGOUT					= 0x8111;
	public static final int DALLEVIO_STMEVT_USERSTATUS					= 0x8112;
	public static final int DALLEVIO_STMEVT_DISPLAYVIEWER				= 0x8114;
	public static final int DALLEVIO_STMEVT_SETAVCONTROL					= 0x8119;
	public static final int DALLEVIO_STMEVT_GETINVITEMSGS				= 0x8118;
	public static final int DALLEVIO_STMEVT_BROADCAST_TIMEDOUT			= 0x8117;
	public static final int DALLEVIO_STMEVT_GETCONTACTLIST				= 0x8120;
	public static final int DALLEVIO_STMEVT_SESSIONID					= 0x8115;
	
	public static final int DALLEVIO_STMEVT_ADDNONLOOXCIEVIEWERS			= 0x8122;
	public static final int DALLEVIO_STMEVT_REMOVENONLOOXCIEVIEWERS		= 0x8123;
	public static final int DALLEVIO_STMEVT_FRIENDSPAM					= 0x8116;
	
	public static final int DALLEVIO_STMEVT_THUMBNAIL					= 0x4102;
	public static final int DALLEVIO_STMEVT_SELFTHUMBNAIL				= 0x4105;
	//user to user chat message 
	public static final int DALLEVIO_STMEVT_BROADCAST_TEXTCHAT			= 0x4103;
	public static final int DALLEVIO_STMEVT_VIEWER_TEXTCHAT				= 0x4104;
	public static final int DALLEVIO_STMEVT_FRIENDINVITATION				= 0x4100;
	public static final int DALLEVIO_STMEVT_FRIENDSTATUS					= 0x4101;
	//User Status
	public static final int DALLEVIO_STMEVT_USER_NOT_VERIFIED			= 1130;
	public static final int DALLEVIO_STMEVT_FB_USER_NOT_VERIFIED			= 1146;
	public static final int DALLEVIO_STMEVT_NO_PASSWORD					= 1135;
	
	/**
	 * This is the only constant typed byte. The others are int.
	 */
	public static final byte DALLEVIO_STMEVT_BCAST_LIVE					= 0x01;
	public static final int DALLEVIO_STMEVT_BCAST_STATUS					= 0x0A;
	public static final int DALLEVIO_STMEVT_SETSTRM_VIDQUALITY			= 0x8825;
	public static final int DALLEVIO_STREAMINGSERVER_BACK				= 0x8827;
	public static final int DALLEVIO_STREAMINGSERVER_QUESTIONABLE		= 0x8826;
	
	//throttling video events
	public static final int DALLEVIO_STMEVT_THROTTLING_VIDEO				= 0x8810;
	public static final int DALLEVIO_STMEVT_OPENVIEWER					= 0x8807;
	public static final int DALLEVIO_STMEVT_CLOSEVIEWER					= 0x8809;
	public static final int DALLEVIO_STMEVT_SETVIEWER_BUFSIZE			= 0x4112;
	public static final int DALLEVIO_STMEVT_SETVIEWER_DECODING			= 0x4113;

	public static final int DALLEVIO_STMEVT_AC_VIEWER_TO_BCASTOR			= 0x410A;
	public static final int DALLEVIO_STMEVT_AC_VIEWER_STRTO_BCASTOR		= 0x4114;
	public static final int DALLEVIO_STMEVT_AC_VIEWER_TO_ALL				= 0x410B;
	public static final int DALLEVIO_STMEVT_BCASTOR_RECV_AC				= 0x410C;
	public static final int DALLEVIO_STMEVT_BCASTOR_STRAC_START			= 0x4115;
	public static final int DALLEVIO_STMEVT_VIEWER_RECV_AC				= 0x410D;
	public static final int DALLEVIO_STMEVT_VIEWER_AVCTRL_CHANGE			= 0x410F;
	public static final int DALLEVIO_STMEVT_VIEWER_BUFFERING_START		= 0x4110;
	public static final int DALLEVIO_STMEVT_VIEWER_BUFFERING_END			= 0x4111;
	public static final int DALLEVIO_STMEVT_CMD_AC_PKTLOSS				= 0x4118;
	
	public static final int DALLEVIO_STMEVT_BCASTOR_STRRECV_AC			= 0x4116;	
	public static final int DALLEVIO_STMEVT_SET_DEBUGMODE 				= 0x4117;
	public static final int DALLEVIO_STMEVT_DEBUGINFO 					= 0x8817;
	
	public static final int DALLEVIO_STMEVT_OPENBCASTOR	  				= 0x8808;
	public static final int DALLEVIO_STMEVT_SET_BCASTSTRMID				= 0x8803;
	public static final int DALLEVIO_STMEVT_CLOSEBCASTOR	  				= 0x880A;
	public static final int DALLEVIO_STMEVT_SETJSONID					= 0x8801;
	public static final int DALLEVIO_STMEVT_SET_BCAST_THUMBNAILURI		= 0x881E;
	
	public static final int DALLEVIO_STMEVT_OPENREPLAY 					= 0x8811;
	public static final int DALLEVIO_STMEVT_PLAY 						= 0x8812;
	public static final int DALLEVIO_STMEVT_PAUSE 						= 0x8813;
	public static final int DALLEVIO_STMEVT_REPLAY_JUMP					= 0x8814;
	public static final int DALLEVIO_STMEVT_REPLAY_DONE					= 0x8815;
	
	public static final int DALLEVIO_STMEVT_CMD_BCASTOR_MUTE_CHANGE		= 0x8816;
	/**
	 * These two are small values, not event IDs, and they equal other constants such as
	 * DALLEVIO_STMEVT_BCAST_LIVE (1). They cannot share a switch with those constants.
	 */
	public static final int DALLEVIO_STMEVT_CMD_BCASTOR_MUTE_ON			= 0x01;
	public static final int DALLEVIO_STMEVT_CMD_BCASTOR_MUTE_OFF			= 0x02;
	public static final int DALLEVIO_STMEVT_SET_VIEWERSTRMID				= 0x8805;
	
	public static final int DALLEVIO_STMEVT_SETBESTLIPSYNC				= 0x8406;
	public static final int DALLEVIO_STMEVT_NETSTATS						= 0x8402;
	public static final int DALLEVIO_STMEVT_PING_RESPONSE				= 0x8401;
	public static final int DALLEVIO_STMEVT_PACKETDROP_SETTING			= 0x8411;

	public static final int DALLEVIO_STMEVT_DIAGNOSIS_INTERVAL			= 0x8405;

	public static final int DALLEVIO_STMEVT_OPEN_THUMBNAIL_CHANNEL		= 0x8818;
	public static final int DALLEVIO_STMEVT_REGISTER_THUMBNAIL			= 0x8819;
	public static final int DALLEVIO_STMEVT_UNREGISTER_THUMBNAIL			= 0x881A;
	public static final int DALLEVIO_STMEVT_UNREGISTER_ALLTHUMBNAILS		= 0x881B;
	public static final int DALLEVIO_STMEVT_CLOSE_THUMBNAIL_CHANNEL		= 0x881D;
	
	public static final int DALLEVIO_STMEVT_NEED_NEON_SUPPORT 			= 0x8824;
	public static final int DALLEVIO_STMEVT_PHONE_SUPPORT_NEON			= 0x8823;
	
	public static final int DALLEVIO_STMEVT_STREAMING_SET_ORIENTATION	= 0x8822;
	public static final int DALLEVIO_STMEVT_STREAMING_RAW_AUDIO			= 0x8821;
	public static final int DALLEVIO_STMEVT_STREAMING_RAW_VIDEO			= 0x8820;
	public static final int DALLEVIO_STMEVT_VIDEO_FMT_CHANGE				= 0x881F;
	public static final int DALLEVIO_STMEVT_NOTIFY_VIEWERS				= 1136;
	public static final int DALLEVIO_STMEVT_NOT_LOGGED_IN				= 1133;
	public static final int DALLEVIO_STMEVT_CHANGE_PASSWORD				= 1134;
	public static final int DALLEVIO_EVT_GET_REPLAY_LIST					= 1137;
	public static final int DALLEVIO_STMEVT_LOGGED_IN					= 1129;
	public static final int DALLEVIO_EVT_OFFLINE_MODE					= 1138;
	public static final int DALLEVIO_STMEVT_STREAM_BROADCAST_TIMEOUT = 1144;
	public static final int DALLEVIO_STMEVT_STREAM_REPLAY_VIEWER_REMOVED = 1143;
	public static final int DALLEVIO_STMEVT_STREAM_REPLAY_VIEWER_ADDED= 1145;
	public static final int DALLEVIO_STMEVT_REPORT_ABUSE 				= 1123;
	
	public static final int	DALLEVIO_EVT_VIEW_STREAM_COUNT_CHANGED		= 1118;
	
	public static final int DALLEVIO_EVT_GET_CATEGORIES 					= 1119;
	public static final int DALLEVIO_EVT_GET_STREAM_LIST 				= 1120;
	
	public static final int DALLEVIO_STMEVT_GET_REPLAY_URL	 			= 1121;
	
	public static final int DALLEVIO_EVT_GET_CHANNEL_STREAM_LIST 		= 1140;
	
	
	public static final int DALLEVIO_LOGIN_NONE 		 					= 0x0;
	
	public static final int DALLEVIO_EVT_FRIEND_STATUS 					= 1050;
	public static final int DALLEVIO_EVT_BROADCAST_STOP 					= 1052;
	public static final int DALLEVIO_EVT_INVITATION 						= 1053;
	public static final int DALLEVIO_EVT_RELOAD							= 1055;
	
	public static final int DALLEVIO_EVT_PROGRESS 						= 1066;
	
	public static final int DALLEVIO_EVT_PROGRESS_REMAINING_TEXT			= 1084;
	
	public static final int DALLEVIO_EVT_REPLAY_COUNT					= 1085;
	
	public static final int DALLEVIO_EVTERR_EXISTS						= 0x0658;
	
	public static final int DALLEVIO_EVTERR_NETWORK						= 0x065A;
	
	public static final int DALLEVIO_EVTERR_NOCONNECT					= 0x0662;
	
	public static final int DALLEVIO_EVTERR_SOCKET_RESET					= 0x0663;
	
	public static final int DALLEVIO_EVTERR_SERVER_DOWN					= 0x0664;
	
	public static final int DALLEVIO_EVTERR_MAL_URL						= 0x0665;
	
	public static final int DALLEVIO_EVTERR_SERVICEL_NOT_AVAILABLE		= 0x0666;
	
	//Completion codes
	public static final int DALLEVIO_COMPLETION_CODE_STATUS_ONLINE					= 0x0005;
	public static final int DALLEVIO_COMPLETION_CODE_STATUS_OFFLINE					= 0x0006;
	public static final int DALLEVIO_COMPLETION_CODE_SESSION_TIMEOUT					= 0x0008;
	public static final int DALLEVIO_COMPLETION_CODE_STATUS_INVITED_VIEW				= 0x0009;
	public static final int DALLEVIO_COMPLETION_CODE_FRIENDS_ACCEPTED				= 0x000a;
	public static final int DALLEVIO_COMPLETION_CODE_FRIENDS_DENIED					= 0x000b;
	public static final int DALLEVIO_COMPLETION_CODE_ALREADY_FRIEND					= 0x000c;
	public static final int DALLEVIO_COMPLETION_CODE_STATUS_BROADCASTING				= 0x000d;
	public static final int DALLEVIO_COMPLETION_CODE_STOP_VIEW						= 0x000e;
	public static final int DALLEVIO_COMPLETION_CODE_LOGIN_FIRST						= 0x000f;
	public static final int DALLEVIO_COMPLETION_CODE_FRIENDSDELETED					= 0x0010;
	public static final int DALLEVIO_COMPLETION_CODE_BROADCASTAUTHFIRST				= 0x0011;
	/**
	 * INVALID_USER and USER_NOT_ACCEPTABLE below are both 0x0003, so a switch over completion
	 * codes can list only one of them as a case.
	 */
	public static final int DALLEVIO_COMPLETION_CODE_INVALID_USER					= 0x0003;
	public static final int DALLEVIO_COMPLETION_CODE_USER_NOT_ACCEPTABLE				= 0x0003;
	public static final int DALLEVIO_COMPLETION_CODE_INVALID_PASSWORD				= 0x0004;
	public static final int DALLEVIO_COMPLETION_CODE_TEMPORARY_USER					= 0x03E8;
	public static final int DALLEVIO_COMPLETION_CODE_NO_PASSWORD_EXISTS				= 0x03EA;
	public static final int DALLEVIO_COMPLETION_CODE_FB_NON_VERIFIED_USER			= 0x03EB;
	
	public static final int DALLEVIO_COMPLETION_CODE_DUPLICATED_INVITE_MSG			= 0x0016;
	public static final int DALLEVIO_COMPLETION_CODE_BLOCKED_USER					= 0x0017;
	public static final int DALLEVIO_COMPLETION_CODE_VERIFY_PENDING					= 0x0018;
	public static final int DALLEVIO_COMPLETION_CODE_VERIFY_CODE_MATCH				= 0x0019;
	public static final int DALLEVIO_COMPLETION_CODE_UNVERIFIED_USER					= 0x001B;
	public static final int DALLEVIO_COMPLETION_CODE_INVALID_USERNAME				= 0x001A;
	public static final int DALLEVIO_COMPLETION_CODE_INVALID_SEARCH_STRING			= 0x001f;
	public static final int DALLEVIO_COMPLETION_CODE_NO_USER_FOUND					= 0x0020;
	public static final int DALLEVIO_COMPLETION_CODE_TOO_MANY_USER_FOUND				= 0x0021;
	
	public static final int DALLEVIO_COMPLETION_CODE_REPLAY_VIEWER_ADDED				= 0x0023;
	public static final int DALLEVIO_COMPLETION_CODE_REPLAY_VIEWER_REMOVED			= 0x0024;
	
	public static final int HS_STATUS_CHANGED_PLAYING								= 1051;
	public static final int DALLEVIO_HS_DISCONNECTED									= 1080;
	
	/**
	 * Set once in the constructor and read by every forwarding branch below.
	 */
	private IDallevioLiveService callback;
	/**
	 * Starts at the int default of 0, so a first replay buffer stamped 0 produces no timestamp
	 * notification.
	 */
	private int currentTimestamp;
	
	/**
	 * Both codes below arrive with a byte payload and are handled in OnBufferCommand.
	 */
	public static final int DALLEVIO_STMCMD_STOP_STREAMING = 0x8124;
	public static final int DALLEVIO_STMCMD_UDPTHUMBNAIL	= 0x881C;
	
	@Override
	public int OnCommand(int cmd, int val1, int val2) {
		// rv stays 0 unless a branch calls super.OnCommand. Only those branches return the base
		// class's result.
		int rv=0;
		switch (cmd) {
		// These bare codes go to the base class unchanged. The separate groups that follow all do
		// the same thing.
		case 2:
			rv = super.OnCommand(cmd, val1, val2);
			break;
		case 102:
			rv = super.OnCommand(cmd, val1, val2);
			break;
		case 107:
		case 108:
		case 109:
		case 111:
		case 202:
		case 216:
			rv = super.OnCommand(cmd, val1, val2);
			break;
		// The base class processes 300 first, and only after that does the service learn the
		// channel is ready.
		case 300:
			rv = super.OnCommand(cmd, val1, val2);
			try {
				callback.onChannelReady();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case 203:
		case 1000:
		case 1015:
			rv = super.OnCommand(cmd, val1, val2);
			break;
		// These nine events pass to the service with cmd, val1 and val2 unchanged, and the base
		// class never sees them.
		case DALLEVIO_STMEVT_VIEWER_AVCTRL_CHANGE:
		case DALLEVIO_STMEVT_VIEWER_BUFFERING_START:
		case DALLEVIO_STMEVT_VIEWER_BUFFERING_END:
		case DALLEVIO_STMEVT_CMD_AC_PKTLOSS:
		case DALLEVIO_STMEVT_REPLAY_DONE:
		case DALLEVIO_STMEVT_CMD_BCASTOR_MUTE_CHANGE:
		case DALLEVIO_STMEVT_NEED_NEON_SUPPORT:
		case DALLEVIO_STMEVT_CLOSE:
		case DALLEVIO_STMEVT_STATUS:
			try {
				callback.onMessageReceived(cmd, val1, val2);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case DALLEVIO_STMEVT_BCASTOR_STRAC_START:
			// The block runs only when myAudioTrackThread exists, because synchronizing on null throws
			// NullPointerException. The order is: sync, start audio, set full volume (1.0f), then
			// wake the thread.
			if (myAudioTrackThread != null) synchronized (myAudioTrackThread) {
				myAudioTrackThread.syncStart();
				myAudioTrackThread.audioStart();
				setAudioVolume(1.0f);
				// notify() has to run while this thread holds the monitor on myAudioTrackThread,
				// or it throws IllegalMonitorStateException. That is why it sits last, inside the
				// synchronized block.
				myAudioTrackThread.notify();
			}
			break;
		// Server reachability goes straight to the application singleton rather than through the
		// callback.
		case DALLEVIO_STREAMINGSERVER_QUESTIONABLE:
			SidekickApp.getApplication().onStreamingserverDisconnected();
			break;
		case DALLEVIO_STREAMINGSERVER_BACK:
			SidekickApp.getApplication().onStreamingServerConnected();
			break;
		// Any code not listed is ignored here and returns 0.
		default:
			break;
		}
		return rv;
	}

	@Override
	protected int OnBufferCommand(int cmd, ByteBuffer bbuf, int len)
	{
		// value stays null for codes handled by the base class and for
		// DALLEVIO_STMEVT_BCASTOR_STRRECV_AC, whose buffer is never decoded.
		String value = null;
		// these commands are handled by the base channel
		if(cmd == 1031 || cmd == 1016 || cmd == 1007 || cmd == 101 || cmd == 1014
				|| cmd == 4 || cmd == 110 || cmd == 1013 || cmd == 106 || cmd == 1006)
		{
			// The base class's return value is discarded, so this method returns 0 for these codes
			// too.
			super.OnBufferCommand(cmd, bbuf, len);
		}
		else
		{
			// A copy of exactly len bytes. A negative len throws NegativeArraySizeException. A len
			// of 0 gives an empty array and an empty string.
			byte[] data = new byte[len];
			// The audio frame is left in bbuf, with its position not advanced, so saveAudioFrame
			// can read it. For that code data stays all zeros and serves only for the length
			// logged below.
			if(cmd != DALLEVIO_STMEVT_BCASTOR_STRRECV_AC)
			{
				// get advances bbuf's position by len and throws BufferUnderflowException if fewer
				// than len bytes remain. The String uses the platform default charset, which is
				// UTF-8 on Android.
				bbuf.get(data, 0, len);
				value = new String(data);
			}
			switch (cmd) {
			// The callback is told first, then the base class parses the same text. The parse
			// still runs when the callback throws RemoteException, because that exception is
			// caught.
			case 212:
			case 1018:
			case 1025:
				try {
					callback.onHeadsetMessageReceived(cmd, value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				super.processHSStatusData(value);
				break;
			// Same order as the status codes above, but the text is parsed as system info.
			case 1026:
				try {
					callback.onHeadsetMessageReceived(cmd, value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				super.processHSSystemInfo(value);
				break;
			// Both chat kinds, ping responses and network stats all reach the service through one
			// method as decoded text.
			case DALLEVIO_STMEVT_BROADCAST_TEXTCHAT:
			case DALLEVIO_STMEVT_VIEWER_TEXTCHAT:
			case DALLEVIO_STMEVT_PING_RESPONSE:
			case DALLEVIO_STMEVT_NETSTATS:
				try {
					callback.onChatTextMessage(cmd, value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
				// The raw byte copy is sent, not the decoded string, with 0 as the third argument.
				case DALLEVIO_STMEVT_SELFTHUMBNAIL:
					try {
						callback.onSelfThumbnailReceived(cmd, data, 0);
					}
					catch (RemoteException e) 
					{ 
						LOG.D("Error in processing self thumbnail");
						e.printStackTrace(); 
					}
					break;
				// postMessage and onAudioComment share one try. If postMessage throws, the audio
				// bytes are not delivered.
				case DALLEVIO_STMEVT_BCASTOR_RECV_AC:
				case DALLEVIO_STMEVT_VIEWER_RECV_AC:
					try {
						callback.postMessage(cmd);
						callback.onAudioComment(data);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				// Here bbuf still holds the unread frame, and len tells saveAudioFrame how much to
				// take. Without an audio thread the frame is dropped.
				case DALLEVIO_STMEVT_BCASTOR_STRRECV_AC:
					Log.i("####", "received audio comment ================== " + data.length);
					if(myAudioTrackThread != null)
						myAudioTrackThread.saveAudioFrame(bbuf, len, 0);
					break;
				// User status is the only payload sent through onAsynMessage.
				case DALLEVIO_STMEVT_USERSTATUS:
					try {
						callback.onAsynMessage(cmd, value);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				// These five ID and open events go to the service as decoded text.
				case DALLEVIO_STMEVT_SESSIONID:
				case DALLEVIO_STMEVT_SETJSONID:
				case DALLEVIO_STMEVT_SET_BCASTSTRMID:
				case DALLEVIO_STMEVT_SET_VIEWERSTRMID:
				case DALLEVIO_STMEVT_OPENBCASTOR:
					try {
						callback.onBufferMessageReceived(cmd,value);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				// The payload is binary, so it travels as Base64 text instead of the decoded
				// string. Three bytes become four characters, for example. The braces keep base64
				// local to this case.
				case DALLEVIO_STMCMD_STOP_STREAMING:
				{
					String base64 = new String(Base64Coder.encode(data));
					try {
						callback.onBufferMessageReceived(cmd, base64);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				}
				// Same path as the ID events above, plus a debug log line.
				case DALLEVIO_STMEVT_OPENVIEWER:
					try {
						Log.d("####", "inside TMEVT_OPENVIEWER in streamingChannel.java");
						callback.onBufferMessageReceived(cmd,value);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				// Server debug text goes to a dedicated logging method, not to
				// onBufferMessageReceived.
				case DALLEVIO_STMEVT_DEBUGINFO:
					try {
						callback.debugLogStreamingServer(value);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				// The thumbnail goes on as raw bytes. The success log line runs only if the
				// callback did not throw.
				case DALLEVIO_STMCMD_UDPTHUMBNAIL:
					try {
						callback.onThumbnailReceived(cmd, data);
						LOG.D("Thumbanil recieved over UDP");
					}
					catch (RemoteException e) 
					{ 
						LOG.D("Error in processing UDP thumbnail");
						e.printStackTrace(); 
					}
					break;
				// The payload has already been read from bbuf by this point, so an unhandled code
				// still consumes it.
				default:
						Log.i("####","In Streaming Channel Did not handle message: "+ cmd);
					break;
			}
		}
		// Returns 0 on every path, including when the base class handled the command.
		return 0;		
	}
	
	@Override
	protected int OnBufferCommandTod(int cmd, ByteBuffer bbuf, int len, int counter, int tod, int timeStamp, int tz)
	{
	// Only cmd 0 is inspected here. After that, every command, including 0, still goes to the base
	// class, and its result is returned.
	switch (cmd){
			case 0:
				// The service is told only when the timestamp changes. Starting from 0, stamps 5,
				// 5, 6 send two notifications, one for 5 and one for 6.
				if(currentTimestamp != timeStamp){
					currentTimestamp = timeStamp;
					try {
					callback.onMessageReceived(DALLEVIO_STMEVT_REPLAY_TIMESTAMP, currentTimestamp, 0);
					}
					catch (RemoteException e) { e.printStackTrace(); }
				}
				break;
			default:
				break;
		}
		return super.OnBufferCommandTod(cmd, bbuf, len, counter, tod, timeStamp, tz);
	}

	@Override
	public void schedule(final DallevioCommand command) {
		// Each branch starts a new thread and returns at once, so the order in which scheduled
		// commands run is not guaranteed.
		if (command.getType() == DallevioCommand.ExecutorType.AUDIOCOMMENTEVENT) 
		{
			Thread t = new Thread()
			{
				@Override
				public void run() {
					// This branch takes the length from param2, while the last branch uses the
					// buffer's full length. A null buffer is logged instead of dispatched.
					if (command.getCommandBuffer() != null)
						onChannelBufferEvent(command.getEventID(), command.getCommandBuffer(), command.getParam2());
					else
						Log.e("StreamingChannel", "command buffer is null and the eventId = " + String.valueOf(command));
				}
			};
			t.start();
		}
		else if (command.getType() == DallevioCommand.ExecutorType.VOLUMEEVENT) 
		{
			Thread t = new Thread()
			{
				@Override
				public void run() {
					// param1 is the volume level here. No buffer or event ID is used.
					setAudioVolume(command.getParam1());
				}
			};
			t.start();
		}
		else if (command.getType() == DallevioCommand.ExecutorType.EVENT) 
		{
			Thread t =new Thread()
			{
				@Override
				public void run() {
					// A plain event is replayed into the base class with its ID and both
					// parameters.
					onChannelEvent(command.getEventID(), command.getParam1(), command.getParam2());
				}
			};
			t.start();
		}
		else{
			// Any other type, including one not named above, is treated as a buffer event that
			// uses the whole buffer's length.
			Thread t = new Thread()
			{
				@Override
				public void run() {
					if(command.getCommandBuffer()!=null)
					onChannelBufferEvent(command.getEventID(), command.getCommandBuffer(), command.getCommandBuffer().length);
					else
						Log.e("StreamingChannel", "command buffer is null and the eventId = " + String.valueOf(command));
				}
			};
			t.start();
		}
	}
	@Override
	public void changeNetwork() {
		try {
			callback.changeNetwork();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
