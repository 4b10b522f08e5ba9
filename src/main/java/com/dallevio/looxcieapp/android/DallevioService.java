/*
 * Turns the app's binder calls into requests to the control server and its replies into callbacks.
 * Most binder methods hand a request builder to run(), which queues it on one worker thread;
 * send() POSTs it, and sr(), msg() or status() route the result through live(), which holds
 * answers while no screen is registered. After a login succeeds, a second thread polls KeepAlive
 * and passes server pushes to push(), which updates known streams and viewers before the message
 * callbacks see them. Login flags, the session cookie and broadcast state are shared by the
 * binder, worker and poller threads through volatile fields and concurrent collections.
 */
package com.dallevio.looxcieapp.android;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.CategoryInfo;
import com.dallevio.looxcieapp.android.streaming.ChangePasswordInfo;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.CommandType;
import com.dallevio.looxcieapp.android.streaming.ContactStatusAsynMessage;
import com.dallevio.looxcieapp.android.streaming.DallevioAsynMessage;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.FriendStatus;
import com.dallevio.looxcieapp.android.streaming.InviteFriendRespondInfo;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder.JsonKey;
import com.dallevio.looxcieapp.android.streaming.LiveStream;
import com.dallevio.looxcieapp.android.streaming.SearchResultItem;
import com.dallevio.looxcieapp.android.streaming.StreamingChannel;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.UserContact.UiState;
import com.dallevio.looxcieapp.android.streaming.UserContact.UserState;
import com.dallevio.looxcieapp.android.streaming.Viewer;
import com.dallevio.looxcieapp.android.streaming.commands.CloseViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.OpenBroadcasterCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetBcastStreamingIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.responses.AccountStatusResponse;
import com.dallevio.looxcieapp.android.streaming.responses.FacebookFriendsResponse;
import com.dallevio.looxcieapp.android.streaming.responses.GetInfoResponse;
import com.dallevio.looxcieapp.android.streaming.responses.GetInviteMessageResponse;
import com.dallevio.looxcieapp.android.streaming.responses.GetSystemMsgResponse;
import com.dallevio.looxcieapp.android.streaming.responses.GetUserProfileInfoResponse;
import com.dallevio.looxcieapp.android.streaming.responses.IsLinkedWithSNResponse;
import com.dallevio.looxcieapp.android.streaming.responses.ReplayListResponse;
import com.dallevio.looxcieapp.android.streaming.responses.ServiceStatusResponse;
import com.dallevio.looxcieapp.android.streaming.responses.SetStreamResponse;
import com.dallevio.looxcieapp.android.util.Base64Coder;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live service: the app's client of the control server. Each request is the JSONBuilder JSON,
 * POSTed to the URL given to open(); the JSESSIONID cookie keeps the session. Replies go back to
 * the registered callbacks as ServiceResponse (SR), raw JSON (updateBufferStatus) or status events.
 * Requests run on one worker thread, the KeepAlive that fetches server pushes on a second one.
 */
public class DallevioService extends Service {
	private static final String TAG = "DallevioService";
	/**
	 * How a failed request is answered, chosen in fail(): NONE answers nothing, SR sends a service
	 * response carrying the error code, MSG sends a JSON error through updateBufferStatus, CODE
	 * sends the bare code as text, and LOGIN sends both a login buffer reply and a failed-login
	 * response.
	 */
	private static final int NONE = 0, SR = 1, MSG = 2, CODE = 3, LOGIN = 4;
	/** Status events for the control-server link: up is DALLEVIO_STMEVT_OPEN, down DALLEVIO_EVTERR_SERVER_DOWN. */
	private static final int CS_UP = 57344, CS_DOWN = 1636;
	/**
	 * KeepAlive runs two seconds after each previous poll ends, the viewer clock closes the active
	 * viewer 300 seconds after startViewerClock unless it is cancelled, and the debug log keeps
	 * only its newest 65536 characters.
	 */
	private static final int KEEPALIVE_SEC = 2, VIEWER_TIMEOUT_SEC = 300, LOG_MAX = 65536;

	/**
	 * Functional shapes that let each request, reply parser and callback be passed as a lambda;
	 * Job and Req may throw anything, and run() sorts the exception into an error answer.
	 */
	private interface Job { void run() throws Exception; }
	private interface Req { String json() throws Exception; }
	private interface Parse { Object result(JSONObject reply) throws Exception; }
	private interface Call<T> { void on(T cb) throws RemoteException; }

	/**
	 * Copy-on-write lists let each() iterate while binder threads register or unregister
	 * callbacks, with no locking and no concurrent-modification errors.
	 */
	private final CopyOnWriteArrayList<IDallevioLiveServiceCallback> mCallbacks = new CopyOnWriteArrayList<IDallevioLiveServiceCallback>();
	/**
	 * Answers that live() could not deliver because no live callback was registered; guarded by
	 * its own lock together with the emptiness check, and drained in order by registerCallback.
	 */
	private final List<Call<IDallevioLiveServiceCallback>> mHeld = new ArrayList<Call<IDallevioLiveServiceCallback>>();
	private final CopyOnWriteArrayList<IDallevioAsynMessageCallback> mMsgCallbacks = new CopyOnWriteArrayList<IDallevioAsynMessageCallback>();
	private final CopyOnWriteArrayList<IDallevioThumbnailCallback> mThumbCallbacks = new CopyOnWriteArrayList<IDallevioThumbnailCallback>();
	private final CopyOnWriteArrayList<IDallevioReplayThumbnailCallback> mReplayThumbCallbacks = new CopyOnWriteArrayList<IDallevioReplayThumbnailCallback>();
	private final CopyOnWriteArrayList<IDallevioSelfThumbnailCallback> mSelfThumbCallbacks = new CopyOnWriteArrayList<IDallevioSelfThumbnailCallback>();
	private final CopyOnWriteArrayList<IDallevioChatCallback> mChatCallbacks = new CopyOnWriteArrayList<IDallevioChatCallback>();
	private final CopyOnWriteArrayList<BroadcastProgressCallback> mProgressCallbacks = new CopyOnWriteArrayList<BroadcastProgressCallback>();
	private final CopyOnWriteArrayList<ICameraCallback> mCameraCallbacks = new CopyOnWriteArrayList<ICameraCallback>();
	private final CopyOnWriteArrayList<BroadcastTimeoutCallback> mTimeoutCallbacks = new CopyOnWriteArrayList<BroadcastTimeoutCallback>();

