package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * The backend's data, in memory, and the rules of every call. Not thread-safe: the server calls
 * it under its lock. Errors are thrown as ApiError (HTTP status, PErrorCodes code, message).
 */
final class Store {
	static final ObjectMapper JSON = new ObjectMapper();
	static final String GUEST_EMAIL = "anonymous@anonymous.com";
	static final String GUEST_PASSWORD = "12345";
	/** Endpoints of related routes lie this close to each other (0.1 degree). */
	private static final double RELATED_KM = 0.1 * Places.KM_PER_DEGREE;
	private static final int MAX_AVATAR_BYTES = 4 * 1024 * 1024;
	private static final String[] NETWORKS = {null, "vk", "facebook", "twitter", "google"};
	private static final String[] BRANDS = {"Audi", "BMW", "Chevrolet", "Citroen", "Daewoo", "Ford", "Honda", "Hyundai",
			"Kia", "Lada", "Mazda", "Mercedes-Benz", "Mitsubishi", "Nissan", "Opel", "Peugeot", "Renault", "Skoda",
			"Toyota", "Volkswagen", "Volvo"};
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	static final class ApiError extends RuntimeException {
		final int status, code;

		ApiError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	static final class User {
		int id, gender = -1, drivingAge = -1;
		String email, password, name = "", phone = "", about = "", avatar, birthday, regId;
		long lastSignIn;
		Integer invitedBy;
		final String[] social = new String[NETWORKS.length + 1];
		final Map<String, String> snTokens = new HashMap<>();
		final Map<String, Set<String>> friends = new HashMap<>();
		final List<Car> cars = new ArrayList<>();
	}

	static final class Car {
		int id, userId, year = -1, brandId = -1;
		String model = "";
	}

	static final class Point {
		int id, departure = -1;
		double lat, lng;
		String name = "", nameEn = "", locale;
	}

	static final class Route {
		int id, ownerId, duration = -1, seats = 1, cost;
		String name = "", comment = "", date, dates = "", zone = "UTC";
		boolean visible, regular, footer, deleted;
		Integer eventId;
		long createdAt;
		List<Point> points = new ArrayList<>();
		final List<Integer> companions = new ArrayList<>();
		/** Former companions, removed by the owner or gone by themselves. */
		final Set<Integer> removed = new HashSet<>();
		final Set<Integer> subscribers = new HashSet<>();
		/** Users who cleared this route from their archive. */
		final Set<Integer> cleared = new HashSet<>();
	}

	static final class Req {
		int id, from, to, routeId, status;
		String fromComment = "", toComment = "";
		long createdAt;
	}

	/** A like, or a feedback when text is set. */
	static final class Like {
		int id, userId, authorId;
		String text;
		long createdAt;
	}

	static final class Msg {
		int id, from, to;
		String text;
		boolean delivered;
		long createdAt;
		final Set<Integer> hiddenFor = new HashSet<>();
	}

	static final class Event {
		int id;
		String name, address, desc, image;
		List<String> tags;
		double lat, lng;
		long start, end, createdAt;
		final Set<Integer> subscribers = new LinkedHashSet<>();
	}

	static final class EventMsg {
		int id, eventId, authorId;
		Integer toUserId;
		String text;
		long createdAt;
	}

	static final class Note {
		int id, userId, type, category, objectId, subobjectId;
		String content, avatar, userName;
		long createdAt;
		Long readAt;
	}

	private int seq;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<Integer, Route> routes = new LinkedHashMap<>();
	private final Map<Integer, Req> requests = new LinkedHashMap<>();
	private final Map<Integer, Like> likes = new LinkedHashMap<>();
	private final Map<Integer, Msg> messages = new LinkedHashMap<>();
	private final Map<Integer, Event> events = new LinkedHashMap<>();
	private final Map<Integer, EventMsg> eventMessages = new LinkedHashMap<>();
	private final Map<Integer, Note> notes = new LinkedHashMap<>();
	/** Image bytes by the path the app loads them from (no leading slash). */
	final Map<String, byte[]> images = new HashMap<>();

	/** Seeds the guest account and the events (the app cannot create events). */
	Store(Places places) {
		newUser(GUEST_EMAIL, GUEST_PASSWORD);
		long day = 24 * 3600 * 1000L, now = now();
		seedEvent(places, "Moscow Marathon", "Luzhniki Stadium", now + 10 * day, 6, "The city marathon: 42 km through the centre of Moscow.", "sport", "running");
		seedEvent(places, "Book Fair", "VDNKh", now + 3 * day, 9, "Publishers, authors and readers meet at the yearly book fair.", "books", "fair");
		seedEvent(places, "White Nights Festival", "Palace Square", now + 20 * day, 5, "Concerts on the square through the white night.", "music", "festival");
		seedEvent(places, "Winter Jazz Evening", "Gorky Park", now - 30 * day, 4, "Jazz bands on the open-air stage of the park.", "music", "jazz");
	}

	private void seedEvent(Places places, String name, String placeName, long start, int hours, String desc, String... tags) {
		Places.Place p = places.byName(placeName);
		Event e = new Event();
		e.id = ++seq;
		e.name = name;
		e.address = p.name + ", " + p.address();
		e.lat = p.lat;
		e.lng = p.lng;
		e.desc = desc;
		e.tags = java.util.Arrays.asList(tags);
		e.start = start;
		e.end = start + hours * 3600 * 1000L;
		e.createdAt = now();
		e.image = "images/events/" + e.id + ".png";
		images.put(e.image, picture(Color.getHSBColor(e.id * 0.17f, 0.5f, 0.85f)));
		events.put(e.id, e);
	}

	private static byte[] picture(Color color) {
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 320, 180);
		g.setColor(color.darker());
		g.fillRect(0, 120, 320, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- auth

	User auth(String token) {
		Integer id = token == null ? null : tokens.get(token);
		if (id == null)
			throw new ApiError(401, 2, "User is not logged in");
		return users.get(id);
	}

	void expireTokens() {
		tokens.clear();
	}

	ObjectNode login(String email, String password) {
		User u = byEmail(email);
		if (u == null || !u.password.equals(password))
			throw new ApiError(403, 1, "Wrong e-mail or password");
		return session(u);
	}

	ObjectNode signup(String email, String password) {
		if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty())
			throw new ApiError(400, 10, "Not a valid e-mail or password");
		if (byEmail(email) != null)
			throw new ApiError(409, 7, "A user with this e-mail already exists");
		return session(newUser(email.trim(), password));
	}

	/**
	 * The social network token identifies the account: the one that logged in or linked with it
	 * before, else a new account made from the profile sent. Registered users among the new
	 * user's friends (by their linked network id) are told, and the first becomes the inviter.
	 */
	ObjectNode loginBySocialNetwork(JsonNode b) {
		String sn = str(b, "sn"), token = str(b, "token");
		int net = network(sn);
		if (token == null || token.isEmpty())
			throw new ApiError(400, 13, "No social network token");
		for (User u : users.values())
			if (token.equals(u.snTokens.get(sn)))
				return session(u);
		User u = newUser(null, null);
		String first = str(b, "first_name"), last = str(b, "last_name"), name = str(b, "name");
		u.name = name != null && !name.isEmpty() ? name : ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
		Integer sex = num(b, "sex");
		u.gender = sex != null && (sex == 0 || sex == 1) ? sex : -1;
		Long birthday = parseDate(str(b, "bdate"));
		u.birthday = birthday == null ? null : iso(birthday);
		u.snTokens.put(sn, token);
		for (JsonNode f : b.path("friends")) {
			String friendId = f.path("id").asText();
			for (User o : new ArrayList<>(users.values())) {
				if (o != u && friendId.equals(o.social[net])) {
					if (u.invitedBy == null)
						u.invitedBy = o.id;
					friendJoined(o, u);
				}
			}
		}
		return session(u);
	}

	void logout(String token) {
		tokens.remove(token);
	}

	void remindPassword(String email) {
		if (byEmail(email) == null)
			throw new ApiError(404, 17, "No user with this e-mail");
	}

	private ObjectNode session(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		u.lastSignIn = now();
		ObjectNode o = JSON.createObjectNode();
		o.put("token", token);
		o.set("user", user(u, u, true));
		return o;
	}

	private User newUser(String email, String password) {
		User u = new User();
		u.id = ++seq;
		u.email = email;
		u.password = password;
		users.put(u.id, u);
		return u;
	}

	private User byEmail(String email) {
		for (User u : users.values())
			if (u.email != null && email != null && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	// ---------------------------------------------------------------- users

	ObjectNode profile(User me, int id) {
		return user(user(id), me, true);
	}

	ObjectNode updateUser(User me, int id, JsonNode b) {
		if (id != me.id)
			throw new ApiError(403, 13, "Only your own profile can be changed");
		if (b.hasNonNull("mobile_phone"))
			me.phone = str(b, "mobile_phone");
		if (b.hasNonNull("name"))
			me.name = str(b, "name");
		if (b.hasNonNull("birthday"))
			me.birthday = str(b, "birthday");
		if (b.hasNonNull("gender"))
			me.gender = num(b, "gender");
		if (b.hasNonNull("driving_age"))
			me.drivingAge = num(b, "driving_age");
		if (b.hasNonNull("about"))
			me.about = str(b, "about");
		String image = str(b, "base64_image");
		if (image != null) {
			if (me.avatar != null)
				images.remove(me.avatar);
			me.avatar = null;
			if (!image.isEmpty()) {
				byte[] bytes;
				try {
					bytes = Base64.getMimeDecoder().decode(image);
				} catch (IllegalArgumentException e) {
					throw new ApiError(400, 13, "The avatar is not valid base64");
				}
				if (bytes.length > MAX_AVATAR_BYTES)
					throw new ApiError(413, 15, "The avatar is too big");
				boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
				me.avatar = "images/avatars/" + me.id + "_" + (++seq) + (jpeg ? ".jpg" : ".png");
				images.put(me.avatar, bytes);
			}
		}
		for (JsonNode c : b.path("user_cars_attributes")) {
			Car car = null;
			for (Car mine : me.cars)
				if (c.hasNonNull("id") && mine.id == c.get("id").asInt())
					car = mine;
			if (car == null) {
				car = new Car();
				car.id = ++seq;
				car.userId = me.id;
				me.cars.add(car);
			}
			if (c.hasNonNull("year"))
				car.year = c.get("year").asInt();
			if (c.hasNonNull("brand_id"))
				car.brandId = c.get("brand_id").asInt();
			if (c.hasNonNull("model_name"))
				car.model = c.get("model_name").asText();
		}
		return user(me, me, true);
	}

	ArrayNode invitedUsers(User me, int id) {
		user(id);
		List<User> l = new ArrayList<>();
		for (User u : users.values())
			if (u.invitedBy != null && u.invitedBy == id)
				l.add(u);
		return users(l, me);
	}

	ObjectNode linkNetwork(User me, String sn, String snToken, String snId) {
		int net = network(sn);
		if (snId == null || snId.isEmpty())
			throw new ApiError(400, 13, "No social network id");
		me.social[net] = snId;
		if (snToken != null)
			me.snTokens.put(sn, snToken);
		for (User o : users.values()) {
			Set<String> f = o.friends.get(sn);
			if (o != me && f != null && f.contains(snId)) {
				if (me.invitedBy == null)
					me.invitedBy = o.id;
				friendJoined(o, me);
			}
		}
		return user(me, me, true);
	}

	ObjectNode unlinkNetwork(User me, String sn) {
		me.social[network(sn)] = null;
		me.snTokens.remove(sn);
		return user(me, me, true);
	}

	/** Keeps the friend list; friends already registered (by linked network id) are announced. */
	void importFriends(User me, String sn, JsonNode friends) {
		int net = network(sn);
		Set<String> ids = new HashSet<>();
		for (JsonNode f : friends)
			ids.add(f.path("id").asText());
		me.friends.put(sn, ids);
		for (User o : users.values())
			if (o != me && o.social[net] != null && ids.contains(o.social[net]))
				friendJoined(me, o);
	}

	private void friendJoined(User told, User friend) {
		notify(told.id, 13, friend.id, 0, friend, "Your friend is here:");
	}

	ObjectNode like(User me, int id) {
		User u = user(id);
		if (u == me)
			throw new ApiError(400, 16, "You cannot like yourself");
		Like l = myLike(me, id, false);
		if (l == null) {
			l = new Like();
			l.id = ++seq;
			l.userId = id;
			l.authorId = me.id;
			l.createdAt = now();
			likes.put(l.id, l);
			notify(id, 11, l.id, 0, me, nameOf(me) + " likes you");
		}
		return like(l, me);
	}

	void unlike(User me, int id) {
		Like l = myLike(me, id, false);
		if (l != null)
			likes.remove(l.id);
	}

	void regId(User me, String regId) {
		me.regId = regId;
	}

	void deleteCar(User me, int id) {
		if (!me.cars.removeIf(c -> c.id == id))
			throw new ApiError(404, 13, "No such car");
	}

	ArrayNode carBrands() {
		ArrayNode a = JSON.createArrayNode();
		for (int i = 0; i < BRANDS.length; i++)
			a.addObject().put("id", i + 1).put("name", BRANDS[i]);
		return a;
	}

	// ---------------------------------------------------------------- routes

	ObjectNode createRoute(User me, JsonNode b) {
		Route r = new Route();
		r.id = ++seq;
		r.ownerId = me.id;
		r.createdAt = now();
		if (b.hasNonNull("timezone"))
			r.zone = zone(str(b, "timezone")).getId();
		Integer eventId = num(b, "event_id");
		if (eventId != null) {
			event(eventId).subscribers.add(me.id);
			r.eventId = eventId;
		}
		applyRoute(r, b);
		routes.put(r.id, r);
		for (Route other : related(r))
			notify(other.ownerId, 6, other.id, r.id, me, "A matching route: " + title(r));
		return route(r, me);
	}

	ObjectNode updateRoute(User me, int id, JsonNode b) {
		Route r = myRoute(me, id);
		applyRoute(r, b);
		return route(r, me);
	}

	void deleteRoute(User me, int id) {
		Route r = myRoute(me, id);
		r.deleted = true;
		requests.values().removeIf(q -> q.routeId == id && q.status == 0);
	}

	private void applyRoute(Route r, JsonNode b) {
		if (b.has("route_points_attributes")) {
			List<Point> points = new ArrayList<>();
			for (JsonNode p : b.get("route_points_attributes")) {
				Point pt = new Point();
				int id = p.path("id").asInt(0);
				pt.id = id > 0 && r.points.stream().anyMatch(o -> o.id == id) ? id : ++seq;
				pt.lat = p.path("latitude").asDouble();
				pt.lng = p.path("longitude").asDouble();
				pt.departure = p.path("departure").asInt(-1);
				pt.name = p.path("name").asText("");
				pt.nameEn = p.path("name_en").asText("");
				pt.locale = str(p, "locale");
				points.add(pt);
			}
			if (points.size() < 2)
				throw new ApiError(400, 13, "A route needs a start and an end point");
			r.points = points;
		} else if (r.points.isEmpty())
			throw new ApiError(400, 13, "A route needs a start and an end point");
		if (b.hasNonNull("name"))
			r.name = str(b, "name");
		if (b.hasNonNull("comment"))
			r.comment = str(b, "comment");
		if (b.hasNonNull("visible"))
			r.visible = b.get("visible").asBoolean();
		if (b.hasNonNull("regular"))
			r.regular = b.get("regular").asBoolean();
		if (b.hasNonNull("is_footer"))
			r.footer = b.get("is_footer").asBoolean();
		if (b.has("date"))
			r.date = str(b, "date");
		if (b.hasNonNull("dates"))
			r.dates = str(b, "dates");
		if (b.hasNonNull("duration"))
			r.duration = num(b, "duration");
		if (b.hasNonNull("seat_count"))
			r.seats = Math.max(num(b, "seat_count"), r.companions.size());
		if (b.hasNonNull("cost"))
			r.cost = num(b, "cost");
	}

	ObjectNode routeCard(User me, int id) {
		return route(route(id), me);
	}

	ArrayNode myRoutes(User me) {
		return routes(select(r -> isMine(r, me.id) && status(r, me.id) == 0, true), me);
	}

	ArrayNode archive(User me) {
		return routes(archived(me), me);
	}

	void clearArchive(User me) {
		for (Route r : archived(me))
			r.cleared.add(me.id);
	}

	private List<Route> archived(User me) {
		return select(r -> (isMine(r, me.id) || r.removed.contains(me.id)) && status(r, me.id) != 0 && !r.cleared.contains(me.id), true);
	}

	ArrayNode recentRoutes(User me, Integer startId, Integer page, Integer per) {
		return routes(page(select(r -> active(r) && (startId == null || r.id <= startId), true), per, page), me);
	}

	/**
	 * Active routes by role (is_footer), event, day (date or weekdays), sorted by the distance of
	 * their start to point A plus their end to point B. A radius (in degrees) cuts off the far
	 * ones; without one the nearest come first.
	 */
	ArrayNode nearestRoutes(User me, Map<String, String> q) {
		Double alat = dbl(q, "point_a_lat"), alng = dbl(q, "point_a_lon"), blat = dbl(q, "point_b_lat"), blng = dbl(q, "point_b_lon");
		Double radius = dbl(q, "radius");
		Boolean footer = q.get("is_footer") == null ? null : Boolean.valueOf(q.get("is_footer"));
		Integer eventId = integer(q, "event_id");
		ZoneId zone = zone(q.get("timezone"));
		Long date = parseDate(q.get("date"));
		Set<Integer> days = weekdays(q.get("dates"));
		final Map<Route, Double> distance = new HashMap<>();
		for (Route r : routes.values()) {
			if (!active(r) || footer != null && r.footer != footer || eventId != null && !eventId.equals(r.eventId))
				continue;
			if (date != null && !runsOn(r, Instant.ofEpochMilli(date).atZone(zone).toLocalDate()))
				continue;
			if (!days.isEmpty() && Collections.disjoint(routeDays(r), days))
				continue;
			double d = 0;
			if (alat != null && alng != null) {
				Point s = start(r);
				double k = Places.km(alat, alng, s.lat, s.lng);
				if (radius != null && k > radius * Places.KM_PER_DEGREE)
					continue;
				d += k;
			}
			if (blat != null && blng != null) {
				Point e = end(r);
				double k = Places.km(blat, blng, e.lat, e.lng);
				if (radius != null && k > radius * Places.KM_PER_DEGREE)
					continue;
				d += k;
			}
			distance.put(r, d);
		}
		List<Route> found = new ArrayList<>(distance.keySet());
		found.sort(Comparator.comparingDouble((Route r) -> distance.get(r)).thenComparing(r -> -r.id));
		return routes(page(found, integer(q, "per"), integer(q, "page")), me);
	}

	ArrayNode relatedRoutes(User me, int id) {
		return routes(related(route(id)), me);
	}

	/** Active routes of the other role whose start and end lie near this route's. */
	private List<Route> related(Route r) {
		return select(o -> o.ownerId != r.ownerId && o.footer != r.footer && active(o)
				&& Places.km(start(o).lat, start(o).lng, start(r).lat, start(r).lng) <= RELATED_KM
				&& Places.km(end(o).lat, end(o).lng, end(r).lat, end(r).lng) <= RELATED_KM, true);
	}

	void subscribeRoute(User me, int id, boolean on) {
		Route r = route(id);
		if (on)
			r.subscribers.add(me.id);
		else
			r.subscribers.remove(me.id);
	}

	// ---------------------------------------------------------------- requests, companions

	ObjectNode sendRequest(User me, int routeId, String comment) {
		Route r = route(routeId);
		if (!active(r))
			throw new ApiError(404, 6, "The route is no longer active");
		if (r.ownerId == me.id)
			throw new ApiError(400, 16, "You cannot ask to join your own route");
		if (r.companions.contains(me.id))
			throw new ApiError(400, 13, "You are already on this route");
		for (Req q : requests.values())
			if (q.routeId == routeId && q.from == me.id && q.status == 0)
				throw new ApiError(400, 13, "You have already asked to join this route");
		if (freeSeats(r) <= 0)
			throw new ApiError(400, 13, "There are no free seats on this route");
		Req q = new Req();
		q.id = ++seq;
		q.from = me.id;
		q.to = r.ownerId;
		q.routeId = routeId;
		q.fromComment = comment == null ? "" : comment;
		q.createdAt = now();
		requests.put(q.id, q);
		notify(r.ownerId, 1, q.id, routeId, me, nameOf(me) + " asks to join your route " + title(r));
		return request(q, me, true);
	}

	void answerRequest(User me, int id, String comment, boolean accept) {
		Req q = requests.get(id);
		if (q == null || q.to != me.id || q.status != 0)
			throw new ApiError(404, 14, "No such request");
		Route r = route(q.routeId);
		if (accept && freeSeats(r) <= 0)
			throw new ApiError(400, 13, "There are no free seats on this route");
		q.status = accept ? 1 : 2;
		q.toComment = comment == null ? "" : comment;
		if (accept) {
			r.companions.add(q.from);
			r.removed.remove(q.from);
		}
		notify(q.from, accept ? 2 : 3, q.id, r.id, me,
				nameOf(me) + (accept ? " accepted" : " declined") + " your request to join " + title(r));
	}

	void deleteRequest(User me, int id) {
		Req q = requests.get(id);
		if (q == null || q.status != 0 || q.from != me.id && q.to != me.id)
			throw new ApiError(404, 14, "No such request");
		requests.remove(id);
	}

	ArrayNode requestsOf(User me, int userId, boolean incoming) {
		user(userId);
		ArrayNode a = JSON.createArrayNode();
		for (Req q : requests.values())
			if (q.status == 0 && (incoming ? q.to : q.from) == userId)
				a.add(request(q, me, true));
		return a;
	}

	/** The owner removes a companion, or a companion leaves. */
	void deleteCompanionship(User me, int userId, int routeId) {
		Route r = route(routeId);
		if (r.ownerId != me.id && userId != me.id)
			throw new ApiError(403, 13, "Only the owner or the companion can do this");
		if (!r.companions.remove(Integer.valueOf(userId)))
			throw new ApiError(404, 4, "No such companion on this route");
		r.removed.add(userId);
	}

	// ---------------------------------------------------------------- events

	ArrayNode events(User me, Integer per, Integer page) {
		return events(page(selectEvents(e -> !outdated(e)), per, page), me);
	}

	ArrayNode myEvents(User me, boolean past, Integer per, Integer page) {
		return events(page(selectEvents(e -> e.subscribers.contains(me.id) && outdated(e) == past), per, page), me);
	}

	ObjectNode eventCard(User me, int id) {
		return event(event(id), me);
	}

	ObjectNode subscribeEvent(User me, int id, boolean on) {
		Event e = event(id);
		if (on)
			e.subscribers.add(me.id);
		else
			e.subscribers.remove(me.id);
		return event(e, me);
	}

	ArrayNode subscribers(User me, int id, Integer per, Integer page) {
		List<User> l = new ArrayList<>();
		for (int u : event(id).subscribers)
			l.add(users.get(u));
		return users(page(l, per, page), me);
	}

	/**
	 * Start id 0 anchors at the newest message. Direction 0 (newer): after the anchor (the app
	 * polls with the newest id it holds), skipping offset, or the newest limit ones for anchor 0;
	 * direction 1 (older): before the anchor, newest first, skipping offset. Answered oldest first.
	 */
	ArrayNode eventMessages(int id, int startId, int offset, int limit, int direction) {
		event(id);
		List<EventMsg> all = new ArrayList<>();
		for (EventMsg m : eventMessages.values())
			if (m.eventId == id && (direction == 0 ? startId == 0 || m.id > startId : startId == 0 || m.id < startId))
				all.add(m);
		List<EventMsg> l;
		if (direction == 0 && startId == 0)
			l = all.subList(Math.max(0, all.size() - limit), all.size());
		else if (direction == 0)
			l = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
		else {
			Collections.reverse(all);
			l = new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
			Collections.reverse(l);
		}
		ArrayNode a = JSON.createArrayNode();
		for (EventMsg m : l)
			a.add(eventMessage(m));
		return a;
	}

	ObjectNode sendEventMessage(User me, int id, String text, Integer toUserId) {
		Event e = event(id);
		if (text == null || text.trim().isEmpty())
			throw new ApiError(400, 13, "The message is empty");
		EventMsg m = new EventMsg();
		m.id = ++seq;
		m.eventId = id;
		m.authorId = me.id;
		m.toUserId = toUserId;
		m.text = text;
		m.createdAt = now();
		eventMessages.put(m.id, m);
		if (toUserId != null && toUserId != me.id && users.containsKey(toUserId))
			notify(toUserId, 18, id, m.id, me, nameOf(me) + " replied to you in the chat of " + e.name);
		return eventMessage(m);
	}

	// ---------------------------------------------------------------- messages

	ArrayNode chatList(User me, Integer per, Integer page) {
		final Map<Integer, Msg> last = new LinkedHashMap<>();
		for (Msg m : messages.values())
			if (visible(m, me))
				last.put(m.from == me.id ? m.to : m.from, m);
		List<Integer> others = new ArrayList<>(last.keySet());
		others.sort(Comparator.comparingInt((Integer u) -> -last.get(u).id));
		ArrayNode a = JSON.createArrayNode();
		for (int other : page(others, per, page)) {
			ObjectNode c = a.addObject();
			c.putArray("users").add(user(me, me, false)).add(user(users.get(other), me, false));
			c.set("last_message", message(last.get(other)));
			int unread = 0;
			for (Msg m : messages.values())
				if (m.from == other && m.to == me.id && !m.delivered && visible(m, me))
					unread++;
			c.put("unreaded_messages_count", unread);
		}
		return a;
	}

	/** Page 1 holds the newest messages; each page is answered oldest first. Read ones are marked delivered. */
	ArrayNode history(User me, int other, Integer per, Integer page) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : messages.values())
			if (visible(m, me) && (m.from == other || m.to == other))
				l.add(0, m);
		l = new ArrayList<>(page(l, per, page));
		Collections.reverse(l);
		return deliver(l, me);
	}

	ArrayNode newMessages(User me, int other) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : messages.values())
			if (visible(m, me) && m.from == other && m.to == me.id && !m.delivered)
				l.add(m);
		return deliver(l, me);
	}

	private ArrayNode deliver(List<Msg> l, User me) {
		ArrayNode a = JSON.createArrayNode();
		for (Msg m : l) {
			a.add(message(m));
			if (m.to == me.id)
				m.delivered = true;
		}
		return a;
	}

	ObjectNode sendMessage(User me, int to, String text) {
		user(to);
		if (to == me.id)
			throw new ApiError(400, 16, "You cannot write to yourself");
		if (text == null || text.trim().isEmpty())
			throw new ApiError(400, 13, "The message is empty");
		Msg m = new Msg();
		m.id = ++seq;
		m.from = me.id;
		m.to = to;
		m.text = text;
		m.createdAt = now();
		messages.put(m.id, m);
		notify(to, 7, m.id, me.id, me, nameOf(me) + ": " + text);
		return message(m);
	}

	/** Hides the message for the caller only. */
	void deleteMessage(User me, int id) {
		Msg m = messages.get(id);
		if (m == null || !visible(m, me))
			throw new ApiError(404, 13, "No such message");
		m.hiddenFor.add(me.id);
	}

	void deleteChat(User me, int other) {
		for (Msg m : messages.values())
			if (visible(m, me) && (m.from == other || m.to == other))
				m.hiddenFor.add(me.id);
	}

	private static boolean visible(Msg m, User me) {
		return (m.from == me.id || m.to == me.id) && !m.hiddenFor.contains(me.id);
	}

	// ---------------------------------------------------------------- notifications

	ArrayNode notifications(User me) {
		ArrayNode a = JSON.createArrayNode();
		List<Note> l = new ArrayList<>(notes.values());
		Collections.reverse(l);
		for (Note n : l) {
			if (n.userId != me.id)
				continue;
			a.add(note(n));
			if (n.readAt == null)
				n.readAt = now();
		}
		return a;
	}

	void deleteNotifications(User me) {
		notes.values().removeIf(n -> n.userId == me.id);
	}

	void deleteNotification(User me, int id) {
		Note n = notes.get(id);
		if (n == null || n.userId != me.id)
			throw new ApiError(404, 13, "No such notification");
		notes.remove(id);
	}

	/** Category 9 marks a friend who registered (type 13); the others keep category 0. */
	private void notify(int userId, int type, int objectId, int subobjectId, User actor, String content) {
		Note n = new Note();
		n.id = ++seq;
		n.userId = userId;
		n.type = type;
		n.category = type == 13 ? 9 : 0;
		n.objectId = objectId;
		n.subobjectId = subobjectId;
		n.content = content;
		n.avatar = actor.avatar;
		n.userName = actor.name;
		n.createdAt = now();
		notes.put(n.id, n);
	}

	// ---------------------------------------------------------------- feedbacks

	/** One feedback per author and user: writing again replaces the text. */
	ObjectNode createFeedback(User me, int userId, String text) {
		user(userId);
		if (userId == me.id)
			throw new ApiError(400, 16, "You cannot review yourself");
		if (text == null || text.trim().isEmpty())
			throw new ApiError(400, 13, "The review is empty");
		Like f = myLike(me, userId, true);
		if (f == null) {
			f = new Like();
			f.id = ++seq;
			f.userId = userId;
			f.authorId = me.id;
			f.createdAt = now();
			likes.put(f.id, f);
		}
		f.text = text;
		notify(userId, 5, f.id, 0, me, nameOf(me) + " wrote a review about you");
		return like(f, me);
	}

	ObjectNode updateFeedback(User me, int id, String text) {
		Like f = myFeedback(me, id);
		if (text == null || text.trim().isEmpty())
			throw new ApiError(400, 13, "The review is empty");
		f.text = text;
		return like(f, me);
	}

	void deleteFeedback(User me, int id) {
		likes.remove(myFeedback(me, id).id);
	}

	private Like myFeedback(User me, int id) {
		Like f = likes.get(id);
		if (f == null || f.text == null || f.authorId != me.id)
			throw new ApiError(404, 13, "No such review");
		return f;
	}

	private Like myLike(User me, int userId, boolean feedback) {
		for (Like l : likes.values())
			if (l.authorId == me.id && l.userId == userId && (l.text != null) == feedback)
				return l;
		return null;
	}

	// ---------------------------------------------------------------- JSON of the models

	private ObjectNode user(User u, User viewer, boolean full) {
		ObjectNode o = JSON.createObjectNode();
		o.put("id", u.id);
		o.put("name", u.name);
		o.put("gender", u.gender);
		o.put("driving_age", u.drivingAge);
		o.put("about", u.about);
		o.put("mobile_phone", u.phone);
		o.put("sms_activated", false);
		if (u.avatar != null)
			o.put("avatar_url", u.avatar);
		if (u.birthday != null)
			o.put("birthday", u.birthday);
		if (u.lastSignIn > 0)
			o.put("last_sign_in_at", iso(u.lastSignIn));
		for (int net = 1; net < u.social.length; net++)
			if (u.social[net] != null)
				o.put("social_network_" + net, u.social[net]);
		ArrayNode cars = o.putArray("user_cars");
		for (Car c : u.cars) {
			ObjectNode co = cars.addObject();
			co.put("id", c.id).put("user_id", c.userId).put("year", c.year).put("brand_id", c.brandId).put("model_name", c.model);
			if (c.brandId >= 1 && c.brandId <= BRANDS.length)
				co.put("brand_name", BRANDS[c.brandId - 1]);
		}
		List<Like> ls = new ArrayList<>(), fs = new ArrayList<>();
		for (Like l : likes.values())
			if (l.userId == u.id)
				(l.text == null ? ls : fs).add(l);
		o.put("likes_count", ls.size());
		o.put("feedbacks_count", fs.size());
		o.put("is_like", ls.stream().anyMatch(l -> l.authorId == viewer.id));
		o.put("is_feedback", fs.stream().anyMatch(l -> l.authorId == viewer.id));
		o.put("is_companion", !select(r -> status(r, u.id) == 0 && (r.ownerId == u.id && r.companions.contains(viewer.id)
				|| r.ownerId == viewer.id && r.companions.contains(u.id)), false).isEmpty());
		if (full) {
			ArrayNode a = o.putArray("likes");
			for (Like l : ls)
				a.add(like(l, viewer));
			a = o.putArray("feedbacks");
			for (Like l : fs)
				a.add(like(l, viewer));
			List<Route> own = select(r -> r.ownerId == u.id && status(r, u.id) == 0, true);
			o.set("routes", routes(own, viewer));
			Long next = null;
			for (Route r : select(r -> isMine(r, u.id) && status(r, u.id) == 0, false)) {
				Long t = nextDeparture(r);
				if (t != null && (next == null || t < next))
					next = t;
			}
			if (next != null)
				o.put("nearest_route_time", iso(next));
		}
		return o;
	}

	private ArrayNode users(List<User> l, User viewer) {
		ArrayNode a = JSON.createArrayNode();
		for (User u : l)
			a.add(user(u, viewer, false));
		return a;
	}

	private ObjectNode like(Like l, User viewer) {
		ObjectNode o = JSON.createObjectNode();
		o.put("id", l.id).put("user_id", l.userId).put("author_id", l.authorId).put("created_at", iso(l.createdAt));
		o.set("author", user(users.get(l.authorId), viewer, false));
		if (l.text != null)
			o.put("text", l.text);
		return o;
	}

	private ObjectNode route(Route r, User viewer) {
		User owner = users.get(r.ownerId);
		ObjectNode o = JSON.createObjectNode();
		o.put("id", r.id);
		o.put("owner_id", r.ownerId);
		o.set("owner", user(owner, viewer, false));
		if (owner.avatar != null)
			o.put("owner_avatar_url", owner.avatar);
		o.put("owner_gender", owner.gender);
		o.put("name", r.name);
		o.put("comment", r.comment);
		o.put("visible", r.visible);
		o.put("is_regular", r.regular);
		if (r.date != null)
			o.put("date", r.date);
		o.put("dates", r.dates);
		o.put("duration", r.duration);
		o.put("seat_count", r.seats);
		o.put("free_seat_count", freeSeats(r));
		o.put("cost", r.cost);
		o.put("is_footer", r.footer);
		o.put("created_at", iso(r.createdAt));
		o.put("type", String.valueOf(status(r, viewer.id)));
		if (r.eventId != null)
			o.put("event_id", r.eventId);
		ArrayNode points = o.putArray("route_points");
		for (Point p : r.points) {
			ObjectNode po = points.addObject();
			po.put("id", p.id).put("route_id", r.id).put("latitude", p.lat).put("longitude", p.lng)
					.put("departure", p.departure).put("name", p.name).put("name_en", p.nameEn);
			if (p.locale != null)
				po.put("locale", p.locale);
		}
		ArrayNode companions = o.putArray("companions");
		for (int c : r.companions)
			companions.add(user(users.get(c), viewer, false));
		ArrayNode reqs = o.putArray("requests");
		boolean sent = false;
		for (Req q : requests.values()) {
			if (q.routeId == r.id && q.status == 0) {
				reqs.add(request(q, viewer, false));
				sent |= q.from == viewer.id;
			}
		}
		o.put("requests_count", reqs.size());
		o.put("is_request_send", sent);
		o.put("is_subscriber", r.subscribers.contains(viewer.id));
		o.put("related_count", status(r, r.ownerId) == 0 ? related(r).size() : 0);
		return o;
	}

	private ArrayNode routes(List<Route> l, User viewer) {
		ArrayNode a = JSON.createArrayNode();
		for (Route r : l)
			a.add(route(r, viewer));
		return a;
	}

	private ObjectNode request(Req q, User viewer, boolean withRoute) {
		ObjectNode o = JSON.createObjectNode();
		o.put("id", q.id).put("from_user_id", q.from).put("to_user_id", q.to).put("route_id", q.routeId)
				.put("from_user_comment", q.fromComment).put("to_user_comment", q.toComment)
				.put("status", q.status).put("created_at", iso(q.createdAt));
		o.set("from_user", user(users.get(q.from), viewer, false));
		o.set("to_user", user(users.get(q.to), viewer, false));
		if (withRoute)
			o.set("route", route(routes.get(q.routeId), viewer));
		return o;
	}

	private ObjectNode event(Event e, User viewer) {
		ObjectNode o = JSON.createObjectNode();
		o.put("id", e.id).put("author_id", 0).put("name", e.name).put("address", e.address).put("desc", e.desc)
				.put("avatar_url", e.image).put("image_url", e.image)
				.put("start_at", iso(e.start)).put("end_at", iso(e.end))
				.put("created_at", iso(e.createdAt)).put("updated_at", iso(e.createdAt))
				.put("latitude", e.lat).put("longitude", e.lng)
				.put("is_outdated", outdated(e)).put("is_subscriber", e.subscribers.contains(viewer.id))
				.put("subscribers_count", e.subscribers.size());
		ArrayNode tags = o.putArray("tags");
		for (String t : e.tags)
			tags.add(t);
		int count = 0;
		for (EventMsg m : eventMessages.values())
			if (m.eventId == e.id)
				count++;
		o.put("messages_count", count);
		List<Route> eventRoutes = select(r -> Integer.valueOf(e.id).equals(r.eventId) && active(r), true);
		o.put("drivers_count", eventRoutes.stream().filter(r -> !r.footer).count());
		o.put("footers_count", eventRoutes.stream().filter(r -> r.footer).count());
		eventRoutes.removeIf(r -> !isMine(r, viewer.id));
		o.set("my_routes", routes(eventRoutes, viewer));
		return o;
	}

	private ArrayNode events(List<Event> l, User viewer) {
		ArrayNode a = JSON.createArrayNode();
		for (Event e : l)
			a.add(event(e, viewer));
		return a;
	}

	private ObjectNode eventMessage(EventMsg m) {
		ObjectNode o = JSON.createObjectNode();
		o.put("id", m.id).put("event_id", m.eventId).put("text", m.text).put("created_at", iso(m.createdAt));
		if (m.toUserId != null)
			o.put("to_user_id", m.toUserId);
		User author = users.get(m.authorId);
		o.set("author", user(author, author, false));
		return o;
	}

	private static ObjectNode message(Msg m) {
		ObjectNode o = JSON.createObjectNode();
		return o.put("id", m.id).put("author_id", m.from).put("to_user_id", m.to).put("data", m.text).put("type", "text")
				.put("is_delivered", m.delivered).put("created_at", iso(m.createdAt));
	}

	private static ObjectNode note(Note n) {
		ObjectNode o = JSON.createObjectNode();
		o.put("id", n.id).put("user_id", n.userId).put("notification_type_id", n.type)
				.put("notification_category_id", n.category).put("object_id", n.objectId).put("subobject_id", n.subobjectId)
				.put("content", n.content).put("user_name", n.userName).put("locale", "en")
				.put("created_at", iso(n.createdAt)).put("sent_at", iso(n.createdAt));
		if (n.avatar != null)
			o.put("avatar_url", n.avatar);
		if (n.readAt != null)
			o.put("read_at", iso(n.readAt));
		return o;
	}

	// ---------------------------------------------------------------- rules of routes and events

	private User user(int id) {
		User u = users.get(id);
		if (u == null)
			throw new ApiError(404, 4, "No such user");
		return u;
	}

	private Route route(int id) {
		Route r = routes.get(id);
		if (r == null)
			throw new ApiError(404, 6, "No such route");
		return r;
	}

	private Route myRoute(User me, int id) {
		Route r = route(id);
		if (r.deleted)
			throw new ApiError(404, 6, "The route is deleted");
		if (r.ownerId != me.id)
			throw new ApiError(403, 6, "This is not your route");
		return r;
	}

	private Event event(int id) {
		Event e = events.get(id);
		if (e == null)
			throw new ApiError(404, 13, "No such event");
		return e;
	}

	private List<Route> select(Predicate<Route> p, boolean newestFirst) {
		List<Route> l = new ArrayList<>();
		for (Route r : routes.values())
			if (p.test(r))
				l.add(newestFirst ? 0 : l.size(), r);
		return l;
	}

	private List<Event> selectEvents(Predicate<Event> p) {
		List<Event> l = new ArrayList<>();
		for (Event e : events.values())
			if (p.test(e))
				l.add(e);
		l.sort(Comparator.comparingLong(e -> e.start));
		return l;
	}

	private static boolean isMine(Route r, int userId) {
		return r.ownerId == userId || r.companions.contains(userId);
	}

	private boolean active(Route r) {
		return status(r, r.ownerId) == 0;
	}

	/** 0 active, 1 deleted, 2 the user was removed from it, 3 expired (a one-off route whose day is over). */
	private int status(Route r, int userId) {
		if (r.deleted)
			return 1;
		if (r.removed.contains(userId))
			return 2;
		Long date = parseDate(r.date);
		if (!r.regular && date != null
				&& Instant.ofEpochMilli(date).atZone(ZoneId.of(r.zone)).toLocalDate().isBefore(LocalDate.now(ZoneId.of(r.zone))))
			return 3;
		return 0;
	}

	private int freeSeats(Route r) {
		return r.seats - r.companions.size();
	}

	private static boolean outdated(Event e) {
		return e.end < now();
	}

	/** The first point with a departure time, else the first point. */
	private static Point start(Route r) {
		for (Point p : r.points)
			if (p.departure != -1)
				return p;
		return r.points.get(0);
	}

	private static Point end(Route r) {
		Point s = start(r);
		for (Point p : r.points)
			if (p != s)
				return p;
		return s;
	}

	/** Weekdays 0 (Monday) to 6 (Sunday) the route runs on. */
	private Set<Integer> routeDays(Route r) {
		if (r.regular)
			return weekdays(r.dates);
		Long date = parseDate(r.date);
		Set<Integer> s = new HashSet<>();
		if (date != null)
			s.add(Instant.ofEpochMilli(date).atZone(ZoneId.of(r.zone)).getDayOfWeek().getValue() - 1);
		return s;
	}

	private boolean runsOn(Route r, LocalDate day) {
		if (r.regular)
			return weekdays(r.dates).contains(day.getDayOfWeek().getValue() - 1);
		Long date = parseDate(r.date);
		return date != null && Instant.ofEpochMilli(date).atZone(ZoneId.of(r.zone)).toLocalDate().equals(day);
	}

	/** The next departure from now: the route's day, or the next of its weekdays, at the start point's time. */
	private Long nextDeparture(Route r) {
		ZoneId zone = ZoneId.of(r.zone);
		long minutes = Math.max(0, start(r).departure);
		LocalDate today = LocalDate.now(zone);
		for (int i = 0; i < (r.regular ? 8 : 0); i++) {
			LocalDate day = today.plusDays(i);
			long t = day.atStartOfDay(zone).toInstant().toEpochMilli() + minutes * 60000;
			if (weekdays(r.dates).contains(day.getDayOfWeek().getValue() - 1) && t >= now())
				return t;
		}
		Long date = parseDate(r.date);
		if (r.regular || date == null)
			return null;
		return Instant.ofEpochMilli(date).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli() + minutes * 60000;
	}

	private String title(Route r) {
		return r.name.isEmpty() ? start(r).name + " - " + end(r).name : r.name;
	}

	private static String nameOf(User u) {
		return u.name.isEmpty() ? "A user" : u.name;
	}

	// ---------------------------------------------------------------- helpers

	static <T> List<T> page(List<T> l, Integer per, Integer page) {
		if (per == null || per <= 0)
			return l;
		int from = Math.max(0, ((page == null ? 1 : page) - 1) * per);
		return l.subList(Math.min(from, l.size()), Math.min(from + per, l.size()));
	}

	private static int network(String sn) {
		for (int i = 1; i < NETWORKS.length; i++)
			if (NETWORKS[i].equals(sn))
				return i;
		throw new ApiError(400, 13, "Unknown social network: " + sn);
	}

	private static Set<Integer> weekdays(String dates) {
		Set<Integer> s = new HashSet<>();
		if (dates != null)
			for (String d : dates.split(";"))
				if (!d.trim().isEmpty())
					s.add(Integer.parseInt(d.trim()));
		return s;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String iso(long t) {
		return ISO.format(Instant.ofEpochMilli(t));
	}

	/** ISO 8601 (with Z or an offset), a plain yyyy-MM-dd, or the dd.MM.yyyy of social network birthdays. */
	static Long parseDate(String s) {
		if (s == null || s.isEmpty())
			return null;
		try {
			return OffsetDateTime.parse(s).toInstant().toEpochMilli();
		} catch (RuntimeException ignore) {
		}
		for (String pattern : new String[] {"yyyy-MM-dd", "d.M.yyyy", "MM/dd/yyyy"}) {
			try {
				return LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
			} catch (RuntimeException ignore) {
			}
		}
		return null;
	}

	static ZoneId zone(String id) {
		try {
			return id == null ? ZoneOffset.UTC : ZoneId.of(id);
		} catch (RuntimeException e) {
			return ZoneOffset.UTC;
		}
	}

	static String str(JsonNode b, String key) {
		JsonNode n = b.get(key);
		return n == null || n.isNull() ? null : n.asText();
	}

	static Integer num(JsonNode b, String key) {
		JsonNode n = b.get(key);
		return n == null || n.isNull() ? null : n.asInt();
	}

	static Integer integer(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null || v.isEmpty() ? null : Integer.valueOf(v);
	}

	private static Double dbl(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null || v.isEmpty() ? null : Double.valueOf(v);
	}
}
