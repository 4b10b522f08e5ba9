/*
 * Robolectric tests that walk the first-run, sign-in, sign-up and password flows from a cold app
 * start. Each test builds an AppHost, starts the app (in some tests with a VIEW intent), answers
 * the first-run dialogs and moves through screens by clicks and typed text. Results are checked
 * four ways: the current screen class, field errors, values in DallevioPreferenceManager or
 * SidekickApp, and account fields on `AppHost.server`. Links, help pages and mails never leave the
 * process; they are recorded in `host.external`. Helpers build on each other: `loginScreen` uses
 * `home`, which uses `start`, and `toLogin` expects the login chooser to be current.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.server.DallevioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 12: onboarding and signing in (J-02..J-13), from the app's start through its own screens. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

	/**
	 * Answers the two first-run dialogs in order: "Accept" first, then "No" to the own-camera
	 * question, which skips getting started and lands on Home.
	 */
	private static AppHost start(AppHost host) {
		host.clickDialogButton("Accept");
		host.clickDialogButton("No");
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		return host;
	}

	private static AppHost home() throws Exception {
		return start(new AppHost().start());
	}

	/** Home, left menu Sign in, the chooser's Dallevio login, "No thanks" to Facebook: the login screen. */
	private static AppHost loginScreen() throws Exception {
		// Goes Home, opens the login chooser from the menu, then declines the Facebook offer to
		// reach LoginActivity.
		AppHost host = home();
		host.click(R.id.navLogincontrol);
		assertNotNull(host.describe(), host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		toLogin(host);
		return host;
	}

	private static void toLogin(AppHost host) {
		// The login choice first offers Facebook; declining with `no_thanks` leads to the plain
		// login screen, while `setup_facebook` signs in with Facebook instead.
		host.click(R.id.llogin);
		host.clickDialogButton(host.app.getString(R.string.no_thanks));
		assertNotNull(host.describe(), host.waitForScreen(LoginActivity.class, 3000));
	}

	/**
	 * Sets text directly on the view, with no key events, so only validation run on submit sees
	 * it.
	 */
	private static void type(AppHost host, int id, String text) {
		((TextView) host.find(id)).setText(text);
	}

	private static CharSequence error(AppHost host, int id) {
		// Reads the error that validation put on the field; callers wrap it in `String.valueOf`,
		// so a missing error compares as "null" rather than throwing.
		return ((TextView) host.find(id)).getError();
	}

	private static void login(AppHost host, String email, String password) {
		type(host, R.id.txtEmail, email);
		type(host, R.id.txtPassword, password);
		host.click(R.id.btnSignIn);
	}

	private static boolean waitText(AppHost host, String text) {
		return host.waitFor(() -> host.describe().contains(text), 5000);
	}

	private static String s(AppHost host, int id, Object... args) {
		return host.app.getString(id, args);
	}

	private static boolean signedIn() {
		return SidekickApp.getApplication().isUserLoggedIn();
	}

	private static Intent link(String streamId) {
		// Encodes "streamid=<id>" as Base64 without line breaks; for "abc" that is
		// "c3RyZWFtaWQ9YWJj". It then swaps "control" in the server's control URL for
		// "watch?data=<that>".
		String data = Base64.encodeToString(("streamid=" + streamId).getBytes(), Base64.NO_WRAP);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(AppHost.server.getControlUrl().replace("control", "watch?data=" + data)));
	}

	@Test
	public void j02_openSharedStreamLink() throws Exception {
		AppHost host = new AppHost();
		// Another user is broadcasting, so the link resolves to a live stream; after the first-run
		// dialogs the app opens the viewer, and the server counts exactly one view.
		String id = AppHost.broadcast(AppHost.otherUser("j02@example.com", "Jay", "Two"), "Shared ride", "e");
		host.start(link(id));
		host.clickDialogButton("Accept");
		host.clickDialogButton("No");
		assertNotNull(host.describe(), host.waitForScreen(ViewerActivity.class, 5000));
		assertTrue(host.waitFor(() -> AppHost.server.streams.get(id).views == 1, 5000)); // the viewer views the linked stream
	}

	@Test
	public void j02_linkToEndedStreamOpensReplay() throws Exception {
		AppHost host = new AppHost();
		String sid = AppHost.otherUser("j02r@example.com", "Ray", "Play");
		String id = AppHost.broadcast(sid, "Old ride", "e");
		// The broadcast is stopped before the app starts, so the same kind of link leads to the
		// replay screen instead.
		AppHost.call(sid, com.dallevio.looxcieapp.android.streaming.JSONBuilder.buildJsonStopBroadcast(new String[0], sid, null));
		host.start(link(id));
		host.clickDialogButton("Accept");
		host.clickDialogButton("No");
		assertNotNull(host.describe(), host.waitForScreen(ReplayActivity.class, 5000));
	}

	@Test
	public void j02_linkToUnknownStreamOpensHome() throws Exception {
		AppHost host = new AppHost().start(link("no-such-stream"));
		host.clickDialogButton("Accept");
		host.clickDialogButton("No");
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		// An unknown stream id falls back to Home, with nothing else left on the host's screen
		// stack.
		assertEquals(1, host.stack.size());
	}

	@Test
	public void j03_gettingStartedOwnCamera() throws Exception {
		AppHost host = new AppHost().start();
		host.clickDialogButton("Accept");
		// The own-camera question appears right after "Accept"; "Yes" leads to getting started.
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.own_camera_question)));
		host.clickDialogButton("Yes");
		assertNotNull(host.describe(), host.waitForScreen(GettingStartedActivity.class, 3000));
		host.click(R.id.rb_lx2);
		host.click(R.id.okBtn);
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		// Choosing `rb_lx2` stores device type 2 and marks getting started as completed.
		assertEquals(2, DallevioPreferenceManager.getDallevioDeviceType());
		assertTrue(DallevioPreferenceManager.getIsGetStartedCompleted());
	}

	@Test
	public void j03_learnMoreOpensWebAndBackLeavesItUnfinished() throws Exception {
		AppHost host = new AppHost().start();
		host.clickDialogButton("Accept");
		// The learn-more button records an ACTION_VIEW intent for the help URL while the dialog
		// stays open, so "Yes" can still be clicked.
		host.click(R.id.learn_btn);
		assertEquals(s(host, R.string.android_help_learn_more_url), host.external.get(0).getDataString());
		assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
		host.clickDialogButton("Yes");
		assertNotNull(host.describe(), host.waitForScreen(GettingStartedActivity.class, 3000));
		// Leaving getting started with back still reaches Home but keeps the completed flag false.
		host.current().onBackPressed();
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		assertFalse(DallevioPreferenceManager.getIsGetStartedCompleted());
	}

	@Test
	public void j04_chooseCameraType() throws Exception {
		AppHost host = home();
		// A paired camera is registered before the pair menu is opened, so after choosing type 1
		// the app can move on to the connection screen or connect directly.
		AppHost.pairCamera("10:2D:96:00:00:01", "Dallevio LX1");
		host.click(R.id.navPairWithCam);
		assertNotNull(host.describe(), host.waitForScreen(ChooseDeviceTypeActivity.class, 3000));
		host.click(R.id.rb_lx1);
		host.click(R.id.okBtn);
		assertEquals(1, DallevioPreferenceManager.getDallevioDeviceType());
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof ConnectionActivity // to the one paired camera
				|| SidekickApp.getApplication().isConnected(), 8000));
	}

	@Test
	public void j04_connectLaterReturnsHomeWithoutCamera() throws Exception {
		AppHost host = home();
		host.click(R.id.navPairWithCam);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.connect_later)));
		// Connect later stores device type 0 and leaves the app without a camera connection.
		host.click(R.id.rb_connect_later);
		host.click(R.id.okBtn);
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 3000));
		assertEquals(0, DallevioPreferenceManager.getDallevioDeviceType());
		assertFalse(SidekickApp.getApplication().isConnected());
	}

	@Test
	public void j05_helpAndBuyCameraPages() throws Exception {
		AppHost host = home();
		host.click(R.id.navHelp);
		host.click(R.id.navBuyCam);
		// Each menu entry records one external intent, in click order, while Home stays current.
		assertEquals(2, host.external.size());
		assertEquals(s(host, R.string.android_help_url), host.external.get(0).getDataString());
		assertEquals(s(host, R.string.buy_dallevio_url), host.external.get(1).getDataString());
		assertTrue(host.current() instanceof HomeScreenActivity);
	}

	@Test
	public void j05_withoutNetworkHelpShowsNoNetworkAlert() throws Exception {
		AppHost host = home();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Reports a disconnected mobile network; Help then shows `no_network_msg` and hands
		// nothing to the outside.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		host.click(R.id.navHelp);
		assertTrue(host.describe(), waitText(host, s(host, R.string.no_network_msg)));
		assertTrue(host.external.isEmpty());
	}

	@Test
	public void j06_warnWhenDallevioLiveInstalled() throws Exception {
		ResolveInfo live = new ResolveInfo();
		live.activityInfo = new ActivityInfo();
		live.activityInfo.packageName = "com.dallevio.live.android";
		live.activityInfo.name = "com.dallevio.live.android.Main";
		AppHost host = new AppHost();
		// A launcher entry for another package is registered before start, which makes the app
		// show its detection warning; OK closes it, leaving no dialog.
		shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), live);
		start(host.start());
		assertTrue(host.describe(), waitText(host, s(host, R.string.dallevio_app_detected_message)));
		host.clickDialogButton(s(host, R.string.OK));
		assertNull(host.describe(), host.dialog());
	}

	@Test
	public void j07_chooseOfflineMode() throws Exception {
		AppHost host = home();
		host.click(R.id.navLogincontrol);
		assertNotNull(host.describe(), host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.offline);
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 3000));
		// Offline mode returns Home with the offline flag set and no user signed in.
		assertTrue(SidekickApp.getApplication().isUserOffline());
		assertFalse(signedIn());
	}

	@Test
	public void j08_signInWithDallevioAccount() throws Exception {
		AppHost host = home();
		AppHost.otherUser("j08@example.com", "Jo", "Eight");
		// The account is marked verified so the sign-in goes straight to Home rather than to
		// verification.
		AppHost.server.accounts.get("j08@example.com").verified = true;
		host.click(R.id.navLogincontrol);
		toLogin(host);
		// The mixed-case email still signs in, and the stored username is the lower-case form.
		login(host, "J08@Example.com", "secret");
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		assertTrue(host.waitFor(OnboardingJobsTest::signedIn, 3000));
		host.click(R.id.tc_home);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.label_sign_out)));
		assertEquals("j08@example.com", SidekickApp.getApplication().getUsername());
	}

	@Test
	public void j08_wrongPasswordEmptyFieldsAndUnverifiedAccount() throws Exception {
		AppHost host = loginScreen();
		AppHost.otherUser("j08w@example.com", "Wen", "Wrong");
		// Submitting an empty form puts `email_required` and `password_required` errors on the
		// fields and stays on LoginActivity.
		host.click(R.id.btnSignIn);
		assertEquals(s(host, R.string.email_required), String.valueOf(error(host, R.id.txtEmail)));
		assertEquals(s(host, R.string.password_required), String.valueOf(error(host, R.id.txtPassword)));
		assertTrue(host.current() instanceof LoginActivity);

		// A wrong password shows the invalid-login dialog; its OK returns to the login chooser and
		// leaves no stored credentials.
		login(host, "j08w@example.com", "wrong");
		assertTrue(host.describe(), waitText(host, s(host, R.string.invalid_login_password_message)));
		host.clickDialogButton(s(host, R.string.OK));
		assertNotNull(host.describe(), host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		assertFalse(signedIn());
		assertFalse(SidekickApp.getApplication().isDallevioLoginCredentialsAvailable());

		toLogin(host); // the account has signed in before (otherUser) and is not verified
		// The right password on an unverified account opens VerificationActivity without signing
		// in.
		login(host, "j08w@example.com", "secret");
		assertNotNull(host.describe(), host.waitForScreen(VerificationActivity.class, 5000));
		assertFalse(signedIn());
	}

	@Test
	public void j09_signInWithFacebook() throws Exception {
		AppHost host = home();
		host.click(R.id.navLogincontrol);
		assertNotNull(host.describe(), host.waitForScreen(ChooseLoginModeActivity.class, 3000));
		host.click(R.id.fblogin);
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		assertTrue(host.waitFor(OnboardingJobsTest::signedIn, 5000));
		// The Facebook sign-in stores an access token, and that token must equal some server
		// account's `snToken`.
		String token = DallevioPreferenceManager.getFacebookAccessToken();
		assertNotNull(token);
		boolean atServer = false;
		for (DallevioServer.Account a : AppHost.server.accounts.values()) {
			atServer |= token.equals(a.snToken);
		}
		assertTrue(atServer);
		// Signing out and back in with Facebook must reuse the account, so the server's account
		// count is taken before and compared after.
		int accounts = AppHost.server.accounts.size();
		host.click(R.id.navLogincontrol);
		host.clickDialogButton(s(host, R.string.Yes));
		assertTrue(host.describe(), host.waitFor(() -> !signedIn() && host.current() instanceof HomeScreenActivity, 5000));
		host.click(R.id.navLogincontrol);
		host.click(R.id.fblogin);
		assertTrue(host.describe(), host.waitFor(() -> signedIn() && host.current() instanceof HomeScreenActivity, 5000));
		assertEquals(accounts, AppHost.server.accounts.size()); // the same Facebook user, the same account
		host.click(R.id.tc_home);
		assertTrue(host.describe(), waitText(host, "Facebook User"));
	}

	@Test
	public void j09_facebookUserAnswerInDallevioLoginGoesToFacebook() throws Exception {
		AppHost host = home();
		host.click(R.id.navLogincontrol);
		host.click(R.id.llogin);
		host.clickDialogButton(s(host, R.string.setup_facebook));
		assertTrue(host.waitFor(OnboardingJobsTest::signedIn, 5000));
		assertTrue(SidekickApp.getApplication().isFacebookUserLoggedin());
	}

	/**
	 * The email is typed in mixed case and confirmed in lower case, and the two are accepted as
	 * matching. The account is stored under the lower-case key, unverified, with first and last
	 * name joined.
	 */
	@Test
	public void j10_createAccount() throws Exception {
		AppHost host = loginScreen();
		host.click(R.id.btnCreate);
		assertNotNull(host.describe(), host.waitForScreen(SignupActivity.class, 3000));
		type(host, R.id.fName, "Nia");
		type(host, R.id.lName, "New");
		type(host, R.id.txtEmail, "Nia@Example.com");
		type(host, R.id.txtConfEmail, "nia@example.com");
		type(host, R.id.txtPassword, "secret1");
		type(host, R.id.txtConfPassword, "secret1");
		host.click(R.id.btnSignUp);
		assertNotNull(host.describe(), host.waitForScreen(VerificationActivity.class, 5000));
		DallevioServer.Account a = AppHost.server.accounts.get("nia@example.com");
		assertEquals("Nia New", a.name());
		assertFalse(a.verified);
		assertEquals("nia@example.com", SidekickApp.getApplication().getUsername());
	}

	@Test
	public void j10_signupFormErrorsAndTakenName() throws Exception {
		AppHost host = loginScreen();
		AppHost.otherUser("taken@example.com", "Tak", "En");
		host.click(R.id.btnCreate);
		assertNotNull(host.describe(), host.waitForScreen(SignupActivity.class, 3000));
		// One submit triggers four field errors at once: blank first name, mismatched confirm
		// email, the password "abc" failing the length rule, and a mismatched confirm password. No
		// account is created.
		type(host, R.id.fName, " ");
		type(host, R.id.txtEmail, "taken@example.com");
		type(host, R.id.txtConfEmail, "other@example.com");
		type(host, R.id.txtPassword, "abc");
		type(host, R.id.txtConfPassword, "abd");
		host.click(R.id.btnSignUp);
		assertEquals(s(host, R.string.firstname_required), String.valueOf(error(host, R.id.fName)));
		assertEquals(s(host, R.string.email_no_matching), String.valueOf(error(host, R.id.txtConfEmail)));
		assertEquals(s(host, R.string.password_length_error), String.valueOf(error(host, R.id.txtPassword)));
		assertEquals(s(host, R.string.password_no_matching), String.valueOf(error(host, R.id.txtConfPassword)));
		assertNull(AppHost.server.accounts.get("other@example.com"));

		// With the fields fixed, the taken address is refused by the server with
		// `username_not_avalable`, and the existing account keeps its name.
		type(host, R.id.fName, "Tom");
		type(host, R.id.txtConfEmail, "taken@example.com");
		type(host, R.id.txtPassword, "secret1");
		type(host, R.id.txtConfPassword, "secret1");
		host.click(R.id.btnSignUp);
		assertTrue(host.describe(), waitText(host, s(host, R.string.username_not_avalable, "'taken@example.com'")));
		assertEquals("Tak En", AppHost.server.accounts.get("taken@example.com").name());
	}

	@Test
	public void j11_verifyEmailAddress() throws Exception {
		AppHost host = loginScreen();
		host.click(R.id.btnCreate);
		type(host, R.id.fName, "Vera");
		type(host, R.id.txtEmail, "vera@example.com");
		type(host, R.id.txtConfEmail, "vera@example.com");
		type(host, R.id.txtPassword, "secret1");
		type(host, R.id.txtConfPassword, "secret1");
		host.click(R.id.btnSignUp);
		assertNotNull(host.describe(), host.waitForScreen(VerificationActivity.class, 5000));
		DallevioServer.Account a = AppHost.server.accounts.get("vera@example.com");
		// Each resend replaces the account's verification code, so the code is saved before and
		// compared after.
		String first = a.code;
		host.click(R.id.resend);
		assertTrue(host.describe(), waitText(host, s(host, R.string.resend_response, "vera@example.com")));
		assertFalse(first.equals(a.code));
		host.clickDialogButton(s(host, R.string.OK));
		host.click(R.id.btnVerify); // not verified yet: signed out, and the next sign-in is answered with 27
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		host.click(R.id.navLogincontrol);
		toLogin(host);
		login(host, "vera@example.com", "secret1");
		assertNotNull(host.describe(), host.waitForScreen(VerificationActivity.class, 5000));
		String second = a.code;
		host.click(R.id.resend);
		assertTrue(host.describe(), waitText(host, s(host, R.string.resend_response, "vera@example.com")));
		assertFalse(second.equals(a.code));
		host.clickDialogButton(s(host, R.string.OK));

		// Once the account is verified, Verify returns Home still signed out, and a fresh sign-in
		// then reaches Home signed in.
		a.verified = true; // the user opens the link of the new mail
		assertNotNull(host.describe(), host.waitForScreen(VerificationActivity.class, 3000));
		host.click(R.id.btnVerify);
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 5000));
		assertFalse(signedIn());
		host.click(R.id.navLogincontrol);
		toLogin(host);
		login(host, "vera@example.com", "secret1");
		assertTrue(host.waitFor(() -> signedIn() && host.current() instanceof HomeScreenActivity, 5000));
	}

	@Test
	public void j12_resetForgottenPassword() throws Exception {
		AppHost host = loginScreen();
		AppHost.otherUser("j12@example.com", "Ree", "Set");
		// A reset needs a confirmation naming the address. After "Yes" the account is marked
		// temporary and its password hash changes.
		String hash = AppHost.server.accounts.get("j12@example.com").hash;
		type(host, R.id.txtEmail, "j12@example.com");
		host.click(R.id.btnResetPassword);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.reset_password_message, "j12@example.com")));
		host.clickDialogButton(s(host, R.string.Yes));
		assertTrue(host.describe(), waitText(host, s(host, R.string.password_rest_message, "j12@example.com")));
		DallevioServer.Account a = AppHost.server.accounts.get("j12@example.com");
		assertTrue(a.temporary);
		assertFalse(hash.equals(a.hash));
	}

	@Test
	public void j12_resetNeedsEmailAndKnownUser() throws Exception {
		AppHost host = loginScreen();
		// Without an email the reset only sets the field error and opens no dialog; an unknown
		// address is answered with `invaliduser_message`.
		host.click(R.id.btnResetPassword);
		assertEquals(s(host, R.string.email_required), String.valueOf(error(host, R.id.txtEmail)));
		assertNull(host.describe(), host.dialog());
		type(host, R.id.txtEmail, "nobody@example.com");
		host.click(R.id.btnResetPassword);
		host.clickDialogButton(s(host, R.string.Yes));
		assertTrue(host.describe(), waitText(host, s(host, R.string.invaliduser_message)));
	}

	@Test
	public void j13_changePassword() throws Exception {
		AppHost host = home();
		assertTrue(host.signIn("j13@example.com", "Cee", "Pee"));
		// Change password is reached through My Profile, then My Information.
		host.click(R.id.navMyProfile);
		assertNotNull(host.describe(), host.waitForScreen(MyProfileActivity.class, 3000));
		host.click(R.id.btnmyinfo);
		assertNotNull(host.describe(), host.waitForScreen(MyInformationActivity.class, 3000));
		host.click(R.id.change_password_layout);
		assertNotNull(host.describe(), host.waitForScreen(ChangePasswordActivity.class, 3000));
		type(host, R.id.txtOldPassword, "secret");
		type(host, R.id.txtPassword, "newpass1");
		type(host, R.id.txtConfirmPassword, "newpass1");
		host.click(R.id.btnResetPassword);
		assertTrue(host.describe(), waitText(host, s(host, R.string.password_changed_successfully_msg)));
		// A successful change signs the user out onto the login screen, where the new password
		// works.
		host.clickDialogButton("OK");
		assertNotNull(host.describe(), host.waitForScreen(LoginActivity.class, 3000));
		assertFalse(signedIn());
		login(host, "j13@example.com", "newpass1");
		assertTrue(host.waitFor(() -> signedIn() && !(host.current() instanceof LoginActivity), 5000));
	}

	@Test
	public void j13_changePasswordRejectsWrongOldOrMismatch() throws Exception {
		AppHost host = home();
		assertTrue(host.signIn("j13w@example.com", "Ww", "Pp"));
		String hash = AppHost.server.accounts.get("j13w@example.com").hash;
		host.click(R.id.navMyProfile);
		host.waitForScreen(MyProfileActivity.class, 3000);
		host.click(R.id.btnmyinfo);
		host.waitForScreen(MyInformationActivity.class, 3000);
		host.click(R.id.change_password_layout);
		assertNotNull(host.describe(), host.waitForScreen(ChangePasswordActivity.class, 3000));
		// A wrong old password is flagged on the old-password field; a mismatched confirmation is
		// flagged on the confirm field.
		type(host, R.id.txtOldPassword, "guess");
		type(host, R.id.txtPassword, "newpass1");
		type(host, R.id.txtConfirmPassword, "newpass1");
		host.click(R.id.btnResetPassword);
		assertEquals(s(host, R.string.old_password_no_matching), String.valueOf(error(host, R.id.txtOldPassword)));
		type(host, R.id.txtOldPassword, "secret");
		type(host, R.id.txtConfirmPassword, "newpass2");
		host.click(R.id.btnResetPassword);
		assertEquals(s(host, R.string.password_no_matching), String.valueOf(error(host, R.id.txtConfirmPassword)));
		// Runs the host for 500 ms before checking that the server hash is unchanged and the user
		// is still signed in.
		host.run(500);
		assertEquals(hash, AppHost.server.accounts.get("j13w@example.com").hash);
		assertTrue(signedIn());
	}

	@Test
	public void j13_changeTemporaryPassword() throws Exception {
		AppHost host = loginScreen();
		AppHost.otherUser("j13t@example.com", "Tem", "Pass");
		AppHost.server.accounts.get("j13t@example.com").verified = true;
		type(host, R.id.txtEmail, "j13t@example.com");
		host.click(R.id.btnResetPassword);
		host.clickDialogButton(s(host, R.string.Yes));
		assertTrue(host.describe(), waitText(host, s(host, R.string.password_rest_message, "j13t@example.com")));
		host.clickDialogButton(s(host, R.string.OK));
		// Signing in with the temporary password from the reset goes straight to
		// ChangePasswordActivity with the old-password field hidden.
		login(host, "j13t@example.com", AppHost.server.accounts.get("j13t@example.com").tempPassword); // from the mail
		assertNotNull(host.describe(), host.waitForScreen(ChangePasswordActivity.class, 5000));
		assertEquals(android.view.View.GONE, host.find(R.id.txtOldPassword).getVisibility());
		type(host, R.id.txtPassword, "newpass1");
		type(host, R.id.txtConfirmPassword, "newpass1");
		host.click(R.id.btnResetPassword);
		assertTrue(host.describe(), waitText(host, s(host, R.string.password_changed_successfully_msg)));
		// Setting a new password clears the account's temporary flag; the login after that uses
		// the new password.
		assertFalse(AppHost.server.accounts.get("j13t@example.com").temporary);
		host.clickDialogButton("OK");
		assertNotNull(host.describe(), host.waitForScreen(LoginActivity.class, 3000));
		login(host, "j13t@example.com", "newpass1");
		assertTrue(host.waitFor(() -> signedIn() && !(host.current() instanceof LoginActivity), 5000));
	}
	@Test
	public void j03_hdCameraJoinsItsWifiForGettingStarted() throws Exception {
		AppHost host = new AppHost();
		// The camera's access point is registered before the app starts, so the Wi-Fi selector can
		// list it after the HD choice.
		host.cameraAccessPoint("Dallevio_HD0003", "10:2d:96:00:00:03");
		host.start();
		host.clickDialogButton("Accept");
		host.clickDialogButton("Yes");
		assertNotNull(host.describe(), host.waitForScreen(GettingStartedActivity.class, 3000));
		host.click(R.id.rb_hd);
		host.click(R.id.okBtn);
		assertNotNull(host.describe(), host.waitForScreen(WIFIDeviceSelectorDialogActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> host.dialogItems().contains("Dallevio_HD0003"), 5000));
		host.clickDialogItem("Dallevio_HD0003");
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 8000));
		// Picking the network stores device type 4 and completes getting started.
		assertEquals(4, DallevioPreferenceManager.getDallevioDeviceType());
		assertTrue(DallevioPreferenceManager.getIsGetStartedCompleted()); // answered once: not asked on the next start
		WifiManager wifi = (WifiManager) host.app.getSystemService(android.content.Context.WIFI_SERVICE);
		String joined = "";
		// The SSIDs of all configured networks are joined so that `contains` finds the camera's
		// name even if the SSID is stored with quotes.
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			joined += c.SSID;
		}
		assertTrue(joined, joined.contains("Dallevio_HD0003")); // the app joined the camera's Wi-Fi
		assertTrue(host.waitFor(() -> wifi.getConnectionInfo().getSSID().contains("HomeNet"), 3000)); // and left it again
	}
}
