/*
 * Connects the camera over Robolectric's Bluetooth and Wi-Fi the way a user does: the left menu's
 * pairing entry, a device-type choice and OK, then either a device pick or help screens. Tests
 * check the outcome in the app's connection state, in the stored preferences for the headset and
 * device type, and, for Bluetooth, in the account the server records. AppHost supplies paired
 * devices, camera reachability and access points, so each test sets these before the step that
 * reads them. The Wi-Fi cases also check that leaving the camera's network leaves a network
 * available.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;

import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;
import com.dallevio.server.DallevioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 18: connecting the camera (J-53..J-57), over Robolectric's Bluetooth and Wi-Fi and the native camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraConnectionJobsTest {

	private AppHost home() throws Exception {
		return new AppHost().startToHome();
	}

	private static boolean ready() {
		// Counts as ready only in the connected-and-initialised state, not when merely connected.
		return SidekickApp.getApplication().getAppConnectionState() == LiveAppState.APP_STATE_HS_CONNECTED_AND_INITIALISED;
	}

	/** Left menu "Pair with camera", a device type and OK. */
	private static void chooseType(AppHost host, int radio) {
		host.click(R.id.navPairWithCam);
		assertNotNull(host.waitForScreen(ChooseDeviceTypeActivity.class, 3000));
		// The radio button picks the device type before OK.
		host.click(radio);
		host.click(R.id.okBtn);
	}

	@Test
	public void j53_connectToBluetoothCamera() throws Exception {
		AppHost host = home();
		assertTrue(host.signIn("cam53@example.com", "Cam", "Owner"));
		// Three devices are paired, but only the two cameras are offered, which is why two items
		// are expected.
		AppHost.pairCamera("10:2D:96:00:00:0A", "Dallevio A");
		AppHost.pairCamera("00:19:1F:00:00:0B", "Dallevio B");
		AppHost.pairCamera("44:55:66:00:00:0C", "Headphones");
		chooseType(host, R.id.rb_lx2);
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof DeviceSelectorDialogActivity && host.dialog() != null, 3000));
		assertEquals(2, host.dialogItems().size());
		// Each item reads as the name followed by the address in brackets.
		assertTrue(host.dialogItems().toString(), host.dialogItems().contains("Dallevio B(00:19:1F:00:00:0B)"));
		host.clickDialogItem("Dallevio B(00:19:1F:00:00:0B)");
		// 15 s allows for connection and initialisation together.
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof HomeScreenActivity && ready(), 15000));
		assertEquals("00:19:1F:00:00:0B", DallevioPreferenceManager.getConnectedHeadset());
		// The server's account for the signed-in user records the camera id and firmware read from
		// the camera.
		DallevioServer.Account me = AppHost.server.accounts.get("cam53@example.com");
		assertEquals("STUB51DE0002", me.cameraId);
		assertEquals("LLX2-3.0.1", me.firmware);
	}

	@Test
	public void j53_onePairedCameraConnectsWithoutAsking() throws Exception {
		AppHost host = home();
		// With connectCamera(1) and one paired camera, no selection dialog appears; the stored
		// address and the LX1 hardware version confirm which device connected.
		assertTrue(host.describe(), host.connectCamera(1));
		assertEquals("10:2D:96:00:00:02", DallevioPreferenceManager.getConnectedHeadset());
		assertEquals("LX1", SidekickApp.getApplication().getHeadsetStatus().getHeadsetHWVersion());
	}

	@Test
	public void j55_helpMeConnectAfterConnectionError() throws Exception {
		AppHost host = home();
		AppHost.pairCamera("10:2D:96:00:00:0A", "Dallevio A");
		// The camera is unreachable, so the first attempt fails with the connection-error toast
		// and the help offer on Home.
		host.cameraReachable(false);
		chooseType(host, R.id.rb_lx1);
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof HomeScreenActivity && host.dialog() != null
				&& host.dialog().findViewById(R.id.helpme_connect_btn) != null, 5000));
		assertEquals(host.app.getString(R.string.connection_err), ShadowToast.getTextOfLatestToast());
		assertFalse(SidekickApp.getApplication().isConnected());
		// Made reachable again before help, so the guided path can finish the connection.
		host.cameraReachable(true);
		host.click(R.id.helpme_connect_btn);
		assertNotNull(host.waitForScreen(HelpMeConnectActivity.class, 3000));
		host.click(R.id.rb_lx2);
		host.click(R.id.okBtn);
		assertNotNull(host.describe(), host.waitForScreen(ConnectionHelpActivity.class, 3000));
		// Choosing LX2 in help shows the LX2 instructions.
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.msg1_lx2)));
		host.click(R.id.gotonext);
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof DeviceSelectorDialogActivity && host.dialog() != null, 3000));
		host.clickDialogItem("Dallevio A(10:2D:96:00:00:0A)");
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof HomeScreenActivity && ready(), 15000));
	}

	@Test
	public void j55_noPairedCameraShowsPairingHelp() throws Exception {
		AppHost host = home();
		chooseType(host, R.id.rb_lx2);
		assertNotNull(host.describe(), host.waitForScreen(HelpMePairSelectActivity.class, 3000));
		host.click(R.id.hmp_more_info);
		// The last external intent started carries the learn-more link.
		assertEquals(host.app.getString(R.string.android_learn_more_url), host.external.get(host.external.size() - 1).getDataString());
		host.click(R.id.hmp_ok);
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 3000));
	}

	@Test
	public void j54_connectToWifiCamera() throws Exception {
		AppHost host = home();
		assertTrue(host.describe(), host.connectCamera(4));
		// A Wi-Fi camera is stored by its network name rather than by an address, and connecting
		// marks getting started as done.
		assertEquals("Dallevio_HD0001", DallevioPreferenceManager.getConnectedHeadset());
		assertTrue(DallevioWifiUtility.isConnectedToDallevioDevice());
		assertTrue(DallevioPreferenceManager.getIsGetStartedCompleted());
	}

	/** The HD camera's card (the stand-in's STORAGE word: bit 0 present, the bits above its class) is storage. */
	private void connectWithCard(String storage, int message) throws Exception {
		// Set before home() so the camera reports this card while connecting, and cleared in
		// finally even when an assertion fails.
		System.setProperty("dallevio.stub.storage", storage);
		try {
			AppHost host = home();
			assertTrue(host.describe(), host.connectCamera(4));
			assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(host.app.getString(message)), 3000));
			host.clickDialogButton(host.app.getString(R.string.OK));
			// After OK on the card message, the app drops both the camera connection and the
			// camera's Wi-Fi.
			assertTrue(host.describe(), host.waitFor(() -> !SidekickApp.getApplication().isConnected() && !DallevioWifiUtility.isConnectedToDallevioDevice(), 5000));
		} finally {
			System.clearProperty("dallevio.stub.storage");
		}
	}

	@Test
	public void j54_wifiCameraWithoutCard() throws Exception {
		// 0 has bit 0 clear, so no card is present.
		connectWithCard("0", R.string.no_sd_card_found);
	}

	@Test
	public void j54_wifiCameraWithLowClassCard() throws Exception {
		// 3 has bit 0 set and 1 in the bits above it, so a class 1 card is present.
		connectWithCard("3", R.string.low_sd_card_found);
	}

	@Test
	public void j54_cancelBeforeJoiningKeepsHomeWifi() throws Exception {
		AppHost host = home();
		// An access point for the camera is offered so that the scan finds it.
		host.cameraAccessPoint("Dallevio_HD0001", "10:2d:96:00:00:04");
		chooseType(host, R.id.rb_hd);
		assertTrue(host.describe(), host.waitFor(() -> host.dialogItems().contains("Dallevio_HD0001"), 5000));
		host.cameraReachable(false); // out of reach once chosen: the phone stays on its home Wi-Fi
		host.clickDialogItem("Dallevio_HD0001");
		assertNotNull(host.waitForScreen(ConnectionActivity.class, 3000));
		host.click(R.id.disconnect_btn);
		WifiManager wifi = (WifiManager) host.app.getSystemService(android.content.Context.WIFI_SERVICE);
		// Disconnecting must leave HomeNet among the configured networks and enabled; SSIDs are
		// stored with their quotes.
		assertTrue(host.describe(), host.waitFor(() -> wifi.getConfiguredNetworks().stream()
				.anyMatch(c -> "\"HomeNet\"".equals(c.SSID) && shadowOf(wifi).isNetworkEnabled(c.networkId)), 3000));
	}

	@Test
	public void j54_noWifiCameraFoundOffersScanAgainOrHelp() throws Exception {
		AppHost host = home();
		// Only home Wi-Fi is visible, so the HD scan finds no camera, and Scan again shows the
		// same result before help is chosen.
		host.homeWifi();
		chooseType(host, R.id.rb_hd);
		String none = host.app.getString(R.string.no_wifi_camera_found);
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(none), 5000));
		host.clickDialogButton(host.app.getString(R.string.label_scan_again));
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains(none), 5000));
		host.clickDialogButton(host.app.getString(R.string.label_help_hd_reset));
		assertNotNull(host.describe(), host.waitForScreen(WifiHelpMePairActivity.class, 3000));
	}

	@Test
	public void j56_disconnectionScreenReconnects() throws Exception {
		AppHost host = home();
		assertTrue(host.describe(), host.connectCamera(4));
		host.cameraReachable(false);
		assertNotNull(host.waitForScreen(ConnectionActivity.class, 3000));
		// The disconnection screen names the camera it would reconnect to.
		assertTrue(host.describe(), host.describe().contains("Reconnect Dallevio_HD0001"));
		assertFalse(SidekickApp.getApplication().isHeadsetConnected());
		host.cameraReachable(true);
		host.click(R.id.connect_again_btn);
		assertTrue(host.describe(), host.waitFor(() -> host.dialogItems().contains("Dallevio_HD0001"), 3000));
		host.clickDialogItem("Dallevio_HD0001");
		assertTrue(host.describe(), host.waitFor(() -> host.current() instanceof HomeScreenActivity && ready(), 15000));
	}

	@Test
	public void j56_changeDeviceOrQuit() throws Exception {
		AppHost host = home();
		assertTrue(host.describe(), host.connectCamera(4));
		host.cameraReachable(false);
		assertNotNull(host.waitForScreen(ConnectionActivity.class, 3000));
		host.click(R.id.change_device_btn);
		assertNotNull(host.waitForScreen(ChooseDeviceTypeActivity.class, 3000));
		// Change device clears the stored headset, and backing out to Home leaves device type 0.
		assertEquals(null, DallevioPreferenceManager.getConnectedHeadset());
		host.current().onBackPressed();
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 3000));
		assertEquals(0, DallevioPreferenceManager.getDallevioDeviceType());
		host.cameraReachable(true);
		assertTrue(host.describe(), host.connectCamera(4));
		host.cameraReachable(false);
		assertNotNull(host.waitForScreen(ConnectionActivity.class, 3000));
		// Quit disconnects but keeps device type 4 stored, unlike Change device.
		host.click(R.id.quit_btn);
		assertNotNull(host.describe(), host.waitForScreen(HomeScreenActivity.class, 3000));
		assertFalse(SidekickApp.getApplication().isConnected());
		assertEquals(4, DallevioPreferenceManager.getDallevioDeviceType());
	}

	@Test
	public void j57_leaveCameraWifiForReplay() throws Exception {
		AppHost host = new AppHost();
		String me = AppHost.otherUser("cam57@example.com", "Cam", "Owner");
		AppHost.broadcast(me, "Lake tour", "e");
		// A broadcast by this account is made and stopped before the app starts, so it appears as
		// a replay once the user signs in.
		AppHost.call(me, JSONBuilder.buildJsonStopBroadcast(new String[0], me, null));
		host.startToHome();
		assertTrue(host.signIn(me, "Cam", "Owner"));
		host.click(R.id.btn_my_video);
		assertTrue(host.describe(), host.connectCamera(4));
		host.click(R.id.clickme);
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("Lake tour"), 5000));
		GridView gallery = (GridView) host.find(R.id.replayGallery);
		// Opening a replay while on the HD camera's Wi-Fi goes through the disconnect screen
		// first.
		gallery.performItemClick(null, 0, 0);
		assertNotNull(host.waitForScreen(HDDisconnectForInternetActivity.class, 3000));
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.disconnecting_hd)));
		assertNotNull(host.describe(), host.waitForScreen(ReplayActivity.class, 5000));
		// Afterwards the camera is dropped and a network is available for playback.
		assertFalse(DallevioWifiUtility.isConnectedToDallevioDevice());
		assertFalse(SidekickApp.getApplication().isConnected());
		assertTrue(SidekickApp.getApplication().isNetworkAvailable());
	}

	@Test
	public void j57_helpFromMenuLeavesCameraWifi() throws Exception {
		AppHost host = home();
		assertTrue(host.describe(), host.connectCamera(4));
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED)); // the phone has no mobile data
		// With no mobile data, Help asks to leave the camera's Wi-Fi, and OK then opens the help
		// link.
		host.click(R.id.navHelp);
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.disconnect_lxhd_msg)));
		host.clickDialogButton(host.app.getString(R.string.OK));
		assertEquals(host.app.getString(R.string.android_help_url), host.external.get(host.external.size() - 1).getDataString());
		host.run(1000);
		// One second later the camera's Wi-Fi has been left and a network is available.
		assertFalse(DallevioWifiUtility.isConnectedToDallevioDevice());
		assertTrue(SidekickApp.getApplication().isNetworkAvailable());
		assertTrue(host.describe(), host.current() instanceof HomeScreenActivity); // no "Not connected / Reconnect" screen: the user chose it
	}
}
