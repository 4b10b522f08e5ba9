/*
 * Drives the app under Robolectric through AppHost and checks the replay flows: watching a stopped
 * broadcast, recovering from a playback error, Facebook like, comment, post and friend sharing,
 * mailing and copying the link, editing title, access and viewers, deleting, and reaching a replay
 * through the replay pages and a channel's list. Each test first creates replays on AppHost.server
 * with requests sent as other users, then starts the app, taps views through host helpers, and
 * asserts both the screen text and what the server recorded (streams, mails, invites, networks).
 * The helpers are used in a fixed order: replay must create the stream before search asks for it,
 * and open waits for the tile before tapping it. Two sharing tests raise the server latency, and
 * networkAsBefore sets it back after every test.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.InviteFriendRespondInfo;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.server.DallevioServer;
import com.facebook.Session;
import com.facebook.internal.GraphServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Issue 17, replays: J-48..J-52. Replays are made at the control-server stand-in by their owners' own requests. */
@RunWith(RobolectricTestRunner.class)
public class ReplayJobsTest {

	@After
	public void networkAsBefore() {
		if (AppHost.server != null) {
			AppHost.server.latencyMs = 0;
		}
	}

	/** A replay of sid: a broadcast started with this title and access, then stopped; returns the stream id. */
	private static String replay(String sid, String title, String access, String category) throws Exception {
		// broadcast returns the id the server files the stream under, and every later request and
		// lookup uses that id.
		String id = AppHost.broadcast(sid, title, access);
		// With a null category no attribute request is sent at all.
		if (category != null) {
			// Of the attribute fields only the category is filled; j52 relies on this to list the
			// replay under Sports.
			AppHost.call(sid, JSONBuilder.buildJsonSetStreamAttr(id, 0, null, null, null, category, null));
		}
		// The stop request comes last, so title and category are already set on the stream when it
		// becomes a replay.
		AppHost.call(sid, JSONBuilder.buildJsonStopBroadcast(new String[0], sid, null));
		return id;
	}

	/**
	 * Looks the record up each time it is called, so asserts inside waitFor see changes the app
	 * makes later; an unknown id gives null and the caller's field read throws.
	 */
	private static DallevioServer.Stream stream(String id) {
		return AppHost.server.streams.get(id);
	}

	/** Signed in from Home with the Dallevio account; the one-time "link Facebook" offer declined. */
	private static void signedIn(AppHost host, String email, String first, String last) throws Exception {
		host.startToHome();
		assertTrue(host.describe(), host.signIn(email, first, last));
		// The offer may or may not appear; waitFor just returns false after 1.5 s when it does
		// not, so sign-in succeeds either way.
		if (host.waitFor(() -> host.describe().contains("Link your Facebook"), 1500)) {
			host.clickDialogButton("Cancel");
		}
	}

	/** Signed in from Home through the chooser's Facebook button. */
	private static void facebookSignedIn(AppHost host) throws Exception {
		host.startToHome();
		host.click(R.id.navLogincontrol);
		host.click(R.id.fblogin);
		// Both conditions must hold together: the app's Facebook session is open and Home is the
		// current screen, within 5 s.
		assertTrue(host.describe(), host.waitFor(() -> SidekickApp.getApplication().isFacebookUserLoggedin()
				&& host.current() instanceof HomeScreenActivity, 5000));
	}

	/** Home's search (Most Popular): the tiles whose title or owner has this text. */
	private static void search(AppHost host, String text) {
		host.click(R.id.tc_search);
		EditText box = (EditText) host.find(R.id.serach_txt);
		// Gives the box the activity's focus before text goes in, as a user's tap on it would.
		shadowOf(host.current()).setCurrentFocus(box);
		box.setText(text);
		host.click(R.id.refresh_btn);
	}

