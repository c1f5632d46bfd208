package com.obsaria.poputchik;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Plays the phone's surroundings: the app's host settings point at the replacement backend on a
 * free port of this machine before any Application starts; AppTest starts the backend there.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		synchronized (AppTestRunner.class) {
			if (System.getProperty("poputchik.backend_port") == null) {
				try (ServerSocket socket = new ServerSocket(0)) {
					String url = "http://127.0.0.1:" + socket.getLocalPort();
					System.setProperty("poputchik.backend_port", String.valueOf(socket.getLocalPort()));
					System.setProperty("poputchik.server_url", url);
					System.setProperty("poputchik.image_host", url);
					System.setProperty("poputchik.google_api", url);
				} catch (IOException e) {
					throw new InitializationError(e);
				}
			}
		}
	}
}
