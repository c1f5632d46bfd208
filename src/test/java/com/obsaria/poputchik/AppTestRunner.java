package com.obsaria.poputchik;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubserver.Server;

/**
 * Plays the phone's surroundings: one replacement backend on this machine for the whole run,
 * and the app's host settings pointed at it before any Application starts.
 */
public class AppTestRunner extends RobolectricTestRunner {
	private static Server sServer;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startBackend();
	}

	static synchronized String startBackend() {
		if (sServer == null) {
			sServer = Server.start();
			System.setProperty("poputchik.server_url", sServer.getBaseUrl());
			System.setProperty("poputchik.image_host", sServer.getBaseUrl());
			System.setProperty("poputchik.google_api", sServer.getBaseUrl());
		}
		return sServer.getBaseUrl();
	}
}