	/** Taps the tile with this title in a grid of the current screen; the replay screen opens. */
	private static ReplayActivity open(AppHost host, int grid, String title) {
		AdapterView<?> g = (AdapterView<?>) host.find(grid);
		// A one-element array because the lambda cannot assign a local; it carries the found
		// position out to the click below.
		int[] at = { -1 };
		assertTrue(host.describe(), host.waitFor(() -> {
			// The adapter is read again on each poll because it may still be null or short until
			// the server's answer has filled the grid.
			for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
				if (title.equals(((ChannelStream) g.getAdapter().getItem(i)).getTitle())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		}, 10000));
		// The position is passed as both position and row id, and no row view is given.
		g.performItemClick(null, at[0], at[0]);
		// waitForScreen returns null after 3 s without the screen, which the next line turns into
		// a failure that shows the screen.
		ReplayActivity r = host.waitForScreen(ReplayActivity.class, 3000);
		assertNotNull(host.describe(), r);
		return r;
	}

	/** The media player (the host's) has the clip buffered. */
	private static void prepared(AppHost host, ReplayActivity r) {
		// Robolectric plays no media, so the test calls the prepared listener the screen
		// registered on its VideoView; run(100) then lets the work it posts run.
		shadowOf((VideoView) r.findViewById(R.id.surface_view)).getOnPreparedListener().onPrepared(null);
		host.run(100);
	}

	private static String videoUrl(String id) {
		// String.replace swaps every "control" in the URL: a control URL ending in /control with
		// hex ab12 becomes one ending in /video/ab12.mp4.
		return AppHost.server.getControlUrl().replace("control", "video/" + stream(id).hex + ".mp4");
	}

	private static boolean shown(View root, int id) {
		// Assumes the view exists under root; a missing id throws instead of returning false.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static List<String> mailsTo(String address) {
		List<String> out = new ArrayList<String>();
		// Iterates while holding the server's monitor, so any append made under the same lock
		// cannot change the list mid-loop.
		synchronized (AppHost.server) {
			for (String[] m : AppHost.server.mails) {
				if (m[0].equals(address)) {
					// Keeps the second element, which j50 expects to be the replay link.
					out.add(m[1]);
				}
			}
		}
		return out;
	}

	@Test
	public void j48_watchAReplay() throws Exception {
		AppHost host = new AppHost();
		// The replay belongs to another account, so the viewer here is not its owner.
		String id = replay(AppHost.otherUser("bob48@example.com", "Bob", "Ray"), "Lake trip", "e", null);
		host.startToHome();
		search(host, "Lake trip");
		ReplayActivity r = open(host, R.id.replayGallery, "Lake trip");
		ShadowVideoView video = shadowOf((VideoView) r.findViewById(R.id.surface_view));
		assertEquals(videoUrl(id), video.getVideoPath());
		// The player was asked to start but has not been prepared yet, which is why "Buffering"
		// still shows.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(host.describe(), host.describe().contains("Buffering"));
		prepared(host, r);
		String screen = host.describe();
		assertFalse(screen, screen.contains("Buffering"));
		assertTrue(screen, screen.contains("Lake trip") && screen.contains("Bob Ray") && screen.contains("0 views"));
		// someone else's replay: reporting and sharing it are offered, managing it is not
		View root = r.getWindow().getDecorView();
		// These three rows are offered to any viewer; the four checked below are owner-only.
		assertTrue(shown(root, R.id.report_abuse_layout) && shown(root, R.id.share_link_layout) && shown(root, R.id.email_me_layout));
		for (int row : new int[] { R.id.delete_clip_layout, R.id.stop_sharing_layout, R.id.addremove_viewer_layout, R.id.copy_link_layout }) {
			assertFalse(shown(root, row));
		}
		// Some playing time passes before leaving, and only then is the view counted.
		host.run(1200);
		host.click(R.id.tc_back);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		// Leaving the screen pauses the player rather than leaving it playing.
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertTrue(host.waitFor(() -> stream(id).views == 1, 3000)); // the view was reported (SetViewStats)
	}

	@Test
	public void j48_clipThatCannotPlayOffersTryAgainOrLeave() throws Exception {
		AppHost host = new AppHost();
		replay(AppHost.otherUser("cy48@example.com", "Cy", "Ode"), "Dark clip", "e", null);
		host.startToHome();
		search(host, "Dark clip");
		ReplayActivity r = open(host, R.id.replayGallery, "Dark clip");
		ShadowVideoView video = shadowOf((VideoView) r.findViewById(R.id.surface_view));
		// An error reported through the player's error listener makes the screen show its error
		// dialog with retry and cancel.
		video.getOnErrorListener().onError(null, 1, -1004);
		host.run(100);
		assertTrue(host.describe(), host.describe().contains(r.getString(R.string.replay_error_msg)));
		host.clickDialogButton(r.getString(R.string.replay_error_tryagain));
		assertTrue(host.describe(), host.describe().contains("Buffering"));
		// The old shadow belongs to the discarded VideoView, so the new one must be fetched before
		// firing the next error.
		video = shadowOf((VideoView) r.findViewById(R.id.surface_view)); // the screen and its player were built anew
		video.getOnErrorListener().onError(null, 1, -1004);
		host.run(100);
		// Cancelling the dialog leaves the replay and returns to Home.
		host.clickDialogButton(r.getString(R.string.cancel_btntxt));
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		// A fresh open from Home repeats the error, this time to check that Back still works on
		// the rebuilt screen.
		r = open(host, R.id.replayGallery, "Dark clip");
		shadowOf((VideoView) r.findViewById(R.id.surface_view)).getOnErrorListener().onError(null, 1, -1004);
		host.run(100);
		host.clickDialogButton(r.getString(R.string.replay_error_tryagain));
		host.click(R.id.tc_back); // the rebuilt screen's title bar leads back too
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
	}

	@Test
	public void j49_likeAndCommentOnFacebook() throws Exception {
		AppHost host = new AppHost();
		String id = replay(AppHost.otherUser("dee49@example.com", "Dee", "Lund"), "Big wave", "e", null);
		facebookSignedIn(host);
		search(host, "Big wave");
		ReplayActivity r = open(host, R.id.replayGallery, "Big wave");
		prepared(host, r);
		View like = r.findViewById(R.id.likeonfb);
		assertTrue(like.getVisibility() == View.VISIBLE && like.isClickable());
		host.click(R.id.likeonfb);
		// The like button turns unclickable once the like has gone through, and that is what the
		// wait polls for.
		assertTrue(host.waitFor(() -> !like.isClickable(), 3000));
		assertEquals(r.getString(R.string.result_dialog_text), ShadowToast.getTextOfLatestToast());
		// The count text is matched exactly, two leading spaces included.
		assertEquals("  1", ((TextView) r.findViewById(R.id.like)).getText().toString());
		Bundle q = new Bundle();
		// Asks the Graph side for the clip URL's like and comment counts, quoting the URL as the
		// FQL string needs.
		q.putString("q", String.format(FacebookApi.FQL_GET_LIKE_COMMENT_COUNT_QUERY, "'" + videoUrl(id) + "'"));
		// Confirms the like reached the Graph side, not just the screen, with a count of 1.
		assertEquals(1, GraphServer.call(Session.getActiveSession().getAccessToken(), "fql", q, "GET", null)
				.getJSONArray("data").getJSONObject(0).getInt("like_count"));

		WebView comments = (WebView) r.findViewById(R.id.commentview);
		// The comments WebView is loaded with the post-comment path for the clip URL before anyone
		// taps to show it.
		assertEquals(String.format(FacebookApi.POST_COMMENT_PATH, videoUrl(id)), shadowOf(comments).getLastLoadedUrl());
		// Each tap toggles the comments view, VISIBLE then INVISIBLE.
		host.click(R.id.commentonfb);
		assertEquals(View.VISIBLE, comments.getVisibility());
		host.click(R.id.commentonfb);
		assertEquals(View.INVISIBLE, comments.getVisibility());

		// watched again: Facebook says it is liked already
		host.click(R.id.tc_back);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		ReplayActivity again = open(host, R.id.replayGallery, "Big wave");
		// On reopening, the screen learns from Facebook that the clip is liked and disables the
		// button without any tap.
		assertTrue(host.waitFor(() -> !again.findViewById(R.id.likeonfb).isClickable(), 3000));
	}

	@Test
	public void j50_shareMyReplayByMailAndLink() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("eve50@example.com", "Eve", "Moss");
		String id = replay(me, "Ski run", "e", null);
		// The contact shows up as a row in the recipient picker's list used below.
		AppHost.PhoneBook.add("Pal Ames", "pal@example.org");
		signedIn(host, me, "Eve", "Moss");
		host.click(R.id.btn_my_video);
		ReplayActivity r = open(host, R.id.replayGallery, "Ski run");
		prepared(host, r);

		host.click(R.id.share_link_layout);
		assertNotNull(host.waitForScreen(AddEmailActivity.class, 3000));
		host.run(300);
		// With no contact checked and no typed address the screen refuses and shows the
		// email_invalid toast.
		host.click(R.id.okEmail); // nobody chosen
		assertEquals(r.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
		((TextView) host.find(R.id.emailAddressManual)).setText("kim@");
		// "kim@" is incomplete, so the screen stays on the picker.
		host.click(R.id.okEmail);
		assertTrue(host.current() instanceof AddEmailActivity);
		// The first contact row's checkbox selects the phone-book contact added above.
		ListView contacts = (ListView) host.find(android.R.id.list);
		((CheckBox) contacts.getChildAt(0).findViewById(R.id.name)).performClick();
		((TextView) host.find(R.id.emailAddressManual)).setText("kim@example.net");
		host.click(R.id.okEmail);
		assertNotNull(host.waitForScreen(ReplayActivity.class, 3000));
		// Both the checked contact and the typed address must receive exactly one mail.
		assertTrue(host.waitFor(() -> mailsTo("kim@example.net").size() == 1 && mailsTo("pal@example.org").size() == 1, 3000));
		assertEquals(videoUrl(id), mailsTo("kim@example.net").get(0));

		host.click(R.id.email_me_layout);
		// The email-me row asks for confirmation first; the mail goes to the owner's own address.
		host.clickDialogButton("OK");
		assertTrue(host.waitFor(() -> mailsTo(me).size() == 1, 3000));

		host.click(R.id.copy_link_layout);
		assertEquals(r.getString(R.string.copied_url), ShadowToast.getTextOfLatestToast());
		// Copy puts the clip URL as the first item of the clipboard's primary clip.
		assertEquals(videoUrl(id), ((ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void j50_postAReplayOnTheFacebookWall() throws Exception {
		AppHost host = new AppHost();
		String id = replay(AppHost.otherUser("fay50@example.com", "Fay", "Orr"), "Night sky", "e", null);
		facebookSignedIn(host);
		search(host, "Night sky");
		ReplayActivity r = open(host, R.id.replayGallery, "Night sky");
		prepared(host, r);
		host.click(R.id.postonfb);
		String feed = host.describe();
		// The feed dialog's text must carry the title and the app URL built from the stream id.
		assertTrue(feed, feed.contains("Night sky") && feed.contains(SidekickApp.getApplication().getFacebookAppURlFromStreamID(id)));
		// android.R.id.button1 is the dialog's positive button, which posts to the wall.
		host.click(android.R.id.button1);
		assertEquals(r.getString(R.string.post_completed_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j50_shareAReplayWithFacebookFriends() throws Exception {
		AppHost host = new AppHost();
		replay(AppHost.otherUser("gil50@example.com", "Gil", "Nye"), "Rapids", "e", null);
		facebookSignedIn(host);
		String token = DallevioPreferenceManager.getFacebookAccessToken();
		// Finds the account whose stored token equals the app's Facebook token and gives it a
		// network list of one friend, first name, last name, address.
		for (DallevioServer.Account a : AppHost.server.accounts.values()) {
			if (token.equals(a.snToken)) {
				AppHost.server.networks.put("f:" + a.email, Arrays.<String[]>asList(new String[] { "Lia", "Berg", "lia50@fb.example" }));
			}
		}
		search(host, "Rapids");
		ReplayActivity r = open(host, R.id.replayGallery, "Rapids");
		prepared(host, r);
		AppHost.server.latencyMs = 300; // a real network's round trip: the friend list asks before its screen is subscribed
		host.click(R.id.share_with_fb_friends_layout);
		assertNotNull(host.waitForScreen(AddRemoveViewersActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("Lia Berg"), 3000));
		viewer(host, "Lia Berg").performClick();
		host.click(R.id.viewerOk);
		assertNotNull(host.waitForScreen(ReplayActivity.class, 3000));
		// The same toast as a finished like confirms the invite was sent.
		assertEquals(r.getString(R.string.result_dialog_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j50_sharingSignedOutAsksToSignIn() throws Exception {
		AppHost host = new AppHost();
		replay(AppHost.otherUser("gus50@example.com", "Gus", "Pye"), "Harbour", "e", null);
		host.startToHome();
		search(host, "Harbour");
		ReplayActivity r = open(host, R.id.replayGallery, "Harbour");
		prepared(host, r);
		host.click(R.id.share_link_layout);
		// Signed out, sharing shows the offline message with a sign-in choice instead of the
		// picker.
		assertTrue(host.describe(), host.describe().contains(r.getString(R.string.app_offline_msg)));
		host.clickDialogButton(r.getString(R.string.sign_in));
		assertNotNull(host.waitForScreen(ChooseLoginModeActivity.class, 3000));
	}

	private static void befriend(String a, String b) throws Exception {
		// Sends an invite from a, then answers it as b with "accept".
		AppHost.call(a, JSONBuilder.buildJsonInviteFriends(new String[] { b }, a));
		InviteFriendRespondInfo yes = new InviteFriendRespondInfo();
		yes.setAction("accept");
		yes.setOriginator(a);
		yes.setFriend(b);
		// Takes the newest invite's id, so it is only right when the invite just sent is the last
		// one stored.
		yes.setMsgID(AppHost.server.invites.get(AppHost.server.invites.size() - 1).id);
		AppHost.call(b, JSONBuilder.build(yes));
	}

	@Test
	public void j51_editTitleMakePrivateAndDeleteMyReplay() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("ida51@example.com", "Ida", "Rask");
		String id = replay(me, "My hike", "e", null);
		signedIn(host, me, "Ida", "Rask");
		host.click(R.id.btn_my_video);
		ReplayActivity r = open(host, R.id.replayGallery, "My hike");
		prepared(host, r);

		// Tapping the stream info opens the title editor for the owner.
		host.click(R.id.streaminformation);
		assertNotNull(host.waitForScreen(EditTitleActivity.class, 3000));
		((TextView) host.find(R.id.broadcastTitle)).setText("Summit hike");
		host.click(R.id.okTitle);
		assertNotNull(host.waitForScreen(ReplayActivity.class, 3000));
		// The new title must reach both the server record and the open replay screen.
		assertEquals("Summit hike", stream(id).title);
		assertEquals("Summit hike", ((TextView) r.findViewById(R.id.replay_title)).getText().toString());
		host.click(R.id.stop_sharing_layout);
		// The stop-sharing dialog already shows the new title; Cancel leaves access unchanged.
		assertTrue(host.describe(), host.describe().contains("Summit hike") && !host.describe().contains("My hike"));
		host.clickDialogButton("Cancel");
		host.click(R.id.tc_back);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		r = open(host, R.id.replayGallery, "Summit hike"); // Home has the new title
		prepared(host, r);

		host.click(R.id.stop_sharing_layout);
		host.clickDialogButton("OK");
		// Confirming stop-sharing changes the stream's access on the server from "e" to "b".
		assertTrue(host.waitFor(() -> "b".equals(stream(id).access), 3000));
		View root = r.getWindow().getDecorView();
		assertTrue(host.waitFor(() -> !shown(root, R.id.stop_sharing_layout), 3000));
		// With sharing stopped, viewer management and both link rows are hidden too.
		assertFalse(shown(root, R.id.addremove_viewer_layout) || shown(root, R.id.share_link_layout) || shown(root, R.id.copy_link_layout));

		host.click(R.id.delete_clip_layout);
		host.clickDialogButton("Cancel");
		// A cancelled delete leaves the status at "r".
		assertEquals("r", stream(id).status);
		host.click(R.id.delete_clip_layout);
		host.clickDialogButton("OK");
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		// A confirmed delete sets the status to "d" and returns to Home.
		assertEquals("d", stream(id).status);
		// Home's own-video view then shows the not-found message since the only replay is gone.
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(host.app.getString(R.string.my_video_not_found_msg)), 3000));
	}

	@Test
	public void j51_addAndRemoveViewersOfMyReplay() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("jo51@example.com", "Jo", "Sand");
		String fred = AppHost.otherUser("fred51@example.com", "Fred", "Cole");
		befriend(me, fred);
		String id = replay(me, "Trail", "e", null);
		signedIn(host, me, "Jo", "Sand");
		host.click(R.id.navMyProfile);
		assertNotNull(host.waitForScreen(MyProfileActivity.class, 3000));
		host.click(R.id.btn_friends); // my friends, which the viewer list offers
		// Waits until the friend list has loaded and shows the friend made above.
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("Fred Cole"), 3000));
		host.click(R.id.btn_my_video);
		// From the profile the owner's replays sit in myReplayGallery, not Home's replayGallery.
		ReplayActivity r = open(host, R.id.myReplayGallery, "Trail");
		prepared(host, r);
		AppHost.server.latencyMs = 300; // a real network's round trip: the viewer list asks before its screen is subscribed

		host.click(R.id.addremove_viewer_layout);
		assertNotNull(host.waitForScreen(AddRemoveViewersActivity.class, 3000));
		// The list is ready only after the "please wait" text is gone; latency delays its answer.
		assertTrue(host.describe(), host.waitFor(() -> !host.describe().contains("please wait"), 3000));
		CheckBox fredRow = viewer(host, "Fred Cole");
		assertFalse(fredRow.isChecked());
		fredRow.performClick();
		host.click(R.id.viewerOk);
		assertNotNull(host.waitForScreen(ReplayActivity.class, 3000));
		// The server stores viewers by the id otherUser returned, so fred is looked for directly.
		assertTrue(host.waitFor(() -> stream(id).replayViewers.contains(fred), 3000));

		host.click(R.id.addremove_viewer_layout);
		assertNotNull(host.waitForScreen(AddRemoveViewersActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> !host.describe().contains("please wait"), 3000));
		assertTrue(viewer(host, "Fred Cole").isChecked()); // Fred is a viewer now
		viewer(host, "Fred Cole").performClick();
		host.click(R.id.viewerOk);
		assertNotNull(host.waitForScreen(ReplayActivity.class, 3000));
		// Unchecking the only viewer leaves the list empty.
		assertTrue(host.waitFor(() -> stream(id).replayViewers.isEmpty(), 3000));

		host.click(R.id.delete_clip_layout);
		host.clickDialogButton("OK");
		// Deleting from a replay opened in the profile returns to the profile, not Home.
		assertNotNull(host.waitForScreen(MyProfileActivity.class, 3000));
		assertEquals(0, ((AdapterView<?>) host.find(R.id.myReplayGallery)).getAdapter().getCount()); // gone from my profile's list
	}

	private static CheckBox viewer(AppHost host, String name) {
		ListView list = (ListView) host.find(android.R.id.list);
		// Scans only the rows the ListView has laid out, so a name scrolled out of view is not
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox c = (CheckBox) list.getChildAt(i).findViewById(R.id.name);
			// contentEquals compares the checkbox's CharSequence text with the name character by
			// character.
			if (c != null && name.contentEquals(c.getText())) {
				return c;
			}
		}
		// A missing name fails the test and includes the screen description.
		throw new AssertionError("no viewer " + name + " in " + host.describe());
	}

	@Test
	public void j52_replayPagesAndChannelStreamList() throws Exception {
		AppHost host = new AppHost();
		String cara = AppHost.otherUser("cara52@example.com", "Cara", "Vos");
		String id = replay(cara, "Goal!", "e", "Sports");
		signedIn(host, AppHost.otherUser("kai52@example.com", "Kai", "Tam"), "Kai", "Tam");
		// Opens the replay page list directly at page 0, without tapping through Home.
		DallevioActivityManager.getInstance().startReplayPageListActivity(host.current(), 0);
		assertNotNull(host.waitForScreen(ReplayPageListActivity.class, 3000));
		ViewPager pages = (ViewPager) host.find(R.id.viewPager);
		// page returns null until a page with a ReplayListAdapter has at least one row, which ends
		// the wait.
		assertTrue(host.describe(), host.waitFor(() -> page(pages, ReplayPageListActivity.ReplayListAdapter.class, 1) != null, 3000));
		assertTrue(AppHost.texts(page(pages, ReplayPageListActivity.ReplayListAdapter.class, 1)).contains("Replay: Goal!"));
		// Moving to page 2 and running 300 ms lets the pager build that page and its channel list.
		pages.setCurrentItem(2);
		host.run(300);
		// Needs a PublicListAdapter page with at least 8 rows; a null result would make the loop
		// below throw.
		ListView channels = page(pages, PublicListAdapter.class, 8);
		for (int i = 0; i < channels.getChildCount(); i++) {
			// Clicks every row whose texts include Sports, the category replay set for this clip.
			if (AppHost.texts(channels.getChildAt(i)).contains("Sports")) {
				channels.getChildAt(i).performClick();
			}
		}
		assertNotNull(host.waitForScreen(ChannelStreamListActivity.class, 3000));
		// The channel list must show the replay under its "Replay:" label.
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("Replay: Goal!"), 3000));
		ListView list = (ListView) host.find(R.id.list);
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0); // the footer row opens nothing
		// The first row is the Sports replay, and a click opens its replay screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ReplayActivity r = host.waitForScreen(ReplayActivity.class, 3000);
		assertNotNull(r);
		assertTrue(host.describe().contains("Goal!"));
		host.click(R.id.tc_back);
		// Back from the replay returns to the channel list, not Home.
		assertNotNull(host.waitForScreen(ChannelStreamListActivity.class, 3000));

		((ListView) host.find(R.id.list)).getChildAt(0).findViewById(R.id.editbtn).performClick();
		// The row's edit button opens the clip-properties screen.
		assertNotNull(host.waitForScreen(EditClipPropertiesActivity.class, 3000));
		host.click(R.id.reportabuse);
		// Report abuse asks for confirmation before showing the report form.
		host.clickDialogButton("OK");
		assertNotNull(host.waitForScreen(ReportAbuseActivity.class, 3000));
		((TextView) host.find(R.id.reportanswer1)).setText("Spam");
		((TextView) host.find(R.id.reportanswer2)).setText("0:05");
		host.click(R.id.okTitle);
		// Submitting the filled form raises the stream's report count to 1 on the server.
		assertTrue(host.describe(), host.waitFor(() -> stream(id).reports == 1, 3000));
	}

	/** The list of the replay pager's page whose adapter is of this class and holds at least min rows. */
	private static ListView page(ViewPager pages, Class<?> adapter, int min) {
		// Looks only at the pages the pager has created as children and returns the first match,
		// or null when none qualifies.
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView l = (ListView) pages.getChildAt(i).findViewById(R.id.list);
			if (l != null && adapter.isInstance(l.getAdapter()) && l.getAdapter().getCount() >= min) {
				return l;
			}
		}
		return null;
	}
}