	/** Server pushes delivered but not yet acknowledged. */
	private final List<DallevioAsynMessage> mPending = new CopyOnWriteArrayList<DallevioAsynMessage>();
	/**
	 * Streams that can be viewed, keyed by stream id in insertion order; addStream keeps the first
	 * info seen for an id. Iterating the values needs the map's own lock, which findByUser and
	 * getUserNameForAvailableStreams take.
	 */
	private final Map<String, ViewStreamsInfo> mStreams = Collections.synchronizedMap(new LinkedHashMap<String, ViewStreamsInfo>());
	/** The last request sent for each event id, for runCommand. */
	private final Map<Integer, Runnable> mJobs = new ConcurrentHashMap<Integer, Runnable>();
	/**
	 * Text log of requests and replies, filled only while enableServerLog is on; every access
	 * synchronizes on the builder itself.
	 */
	private final StringBuilder mLog = new StringBuilder();
	/**
	 * Requests, broadcast ticks and the viewer clock share the worker, so they run one at a time
	 * in order; the poller runs only keepAlive, so a slow request does not hold up push polling.
	 */
	private ScheduledExecutorService mWorker, mPoller;
	/**
	 * Handles to the scheduled keep-alive, progress tick and viewer timeout, kept so each can be
	 * cancelled before it is rescheduled.
	 */
	private ScheduledFuture<?> mKeepAlive, mProgress, mViewerClock;
	private volatile String mUri, mSession, mUser;
	private volatile boolean mConnected, mLoggedIn, mOffline, mLost, mLogEnabled, mWarned, mDallevioCam;
	/**
	 * mFailed holds the event id of the last request whose delivery failed, or 0; mTimeoutSec is
	 * the broadcast idle limit in seconds, and 0 or less turns the countdown off.
	 */
	private volatile int mFailed, mTimeoutSec;
	/**
	 * mTimerReset is when the idle countdown last restarted; the two timestamps bound the last
	 * list fetched by getStreamList.
	 */
	private volatile long mTimerReset, mNewestTS, mOldestTS;
	private volatile List<ChannelStream> mChannelStreams = new ArrayList<ChannelStream>();
	private volatile ViewerInfo mViewerInfo = new ViewerInfo();
	private volatile StreamingInfo mStreamingInfo = new StreamingInfo();
	private final LiveBinder mBinder = new LiveBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mWorker = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "DallevioService"));
		mPoller = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "DallevioKeepAlive"));
		// The preference holds minutes, so a stored "15" gives 900 seconds.
		mTimeoutSec = Integer.parseInt(DallevioPreferenceManager.getBroadcastTime()) * 60;
	}

	/**
	 * Daemon threads keep neither executor from letting the process's VM exit.
	 */
	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Queued work is dropped and running work interrupted; from here on exec() and each() do
		// nothing, because both check isShutdown.
		mWorker.shutdownNow();
		mPoller.shutdownNow();
		super.onDestroy();
	}

	// ---- transport

	private String send(String json) throws IOException {
		// A body that carries a password is logged by its size only.
		String shown = json.contains("Password\":") ? json.length() + " bytes" : json;
		LOG.D(TAG + " -> " + shown);
		log("-> " + shown);
		HttpURLConnection c = null;
		try {
			// Each request gets a new connection; the session rides only on the JSESSIONID cookie,
			// which the server may renew in any reply.
			c = (HttpURLConnection) new URL(mUri).openConnection();
			// Ten seconds to connect and forty to wait for the reply; a timeout is an IOException
			// and so counts as a lost link.
			c.setConnectTimeout(10000);
			c.setReadTimeout(40000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (mSession != null) c.setRequestProperty("Cookie", "JSESSIONID=" + mSession);
			OutputStream out = c.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Header index 0 is the status line, so the scan starts at 1 and stops at the first
			// missing key.
			for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
				String v = c.getHeaderField(i);
				// The id is the text after the eleven characters of JSESSIONID= up to the first
				// semicolon, so "JSESSIONID=ab12; Path=/" stores "ab12"; with no semicolon the
				// rest of the value is taken.
				if ("Set-Cookie".equalsIgnoreCase(c.getHeaderFieldKey(i)) && v.startsWith("JSESSIONID="))
					mSession = v.substring(11, v.indexOf(';') > 0 ? v.indexOf(';') : v.length());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// An HTTP error status makes getInputStream throw, so such a reply is handled as a
			// failed delivery and is not parsed.
			InputStream in = c.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			in.close();
			String reply = body.toString("UTF-8");
			LOG.D(TAG + " <- " + reply);
			log("<- " + reply);
			// Link events fire only when the state changes, so a run of good replies reports CS_UP
			// once and a run of failures reports CS_DOWN once.
			if (!mConnected) {
				mConnected = true;
				status(CS_UP, 0, 0);
			}
			return reply;
		} catch (IOException e) {
			if (mConnected) {
				mConnected = false;
				status(CS_DOWN, 0, 0);
			}
			throw e;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	private void exec(Runnable r) {
		if (!mWorker.isShutdown()) mWorker.execute(r);
	}

	/** Runs a request on the worker; a reply that can't be had is answered with an error code. */
	private void run(final int id, final int kind, final Job job) {
		// When the job succeeds and its id is the one that last failed, status 1097 carries that
		// id so screens know the retried request went through.
		Runnable r = () -> {
			try {
				job.run();
				if (mFailed == id) {
					mFailed = 0;
					status(1097, id, 0);
				}
			} catch (IOException e) {
				LOG.E(TAG + ": request " + id + " not delivered: " + e);
				// An I/O failure records the id for retryNow and answers 1634 when no connection
				// could be made, or 1626 for any other I/O error; JSON and parse errors below
				// answer code 1.
				mFailed = id;
				fail(id, kind, e instanceof ConnectException ? 1634 : 1626);
			} catch (Exception e) {
				Log.e(TAG, "request " + id + " failed", e);
				fail(id, kind, 1);
			}
		};
		// Keeping the runnable lets runCommand rerun the request with the same arguments; a later
		// request with the same id replaces it.
		mJobs.put(id, r);
		exec(r);
	}

	/**
	 * For LOGIN the failure goes both to the login buffer reply 33025 and, as SR 1132, to the
	 * login result, whichever id started the login.
	 */
	private void fail(int id, int kind, int code) {
		switch (kind) {
		case SR: sr(id, code, null); break;
		case MSG: msg(id, JSONBuilder.buildJsonError(code)); break;
		case CODE: msg(id, Integer.toString(code)); break;
		case LOGIN:
			msg(33025, JSONBuilder.buildJsonError(code));
			sr(1132, code, null);
			break;
		}
	}

	/** A request whose reply is only its completion code (SR) or the raw JSON (MSG). */
	private void request(final int id, final int kind, final Req req) {
		// With SR only the reply's completion code is passed on, and with MSG the reply text goes
		// out unparsed; with NONE the reply is read and dropped.
		run(id, kind, () -> {
			String body = send(req.json());
			if (kind == SR) sr(id, code(body), null);
			else if (kind == MSG) msg(id, body);
		});
	}

	/** A request answered by SR with the parsed reply as result. */
	private void query(final int id, final Req req, final Parse parse) {
		// The parser runs only when the completion code is 0, so a failed reply carries a null
		// result; an exception from the parser becomes code 1 through run().
		run(id, SR, () -> {
			JSONObject o = new JSONObject(send(req.json()));
			int code = code(o);
			sr(id, code, code == 0 ? parse.result(o) : null);
		});
	}

	private void streams(int id, Req req, final String broadcaster, final int offset, final int callerID) {
		// The caller's broadcaster, offset and caller id are copied onto the reply so a screen can
		// tell which of its requests it answers.
		query(id, req, o -> {
			ReplayListResponse r = streams(o);
			r.broadcaster = broadcaster;
			r.offset = offset;
			r.callerID = callerID;
			return r;
		});
	}

	private ReplayListResponse streams(JSONObject o) throws JSONException {
		ReplayListResponse r = ReplayListResponse.parse(o);
		JSONArray a = o.optJSONArray(JsonKey.Streams.getKey());
		// Every stream in the reply goes into the list, but only those whose status is "a" are
		// added to the viewable streams.
		for (int i = 0; a != null && i < a.length(); i++) {
			ChannelStream s = ChannelStream.parse(item(a, i));
			r.streamList.add(s);
			if ("a".equals(s.status)) addStream(new ViewStreamsInfo(s.streamID, s.userName, s.streamURI, s.title, s.access));
		}
		return r;
	}

	private static int code(JSONObject o) {
		return JSONBuilder.create(o).getCompletionCode();
	}

	private static int code(String body) throws JSONException {
		return code(new JSONObject(body));
	}

	/** The one list a reply carries, whatever its key. */
	private static JSONArray list(JSONObject o) {
		// Returns the first array met while walking the keys, or an empty array, so callers loop
		// zero times on a reply without a list.
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			Object v = o.opt(it.next());
			if (v instanceof JSONArray) return (JSONArray) v;
		}
		return new JSONArray();
	}

	private static JSONObject item(JSONArray a, int i) throws JSONException {
		// Each element is read as text and parsed again into its own object.
		return new JSONObject(a.getString(i));
	}

	private static String[] names(List<UserContact> contacts) {
		String[] names = new String[contacts.size()];
		// The names keep the contacts' order, one per contact.
		for (int i = 0; i < names.length; i++) names[i] = contacts.get(i).userName;
		return names;
	}

	private void log(String s) {
		if (!mLogEnabled) return;
		synchronized (mLog) {
			mLog.append(s).append('\n');
			// Trims from the front so the newest text stays: at 65600 characters the first 64 are
			// dropped.
			if (mLog.length() > LOG_MAX) mLog.delete(0, mLog.length() - LOG_MAX);
		}
	}

	private static void cancel(ScheduledFuture<?> f) {
		// Passing false lets a run already under way finish; a null handle means the task was
		// never scheduled.
		if (f != null) f.cancel(false);
	}

	// ---- answers to the app

	private <T> void each(List<T> list, Call<T> call) {
		if (mWorker.isShutdown()) return; // a destroyed service answers no one
		// Each callback is tried on its own, so a RemoteException from a dead client, or any other
		// failure, is logged and the rest are still called.
		for (T cb : list) {
			try {
				call.on(cb);
			} catch (Exception e) {
				Log.e(TAG, "callback failed", e);
			}
		}
	}

	/** Screens unregister on pause and register once bound: an answer given in between waits for the next screen. */
	private void live(Call<IDallevioLiveServiceCallback> call) {
		// The emptiness check and the add share the lock that registerCallback takes to add and
		// drain, so an answer cannot be held just after the last drain and then be left waiting.
		synchronized (mHeld) {
			if (mCallbacks.isEmpty()) {
				mHeld.add(call);
				return;
			}
		}
		each(mCallbacks, call);
	}

	/**
	 * Every service response is built fresh and goes through live(), so it waits when no screen is
	 * registered.
	 */
	private void sr(int id, int code, Object result) {
		if (code == 15) mLoggedIn = false; // the server holds no login for this session
		final ServiceResponse r = new ServiceResponse();
		r.eventID = id;
		r.completionCode = code;
		r.result = result;
		live(cb -> cb.updateServiceResponse(r));
	}

	private void msg(int id, String text) {
		live(cb -> cb.updateBufferStatus(id, text));
	}

	private void status(int what, int a1, int a2) {
		live(cb -> cb.updateStatus(what, a1, a2));
	}

	/**
	 * Before the message callbacks see a batch, local state is updated. A 1050 adds the stream of
	 * a contact who is invited or broadcasting. A 1059 marks the named viewer as watching and
	 * starts their clock, creating the viewer if unknown. A 1069 stops a known viewer's clock.
	 */
	private void push(final List<DallevioAsynMessage> list) {
		for (DallevioAsynMessage m : list) {
			if (m.eventID == 1050) {
				ContactStatusAsynMessage s = (ContactStatusAsynMessage) m.obj;
				if (s.status == FriendStatus.INVITED || s.status == FriendStatus.BROADCASTING)
					addStream(new ViewStreamsInfo(s.streamID, s.username, s.streamURI, s.title, ""));
			} else if (m.eventID == 1059 || m.eventID == 1069) {
				Viewer v = mStreamingInfo.getViewer((String) m.obj);
				if (m.eventID == 1069) {
					if (v != null) {
						v.stopClock();
						v.setWatching(false);
					}
				} else {
					if (v == null) {
						v = new Viewer();
						v.setUsername((String) m.obj);
					}
					v.setWatching(true);
					v.startClock();
					mStreamingInfo.addWatchList(v);
				}
			}
		}
		// The batch stays pending until acknowledge removes it, so a message callback registered
		// later still receives it.
		mPending.addAll(list);
		each(mMsgCallbacks, cb -> cb.consumeMessage(list));
	}

	private void addStream(ViewStreamsInfo info) {
		String id = info.getStreamID();
		// Null, empty and already known ids are ignored; status 1118 carries the new count, for
		// example 3 after the third stream.
		if (id == null || id.length() == 0 || mStreams.containsKey(id)) return;
		mStreams.put(id, info);
		status(1118, mStreams.size(), 0);
	}

	private ViewStreamsInfo findByUser(String userName) {
		// Returns the first stream, in insertion order, whose user name matches.
		synchronized (mStreams) {
			for (ViewStreamsInfo info : mStreams.values())
				if (info.getUsername().equals(userName)) return info;
		}
		return null;
	}

	// ---- login, keep-alive, broadcast

	private void loggedIn(String user, String body) throws JSONException {
		JSONObject o = new JSONObject(body);
		int code = code(o);
		// A failed login is answered by SR with the server's code, its event id chosen from that
		// code: 1000 gives 1134, 1002 gives 1135, 1003 gives 1146, and any other code gives 1132.
		if (code != 0) {
			if (code == 27) mUser = user; // not verified: the server keeps this user for Verify and resend
			sr(code == 1000 ? 1134 : code == 1002 ? 1135 : code == 1003 ? 1146 : 1132, code, null);
			return;
		}
		// The server's user name wins; an empty one falls back to the id the login used.
		String name = JSONBuilder.getValue(o, JsonKey.UserName.getKey());
		mUser = name.length() > 0 ? name : user;
		// The user's name as the app shows it (left menu, chat, posts).
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("pref_user_display", JSONBuilder.getValue(o, JsonKey.DisplayName.getKey())).commit();
		mLoggedIn = true;
		mOffline = false;
		// The session id goes out as buffer 1117, the same reply onChannelReady sends.
		if (mSession != null) msg(1117, mSession);
		// Cancelling first keeps a second login from starting a second poll.
		cancel(mKeepAlive);
		// Fixed delay, not fixed rate, so a poll that waits for its reply never overlaps the next
		// one.
		mKeepAlive = mPoller.scheduleWithFixedDelay(this::keepAlive, KEEPALIVE_SEC, KEEPALIVE_SEC, TimeUnit.SECONDS);
		sr(1129, 0, null);
		// The IsLinkedWithSN query is queued behind the current job, so its SR 1126 follows SR
		// 1129.
		query(1126, JSONBuilder::buildJsonIsLinkedWithSN, r -> IsLinkedWithSNResponse.parse(r.toString()));
	}

	private void keepAlive() {
		// The task stays scheduled while logged out and only returns; a later login cancels and
		// replaces it.
		if (!mLoggedIn) return;
		try {
			JSONArray a = new JSONObject(send(JSONBuilder.buildJsonMessage(CommandType.KeepAlive.getCommand(), 0)))
					.optJSONArray(JsonKey.MessageList.getKey());
			// After a lost link, the first good poll reports 1097 with CS_UP, matching the 1090
			// sent when the link was lost.
			if (mLost) {
				mLost = false;
				status(1097, CS_UP, 0);
			}
			List<DallevioAsynMessage> list = new ArrayList<DallevioAsynMessage>();
			// An entry that cannot be parsed is logged and skipped; the others are still
			// delivered.
			for (int i = 0; a != null && i < a.length(); i++) {
				try {
					DallevioAsynMessage m = DallevioAsynMessage.parse(a.getString(i));
					if (m.eventID == 8 || m.eventID == 15) mLoggedIn = false; // session timed out, or logged out by a login elsewhere
					list.add(m);
				} catch (JSONException e) {
					Log.e(TAG, "bad push " + a.opt(i), e);
				}
			}
			// The batch is delivered even when it ended the login, and later polls then return at
			// once.
			if (!list.isEmpty()) push(list);
		} catch (IOException e) {
			// Only the first failed poll reports 1090, with the poll interval as its second value;
			// later failures stay silent until a poll succeeds.
			if (!mLost) {
				mLost = true;
				status(1090, CS_UP, KEEPALIVE_SEC);
			}
		} catch (Exception e) {
			Log.e(TAG, "KeepAlive failed", e);
		}
	}

	private int friends() throws Exception {
		// Returns the reply's completion code; contacts in the reply are stored whatever that code
		// is.
		JSONObject o = new JSONObject(send(JSONBuilder.buildJsonGetFriendList(mUser)));
		JSONArray a = list(o);
		for (int i = 0; i < a.length(); i++) {
			UserContact c = UserContact.parseDallevioUser(item(a, i));
			// Live and replay selections are reset so a refreshed contact shows as unchecked and
			// uninvited.
			c.uiState = UiState.UNCHECKED;
			c.userState = UserState.NONE;
			c.replayUiState = UiState.UNCHECKED;
			c.replayUserState = UserState.NONE;
			c.createOrUpdate();
		}
		return code(o);
	}

	private void respond(final int id, final String action, final String originator, final String msgId) {
		run(id, SR, () -> {
			InviteFriendRespondInfo info = new InviteFriendRespondInfo();
			info.setOriginator(originator);
			info.setAction(action);
			info.setFriend(mUser);
			info.setMsgID(msgId);
			int code = code(send(JSONBuilder.build(info)));
			// An accepted invitation refreshes the friend list before answering, so the contacts
			// already hold the new friend when SR 33032 arrives; a failed refresh throws, and the
			// answer comes from run()'s error path instead.
			if (code == 0 && id == 33032) friends();
			sr(id, code, null);
		});
	}

	/** BroadcastAuthorizationInitiate, then the challenge answered for the headset; keeps the token. */
	private String authorize(String serial) throws Exception {
		String ts = JSONBuilder.getValue(new JSONObject(send(JSONBuilder.buildJsonBroadcastInitiate())), JsonKey.TS.getKey());
		// The headset serial stands in for both the account id and the password that userLogin
		// uses, encoded against the server's timestamp.
		String[] enc = EncodeUtil.getEncodedMessage(serial, serial, ts);
		String body = send(JSONBuilder.buildJsonAuthenticateBroadcast(enc[0], enc[1], serial));
		// The token is needed later by start, stop and viewer changes.
		mStreamingInfo.setmBroadcastToken(JSONBuilder.getValue(new JSONObject(body), JsonKey.BroadcastToken.getKey()));
		return body;
	}

	private JSONObject start(String[] users, String camera, String orient) throws Exception {
		String body = send(JSONBuilder.buildJsonStartBroadcast(users, mUser, mStreamingInfo.getmBroadcastToken(), camera, orient));
		JSONObject o = new JSONObject(body);
		// The stream id and URI are recorded only for an accepted start; the viewer list then
		// gains each invited name.
		if (code(o) == 0) {
			mStreamingInfo.setStreamID(JSONBuilder.getValue(o, JsonKey.StreamID.getKey()));
			mStreamingInfo.setStreamURI(JSONBuilder.getValue(o, JsonKey.StreamURI.getKey()));
			for (String u : users) mStreamingInfo.addViewer(u);
		}
		// The reply is forwarded as buffer 33035 whether or not the server accepted the start.
		msg(33035, body);
		return o;
	}

	private void startCam(final String camera, final String orient, final boolean dallevio) {
		run(33035, MSG, () -> {
			StreamingChannel ch = SidekickApp.getApplication().getChannel();
			// Without a channel, the camera callbacks hear that the camera is unavailable and
			// nothing is sent to the server.
			if (ch == null) {
				each(mCameraCallbacks, cb -> cb.onCameraUnavailable(camera));
				return;
			}
			mDallevioCam = dallevio;
			// The headset camera must be authorized first so that start can send the broadcast
			// token.
			if (dallevio) authorize(DallevioPreferenceManager.getHSSerialNum());
			ArrayList<UserContact> viewers = UserContact.getDallevioAddedViewers();
			// A refused start ends here; start has already forwarded the reply, and no contact is
			// marked invited.
			if (code(start(names(viewers), camera, orient)) != 0) return;
			for (UserContact c : viewers) {
				c.userState = UserState.INVITED;
				c.createOrUpdate();
			}
			// The channel needs the session id, parsed from hex text into bytes, and the
			// Base64-decoded stream id before it opens the stream URI; both come from the accepted
			// start, which is why this step follows it.
			if (mSession != null) new SetSessionIDCommand(ch, SideKickUtilities.hexStringToByteArray(mSession)).execute();
			new SetBcastStreamingIDCommand(ch, Base64Coder.decode(mStreamingInfo.getStreamID())).execute();
			new OpenBroadcasterCommand(ch, mStreamingInfo.getStreamURI()).execute();
			each(mCameraCallbacks, cb -> cb.onCameraChanged(camera));
			begin();
		});
	}

	/** The broadcast is live: clock, progress and idle timers, SR 1082. */
	private void begin() {
		mStreamingInfo.setBroadcasting(true);
		mStreamingInfo.startClock();
		mTimerReset = System.currentTimeMillis();
		mWarned = false;
		cancel(mProgress);
		// Ticks run on the worker between requests, so a slow request delays them; the old ticker
		// is cancelled first so that only one runs.
		mProgress = mWorker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
		sr(1082, 0, null);
	}

	private void tick() {
		long now = System.currentTimeMillis();
		// Elapsed time counts from the broadcast's start, and time left from the last timer reset,
		// floored at 0: with a 900-second limit and 850 seconds since the reset, left is 50.
		final long up = (now - mStreamingInfo.getStartTime()) / 1000, left = Math.max(0, mTimeoutSec - (now - mTimerReset) / 1000);
		// Elapsed seconds are shown as hours, minutes and seconds, so 3725 becomes 01:02:05.
		each(mProgressCallbacks, cb -> cb.onProgress(1066, String.format("%02d:%02d:%02d", up / 3600, up / 60 % 60, up % 60)));
		// A limit of 0 or less stops here, so there is no countdown, warning or timeout.
		if (mTimeoutSec <= 0) return;
		each(mProgressCallbacks, cb -> cb.onProgress(1084, String.format("%02d:%02d", left / 60, left % 60)));
		// Timeout callbacks are warned once within the last minute; mWarned rearms only on begin
		// or resetBroadcastTimer.
		if (left <= 60 && !mWarned) {
			mWarned = true;
			each(mTimeoutCallbacks, cb -> cb.onBroadcastTimeout(DallevioBaseActivity.DALLEVIO_BROADCAST_TIMEOUT));
		}
		// At zero the broadcast ends through the same path as a user's stop.
		if (left == 0) {
			each(mTimeoutCallbacks, cb -> cb.onBroadcastTimeout(DallevioBaseActivity.DALLEVIO_BROADCAST_TIMED_OUT));
			mBinder.onEndBroadcast();
		}
	}

	/** BroadcastStop; the broadcast ends here even when the server can't be reached. */
	private void stop(String[] users) throws Exception {
		StreamingInfo info = mStreamingInfo;
		// Timers and local state are cleared first; the old StreamingInfo stays in info for its
		// viewers and token.
		cancel(mProgress);
		mStreamingInfo = new StreamingInfo();
		UserContact.resetUserState();
		// With users null, the stop names every viewer recorded on the ended broadcast.
		try {
			msg(33036, send(JSONBuilder.buildJsonStopBroadcast(users != null ? users : info.getViewerList().toArray(new String[0]),
					mUser, info.getmBroadcastToken())));
		} finally {
			// SR 1083 is sent even when the send throws; the exception then also reaches run() as
			// a 33036 failure.
			sr(1083, 0, null);
		}
	}

	private void viewerTimeout() {
		final ViewerInfo info = mViewerInfo;
		// Does nothing when no viewing is active; swapping in a fresh ViewerInfo first resets the
		// viewer state before the channel and server are told.
		if (!info.isActive()) return;
		mViewerInfo = new ViewerInfo();
		StreamingChannel ch = SidekickApp.getApplication().getChannel();
		if (ch != null) new CloseViewerCommand(ch).execute();
		// The stop is reported as made by the system, with 0 seconds viewed.
		request(33040, MSG, () -> JSONBuilder.buildJsonStopViewstream(info.getStreamID(), true, 0));
	}

	/**
	 * Binder calls arrive on IPC threads, so work that touches the network is queued to the
	 * worker, while the local-state getters answer at once from volatile fields.
	 */
	private class LiveBinder extends IDallevioLiveService.Stub {

		// ---- callback registration

		public void registerCallback(IDallevioLiveServiceCallback cb) {
			List<Call<IDallevioLiveServiceCallback>> held;
			synchronized (mHeld) {
				// A null or already registered callback is ignored and drains nothing.
				if (cb == null || !mCallbacks.addIfAbsent(cb)) return;
				held = new ArrayList<Call<IDallevioLiveServiceCallback>>(mHeld);
				mHeld.clear();
			}
			// Held answers go out in the order they were made, to every registered callback, the
			// new one included.
			for (Call<IDallevioLiveServiceCallback> call : held) each(mCallbacks, call);
		}
		public void unregisterCallback(IDallevioLiveServiceCallback cb) { mCallbacks.remove(cb); }
		public void registerMessageCallback(IDallevioAsynMessageCallback cb) {
			// A new message callback receives a copy of every unacknowledged push at once;
			// registering the same callback again sends nothing.
			if (cb == null || !mMsgCallbacks.addIfAbsent(cb) || mPending.isEmpty()) return;
			try {
				cb.consumeMessage(new ArrayList<DallevioAsynMessage>(mPending));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		public void unregisterMessageCallback(IDallevioAsynMessageCallback cb) { mMsgCallbacks.remove(cb); }
		public void registerThumbCallback(IDallevioThumbnailCallback cb) { if (cb != null) mThumbCallbacks.addIfAbsent(cb); }
		public void unregisterThumbCallback(IDallevioThumbnailCallback cb) { mThumbCallbacks.remove(cb); }
		public void registerReplayThumbCallback(IDallevioReplayThumbnailCallback cb) { if (cb != null) mReplayThumbCallbacks.addIfAbsent(cb); }
		public void unregisterReplayThumbCallback(IDallevioReplayThumbnailCallback cb) { mReplayThumbCallbacks.remove(cb); }
		public void registerSelfThumbCallback(IDallevioSelfThumbnailCallback cb) { if (cb != null) mSelfThumbCallbacks.addIfAbsent(cb); }
		public void unregisterSelfThumbCallback(IDallevioSelfThumbnailCallback cb) { mSelfThumbCallbacks.remove(cb); }
		public void registerChatCallback(IDallevioChatCallback cb) { if (cb != null) mChatCallbacks.addIfAbsent(cb); }
		public void unregisterChatCallback(IDallevioChatCallback cb) { mChatCallbacks.remove(cb); }
		public void registerProgressCallback(BroadcastProgressCallback cb) { if (cb != null) mProgressCallbacks.addIfAbsent(cb); }
		public void unregisterProgessCallback(BroadcastProgressCallback cb) { mProgressCallbacks.remove(cb); }
		public void registerCameraCallback(ICameraCallback cb) { if (cb != null) mCameraCallbacks.addIfAbsent(cb); }
		public void unregisterCameraCallback(ICameraCallback cb) { mCameraCallbacks.remove(cb); }
		public void registerBroadcastTimeoutCallback(BroadcastTimeoutCallback cb) { if (cb != null) mTimeoutCallbacks.addIfAbsent(cb); }
		public void unregisterBroadcastTimeoutCallback(BroadcastTimeoutCallback cb) { mTimeoutCallbacks.remove(cb); }

		// ---- session and account

		public void open(String uri) {
			// The URI is set before queuing, so this request and every later one go to it.
			mUri = uri;
			run(57344, SR, () -> {
				try {
					sr(57344, code(send(JSONBuilder.buildJsonMessage(CommandType.Open.getCommand(), 0))), null);
				} catch (IOException e) {
					if (!mConnected) status(CS_DOWN, 0, 0); // a server that can't be opened is down
					throw e;
				}
			});
		}

		public void close() {
			run(57345, NONE, () -> {
				cancel(mKeepAlive);
				try {
					// Close is sent only while connected; the state is cleared and SR 57345 sent
					// even when that send fails.
					if (mConnected) send(JSONBuilder.buildJsonMessage(CommandType.Close.getCommand(), 0));
				} finally {
					mConnected = false;
					mLoggedIn = false;
					mSession = null;
					sr(57345, 0, null);
				}
			});
		}

		public void getStatus() {
			run(57347, NONE, () -> {
				ServiceStatusResponse s = new ServiceStatusResponse();
				// Each flag is 0 for yes and 1 for no, so a logged-in user gives loggedIn 0.
				// Because it is queued like a request, it answers after any earlier queued work.
				s.loggedIn = mLoggedIn ? 0 : 1;
				s.broadcasting = mStreamingInfo.isBroadcasting() ? 0 : 1;
				s.networkAvailable = mConnected ? 0 : 1;
				s.offline = mOffline ? 0 : 1;
				sr(57347, 0, s);
			});
		}

		public void getSessionID(final int eventCode) {
			// The reply goes out under the caller's event code: error 1133 when there is no
			// session, otherwise code 0 and the id.
			run(eventCode, NONE, () -> msg(eventCode, mSession == null ? JSONBuilder.buildJsonError(1133)
					: new JSONObject().put(JsonKey.CompletionCode.getKey(), 0).put(JsonKey.ID.getKey(), mSession).toString()));
		}

		public void ping(String targetUser) { request(1061, NONE, () -> JSONBuilder.buildJsonPing(targetUser)); }
		public void pingReply(String originator, String ts1, String ts2) { request(1063, NONE, () -> JSONBuilder.buildJsonPingReply(originator, ts1, ts2)); }

		public void quit() {
			// Logout and close are each sent only if the matching state calls for it; the flags
			// are cleared, SR 1065 is sent and the service is stopped even if a send fails.
			run(1065, NONE, () -> {
				cancel(mKeepAlive);
				try {
					if (mLoggedIn) send(JSONBuilder.buildJsonLogout());
					if (mConnected) send(JSONBuilder.buildJsonMessage(CommandType.Close.getCommand(), 0));
				} finally {
					mLoggedIn = false;
					mConnected = false;
					sr(1065, 0, null);
					stopSelf();
				}
			});
		}

		public void startViewerClock() {
			// Restarts the single pending timeout, so each call gives the viewer another full 300
			// seconds.
			cancel(mViewerClock);
			mViewerClock = mWorker.schedule(DallevioService.this::viewerTimeout, VIEWER_TIMEOUT_SEC, TimeUnit.SECONDS);
		}

		public void cancelViewerClock() { cancel(mViewerClock); }

		public void registerUser(UserInfo info) { request(33024, MSG, () -> JSONBuilder.build(info)); }

		public void userLogin(final String emailId, final String password) {
			run(33025, LOGIN, () -> {
				// Login takes two steps: LoginInitiate returns a timestamp challenge, and the
				// credentials are encoded against it before Login is sent.
				String ts = JSONBuilder.getValue(new JSONObject(send(JSONBuilder.buildJsonLoginInitiate(1))), JsonKey.TS.getKey());
				String[] enc = EncodeUtil.getEncodedMessage(emailId, password, ts);
				String body = send(JSONBuilder.buildJsonLogin(emailId, enc[0], enc[1]));
				// The accepted password is kept for auto-login, the old-password check and a temporary password's change.
				if (code(body) == 0 || code(body) == 1000) SidekickApp.getApplication().saveUserAuthInfo(emailId, password);
				// The raw reply goes out as buffer 33025 before loggedIn answers through SR.
				msg(33025, body);
				loggedIn(emailId, body);
			});
		}

		public void loginWithSN(String snId, String authToken, String site, String version) {
			// The app's saved user name is used only if the reply carries no user name.
			run(1122, LOGIN, () -> loggedIn(SidekickApp.getApplication().getUsername(),
					send(JSONBuilder.buildJsonLoginWithSN(snId, authToken, site, version))));
		}

		public void linkWithSN(String snId, String authToken, String site) { request(1125, SR, () -> JSONBuilder.buildJsonLinkWithSN(snId, authToken, site)); }

		public void changePassword(final String oldPassword, final String newPassword) {
			request(33026, SR, () -> {
				ChangePasswordInfo info = new ChangePasswordInfo();
				info.setEmailID(mUser);
				info.setOldPassword(oldPassword);
				info.setNewPassword(newPassword);
				return JSONBuilder.build(info);
			});
		}

		public void logout() {
			run(33041, SR, () -> {
				// Polling stops first; whatever the server says, the login flag is then cleared
				// and every stored contact deleted.
				cancel(mKeepAlive);
				try {
					String body = send(JSONBuilder.buildJsonLogout());
					sr(33041, code(body), null);
					msg(33041, body);
				} finally {
					mLoggedIn = false;
					UserContact.deleteAll();
				}
			});
		}

		public void resetPassword(String emailId) { request(40965, SR, () -> JSONBuilder.buildJsonResetPassword(emailId)); }
		public void verifyEmail(String code) {
			request(40962, SR, () -> {
				// The user being verified is the app's user again, so the resend confirmation names the address.
				if (mUser != null) PreferenceManager.getDefaultSharedPreferences(DallevioService.this).edit().putString("username", mUser).commit();
				return JSONBuilder.buildJsonVerify("e", code);
			});
		}
		public void getInfo() { query(40961, JSONBuilder::buildJsonGetInfo, GetInfoResponse::parse); }
		public void getAccountStatus() { query(40963, JSONBuilder::buildJsonAccountStatus, AccountStatusResponse::parse); }
		public void setClientInfo(String pushToken, String pushType, String appVersion) { request(40964, NONE, () -> JSONBuilder.buildJsonC2dmMessage(pushType, pushToken, appVersion)); }
		public void setClientCameraInfo(String firmwareVersion, String cameraId) { request(40967, NONE, () -> JSONBuilder.buildSetClientCameraInfo(firmwareVersion, cameraId)); }
		public void updateMobileTrackInfo(AppInfo info) { request(1141, NONE, () -> JSONBuilder.build(info)); }
		public void updateP2PMessage(String userId, String action) { request(1115, MSG, () -> JSONBuilder.buildJsonP2PMessage(userId, action)); }

		public void getSystemMessages(String locale, String msgId) {
			// Only the parsed message list is returned as the result.
			query(1114, () -> JSONBuilder.buildJsonGetSystemMessagess(locale, msgId), o -> GetSystemMsgResponse.parse(o.toString()).sysMsgList);
		}

		public void getUserProfileInfo() {
			query(1101, JSONBuilder::buildJsonGetUserProfileInfo, o -> {
				GetUserProfileInfoResponse r = GetUserProfileInfoResponse.parse(o.toString());
				// Marketing mail counts as allowed unless the reply says exactly "n".
				PreferenceManager.getDefaultSharedPreferences(DallevioService.this).edit()
						.putBoolean("pref_dallevio_emails", !"n".equals(r.marketingEmail)).commit();
				return r;
			});
		}

		public void setProfileInfo(String fName, String lName, String phNum) { request(40966, SR, () -> JSONBuilder.buildJsonSetProfileInfo(fName, lName, phNum)); }

		public void setUserProfileInfo(String fName, String lName, String pNum, String marketing, String city, String state, String zip, String country) {
			request(1102, MSG, () -> JSONBuilder.buildJsonSetUserProfileInfo(fName, lName, pNum, marketing, city, state, zip, country));
		}

		// ---- friends and contacts

		public void inviteFriends(String[] emailList) { request(33029, MSG, () -> JSONBuilder.buildJsonInviteFriends(emailList, mUser)); }
		public void inviteFriendByUserId(String[] uuidList) { request(1106, MSG, () -> JSONBuilder.buildJsonInviteFriendByUserId(uuidList, mUser)); }
		public void removeFriends(String[] emailList) { request(33030, SR, () -> JSONBuilder.buildJsonRemoveFriends(emailList, mUser)); }
		public void updateFriendsList() { run(33031, SR, () -> sr(33031, friends(), null)); }
		public void acceptFriend(String originator, String msgId) { respond(33032, JsonKey.accept.getKey(), originator, msgId); }
		public void denyFriend(String originator, String msgId) { respond(33033, JsonKey.deny.getKey(), originator, msgId); }
		public void spamFriend(String originator, String msgId) { respond(33046, JsonKey.spam.getKey(), originator, msgId); }
		public void getInviteMessage(String msgType) { query(33048, () -> JSONBuilder.buildJsonGetInviteMessages(msgType), GetInviteMessageResponse::parse); }
		public void getAllContacts(String contactType, int limit, int offset) { request(33056, MSG, () -> JSONBuilder.buildJsonGetAllContactsList(mUser, contactType, limit, offset)); }

		public void updateFacebookFriendsList(int limit, int offset, String order, String ascending) {
			query(1124, () -> JSONBuilder.buildJsonGetFacebookFriendList(limit, offset, order, ascending), o -> {
				FacebookFriendsResponse r = new FacebookFriendsResponse();
				JSONArray a = list(o);
				for (int i = 0; i < a.length(); i++) {
					UserContact c = UserContact.parseFacebookUser(item(a, i));
					if (c.contactType == UserContact.ContactType.AUTO_FRIEND) r.numOfAutoFriends++;
					c.createOrUpdate();
				}
				// numOfRecords counts the contacts in this page only, auto friends included.
				r.numOfRecords = a.length();
				return r;
			});
		}

		public void searchFriend(final String key) {
			run(1105, SR, () -> {
				JSONObject o = new JSONObject(send(JSONBuilder.buildJsonSearchFriendCommand(key)));
				ArrayList<SearchResultItem> items = new ArrayList<SearchResultItem>();
				JSONArray a = list(o);
				// Search hits are returned with the completion code even when that code is not 0.
				for (int i = 0; i < a.length(); i++) items.add(SearchResultItem.parse(item(a, i)));
				sr(1105, code(o), items);
			});
		}

		// ---- broadcasting

		public void authorizeHeadset(String serialNumber) { run(33034, MSG, () -> msg(33034, authorize(serialNumber))); }
		/**
		 * Sends only the server request; no clock or timer starts until onBeginBroadcast.
		 */
		public void beginBroadcast(String[] emailList) { run(33035, MSG, () -> start(emailList, null, null)); }
		public void endBroadcast(String[] userList) { run(33036, MSG, () -> stop(userList)); }

		public void addViewers(String[] emailList, String streamId) {
			request(33037, NONE, () -> {
				// Viewers are added to the local list while the request is built, before the
				// server replies and whatever it says.
				for (String u : emailList) mStreamingInfo.addViewer(u);
				return JSONBuilder.buildJsonAddViewers(emailList, mStreamingInfo.getmBroadcastToken(), streamId);
			});
		}

		public void notifyViewers() {
			run(1136, NONE, () -> {
				if (!mStreamingInfo.isBroadcasting()) return;
				ArrayList<UserContact> added = UserContact.getDallevioAddedViewers(), removed = UserContact.getDallevioRemovedViewers();
				String sid = mStreamingInfo.getStreamID();
				// Both server requests go out before any local state changes, so a failed send
				// leaves the contacts and the viewer list as they were.
				if (!added.isEmpty()) send(JSONBuilder.buildJsonAddViewers(names(added), mStreamingInfo.getmBroadcastToken(), sid));
				if (!removed.isEmpty()) send(JSONBuilder.buildJsonRemoveViewers(names(removed), mStreamingInfo.getmBroadcastToken(), sid));
				for (UserContact c : added) {
					c.userState = UserState.INVITED;
					c.createOrUpdate();
					mStreamingInfo.addViewer(c.userName);
				}
				for (UserContact c : removed) {
					c.userState = UserState.NONE;
					c.createOrUpdate();
					mStreamingInfo.removeViewer(c.userName);
				}
			});
		}

		public void startBroadcastWithDeviceCam(String camera, String orientation) { startCam(camera, orientation, false); }
		public void startBroadcastWithDallevioCam(String camera, String orientation) { startCam(camera, orientation, true); }
		public void stopBroadcastWithDeviceCam() { onEndBroadcast(); }
		public void stopBroadcastWithDallevioCam() { onEndBroadcast(); }
		/**
		 * Queued so that the timers start after any broadcast request queued before it.
		 */
		public void onBeginBroadcast() { exec(DallevioService.this::begin); }

		public void onEndBroadcast() {
			// When not broadcasting, the caller still gets SR 1083.
			run(33036, MSG, () -> {
				if (mStreamingInfo.isBroadcasting()) stop(null);
				else sr(1083, 0, null);
			});
		}

		/**
		 * Only a broadcast from the headset camera ends when the headset disconnects.
		 */
		public void onHeadsetDisconnected() { if (mDallevioCam && mStreamingInfo.isBroadcasting()) onEndBroadcast(); }

		/**
		 * Restarts the countdown from the full limit and rearms the one-minute warning.
		 */
		public void resetBroadcastTimer() {
			mTimerReset = System.currentTimeMillis();
			mWarned = false;
		}

		/**
		 * Minutes become seconds, read on the next tick; "0" turns the countdown off.
		 */
		public void setBroadcastTimeoutValue(String minutes) { mTimeoutSec = Integer.parseInt(minutes) * 60; }
		public void setAllowRemoteBroadcastingFlag(boolean allow) { LOG.D(TAG + ": allow remote broadcasting " + allow); }

		// ---- viewing and streams

		public void beginViewing(String streamId) { request(33039, MSG, () -> JSONBuilder.buildJsonViewStream(streamId)); }
		public void endViewing(String streamId, boolean bySystem, int durationSec) { request(33040, MSG, () -> JSONBuilder.buildJsonStopViewstream(streamId, bySystem, durationSec)); }

		public void getReplayList(String category, String access, String type, String broadcaster, long newerThan, long olderThan, int limit, String orderBy, String search) {
			streams(1137, () -> JSONBuilder.buildJsonGetStreamList(category, access, type, broadcaster, newerThan, olderThan, limit, orderBy, search), broadcaster, 0, 0);
		}

		public void updateStreamList(String category, String access, String type, String broadcaster, long newerThan, long olderThan, int limit, int useDb, String orderBy, int callerID, String searchKey) {
			// Answers as SR 1120 with the parsed list; getStreamList shares that id but answers
			// with only the code.
			streams(1120, () -> JSONBuilder.buildJsonGetStreamList(category, access, type, broadcaster, newerThan, olderThan, limit, orderBy, searchKey), broadcaster, 0, callerID);
		}

		public void paginateStreamList(String category, String access, String type, String broadcaster, int limit, String orderBy, int offset, int callerID, String searchKey) {
			// Pages by offset and limit instead of by timestamps; the offset is echoed on the
			// reply.
			streams(1120, () -> JSONBuilder.buildJsonGetStreamList(category, access, type, broadcaster, offset, limit, orderBy, searchKey), broadcaster, offset, callerID);
		}

		public void getStreamList(String category, String access, String type, String broadcaster, long newerThan, long olderThan, int limit, String orderBy, String searchKey) {
			run(1120, CODE, () -> {
				JSONObject o = new JSONObject(send(JSONBuilder.buildJsonGetStreamList(category, access, type, broadcaster, newerThan, olderThan, limit, orderBy, searchKey)));
				ReplayListResponse r = streams(o);
				// The list and its newest and oldest timestamps are kept for getChannelStreamList,
				// getNewestTS and getOldestTS.
				mChannelStreams = r.streamList;
				mNewestTS = r.newTimestamp;
				mOldestTS = r.oldTimestamp;
				// Answers with the completion code as text; a failure also arrives as text,
				// through the CODE kind.
				msg(1120, Integer.toString(code(o)));
			});
		}

		public void getCategoryStreamList(String category, String access, String type, String broadcaster, int offset, int limit, String orderBy, String search) {
			streams(1140, () -> JSONBuilder.buildJsonGetStreamList(category, access, type, broadcaster, offset, limit, orderBy, search), broadcaster, offset, 0);
		}

		public void getLiveStreams() {
			query(1107, JSONBuilder::buildJsonGetLiveStreams, o -> {
				ArrayList<LiveStream> streams = new ArrayList<LiveStream>();
				JSONArray a = list(o);
				for (int i = 0; i < a.length(); i++) streams.add(LiveStream.parse(item(a, i)));
				return streams;
			});
		}

		public void getPublicLiveStreams() {
			// A fixed query: live streams, at most 50, with no category, broadcaster or search.
			streams(1139, () -> JSONBuilder.buildJsonGetStreamList(null, "e", "Live", null, 0L, 0L, 50, null, null), null, 0, 0);
		}

		public void getCategories() {
			run(1119, SR, () -> {
				JSONObject o = new JSONObject(send(JSONBuilder.buildJsonGetCategories()));
				JSONArray a = list(o);
				// Categories are stored locally, so SR 1119 carries only the code.
				for (int i = 0; i < a.length(); i++) CategoryInfo.parse(item(a, i)).createOrUpdate();
				sr(1119, code(o), null);
			});
		}

		public void setStreamAttr(int like, String comment, String title, String status, String streamId, String category, String access) {
			// A null stream id means the current broadcast's id, read when this method is called,
			// not when the request is sent.
			final String sid = streamId != null ? streamId : mStreamingInfo.getStreamID();
			query(1108, () -> JSONBuilder.buildJsonSetStreamAttr(sid, like, comment, title, status, category, access), SetStreamResponse::parse);
		}

		public void getStreamAttr(String streamId) { query(1109, () -> JSONBuilder.buildJsonGetStreamAttr(streamId), ChannelStream::parse); }
		public void setViewStat(String streamId, int viewedDurationSec) { request(1142, NONE, () -> JSONBuilder.buildJsonSetViewStats(streamId, viewedDurationSec)); }
		public void addReplayViewers(String[] emailList, String streamId, String nameType) { request(1111, NONE, () -> JSONBuilder.buildJsonAddReplayViewers(emailList, streamId, nameType)); }
		public void removeReplayViewers(String[] emailList, String streamId, String nameType) { request(1112, NONE, () -> JSONBuilder.buildJsonRemoveReplayViewers(emailList, streamId, nameType)); }

		public void getStreamViewers(final String streamId) {
			run(1113, SR, () -> {
				JSONObject o = new JSONObject(send(JSONBuilder.buildJsonGetStreamViewers(streamId)));
				// Every contact's replay state is reset first, then only contacts already stored
				// locally are marked as invited; unknown names are skipped.
				UserContact.resetReplayState();
				JSONArray a = list(o);
				for (int i = 0; i < a.length(); i++) {
					UserContact c = UserContact.getUserContact(JSONBuilder.getValue(item(a, i), JsonKey.UserName.getKey()));
					if (c == null) continue;
					c.replayUiState = UiState.CHECKED;
					c.replayUserState = UserState.INVITED;
					c.createOrUpdate();
				}
				sr(1113, code(o), null);
			});
		}

		public void getSharingUrl(String streamId, String mediaType) { request(1121, MSG, () -> JSONBuilder.buildJsonGetSharingUrl(streamId, mediaType)); }
		public void reportAbuse(String streamId, String reason, String time) { request(1123, SR, () -> JSONBuilder.buildJsonReportAbuse(streamId, reason, time)); }

		public void getReplayListCount() {
			// Answered as status 1085, with the replay count as its first value.
			run(1085, NONE, () -> status(1085, GetInfoResponse.parse(new JSONObject(send(JSONBuilder.buildJsonGetInfo()))).replayCount, 0));
		}

		// ---- local state

		public boolean isConnectedToCS() { return mConnected; }
		public boolean isUserLoggedIn() { return mLoggedIn; }
		public boolean isUserOffline() { return mOffline; }
		public boolean isBroadcasting() { return mStreamingInfo.isBroadcasting(); }
		public ViewerInfo getViewerInfo() { return mViewerInfo; }
		public void updateViewerInfo(ViewerInfo info) { mViewerInfo = info != null ? info : new ViewerInfo(); }
		public StreamingInfo getStreamingInfo() { return mStreamingInfo; }
		public void updateStreamingInfo(StreamingInfo info) { mStreamingInfo = info != null ? info : new StreamingInfo(); }
		public ViewStreamsInfo getViewStreamsInfo(String streamId) { return mStreams.get(streamId); }
		public ViewStreamsInfo getViewStreamsInfoByUserName(String userName) { return findByUser(userName); }
		public int getViewStreamsCount() { return mStreams.size(); }

		public void removeViewStreamsInfo(String streamId) {
			// Status 1118 with the new count goes out only when a stream was actually removed.
			if (mStreams.remove(streamId) != null) status(1118, mStreams.size(), 0);
		}

		public String getStreamIdForUsername(String username) {
			ViewStreamsInfo info = findByUser(username);
			return info != null ? info.getStreamID() : null;
		}

		public String[] getUserNameForAvailableStreams() {
			List<String> names = new ArrayList<String>();
			synchronized (mStreams) {
				// Only streams in the ACTIVE state are named.
				for (ViewStreamsInfo info : mStreams.values())
					if (info.getStreamState() == ViewStreamsInfo.STREAM_STATE.ACTIVE.ordinal()) names.add(info.getUsername());
			}
			return names.toArray(new String[0]);
		}

		public long getOldestTS() { return mOldestTS; }
		public long getNewestTS() { return mNewestTS; }
		public List<ChannelStream> getChannelStreamList() { return mChannelStreams; }
		/**
		 * Removes by equality, so only messages equal to pending ones are cleared.
		 */
		public void acknowledge(List<DallevioAsynMessage> msgList) { if (msgList != null) mPending.removeAll(msgList); }
		public void setOfflineMode() { mOffline = true; }
		public void resetSession() { mOffline = false; }
		public void setBackground() { LOG.D(TAG + ": app in background"); }
		public void enableServerLog(boolean flag) { mLogEnabled = flag; }
		public void debugLogStreamingServer(String logMsg) { log(logMsg); }

		public void getServerLog() {
			// The whole log goes out as buffer 1096 while the lock is held.
			synchronized (mLog) {
				msg(1096, mLog.toString());
			}
		}

		public void retryNow() {
			// Status 1098 carries the id of the last failed request, or 0 if none; when the
			// keep-alive link is lost, a poll runs at once instead of waiting.
			status(1098, mFailed, 0);
			if (mLost) mPoller.execute(DallevioService.this::keepAlive);
		}

		public void runCommand(int eventCode) {
			// Reruns the stored request for that id with its original arguments; an id that was
			// never run gets SR 1099.
			Runnable r = mJobs.get(eventCode);
			if (r != null) exec(r);
			else sr(eventCode, 1099, null);
		}

		// ---- channel events (StreamingChannel)

		public void onChannelReady() { if (mLoggedIn && mSession != null) msg(1117, mSession); }
		public void onMessageReceived(int cmd, int val1, int val2) { status(cmd, val1, val2); }
		public void onHeadsetMessageReceived(int cmd, String json) { msg(cmd, json); }
		public void onChatTextMessage(int cmd, String text) { each(mChatCallbacks, cb -> cb.onChatMessage(cmd, text)); }
		public void postMessage(int cmd) { status(cmd, 0, 0); }
		public void onAudioComment(byte[] data) { LOG.D(TAG + ": audio comment of " + data.length + " bytes"); }
		public void onBufferMessageReceived(int cmd, String value) { msg(cmd, value); }

		public void onSelfThumbnailReceived(int cmd, byte[] data, int unused) {
			// Bytes that do not decode to an image are dropped.
			final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp != null) each(mSelfThumbCallbacks, cb -> cb.onSelfThumbnail(bmp));
		}

		public void onAsynMessage(int cmd, String json) {
			try {
				// A channel push is wrapped in a one-item mutable list so that it goes through
				// push() like a keep-alive batch.
				push(new ArrayList<DallevioAsynMessage>(Collections.singletonList(DallevioAsynMessage.parse(json))));
			} catch (JSONException e) {
				Log.e(TAG, "bad push " + json, e);
			}
		}

		public void onThumbnailReceived(int cmd, byte[] data) {
			DallevioThumbnail thumb = DallevioThumbnail.parse(data);
			if (thumb == null) return;
			// A thumbnail whose user has no known stream is still delivered, just without stream
			// details.
			ViewStreamsInfo info = findByUser(thumb.getUsername());
			if (info != null) {
				thumb.setStreamId(info.getStreamID());
				thumb.setTitle(info.getTitle());
				thumb.setFirstName(info.getFirstName());
				thumb.setLastName(info.getLastName());
				thumb.setAccessType(info.getAccessType());
			}
			final List<DallevioThumbnail> list = new ArrayList<DallevioThumbnail>();
			list.add(thumb);
			each(mThumbCallbacks, cb -> cb.onThumbnails(list));
		}

		public void changeNetwork() {
			// Probes the link by sending Open; the result goes straight to the registered
			// callbacks and is not held when none is registered.
			run(0, NONE, () -> {
				boolean up;
				try {
					send(JSONBuilder.buildJsonMessage(CommandType.Open.getCommand(), 0));
					up = true;
				} catch (IOException e) {
					up = false;
				}
				final boolean connected = up;
				each(mCallbacks, cb -> cb.updateDataConnectionStatus(connected));
			});
		}
	}
}
