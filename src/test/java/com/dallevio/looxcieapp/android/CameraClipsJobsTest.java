/*
 * Drives the app through Robolectric from launch to Home, connects a camera, and then walks
 * through recording, the buffer, custom clips, the clip list, renaming, deleting, saving to the
 * phone and sharing by clicking views as a user would. Each test reads results back two ways: from
 * the screens the host describes, and from the HeadsetStatus singleton that holds the camera's
 * clip array, mode and recording flags. The helpers build on each other in order: home, then
 * openRecord or openBuffer, then capture, then the review screens. Each helper waits, with a time
 * limit, for state that arrives asynchronously rather than assuming it is already there. The
 * camera's clip count is passed in through a system property that holds a value only while home
 * connects.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * J-58..J-66: recording and clips on the camera (the native stand-in), reached over a Bluetooth LX2
 * connection made from Home as the user does; each clip job checks the app's clip lists and the
 * camera's state as the app reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraClipsJobsTest {

	/** The app from its start to Home, connected to a camera that holds the given number of clips. */
	private static AppHost home(int clips) throws Exception {
		// Device type 2 is the default, so these tests run against an LX2 camera reached over
		// Bluetooth.
		return home(clips, 2);
	}

	/** The same with a camera of this device type (2 LX2 over Bluetooth, 4 HD over Wi-Fi). */
	private static AppHost home(int clips, int deviceType) throws Exception {
		// The property is set before the host starts and connects, which is the only span in which
		// it holds a value. The finally block clears it even when the connect assertion fails, so
		// later tests start without it.
		System.setProperty("dallevio.stub.clips", Integer.toString(clips));
		try {
			AppHost host = new AppHost().startToHome();
			// host.describe() is the failure message throughout, so a failed wait reports which
			// screen and dialog the app was showing.
			assertTrue(host.describe(), host.connectCamera(deviceType));
			return host;
		} finally {
			System.clearProperty("dallevio.stub.clips");
		}
	}

	/**
	 * Resolves a string resource, so assertions compare against the app's own text instead of
	 * literals.
	 */
	private static String s(AppHost host, int id) {
		return host.app.getString(id);
	}

	private static String text(AppHost host, int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/**
	 * Every camera-side check goes through this singleton, which is the camera state as the app
	 * reads it back.
	 */
	private static HeadsetStatus camera() {
		return HeadsetStatus.getInstance();
	}

	/**
	 * Titles in the order of the camera's clip array; used only to make a failure message more
	 * informative.
	 */
	private static List<String> clipTitles() {
		List<String> out = new ArrayList<String>();
		for (ClipEntry c : camera().getClipArray()) {
			out.add(c.getDescription());
		}
		return out;
	}

	/**
	 * Linear search by description. It returns null when no clip has that title, so a caller that
	 * dereferences the result fails with a NullPointerException rather than an assertion.
	 */
	private static ClipEntry clip(String title) {
		for (ClipEntry c : camera().getClipArray()) {
			if (c.getDescription().equals(title)) {
				return c;
			}
		}
		return null;
	}

	/** Clicks a view as the user can: only when it takes clicks. */
	private static void press(AppHost host, int id) {
		View v = host.find(id);
		// Checking clickable and enabled first keeps a test from passing by clicking a view the
		// user could not press, such as the instant-clip control while the camera is off.
		assertTrue(host.describe(), v.isClickable() && v.isEnabled());
		host.click(id);
	}

	/** What Android does each frame and Robolectric doesn't: the current screen is drawn. */
	private static void draw(AppHost host) {
		View root = host.current().getWindow().getDecorView();
		// Width and height are clamped to at least 1 because Bitmap.createBitmap throws on a zero
		// size, and a root that has not been laid out reports zero.
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	/** A finger tap on a seek bar at this fraction of its track. */
	private static void tap(AppHost host, int id, float fraction) {
		View v = host.find(id);
		// x lies inside the track, between the paddings. For example, with 10 px padding on each
		// side of a 220 px view, fraction 0.25 gives 10 + 0.25 * 200 = 60.
		float x = v.getPaddingLeft() + fraction * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// A down event followed by an up event 50 ms later, both at the vertical middle and
		// sharing down time t, forms a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
		// Gives the app 300 ms to act on the tap before the next step reads the position.
		host.run(300);
	}

	private static void back(AppHost host) {
		// Goes through the activity's own back handling, as the device's back key would.
		host.current().onBackPressed();
		host.run(500);
	}

	private static void openRecord(AppHost host) {
		host.click(R.id.recordicon);
		// Screen changes are awaited with a 3 s limit rather than checked at once.
		assertNotNull(host.describe(), host.waitForScreen(RecordActivity.class, 3000));
	}

	private static void openBuffer(AppHost host) {
		openRecord(host);
		press(host, R.id.buffer_mode_layout);
		assertNotNull(host.describe(), host.waitForScreen(BufferActivity.class, 3000));
		// The buffer screen switches the camera to mode 1, whereas the record screen alone leaves
		// it in mode 2 (see the camcorder test).
		assertTrue(host.waitFor(() -> camera().getDeviceMode() == 1, 3000));
	}

	/** Buffer screen: the camera captures for about ms, then is turned off again. */
	private static void capture(AppHost host, long ms) {
		press(host, R.id.btnCamOnOff);
		assertTrue(host.describe(), host.waitFor(() -> camera().isRecording(), 3000));
		host.run(ms);
		press(host, R.id.btnCamOnOff);
		// Stopping counts as done only when recording is off and the review control is clickable
		// again, because review is what callers open next. The limit is 6 s, longer than the 3 s
		// used for starting.
		boolean stopped = host.waitFor(() -> !camera().isRecording() && host.find(R.id.View_buffer_layout).isClickable(), 6000);
		// The message adds the three flags so that a timeout shows which condition failed to hold.
		assertTrue(host.describe() + "recording " + camera().isRecording() + ", playing " + camera().isPlayingLive()
				+ ", review clickable " + host.find(R.id.View_buffer_layout).isClickable(), stopped);
	}

	/** Home, My videos: the clips on the camera. */
	private static ListView cameraClips(AppHost host, int count) {
		// Home must be showing, because My videos is reached through its button.
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		host.click(R.id.btn_my_video);
		ListView list = (ListView) host.find(R.id.list);
		// The list counts as loaded only when it is visible, holds exactly count rows, and no
		// pending-data text shows anywhere on screen.
		assertTrue(host.describe(), host.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == count
				&& !host.describe().contains(s(host, R.string.data_pending)), 5000));
		return list;
	}

	private static void openClip(AppHost host, ListView list, int position) {
		// The position doubles as the item id here.
		list.performItemClick(list.getChildAt(position), position, position);
		assertNotNull(host.describe(), host.waitForScreen(ClipPropertiesActivity.class, 3000));
	}

	/** A long press on the list's row, then the context menu's item with this label. */
	private static void rowMenu(AppHost host, ListView list, int position, String label) {
		// The long press must be consumed, or no context dialog appears to read from.
		assertTrue(list.getChildAt(position).performLongClick());
		ListView items = ((AlertDialog) host.dialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Labels are matched through each adapter item's toString, so they must equal the menu
			// text exactly.
			if (label.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
				host.run(300);
				return;
			}
		}
		// Reached only when no item had the label; the message carries the screen so the missing
		// entry can be seen.
		throw new AssertionError("no " + label + " in " + host.describe());
	}

	@Test
	public void j58_recordVideoInCamcorderMode() throws Exception {
		// The camera starts with no clips, so the first recording becomes CLIP0001.
		AppHost host = home(0);
		openRecord(host);
		// Opening the record screen alone puts the camera in mode 2, before any button is pressed.
		assertTrue(host.waitFor(() -> camera().getDeviceMode() == 2, 3000));
		assertTrue(host.describe(), text(host, R.id.timeLeftTxt).endsWith(s(host, R.string.time_min_txt)));
		host.click(R.id.btnCamOnOff);
		assertTrue(host.describe(), host.waitFor(() -> camera().isRecording() && camera().isCamcorderMode(), 3000));
		host.run(2500);
		assertEquals(View.VISIBLE, host.find(R.id.recTimeTxt).getVisibility());
		// The pattern rejects 00 and accepts 01 to 59, for example 02 after 2.5 s, so the timer
		// must have started counting.
		assertTrue(text(host, R.id.recTimeTxt), text(host, R.id.recTimeTxt).matches("00 : 00 : \\d[1-9]|00 : 00 : [1-5]\\d"));
		host.click(R.id.btnCamOnOff);
		// Stopping shows the new-clip message; OK on it leads to the clip's properties.
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(s(host, R.string.new_clip_msg)), 3000));
		assertFalse(camera().isRecording());
		host.clickDialogButton(s(host, R.string.OK));
		assertNotNull(host.describe(), host.waitForScreen(ClipPropertiesActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> text(host, R.id.clipnamedesc).equals("CLIP0001"), 3000));
		// At least 2, in line with the 2.5 s recorded.
		assertTrue(clip("CLIP0001").getDuration() >= 2);
		assertEquals(1, camera().numClipsAvailable());
	}

	@Test
	public void j58_leavingForBufferModeWhileRecordingAsksFirst() throws Exception {
		AppHost host = home(0);
		openRecord(host);
		host.click(R.id.btnCamOnOff);
		assertTrue(host.waitFor(() -> camera().isRecording(), 3000));
		host.click(R.id.buffer_mode_layout);
		// Leaving for buffer mode while recording must ask first: Cancel keeps the record screen,
		// and OK moves on.
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.recording_in_progress_msg)));
		host.clickDialogButton(s(host, R.string.cancelBtnText));
		assertTrue(host.current() instanceof RecordActivity);
		host.click(R.id.buffer_mode_layout);
		host.clickDialogButton(s(host, R.string.OK));
		assertNotNull(host.describe(), host.waitForScreen(BufferActivity.class, 3000));
		// After the switch the camera is in mode 1 and still recording, so confirming does not end
		// capture.
		assertTrue(host.waitFor(() -> camera().getDeviceMode() == 1 && camera().isRecording(), 3000));
	}

	@Test
	public void j59_bufferModeInstantClip() throws Exception {
		AppHost host = home(0);
		openBuffer(host);
		// Checked before the camera starts, while the instant-clip control must not take clicks.
		assertFalse("no instant clip with the camera off", host.find(R.id.instant_clip_layout).isClickable());
		press(host, R.id.btnCamOnOff);
		assertTrue(host.describe(), host.waitFor(() -> camera().isRecording() && camera().isPlayingLive(), 3000));
		// 3 s of capture gives the instant clip something to hold.
		host.run(3000);
		press(host, R.id.instant_clip_layout);
		// The progress text must be up right after the press. The wait below then needs both the
		// clip to be counted and the dialog to be gone.
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.iclip_creation_in_progress)));
		assertTrue(host.describe(), host.waitFor(() -> camera().numClipsAvailable() == 1 && host.dialog() == null, 5000));
		// Making an instant clip leaves the camera recording.
		assertTrue(camera().isRecording());
		press(host, R.id.btnCamOnOff);
		assertTrue(host.waitFor(() -> !camera().isRecording(), 3000));
		back(host);
		cameraClips(host, 1);
		assertTrue(host.describe(), host.describe().contains("CLIP0001"));
		int dur = clip("CLIP0001").getDuration();
		// The bounds of 2 and 30 allow for however much of the roughly 3 s captured the clip takes
		// in.
		assertTrue("clip of the seconds captured so far: " + dur, dur >= 2 && dur <= 30);
	}

	@Test
	public void j60_reviewBufferAndCutCustomClip() throws Exception {
		AppHost host = home(0);
		openBuffer(host);
		// 6 s in the buffer gives a timeline long enough that 25% and 75% fall on different
		// seconds.
		capture(host, 6000);
		press(host, R.id.View_buffer_layout);
		assertNotNull(host.waitForScreen(BufferVideoActivity.class, 3000));
		// The tap at 25% moves the review position before New clip is pressed, so the start mark
		// can be placed there.
		tap(host, R.id.seek_allvideo, 0.25f);
		press(host, R.id.newclip);
		assertNotNull(host.waitForScreen(NewClipActivity.class, 3000));
		DallevioSlideBar timeline = (DallevioSlideBar) host.find(R.id.seek_allvideo);
		// The single newclip button cycles through Start, then End, then a save step; its label
		// shows which press comes next.
		assertEquals(s(host, R.string.startBtnText), text(host, R.id.newclip));
		host.click(R.id.newclip);
		// The screen is drawn after each mark, as a device would before the user's next touch.
		draw(host);
		tap(host, R.id.seek_allvideo, 0.75f);
		assertEquals(s(host, R.string.endBtnText), text(host, R.id.newclip));
		host.click(R.id.newclip);
		draw(host);
		// Length is end minus start in the timeline's own units, and the saved clip's duration
		// must equal it exactly.
		int length = timeline.getClipEndTime() - timeline.getClipStartTime();
		assertTrue("marked " + timeline.getClipStartTime() + ".." + timeline.getClipEndTime(), length > 0);
		// The third press brings up the save step with its name field.
		host.click(R.id.newclip);
		((EditText) host.find(R.id.saveClipName)).setText("Sunset");
		host.click(R.id.save);
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(s(host, R.string.clipSavedMsg)), 5000));
		// Back to all video returns to the review screen, not to the new-clip screen.
		host.clickDialogButton(s(host, R.string.backtoAllvideoBtnText));
		assertNotNull(host.describe(), host.waitForScreen(BufferVideoActivity.class, 5000));
		assertEquals(clipTitles().toString(), length, clip("Sunset").getDuration());
		// Exactly one clip on the camera shows that only the named clip was saved.
		assertEquals(1, camera().numClipsAvailable());
	}

	@Test
	public void j60_backUndoesStartMarkAndCancelledSaveKeepsNoClip() throws Exception {
		// A camera with no clips, 4 s captured, and the custom-clip screen opened at 30%.
		AppHost host = newClip(0, 4000);
		host.click(R.id.newclip);
		draw(host);
		// Once a start is marked, the quick-clip button becomes Back.
		assertEquals(s(host, R.string.backBtnText), text(host, R.id.quick_clip_btn));
		host.click(R.id.quick_clip_btn);
		assertEquals("Back undoes the start mark", s(host, R.string.startBtnText), text(host, R.id.newclip));
		markClip(host);
		// Save is pressed on the view directly, and the test then waits until the camera reports a
		// save underway before cancelling it.
		host.find(R.id.save).performClick();
		assertTrue(host.describe(), host.waitFor(() -> camera().isSavingClip(), 1000));
		host.click(R.id.cancel);
		// Three seconds after Cancel, no dialog remains, the screen is still new clip, and the
		// camera neither counts nor lists a clip.
		host.run(3000);
		assertNull(host.dialog());
		assertTrue(host.current() instanceof NewClipActivity);
		assertEquals(0, camera().numClipsAvailable());
		assertTrue(camera().getClipArray().isEmpty());
	}

	@Test
	public void j60_failedSaveTellsWhy() throws Exception {
		// With 128 clips already on the camera, saving must report the error together with the
		// insufficient-storage reason.
		AppHost host = newClip(128, 4000); // 30% of 4 s or more is past second 0, whose start marker Robolectric can't draw half off the bar
		markClip(host);
		host.click(R.id.save);
		// The two messages are joined with no separator, so the dialog text must contain them run
		// together.
		String why = s(host, R.string.save_clip_error_msg) + s(host, R.string.archive_error_insufficient_storage_msg);
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(why), 5000));
	}

	/** The custom-clip screen opened from the buffer's review at 30%, on a camera with the given clips after capturing ms. */
	private static AppHost newClip(int clips, long ms) throws Exception {
		AppHost host = home(clips);
		openBuffer(host);
		capture(host, ms);
		press(host, R.id.View_buffer_layout);
		assertNotNull(host.waitForScreen(BufferVideoActivity.class, 3000));
		tap(host, R.id.seek_allvideo, 0.3f);
		// One click here opens the custom-clip screen; on that screen the same button's later
		// presses mark the start and the end.
		host.click(R.id.newclip);
		assertNotNull(host.waitForScreen(NewClipActivity.class, 3000));
		return host;
	}

	/** Marks the start where the timeline stands and the end at 80%, which brings up the save step. */
	private static void markClip(AppHost host) {
		// Three presses on newclip: start at the current position, end after the 80% tap, then the
		// save step. Callers press save next.
		host.click(R.id.newclip);
		draw(host);
		tap(host, R.id.seek_allvideo, 0.8f);
		host.click(R.id.newclip);
		draw(host);
		host.click(R.id.newclip);
	}

	@Test
	public void j61_eraseCameraBuffer() throws Exception {
		AppHost host = home(0);
		openBuffer(host);
		// 3 s captured, so the review's end time reads between 0:00:02 and 0:00:09.
		capture(host, 3000);
		press(host, R.id.View_buffer_layout);
		assertNotNull(host.waitForScreen(BufferVideoActivity.class, 3000));
		// The trailing space is part of the displayed time text.
		assertTrue(host.describe(), host.waitFor(() -> text(host, R.id.end_time_txt).matches("0:00:0[2-9] "), 3000));
		// The erase action is chosen from the options menu by its item id; clickMenuItem returns
		// false if no item has that id.
		assertTrue(shadowOf(host.current()).clickMenuItem(Menu.FIRST + 40));
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.deleteAllvideo)));
		// The dialog's button is matched by the literal text Delete.
		host.clickDialogButton("Delete");
		assertEquals(s(host, R.string.video_deleted), ShadowToast.getTextOfLatestToast());
		assertNotNull(host.waitForScreen(BufferActivity.class, 3000));
		// An emptied buffer has its oldest timestamp equal to the current seconds counter, so no
		// seconds lie between them.
		assertTrue("the camera's buffer is empty", host.waitFor(() -> camera().getSecondsCounter() == camera().getOldestTimestamp(), 3000));
		press(host, R.id.View_buffer_layout);
		assertNotNull(host.waitForScreen(BufferVideoActivity.class, 3000));
		// Review now shows a zero-length buffer.
		assertTrue(host.describe(), host.waitFor(() -> text(host, R.id.end_time_txt).equals("0:00:00 "), 3000));
		back(host);
		press(host, R.id.btnCamOnOff);
		assertTrue(host.describe(), host.waitFor(() -> camera().isRecording(), 3000));
		host.run(3000);
		// After the erase, 3 s of new capture is enough for an instant clip, showing that the
		// buffer fills again.
		press(host, R.id.instant_clip_layout);
		assertTrue("an instant clip of what the erased buffer holds again: " + host.describe(),
				host.waitFor(() -> camera().numClipsAvailable() == 1 && host.dialog() == null, 5000));
	}

	@Test
	public void j62_browseClipsOnCamera() throws Exception {
		AppHost host = home(2);
		ListView list = cameraClips(host, 2);
		List<String> texts = AppHost.texts(list);
		// The newest clip is listed first: CLIP0002 must be present and above CLIP0001. If
		// CLIP0001 were missing, indexOf would return -1 and the second comparison would fail.
		assertTrue(texts.toString(), texts.indexOf("CLIP0002") >= 0 && texts.indexOf("CLIP0002") < texts.indexOf("CLIP0001"));
		// Thumbnails arrive after the list does, so both are awaited, looked up by clip id.
		assertTrue("thumbnails from the camera", host.waitFor(() -> camera().findClipFromId(1).isThumnailAvailable()
				&& camera().findClipFromId(2).isThumnailAvailable(), 3000));
	}

	@Test
	public void j62_cameraInUseOffersToTurnItOff() throws Exception {
		AppHost host = home(1);
		openBuffer(host);
		press(host, R.id.btnCamOnOff);
		assertTrue(host.waitFor(() -> camera().isRecording(), 3000));
		back(host);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		host.click(R.id.btn_my_video);
		// While the camera records, My videos is refused with a prompt. Turning the camera off
		// stops the recording, and the list then loads with its one clip.
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.no_cliplist_while_cam_recording)));
		host.clickDialogButton(s(host, R.string.turn_off_dallevio));
		assertTrue(host.waitFor(() -> !camera().isRecording(), 3000));
		ListView list = (ListView) host.find(R.id.list);
		assertTrue(host.describe(), host.waitFor(() -> list.getChildCount() == 1 && host.describe().contains("CLIP0001"), 3000));
	}

	@Test
	public void j63_playCameraClipAndViewProperties() throws Exception {
		AppHost host = home(1);
		openClip(host, cameraClips(host, 1), 0);
		assertEquals("CLIP0001", text(host, R.id.clipnamedesc));
		assertEquals(camera().findClipFromId(1).getFormattedDate().toString(), text(host, R.id.cliptimedesc));
		assertTrue(text(host, R.id.clipdetails), text(host, R.id.clipdetails).startsWith("CLIP0001 - "));
		// The clip's length shows as 0:00:30 before playback moves.
		assertEquals("0:00:30 ", text(host, R.id.end_time_txt));
		// Playback starts without a press; within 4 s the position must reach somewhere between 2
		// and 9 s.
		assertTrue("plays on opening", host.waitFor(() -> camera().isPlayingLive() && text(host, R.id.begin_time_txt).matches("0:00:0[2-9] "), 4000));
		// Play toggles, so this press pauses.
		host.click(R.id.play);
		assertTrue(host.waitFor(() -> !camera().isPlayingLive(), 3000));
		String at = text(host, R.id.begin_time_txt);
		host.run(1500);
		// 1.5 s later the position text has not changed.
		assertEquals("paused", at, text(host, R.id.begin_time_txt));
	}

	@Test
	public void j64_renameCameraClip() throws Exception {
		AppHost host = home(1);
		openClip(host, cameraClips(host, 1), 0);
		host.click(R.id.edit_title_layout);
		assertNotNull(host.waitForScreen(ClipEditActivity.class, 3000));
		// The edit field starts out holding the current title.
		assertEquals("CLIP0001", text(host, R.id.EditClipName));
		((EditText) host.find(R.id.EditClipName)).setText("Beach day");
		host.click(R.id.save);
		assertNotNull(host.waitForScreen(ClipPropertiesActivity.class, 3000));
		assertTrue(host.describe(), host.waitFor(() -> text(host, R.id.clipnamedesc).equals("Beach day"), 3000));
		back(host);
		// The list is read again from Home to show that the new title appears there too.
		ListView list = cameraClips(host, 1);
		assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Beach day"));
	}

	@Test
	public void j64_deleteCameraClip() throws Exception {
		AppHost host = home(2);
		// Position 1 is the second row, which holds CLIP0001 because the list shows the newest
		// clip first.
		openClip(host, cameraClips(host, 2), 1);
		host.click(R.id.delete_clip_layout);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.clip_delete_confirm_body)));
		host.clickDialogButton(s(host, R.string.Yes));
		assertTrue(host.waitFor(() -> s(host, R.string.one_clip_deleted).equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
		ListView list = (ListView) host.find(R.id.list);
		assertTrue(host.describe(), host.waitFor(() -> list.getChildCount() == 1 && !host.describe().contains("CLIP0001"), 3000));
		SidekickApp.getApplication().getStatus();
		// The camera's own count drops to one, not only the list on screen.
		assertTrue("the camera holds one clip", host.waitFor(() -> camera().numClipsAvailable() == 1, 3000));
	}

	@Test
	public void j64_listMenuDeleteAsksFirstAndRenameRules() throws Exception {
		AppHost host = home(2);
		ListView list = cameraClips(host, 2);
		rowMenu(host, list, 0, s(host, R.string.clip_menu_delete));
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.clip_delete_confirm_body)));
		// No leaves both rows in place.
		host.clickDialogButton(s(host, R.string.No));
		assertEquals(2, list.getCount());
		rowMenu(host, list, 0, s(host, R.string.clip_menu_delete));
		host.clickDialogButton(s(host, R.string.Yes));
		// Deleting row 0 removes CLIP0002, the newest, which leaves CLIP0001 as the only row for
		// the renames that follow.
		assertTrue(host.describe(), host.waitFor(() -> list.getChildCount() == 1 && !host.describe().contains("CLIP0002"), 3000));
		// Each pair is the typed name and the expected title, applied in turn to the same clip. A
		// trailing .mp4 is dropped, .mp4 elsewhere stays, a blank name gives back CLIP0001 rather
		// than the last title, and the accented é is kept.
		for (String[] c : new String[][] { { "Trip.mp4", "Trip" }, { "Trip.mp4 day", "Trip.mp4 day" }, { "  ", "CLIP0001" }, { "Caf\u00e9", "Caf\u00e9" } }) {
			rowMenu(host, list, 0, s(host, R.string.clip_menu_editname));
			assertNotNull(host.waitForScreen(ClipEditActivity.class, 3000));
			((EditText) host.find(R.id.EditClipName)).setText(c[0]);
			host.click(R.id.save);
			assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
			assertTrue(host.describe(), host.waitFor(() -> AppHost.texts(list).contains(c[1]), 3000));
		}
	}

	private static File phoneStorage(long freeBytes) {
		// Storage must be mounted before the app can save to the phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStorageDirectory();
		// Free bytes become a count of 4096-byte blocks, passed as total, free and available. For
		// example, 1 << 30 gives 262144 blocks and 1 << 20 gives 256.
		ShadowStatFs.registerStats(dir, (int) (freeBytes / 4096), (int) (freeBytes / 4096), (int) (freeBytes / 4096));
		return dir;
	}

	@Test
	public void j65_saveCameraClipToPhone() throws Exception {
		AppHost host = home(1);
		File sd = phoneStorage(1L << 30);
		openClip(host, cameraClips(host, 1), 0);
		host.click(R.id.download_clip_layout);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.saving_msg)));
		// The saved name is a prefix, then the clip id 1, then the title. The file's text must
		// include the clip's id and name.
		File saved = new File(sd, "dallevio-1-CLIP0001.mp4");
		assertTrue(host.describe(), host.waitFor(() -> host.dialog() == null && saved.exists(), 5000));
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("ID=1,NAME=CLIP0001"));
		// The download is written under a temporary name first, and that file must be gone once
		// the save is complete.
		assertFalse("the download's temporary name is gone", new File(sd, "tmp-0001.mp4").exists());
	}

	@Test
	public void j65_cancelledSaveToPhoneStopsTheDownload() throws Exception {
		AppHost host = home(1);
		File sd = phoneStorage(1L << 30);
		openClip(host, cameraClips(host, 1), 0);
		host.click(R.id.download_clip_layout);
		host.click(R.id.sharingcancelBtn);
		// Confirming the cancel must stop the download; after 3 s the storage directory holds no
		// file at all, temporary or final.
		host.clickDialogButton(s(host, android.R.string.yes));
		host.run(3000);
		assertEquals("no clip file is left on the phone", 0, sd.list().length);
	}

	@Test
	public void j65_saveRefusedWithoutStorageOrSpaceAndAskedBeforeOverwrite() throws Exception {
		AppHost host = home(1);
		openClip(host, cameraClips(host, 1), 0);
		// With no storage set up yet, the first attempt reports unmounted media.
		host.click(R.id.download_clip_layout);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.media_unmount_message)));
		host.clickDialogButton(s(host, android.R.string.ok));
		// 1 MiB free, that is 256 blocks, is too little for the clip.
		File sd = phoneStorage(1L << 20);
		host.click(R.id.download_clip_layout);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.insufficient_sdcard_memory)));
		host.clickDialogButton(s(host, android.R.string.ok));
		phoneStorage(1L << 30);
		// A one-byte file with the target name sets up the overwrite question.
		Files.write(new File(sd, "dallevio-1-CLIP0001.mp4").toPath(), new byte[] { 1 });
		host.click(R.id.download_clip_layout);
		assertTrue(host.describe(), host.describe().contains(s(host, R.string.clip_already_exists)));
		host.clickDialogButton(s(host, R.string.No));
		// Declining leaves no temporary download behind.
		assertFalse(new File(sd, "tmp-0001.mp4").exists());
		host.click(R.id.download_clip_layout);
		host.clickDialogButton(s(host, R.string.Yes));
		File saved = new File(sd, "dallevio-1-CLIP0001.mp4");
		// A length above 1 shows that the one-byte file was replaced by the download.
		assertTrue(host.describe(), host.waitFor(() -> host.dialog() == null && saved.length() > 1, 5000));
		assertEquals("the saved file is replaced, no second one", 1, sd.list().length);
	}

	@Test
	public void j65_hdCameraRefusesSaveToPhoneAndOffersNoShare() throws Exception {
		// Device type 4, an HD camera over Wi-Fi.
		AppHost host = home(1, 4);
		File sd = phoneStorage(1L << 30);
		openClip(host, cameraClips(host, 1), 0);
		// The share row is hidden entirely for this camera.
		assertEquals(View.GONE, host.find(R.id.share_clip_layout).getVisibility());
		host.click(R.id.download_clip_layout);
		// The refusal message is formatted with the clip's title.
		assertTrue(host.describe(), host.describe().contains(String.format(s(host, R.string.no_clip_save_hd), "CLIP0001")));
		host.run(2000);
		assertEquals(0, sd.list().length);
	}

	@Test
	public void j66_shareCameraClipByEmail() throws Exception {
		AppHost host = home(1);
		// One phone-book contact is added, so the picker must list exactly one row.
		AppHost.PhoneBook.add("Bob Stone", "bob@example.com");
		File sd = phoneStorage(1L << 30);
		openClip(host, cameraClips(host, 1), 0);
		host.click(R.id.share_clip_layout);
		assertNotNull(host.describe(), host.waitForScreen(AddEmailActivity.class, 3000));
		ListView contacts = (ListView) host.find(android.R.id.list);
		// Waits for the contacts to load and for any progress dialog to close.
		assertTrue(host.describe(), host.waitFor(() -> contacts.getChildCount() == 1 && host.dialog() == null, 3000));
		assertEquals("Bob Stone\nbob@example.com", ((TextView) contacts.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Clicking the name selects the contact, and the typed address is added to it, giving two
		// recipients.
		contacts.getChildAt(0).findViewById(R.id.name).performClick();
		((EditText) host.find(R.id.emailAddressManual)).setText("eve@example.com");
		host.click(R.id.okEmail);
		assertTrue(host.describe(), host.waitFor(() -> !host.external.isEmpty(), 5000));
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String[] to = mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
		assertEquals(2, to.length);
		// Each address must come without surrounding spaces.
		assertTrue(String.join(",", to), to[0].equals(to[0].trim()) && to[1].equals(to[1].trim()));
		assertTrue(String.join(",", to), String.join(",", to).contains("bob@example.com") && String.join(",", to).contains("eve@example.com"));
		// With no user signed in, the subject uses the no-login text.
		assertEquals(s(host, R.string.share_subject_nologin), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri clip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is the clip first saved to phone storage, under the same name the
		// save-to-phone test expects.
		assertEquals(new File(sd, "dallevio-1-CLIP0001.mp4").getPath(), clip.getPath());
		assertTrue(new File(clip.getPath()).exists());
	}

	@Test
	public void j66_shareNeedsValidAddress() throws Exception {
		AppHost host = home(1);
		openClip(host, cameraClips(host, 1), 0);
		host.click(R.id.share_clip_layout);
		assertNotNull(host.describe(), host.waitForScreen(AddEmailActivity.class, 3000));
		// An empty string, an address with nothing after @, and an address followed by a second
		// word all fail with the same toast and leave the screen open.
		for (String typed : new String[] { "", "eve@", "eve@example.com bob" }) {
			((EditText) host.find(R.id.emailAddressManual)).setText(typed);
			host.click(R.id.okEmail);
			assertEquals(typed, s(host, R.string.email_invalid), ShadowToast.getTextOfLatestToast());
			assertTrue(host.current() instanceof AddEmailActivity);
		}
		// No outside activity was started for any of them.
		assertTrue(host.external.isEmpty());
	}
}
