/*
 * Sends a GET search for routes near a start and an end point, read as a Route list. The
 * constructor splits each LatLng into separate boxed longitude and latitude fields, and getUrl
 * passes them together with the filter and paging values as query parameters. The getters rebuild
 * the points from those fields.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;
import com.google.android.gms.maps.model.LatLng;

public class FindNearestRoutesRequest extends PRequestBase<RouteListResponse> {

	/**
	 * Start (a) and end (b) coordinates are boxed, so an absent point leaves them null.
	 */
	private Double palon;
	private Double palat;

	private Double pblon;
	private Double pblat;

	private Boolean isFooter;

	private String date;

	private String dates;

	private Integer per;

	private Integer page;

	private Float radius;

	private Integer eventId;

	public FindNearestRoutesRequest(LatLng spoint, LatLng epoint,
			Boolean isFooter, String date, String dates, Integer page,
			Integer per, Float radius, Integer eventId) {
		super(RouteListResponse.class);
		// Each point sets both of its fields or neither, so the point getters below see either a
		// full pair or nothing.
		if (spoint != null){
			this.palon = spoint.longitude;
			this.palat = spoint.latitude;
		}
		if (epoint != null){
			this.pblon = epoint.longitude;
			this.pblat = epoint.latitude;
		}
		this.isFooter = isFooter;
		this.date = date;
		this.dates = dates;
		this.per = per;
		this.page = page;
		this.radius = radius;
		this.eventId = eventId;
	}

	public Integer getEventId() {
		return eventId;
	}

	public boolean isFooter() {
		return isFooter;
	}

	@Override
	public String getUrl() {
		
		// Values are passed as name/value pairs in this order; point a is the start and point b
		// the end.
		String url = "/v17/routes/nearest"
				+ makeUrlParamString("point_a_lon", palon, "point_a_lat", palat,
						"point_b_lon", pblon, "point_b_lat", pblat, "is_footer", isFooter, 
						"date", date, "dates", dates, "per",
						per, "page", page, "radius", radius, "event_id", eventId);
		return url;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}
	
	public LatLng getStartPoint(){
		// Returns the start point only when both coordinates are set, otherwise null; LatLng takes
		// latitude before longitude.
		return  ((palat != null) && (palon != null)) ? new LatLng(palat, palon) : null;
	}
	
	public LatLng getEndPoint(){
		// Same rule as the start point, applied to the b coordinates.
		return  ((pblat != null) && (pblon != null)) ? new LatLng(pblat, pblon) : null;
	}

}
