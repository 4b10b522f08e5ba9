package com.dallevio.looxcieapp.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the app from its launcher, SplashActivity, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost().start();
		host.run(2000);
		System.out.println(host.describe());
	}
}
