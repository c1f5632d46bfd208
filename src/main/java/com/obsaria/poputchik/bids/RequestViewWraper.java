/*
 * One list row: a request row, or a section title row when the request is null.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.db.Request;

public class RequestViewWraper {
	private Request _request;
	private String _title;



	public RequestViewWraper(Request refWelle, String title) {
		_request = refWelle;
		_title = title;
	}



	/**
	 * A title row is marked only by a null request; the title string is not checked.
	 */
	public boolean isTitle() {
		return _request == null;
	}



	public Request getRequest() {
		return _request;
	}



	public String getTitle() {
		return _title;
	}
}
