/*
 * Drives the app through AppHost to test browsing, searching, watching, chat, push-to-talk,
 * switching streams, reporting abuse and remote camera control. Each test first sets up accounts,
 * friendships and streams on the server through AppHost.call and AppHost.broadcast. It then starts
 * the app to Home, signs in when needed and taps through screens, checking the app and the server
 * model in AppHost.server (streams with views, viewers and reports; accounts with pushes). Peers
 * on the streaming side are StreamingChannel objects over a dynamic proxy of IDallevioLiveService,
 * and commands executed on them reach the app. Most checks poll with waitFor, since the app's
 * state changes only some time after each action.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.CommandType;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.StreamingChannel;
import com.dallevio.looxcieapp.android.streaming.commands.BroadcastTextChatCommand;
import com.dallevio.looxcieapp.android.streaming.commands.CloseBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SendAudioCommentCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetBcastStreamingIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetViewerStreamingIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ViewerTextChatCommand;
import com.dallevio.looxcieapp.android.util.Base64Coder;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: browsing and watching live streams (J-30..J-37). */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {

	/** The streams the gallery of the current screen lists. */
	private static List<ChannelStream> items(AppHost host) {
		GridView g = (GridView) host.find(R.id.replayGallery);
		List<ChannelStream> out = new ArrayList<ChannelStream>();
		// The adapter is checked on every pass, so a gallery with no adapter yet gives an empty
		// list instead of throwing, which lets callers poll it inside waitFor.
		for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
			out.add((ChannelStream) g.getAdapter().getItem(i));
		}
		return out;
	}

	/**
	 * Titles come out in gallery order, so indexOf on this list gives the grid position that
	 * callers click.
	 */
	private static List<String> gallery(AppHost host) {
		List<String> out = new ArrayList<String>();
		for (ChannelStream s : items(host)) {
			out.add(s.getTitle());
		}
		return out;
	}

	/**
	 * Broadcasts and then stops with no invitees, leaving a stopped stream; j30 shows such a
	 * stream is listed on Home but not on the Live tab. Returns the ID that broadcast gave.
	 */
	private static String replay(String user, String title, String access) throws Exception {
		String id = AppHost.broadcast(user, title, access);
		AppHost.call(user, JSONBuilder.buildJsonStopBroadcast(new String[0], user, null));
		return id;
	}

	/** Two users of the stand-in become friends by inviting each other; the first one's session then ends. */
	private static void friends(String me, String other) throws Exception {
		AppHost.call(other, JSONBuilder.buildJsonInviteFriends(new String[] { me }, other));
		AppHost.call(me, JSONBuilder.buildJsonInviteFriends(new String[] { other }, me));
		// The tests that call this later sign the app in as the first user.
		AppHost.call(me, JSONBuilder.buildJsonLogout());
	}

	/** From a Home tab, taps the stream with this title and waits until the viewer shows it. */
	private static ViewerActivity watch(AppHost host, int tab, String title) {
		// Clicks the tab first, then waits until the gallery of that tab lists the title before
		// looking up its position.
		host.click(tab);
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains(title), 5000));
		int pos = gallery(host).indexOf(title);
		((GridView) host.find(R.id.replayGallery)).performItemClick(null, pos, pos);
		ViewerActivity viewer = host.waitForScreen(ViewerActivity.class, 3000);
		assertNotNull(host.describe(), viewer);
		// Requires both an active viewer and the title on screen, so the stream has really started
		// and not just the viewer screen opened.
		assertTrue(host.describe(), host.waitFor(() -> DallevioServiceConnection.getInstance().getViewerInfo().isActive()
				&& host.describe().contains(title), 5000));
		return viewer;
	}

	/** The row of a list view that shows this text. */
	private static int row(ListView list, String text) {
		// Only rows laid out as children are searched, so a row scrolled out of view is not found
		// and the call fails with AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).toString().contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The actions of the P2P messages the stand-in holds for a user, fetched as that user's KeepAlive. */
	private static List<String> p2p(String user) throws Exception {
		// The KeepAlive reply's MessageList holds messages of several kinds; only entries whose
		// Command is "EventP2PMessage" add their Data.Action to the result.
		JSONArray list = AppHost.call(user, JSONBuilder.buildJsonMessage(CommandType.KeepAlive.getCommand(), 0)).getJSONArray("MessageList");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			if ("EventP2PMessage".equals(list.getJSONObject(i).optString("Command"))) {
				out.add(list.getJSONObject(i).getJSONObject("Data").getString("Action"));
			}
		}
		return out;
	}

	@Test
	public void j30_browseStreamListsOnHome() throws Exception {
		AppHost host = new AppHost();
		String ann = AppHost.otherUser("ann30@example.com", "Ann", "Lee");
		// The replay is made before the live stream, so the live stream is the newer of the two.
		replay(ann, "J30 lake replay", "e");
		AppHost.broadcast(ann, "J30 city live", "e");
		host.startToHome();
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).containsAll(List.of("J30 city live", "J30 lake replay")), 5000));
		host.click(R.id.clicknewest);
		// size() > 1 guards subList(0, 2); with newest first, the later-made "J30 city live" must
		// come before "J30 lake replay".
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).size() > 1 && gallery(host).subList(0, 2).equals(List.of("J30 city live", "J30 lake replay")), 5000));
		// The gallery shows each title together with the broadcaster's full name.
		assertTrue(host.describe(), host.describe().contains("J30 lake replay, Ann Lee"));
		GridView g = (GridView) host.find(R.id.replayGallery);
		ChannelStream lake = items(host).get(gallery(host).indexOf("J30 lake replay"));
		// The thumbnail is read from the grid child at the same index as the item in the adapter.
		ImageView thumb = (ImageView) g.getChildAt(gallery(host).indexOf("J30 lake replay")).findViewById(R.id.thumbnail);
		// The thumbnail URL swaps ".mp4" in the video URL for "-p.jpg", so "clip.mp4" becomes
		// "clip-p.jpg". The check passes only when the downloader holds that image and the
		// ImageView shows that same Bitmap object.
		assertTrue(host.waitFor(() -> SidekickApp.mImageDownloader.contains(lake.videoURL.replace(".mp4", "-p.jpg")) != null
				&& thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap() == SidekickApp.mImageDownloader.contains(lake.videoURL.replace(".mp4", "-p.jpg")), 5000));
		// The Live tab keeps the live stream and drops the stopped one.
		host.click(R.id.btn_live);
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains("J30 city live"), 5000));
		assertFalse(gallery(host).contains("J30 lake replay"));
	}

	@Test
	public void j30_friendsAndMyVideosNeedSignIn() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("me30@example.com", "Max", "Ode");
		String cy = AppHost.otherUser("cy30@example.com", "Cy", "Fern");
		// Both videos use access "v"; the check at the end of this test shows this user's own
		// video is listed under My videos but not under Friends.
		replay(cy, "J30 friends only", "v");
		replay(me, "J30 my cloud video", "v");
		friends(me, cy);
		host.startToHome();
		// Before sign-in, the Friends and My videos tabs each show their sign-in message in place
		// of a list.
		host.click(R.id.btn_friends);
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.sign_in_needed_msg_friends)));
		host.click(R.id.btn_my_video);
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.sign_in_needed_msg_myclip)));
		host.click(R.id.btn_most_viewed);
		// signIn returns true once the app is signed in as this user, and the test goes on from
		// the Most viewed tab.
		assertTrue(host.signIn(me, "Max", "Ode"));
		host.click(R.id.btn_friends);
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains("J30 friends only"), 5000));
		// The Friends tab shows the friend's replay but leaves out the user's own.
		assertFalse(gallery(host).contains("J30 my cloud video"));
		// A friend's invitation to a new broadcast reloads the tab.
		String live = AppHost.call(cy, JSONBuilder.buildJsonStartBroadcast(new String[] { me }, cy, null, "p", "0")).getString("StreamID");
		// The new stream is matched by the StreamID from the StartBroadcast reply, not by title.
		assertTrue(host.describe(), host.waitFor(() -> items(host).stream().anyMatch(c -> live.equals(c.getStreamID())), 5000));
		host.click(R.id.btn_my_video);
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains("J30 my cloud video"), 5000));
		assertFalse(gallery(host).contains("J30 friends only"));
	}

	@Test
	public void j31_searchStreams() throws Exception {
		AppHost host = new AppHost();
		String dee = AppHost.otherUser("dee31@example.com", "Dee", "Mont");
		replay(dee, "J31 harbour kayak", "e");
		replay(dee, "J31 mountain bike", "e");
		host.startToHome();
		assertTrue(host.waitFor(() -> gallery(host).contains("J31 mountain bike"), 5000));
		host.click(R.id.tc_search);
		EditText box = (EditText) host.find(R.id.serach_txt);
		assertTrue(box.isShown());
		// Robolectric's shadow makes the search box the focused view, as it would be after typing,
		// before refresh is clicked.
		shadowOf(host.current()).setCurrentFocus(box);
		box.setText("kayak");
		host.click(R.id.refresh_btn);
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains("J31 harbour kayak") && !gallery(host).contains("J31 mountain bike"), 5000));
		// The term that was searched is kept on the application object.
		assertEquals("kayak", SidekickApp.getApplication().getLastStreamlistSearchString());
		// Refreshing with no view focused (touch mode) keeps the results.
		shadowOf(host.current()).setCurrentFocus(null);
		host.click(R.id.refresh_btn);
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains("J31 harbour kayak"), 5000));
		host.click(R.id.search_close_btn);
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains("J31 mountain bike"), 5000));
		// Closing the search brings back the full list and clears the stored term to null.
		assertNull(SidekickApp.getApplication().getLastStreamlistSearchString());
	}

	@Test
	public void j32_exploreChannelsByCategory() throws Exception {
		AppHost host = new AppHost();
		String eve = AppHost.otherUser("eve32@example.com", "Eve", "Sun");
		String id = AppHost.broadcast(eve, "J32 match day", "e");
		// Only Eve's stream gets the "Sports" category, so filtering by it must leave out Fay's
		// stream.
		AppHost.call(eve, JSONBuilder.buildJsonSetStreamAttr(id, 0, null, null, null, "Sports", null));
		AppHost.broadcast(AppHost.otherUser("fay32@example.com", "Fay", "Oak"), "J32 cooking", "e");
		host.startToHome();
		host.click(R.id.navExplore);
		assertNotNull(host.waitForScreen(ExploreActivity.class, 3000));
		GridView g = (GridView) host.find(R.id.explore_gridview);
		// Waits for at least two cells, because the category checked is the one in the second
		// cell, index 1.
		assertTrue(host.waitFor(() -> g.getChildCount() > 1, 2000));
		assertEquals("Sports", ((TextView) g.getChildAt(1).findViewById(R.id.explore_category_txt)).getText().toString());
		// Clicks the Sports cell at position 1, passing 0 as the item ID.
		g.performItemClick(g.getChildAt(1), 1, 0);
		assertNotNull(host.describe(), host.waitForScreen(ChannelFilterActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> gallery(host).contains("J32 match day"), 5000));
		assertFalse(gallery(host).contains("J32 cooking"));
		assertTrue(host.describe(), host.describe().contains("Sports"));
	}

	@Test
	public void j33_watchPublicLiveStream() throws Exception {
		AppHost host = new AppHost();
		String gil = AppHost.otherUser("gil33@example.com", "Gil", "Reed");
		String id = AppHost.broadcast(gil, "J33 sunset sail", "e");
		// Gil's phone broadcasts the stream on the streaming side.
		StreamingChannel gilPhone = new StreamingChannel((IDallevioLiveService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDallevioLiveService.class }, (proxy, m, args) -> null));
		// Stream IDs from the server are Base64 text; the command takes the decoded bytes.
		new SetBcastStreamingIDCommand(gilPhone, Base64Coder.decode(id)).execute();
		host.startToHome();
		ViewerActivity viewer = watch(host, R.id.btn_live, "J33 sunset sail");
		assertTrue(host.describe(), host.describe().contains(gil));
		// While the stream plays, the draw view is visible and the shutter layout is hidden.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.draw).getVisibility());
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.shutterviewLayout).getVisibility());
		assertEquals(id, DallevioServiceConnection.getInstance().getViewerInfo().getStreamID());
		// The server counts one view once the app joins the stream.
		assertEquals(1, AppHost.server.streams.get(id).views);
		// A guest on a public stream gets neither chat nor push-to-talk.
		assertEquals(View.GONE, viewer.findViewById(R.id.text_chat_layout).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.audio_comment_btn).getVisibility());
		// Gil stops: the streaming side tells the viewer, which closes the view.
		new CloseBroadcastCommand(gilPhone).execute();
		// The toast and the inactive viewer together show that the close arrived through the
		// streaming side; the shutter then shows again.
		assertTrue(host.describe(), host.waitFor(() -> host.app.getString(R.string.public_channel_stopped).equals(ShadowToast.getTextOfLatestToast())
				&& !DallevioServiceConnection.getInstance().getViewerInfo().isActive(), 5000));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.shutterviewLayout).getVisibility());
	}

	@Test
	public void j33_broadcasterStopEndsTheView() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("me33c@example.com", "Mo", "Ode");
		String ray = AppHost.otherUser("ray33@example.com", "Ray", "Holt");
		String sue = AppHost.otherUser("sue33@example.com", "Sue", "Park");
		friends(me, ray);
		AppHost.broadcast(ray, "J33 friends hike", "v");
		AppHost.broadcast(sue, "J33 public regatta", "e");
		host.startToHome();
		assertTrue(host.signIn(me, "Mo", "Ode"));
		ViewerActivity viewer = watch(host, R.id.btn_friends, "J33 friends hike");
		// The stop here goes through the server, not a streaming channel, so the wait is longer at
		// 8 s.
		AppHost.call(ray, JSONBuilder.buildJsonStopBroadcast(new String[0], ray, null));
		assertTrue(host.describe(), host.waitFor(() -> !DallevioServiceConnection.getInstance().getViewerInfo().isActive(), 8000));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.shutterviewLayout).getVisibility());
		// Going back to Home is needed before a second stream can be picked from the Live tab.
		viewer.onBackPressed();
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		viewer = watch(host, R.id.btn_live, "J33 public regatta");
		AppHost.call(sue, JSONBuilder.buildJsonStopBroadcast(new String[0], sue, null));
		assertTrue(host.describe(), host.waitFor(() -> !DallevioServiceConnection.getInstance().getViewerInfo().isActive(), 8000));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.shutterviewLayout).getVisibility());
	}

	@Test
	public void j33_signedInViewerIsKnownToTheBroadcasterUntilLeaving() throws Exception {
		AppHost host = new AppHost();
		String id = AppHost.broadcast(AppHost.otherUser("hal33@example.com", "Hal", "Ives"), "J33 garden tour", "e");
		host.startToHome();
		assertTrue(host.signIn("me33@example.com", "Mia", "Ode"));
		ViewerActivity viewer = watch(host, R.id.btn_live, "J33 garden tour");
		// The server lists the signed-in address among the stream's viewers while the app watches.
		assertTrue(AppHost.server.streams.get(id).viewers.contains("me33@example.com"));
		viewer.onBackPressed();
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		// Leaving the viewer removes the address, leaving the set empty, and makes the viewer info
		// inactive.
		assertTrue(host.waitFor(() -> AppHost.server.streams.get(id).viewers.isEmpty()
				&& !DallevioServiceConnection.getInstance().getViewerInfo().isActive(), 3000));
	}

	@Test
	public void j34_chatAndTalkDuringLiveStream() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("me34@example.com", "Moe", "Ode");
		String nia = AppHost.otherUser("nia34@example.com", "Nia", "Berg");
		friends(me, nia);
		String id = AppHost.broadcast(nia, "J34 friends chat", "v");
		// Nia's phone on the streaming side: a channel of the app's own kind that broadcasts her stream.
		List<String> niaHears = new CopyOnWriteArrayList<String>();
		// Copy-on-write lists are used because they are filled from callbacks while the test reads
		// them in waitFor.
		List<byte[]> niaHearsTalk = new CopyOnWriteArrayList<byte[]>(), niaComments = new CopyOnWriteArrayList<byte[]>();
		StreamingChannel niaPhone = new StreamingChannel((IDallevioLiveService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDallevioLiveService.class }, (proxy, m, args) -> {
					// Chat is recorded as first argument, a space, then second argument, so the
					// app's message arrives as "16643 Moe Ode: hello there"; audio comments are
					// kept as byte arrays.
					if (m.getName().equals("onChatTextMessage")) {
						niaHears.add(args[0] + " " + args[1]);
					} else if (m.getName().equals("onAudioComment")) {
						niaComments.add((byte[]) args[0]);
					}
					return null;
				})) {
			@Override
			protected int OnBufferCommand(int cmd, ByteBuffer b, int len) { // the talk's fragments, as they reach her speaker
				// Only the received-talk event is captured. Reading through duplicate() copies len
				// bytes without moving b's own position, so super still gets the buffer as it
				// arrived.
				if (cmd == DALLEVIO_STMEVT_BCASTOR_STRRECV_AC) {
					byte[] f = new byte[len];
					b.duplicate().get(f);
					niaHearsTalk.add(f);
				}
				return super.OnBufferCommand(cmd, b, len);
			}
		};
		new SetBcastStreamingIDCommand(niaPhone, Base64Coder.decode(id)).execute();
		host.startToHome();
		assertTrue(host.signIn(me, "Moe", "Ode"));
		ViewerActivity viewer = watch(host, R.id.btn_friends, "J34 friends chat");
		host.click(R.id.text_chat_layout);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.chatLayout).getVisibility());
		((EditText) host.find(R.id.chat)).setText("hello there");
		host.click(R.id.send);
		// The shown chat starts with a newline before the first line, and the send box is emptied
		// after sending.
		assertEquals("\nMoe Ode: hello there", ((TextView) host.find(R.id.chatText)).getText().toString());
		assertEquals("", ((EditText) host.find(R.id.chat)).getText().toString());
		assertTrue(host.waitFor(() -> niaHears.contains("16643 Moe Ode: hello there"), 3000));
		new BroadcastTextChatCommand(niaPhone, "Nia Berg: hi Moe").execute();
		// After Nia replies, both lines appear, each now followed by a newline.
		assertTrue(host.waitFor(() -> ((TextView) host.find(R.id.chatText)).getText().toString().endsWith("Moe Ode: hello there\nNia Berg: hi Moe\n"), 3000));
		assertTrue(host.waitFor(() -> DallevioServiceConnection.getInstance().getViewerInfo().getChatBuffer().endsWith("Nia Berg: hi Moe\n"), 3000));
		// Muting sets viewerMuted and relabels the option to its unmute text.
		host.click(R.id.viewer_mute_unmute_layout);
		assertTrue(SidekickApp.getApplication().viewerMuted);
		assertEquals(host.app.getString(R.string.viewer_options_unmute), ((TextView) host.find(R.id.report_abuse_text)).getText().toString());
		View talk = host.find(R.id.audio_comment_btn);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// Moe holds talk for two periods of sound (the microphone hears a wave) and releases: Nia gets the comment.
		List<Integer> reads = new CopyOnWriteArrayList<Integer>();
		// Each read fills n bytes with (byte) (i % 16 * 8) for i from 0, giving 0, 8, 16 … 120 and
		// then starting again every 16 bytes; 120 is the largest value, so no byte wraps. Each n
		// is recorded in reads.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				for (int i = 0; i < n; i++) {
					b[off + i] = (byte) (i % 16 * 8);
				}
				reads.add(n);
				return n;
			}
		});
		// Pressing the talk button starts recording.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Each microphone read reaches Nia as one fragment, so equal counts of at least two mean
		// every read so far has been delivered.
		assertTrue(host.waitFor(() -> niaHearsTalk.size() >= 2 && niaHearsTalk.size() == reads.size(), 5000));
		assertEquals(View.VISIBLE, host.find(R.id.push_to_talk).getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Lets the release take effect before the indicator is checked.
		host.run(300);
		assertEquals(View.INVISIBLE, host.find(R.id.push_to_talk).getVisibility());
		assertTrue(host.waitFor(() -> niaComments.size() == 1, 3000));
		byte[] comment = niaComments.get(0);
		// The comment's length is the sum of all reads; two reads of 320 bytes give 640.
		assertEquals(reads.stream().mapToInt(n -> n).sum(), comment.length);
		// This check holds across the whole comment only when every read's n is a multiple of 16,
		// because each read starts the pattern again at index 0.
		for (int i = 0; i < comment.length; i++) {
			assertEquals((byte) (i % 16 * 8), comment[i]);
		}
	}

	@Test
	public void j34_broadcasterChatsWithViewer() throws Exception {
		AppHost host = new AppHost();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a back-facing camera at index 0 before the broadcaster screen opens.
		ShadowCamera.addCameraInfo(0, back);
		host.startToHome();
		// Signs in with empty first and last names; the chat name sent later is "me34b", the part
		// of the address before the @.
		assertTrue(host.signIn("me34b@example.com", "", ""));
		// Set before the broadcaster screen opens.
		SidekickApp.neonSupported = true;
		host.click(R.id.broadcasticon);
		assertNotNull(host.describe(), host.waitForScreen(BroadcasterActivity.class, 3000));
		host.run(500);
		// The stream ID is read only once isBroadcasting() turns true.
		host.click(R.id.broadcast_status_btn);
		assertTrue(host.describe(), host.waitFor(() -> DallevioServiceConnection.getInstance().getStreamingInfo().isBroadcasting(), 5000));
		String id = DallevioServiceConnection.getInstance().getStreamingInfo().getStreamID();
		// Quinn's phone views the stream on the streaming side.
		List<String> quinnHears = new CopyOnWriteArrayList<String>();
		StreamingChannel quinnPhone = new StreamingChannel((IDallevioLiveService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDallevioLiveService.class }, (proxy, m, args) -> {
					if (m.getName().equals("onChatTextMessage")) {
						quinnHears.add(args[0] + " " + args[1]);
					}
					return null;
				}));
		// Quinn joins as a viewer of the app's own stream, using the decoded ID.
		new SetViewerStreamingIDCommand(quinnPhone, Base64Coder.decode(id)).execute();
		host.run(300);
		new ViewerTextChatCommand(quinnPhone, "quinn: nice view").execute();
		// The first incoming line ends with a newline and makes the chat layout visible.
		assertTrue(host.describe(), host.waitFor(() -> ((TextView) host.find(R.id.chatText)).getText().toString().equals("quinn: nice view\n")
				&& host.find(R.id.chatLayout).getVisibility() == View.VISIBLE, 3000));
		((EditText) host.find(R.id.chat)).setText("thanks");
		host.click(R.id.send);
		// On a public broadcast the name goes out masked (this user gave no name: the address).
		assertTrue(quinnHears.toString(), host.waitFor(() -> quinnHears.contains("16644 me34b: thanks"), 3000));
		// The broadcaster's own reply is added on a new line with no newline after it.
		assertEquals("quinn: nice view\nme34b: thanks", ((TextView) host.find(R.id.chatText)).getText().toString());
		// Quinn talks: two fragments of sound, and the broadcaster is told a comment came.
		new SendAudioCommentCommand(quinnPhone, StreamingChannel.DALLEVIO_STMEVT_AC_VIEWER_STRTO_BCASTOR, new byte[] { 1, 2, 3, 4 }, 1 << 16 | 4).execute();
		host.run(300);
		new SendAudioCommentCommand(quinnPhone, StreamingChannel.DALLEVIO_STMEVT_AC_VIEWER_STRTO_BCASTOR, new byte[] { 5, 6 }, 3 << 16 | 2).execute();
		// After the second fragment the broadcaster sees the toast for a received audio comment.
		assertTrue(host.waitFor(() -> host.app.getString(R.string.label_got_audio).equals(ShadowToast.getTextOfLatestToast()), 3000));
	}

	@Test
	public void j35_switchBroadcastThroughPublicCategory() throws Exception {
		AppHost host = new AppHost();
		// Kim's stream is watched first, so the switch to Lu's stream can be seen.
		AppHost.broadcast(AppHost.otherUser("kim35@example.com", "Kim", "Dow"), "J35 first stream", "e");
		String lu = AppHost.otherUser("lu35@example.com", "Lu", "Hart");
		String id = AppHost.broadcast(lu, "J35 derby", "e");
		AppHost.call(lu, JSONBuilder.buildJsonSetStreamAttr(id, 0, null, null, null, "Sports", null));
		host.startToHome();
		assertTrue(host.signIn("me35@example.com", "Mae", "Ode"));
		watch(host, R.id.btn_live, "J35 first stream");
		host.click(R.id.broadcaster_list_btn);
		assertNotNull(host.waitForScreen(ThumbListActivity.class, 3000));
		// Opens the public list, which is expected to show the Sports category set above.
		host.click(R.id.clickpublic);
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("Sports"), 3000));
		ListView list = (ListView) host.find(android.R.id.list);
		list.getChildAt(row(list, "Sports")).performClick();
		assertNotNull(host.describe(), host.waitForScreen(ChannelStreamListActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("J35 derby"), 3000));
		ListView streams = (ListView) host.find(R.id.list);
		int pos = row(streams, "J35 derby");
		// Picking the derby row must bring back the viewer screen, now playing that stream.
		streams.performItemClick(streams.getChildAt(pos), pos, pos);
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof ViewerActivity
				&& DallevioServiceConnection.getInstance().getViewerInfo().isActive() && host.describe().contains("J35 derby"), 5000));
		assertEquals(id, DallevioServiceConnection.getInstance().getViewerInfo().getStreamID());
		// The server lists this user as a viewer of the new stream.
		assertTrue(AppHost.server.streams.get(id).viewers.contains("me35@example.com"));
	}

	@Test
	public void j35_switchToFriendWhoStartsBroadcasting() throws Exception {
		AppHost host = new AppHost();
		AppHost.broadcast(AppHost.otherUser("oli35@example.com", "Oli", "Dow"), "J35 public stream", "e");
		String me = AppHost.otherUser("me35b@example.com", "Max", "Ode");
		String pia = AppHost.otherUser("pia35@example.com", "Pia", "Roy");
		friends(me, pia);
		host.startToHome();
		assertTrue(host.signIn(me, "Max", "Ode"));
		ViewerActivity viewer = watch(host, R.id.btn_live, "J35 public stream");
		host.click(R.id.broadcaster_list_btn);
		assertNotNull(host.waitForScreen(ThumbListActivity.class, 3000));
		// Before Pia broadcasts, the list shows the no-contacts label.
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.label_no_contacts)));
		// Pia's stream invites the user, and its title and access "v" are set right after.
		String id = AppHost.call(pia, JSONBuilder.buildJsonStartBroadcast(new String[] { me }, pia, null, "p", "0")).getString("StreamID");
		AppHost.call(pia, JSONBuilder.buildJsonSetStreamAttr(id, 0, null, "J35 friend live", null, null, "v"));
		// The open list updates to show Pia's address within 8 s.
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(pia), 8000));
		ListView list = (ListView) host.find(android.R.id.list);
		// Clicks Pia's row, passing 0 as both position and ID.
		list.performItemClick(list.getChildAt(row(list, pia)), 0, 0);
		// The stream is checked at the server: setViewerInfo's writes run on a thread each and may land out of order.
		assertTrue(host.describe(), host.waitFor(() -> host.current() == viewer && AppHost.server.streams.get(id).viewers.contains(me)
				&& host.describe().contains(pia), 5000));
	}

	@Test
	public void j36_reportAbuseOnStream() throws Exception {
		AppHost host = new AppHost();
		String id = AppHost.broadcast(AppHost.otherUser("ida36@example.com", "Ida", "Pell"), "J36 rude stream", "e");
		host.startToHome();
		assertTrue(host.signIn("me36@example.com", "Mo", "Ode"));
		watch(host, R.id.btn_live, "J36 rude stream");
		host.click(R.id.report_abuse_layout);
		// Tapping report first asks for confirmation.
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.report_abuse_confirm)));
		host.clickDialogButton(host.app.getString(R.string.OK));
		assertNotNull(host.describe(), host.waitForScreen(ReportAbuseActivity.class, 3000));
		// Submitting with no answer only shows the toast asking for a reason; the server count
		// stays 0.
		host.click(R.id.okTitle);
		assertEquals(host.app.getString(R.string.provide_reason), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppHost.server.streams.get(id).reports);
		((EditText) host.find(R.id.reportanswer1)).setText("Offensive language");
		((EditText) host.find(R.id.reportanswer2)).setText("00:10");
		// With both answers filled, submitting returns to the viewer and the server counts one
		// report.
		host.click(R.id.okTitle);
		assertNotNull(host.describe(), host.waitForScreen(ViewerActivity.class, 3000));
		assertEquals(1, AppHost.server.streams.get(id).reports);
		assertEquals(host.app.getString(R.string.abuse_reported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j36_reportAbuseOnFriendsStreamOpenedFromFriendsTab() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("me36b@example.com", "Mo", "Ode");
		String kai = AppHost.otherUser("kai36@example.com", "Kai", "Pell");
		friends(me, kai);
		String id = AppHost.broadcast(kai, "J36 friend stream", "v");
		host.startToHome();
		assertTrue(host.signIn(me, "Mo", "Ode"));
		watch(host, R.id.btn_friends, "J36 friend stream");
		host.click(R.id.report_abuse_layout);
		host.clickDialogButton(host.app.getString(R.string.OK));
		assertNotNull(host.describe(), host.waitForScreen(ReportAbuseActivity.class, 3000));
		((EditText) host.find(R.id.reportanswer1)).setText("Spam");
		// Filling only the first answer is enough for the report to be sent.
		host.click(R.id.okTitle);
		assertNotNull(host.describe(), host.waitForScreen(ViewerActivity.class, 3000));
		assertEquals(1, AppHost.server.streams.get(id).reports);
	}

	@Test
	public void j36_guestIsAskedToSignInBeforeReporting() throws Exception {
		AppHost host = new AppHost();
		String id = AppHost.broadcast(AppHost.otherUser("jo36@example.com", "Jo", "Pell"), "J36 guest watch", "e");
		host.startToHome();
		watch(host, R.id.btn_live, "J36 guest watch");
		host.click(R.id.report_abuse_layout);
		// A guest gets the offline message dialog instead of the report screen.
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.app_offline_msg)));
		host.clickDialogButton(host.app.getString(R.string.stay_offline));
		host.run(500);
		// After choosing to stay offline, the app remains on the viewer and nothing is reported.
		assertTrue(host.describe(), host.current() instanceof ViewerActivity);
		assertEquals(0, AppHost.server.streams.get(id).reports);
	}

	@Test
	public void j37_remoteControlFriendsCamera() throws Exception {
		AppHost host = new AppHost();
		// Called before the app starts.
		host.debugBuild();
		String me = AppHost.otherUser("me37@example.com", "Mel", "Ode");
		String ivy = AppHost.otherUser("ivy37@example.com", "Ivy", "Lund");
		friends(me, ivy);
		host.startToHome();
		assertTrue(host.signIn(me, "Mel", "Ode"));
		// Opens Friends and waits until Ivy is listed before moving on to Settings.
		host.click(R.id.navFriends);
		assertNotNull(host.waitForScreen(FriendsActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(ivy), 3000));
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		assertEquals(host.app.getString(R.string.startremote), ((TextView) host.find(R.id.remote_control_state)).getText().toString());
		host.click(R.id.remote_control_state);
		// Ivy is picked from the dialog by her address.
		host.clickDialogItem(ivy);
		assertTrue(host.waitFor(() -> !AppHost.server.accounts.get(ivy).pushes.isEmpty(), 3000));
		// Ivy holds exactly one P2P action, "CameraOn".
		assertEquals(List.of("CameraOn"), p2p(ivy));
		// Ivy's acknowledgement is sent to this user as a P2P message.
		AppHost.call(ivy, JSONBuilder.buildJsonP2PMessage(me, "AckOKCamOn"));
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(host.app.getString(R.string.stopremote)), 5000));
		assertEquals(host.app.getString(R.string.ackokcamon), ShadowToast.getTextOfLatestToast());
		// Once acknowledged, the label turns to stop and Ivy is recorded as the remote user.
		assertEquals(ivy, SidekickApp.getApplication().getRemoteUser());
		// A second tap sends "CameraOff", and Ivy's acknowledgement brings the label back to
		// start.
		host.click(R.id.remote_control_state);
		assertTrue(host.waitFor(() -> !AppHost.server.accounts.get(ivy).pushes.isEmpty(), 3000));
		assertEquals(List.of("CameraOff"), p2p(ivy));
		AppHost.call(ivy, JSONBuilder.buildJsonP2PMessage(me, "AckOKCamOff"));
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(host.app.getString(R.string.startremote)), 5000));
		assertEquals(host.app.getString(R.string.ackokcamoff), ShadowToast.getTextOfLatestToast());
		assertFalse(SidekickApp.getApplication().isRemoteBroadcasting());
	}

	@Test
	public void j37_unansweredOrRefusedRequestLeavesCameraOff() throws Exception {
		AppHost host = new AppHost();
		host.debugBuild();
		String me = AppHost.otherUser("me37b@example.com", "Mel", "Ode");
		String joy = AppHost.otherUser("joy37@example.com", "Joy", "Lund");
		friends(me, joy);
		host.startToHome();
		assertTrue(host.signIn(me, "Mel", "Ode"));
		host.click(R.id.navFriends);
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(joy), 3000));
		host.click(R.id.navSettings);
		assertNotNull(host.waitForScreen(LiveSettingsActivity.class, 3000));
		host.click(R.id.remote_control_state);
		host.clickDialogItem(joy);
		// Joy never answers the first request; within 8 s the app shows the failed-response toast.
		assertTrue(host.waitFor(() -> host.app.getString(R.string.failedresponse).equals(ShadowToast.getTextOfLatestToast()), 8000));
		host.click(R.id.remote_control_state);
		host.clickDialogItem(joy);
		assertTrue(host.waitFor(() -> !AppHost.server.accounts.get(joy).pushes.isEmpty(), 3000));
		// Joy refuses the second request, and the app shows the refusal toast.
		AppHost.call(joy, JSONBuilder.buildJsonP2PMessage(me, "AckNotOK"));
		assertTrue(host.waitFor(() -> host.app.getString(R.string.acknotok).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(SidekickApp.getApplication().isRemoteBroadcasting());
		// After the refusal, the label still offers to start remote control.
		assertEquals(host.app.getString(R.string.startremote), ((TextView) host.find(R.id.remote_control_state)).getText().toString());
	}
}
