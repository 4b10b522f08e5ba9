package com.dallevio.looxcieapp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.RegistrationInfo;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.server.DallevioServer;
import com.dallevio.service.DallevioConnectionService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part that Android does and Robolectric doesn't: the control-server stand-in on a free
 * loopback port, the live service and the connection-service stand-in bound for the app's intents,
 * SplashActivity launched, and the activities the app starts followed as Android would (started,
 * finished, results handed back), while the main looper and its clock run with the app's threads.
 */
public class AppHost {
	public static DallevioServer server;

	public final Application app = RuntimeEnvironment.getApplication();
	/** The activities on the back stack, the current one last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> startIntents = new ArrayList<Intent>();
	/** Intents the app sent to other apps (browser, mail, share...). */
	public final List<Intent> external = new ArrayList<Intent>();

	public AppHost() throws Exception {
		if (System.getProperty("app.log") != null) {
			ShadowLog.stream = System.out;
		}
		if (server == null) {
			server = DallevioServer.start(0);
		}
		DallevioPreferenceManager.setPreferedControlServerURL(server.getControlUrl());
		DallevioService service = Robolectric.setupService(DallevioService.class);
		Intent live = new Intent(IDallevioLiveService.class.getName()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(live,
				new ComponentName(app, DallevioService.class), service.onBind(live));
		DallevioConnectionService connection = Robolectric.setupService(DallevioConnectionService.class);
		Intent shared = new Intent("com.dallevio.service.IDallevioService").setPackage("com.dallevio.service");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(shared,
				new ComponentName("com.dallevio.service", DallevioConnectionService.class.getName()), connection.onBind(shared));
	}

	/** A request to the stand-in as the user of session sid (a second user, beside the app's). */
	public static JSONObject call(String sid, String json) throws JSONException {
		return new JSONObject(server.request(sid, json));
	}

	/** A second user, registered and signed in at the stand-in with the app's own builders; its session is its e-mail. */
	public static String otherUser(String email, String first, String last) throws Exception {
		RegistrationInfo reg = new RegistrationInfo();
		reg.setEmail(email);
		reg.setPassword(EncodeUtil.encodeBase64("secret"));
		reg.setFirstName(first);
		reg.setLastName(last);
		call(email, JSONBuilder.build(reg));
		String ts = call(email, JSONBuilder.buildJsonLoginInitiate(1)).getString("TS");
		String[] enc = EncodeUtil.getEncodedMessage(email, "secret", ts);
		call(email, JSONBuilder.buildJsonLogin(email, enc[0], enc[1]));
		return email;
	}

	/** The second user sid starts a broadcast with this title and access ("e" public); returns its stream id. */
	public static String broadcast(String sid, String title, String access) throws Exception {
		String id = call(sid, JSONBuilder.buildJsonStartBroadcast(new String[0], sid, null, "p", "0")).getString("StreamID");
		call(sid, JSONBuilder.buildJsonSetStreamAttr(id, 0, null, title, null, null, access));
		return id;
	}

	/** Starts the app from its launcher and runs it until the first screen settles. */
	public AppHost start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	public AppHost start(Intent launch) {
		launch.setClass(app, SplashActivity.class);
		push(launch);
		run(500);
		return this;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for about ms milliseconds of real time, the looper clock along with it. */
	public void run(long ms) {
		waitFor(() -> false, ms);
	}

	/** Runs the app until cond holds or timeoutMs passes; returns cond. */
	public boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return cond.getAsBoolean();
	}

	/** Runs until the current screen is of the given class. */
	public <T extends Activity> T waitForScreen(Class<T> cls, long timeoutMs) {
		waitFor(() -> cls.isInstance(current()), timeoutMs);
		return cls.isInstance(current()) ? cls.cast(current()) : null;
	}

	/** Starts or finishes activities as the app asked since the last look. */
	private void follow() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName c = next.getComponent();
			if (c != null && c.getPackageName().equals(app.getPackageName())) {
				push(next);
			} else {
				external.add(next);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> top = stack.get(i);
			if (top.get().isFinishing() || top.get().isDestroyed()) {
				Intent started = startIntents.remove(i);
				stack.remove(i);
				if (!top.get().isDestroyed()) {
					top.pause().stop().destroy();
				}
				if (i > 0 && i == stack.size()) {
					ActivityController<? extends Activity> back = stack.get(i - 1);
					int code = shadowOf(top.get()).getResultCode();
					shadowOf(back.get()).receiveResult(started, code, shadowOf(top.get()).getResultIntent());
					back.restart().start().resume();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
				if (!top.get().isFinishing()) {
					top.pause().stop();
				}
			}
			startIntents.add(intent);
			stack.add(Robolectric.buildActivity(cls, intent));
			stack.get(stack.size() - 1).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks a view of the current screen (or its dialog) and runs the app briefly. */
	public void click(int id) {
		View v = find(id);
		v.performClick();
		run(300);
	}

	public View find(int id) {
		Dialog d = dialog();
		View v = d != null ? d.findViewById(id) : null;
		return v != null ? v : current().findViewById(id);
	}

	/** The dialog showing now, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Clicks the button of the showing dialog that has this text. */
	public void clickDialogButton(String text) {
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && text.contentEquals(b.getText())) {
					b.performClick();
					run(300);
					return;
				}
			}
		}
		for (View v : visible(d.getWindow().getDecorView())) {
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				run(300);
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + describe());
	}

	private static List<View> visible(View root) {
		List<View> out = new ArrayList<View>();
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return out;
		}
		out.add(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(visible(g.getChildAt(i)));
			}
		}
		return out;
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		for (View v : visible(root)) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** What the screen shows: the activity, its visible texts and the dialog on top. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		sb.append("screen: ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
		if (a != null) {
			sb.append("texts: ").append(texts(a.getWindow().getDecorView())).append('\n');
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog: ").append(texts(d.getWindow().getDecorView())).append('\n');
		}
		return sb.toString();
	}
}
