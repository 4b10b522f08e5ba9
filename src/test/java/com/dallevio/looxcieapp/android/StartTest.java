/*
 * Checks the first run of the app: a start shows the license dialog, accepting it and answering
 * "No" to the next dialog leads to Home. One test expects Home to list a stream broadcast
 * beforehand. The other points the control server at an address it cannot reach and expects Home
 * to open anyway.
 */
package com.dallevio.looxcieapp.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J-01: the start, from the launcher through the EULA and the getting-started question to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void j01_startAcceptEulaAndReachHome() throws Exception {
		AppHost host = new AppHost();
		// Another user's broadcast exists before the app starts, so Home has "Morning ride" to
		// list once its gallery loads.
		AppHost.broadcast(AppHost.otherUser("ann@example.com", "Ann", "Lee"), "Morning ride", "e");
		host.start();
		// describe() is passed as the failure message, so a failed check prints what the screen
		// showed.
		assertTrue(host.describe(), host.describe().contains("License agreement"));
		host.clickDialogButton("Accept");
		host.clickDialogButton("No");
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 5000));
		assertTrue(host.describe(), host.waitFor(() -> host.describe().contains("Morning ride"), 5000));
	}

	@Test
	public void j01_unreachableControlServerGoesOnOffline() throws Exception {
		AppHost host = new AppHost();
		// Set before start() so the first connection attempt already uses this address; the
		// isConnectedToCS check below proves it does not connect.
		DallevioPreferenceManager.setPreferedControlServerURL("http://127.0.0.1:9/DallevioServer/control");
		host.start();
		host.clickDialogButton("Accept");
		host.clickDialogButton("No");
		assertNotNull(host.waitForScreen(HomeScreenActivity.class, 5000));
		// Runs the app for a second so the failed attempt has time to settle before the checks.
		host.run(1000);
		assertFalse(DallevioServiceConnection.getInstance().isConnectedToCS());
		assertFalse(host.describe(), host.describe().contains("No videos found."));
	}
}
