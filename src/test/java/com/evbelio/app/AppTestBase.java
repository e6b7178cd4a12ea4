package com.evbelio.app;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenvonia.p2pComm.P2PCamMng;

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

	/** The app's services and camera list end with the test, as with the app's process. */
	@After
	public void endProcess() {
		Host.stop();
		P2PCamMng.DestoryCamMng();
		ShadowNvcP2PComm.reset();
	}
}
