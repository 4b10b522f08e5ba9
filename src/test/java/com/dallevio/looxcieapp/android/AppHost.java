package com.dallevio.looxcieapp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.RegistrationInfo;
import com.dallevio.looxcieapp.android.util.ClipShareUtil;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.server.DallevioServer;
import com.dallevio.service.DallevioConnectionService;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part that Android does and Robolectric doesn't: the control-server stand-in on a free
 * loopback port, the live service and the connection-service stand-in bound for the app's intents,
 * SplashActivity launched, and the activities the app starts followed as Android would (started,
 * finished, results handed back), the microphone's periodic notifications while the app records,
 * while the main looper and its clock run with the app's threads.
 */
public class AppHost {
	public static DallevioServer server;
	private static DallevioService lastService;
	private static SidekickApp lastApp;

	public final Application app = RuntimeEnvironment.getApplication();
	/** The activities on the back stack, the current one last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> startIntents = new ArrayList<Intent>();
	private final Set<Activity> stopped = new HashSet<Activity>();
	/** Intents the app sent to other apps (browser, mail, share...). */
	public final List<Intent> external = new ArrayList<Intent>();

	public AppHost() throws Exception {
		if (System.getProperty("app.log") != null) {
			ShadowLog.stream = System.out;
		}
		if (server == null) {
			server = DallevioServer.start(0);
			while (Integer.toString(server.getPort()).contains("80")) { // the import pages' URLs turn any "80" into "8888"
				DallevioServer taken = server;
				server = DallevioServer.start(0);
				taken.stop();
			}
			// What the control server asks Facebook: the user an access token belongs to.
			server.tokenOwner = token -> com.facebook.internal.GraphServer.call(token, "me", null, "GET", null);
			// Android's URLConnection.getContent hands back the stream whatever the type; the JDK's turns image/* into an image source.
			java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
				public Object getContent(java.net.URLConnection c) throws java.io.IOException { return c.getInputStream(); }
			});
		}
		com.facebook.Session.setActiveSession(null); // a fresh process has no Facebook session yet
		DallevioPreferenceManager.setPreferedControlServerURL(server.getControlUrl());
		ReflectionHelpers.setStaticField(SidekickActivity.class, "theCurrentActivity", null); // the previous test's process is gone: its screens,
		if (lastService != null) { // its live service and the app's binding to it
			lastService.onDestroy();
			DallevioServiceConnection.getInstance().onServiceDisconnected(null);
			com.dallevio.looxcieapp.android.dialog.DialogManager.getInstance().clear();
		}
		if (lastApp != null) { // and its camera link and channel; the camera state the app keeps in statics starts afresh
			lastScreens.add(lastApp);
			lastScreens.add(lastApp.getChannel());
			lastApp.close();
		}
		for (Object old : lastScreens) { // and what its threads posted to its screens, app and channel
			Handler posted = old == null ? null : ReflectionHelpers.getField(old, old instanceof Activity || old == lastApp ? "mHandler" : "myHandler");
			if (posted != null) {
				posted.removeCallbacksAndMessages(null);
			}
		}
		lastScreens.clear();
		lastApp = (SidekickApp) app;
		HeadsetStatus.getInstance().dispose();
		ReflectionHelpers.setStaticField(com.dallevio.looxcieapp.android.util.NotificationUtilities.class, "OLD_STATUS", null);
		ReflectionHelpers.setStaticField(com.dallevio.looxcieapp.android.util.DialogHandler.class, "clip_save_Error", false);
		ReflectionHelpers.setStaticField(DallevioActivityManager.class, "_oneManager", null); // with the screens it tracked
		SidekickApp.WIFI_CONNECTION_TEST_MODE = SidekickApp.WIFI_CONNECTION_TEST_CAMCODER = false; // the debug page's test flags, as a fresh process has them
		SidekickApp.WIFI_CONNECTION_COUNT = 0;
		java.lang.reflect.Field clipShareApp = ClipShareUtil.class.getDeclaredField("theApp");
		clipShareApp.setAccessible(true);
		clipShareApp.set(null, app);
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset(); // nor anything still queued for them
		DallevioService service = lastService = Robolectric.setupService(DallevioService.class);
		Intent live = new Intent(IDallevioLiveService.class.getName()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(live,
				new ComponentName(app, DallevioService.class), service.onBind(live));
		DallevioConnectionService connection = Robolectric.setupService(DallevioConnectionService.class);
		Intent shared = new Intent("com.dallevio.service.IDallevioService").setPackage("com.dallevio.service");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(shared,
				new ComponentName("com.dallevio.service", DallevioConnectionService.class.getName()), connection.onBind(shared));
		PhoneBook.rows.clear();
		Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
	}

	/** The phone's contacts provider, which Robolectric doesn't serve: the phone book's e-mail rows (Email.CONTENT_URI). */
	public static class PhoneBook extends android.content.ContentProvider {
		static final List<String[]> rows = new ArrayList<String[]>();

		/** A contact with this display name and e-mail (or number) in the phone book. */
		public static void add(String name, String email) {
			rows.add(new String[] {email, name});
		}

		public boolean onCreate() { return true; }

		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "data1", "display_name", "data4"});
			for (int i = 0; i < rows.size(); i++) c.addRow(new Object[] {i + 1, rows.get(i)[0], rows.get(i)[1], rows.get(i)[1]}); // data4: Email.DISPLAY_NAME
			return c;
		}

		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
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

	/**
	 * Signs the app in as email (password "secret"; registered at the stand-in first when unknown, e-mail
	 * verified) from a screen with the left menu (e.g. Home): menu Sign in, the chooser's Dallevio login,
	 * LoginActivity. Returns whether the app is signed in and back on the screen it started from.
	 */
	public boolean signIn(String email, String first, String last) throws Exception {
		if (!server.accounts.containsKey(email)) {
			RegistrationInfo reg = new RegistrationInfo();
			reg.setEmail(email);
			reg.setPassword(EncodeUtil.encodeBase64("secret"));
			reg.setFirstName(first);
			reg.setLastName(last);
			call(null, JSONBuilder.build(reg));
		}
		server.accounts.get(email).verified = true;
		Activity from = current();
		click(R.id.navLogincontrol);
		if (waitForScreen(ChooseLoginModeActivity.class, 3000) == null) {
			return false;
		}
		click(R.id.llogin);
		clickDialogButton(app.getString(R.string.no_thanks));
		if (waitForScreen(LoginActivity.class, 3000) == null) {
			return false;
		}
		((TextView) find(R.id.txtEmail)).setText(email);
		((TextView) find(R.id.txtPassword)).setText("secret");
		click(R.id.btnSignIn);
		return waitFor(() -> current() == from && SidekickApp.getApplication().isUserLoggedIn(), 5000);
	}

	/** The radio's part: the phone's Bluetooth has this camera paired (address with the maker's prefix, e.g. 10:2D:96). */
	public static BluetoothDevice pairCamera(String address, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		BluetoothDevice camera = adapter.getRemoteDevice(address);
		shadowOf(camera).setName(name);
		bonded.add(camera);
		shadowOf(adapter).setBondedDevices(bonded);
		return camera;
	}

	/** connectCamera(2): an LX2 over Bluetooth. */
	public boolean connectCamera() {
		return connectCamera(2);
	}

	/**
	 * From a screen with the left menu (e.g. Home): "Pair with camera", the device type (1 LX1, 2 LX2, 4 HD over
	 * Wi-Fi), OK, the camera (LX: the paired one, one is paired first if none is; HD: the access point the scan
	 * finds, one is put in range first if none is), ConnectionActivity; returns whether the channel is ready
	 * (connection state 2008) and the app is back on the screen it started from.
	 */
	public boolean connectCamera(int deviceType) {
		if (deviceType == 4 && cameraSsid == null) {
			cameraAccessPoint("Dallevio_HD0001", "10:2d:96:00:00:04");
		} else if (deviceType != 4 && BluetoothAdapter.getDefaultAdapter().getBondedDevices().isEmpty()) {
			pairCamera("10:2D:96:00:00:02", "Dallevio LX" + deviceType);
		}
		Activity from = current();
		click(R.id.navPairWithCam);
		if (waitForScreen(ChooseDeviceTypeActivity.class, 3000) == null) {
			return false;
		}
		click(deviceType == 1 ? R.id.rb_lx1 : deviceType == 4 ? R.id.rb_hd : R.id.rb_lx2);
		click(R.id.okBtn);
		if (deviceType == 4 && (waitForScreen(WIFIDeviceSelectorDialogActivity.class, 3000) == null
				|| !waitFor(() -> dialogItems().contains(cameraSsid), 3000))) {
			return false;
		}
		if (deviceType == 4) {
			clickDialogItem(cameraSsid);
		}
		return waitFor(() -> current() == from
				&& SidekickApp.getApplication().getAppConnectionState() == LiveAppState.APP_STATE_HS_CONNECTED_AND_INITIALISED, 15000);
	}

	private String cameraSsid, cameraBssid;
	private int joinedNetId = -1, homeNetId = -1;
	private boolean cameraReachable = true;

	/**
	 * The radio's part: the phone is on its home Wi-Fi ("HomeNet", with Internet), the only access point a scan finds,
	 * and has mobile data (its high-priority network not in use).
	 */
	public void homeWifi() {
		if (homeNetId == -1) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true, NetworkInfo.State.DISCONNECTED));
			WifiConfiguration home = new WifiConfiguration();
			home.SSID = "\"HomeNet\"";
			homeNetId = wifi().addNetwork(home);
			wifiJoin("HomeNet", "00:11:22:33:44:55", homeNetId, NetworkInfo.DetailedState.CONNECTED);
		}
		scanFinds();
	}

	/**
	 * The radio's part: the camera's Wi-Fi access point is in range too (a scan finds it); once the app enables a
	 * network with its SSID the phone joins it, and once the app disables or removes it, or the camera is out of
	 * reach, the phone goes back to its home Wi-Fi, with the connection info, network info and broadcasts Android gives.
	 */
	public void cameraAccessPoint(String ssid, String bssid) {
		cameraSsid = ssid;
		cameraBssid = bssid;
		homeWifi();
	}

	private void scanFinds() {
		List<ScanResult> found = new ArrayList<ScanResult>();
		for (String[] ap : new String[][] { { "HomeNet", "00:11:22:33:44:55" }, { cameraReachable ? cameraSsid : null, cameraBssid } }) {
			if (ap[0] != null) {
				ScanResult r = new ScanResult();
				r.SSID = ap[0];
				r.BSSID = ap[1];
				r.capabilities = "[ESS]";
				found.add(r);
			}
		}
		shadowOf(wifi()).setScanResults(found);
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** The radio's part: the camera (paired Bluetooth camera or Wi-Fi access point) is switched on and in reach, or not. */
	public void cameraReachable(boolean reachable) {
		cameraReachable = reachable;
		newBtSocket();
		if (cameraSsid != null) {
			scanFinds();
		}
	}

	/** Robolectric hands out one socket per process; the radio gives each connection a fresh one. */
	private void newBtSocket() {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		if (!cameraReachable) {
			shadowOf(socket).setConnectException(new IOException("Service discovery failed"));
			try {
				socket.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
	}

	private void radio() {
		BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
		Object state = socket == null ? null : ReflectionHelpers.getField(shadowOf(socket), "state");
		if (cameraReachable && state != null && "CLOSED".equals(state.toString())) {
			newBtSocket();
		}
		if (cameraSsid == null) {
			return;
		}
		Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
		WifiConfiguration conf = last == null ? null : shadowOf(wifi()).getWifiConfiguration(last.first);
		boolean wanted = cameraReachable && conf != null && shadowOf(wifi()).isNetworkEnabled(conf.networkId)
				&& ("\"" + cameraSsid + "\"").equals(conf.SSID);
		if (wanted && joinedNetId != conf.networkId) {
			joinedNetId = conf.networkId;
			wifiJoin(cameraSsid, cameraBssid, joinedNetId, NetworkInfo.DetailedState.CONNECTED);
		} else if (!wanted && joinedNetId != -1) {
			joinedNetId = -1;
			wifiJoin(cameraSsid, cameraBssid, -1, NetworkInfo.DetailedState.DISCONNECTED);
			wifiJoin("HomeNet", "00:11:22:33:44:55", homeNetId, NetworkInfo.DetailedState.CONNECTED);
		}
	}

	/** When the microphone last gave the app's recording a period of sound (looper clock), 0 while none runs. */
	private long heard;

	/** The audio hardware: while the app records, AudioRecord's periodic notification each period the app set; ShadowAudioRecord's source gives the samples. */
	private void microphone() {
		Object recorder = ReflectionHelpers.getStaticField(com.dallevio.looxcieapp.android.util.DallevioAudioRecorder.class, "audio_Rec_Instance");
		AudioRecord mic = recorder == null ? null : ReflectionHelpers.getField(recorder, "audioRecorder");
		long now = android.os.SystemClock.uptimeMillis();
		if (mic == null || mic.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			heard = 0;
		} else if (heard == 0) {
			heard = now;
		} else if (now - heard >= (int) ReflectionHelpers.getField(recorder, "framePeriod") * 1000L / mic.getSampleRate()) {
			heard = now;
			ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative", // NATIVE_EVENT_NEW_POS
					ClassParameter.from(Object.class, new java.lang.ref.WeakReference<AudioRecord>(mic)), ClassParameter.from(int.class, 3),
					ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		}
	}

	private void wifiJoin(String ssid, String bssid, int netId, NetworkInfo.DetailedState state) {
		boolean up = state == NetworkInfo.DetailedState.CONNECTED;
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (up) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID(bssid);
			shadowOf(info).setNetworkId(netId);
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		}
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		if (up) {
			shadowOf(cm).setActiveNetworkInfo(ni);
		}
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni)
				.putExtra(WifiManager.EXTRA_BSSID, bssid));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
	}

	/** The page loading Robolectric's WebView lacks: fetches the URL last given to view (redirects followed) and tells its client the page finished. */
	public void loadPage(android.webkit.WebView view) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		c.getInputStream().readAllBytes();
		c.disconnect();
		shadowOf(view).getWebViewClient().onPageFinished(view, c.getURL().toString());
		run(300);
	}

	/** The user presses the phone's Home key: the launcher comes to the front, the app's current screen pauses and stops. */
	public void background() {
		if (stopped.add(current())) {
			stack.get(stack.size() - 1).pause().stop();
		}
		run(300);
	}

	/** The user comes back to the app: its current screen restarts and resumes. */
	public void foreground() {
		if (stopped.remove(current())) {
			stack.get(stack.size() - 1).restart().start().resume();
		}
		run(300);
	}

	/** Installs the app as a debuggable build (what a debug build's manifest flag gives), before start(). */
	public void debugBuild() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
	}

	/** Starts the app from its launcher and runs it until the first screen settles. */
	public AppHost start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** The app started, its EULA accepted and "No" to owning a camera: Home. */
	public AppHost startToHome() {
		start();
		clickDialogButton("Accept");
		clickDialogButton("No");
		org.junit.Assert.assertNotNull(describe(), waitForScreen(HomeScreenActivity.class, 5000));
		return this;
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
			keepFinishResults();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			radio();
			microphone();
			follow();
			services();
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
	/** Android hands back an activity's result as it stood when finish() was called; a later setResult is lost. */
	private final Map<Activity, Object[]> finishResults = new IdentityHashMap<Activity, Object[]>();
	private static final List<Object> lastScreens = new ArrayList<Object>();

	private void keepFinishResults() {
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get().isFinishing() && !finishResults.containsKey(c.get())) {
				finishResults.put(c.get(), new Object[] { shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent() });
			}
		}
	}

	/** The services the app started by name (Robolectric only records them): each IntentService (the push receiver) handles its intent on its own worker, as Android runs it, and goes once it stopped itself. */
	private final List<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> running = new ArrayList<org.robolectric.android.controller.ServiceController<? extends android.app.Service>>();

	@SuppressWarnings("unchecked")
	private void services() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			try {
				Class<?> cls = i.getComponent() == null ? Object.class : Class.forName(i.getComponent().getClassName());
				if (android.app.IntentService.class.isAssignableFrom(cls)) {
					running.add(Robolectric.buildService((Class<? extends android.app.Service>) cls, i).create().startCommand(0, 1));
				}
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		for (int k = running.size() - 1; k >= 0; k--) {
			if (shadowOf(running.get(k).get()).isStoppedBySelf()) {
				running.remove(k).destroy();
			}
		}
	}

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
					if (!stopped.remove(top.get())) {
						top.pause().stop();
					}
					top.destroy();
				}
				if (i > 0 && i == stack.size() && !stack.get(i - 1).get().isFinishing()) { // a finishing screen is not resumed
					ActivityController<? extends Activity> back = stack.get(i - 1);
					Object[] result = finishResults.containsKey(top.get()) ? finishResults.remove(top.get())
							: new Object[] { shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent() };
					shadowOf(back.get()).receiveResult(started, (Integer) result[0], (Intent) result[1]);
					stopped.remove(back.get());
					back.restart().start().resume();
				}
			}
		}
		if (!stack.isEmpty()) {
			shadowOf(stack.get(0).get()).setIsTaskRoot(true); // as on Android, the bottom screen is the task's root once those below it are gone
		}
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
				// As Android does, the screen on top (finishing or not) pauses before the next one resumes.
				if (stopped.add(top.get())) {
					top.pause().stop();
				}
			}
			startIntents.add(intent);
			stack.add(Robolectric.buildActivity(cls, intent));
			shadowOf(stack.get(stack.size() - 1).get()).setIsTaskRoot(stack.size() == 1);
			lastScreens.add(stack.get(stack.size() - 1).get());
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

	/** The dialog showing now (the latest shown one still open over the current activity), or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context owner = d.getContext();
			while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			if (d.isShowing() && (!(owner instanceof Activity) || owner == current())) {
				return d;
			}
		}
		return null;
	}

	/** The items of the showing dialog's list. */
	public List<String> dialogItems() {
		List<String> out = new ArrayList<String>();
		Dialog d = dialog();
		ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	/** Clicks the item of the showing dialog's list that has this text. */
	public void clickDialogItem(String text) {
		int i = dialogItems().indexOf(text);
		if (i < 0) {
			throw new AssertionError("no item " + text + " in " + dialogItems());
		}
		ListView list = ((AlertDialog) dialog()).getListView();
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		run(300);
	}

	/** Clicks the button of the showing dialog (or dialog-like screen, e.g. DefaultDialog) that has this text. */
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
		for (View v : visible((d != null ? d.getWindow() : current().getWindow()).getDecorView())) {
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
