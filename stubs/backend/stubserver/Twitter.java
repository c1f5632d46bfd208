package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in for Twitter's API as twitter4j calls it: the OAuth 1.0a steps (request token, the
 * authentication page, access token) and the REST calls of the app's sharing helper (the account
 * of a token, a status with or without an image). The page signs a new account in and sends the
 * browser on to the callback with a verifier. Signatures are not checked: tokens are told apart by
 * oauth_token.
 */
final class Twitter {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ROOT).withZone(ZoneOffset.UTC);

	/** A request token until its verifier is exchanged, then an access token of the same account. */
	private static final class Token {
		String secret = UUID.randomUUID().toString(), callback, verifier;
		ObjectNode user;
	}

	private long seq;
	private final Map<String, Token> requestTokens = new HashMap<>(), accessTokens = new HashMap<>();
	/** The statuses posted, oldest first. */
	final ArrayNode posts = Store.JSON.createArrayNode();
	private final Map<String, byte[]> images;
	private final String base;

	/** Images of statuses go into images, served under base. */
	Twitter(Map<String, byte[]> images, String base) {
		this.images = images;
		this.base = base;
	}

	String requestToken(String callback) {
		Token t = new Token();
		t.callback = callback;
		String token = UUID.randomUUID().toString();
		requestTokens.put(token, t);
		return "oauth_token=" + token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true";
	}

	/** The authentication page: signs a new account in; answers the callback address to go on to. */
	String authenticate(String token) {
		Token t = pending(token, null);
		long id = ++seq;
		t.verifier = UUID.randomUUID().toString();
		t.user = Store.JSON.createObjectNode().put("id", id).put("id_str", String.valueOf(id)).put("screen_name", "user" + id).put("name", "User " + id);
		return t.callback + (t.callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t.verifier;
	}

	String accessToken(String token, String verifier) {
		Token t = pending(token, verifier);
		requestTokens.remove(token);
		String access = t.user.get("id").asText() + "-" + UUID.randomUUID();
		t.secret = UUID.randomUUID().toString();
		accessTokens.put(access, t);
		return "oauth_token=" + access + "&oauth_token_secret=" + t.secret + "&user_id=" + t.user.get("id").asText()
				+ "&screen_name=" + t.user.get("screen_name").asText();
	}

	/** The account of an access token. */
	ObjectNode user(String token) {
		Token t = accessTokens.get(token);
		if (t == null)
			throw new Store.ApiError(401, 89, "Invalid or expired token");
		return t.user;
	}

	ObjectNode update(String token, String text, byte[] image) {
		ObjectNode user = user(token);
		long id = ++seq;
		ObjectNode s = Store.JSON.createObjectNode().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
				.put("created_at", DATE.format(Instant.now()));
		s.set("user", user);
		if (image != null) {
			String path = "images/tweets/" + id + ".png", url = base + "/" + path;
			images.put(path, image);
			ObjectNode m = s.putObject("entities").putArray("media").addObject().put("id", id).put("id_str", String.valueOf(id)).put("type", "photo")
					.put("media_url", url).put("media_url_https", url).put("url", url).put("display_url", path).put("expanded_url", url);
			m.putArray("indices").add(text.length()).add(text.length());
			m.putObject("sizes");
		}
		posts.add(s);
		return s;
	}

	/** A request token, with its verifier when one is given. */
	private Token pending(String token, String verifier) {
		Token t = requestTokens.get(token);
		if (t == null || verifier != null && !verifier.equals(t.verifier))
			throw new Store.ApiError(401, 89, "Invalid or expired token");
		return t;
	}
}
