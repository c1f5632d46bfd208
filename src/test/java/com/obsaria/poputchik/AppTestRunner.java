package com.obsaria.poputchik;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Plays the phone's surroundings: the app's host settings and twitter4j's endpoints point at the
 * replacement backend on a free port of this machine before any Application starts; AppTest
 * starts the backend there.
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
					// twitter4j's endpoints (its configuration reads the twitter4j.* system properties)
					System.setProperty("twitter4j.oauth.requestTokenURL", url + "/oauth/request_token");
					System.setProperty("twitter4j.oauth.authorizationURL", url + "/oauth/authorize");
					System.setProperty("twitter4j.oauth.authenticationURL", url + "/oauth/authenticate");
					System.setProperty("twitter4j.oauth.accessTokenURL", url + "/oauth/access_token");
					System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
				} catch (IOException e) {
					throw new InitializationError(e);
				}
			}
		}
	}
}
