/*
 * Drives the app under Robolectric through its broadcast scenarios and checks the results on
 * screen and in the server object held by AppHost.server. Most tests share one path: register two
 * phone cameras with ShadowCamera, start to Home, sign in, set SidekickApp.neonSupported, open
 * BroadcasterActivity, then press the status button until the server lists a stream with status
 * "a" for the user. Server maps (accounts, friends, pushes, streams) are read or edited only
 * inside synchronized blocks on AppHost.server. Static app state such as neonSupported,
 * preferences and the DallevioServiceConnection singleton carries across steps. Waits poll with
 * host.waitFor or waitForScreen up to a limit in milliseconds, and host.describe() serves as the
 * failure message.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.server.DallevioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** E Broadcasting, J-38..J-47: from Home, signed in, through BroadcasterActivity to the live stream at the control-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {

	/** The phone's back (0) and front (1) cameras as the Camera shadow reports them, with their white-balance modes. */
	private static void phoneCameras() {
		// Id 0 is registered as back-facing and id 1 as front-facing; later tests read
		// ShadowCamera.getLastOpenedCameraId() against these ids (0 means back, 1 means front).
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			// The info must be registered before Camera.open(id) in the next line, so the open can
			// find this id.
			ShadowCamera.addCameraInfo(id, info);
			Camera c = Camera.open(id);
			// j45 picks light-mode item 3 and expects "daylight", which is index 3 of this list.
			c.getParameters().set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
			c.getParameters().set("whitebalance", "auto");
			// Released so the app can open the same camera id itself later.
			c.release();
		}
	}

	/** From the launcher to Home, not signed in. */
	private static AppHost atHome() throws Exception {
		return atHome(new AppHost());
	}

	/**
	 * This overload lets a test prepare the host before start-up, as j37 does with debugBuild;
	 * cameras are registered first so they exist when the app launches.
	 */
	private static AppHost atHome(AppHost host) throws Exception {
		phoneCameras();
		return host.startToHome();
	}

	/** Home, signed in as email; the phone's CPU reports NEON (what BroadcastController asks of the device for its own camera). */
	private static AppHost home(String email) throws Exception {
		AppHost host = atHome();
		// signIn returns a boolean, so a failed sign-in stops the test here rather than at a later
		// wait.
		assertTrue(host.signIn(email, "Bea", "Cast"));
		// Set after sign-in; j39_phoneCameraNeedsNeon clears it only after the broadcaster opens,
		// so the check it tests happens when the status button is tapped.
		SidekickApp.neonSupported = true;
		return host;
	}

	private static BroadcasterActivity broadcaster(AppHost host) {
		host.click(R.id.broadcasticon);
		// Waits up to 3000 ms for the screen; the following run(500) gives work queued by the new
		// screen time to proceed before the caller acts.
		BroadcasterActivity b = host.waitForScreen(BroadcasterActivity.class, 3000);
		assertNotNull(host.describe(), b);
		host.run(500);
		return b;
	}

	/** The user's live stream at the control server, or null. */
	private static DallevioServer.Stream live(String email) {
		// Same lock as befriend and p2p, so the streams map is not read while it changes.
		synchronized (AppHost.server) {
			for (DallevioServer.Stream s : AppHost.server.streams.values()) {
				// The literal is on the left so a stream with null status is skipped; the first
				// match in the map's iteration order is returned.
				if (s.owner.equals(email) && "a".equals(s.status)) {
					return s;
				}
			}
		}
		return null;
	}

	private static DallevioServer.Stream goLive(AppHost host, String email) {
		host.click(R.id.broadcast_status_btn);
		// Both must hold within 5000 ms: the server lists a live stream, and the timer shows three
		// two-digit groups such as "00:00:01".
		assertTrue(host.describe(), host.waitFor(() -> live(email) != null && text(host, R.id.timer).matches("\\d\\d:\\d\\d:\\d\\d"), 5000));
		// Looked up again because the lambda's result is not kept.
		return live(email);
	}

	private static String text(AppHost host, int id) {
		// Reads from the topmost screen; if that screen lacks the id, findViewById gives null and
		// getText throws.
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	/** The row of the chooser's list whose view textId shows this text (as the list would show it when scrolled there), or null. */
	private static View row(ViewerContactManagerActivity chooser, int textId, String text) {
		ListView list = chooser.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows outside the
			// visible part are searched too.
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(textId);
			// contentEquals compares the characters of any CharSequence, so styled text still
			// matches.
			if (t != null && text.contentEquals(t.getText())) {
				return row;
			}
		}
		return null;
	}

	private static Camera phoneCamera() {
		// Stays null until the app opens a phone camera, which is why callers check for null
		// before shadowOf.
		return SidekickApp.getApplication().deviceCameraSelected;
	}

	private static void befriend(String a, String b) {
		synchronized (AppHost.server) {
			// Both accounts must already exist in the map; the link is added in both directions.
			AppHost.server.accounts.get(a).friends.add(b);
			AppHost.server.accounts.get(b).friends.add(a);
		}
	}

	/** The actions of the P2P messages waiting at the stand-in for user. */
	private static java.util.List<String> p2p(String user) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		synchronized (AppHost.server) {
			// Actions come back in the order the pushes are held, and only messages whose Command
			// is "EventP2PMessage" count.
			for (org.json.JSONObject m : AppHost.server.accounts.get(user).pushes) {
				if ("EventP2PMessage".equals(m.optString("Command"))) {
					out.add(m.optJSONObject("Data").optString("Action"));
				}
			}
		}
		return out;
	}

	@Test
	public void j37_friendsRemoteControlRequestTurnsTheCameraOnAndOff() throws Exception {
		AppHost host = new AppHost();
		// Set before atHome, since the host is configured before the app starts.
		host.debugBuild();
		atHome(host);
		assertTrue(host.signIn("j37@example.com", "Rae", "Mote"));
		SidekickApp.neonSupported = true;
		// otherUser returns the key later used for calls and for reading that user's pushes.
		String kim = AppHost.otherUser("j37k@example.com", "Kim", "Lund");
		befriend("j37@example.com", kim);
		// Remote control off: the request is refused.
		AppHost.call(kim, JSONBuilder.buildJsonP2PMessage("j37@example.com", "CameraOn"));
		// With remote control off, the refusal shows as an "AckNotOK" push to Kim, and no stream
		// goes live.
		assertTrue(host.describe(), host.waitFor(() -> p2p(kim).contains("AckNotOK"), 8000));
		assertNull(live("j37@example.com"));
		// The refusal leaves a dialog and a screen open; OK and back return to Home before the
		// preference changes.
		host.clickDialogButton(host.app.getString(R.string.OK));
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		// On: the request starts the broadcast, and CameraOff ends it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_remote_control", true).commit();
		AppHost.call(kim, JSONBuilder.buildJsonP2PMessage("j37@example.com", "CameraOn"));
		assertTrue(host.describe(), host.waitFor(() -> live("j37@example.com") != null && p2p(kim).contains("AckOKCamOn"), 8000));
		// Captured now because once stopped the stream no longer passes live(), yet its status can
		// still be read through this reference.
		DallevioServer.Stream s = live("j37@example.com");
		AppHost.call(kim, JSONBuilder.buildJsonP2PMessage("j37@example.com", "CameraOff"));
		// After CameraOff the same stream object must reach status "r" and Kim must receive
		// "AckOKCamOff".
		assertTrue(host.describe(), host.waitFor(() -> "r".equals(s.status) && p2p(kim).contains("AckOKCamOff"), 8000));
		// The open broadcaster takes the next request: live again, still one broadcaster screen.
		AppHost.call(kim, JSONBuilder.buildJsonP2PMessage("j37@example.com", "CameraOn"));
		assertTrue(host.describe(), host.waitFor(() -> live("j37@example.com") != null, 8000));
		// host.stack holds references to open activities; exactly one BroadcasterActivity shows
		// the third request reused the open screen.
		assertEquals(host.describe(), 1, host.stack.stream().filter(c -> c.get() instanceof BroadcasterActivity).count());
	}

	@Test
	public void j38_broadcastLiveFromTheHeadsetCamera() throws Exception {
		AppHost host = home("j38@example.com");
		assertTrue(host.connectCamera());
		BroadcasterActivity b = broadcaster(host);
		// With a headset connected, the broadcaster picks the headset camera.
		assertEquals(SidekickApp.CAMERA_TYPE.HEADSET_CAMERA, SidekickApp.getApplication().getCameraType());
		assertEquals(View.VISIBLE, b.findViewById(R.id.draw).getVisibility());
		DallevioServer.Stream s = goLive(host, "j38@example.com");
		// The camera name the server records for a headset broadcast.
		assertEquals("Dallevio", s.camera);
		assertFalse(s.token.isEmpty());
		// Leaving the screen keeps a headset broadcast going.
		host.click(R.id.navHome);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		// A further second of running guards against a stop that lands just after Home appears.
		host.run(1000);
		assertNotNull(live("j38@example.com"));
	}

	@Test
	public void j38_broadcastAsksToSignInFirst() throws Exception {
		// Not signed in, so tapping broadcast must ask for sign-in first.
		AppHost host = atHome();
		AppHost.otherUser("j38s@example.com", "Sig", "Nin");
		// The account exists and is marked verified before the login form is used.
		AppHost.server.accounts.get("j38s@example.com").verified = true;
		host.click(R.id.broadcasticon);
		// The prompt is found by its text in the host's description of the current UI.
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.app_offline_msg)));
		host.clickDialogButton(host.app.getString(R.string.sign_in));
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.llogin);
		host.clickDialogButton(host.app.getString(R.string.no_thanks));
		assertNotNull(host.waitForScreen(LoginActivity.class, 3000));
		((TextView) host.find(R.id.txtEmail)).setText("j38s@example.com");
		((TextView) host.find(R.id.txtPassword)).setText("secret");
		host.click(R.id.btnSignIn);
		// After sign-in the app goes straight on to the broadcaster instead of back to Home.
		assertNotNull(host.describe(), host.waitForScreen(BroadcasterActivity.class, 5000));
	}

	@Test
	public void j39_broadcastLiveFromThePhoneCamera() throws Exception {
		AppHost host = home("j39@example.com");
		broadcaster(host);
		// Without a headset the back phone camera is chosen.
		assertEquals(SidekickApp.CAMERA_TYPE.CAMERA_BACK, SidekickApp.getApplication().getCameraType());
		assertTrue(host.waitFor(() -> phoneCamera() != null && shadowOf(phoneCamera()).isPreviewing(), 2000));
		// 0 is the back camera as registered by phoneCameras.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		DallevioServer.Stream s = goLive(host, "j39@example.com");
		assertEquals("Back", s.camera);
		// Preview keeps running after the stream starts.
		assertTrue(shadowOf(phoneCamera()).isPreviewing());
	}

	@Test
	public void j39_phoneCameraNeedsNeon() throws Exception {
		AppHost host = home("j39n@example.com");
		broadcaster(host);
		// Cleared after the screen opened, so the refusal comes from tapping the status button.
		SidekickApp.neonSupported = false;
		host.click(R.id.broadcast_status_btn);
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.broadcast_not_supported)));
		host.clickDialogButton(host.app.getString(R.string.hmp_moreinfo_btntxt));
		// The more-info button sends an outside intent, recorded in host.external; the first one
		// must carry the learn-more address.
		assertEquals(host.app.getString(R.string.android_learn_more_url), host.external.get(0).getDataString());
		// One more second proves no stream started despite the tap.
		host.run(1000);
		assertNull(live("j39n@example.com"));
	}

	@Test
	public void j39_leavingTheScreenWhileLiveAsksToStop() throws Exception {
		AppHost host = home("j39l@example.com");
		broadcaster(host);
		DallevioServer.Stream s = goLive(host, "j39l@example.com");
		// Unlike the headset case in j38, leaving a phone-camera broadcast opens a confirmation
		// screen.
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 3000));
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.leaving_bb_msg)));
		// The positive button confirms leaving: the stream reaches "r" and the app lands on Home.
		host.click(R.id.positiveBtn);
		assertTrue(host.waitFor(() -> "r".equals(s.status), 3000));
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
	}

	@Test
	public void j40_inviteFriendsToTheBroadcast() throws Exception {
		AppHost host = home("j40@example.com");
		AppHost.otherUser("j40f@example.com", "Fay", "Friend");
		befriend("j40@example.com", "j40f@example.com");
		broadcaster(host);
		host.click(R.id.tab_friend_broadcast);
		// The friends tab stores the friends channel as the channel mode.
		assertEquals(SidekickApp.FRIENDS_CHANNEL, DallevioPreferenceManager.getChannelMode());
		DallevioServer.Stream s = goLive(host, "j40@example.com");
		host.run(2500);
		// After 2.5 s live, no one is invited; invites come only from the chooser.
		assertTrue(s.invited.isEmpty());
		host.click(R.id.channel_friend_img);
		ViewerContactManagerActivity chooser = host.waitForScreen(ViewerContactManagerActivity.class, 3000);
		assertNotNull(host.describe(), chooser);
		// Friends load asynchronously, so wait until the name shows before picking its row.
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("Fay Friend"), 5000));
		// The name view in a friend row is a checkbox (j40_cancelUndoesSelectAll casts it), so
		// clicking it selects that friend.
		row(chooser, R.id.name, "Fay Friend").findViewById(R.id.name).performClick();
		host.click(R.id.viewerOk);
		// OK sends the invite; the server records the friend's email on the stream.
		assertTrue(host.waitFor(() -> s.invited.contains("j40f@example.com"), 3000));
	}

	@Test
	public void j40_cancelUndoesSelectAll() throws Exception {
		AppHost host = home("j40c@example.com");
		AppHost.otherUser("j40g@example.com", "Gus", "Friend");
		befriend("j40c@example.com", "j40g@example.com");
		broadcaster(host);
		host.click(R.id.tab_friend_broadcast);
		// The second pass proves the first pass's select-all was undone: Gus must again open
		// unchecked.
		for (int i = 0; i < 2; i++) {
			host.click(R.id.channel_friend_img);
			ViewerContactManagerActivity chooser = host.waitForScreen(ViewerContactManagerActivity.class, 3000);
			assertTrue(host.describe(), host.waitFor(() -> row(chooser, R.id.name, "Gus Friend") != null, 5000));
			assertFalse(((CheckBox) row(chooser, R.id.name, "Gus Friend").findViewById(R.id.name)).isChecked());
			// Marked pressed, as a touch would leave it, before the click.
			host.find(R.id.allViewer).setPressed(true);
			host.click(R.id.allViewer);
			host.click(R.id.viewerCancel);
		}
	}

	@Test
	public void j40_broadcastToAPublicCategory() throws Exception {
		AppHost host = home("j40p@example.com");
		broadcaster(host);
		host.click(R.id.tab_public_broadcast);
		// The public tab stores the public channel as the channel mode.
		assertEquals(SidekickApp.PUBLIC_CHANNEL, DallevioPreferenceManager.getChannelMode());
		host.click(R.id.channel_friend_img);
		ViewerContactManagerActivity chooser = host.waitForScreen(ViewerContactManagerActivity.class, 3000);
		assertNotNull(host.describe(), chooser);
		assertTrue(host.waitFor(() -> row(chooser, R.id.channelname, "Sports") != null, 5000));
		// The click goes on the row's channelrow view, which stores the category as the selected
		// channel.
		row(chooser, R.id.channelname, "Sports").findViewById(R.id.channelrow).performClick();
		assertEquals("Sports", DallevioPreferenceManager.getSelectedChannel());
		host.click(R.id.viewerOk);
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		DallevioServer.Stream s = goLive(host, "j40p@example.com");
		// Once live, the server stream gets category "Sports" and access "e" within 4000 ms.
		assertTrue(host.waitFor(() -> "Sports".equals(s.category) && "e".equals(s.access), 4000));
	}

	@Test
	public void j41_editTheBroadcastTitle() throws Exception {
		AppHost host = home("j41@example.com");
		broadcaster(host);
		DallevioServer.Stream s = goLive(host, "j41@example.com");
		// Before any edit the title label shows the add-title placeholder.
		assertEquals(host.app.getString(R.string.add_title), text(host, R.id.getbtitle));
		host.click(R.id.getbtitle);
		assertNotNull(host.waitForScreen(EditTitleActivity.class, 3000));
		((TextView) host.find(R.id.broadcastTitle)).setText("Sunset ride");
		host.click(R.id.okTitle);
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		// Checked without waiting: the server has the title by the time the broadcaster returns,
		// while the label may update up to 2000 ms later.
		assertEquals("Sunset ride", s.title);
		assertTrue(host.waitFor(() -> "Sunset ride".equals(text(host, R.id.getbtitle)), 2000));
	}

	@Test
	public void j41_titleTypedBeforeGoingLive() throws Exception {
		AppHost host = home("j41b@example.com");
		broadcaster(host);
		host.click(R.id.getbtitle);
		assertNotNull(host.waitForScreen(EditTitleActivity.class, 3000));
		((TextView) host.find(R.id.broadcastTitle)).setText("Morning run");
		host.click(R.id.okTitle);
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		// Before going live the title is only shown on screen; it reaches the server once the
		// stream starts.
		assertEquals("Morning run", text(host, R.id.getbtitle));
		DallevioServer.Stream s = goLive(host, "j41b@example.com");
		assertTrue(host.waitFor(() -> "Morning run".equals(s.title), 3000));
	}

	@Test
	public void j42_postTheBroadcastToTheFacebookTimeline() throws Exception {
		AppHost host = atHome();
		// Signs in through Facebook instead of by email, so home() is not used and neonSupported
		// is set by hand.
		host.click(R.id.navLogincontrol);
		host.click(R.id.fblogin);
		assertTrue(host.describe(), host.waitFor(() -> SidekickApp.getApplication().isFacebookUserLoggedin(), 5000));
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		SidekickApp.neonSupported = true;
		BroadcasterActivity b = broadcaster(host);
		assertTrue(b.findViewById(R.id.post_fb_layout).isShown());
		// For a Facebook user the post option is shown and checked by default.
		assertTrue(((CheckBox) b.findViewById(R.id.facebook_chkbx)).isChecked());
		host.click(R.id.broadcast_status_btn);
		assertTrue(host.waitFor(() -> DallevioServiceConnection.getInstance().getStreamingInfo().isBroadcasting(), 5000));
		String id = DallevioServiceConnection.getInstance().getStreamingInfo().getStreamID();
		// The expected link formats the app's Facebook URL with the encoded bytes of "streamid="
		// plus the stream id, e.g. "streamid=42" for stream 42.
		String link = String.format(SidekickApp.getApplication().getFacebookServerURL(), EncodeUtil.encode(("streamid=" + id).getBytes()));
		// The newest feed entry is the last one; the feed is fetched afresh on each poll.
		assertTrue(host.waitFor(() -> feed().length() > 0 && link.equals(feed().optJSONObject(feed().length() - 1).optString("link")), 5000));
		org.json.JSONObject post = feed().getJSONObject(feed().length() - 1);
		// The post's picture names the stream's hex value with the "-lo.jpg" suffix.
		assertTrue(post.getString("picture").endsWith(AppHost.server.streams.get(id).hex + "-lo.jpg"));
		assertTrue(post.getString("message"), post.getString("message").startsWith("Facebook User shared"));
	}

	/** What the Facebook user's timeline holds at the Graph stand-in. */
	private static org.json.JSONArray feed() {
		// Reads the timeline with the active session's token through a GET on me/feed, returning
		// its "data" array.
		return com.facebook.internal.GraphServer.call(com.facebook.Session.getActiveSession().getAccessToken(), "me/feed", null, "GET", null).optJSONArray("data");
	}

	@Test
	public void j43_seeViewersAndStopTheBroadcast() throws Exception {
		AppHost host = home("j43@example.com");
		broadcaster(host);
		DallevioServer.Stream s = goLive(host, "j43@example.com");
		// Another user asks to view the stream by its id, which should add one viewer to the
		// broadcaster's watch list.
		AppHost.call(AppHost.otherUser("j43v@example.com", "Vic", "Viewer"), com.dallevio.looxcieapp.android.streaming.JSONBuilder.buildJsonViewStream(s.id));
		assertTrue(host.waitFor(() -> DallevioServiceConnection.getInstance().getStreamingInfo().getWatchList().size() == 1, 10000));
		host.click(R.id.viewer_list_layout);
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 3000));
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.label_viewer_statistics)));
		// The statistics list shows the single viewer.
		assertEquals(1, ((ListView) host.find(android.R.id.list)).getCount());
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		// Tapping the status button while live opens a confirmation screen instead of stopping at
		// once.
		host.click(R.id.broadcast_status_btn);
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 3000));
		// The negative button keeps the broadcast: status is still "a" half a second later.
		host.click(R.id.negativeBtn);
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		host.run(500);
		assertEquals("a", s.status);
		host.click(R.id.broadcast_status_btn);
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 3000));
		host.click(R.id.positiveBtn);
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		assertTrue(host.waitFor(() -> "r".equals(s.status), 3000));
		// After stopping, the timer is hidden within 3000 ms.
		assertTrue(host.waitFor(() -> !host.current().findViewById(R.id.timer).isShown(), 3000));
	}

	@Test
	public void j44_broadcastSettingsAndTimeOut() throws Exception {
		AppHost host = home("j44@example.com");
		BroadcasterActivity b = broadcaster(host);
		host.click(R.id.tc_menu);
		// The low-quality choice is stored as 1.
		host.click(R.id.rbn_bquality_low);
		assertEquals(1, DallevioPreferenceManager.getBroadcastQuality());
		SeekBar bar = b.findViewById(R.id.broadcast_time_bar);
		bar.setProgress(10);
		// setProgress does not fire onStopTrackingTouch, so the listener is called by hand;
		// progress 10 then shows "15 min" and stores "15".
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("15 min", text(host, R.id.broadcast_time_txt));
		assertEquals("15", DallevioPreferenceManager.getBroadcastTime());
		DallevioServer.Stream s = goLive(host, "j44@example.com");
		// The idle time-out screen, as BroadcastController.onTimedout opens it: Continue keeps the broadcast.
		DallevioActivityManager.getInstance().startBroadcasterStatisticActivity(b, 2);
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 3000));
		// With the 15-minute setting, the screen's timer reads from "14:".
		assertTrue(host.describe(), host.waitFor(() -> text(host, R.id.timer).startsWith("14:"), 3000));
		host.click(R.id.positiveBtn);
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		assertEquals("a", s.status);
		// One minute of broadcast time: the service's time-out warning opens the screen itself.
		DallevioServiceConnection.getInstance().setBroadcastTimeoutValue("1");
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 5000));
		// Here the negative button ends the broadcast, whereas in j43 it kept it: a session
		// summary appears and the stream reaches "r".
		host.click(R.id.negativeBtn);
		assertTrue(host.waitFor(() -> host.describe().contains(host.app.getString(R.string.label_session_summary)), 3000));
		assertTrue(host.waitFor(() -> "r".equals(s.status), 3000));
	}

	@Test
	public void j45_lightingModeOfTheHeadsetAndThePhoneCamera() throws Exception {
		AppHost host = home("j45@example.com");
		assertTrue(host.connectCamera());
		BroadcasterActivity b = broadcaster(host);
		host.click(R.id.light_mode_btn);
		// Headset light mode is one more than the item index: item 1 gives mode 2, item 5 gives
		// mode 6.
		shadowOf((AlertDialog) host.dialog()).clickOnItem(1);
		assertTrue(host.waitFor(() -> HeadsetStatus.getInstance().getLightMode() == 2, 3000));
		host.click(R.id.tc_menu);
		// With a headset connected, the headset camera option is the one checked.
		assertTrue(((android.widget.RadioButton) b.findViewById(R.id.rbn_cam_looxie)).isChecked());
		host.click(R.id.rbn_cam_back);
		assertTrue(host.waitFor(() -> phoneCamera() != null && shadowOf(phoneCamera()).isPreviewing(), 2000));
		host.click(R.id.light_mode_btn);
		shadowOf((AlertDialog) host.dialog()).clickOnItem(3);
		// The phone camera's white balance is set after a short run.
		host.run(300);
		assertEquals("daylight", phoneCamera().getParameters().getWhiteBalance());
		// The record screen has the control too; while the headset records, its icon follows the camera's mode.
		host.click(R.id.navHome);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		host.click(R.id.recordicon);
		assertNotNull(host.waitForScreen(RecordActivity.class, 3000));
		host.click(R.id.btnCamOnOff);
		// The headset must be recording before the record screen's light control is used.
		assertTrue(host.waitFor(() -> HeadsetStatus.getInstance().isRecording(), 3000));
		host.click(R.id.light_mode_btn);
		shadowOf((AlertDialog) host.dialog()).clickOnItem(5);
		// The icon is checked by the resource id its drawable was made from.
		assertTrue(host.waitFor(() -> HeadsetStatus.getInstance().getLightMode() == 6 && R.drawable.light_night_small
				== shadowOf(((android.widget.ImageView) host.find(R.id.light_mode_btn)).getDrawable()).getCreatedFromResId(), 3000));
	}

	@Test
	public void j46_muteAndUnmuteTheMicrophone() throws Exception {
		AppHost host = home("j46@example.com");
		broadcaster(host);
		goLive(host, "j46@example.com");
		// The label offers to mute while the mic is on, and switches to unmute once it is muted.
		assertEquals(host.app.getString(R.string.speakermute), text(host, R.id.speakermute_text));
		host.click(R.id.mute_unmute_layout);
		assertTrue(host.waitFor(() -> DallevioServiceConnection.getInstance().getStreamingInfo().isMicMute(), 3000));
		assertEquals(host.app.getString(R.string.speakerunmute), text(host, R.id.speakermute_text));
		host.click(R.id.mute_unmute_layout);
		assertTrue(host.waitFor(() -> !DallevioServiceConnection.getInstance().getStreamingInfo().isMicMute(), 3000));
		assertEquals(host.app.getString(R.string.speakermute), text(host, R.id.speakermute_text));
	}

	@Test
	public void j47_switchCameraSource() throws Exception {
		AppHost host = home("j47@example.com");
		assertTrue(host.connectCamera());
		broadcaster(host);
		assertEquals(SidekickApp.CAMERA_TYPE.HEADSET_CAMERA, SidekickApp.getApplication().getCameraType());
		host.click(R.id.tc_menu);
		// Choosing the front camera leaves the headset for phone camera 1.
		host.click(R.id.rbn_cam_front);
		assertEquals(SidekickApp.CAMERA_TYPE.CAMERA_FRONT, SidekickApp.getApplication().getCameraType());
		assertTrue(host.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1 && shadowOf(phoneCamera()).isPreviewing(), 2000));
		DallevioServer.Stream s = goLive(host, "j47@example.com");
		assertEquals("Front", s.camera);
		// Back and front swap while live; to or from the headset asks first and ends the broadcast.
		host.click(R.id.rbn_cam_back);
		assertTrue(host.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0 && shadowOf(phoneCamera()).isPreviewing(), 2000));
		assertEquals("a", s.status);
		// Switching to the headset while live asks first, with the switching-camera message.
		host.click(R.id.rbn_cam_looxie);
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 3000));
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.label_switching_camera)));
		// Negative cancels the switch: the stream stays live.
		host.click(R.id.negativeBtn);
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		host.run(500);
		assertEquals("a", s.status);
		host.click(R.id.rbn_cam_front);
		assertTrue(host.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1 && shadowOf(phoneCamera()).isPreviewing(), 2000));
		host.click(R.id.rbn_cam_looxie);
		assertNotNull(host.waitForScreen(BroadcasterStatisticsActivity.class, 3000));
		// Positive confirms the switch: the stream reaches "r", the broadcaster stays open, and
		// after a second the headset is the camera.
		host.click(R.id.positiveBtn);
		assertTrue(host.waitFor(() -> "r".equals(s.status), 3000));
		assertNotNull(host.waitForScreen(BroadcasterActivity.class, 3000));
		host.run(1000);
		assertEquals(SidekickApp.CAMERA_TYPE.HEADSET_CAMERA, SidekickApp.getApplication().getCameraType());
	}
}
