// Stand-in for the Facebook SDK 3.x (the Graph API; not available here): the answer to a request.
package com.facebook;

public class Response {
	Response() {
	}

	/** Null: the stand-in's requests all succeed. */
	public FacebookRequestError getError() {
		return null;
	}
}
