/*
 * Keeps one shared binding to a remote live-streaming service and turns app-side requests into
 * calls on its AIDL proxy. onServiceConnected stores the proxy and sets the connected flag, and
 * onServiceDisconnected clears both and empties the singleton slot; the single LiveServiceCallback
 * hears of each change. Command objects go through schedule, which switches on the command's event
 * ID and casts the command to the matching class before calling the proxy. Most other wrappers
 * either forward one proxy call on a new thread or call the proxy on the caller's thread and
 * return its answer, falling back to null, false or zero. The proxy field is read both on the
 * caller's thread and inside each worker thread.
 */
package com.dallevio.looxcieapp.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.PingAsynMessage;
import com.dallevio.looxcieapp.android.streaming.commands.AddReplayViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.AddViewersCommand;
import com.dallevio.looxcieapp.android.streaming.commands.AuthBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ChangePasswordCommand;
import com.dallevio.looxcieapp.android.streaming.commands.FriendAcceptCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetAllContactsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetChannelStreamListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetFacebookFriendListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetInviteMessagesCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetReplaysCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSharingUrlCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamAttributeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamViewersCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSystemMessagesCommand;
import com.dallevio.looxcieapp.android.streaming.commands.InviteFriendByUserIdCommand;
import com.dallevio.looxcieapp.android.streaming.commands.InviteFriendCommand;
import com.dallevio.looxcieapp.android.streaming.commands.LinkWithSNCommand;
import com.dallevio.looxcieapp.android.streaming.commands.LoginCommand;
import com.dallevio.looxcieapp.android.streaming.commands.LoginWithSNCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.MobileTrackCommand;
import com.dallevio.looxcieapp.android.streaming.commands.OpenCommand;
import com.dallevio.looxcieapp.android.streaming.commands.P2PMessageCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PasswordResetCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PingCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PingReplyCommand;
import com.dallevio.looxcieapp.android.streaming.commands.RegisterCommand;
import com.dallevio.looxcieapp.android.streaming.commands.RemoveFriendsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.RemoveReplayViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ReportAbuseCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SearchFriendCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetClientCameraInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetClientInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetProfileInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetStreamAttributeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetUserProfileInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetViewStatCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StartBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StopBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StopViewStreamCommand;
import com.dallevio.looxcieapp.android.streaming.commands.VerifyCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ViewStreamCommand;

/**
 * Implements ServiceConnection so the platform delivers bind and unbind events here, and
 * ICommandExecutor so command producers can hand work to schedule.
 */
public class DallevioServiceConnection implements ServiceConnection, ICommandExecutor {

	/**
	 * True only between onServiceConnected and onServiceDisconnected; isServiceConnected also
	 * requires a non-null proxy.
	 */
	private boolean connected;
	
	/**
	 * A single slot shared by both setters, so whichever listener was set last receives both
	 * connect and disconnect events.
	 */
	private LiveServiceCallback callback;
	
	/**
	 * Created when the class loads; getInstance only builds a new one after onServiceDisconnected
	 * has set this to null.
	 */
	private static DallevioServiceConnection connection = new DallevioServiceConnection();
	
	/**
	 * Null until onServiceConnected and null again after a disconnect; code outside this class can
	 * read it directly as well as through getDallevioService.
	 */
	public IDallevioLiveService mDallevioService;
	
	/**
	 * Private, so instances come only from the static field and getInstance.
	 */
	private DallevioServiceConnection() {
		
	}
	
