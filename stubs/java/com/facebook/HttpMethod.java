// Stand-in for the Facebook SDK 3.x (the Graph API; not available here): the method of a request.
package com.facebook;

public enum HttpMethod {
	POST
}
