package com.evbelio.app;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.Host;
import standin.ShadowNvcP2PComm;

/** Every job test runs the app under Robolectric with the back-end and camera stand-ins fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startHost() throws Exception {
		Host.start();
		BackendServer.reset();
	}

	@After
	public void stopCameras() {
		ShadowNvcP2PComm.reset();
	}
}