	/**
	 * Returns the shared instance. After a disconnect, the next call builds a new instance whose
	 * proxy and callback are both null, so listeners set on the old instance do not carry over and
	 * isServiceConnected returns false until the platform connects the new object.
	 */
	public static DallevioServiceConnection getInstance() {
		if (connection == null) {
			connection =  new DallevioServiceConnection();
		}
		
		return connection;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface wraps the raw binder in the generated proxy type; every later service call
		// goes through this object.
		mDallevioService = IDallevioLiveService.Stub.asInterface(service);
		// The flag is set before the callback runs, so isServiceConnected already returns true
		// inside onLiveServiceConnected.
		connected = true;
		
		if (callback != null) {
			callback.onLiveServiceConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The proxy and flag are cleared before notifying, so the listener sees the disconnected
		// state if it queries this object.
		mDallevioService = null;
		connected = false;
		if (callback != null) {
			callback.onLiveServiceDisconnected();
		}
		// Empties the singleton slot; this object keeps its null proxy, and later getInstance
		// calls return a different instance.
		connection = null;
	}
	
	public boolean isServiceConnected() {
		return connected && mDallevioService != null;
	}
	
	/**
	 * Replays the connect event at once when the service is already bound, so a listener set late
	 * still gets exactly one onLiveServiceConnected; a listener set before binding gets it from
	 * onServiceConnected instead.
	 */
	public void setOnServiceConnectedCallback(LiveServiceCallback cb) {
		callback = cb;
		
		if ((callback != null) && isServiceConnected()) {
			callback.onLiveServiceConnected();
		}
	}
	
	/**
	 * Writes the same field as setOnServiceConnectedCallback without replaying anything; passing
	 * null silences both events.
	 */
	public void setOnServiceDisconnectedCallback(LiveServiceCallback cb) {
		callback = cb;
	}
	
	/**
	 * Each register and unregister overload starts its own thread, so two calls made back to back
	 * can reach the service in either order. The proxy is read when the thread runs, not when this
	 * method is called, so the service must be bound by then.
	 */
	public void registerCallback(final IDallevioLiveServiceCallback cb) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Same threading as the other overloads; Java picks the overload from the argument's declared
	 * type, and this one routes to registerMessageCallback.
	 */
	public void registerCallback(final IDallevioAsynMessageCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerMessageCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Routes to registerThumbCallback on a new thread.
	 */
	public void registerCallback(final IDallevioThumbnailCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerThumbCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Routes to registerReplayThumbCallback on a new thread.
	 */
	public void registerCallback(final IDallevioReplayThumbnailCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerReplayThumbCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to registerSelfThumbCallback on a new thread.
	 */
	public void registerCallback(final IDallevioSelfThumbnailCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerSelfThumbCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to registerChatCallback on a new thread.
	 */
	public void registerCallback(final IDallevioChatCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerChatCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to registerProgressCallback on a new thread.
	 */
	public void registerCallback(final BroadcastProgressCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerProgressCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Routes to registerCameraCallback on a new thread.
	 */
	public void registerCallback(final ICameraCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.registerCameraCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Unlike the other overloads, this one runs on the caller's thread, so the registration has
	 * been sent by the time it returns; the service must already be bound because the proxy is
	 * used without a check.
	 */
	public void registerCallback(final BroadcastTimeoutCallback cb) {
		System.out.println("register=================");
		try {
			mDallevioService.registerBroadcastTimeoutCallback(cb);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Also runs on the caller's thread, so it stays in order with a matching synchronous
	 * registerCallback made earlier on the same thread.
	 */
	public void unregisterCallback(final BroadcastTimeoutCallback cb) {
		System.out.println("register=================");
		try {
			mDallevioService.unregisterBroadcastTimeoutCallback(cb);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unregister overloads mirror the register ones: each starts a new thread and reads the proxy
	 * there.
	 */
	public void unregisterCallback(final IDallevioLiveServiceCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to unregisterMessageCallback on a new thread.
	 */
	public void unregisterCallback(final IDallevioAsynMessageCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterMessageCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to unregisterThumbCallback on a new thread.
	 */
	public void unregisterCallback(final IDallevioThumbnailCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterThumbCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to unregisterReplayThumbCallback on a new thread.
	 */
	public void unregisterCallback(final IDallevioReplayThumbnailCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterReplayThumbCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to unregisterSelfThumbCallback on a new thread.
	 */
	public void unregisterCallback(final IDallevioSelfThumbnailCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterSelfThumbCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to unregisterChatCallback on a new thread.
	 */
	public void unregisterCallback(final IDallevioChatCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterChatCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to unregisterProgessCallback on a new thread.
	 */
	public void unregisterCallback(final BroadcastProgressCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterProgessCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Routes to unregisterCameraCallback on a new thread.
	 */
	public void unregisterCallback(final ICameraCallback cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDallevioService.unregisterCameraCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Returns the raw proxy, which is null while unbound.
	 */
	public IDallevioLiveService getDallevioService() {
		return mDallevioService;
	}
	
	/**
	 * Starts one thread per command, so commands scheduled one after another are not ordered
	 * relative to each other. The event ID alone picks both the proxy method and the class the
	 * command is cast to, so a command must report the ID that matches its own class.
	 */
	@Override
	public void schedule(final DallevioCommand command)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// dispatch the command to the service by its event code
					switch(command.getEventID())
					{
					case 57344:
					{
						OpenCommand openCmd = (OpenCommand)command;
						// Passes only the URI taken from the OpenCommand.
						mDallevioService.open(openCmd.getUri());
						break;
						
					}
					case 57345:
					{
						mDallevioService.close();
						break;
					}
					case 57347:
					{
						mDallevioService.getStatus();
						break;
					}
					// Four event IDs share GetSessionIDCommand; the command's own event code is
					// passed on, so one service method handles all four.
					case 1056:
					case 1057:
					case 1086:
					case 33045:
					{
						GetSessionIDCommand sessionIdCmd = (GetSessionIDCommand)command;
						mDallevioService.getSessionID(sessionIdCmd.getEventCode());
						break;
					}
					case 1061:
					{
						PingCommand pingCmd = (PingCommand)command;
						mDallevioService.ping(pingCmd.getTargetUser());
						break;
					}
					case 1063:
					{
						PingReplyCommand pingReplyCmd = (PingReplyCommand)command;
						PingAsynMessage pingMsg = pingReplyCmd.getPingMessage();
						// The reply is built from the received ping's originator and both of its
						// timestamps, unpacked into separate arguments.
						mDallevioService.pingReply(pingMsg.originator, pingMsg.timestamp1, pingMsg.timestamp2);
						break;
					}
					case 1065:
					{
						mDallevioService.quit();
						break;
					}
					case 1088:
					{
						mDallevioService.startViewerClock();
						break;
					}
					case 1089:
					{
						mDallevioService.cancelViewerClock();
						break;
					}
					case 33024:
					{
						RegisterCommand registerCmd = (RegisterCommand)command;
						mDallevioService.registerUser(registerCmd.getUserInfo());
						break;
					}
					case 33025:
					{
						LoginCommand loginCmd = (LoginCommand)command;
						// Email and password come from the same login-info object read twice.
						mDallevioService.userLogin(loginCmd.getLoginInfo().getEmailID(), loginCmd.getLoginInfo().getPassword());
						break;
					}
					case 33026:
					{
						ChangePasswordCommand cmd = (ChangePasswordCommand)command;
						// Old and new passwords are read from the command's info object.
						mDallevioService.changePassword(cmd.getInfo().getOldPassword(), cmd.getInfo().getNewPassword());
						break;
					}
					case 33041:
					{
						mDallevioService.logout();
						break;
					}
					case 33029:
					{
						InviteFriendCommand inviteCmd = (InviteFriendCommand)command;
						// Takes a list of emails, whereas the event below takes a list of user
						// IDs.
						mDallevioService.inviteFriends(inviteCmd.getEmailList());
						break;
					}
					case 1106:
					{
						InviteFriendByUserIdCommand cmd = (InviteFriendByUserIdCommand)command;
						mDallevioService.inviteFriendByUserId(cmd.getUUIDList());
						break;
					}
					case 33030:
					{
						RemoveFriendsCommand removeCmd = (RemoveFriendsCommand)command;
						mDallevioService.removeFriends(removeCmd.getEmailList());
						break;
					}
					case 33031:
					{
						mDallevioService.updateFriendsList();
						break;
					}
					case 33032:
					{
						// Three event IDs reuse FriendAcceptCommand; they differ only in the proxy
						// call (accept here, spam and deny below), each with the same originator
						// and message ID.
						FriendAcceptCommand acceptCmd = (FriendAcceptCommand)command;
						mDallevioService.acceptFriend(acceptCmd.getInfo().getOriginator(), acceptCmd.getInfo().getMsgID());
						break;
					}
					case 33046:
					{
						FriendAcceptCommand acceptCmd = (FriendAcceptCommand)command;
						mDallevioService.spamFriend(acceptCmd.getInfo().getOriginator(), acceptCmd.getInfo().getMsgID());
						break;
					}
					case 33033:
					{
						FriendAcceptCommand acceptCmd = (FriendAcceptCommand)command;
						mDallevioService.denyFriend(acceptCmd.getInfo().getOriginator(), acceptCmd.getInfo().getMsgID());
						break;
					}
					case 33034:
					{
						AuthBroadcastCommand authCmd = (AuthBroadcastCommand)command;
						mDallevioService.authorizeHeadset(authCmd.getSerialNumber());
						break;
					}
					case 33035:
					{
						StartBroadcastCommand startCmd = (StartBroadcastCommand)command;
						// The email list from StartBroadcastCommand is handed to beginBroadcast.
						mDallevioService.beginBroadcast(startCmd.getEmailList());
						break;
					}	
					case 33036:
					{
						StopBroadcastCommand stopCmd = (StopBroadcastCommand)command;
						// Note this reads getUserList, not an email list.
						mDallevioService.endBroadcast(stopCmd.getUserList());
						break;
					}
					case 33037:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.addViewers");
						AddViewersCommand addViewerCmd = (AddViewersCommand)command;
						// Sends both the viewer emails and the target stream ID.
						mDallevioService.addViewers(addViewerCmd.getEmailList(), addViewerCmd.getStreamId());
						break;
					}
					case 40965:
					{
						PasswordResetCommand passwordCmd = (PasswordResetCommand)command;
						mDallevioService.resetPassword(passwordCmd.getEmailID());
						break;
					}	
					case 33039:
					{
						ViewStreamCommand viewStreamCmd = (ViewStreamCommand)command;
						mDallevioService.beginViewing(viewStreamCmd.getStreamId());
						break;
					}	
					case 33040:
					{
						StopViewStreamCommand viewStreamCmd = (StopViewStreamCommand)command;
						// Passes the stream ID together with the command's system flag and viewing
						// duration.
						mDallevioService.endViewing(viewStreamCmd.getStreamId(), viewStreamCmd.getBySystemFlag(), viewStreamCmd.getDuration());
						break;
					}	
					case 40962:
					{
						VerifyCommand verifyCmd = (VerifyCommand)command;
						mDallevioService.verifyEmail(verifyCmd.getCode());
						break;
					}		
					case 40961:
					{
						mDallevioService.getInfo();
						break;
					}	
					case 40963:
					{
						mDallevioService.getAccountStatus();
						break;
					}	
					case 40964:
					{
						SetClientInfoCommand clientInfoCmd = (SetClientInfoCommand)command;
						// Push token, push type and app version are sent together in one call.
						mDallevioService.setClientInfo(clientInfoCmd.getPushToken(), clientInfoCmd.getPushType(), clientInfoCmd.getAppVersion());
						break;
					}	
					case 1115:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.getP2PMessage");
						P2PMessageCommand p2pMsgCmd = (P2PMessageCommand)command;
						// Passes the user ID and the action string from the command.
						mDallevioService.updateP2PMessage(p2pMsgCmd.getUserId(), p2pMsgCmd.getAction());
						break;
					}	
					case 1114:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.getSystemMessages");
						GetSystemMessagesCommand systemMsgCmd = (GetSystemMessagesCommand)command;
						// Locale and message ID select which system messages to fetch.
						mDallevioService.getSystemMessages(systemMsgCmd.getLocale(), systemMsgCmd.getMsgId());
						break;
					}	
					case 1136:
					{
						mDallevioService.notifyViewers();
						break;
					}	
					case 1137:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.getReplayList");
						GetReplaysCommand replayCmd = (GetReplaysCommand)command;
						// Reads the command's public fields directly; the final argument is always
						// null here.
						mDallevioService.getReplayList(replayCmd.category, replayCmd.access, replayCmd.type, replayCmd.broadcaster, replayCmd.newerThan, replayCmd.olderThan, replayCmd.limit, replayCmd.orderBy, null);
						break;
					}
					case 40967:
						// This case has no braces, so its local variable stays in scope for every
						// case below it; declaring another variable with the same name in a later
						// case would not compile.
						SetClientCameraInfoCommand clientCameraInfoCom = (SetClientCameraInfoCommand)command;
						mDallevioService.setClientCameraInfo(clientCameraInfoCom.getFirmwareVersion(), clientCameraInfoCom.getCameraId());
						break;
					case 1141:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.MobileTrackCommand");
						MobileTrackCommand mobileTrackCmd = (MobileTrackCommand)command;
						// Sends the command's public info field as is.
						mDallevioService.updateMobileTrackInfo(mobileTrackCmd.info);
						break;
					}	
					case 1120:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.getStreamList");
						GetStreamListCommand streamListCmd = (GetStreamListCommand)command;
						// Three-way choice with cachable checked first, then paginate, then the
						// plain query; each branch breaks out of the switch. A command with both
						// flags true therefore goes only to updateStreamList, and the literal 1 is
						// always passed there.
						if (streamListCmd.isCachable()) {
							mDallevioService.updateStreamList(streamListCmd.getCategory(), streamListCmd.getAccess(),  
									streamListCmd.getStreamType(), streamListCmd.getBroadcaster(),  
									streamListCmd.getNewerThan(), streamListCmd.getOlderThan(), streamListCmd.getLimit(), 
									1, streamListCmd.getOrderBy(), streamListCmd.getCallerID(), 
									streamListCmd.getSerachKey());
							break;
						}
						if (streamListCmd.isPaginate()) {
							// Paginated requests use an offset and limit instead of the newer-than
							// and older-than bounds.
							mDallevioService.paginateStreamList(streamListCmd.getCategory(), streamListCmd.getAccess(),  
									streamListCmd.getStreamType(), streamListCmd.getBroadcaster(), streamListCmd.getLimit(), 
									streamListCmd.getOrderBy(), streamListCmd.getOffset(), 
									streamListCmd.getCallerID(), streamListCmd.getSerachKey());
							break;
						}
						// Plain query: no caller ID is sent, unlike in the two branches above.
						mDallevioService.getStreamList(streamListCmd.getCategory(), streamListCmd.getAccess(),  
								streamListCmd.getStreamType(), streamListCmd.getBroadcaster(),  
								streamListCmd.getNewerThan(), streamListCmd.getOlderThan(), streamListCmd.getLimit(),
								streamListCmd.getOrderBy(), streamListCmd.getSerachKey());
						break;
					}	
					case 1140:
					{
						GetChannelStreamListCommand streamListCmd = (GetChannelStreamListCommand)command;
						// Reads public fields; the final argument is always null.
						mDallevioService.getCategoryStreamList(streamListCmd.category, streamListCmd.access, streamListCmd.type, streamListCmd.broadcaster, streamListCmd.offset, streamListCmd.limit, streamListCmd.orderBy, null);
						break;
					}	
					case 1107:
					{
						mDallevioService.getLiveStreams();
						break;
					}
					case 1139:
					{
						mDallevioService.getPublicLiveStreams();
						break;
					}
					case 1119:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.getCategories");
						mDallevioService.getCategories();
						break;
					}	
					case 33056:
					{
						GetAllContactsCommand contactsCmd = (GetAllContactsCommand)command;
						// Contact type, limit and offset pass straight through.
						mDallevioService.getAllContacts(contactsCmd.getContactType(), contactsCmd.getLimit(), contactsCmd.getOffset());
						break;
					}	
					case 33048:
					{
						GetInviteMessagesCommand messaageCmd = (GetInviteMessagesCommand)command;
						mDallevioService.getInviteMessage(messaageCmd.getMsgType());
						break;
					}
					case 1101:
					{
						mDallevioService.getUserProfileInfo();
						break;
					}	
					case 40966:
					{
						SetProfileInfoCommand infoCommand = (SetProfileInfoCommand)command;
						// Only first name, last name and phone number; the event below sends the
						// fuller profile.
						mDallevioService.setProfileInfo(infoCommand.getfName(), infoCommand.getlName(), infoCommand.getphNum());
						break;
					}	
					case 1102:
					{
						SetUserProfileInfoCommand infoCommand = (SetUserProfileInfoCommand)command;
						// Sends the name, phone, marketing setting and address fields in one call.
						mDallevioService.setUserProfileInfo(infoCommand.getfName(), infoCommand.getlName(), infoCommand.getpNum(), 
								infoCommand.getMarketingSetting(), infoCommand.getCity(), infoCommand.getState(), 
								infoCommand.getZip(), infoCommand.getCountry());
						break;
					}	
					case 1105:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.serachfriend");
						SearchFriendCommand infoCommand = (SearchFriendCommand)command;
						mDallevioService.searchFriend(infoCommand.getKey());
						break;
					}
					case 1108:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.setStreamAttr");
						SetStreamAttributeCommand infoCommand = (SetStreamAttributeCommand)command;
						// Like, comment, title, status, category and access are sent together with
						// the stream ID in one call.
						mDallevioService.setStreamAttr(infoCommand.getLike(), infoCommand.getComment(), 
								infoCommand.getTitle(), infoCommand.getStatus(), infoCommand.getStreamId(),
								infoCommand.getCategory(), infoCommand.getAccess());
						break;
					}
					case 1109:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.getStreamAttr");
						GetStreamAttributeCommand infoCommand = (GetStreamAttributeCommand)command;
						mDallevioService.getStreamAttr(infoCommand.getStreamId());
						break;
					}
					case 1142:
					{
						SetViewStatCommand viewstatCmd = (SetViewStatCommand)command;
						mDallevioService.setViewStat(viewstatCmd.streamID, viewstatCmd.viewedDuration);
						break;
					}
					case 1111:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.addReplayViewers");
						AddReplayViewerCommand replayCmd = (AddReplayViewerCommand)command;
						// Adding and removing replay viewers both carry an email list, a stream ID
						// and a name type.
						mDallevioService.addReplayViewers(replayCmd.getEmailList(), replayCmd.getStreamId(), replayCmd.getNameType());
						break;
					}
					case 1112:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.removeReplayViewers");
						RemoveReplayViewerCommand replayCmd = (RemoveReplayViewerCommand)command;
						mDallevioService.removeReplayViewers(replayCmd.getEmailList(), replayCmd.getStreamId(), replayCmd.getNameType());
						break;
					}
					case 1113:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.getStreamViewers");
						GetStreamViewersCommand replayCmd = (GetStreamViewersCommand)command;
						mDallevioService.getStreamViewers(replayCmd.getStreamId());
						break;
					}
					case 1121:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.GetSharingUrl");
						GetSharingUrlCommand sharingUrlCmd = (GetSharingUrlCommand)command;
						// The media type is sent with the stream ID.
						mDallevioService.getSharingUrl(sharingUrlCmd.getStreamId(), sharingUrlCmd.getMediaType());
						break;
					}
					case 1122:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.LoginWithSN");
						LoginWithSNCommand loginWithSNCommand = (LoginWithSNCommand)command;
						// Social-network ID, auth token, site and version all come from the
						// command.
						mDallevioService.loginWithSN(loginWithSNCommand.getSNID(), loginWithSNCommand.getAuthToken(), loginWithSNCommand.getSite(), loginWithSNCommand.getVersion());
						break;
					}
					case 1123:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.ReportAbuse");
						ReportAbuseCommand reportAbuseCommand = (ReportAbuseCommand)command;
						// Stream ID, reason and time are taken from the command.
						mDallevioService.reportAbuse(reportAbuseCommand.getStreamId(), reportAbuseCommand.getReason(), reportAbuseCommand.getTime());
						break;
					}
					case 1124:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.GetFacebookFriendList");
						GetFacebookFriendListCommand getFBFriendsListCommand = (GetFacebookFriendListCommand)command;
						// Limit, offset, order and ascending flag are passed in that order.
						mDallevioService.updateFacebookFriendsList(getFBFriendsListCommand.getLimit(),getFBFriendsListCommand.getOffset(),getFBFriendsListCommand.getOrder(),getFBFriendsListCommand.getAscending());
						break;
					}
					case 1125:
					{
						LOG.D("DallevioServiceConnection: Before mDallevioService.LinkWithSN");
						LinkWithSNCommand linkWithSNCommand = (LinkWithSNCommand)command;
						// Same fields as the login case above except version.
						mDallevioService.linkWithSN(linkWithSNCommand.getSNID(), linkWithSNCommand.getAuthToken(),linkWithSNCommand.getSite());
						break;
					}
					// Unknown event IDs are ignored without any message.
					default:
						break;
				}
			} catch (Exception e) {
				// Any failure is printed and dropped on the worker thread, including a
				// RemoteException, a ClassCastException from a class that does not match its ID,
				// or a null proxy; the caller never learns the outcome.
				e.printStackTrace();
			}
						
			}
		}).start();
	}
	
	/**
	 * Returns false both when unbound and when the remote call throws; the exception is swallowed
	 * without printing, so false cannot tell you why.
	 */
	public boolean isConnectedToCS() {
		boolean isConnected = false;
		if (mDallevioService != null) {
			try {
				isConnected = mDallevioService.isConnectedToCS();
			} catch (RemoteException e) {
			}
		}
		
		return isConnected;
	}
	
	
	/**
	 * Same fallback as isConnectedToCS: false when unbound or on RemoteException.
	 */
	public boolean isUserLoggedIn() {
		boolean isConnected = false;
		if (mDallevioService != null) {
			try {
				isConnected = mDallevioService.isUserLoggedIn();
			} catch (RemoteException e) {
			}
		}
		
		return isConnected;
	}
	
	/**
	 * Returns false when unbound or on RemoteException, so false does not prove the user is
	 * online.
	 */
	public boolean isUserOffline() {
		boolean isConnected = false;
		if (mDallevioService != null) {
			try {
				isConnected = mDallevioService.isUserOffline();
			} catch (RemoteException e) {
			}
		}
		
		return isConnected;
	}
	
	
	/**
	 * Returns false when unbound or on RemoteException.
	 */
	public boolean isBroadcasting() {
		boolean isConnected = false;
		if (mDallevioService != null) {
			try {
				isConnected = mDallevioService.isBroadcasting();
			} catch (RemoteException e) {
			}
		}
		
		return isConnected;
	}
	
	
	/**
	 * Blocks the caller for the binder round trip; returns null when unbound or when the call
	 * fails.
	 */
	public ViewerInfo getViewerInfo() {
		ViewerInfo viewerInfo = null;
		
		if (mDallevioService != null) {
			try {
				viewerInfo = mDallevioService.getViewerInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return viewerInfo;
	}
	
	public void setViewerInfo(final ViewerInfo info) {
		
		// The proxy is copied and checked on the caller's thread, before the worker starts. The
		// worker uses that copy, so a disconnect in between does not clear it.
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						ViewerInfo i = info;
						// A null argument is replaced by a default-constructed ViewerInfo, so the
						// service always receives an object.
						if (i == null) {
							i = new ViewerInfo();
						}
						service.updateViewerInfo(i);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Synchronous like getViewerInfo; null means unbound or failed.
	 */
	public StreamingInfo getStreamingInfo() {
		StreamingInfo streamingInfo = null;
		
		if (mDallevioService != null) {
			try {
				streamingInfo = mDallevioService.getStreamingInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return streamingInfo;
	}
	
	/**
	 * Copies the proxy before starting the worker, like setViewerInfo; when unbound nothing
	 * happens and nothing is logged.
	 */
	public void removeViewStreamsInfo(final String streamID) {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.removeViewStreamsInfo(streamID);
					} catch (RemoteException e) {
						LOG.D("Remote Exception while removeViewStreamsInfo() ");
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Synchronous lookup by stream ID; null when unbound, on failure, or whatever the service
	 * returns.
	 */
	public ViewStreamsInfo getViewStreamsInfo(String streamID) {
		ViewStreamsInfo viewStreamsInfo = null;
		
		if (mDallevioService != null) {
			try {
				viewStreamsInfo = mDallevioService.getViewStreamsInfo(streamID);
			} catch (RemoteException e) {
			    LOG.D("Remote exception while getViewStreamsInfo()");
				e.printStackTrace();
			}
		}
		
		return viewStreamsInfo;
	}
	
	/**
	 * Same as getViewStreamsInfo but keyed by user name.
	 */
	public ViewStreamsInfo getViewStreamsInfoByUsername(String userName) {
		ViewStreamsInfo viewStreamsInfo = null;
		
		if (mDallevioService != null) {
			try {
				viewStreamsInfo = mDallevioService.getViewStreamsInfoByUserName(userName);
			} catch (RemoteException e) {
			    LOG.D("Remote exception while getViewStreamsInfoByUsername()");
				e.printStackTrace();
			}
		}
		
		return viewStreamsInfo;
	}
	
	/**
	 * May return null when unbound or on failure, so callers must check before iterating.
	 */
	public String[] getUserNameForAvailableStreams()
	{
		String[] userNames = null;
		
		if (mDallevioService != null) {
			try {
				userNames = mDallevioService.getUserNameForAvailableStreams();
			} catch (RemoteException e) {
			    LOG.D("Remote exception while getUserNameForAvailableStreams()");
				e.printStackTrace();
			}
		}
		
		return userNames;
	}
	
	/**
	 * Uses the same null substitution as setViewerInfo, with a default StreamingInfo.
	 */
	public void setStreamingInfo(final StreamingInfo info) {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						StreamingInfo i = info;
						if (i == null) {
							i = new StreamingInfo();
						}
						service.updateStreamingInfo(i);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Forwards the headset disconnect on a worker thread; skipped when unbound.
	 */
	public void onHeadsetDisconnected() {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						service.onHeadsetDisconnected();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Calls getReplayListCount and discards its return; the caller gets nothing back from this
	 * method.
	 */
	public void getReplayCountList() {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						service.getReplayListCount();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Calls the service's onEndBroadcast, which is not the same call as the endBroadcast used by
	 * scheduled stop commands.
	 */
	public void endBroadcast() {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.onEndBroadcast();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * The flag is captured as a final local for use on the worker thread.
	 */
	public void enableServerLog(final boolean flag) {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.enableServerLog(flag);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Asynchronous; returns nothing to the caller.
	 */
	public void getServerLog() {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.getServerLog();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Asynchronous and skipped when unbound.
	 */
	public void retryNow() {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.retryNow();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Sends a raw event code to the service without building a command object, and without the
	 * switch used by schedule.
	 */
	public void runCommand(final int eventCode) {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.runCommand(eventCode);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Synchronous and without a null check: the service must be bound before this is called.
	 */
	public void setAllowRemoteBroadcastingFlag(boolean allowRemoteBroadcastingFlag) {
		try {
			mDallevioService.setAllowRemoteBroadcastingFlag(allowRemoteBroadcastingFlag);
		} catch (RemoteException e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * The timeout goes over as a string without any parsing here; the service must be bound.
	 */
	public void setBroadcastTimeoutValue(String timeOut) {
		try {
			mDallevioService.setBroadcastTimeoutValue(timeOut);
		} catch (RemoteException e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns 0 when the call throws, so 0 can mean either no streams or a failed call.
	 */
	public int getViewStreamsCount()
	{
		int count = 0;
		
		try {
			count = mDallevioService.getViewStreamsCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Camera and orientation strings pass through unchanged; runs on the caller's thread and needs
	 * a bound service.
	 */
	public void startBroadcastingWithDeviceCam(String camera, String orientation)
	{
		try {
			mDallevioService.startBroadcastWithDeviceCam(camera, orientation);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous counterpart of the start call above.
	 */
	public void stopBroadcastingWithDeviceCam()
	{
		try {
			mDallevioService.stopBroadcastWithDeviceCam();
		}catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Same contract as the device-camera start, routed to the other service method.
	 */
	public void startBroadcastingWithDallevioCam(String camera, String orientation)
	{
		try {
			mDallevioService.startBroadcastWithDallevioCam(camera, orientation);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous counterpart of startBroadcastingWithDallevioCam.
	 */
	public void stopBroadcastingWithDallevioCam()
	{
		try {
			mDallevioService.stopBroadcastWithDallevioCam();
		}catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Asynchronous; skipped when unbound.
	 */
	public void setOfflineMode() {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.setOfflineMode();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * Asynchronous; skipped when unbound, so a reset requested before binding is lost.
	 */
	public void resetSession() {
		final IDallevioLiveService service = mDallevioService;
		if (service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						service.resetSession();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * Listener for connection events. This class calls onLiveServiceConnected on connect and
	 * onLiveServiceDisconnected on disconnect.
	 */
	interface LiveServiceCallback {
		
		public void onLiveServiceConnected();
		
		public void onLiveServiceDisconnected();
	
	}




}
