// Stand-in for Google Play services analytics (not available here): builds hits as maps of
// Measurement Protocol parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> mParams = new HashMap<String, String>();

		HitBuilder(String hitType) {
			mParams.put("&t", hitType);
		}

		void set(String name, String value) {
			if (value != null) {
				mParams.put(name, value);
			}
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	/** A null category, action or label is left out. */
	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			set("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			set("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			set("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			set("&ev", Long.toString(value));
			return this;
		}
	}
}
