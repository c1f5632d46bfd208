package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The named places of places.tsv and the stand-ins for the Google web APIs the app calls:
 * place autocomplete and details, reverse geocoding (nearest place) and directions (great-circle
 * distance, driven at an average speed).
 */
final class Places {
	static final double KM_PER_DEGREE = 111.195;
	private static final double AVERAGE_KMH = 50;
	private static final double GEOCODE_MAX_KM = 50;

	static final class Place {
		final String id, name, street, city, country;
		final double lat, lng;

		Place(String id, String[] f) {
			this.id = id;
			name = f[0];
			street = f[1];
			city = f[2];
			country = f[3];
			lat = Double.parseDouble(f[4]);
			lng = Double.parseDouble(f[5]);
		}

		String address() {
			return street + ", " + city + ", " + country;
		}
	}

	final List<Place> all = new ArrayList<>();

	/**
	 * Reads places.tsv from the class path.
	 */
	Places() {
		InputStream in = Places.class.getResourceAsStream("places.tsv");
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null; ) {
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					all.add(new Place("place" + (all.size() + 1), line.split("\t")));
			}
			r.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	Place byName(String name) {
		for (Place p : all)
			if (p.name.equalsIgnoreCase(name))
				return p;
		return null;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** "lat,lng", or the name of a known place; null when it is neither. */
	private double[] point(String s) {
		if (s == null)
			return null;
		String[] f = s.split(",");
		try {
			if (f.length == 2)
				return new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
		} catch (NumberFormatException ignore) {
		}
		Place p = byName(s.trim());
		return p == null ? null : new double[] {p.lat, p.lng};
	}

	ObjectNode autocomplete(String input, String location) {
		String needle = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		List<Place> found = new ArrayList<>();
		for (Place p : all)
			if (!needle.isEmpty() && (p.name + ", " + p.address()).toLowerCase(Locale.ROOT).contains(needle))
				found.add(p);
		final double[] near = point(location);
		if (near != null)
			found.sort(Comparator.comparingDouble(p -> km(near[0], near[1], p.lat, p.lng)));
		ObjectNode o = Store.JSON.createObjectNode();
		ArrayNode predictions = o.putArray("predictions");
		for (Place p : found) {
			ObjectNode pr = predictions.addObject();
			pr.put("description", p.name + ", " + p.address());
			pr.put("place_id", p.id);
		}
		o.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
		return o;
	}

	ObjectNode details(String placeId) {
		ObjectNode o = Store.JSON.createObjectNode();
		for (Place p : all) {
			if (p.id.equals(placeId)) {
				ObjectNode r = o.putObject("result");
				r.put("place_id", p.id);
				r.put("name", p.name);
				r.put("formatted_address", p.address());
				ObjectNode g = r.putObject("geometry");
				latLng(g.putObject("location"), p.lat, p.lng);
				ObjectNode v = g.putObject("viewport");
				latLng(v.putObject("northeast"), p.lat + 0.005, p.lng + 0.005);
				latLng(v.putObject("southwest"), p.lat - 0.005, p.lng - 0.005);
				o.put("status", "OK");
				return o;
			}
		}
		o.put("status", "NOT_FOUND");
		return o;
	}

	/** Reverse geocoding: the address of the nearest place within GEOCODE_MAX_KM. */
	ObjectNode geocode(String latlng) {
		ObjectNode o = Store.JSON.createObjectNode();
		ArrayNode results = o.putArray("results");
		double[] at = point(latlng);
		Place best = null;
		if (at != null)
			for (Place p : all)
				if (best == null || km(at[0], at[1], p.lat, p.lng) < km(at[0], at[1], best.lat, best.lng))
					best = p;
		if (best == null || km(at[0], at[1], best.lat, best.lng) > GEOCODE_MAX_KM) {
			o.put("status", at == null ? "INVALID_REQUEST" : "ZERO_RESULTS");
			return o;
		}
		ObjectNode r = results.addObject();
		r.put("formatted_address", best.address());
		r.put("place_id", best.id);
		ArrayNode comps = r.putArray("address_components");
		component(comps, best.street, "route");
		component(comps, best.city, "locality");
		component(comps, best.country, "country");
		latLng(r.putObject("geometry").putObject("location"), best.lat, best.lng);
		o.put("status", "OK");
		return o;
	}

	ObjectNode directions(String origin, String destination) {
		ObjectNode o = Store.JSON.createObjectNode();
		ArrayNode routes = o.putArray("routes");
		double[] a = point(origin), b = point(destination);
		if (a == null || b == null) {
			o.put("status", "NOT_FOUND");
			return o;
		}
		double km = km(a[0], a[1], b[0], b[1]);
		int seconds = (int) Math.round(km / AVERAGE_KMH * 3600);
		ObjectNode leg = routes.addObject().putArray("legs").addObject();
		ObjectNode d = leg.putObject("distance");
		d.put("value", (int) Math.round(km * 1000));
		d.put("text", String.format(Locale.ROOT, "%.1f km", km));
		ObjectNode t = leg.putObject("duration");
		t.put("value", seconds);
		t.put("text", (seconds + 59) / 60 + " mins");
		latLng(leg.putObject("start_location"), a[0], a[1]);
		latLng(leg.putObject("end_location"), b[0], b[1]);
		o.put("status", "OK");
		return o;
	}

	private static void component(ArrayNode comps, String name, String type) {
		ObjectNode c = comps.addObject();
		c.put("long_name", name);
		c.put("short_name", name);
		c.putArray("types").add(type);
	}

	private static void latLng(ObjectNode o, double lat, double lng) {
		o.put("lat", lat);
		o.put("lng", lng);
	}
}
