/*
 * Robolectric tests that drive the app through an AppHost harness and its fake server, covering
 * the Settings, About and debug screens, push notifications, events the server sends on its own,
 * the shared Bluetooth service, dropping the camera Wi-Fi, and a lost control server. Small
 * helpers read the screen (shows, text, titles), navigate (debugSettings, tapPref), forge pushes
 * and wait for the resulting notification (push, notification), and build a shared starting state
 * (connectionLost). AppHost.server is static and shared by every test. Tests that make it
 * unreachable or add system messages undo that in a finally block so later tests start from a
 * working server.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;
import com.dallevio.server.DallevioServer;
import com.dallevio.service.IDallevioService;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Issue 20: settings, about, debug (J-67, J-68, J-70..J-73) and background work (J-69, J-74..J-80). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndBackgroundJobsTest {

	/**
	 * Searches the harness's whole text dump of the screen, so it can check dialog messages and
	 * status text that the tests reach by no view id.
	 */
	private static boolean shows(AppHost host, String text) {
		return host.describe().contains(text);
	}

	/**
	 * Casts the found view to TextView, so an id that names another kind of view fails with
	 * ClassCastException rather than a failed assertion.
	 */
	private static String text(AppHost host, int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/**
	 * A signed-in user on a debug build sees both the debug and ping rows. The remote-control
	 * checkbox is stored at once and is still checked after a trip to the Ping screen and back.
	 */
	@Test
	public void j67_settingsPage() throws Exception {
		AppHost host = new AppHost();
		// debugBuild comes before startToHome. j68 skips it, and there both the debug and ping
		// rows are GONE.
		host.debugBuild();
		assertTrue(host.startToHome().signIn("set67@example.com", "Sam", "Field"));
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		assertEquals(View.VISIBLE, host.find(R.id.debug_settings).getVisibility());
		assertEquals(View.VISIBLE, host.find(R.id.ping).getVisibility());
		host.click(R.id.remoteChk);
		// Reads the default shared preferences directly, so the check is on the stored value and
		// not only on the checkbox's drawn state.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("pref_remote_control", false));
		host.click(R.id.ping);
		assertNotNull(host.waitForScreen(PingActivity.class, 3000));
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		assertTrue(((CheckBox) host.find(R.id.remoteChk)).isChecked());
		host.click(R.id.debug_settings);
		assertNotNull(host.waitForScreen(DebugSettings.class, 3000));
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		host.click(R.id.about_live);
		assertNotNull(host.waitForScreen(AboutActivity.class, 3000));
	}

	/**
	 * Offline mode hides the ping row, and it puts Debug settings behind a sign-in prompt where No
	 * stays on Settings and Yes opens the login chooser. About needs no sign-in.
	 */
	@Test
	public void j67_offlineUserCanOpenOnlyAbout() throws Exception {
		AppHost host = new AppHost();
		host.debugBuild();
		host.startToHome().click(R.id.navLogincontrol);
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.offline);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		assertEquals(View.GONE, host.find(R.id.ping).getVisibility());
		host.click(R.id.debug_settings);
		// Passing describe() as the message prints the screen dump if the dialog text is missing.
		assertTrue(host.describe(), shows(host, host.app.getString(R.string.login_request_msg)));
		host.clickDialogButton(host.app.getString(R.string.No));
		assertTrue(host.current() instanceof LiveSettingsActivity);
		host.click(R.id.debug_settings);
		host.clickDialogButton(host.app.getString(R.string.Yes));
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		host.click(R.id.about_live);
		assertNotNull(host.waitForScreen(AboutActivity.class, 3000));
	}

	/** Home, a debuggable build, Settings then Debug settings. */
	private static AppHost debugSettings(AppHost host) {
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		// Callers must have called debugBuild first; otherwise this row is GONE and the wait for
		// DebugSettings fails.
		host.click(R.id.debug_settings);
		assertNotNull(host.waitForScreen(DebugSettings.class, 3000));
		host.run(300);
		// Returns the same host so the call can be chained straight after startToHome, as j70
		// does.
		return host;
	}

	/** Taps the preference row with this key on the current PreferenceActivity. */
	private static void tapPref(AppHost host, String key) {
		// Walks the adapter behind the PreferenceActivity's list and compares each row's key. The
		// current screen must be a PreferenceActivity, or the cast throws. Rows with a null key
		// never match because equals is called on the argument.
		ListView list = ((PreferenceActivity) host.current()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				// performItemClick with a freshly built row view stands in for a finger tap. This
				// is how the preference's dialog or sub-screen gets opened.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				host.run(300);
				return;
			}
		}
		// Reached only when no row carries the key, so the failure names the key that was looked
		// for.
		throw new AssertionError("no preference " + key);
	}

	/**
	 * Without a debug build both debug rows are hidden. About shows not_connected until a camera
	 * is linked, then shows the stub headset's revisions and serial, with SD card and battery
	 * panels still hidden. The privacy policy link leaves the app as a VIEW intent.
	 */
	@Test
	public void j68_aboutShowsHeadsetDetails() throws Exception {
		AppHost host = new AppHost();
		host.startToHome();
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		assertEquals(View.GONE, host.find(R.id.debug_settings).getVisibility());
		assertEquals(View.GONE, host.find(R.id.ping).getVisibility());
		host.click(R.id.about_live);
		assertNotNull(host.waitForScreen(AboutActivity.class, 3000));
		String none = host.app.getString(R.string.not_connected);
		assertEquals(none, text(host, R.id.headset_serial_number));
		assertEquals(none, text(host, R.id.headset_firmware_version));
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		assertTrue(host.describe(), host.connectCamera(2));
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		host.click(R.id.about_live);
		assertNotNull(host.waitForScreen(AboutActivity.class, 3000));
		assertEquals("Rev. LX2", text(host, R.id.headset_hardware_version));
		assertEquals("Rev. 3.0.1", text(host, R.id.headset_firmware_version));
		assertEquals("Rev. 2.1", text(host, R.id.headset_bluetooth_version));
		assertEquals("STUB51DE0002", text(host, R.id.headset_serial_number));
		assertEquals(View.GONE, host.find(R.id.sd_card_details).getVisibility());
		assertEquals(View.GONE, host.find(R.id.battery_details).getVisibility());
		host.click(R.id.privacypolicy);
		// host.external collects intents aimed outside the app, and the last entry is the newest.
		// An empty list makes the index -1 and throws.
		Intent web = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(host.app.getString(R.string.privacy_policy_uri), web.getDataString());
	}

	/**
	 * Saving the same control server URL shows no toast. Changing it shows
	 * pref_control_server_change and stores the new URL, and changing it back toasts again. The
	 * test relies on the stored URL containing "/control"; otherwise replace leaves it unchanged
	 * and the second save looks like no change.
	 */
	@Test
	public void j70_debugSettingsChangeControlServer() throws Exception {
		AppHost host = new AppHost();
		host.debugBuild();
		debugSettings(host.startToHome());
		String old = DallevioPreferenceManager.getPreferedControlServerURL();
		tapPref(host, "pref_uri");
		EditTextPreference uri = (EditTextPreference) ((PreferenceActivity) host.current()).findPreference("pref_uri");
		// The edit box opens with the default_uri string, which is checked before the field is
		// overwritten.
		assertEquals(host.app.getString(R.string.default_uri), uri.getEditText().getText().toString());
		uri.getEditText().setText(old);
		host.clickDialogButton(host.app.getString(android.R.string.ok));
		// A null latest toast means no toast at all so far in this test, so re-entering the
		// current URL counts as no change.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		tapPref(host, "pref_uri");
		String other = old.replace("/control", "/cs");
		uri.getEditText().setText(other);
		host.clickDialogButton(host.app.getString(android.R.string.ok));
		assertEquals(host.app.getString(R.string.pref_control_server_change), ShadowToast.getTextOfLatestToast());
		assertEquals(other, DallevioPreferenceManager.getPreferedControlServerURL());
		tapPref(host, "pref_uri");
		uri.getEditText().setText(old);
		host.clickDialogButton(host.app.getString(android.R.string.ok));
		// Two toasts: one for the switch to the "/cs" URL and one for the switch back to the old
		// one.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(old, DallevioPreferenceManager.getPreferedControlServerURL());
	}

	@Test
	public void j71_packetDropSettings() throws Exception {
		AppHost host = new AppHost();
		host.debugBuild();
		debugSettings(host.startToHome());
		tapPref(host, "pref_packet_drop");
		assertNotNull(host.waitForScreen(PacketDropSettnigActivity.class, 3000));
		assertFalse(host.find(R.id.dropPacket).isEnabled());
		host.click(R.id.packetDrop);
		assertTrue(host.find(R.id.dropPacket).isEnabled());
		((TextView) host.find(R.id.dropPacket)).setText("20");
		host.click(R.id.btnConfirm);
		assertEquals(host.app.getString(R.string.err_packet_settings), ShadowToast.getTextOfLatestToast());
		((TextView) host.find(R.id.dropPacket)).setText("5");
		((TextView) host.find(R.id.fromPacket)).setText("30");
		host.click(R.id.iPacket);
		assertEquals("Drop I-Packets", ShadowToast.getTextOfLatestToast());
		host.click(R.id.btnConfirm);
		assertNotNull(host.waitForScreen(DebugSettings.class, 3000));
		tapPref(host, "pref_packet_drop");
		assertNotNull(host.waitForScreen(PacketDropSettnigActivity.class, 3000));
		assertTrue(((CheckBox) host.find(R.id.packetDrop)).isChecked());
		assertEquals("5", text(host, R.id.dropPacket));
		assertEquals("30", text(host, R.id.fromPacket));
		assertTrue(((android.widget.RadioButton) host.find(R.id.iPacket)).isChecked());
		host.click(R.id.packetDrop);
		host.click(R.id.btnConfirm);
		SharedPreferences p = host.app.getSharedPreferences("PacketDropPrefs", Context.MODE_PRIVATE);
		// A default of -1 tells a missing key apart from a stored 0.
		assertEquals(0, p.getInt("enablePacketDrop", -1));
		assertEquals("0", p.getString("packetPrefDrop", null));
		assertEquals(3, p.getInt("packetTypeSetting", -1));
	}

	@Test
	public void j72_viewAndMailServerLog() throws Exception {
		AppHost host = new AppHost();
		host.debugBuild();
		assertTrue(host.startToHome().signIn("set72@example.com", "Sam", "Field"));
		debugSettings(host);
		// The show-server-log preference is tapped before the traffic below, and the later log
		// checks depend on that traffic being logged.
		tapPref(host, "pref_show_server_log");
		host.current().onBackPressed();
		host.waitForScreen(LiveSettingsActivity.class, 3000);
		host.current().onBackPressed();
		host.waitForScreen(HomeScreenActivity.class, 3000);
		// Calls the service directly from the test thread with "secret" as both passwords. The
		// final assertFalse checks that this value never reaches the mailed log.
		DallevioServiceConnection.getInstance().getDallevioService().changePassword("secret", "secret");
		host.run(1000);
		debugSettings(host);
		tapPref(host, "pref_server_log");
		assertNotNull(host.waitForScreen(ServerLogActivity.class, 3000));
		// "-> " marks an outgoing command line in the log view; the test waits up to 5 s for the
		// stream-list request to appear.
		assertTrue(host.describe(), host.waitFor(() -> text(host, R.id.log).contains("-> {\"Command\":\"GetStreamList\""), 5000));
		host.click(R.id.send);
		assertTrue(host.waitFor(() -> !host.external.isEmpty(), 5000));
		Intent chooser = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Server Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment Uri's path is read as a plain local file to inspect exactly what would be
		// mailed.
		String log = new String(Files.readAllBytes(new File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
		assertTrue(log, log.contains("Username :set72@example.com"));
		assertTrue(log, log.contains("GetStreamList"));
		assertFalse(log, log.contains("secret"));
	}

	@Test
	public void j73_wifiConnectionStressTest() throws Exception {
		AppHost host = new AppHost();
		host.debugBuild();
		debugSettings(host.startToHome());
		tapPref(host, "pref_debug_connection");
		assertNotNull(host.waitForScreen(DebugConnSettingsActivity.class, 3000));
		host.click(R.id.conn_debug_chk);
		host.click(R.id.moments_mode);
		assertFalse(SidekickApp.WIFI_CONNECTION_TEST_CAMCODER);
		host.click(R.id.camcoder_mode);
		assertTrue(SidekickApp.WIFI_CONNECTION_TEST_MODE && SidekickApp.WIFI_CONNECTION_TEST_CAMCODER);
		host.click(R.id.conn_debug_start_btn);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		assertTrue(host.describe(), host.connectCamera(4));
		host.click(R.id.recordicon);
		assertNotNull(host.describe(), host.waitForScreen(RecordActivity.class, 3000));
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 8000));
		assertEquals(1, SidekickApp.WIFI_CONNECTION_COUNT);
	}

	@Test
	public void j75_headsetStatusReachesPrefsAndScreens() throws Exception {
		// The property is set only around startup and the camera connect, and it is cleared in
		// finally even if the connect fails, so no later test inherits it.
		System.setProperty("dallevio.stub.secondMs", "10");
		AppHost host;
		try {
			host = new AppHost().startToHome();
			assertTrue(host.describe(), host.connectCamera(2));
		} finally {
			System.clearProperty("dallevio.stub.secondMs");
		}
		// Once connected, the headset's serial, firmware, full battery and clip minutes are
		// already copied into the app's preferences.
		assertEquals("STUB51DE0002", DallevioPreferenceManager.getHSSerialNum());
		assertEquals("3.0.1", DallevioPreferenceManager.getHSFWVersion());
		assertEquals(100, DallevioPreferenceManager.getHSBattery());
		int minutes = DallevioPreferenceManager.getHSClipMinLeft();
		host.click(R.id.recordicon);
		assertNotNull(host.describe(), host.waitForScreen(RecordActivity.class, 3000));
		host.click(R.id.btnCamOnOff);
		assertTrue(host.waitFor(() -> HeadsetStatus.getInstance().isRecording(), 3000));
		// About 2.5 s of recording between start and stop is what lets the battery drop below 100
		// and the minutes left fall under the earlier reading.
		host.run(2500);
		host.click(R.id.btnCamOnOff);
		assertTrue(host.describe(), host.waitFor(() -> DallevioPreferenceManager.getHSBattery() < 100, 3000));
		int battery = DallevioPreferenceManager.getHSBattery();
		// The stored battery and the live HeadsetStatus value must agree. For example, a reading
		// of 97 must appear as "Battery: 97% left" on the status button and as "97%" on About.
		assertEquals(battery, HeadsetStatus.getInstance().getBattery());
		assertTrue(DallevioPreferenceManager.getHSClipMinLeft() < minutes);
		View button = host.current().findViewById(R.id.statusbtnBattery);
		// A single ACTION_DOWN at (1,1) with no matching UP; the test expects the battery text
		// after the down event alone.
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.run(300);
		assertTrue(host.describe(), shows(host, "Battery: " + battery + "% left"));
		// About opened through the activity manager with true shows the battery and storage rows
		// but hides the privacy policy link that j68 could click.
		DallevioActivityManager.getInstance().startAboutActivity(host.current(), true);
		assertNotNull(host.waitForScreen(AboutActivity.class, 3000));
		assertEquals(battery + "%", text(host, R.id.headset_batteryleft));
		assertEquals(DallevioPreferenceManager.getHSClipMinLeft() + " min left", text(host, R.id.headset_storage_left));
		assertEquals(View.GONE, host.find(R.id.privacypolicy).getVisibility());
	}

	/** The intent Google's push service hands the app's C2DM receiver (through the C2DM library) for a message. */
	private static void push(AppHost host, String collapseKey, String... extras) {
		// Addresses the C2DM intent straight to C2DMReceiver and sends it with startService, as
		// the library's receiver class runs as a service. extras are name/value pairs taken two at
		// a time, so an odd count throws ArrayIndexOutOfBoundsException. push(host, "NEWS") sends
		// the collapse key alone.
		Intent i = new Intent(C2DMBaseReceiver.C2DM_INTENT).setClassName(host.app, C2DMReceiver.class.getName()).putExtra(C2DMReceiver.PARAM_COLLAPSE_KEY, collapseKey);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		host.app.startService(i);
	}

	/** The notification the push receiver posts (under id 1), once it is there with this text. */
	private static Notification notification(AppHost host, String text) {
		// Polls the shadow NotificationManager for id 1 until its ticker equals the text. Each
		// push reuses id 1, so matching on text tells a fresh notification apart from the previous
		// one. A null ticker compares as "null". Fails after 5 s.
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.waitFor(() -> Shadows.shadowOf(nm).getNotification(1) != null
				&& text.equals(String.valueOf(Shadows.shadowOf(nm).getNotification(1).tickerText)), 5000));
		return Shadows.shadowOf(nm).getNotification(1);
	}

	@Test
	public void j76_pushRegistrationAndBroadcastMessage() throws Exception {
		String me = "set76@example.com";
		AppHost host = new AppHost().startToHome();
		assertTrue(host.signIn(me, "Sam", "Field"));
		SharedPreferences c2dm = host.app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
		// The "" default makes length() > 0 mean a registration id has actually been stored.
		assertTrue(host.waitFor(() -> c2dm.getString("dm_registration", "").length() > 0, 5000));
		String id = c2dm.getString("dm_registration", "");
		DallevioServer.Account account = AppHost.server.accounts.get(me);
		assertTrue(host.waitFor(() -> id.equals(account.pushToken), 5000));
		assertEquals("A", account.pushType);
		assertEquals(SidekickApp.getApplication().getAppVersionNum(), account.appInfo);
		push(host, "BROADCAST", "fullname", "Ann Lee", "username", "ann76@example.com", "title", "Sunset");
		Notification n = notification(host, "Ann Lee is live: Sunset");
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("ann76@example.com", open.getStringExtra("username"));
		// Each notification opens what it names, not the first push's.
		push(host, "BROADCAST", "fullname", "Cy Park", "username", "cy76@example.com");
		n = notification(host, "Cy Park is live now.");
		assertEquals("cy76@example.com", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("username"));
		push(host, "INVITE", "fullname", "Dee Hart");
		n = notification(host, "Dee Hart invited you.");
		assertEquals("INVITE", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("collapse_key"));
	}

	@Test
	public void j76_inviteOtherAndSilentPushes() throws Exception {
		AppHost host = new AppHost().startToHome();
		push(host, "INVITE", "fullname", "Bob Ray");
		notification(host, "Bob Ray invited you.");
		// commit() writes synchronously, so the flag is stored before the next push is handled.
		host.app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit().putBoolean("silent", true).commit();
		push(host, "BROADCAST", "fullname", "Bob Ray", "username", "bob76@example.com");
		Notification n = notification(host, "Bob Ray is live now.");
		assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		push(host, "NEWS");
		notification(host, "You have a message");
	}

	/** The titles of the streams Home's gallery lists (the rows on screen and below). */
	private static java.util.List<String> titles(AppHost host) {
		// A null adapter yields an empty list through the loop condition instead of a
		// NullPointerException. Each item must be a ChannelStream.
		android.widget.GridView g = (android.widget.GridView) host.find(R.id.replayGallery);
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
			out.add(((com.dallevio.looxcieapp.android.streaming.ChannelStream) g.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	@Test
	public void j77_asyncEventsFromServer() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("set77@example.com", "Sam", "Field");
		String pia = AppHost.otherUser("pia77@example.com", "Pia", "Roy");
		AppHost.server.accounts.get(me).friends.add(pia);
		AppHost.server.accounts.get(pia).friends.add(me);
		// me is logged out on the server before the app signs in with that account.
		AppHost.call(me, JSONBuilder.buildJsonLogout());
		String stream = AppHost.broadcast(pia, "J77 before", "e");
		assertTrue(host.startToHome().signIn(me, "Sam", "Field"));
		host.click(R.id.btn_friends);
		assertTrue(host.describe(), host.waitFor(() -> titles(host).contains("J77 before"), 5000));
		AppHost.call(pia, JSONBuilder.buildJsonSetStreamAttr(stream, 0, null, "J77 after", null, null, null));
		assertTrue(host.describe(), host.waitFor(() -> titles(host).contains("J77 after") && !titles(host).contains("J77 before"), 8000));
		host.click(R.id.btn_live);
		assertTrue(host.describe(), host.waitFor(() -> titles(host).contains("J77 after"), 5000));
		AppHost.call(pia, JSONBuilder.buildJsonSetStreamAttr(stream, 0, null, "J77 live", null, null, null));
		assertTrue(host.describe(), host.waitFor(() -> titles(host).contains("J77 live"), 8000));
		String ping = JSONBuilder.buildJsonPing(me);
		AppHost.call(pia, ping);
		assertTrue(host.waitFor(() -> {
			// Reads Pia's pushes under the server's monitor, the same lock the other tests take
			// around server lists.
			synchronized (AppHost.server) {
				// The reply must name me as Originator, and its TS1 must be text found in the ping
				// JSON, i.e. a value echoed from that ping.
				return AppHost.server.accounts.get(pia).pushes.stream().anyMatch(p -> "PingReply".equals(p.optString("Command"))
						&& me.equals(p.optString("Originator")) && ping.contains(p.optString("TS1")));
			}
		}, 8000));
		AppHost.call(pia, JSONBuilder.buildJsonStopBroadcast(new String[0], pia, null));
		String stopped = String.format(host.app.getString(R.string.message_broadcast_stopped), pia);
		assertTrue(host.waitFor(() -> stopped.equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	/**
	 * Turns RemoteException into an unchecked exception so the count can be read inside a waitFor
	 * lambda.
	 */
	private static int apps(IDallevioService connection) {
		try {
			return connection.getActiveAppsCount();
		} catch (android.os.RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/** The app asked Android to stop its live service. */
	private static void assertLiveServiceStopped(AppHost host) {
		// getNextStoppedService takes an entry off the shadow's queue on each call. The first
		// non-null intent is kept in the AtomicReference so later polls cannot replace it. Only
		// that first stop is checked, and its action must be the IDallevioLiveService class name.
		AtomicReference<Intent> stopped = new AtomicReference<Intent>();
		assertTrue(host.waitFor(() -> {
			if (stopped.get() == null) {
				stopped.set(Shadows.shadowOf(host.app).getNextStoppedService());
			}
			return stopped.get() != null;
		}, 5000));
		assertEquals(IDallevioLiveService.class.getName(), stopped.get().getAction());
	}

	@Test
	public void j78_giveBluetoothToAnotherDallevioApp() throws Exception {
		String me = "set78@example.com";
		AppHost host = new AppHost().startToHome();
		assertTrue(host.signIn(me, "Sam", "Field"));
		assertTrue(host.describe(), host.connectCamera(2));
		AtomicReference<IBinder> binder = new AtomicReference<IBinder>();
		host.app.bindService(new Intent("com.dallevio.service.IDallevioService").setPackage("com.dallevio.service"), new android.content.ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) { binder.set(service); }
			public void onServiceDisconnected(ComponentName name) { }
		}, Context.BIND_AUTO_CREATE);
		assertTrue(host.waitFor(() -> binder.get() != null, 3000));
		IDallevioService connection = IDallevioService.Stub.asInterface(binder.get());
		assertEquals(1, connection.getActiveAppsCount());
		// initializeConnection runs on its own thread so the test thread stays free to poll with
		// waitFor. An exception there ends only that thread and shows up as a failed wait below.
		new Thread(() -> {
			try {
				connection.initializeConnection(2, "Moments");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		assertTrue(host.describe(), host.waitFor(() -> !SidekickApp.getApplication().isConnected(), 10000));
		assertTrue(host.waitFor(() -> !AppHost.server.online(me), 10000));
		assertTrue(host.waitFor(() -> apps(connection) == 0, 5000));
		assertLiveServiceStopped(host);
	}

	@Test
	public void j79_installRecordSentWithPushRegistration() throws Exception {
		AppHost host = new AppHost().startToHome();
		assertTrue(host.signIn("set79@example.com", "Sam", "Field"));
		SharedPreferences c2dm = host.app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
		assertTrue(host.waitFor(() -> c2dm.getString("dm_registration", "").length() > 0, 5000));
		String id = c2dm.getString("dm_registration", "");
		AtomicReference<JSONObject> install = new AtomicReference<JSONObject>();
		assertTrue(host.waitFor(() -> {
			synchronized (AppHost.server) {
				AppHost.server.installs.stream().filter(r -> id.equals(r.optString("PushToken"))).findFirst().ifPresent(install::set);
			}
			return install.get() != null;
		}, 5000));
		assertEquals("Install", install.get().getString("Event"));
		assertEquals("A", install.get().getString("PushType"));
		// InstallDate is the package's firstInstallTime as a decimal string.
		assertEquals(Long.toString(host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).firstInstallTime), install.get().getString("InstallDate"));
		// optString's "null" default matches String.valueOf of a null deviceID, so both the
		// missing and the present case compare equal.
		assertEquals(String.valueOf(SidekickApp.deviceID), install.get().optString("DeviceID", "null"));
	}

	@Test
	public void j80_systemMessagesFromServer() throws Exception {
		String me = "set80@example.com";
		AppHost host = new AppHost().startToHome();
		assertTrue(host.signIn(me, "Sam", "Field"));
		AppHost.server.addSystemMessage("I", "text", "Maintenance tonight");
		AppHost.server.addSystemMessage("I", "text", "New version out");
		try {
			host.click(R.id.navFriends);
			assertNotNull(host.describe(), host.waitForScreen(DisplaySystemMsgActivity.class, 5000));
			assertEquals("Maintenance tonight", text(host, R.id.msgText));
			host.click(R.id.dismiss_btn);
			assertEquals("New version out", text(host, R.id.msgText));
			host.click(R.id.dismiss_btn);
			assertNotNull(host.waitForScreen(FriendsActivity.class, 3000));
			host.current().onBackPressed();
			assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
			host.click(R.id.navFriends);
			assertNotNull(host.waitForScreen(FriendsActivity.class, 3000));
			host.run(2000);
			assertTrue(host.describe(), host.current() instanceof FriendsActivity);
		} finally {
			// The fake server is shared across tests, so the queued messages are cleared even when
			// an assertion fails.
			AppHost.server.systemMessages.clear();
		}
	}

	@Test
	public void j69_internetOnlyScreenDropsCameraWifi() throws Exception {
		AppHost host = new AppHost().startToHome();
		assertTrue(host.signIn("set69@example.com", "Sam", "Field"));
		assertTrue(host.describe(), host.connectCamera(4)); // from Home's default tab
		assertTrue(DallevioWifiUtility.isConnectedToDallevioDevice());
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> !SidekickApp.getApplication().isConnected()
				&& !DallevioWifiUtility.isConnectedToDallevioDevice() && SidekickApp.getApplication().isNetworkAvailable(), 5000));
	}

	/** Time passes on the phone (the main looper's clock) while the user stays on the screen. */
	private static void wait(AppHost host, int seconds) {
		// idleFor moves the main looper's clock forward and runs any delayed tasks that fall due
		// within those seconds.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		host.run(500);
	}

	@Test
	public void j69_inBackgroundCameraWifiDropsAfterDelay() throws Exception {
		AppHost host = new AppHost().startToHome();
		host.click(R.id.btn_my_video); // a screen that keeps the camera link (Home's online tabs let it go after the delay)
		assertTrue(host.describe(), host.connectCamera(4));
		host.background();
		wait(host, 20);
		host.foreground();
		wait(host, 31);
		assertTrue(SidekickApp.getApplication().isConnected());
		host.background();
		wait(host, 20);
		assertTrue(SidekickApp.getApplication().isConnected());
		wait(host, 11);
		assertTrue(host.describe(), host.waitFor(() -> !SidekickApp.getApplication().isConnected() && !DallevioWifiUtility.isConnectedToDallevioDevice(), 5000));
		host.foreground();
		assertTrue(host.describe(), host.current() instanceof HomeScreenActivity);
	}

	/** Signed in on the Settings page once the sign-in's own requests are answered; then the server's network goes down: the retry dialog. */
	private static AppHost connectionLost(String me) throws Exception {
		// Signs in and waits for the push token to reach the server before cutting the network, so
		// the sign-in's own requests are not the ones that fail.
		AppHost host = new AppHost().startToHome();
		assertTrue(host.signIn(me, "Sam", "Field"));
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		assertTrue(host.waitFor(() -> AppHost.server.accounts.get(me).pushToken != null, 5000));
		host.run(500);
		AppHost.server.setReachable(false);
		// The expected text is data_conn_lost_msg with "2 " and the seconds string appended
		// directly, with no separator added after the message.
		String lost = host.app.getString(R.string.data_conn_lost_msg) + "2 " + host.app.getString(R.string.seconds);
		assertTrue(host.describe(), host.waitFor(() -> shows(host, lost), 8000));
		return host;
	}

	@Test
	public void j74_lostControlServerRetriesAndRecovers() throws Exception {
		String me = "set74@example.com";
		AppHost host;
		try {
			host = connectionLost(me);
		} finally {
			// Restored in finally so a failure inside connectionLost cannot leave the shared
			// server unreachable.
			AppHost.server.setReachable(true);
		}
		String pia = AppHost.otherUser("pia74@example.com", "Pia", "Roy");
		AppHost.call(pia, JSONBuilder.buildJsonPing(me)); // a push ends the KeepAlive the server holds
		assertTrue(host.describe(), host.waitFor(() -> host.dialog() == null && DallevioServiceConnection.getInstance().isConnectedToCS(), 8000));
		assertTrue(SidekickApp.getApplication().isUserLoggedIn());
		assertTrue(host.current() instanceof LiveSettingsActivity);
		assertTrue(host.waitFor(() -> {
			synchronized (AppHost.server) {
				return AppHost.server.accounts.get(pia).pushes.stream().anyMatch(p -> "PingReply".equals(p.optString("Command")));
			}
		}, 8000));
	}

	@Test
	public void j74_retryWhileServerStillDownQuits() throws Exception {
		try {
			AppHost host = connectionLost("set74c@example.com");
			host.clickDialogButton(host.app.getString(R.string.reconnect_retry_now));
			assertTrue(host.describe(), host.waitFor(() -> host.stack.isEmpty(), 8000));
			assertLiveServiceStopped(host);
		} finally {
			AppHost.server.setReachable(true);
		}
	}

	@Test
	public void j74_signInWhileServerUnreachableGoesOffline() throws Exception {
		String me = "set74b@example.com";
		AppHost host = new AppHost().startToHome();
		AppHost.otherUser(me, "Sam", "Field");
		AppHost.server.accounts.get(me).verified = true;
		host.click(R.id.navLogincontrol);
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.llogin);
		host.clickDialogButton(host.app.getString(R.string.no_thanks));
		assertNotNull(host.waitForScreen(LoginActivity.class, 3000));
		((TextView) host.find(R.id.txtEmail)).setText(me);
		((TextView) host.find(R.id.txtPassword)).setText("secret");
		try {
			AppHost.server.setReachable(false);
			host.click(R.id.btnSignIn);
			assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 8000));
			assertTrue(host.waitFor(() -> SidekickApp.getApplication().isUserOffline(), 3000));
		} finally {
			AppHost.server.setReachable(true);
		}
		assertFalse(SidekickApp.getApplication().isUserLoggedIn());
	}

	@Test
	public void j74_networkChangeWithServerUpTellsDataConnectionReady() throws Exception {
		AppHost host = new AppHost().startToHome();
		assertTrue(host.describe(), host.connectCamera(2));
		host.homeWifi();
		assertTrue(host.waitFor(() -> host.app.getString(R.string.data_conn_ready).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
