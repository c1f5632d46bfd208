// Stand-in for the Facebook SDK 3.x (the Graph API; not available here): the error of a request. The
// stand-in's requests all succeed, so none is made.
package com.facebook;

public class FacebookRequestError {
	private FacebookRequestError() {
	}
}
