/*
 * Robolectric tests that walk the app through the account screens with the AppHost harness against
 * the in-process DallevioServer. Each test builds a host, signs in or sets up second users at the
 * server, clicks views by id and polls with waitFor or waitForScreen. It then checks both what the
 * screen shows and the account state the server keeps. AppHost.server is static and outlives each
 * test, so every test that makes an account uses an address no other test uses. The small helpers
 * below wrap the steps most tests repeat.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.server.DallevioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 13, my account: J-14..J-20. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Home, signed in as email (Amy Stone). */
	private static AppHost signedIn(String email) throws Exception {
		// startToHome accepts the EULA and answers No to owning a camera, then signIn registers
		// the account when unknown. describe() is the assertion message, so a failure prints the
		// screen and any dialog.
		AppHost host = new AppHost().startToHome();
		assertTrue(host.describe(), host.signIn(email, "Amy", "Stone"));
		return host;
	}

	/**
	 * Reads the server's accounts map directly, giving null for an address never registered. Tests
	 * mutate the returned object to change server state without sending a request.
	 */
	private static DallevioServer.Account account(String email) {
		return AppHost.server.accounts.get(email);
	}

	/**
	 * find looks in the showing dialog first, then the current activity; the cast fails if the id
	 * is not a TextView.
	 */
	private static String text(AppHost host, int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/**
	 * Substring match against the describe() dump, which holds only visible texts of the screen
	 * and of the dialog on top, so hidden views never match.
	 */
	private static boolean shows(AppHost host, String text) {
		return host.describe().contains(text);
	}

	@Test
	public void j14_viewMyProfileVideosAndFriends() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("acct14@example.com", "Amy", "Stone");
		AppHost.broadcast(me, "Lake trip", "e");
		// Starting and then stopping a broadcast as me gives the profile a titled video, Lake
		// trip, to list and open.
		AppHost.call(me, JSONBuilder.buildJsonStopBroadcast(new String[0], me, null));
		AppHost.otherUser("bob14@example.com", "Bob", "Ray");
		// Friendship is written on both accounts straight into server state.
		account(me).friends.add("bob14@example.com");
		account("bob14@example.com").friends.add(me);
		// The account already exists from otherUser, so signIn skips registration and only signs
		// the app in.
		assertTrue(host.startToHome().signIn(me, "Amy", "Stone"));
		host.click(R.id.navMyProfile);
		assertNotNull(host.waitForScreen(MyProfileActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> shows(host, "Lake trip"), 5000));
		host.click(R.id.btn_friends);
		assertTrue(host.describe(), host.waitFor(() -> shows(host, "Bob Ray") && shows(host, "bob14@example.com"), 5000));
		// After switching to the friends tab the video grid is hidden, and shows ignores hidden
		// views.
		assertFalse(shows(host, "Lake trip"));
		host.click(R.id.btn_my_video);
		assertTrue(host.describe(), host.waitFor(() -> shows(host, "Lake trip"), 5000));
		GridView grid = (GridView) host.find(R.id.myReplayGallery);
		// getChildAt(0) needs the grid to have laid out a child, which the earlier wait for Lake
		// trip makes sure of.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNotNull(host.describe(), host.waitForScreen(ReplayActivity.class, 5000));
	}

	@Test
	public void j14_myProfileAsksToSignInFirst() throws Exception {
		String me = "acct14b@example.com";
		AppHost host = new AppHost().startToHome();
		AppHost.otherUser(me, "Amy", "Stone");
		// Only the server knows this account; the app itself stays signed out.
		account(me).verified = true;
		host.click(R.id.tc_home);
		host.click(R.id.navMyProfile);
		// Opening My Profile while signed out must show the offline message with a sign-in choice.
		assertTrue(host.describe(), shows(host, host.app.getString(R.string.app_offline_msg)));
		host.clickDialogButton(host.app.getString(R.string.sign_in));
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.llogin);
		host.clickDialogButton(host.app.getString(R.string.no_thanks));
		assertNotNull(host.waitForScreen(LoginActivity.class, 3000));
		((TextView) host.find(R.id.txtEmail)).setText(me);
		((TextView) host.find(R.id.txtPassword)).setText("secret");
		host.click(R.id.btnSignIn);
		// After signing in, the app goes on to the screen first asked for, not back to Home.
		assertNotNull(host.describe(), host.waitForScreen(MyProfileActivity.class, 5000));
		// Back on Home, the menu left open shows the signed-in user by name.
		host.current().onBackPressed();
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		assertEquals(host.app.getString(R.string.label_sign_out), text(host, R.id.navLogincontrol));
		assertEquals("Amy Stone", text(host, R.id.loggedinusername));
	}

	@Test
	public void j15_editPersonalInformationAndPreferences() throws Exception {
		String me = "acct15@example.com";
		AppHost host = signedIn(me);
		host.click(R.id.navMyProfile);
		host.waitForScreen(MyProfileActivity.class, 3000);
		host.click(R.id.btnmyinfo);
		assertNotNull(host.waitForScreen(MyInformationActivity.class, 3000));
		assertEquals("Account: " + me, text(host, R.id.my_option_header));
		assertEquals(View.GONE, host.find(R.id.forget_device).getVisibility());
		CheckBox mails = (CheckBox) host.find(R.id.dallevioMails);
		// The checkbox starts checked or not from data loaded after the screen opens, hence the
		// wait.
		assertTrue(host.waitFor(() -> !mails.isChecked(), 3000));
		host.click(R.id.dallevioMails);
		host.click(R.id.silent);
		assertTrue(host.waitFor(() -> "y".equals(account(me).marketing), 3000));
		// The silent choice is kept locally in the c2dm preferences file, not at the server.
		assertTrue(host.app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).getBoolean("silent", false));
		host.click(R.id.my_account_layout);
		assertNotNull(host.waitForScreen(MyAccountActivity.class, 3000));
		assertTrue(host.waitFor(() -> "Amy".equals(text(host, R.id.txtFirstname)), 3000));
		// onConfigurationChanged runs before the edits, so the fields must keep their loaded
		// values through it and the later typing must be what is sent.
		host.current().onConfigurationChanged(host.app.getResources().getConfiguration()); // the phone is turned
		((TextView) host.find(R.id.txtFirstname)).setText("Anne");
		((TextView) host.find(R.id.cityname)).setText("Boston");
		((TextView) host.find(R.id.txtPhoneNum)).setText("(555) 123-4567");
		host.click(R.id.btnUpdate);
		assertTrue(host.waitFor(() -> "Anne".equals(account(me).first) && "Boston".equals(account(me).city), 3000));
		// The formatted number (555) 123-4567 reaches the server as its ten digits only.
		assertEquals("5551234567", account(me).phone);
		assertEquals("Stone", account(me).last);
		assertTrue(host.waitFor(() -> host.app.getString(R.string.info_update_success).equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals("Anne Stone", PreferenceManager.getDefaultSharedPreferences(host.app).getString("pref_user_display", null));
	}

	@Test
	public void j15_profileFieldsAreCheckedBeforeSending() throws Exception {
		String me = "acct15b@example.com";
		AppHost host = signedIn(me);
		host.click(R.id.navMyProfile);
		host.waitForScreen(MyProfileActivity.class, 3000);
		host.click(R.id.btnmyinfo);
		host.waitForScreen(MyInformationActivity.class, 3000);
		host.click(R.id.my_account_layout);
		assertNotNull(host.waitForScreen(MyAccountActivity.class, 3000));
		assertTrue(host.waitFor(() -> "Amy".equals(text(host, R.id.txtFirstname)), 3000));
		// Update stays disabled until a field differs from what was loaded.
		assertFalse(host.find(R.id.btnUpdate).isEnabled());
		((TextView) host.find(R.id.txtFirstname)).setText("  ");
		// Whitespace changes the text, so the button enables even though the value is blank.
		assertTrue(host.find(R.id.btnUpdate).isEnabled());
		host.click(R.id.btnUpdate);
		assertEquals(host.app.getString(R.string.name_length_error), ShadowToast.getTextOfLatestToast());
		((TextView) host.find(R.id.txtFirstname)).setText("Anne");
		((TextView) host.find(R.id.cityname)).setText("Bost@n");
		host.click(R.id.btnUpdate);
		// The @ in the city is refused with its own message, name_char_error2.
		assertEquals(host.app.getString(R.string.name_char_error2), ShadowToast.getTextOfLatestToast());
		// Giving the app time shows that neither refused attempt sent an update: first stays Amy
		// and city stays null.
		host.run(500);
		assertEquals("Amy", account(me).first);
		assertNull(account(me).city);
	}

	@Test
	public void j16_forgetPairedCamera() throws Exception {
		AppHost host = signedIn("acct16@example.com");
		// connectCamera() pairs an LX2 over Bluetooth when none is paired and waits for the
		// channel to be ready.
		assertTrue(host.describe(), host.connectCamera());
		String camera = DallevioPreferenceManager.getConnectedHeadset();
		assertNotNull(camera);
		host.click(R.id.navMyProfile);
		host.waitForScreen(MyProfileActivity.class, 3000);
		host.click(R.id.btnmyinfo);
		assertNotNull(host.waitForScreen(MyInformationActivity.class, 3000));
		View forget = host.find(R.id.forget_device);
		assertEquals(View.VISIBLE, forget.getVisibility());
		// The label is the forget-device text, a space, then the stored headset name.
		assertEquals(host.app.getString(R.string.label_forget_device_bt) + " " + camera, text(host, R.id.forget_device));
		host.click(R.id.forget_device);
		// Answering No must leave both the button and the stored headset untouched.
		host.clickDialogButton(host.app.getString(R.string.No));
		assertEquals(View.VISIBLE, forget.getVisibility());
		assertEquals(camera, DallevioPreferenceManager.getConnectedHeadset());
		host.click(R.id.forget_device);
		assertTrue(host.describe(), shows(host, camera));
		host.clickDialogButton(host.app.getString(R.string.Yes));
		assertEquals(View.GONE, forget.getVisibility());
		assertNull(DallevioPreferenceManager.getConnectedHeadset());
		// Dropping the connection happens after the dialog closes, so it is waited for.
		assertTrue(host.waitFor(() -> !SidekickApp.getApplication().isConnected(), 3000));
	}

	@Test
	public void j17_signOut() throws Exception {
		String me = "acct17@example.com";
		AppHost host = signedIn(me);
		// Kept so the check below can tell a new Home instance from this one.
		HomeScreenActivity home = (HomeScreenActivity) host.current();
		host.click(R.id.navLogincontrol);
		host.clickDialogButton(host.app.getString(R.string.No));
		assertTrue(SidekickApp.getApplication().isUserLoggedIn());
		host.click(R.id.navLogincontrol);
		assertTrue(host.describe(), shows(host, host.app.getString(R.string.logout_msg)));
		host.clickDialogButton(host.app.getString(R.string.Yes));
		// Signing out must reopen Home as a new activity, not just update this one.
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof HomeScreenActivity && host.current() != home
				&& !SidekickApp.getApplication().isUserLoggedIn(), 5000));
		assertFalse(AppHost.server.online(me));
		assertEquals("Offline", text(host, R.id.loggedinusername));
		assertEquals("", SidekickApp.getApplication().getUsername());
		// The server's push registration is cleared: token empty, type a dash.
		assertEquals("", account(me).pushToken);
		assertEquals("-", account(me).pushType);
	}

	@Test
	public void j18_loggedOutByASignInElsewhere() throws Exception {
		String me = "acct18@example.com";
		AppHost host = signedIn(me);
		// otherUser signs the same address in through a second session keyed by the e-mail, which
		// must push the app out to SessionTimedActivity.
		AppHost.otherUser(me, "Amy", "Stone");
		assertNotNull(host.describe(), host.waitForScreen(SessionTimedActivity.class, 8000));
		host.click(R.id.exit);
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.llogin);
		host.clickDialogButton(host.app.getString(R.string.no_thanks));
		// Signing the app in again takes the account back: the other session's user is cleared
		// while the server counts me online.
		assertTrue(host.waitFor(() -> AppHost.server.sessions.get(me).user == null && AppHost.server.online(me)
				&& SidekickApp.getApplication().isUserLoggedIn(), 5000));
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		assertTrue(host.describe(), host.waitFor(() -> "Amy Stone".equals(text(host, R.id.loggedinusername)), 3000));
	}

	@Test
	public void j18_requestRefusedForALostSessionOpensSessionTimedScreen() throws Exception {
		String me = "acct18b@example.com";
		AppHost host = signedIn(me);
		// The sessions are changed under the server's monitor so the edit cannot interleave with
		// code that locks the server. Clearing the user of every session of mine makes the app's
		// next request come back refused.
		synchronized (AppHost.server) {
			for (DallevioServer.Session s : AppHost.server.sessions.values()) {
				if (me.equals(s.user)) {
					s.user = null;
				}
			}
		}
		// Any request now fails, and My Profile makes one.
		host.click(R.id.navMyProfile);
		assertNotNull(host.describe(), host.waitForScreen(SessionTimedActivity.class, 5000));
		assertFalse(SidekickApp.getApplication().isUserLoggedIn());
		// Signing in with Facebook from the chooser, with no screen left behind it, ends on Home.
		host.click(R.id.exit);
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.fblogin);
		assertTrue(host.describe(), host.waitFor(() -> SidekickApp.getApplication().isFacebookUserLoggedin(), 5000));
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
	}

	@Test
	public void j19_quitTheApp() throws Exception {
		String me = "acct19@example.com";
		AppHost host = signedIn(me);
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		shadowOf(host.current()).clickMenuItem(R.id.menu_quit);
		// An empty stack means every activity was finished and destroyed.
		assertTrue(host.describe(), host.waitFor(() -> host.stack.isEmpty(), 5000));
		assertFalse(AppHost.server.online(me));
		// Nine more seconds with nothing signing the user back in keeps the server showing it
		// offline.
		host.run(9000);
		assertFalse(AppHost.server.online(me));
	}

	@Test
	public void j19_quitWhileTheCameraRecordsWarnsFirst() throws Exception {
		// No sign-in is needed for recording.
		AppHost host = new AppHost().startToHome();
		assertTrue(host.describe(), host.connectCamera());
		host.click(R.id.recordicon);
		assertNotNull(host.describe(), host.waitForScreen(RecordActivity.class, 3000));
		// Lets RecordActivity settle before the record button is pressed.
		host.run(500);
		host.click(R.id.btnCamOnOff);
		assertTrue(host.describe(), host.waitFor(() -> SidekickApp.getApplication().isHeadsetRecording(), 3000));
		shadowOf(host.current()).clickMenuItem(R.id.menu_quit);
		// The warning toast must already show before the screens close.
		assertEquals(host.app.getString(R.string.quit_msg_dallevio_recording), ShadowToast.getTextOfLatestToast());
		assertTrue(host.describe(), host.waitFor(() -> host.stack.isEmpty(), 5000));
	}

	@Test
	public void j20_accountStatistics() throws Exception {
		String me = "acct20@example.com";
		AppHost host = signedIn(me);
		// 7260 s is 2 h 1 min exactly, and 3725 s is 1 h 2 min 5 s, shown as 1 hr, 2 mins with the
		// seconds dropped.
		account(me).upstreamSeconds = 7260;
		account(me).viewingSeconds = 3725;
		// Opened through the activity manager, since no menu button is used here.
		DallevioActivityManager.getInstance().startAccountStatusActivity(host.current());
		assertNotNull(host.waitForScreen(AccountStatusActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> "2 hrs, 1 min".equals(text(host, R.id.toDateBroadcast)), 3000));
		assertEquals("1 hr, 2 mins", text(host, R.id.toDateViewing));
		assertEquals("2 hrs, 1 min", text(host, R.id.sinceResetBroadcast));
		assertEquals("1 hr, 2 mins", text(host, R.id.sinceResetViewing));
		assertEquals(host.app.getString(R.string.never), text(host, R.id.lastReset));
		assertEquals(me, text(host, R.id.username));
		host.click(R.id.resetStat);
		// Reset zeroes only the since-reset values; the to-date totals are checked unchanged after
		// reopening.
		assertTrue(host.waitFor(() -> "0 mins".equals(text(host, R.id.sinceResetViewing)), 3000));
		assertEquals("0 mins", text(host, R.id.sinceResetBroadcast));
		assertFalse(host.app.getString(R.string.never).equals(text(host, R.id.lastReset)));
		// 30 s of viewing after the reset shows as 1 min since reset. The to-date total, now 3755
		// s, still shows 1 hr, 2 mins.
		account(me).viewingSeconds += 30;
		// Finishing and reopening makes the screen fetch the statistics anew.
		host.current().finish();
		host.run(300);
		DallevioActivityManager.getInstance().startAccountStatusActivity(host.current());
		assertNotNull(host.waitForScreen(AccountStatusActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> "1 min".equals(text(host, R.id.sinceResetViewing)), 3000));
		assertEquals("1 hr, 2 mins", text(host, R.id.toDateViewing));
	}
}
