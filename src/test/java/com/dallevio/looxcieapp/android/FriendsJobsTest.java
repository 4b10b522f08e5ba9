/*
 * Robolectric tests that drive the app's friend screens through an AppHost and check both what the
 * screen shows and what the server object `AppHost.server` records. Each test first seeds the
 * other side: accounts, invitations and friendships are created with static `AppHost` calls that
 * send request JSON as a given user. Only then does the test sign in through the UI and open
 * Friends from Home, because the screens load their lists on entry. Helpers chain together:
 * `signedIn` reaches Home signed in, `friends` opens the Friends screen, and `shows` and
 * `invitation` poll the screen text or look up invitation state.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.InviteFriendRespondInfo;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.server.DallevioServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J-21..J-29: friends, invitations and contact imports. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own AppHost.
	 */
	private final AppHost host;

	public FriendsJobsTest() throws Exception {
		host = new AppHost();
	}

	/** The app started and signed in as me, on Home. */
	private void signedIn(String me) throws Exception {
		// `host.describe()` is passed as the assertion message so that a failed sign-in prints
		// what the screen showed.
		host.startToHome();
		assertTrue(host.describe(), host.signIn(me, "Me", "Tester"));
	}

	/** Home's left menu "Friends". */
	private FriendsActivity friends() {
		// Only valid while Home is current, since `navFriends` is Home's menu entry; waits up to 5
		// s for the Friends screen and fails the test if it does not appear.
		host.click(R.id.navFriends);
		FriendsActivity a = host.waitForScreen(FriendsActivity.class, 5000);
		assertNotNull(host.describe(), a);
		return a;
	}

	/** from invites to, each through their own request at the stand-in. */
	private static void invite(String from, String to) throws Exception {
		// A one-element recipient array, so `from` invites exactly `to`; the request goes out
		// under `from`'s identity, not through the UI.
		AppHost.call(from, JSONBuilder.buildJsonInviteFriends(new String[] {to}, from));
	}

	/** other invites me and I accept, each through their own requests (my side on a session of its own). */
	private static void befriend(String me, String other) throws Exception {
		// Registers `me` on the server first so the invitation has an account to reach.
		AppHost.otherUser(me, "Me", "Tester");
		invite(other, me);
		// The accept names `me` as the friend and `other` as the originator, matching the
		// direction of the invitation just sent.
		InviteFriendRespondInfo info = new InviteFriendRespondInfo();
		info.setAction("accept");
		info.setFriend(me);
		info.setOriginator(other);
		AppHost.call(me, JSONBuilder.build(info));
		// Logs `me` out again after the accept, so the UI sign-in that follows starts its own
		// session.
		AppHost.call(me, JSONBuilder.buildJsonLogout());
	}

	/**
	 * Linear scan over every recorded invite; returns the first one with matching sender and
	 * receiver, or null. Callers read `.state` straight away, so a missing invitation ends the
	 * test with a NullPointerException.
	 */
	private static DallevioServer.Invite invitation(String from, String to) {
		for (DallevioServer.Invite i : AppHost.server.invites) {
			if (i.from.equals(from) && i.to.equals(to)) {
				return i;
			}
		}
		return null;
	}

	private boolean shows(String text) {
		// Polls the rendered screen text for up to 5 s; returns false on timeout, and callers
		// assert on the result.
		return host.waitFor(() -> host.describe().contains(text), 5000);
	}

	/** Closes the app's message screen (DefaultDialog) with its OK. */
	private void ok() {
		host.click(R.id.button3);
	}

	private ListView list(int id) {
		// Casts whatever view has the id, so an id that is not a ListView throws
		// ClassCastException.
		return (ListView) host.find(id);
	}

	private void back() {
		// Calls `onBackPressed` directly on the current activity, then runs the host for 300 ms so
		// the navigation has settled before the next lookup.
		host.current().onBackPressed();
		host.run(300);
	}

	@Test
	public void j21_listFriendsAndRemoveOne() throws Exception {
		String me = "j21@example.com", bob = AppHost.otherUser("bob21@example.com", "Bob", "Stone");
		// The friendship is made before signing in so that the Friends list already contains Bob
		// when it loads.
		befriend(me, bob);
		signedIn(me);
		friends();
		assertTrue(host.describe(), shows("Bob Stone"));
		ListView list = list(R.id.l_list);
		// A long press on the first row opens the "Delete contacts" confirmation, which the OK
		// below accepts.
		list.getChildAt(0).performLongClick();
		host.run(300);
		assertTrue(host.describe(), host.describe().contains("Delete contacts"));
		host.clickDialogButton("OK");
		// Waits for the server to drop the friend from my account, then checks that the reverse
		// link is gone too and that the list is empty.
		assertTrue(host.waitFor(() -> !AppHost.server.accounts.get(me).friends.contains(bob), 5000));
		assertFalse(AppHost.server.accounts.get(bob).friends.contains(me));
		assertEquals(0, list.getCount());
		assertFalse(host.describe(), host.describe().contains("Bob Stone"));
	}

	@Test
	public void j22_findUserAndSendFriendRequest() throws Exception {
		String me = "j22@example.com", carol = AppHost.otherUser("carol22@example.com", "Carol", "Diaz");
		signedIn(me);
		friends();
		// The search row opens FindFriendActivity; the search key is the first name, while the
		// result row shows the email.
		host.click(R.id.search_user_layout);
		assertNotNull(host.waitForScreen(FindFriendActivity.class, 3000));
		((TextView) host.find(R.id.findString)).setText("Carol");
		host.click(R.id.findbutton);
		assertTrue(host.describe(), shows(carol));
		// The status image on the first result row sends the friend request; the server then holds
		// the invitation in state "R".
		list(android.R.id.list).getChildAt(0).findViewById(R.id.statusimage).performClick();
		assertTrue(host.describe(), shows("Invitation sent to Carol Diaz."));
		assertEquals("R", invitation(me, carol).state);
	}

	@Test
	public void j22_searchRules() throws Exception {
		String me = "j22r@example.com", gil = AppHost.otherUser("gil22@example.com", "Gil", "Vance");
		// Gil is already a friend, so his result row must show "Friend" with its status image
		// disabled.
		befriend(me, gil);
		signedIn(me);
		friends();
		host.click(R.id.search_user_layout);
		FindFriendActivity find = host.waitForScreen(FindFriendActivity.class, 3000);
		TextView key = (TextView) host.find(R.id.findString);
		key.setText("Gil");
		host.click(R.id.findbutton);
		assertTrue(host.describe(), shows(gil));
		assertFalse(list(android.R.id.list).getChildAt(0).findViewById(R.id.statusimage).isEnabled());
		assertTrue(host.describe(), host.describe().contains("Friend"));
		// Three further keys cover the other outcomes: no match gives "No users found.", "a*b"
		// gives the `name_char_error` toast, and a key of only spaces gives the `empty_search_key`
		// toast.
		key.setText("nobody-like-this");
		host.click(R.id.findbutton);
		assertTrue(host.describe(), shows("No users found."));
		key.setText("a*b");
		host.click(R.id.findbutton);
		assertEquals(find.getString(R.string.name_char_error), ShadowToast.getTextOfLatestToast());
		key.setText("   ");
		host.click(R.id.findbutton);
		assertEquals(find.getString(R.string.empty_search_key), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j23_inviteFriendByEmail() throws Exception {
		String me = "j23@example.com", dan = AppHost.otherUser("dan23@example.com", "Dan", "Ruiz");
		signedIn(me);
		friends();
		// An address that belongs to a registered user gets an in-app invitation, shown by the
		// confirmation text and by state "R" at the server.
		host.click(R.id.invite_email_layout);
		assertNotNull(host.waitForScreen(InviteFriendActivity.class, 3000));
		((TextView) host.find(R.id.txtEmail)).setText(dan);
		host.click(R.id.AddAndInvite);
		assertTrue(host.describe(), shows("Invitation sent to " + dan + "."));
		assertEquals("R", invitation(me, dan).state);
	}

	@Test
	public void j23_inviteRules() throws Exception {
		String me = "j23r@example.com", hal = AppHost.otherUser("hal23@example.com", "Hal", "Ito");
		befriend(me, hal);
		signedIn(me);
		friends();
		host.click(R.id.invite_email_layout);
		InviteFriendActivity screen = host.waitForScreen(InviteFriendActivity.class, 3000);
		TextView email = (TextView) host.find(R.id.txtEmail);
		// Each pair is an input and the name of the string resource expected as a toast. Empty
		// input gives `email_phone_required`, my own address gives `invite_same_user`, and a
		// malformed address gives `email_invalid`.
		for (String[] c : new String[][] {{"", "email_phone_required"}, {me, "invite_same_user"}, {"not-an-address", "email_invalid"}}) {
			email.setText(c[0]);
			host.click(R.id.AddAndInvite);
			// The resource name is resolved to its id at run time so the comparison uses the real
			// text; `c[1]` is only the assertion message.
			assertEquals(c[1], screen.getString(screen.getResources().getIdentifier(c[1], "string", screen.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// An address that is already a friend produces a message dialog instead of an invitation;
		// `ok()` closes it.
		email.setText(hal);
		host.click(R.id.AddAndInvite);
		assertTrue(host.describe(), shows(hal + " is already your friend."));
		ok();
		// An address with no account makes the app hand an intent to the outside. It wraps an
		// ACTION_SEND mail with the address as sole recipient and text containing "<me> invites
		// you". The input field is cleared afterwards.
		String stranger = "nobody23@example.com";
		email.setText(stranger);
		host.click(R.id.AddAndInvite);
		assertTrue(host.waitFor(() -> !host.external.isEmpty(), 5000));
		Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {stranger}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains(me + " invites you"));
		assertEquals("", email.getText().toString());
	}

	@Test
	public void j24_invitePhoneBookContacts() throws Exception {
		String me = "j24@example.com", eve = AppHost.otherUser("eve24@example.com", "Eve", "Park");
		// Three contacts cover the three paths: a registered email, an unregistered email and a
		// phone number. The row indexes below assume they are listed in this order.
		AppHost.PhoneBook.add("Eve Park", eve);
		AppHost.PhoneBook.add("Fay", "fay24@nowhere.example");
		AppHost.PhoneBook.add("Gus", "555-123 4567");
		signedIn(me);
		friends();
		host.click(R.id.address_book_layout);
		assertNotNull(host.waitForScreen(PhoneBookImportActivity.class, 3000));
		assertTrue(host.describe(), shows("3 friends"));
		ListView list = list(android.R.id.list);
		// The invite button opens a confirmation naming the contact; OK sends the in-app
		// invitation.
		list.getChildAt(0).findViewById(R.id.inviteBtn).performClick();
		host.run(300);
		assertTrue(host.describe(), host.describe().contains("Eve Park"));
		host.clickDialogButton("OK");
		assertTrue(host.describe(), shows("Invitation sent to " + eve + "."));
		assertEquals("R", invitation(me, eve).state);
		ok();
		// Inviting the same contact again is refused with "has already been invited."
		list.getChildAt(0).findViewById(R.id.inviteBtn).performClick();
		host.run(300);
		host.clickDialogButton("OK");
		assertTrue(host.describe(), shows(eve + " has already been invited."));
		ok();
		// The unregistered email goes out as an external mail intent, the first entry in
		// `host.external`.
		list.getChildAt(1).findViewById(R.id.inviteBtn).performClick();
		host.run(300);
		host.clickDialogButton("OK");
		assertTrue(host.waitFor(() -> host.external.size() == 1, 5000));
		Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"fay24@nowhere.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The phone contact becomes an SMS intent; its address keeps only the digits, so "555-123
		// 4567" becomes "5551234567", and its body is the `sms_message` string.
		list.getChildAt(2).findViewById(R.id.inviteBtn).performClick();
		host.run(300);
		host.clickDialogButton("OK");
		assertTrue(host.waitFor(() -> host.external.size() == 2, 5000));
		Intent sms = host.external.get(1);
		assertEquals("5551234567", sms.getStringExtra("address"));
		assertEquals(host.app.getString(R.string.sms_message), sms.getStringExtra("sms_body"));
	}

	@Test
	public void j25_seePendingInvitations() throws Exception {
		String me = "j25@example.com", ida = AppHost.otherUser("ida25@example.com", "Ida", "Moss"),
				jon = AppHost.otherUser("jon25@example.com", "Jon", "Reed");
		// One invitation arrives and one is sent before the UI signs in, so each counter on the
		// Friends screen should read "1".
		AppHost.otherUser(me, "Me", "Tester");
		invite(ida, me);
		invite(me, jon);
		AppHost.call(me, JSONBuilder.buildJsonLogout());
		signedIn(me);
		friends();
		// Waits because the counts fill in after the screen opens; `contentEquals` compares the
		// CharSequence without converting it to a String.
		assertTrue(host.waitFor(() -> "1".contentEquals(((TextView) host.find(R.id.invite_receive_hint_text)).getText()), 5000));
		assertEquals("1", ((TextView) host.find(R.id.invite_sent_hint_text)).getText().toString());
		host.click(R.id.received_invite_layout);
		assertNotNull(host.waitForScreen(FriendsNotificationActivity.class, 3000));
		assertTrue(host.describe(), shows("Invites Received"));
		assertTrue(host.describe(), shows(ida));
		// Goes back to Friends before opening the sent list, since both lists are reached from
		// there.
		back();
		assertNotNull(host.waitForScreen(FriendsActivity.class, 3000));
		host.click(R.id.sent_invite_layout);
		assertNotNull(host.waitForScreen(FriendsNotificationActivity.class, 3000));
		assertTrue(host.describe(), shows("Invites Sent"));
		assertTrue(host.describe(), shows(jon));
	}

	/** Friends → received invitations → the invitation. */
	private InvitationHandlerActivity openInvitation(String from) {
		friends();
		// Waits for the received-count text before tapping, so the list behind it has data.
		host.waitFor(() -> ((TextView) host.find(R.id.invite_receive_hint_text)).getText().length() > 0, 5000);
		host.click(R.id.received_invite_layout);
		assertNotNull(host.waitForScreen(FriendsNotificationActivity.class, 3000));
		assertTrue(host.describe(), shows(from));
		ListView list = list(android.R.id.list);
		// Clicks every row whose name matches `from`; if none matches, no handler opens and the
		// null check below fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (from.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.notifyName)).getText())) {
				list.getChildAt(i).findViewById(R.id.friendnotificationrow).performClick();
			}
		}
		InvitationHandlerActivity a = host.waitForScreen(InvitationHandlerActivity.class, 3000);
		assertNotNull(host.describe(), a);
		// The handler screen is identified by its "<from> wants to be your friend." text.
		assertTrue(host.describe(), host.describe().contains(from + " wants to be your friend."));
		return a;
	}

	@Test
	public void j26_acceptFriendInvitation() throws Exception {
		String me = "j26@example.com", kim = AppHost.otherUser("kim26@example.com", "Kim", "Lowe");
		AppHost.otherUser(me, "Me", "Tester");
		invite(kim, me);
		AppHost.call(me, JSONBuilder.buildJsonLogout());
		signedIn(me);
		Activity handler = openInvitation(kim);
		host.click(R.id.acceptBtn);
		// Accepting closes the handler; the invitation turns to "A" and the inviter joins my
		// friends.
		assertTrue(host.waitFor(() -> handler.isFinishing() || handler.isDestroyed(), 5000));
		assertEquals("A", invitation(kim, me).state);
		assertTrue(AppHost.server.accounts.get(me).friends.contains(kim));
	}

	@Test
	public void j26_denySpamIgnoreAndPushedInvitation() throws Exception {
		String me = "j26r@example.com", lea = AppHost.otherUser("lea26@example.com", "Lea", "Ng"),
				max = AppHost.otherUser("max26@example.com", "Max", "Orr"), ned = AppHost.otherUser("ned26@example.com", "Ned", "Park");
		AppHost.otherUser(me, "Me", "Tester");
		invite(lea, me);
		invite(max, me);
		AppHost.call(me, JSONBuilder.buildJsonLogout());
		signedIn(me);
		invite(ned, me);
		assertNotNull(host.describe(), host.waitForScreen(InvitationHandlerActivity.class, 8000));
		assertTrue(host.describe(), host.describe().contains(ned + " wants to be your friend."));
		Activity handler = host.current();
		// Ignore closes the handler at once but leaves the invitation in state "R".
		host.click(R.id.ignoreBtn);
		assertTrue(handler.isFinishing() || handler.isDestroyed());
		assertEquals("R", invitation(ned, me).state);
		host.waitForScreen(HomeScreenActivity.class, 3000);
		Activity deny = openInvitation(lea);
		host.click(R.id.rejectBtn);
		assertTrue(host.waitFor(() -> deny.isFinishing() || deny.isDestroyed(), 5000));
		// Reject turns the invitation to "D". The two `back()` calls leave the notification list
		// and the Friends screen before the spam case starts again from Home.
		assertEquals("D", invitation(lea, me).state);
		back();
		back();
		host.waitForScreen(HomeScreenActivity.class, 3000);
		Activity spam = openInvitation(max);
		// Spam asks for confirmation first: Cancel keeps "R", while OK sets "B" and adds no
		// friendship.
		host.click(R.id.spamBtn);
		assertTrue(host.describe(), host.describe().contains("Mark this friend request as spam?"));
		host.clickDialogButton("Cancel");
		assertEquals("R", invitation(max, me).state);
		host.click(R.id.spamBtn);
		host.clickDialogButton("OK");
		assertTrue(host.waitFor(() -> spam.isFinishing() || spam.isDestroyed(), 5000));
		assertEquals("B", invitation(max, me).state);
		assertFalse(AppHost.server.accounts.get(me).friends.contains(max));
	}

	@Test
	public void j29_chooseContactImportSource() throws Exception {
		signedIn("j29@example.com");
		Activity friends = friends();
		// Pairs of a chooser button and the result code the chooser must finish with. Each round
		// starts the chooser from the Friends screen and expects Friends to be current again
		// afterwards.
		int[][] buttons = {{R.id.importContact, 130}, {R.id.enterEmail, 133}, {R.id.findfriends, 139}, {R.id.cancelbutton, 134}};
		for (int[] b : buttons) {
			DallevioActivityManager.getInstance().startImportContactActivity(friends);
			Activity chooser = host.waitForScreen(ImportContactActivity.class, 3000);
			assertNotNull(host.describe(), chooser);
			host.click(b[0]);
			assertTrue(chooser.isFinishing() || chooser.isDestroyed());
			assertEquals(b[1], org.robolectric.Shadows.shadowOf(chooser).getResultCode());
			assertEquals(friends, host.current());
		}
	}

	@Test
	public void j27_importAndInviteFacebookContacts() throws Exception {
		String me = "j27@example.com", ona = AppHost.otherUser("ona27@example.com", "Ona", "Quinn");
		// Contacts of the social network are keyed by a prefix plus my address ("f:" here, "t:" in
		// the next test). Each row is first name, last name and email, and the row with an empty
		// email has its invite button disabled.
		AppHost.server.networks.put("f:" + me, Arrays.asList(new String[] {"Ona", "Quinn", ona}, new String[] {"Pia", "Ross", ""}));
		signedIn(me);
		friends();
		DallevioActivityManager.getInstance().startFacebookActivity();
		assertNotNull(host.waitForScreen(FacebookActivity.class, 3000));
		assertTrue(host.describe(), shows("2 friends"));
		ListView list = list(android.R.id.list);
		assertFalse(list.getChildAt(1).findViewById(R.id.inviteBtn).isEnabled());
		list.getChildAt(0).findViewById(R.id.inviteBtn).performClick();
		host.run(300);
		assertTrue(host.describe(), host.describe().contains("Ona Quinn"));
		host.clickDialogButton("OK");
		assertTrue(host.describe(), shows("Invitation sent to " + ona + "."));
		assertEquals("R", invitation(me, ona).state);
	}

	@Test
	public void j28_importAndInviteTwitterContacts() throws Exception {
		String me = "j28@example.com", quin = AppHost.otherUser("quin28@example.com", "Quin", "Shaw");
		AppHost.server.networks.put("t:" + me, Arrays.asList(new String[] {"Quin", "Shaw", quin}, new String[] {"Rae", "Todd", "rae28@nowhere.example"}));
		signedIn(me);
		friends();
		DallevioActivityManager.getInstance().startTwitterActivity();
		assertNotNull(host.waitForScreen(TwitterActivity.class, 3000));
		// Waits for the WebView to exist, then lets the host load its page before the contact list
		// appears.
		assertTrue(host.waitFor(() -> host.find(R.id.WebView) != null, 3000));
		host.loadPage((WebView) host.find(R.id.WebView));
		assertTrue(host.describe(), shows("2 friends"));
		// Invite-all reports a count per outcome: the registered address gets an invitation in
		// state "R", and the other contact is counted as failed.
		host.click(R.id.inviteAllBtn);
		assertTrue(host.describe(), shows("1 invited. 1 failed."));
		assertEquals("R", invitation(me, quin).state);
	}
}
