/*
 * A Jackson-mapped record of one event route search: start and end coordinates, the resolved
 * address, a type and its creation time. Items are ordered with CURRENT_LOCATION first, then
 * ROUTE, then all others by creation time, newest first. The nested map and list types group items
 * under an Integer key.
 */
package com.obsaria.poputchik.ui.events;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.fun.FunList;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;
import java.util.HashMap;

public class SearchHistoryItem implements Comparable<SearchHistoryItem> {
	public static final Comparator<SearchHistoryItem> COMPARATOR = new Comparator<SearchHistoryItem>() {
		@Override
		public int compare(SearchHistoryItem lhs, SearchHistoryItem rhs) {
			return lhs.compareTo(rhs);
		}
	};

	public static class SearchHistoryItemMap extends HashMap<Integer, SearchHistoryItemList> {
	}

	public static class SearchHistoryItemList extends FunList<SearchHistoryItem> {
	}

	public enum Type {
		CURRENT_LOCATION {
			@Override
			public int getTitleStringId() {
				return R.string.event_current_location;
			}
		},
		ROUTE {
			@Override
			public int getTitleStringId() {
				return R.string.your_route;
			}
		},
		HISTORY {
			@Override
			public int getTitleStringId() {
				return R.string.event_search_history;
			}
		},
		INCORRECT {
			@Override
			public int getTitleStringId() {
				return R.string.unresolved_address;
			}
		};

		public abstract int getTitleStringId();
	}

	/**
	 * JSON property names differ from the field names, so the serialized form depends on these
	 * annotations.
	 */
	@JsonProperty("id")
	private int eventId;
	@JsonProperty("s_lat")
	private double sLat;
	@JsonProperty("s_lng")
	private double sLng;
	@JsonProperty("e_lat")
	private double eLat;
	@JsonProperty("e_lng")
	private double eLng;
	@JsonProperty("address")
	private String mAddress;
	@JsonProperty("type")
	private Type mType;
	@JsonProperty("created_at")
	private long mCreatedAt;

	/**
	 * No-argument constructor, as used by Jackson to create instances.
	 */
	public SearchHistoryItem() {

	}

	/**
	 * Stamps the creation time, which orders HISTORY and INCORRECT items.
	 */
	public SearchHistoryItem(int eventId, LatLng s, LatLng e, String address, Type type) {
		this.eventId = eventId;
		sLat = s.latitude;
		sLng = s.longitude;
		eLat = e.latitude;
		eLng = e.longitude;

		mAddress = address;
		mType = type;

		mCreatedAt = System.currentTimeMillis();
	}

	public LatLng startPoint() {
		return new LatLng(sLat, sLng);
	}

	public LatLng endPoint() {
		return new LatLng(eLat, eLng);
	}

	public int getEventId() {
		return eventId;
	}

	public String getAddress() {
		return mAddress;
	}

	/**
	 * Returns the address it just assigned.
	 */
	public String setAddress(String address) {
		return mAddress = address;
	}

	public long getCreatedAt() {
		return mCreatedAt;
	}

	public Type getType() {
		return mType;
	}

	@Override
	public int compareTo(SearchHistoryItem another) {
		// Negated, so higher ranks sort first. Example: HISTORY items created at 100 and 200 put
		// the 200 item before the 100 item.
		return -getRang().compareTo(another.getRang());
	}

	private Long getRang() {
		// HISTORY, INCORRECT and a null type all rank by mCreatedAt. For any creation time below
		// Long.MAX_VALUE-1, that rank is lower than ROUTE's.
		return mType == Type.CURRENT_LOCATION ? Long.MAX_VALUE
				: mType == Type.ROUTE ? Long.MAX_VALUE - 1
				: mCreatedAt;
	}
}
