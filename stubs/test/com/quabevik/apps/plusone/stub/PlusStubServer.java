/*
 * Answers from maps that its caller fills, so unlike Google's servers it knows only the users,
 * tokens and links given to it; once failFeed has been called, its status and body replace every
 * feed answer.
 */
package com.quabevik.apps.plusone.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Google+ servers, for tests: HTTPS on loopback with the self-signed localhost key
 * kept beside it, at the port of the plusone.feed.url setting. It serves the +1 feed
 * ("oid=<id>&ct=<page id>", PAGE_SIZE links a page) and the API's people/{userId} and
 * people/{userId}/activities/public, "me" being the user of the request's bearer token. Links,
 * users, tokens and activities are those its caller gives it.
 */
public class PlusStubServer {
	public static final int PAGE_SIZE = 2;

	private final HttpsServer server;
	private final Map<String, List<String[]>> links = new HashMap<String, List<String[]>>();
	private final Map<String, String> tokenUsers = new HashMap<String, String>();
	private final Map<String, List<String>> activities = new HashMap<String, List<String>>();
	private int failStatus;
	private String failBody;

	public PlusStubServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		int port = new URL(System.getProperty("plusone.feed.url")).getPort();
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/_/plusone/get", this::feed);
		server.createContext("/plus/v1/people/", this::people);
		server.start();
	}

	/** Each link is {url, title, site, description}, in feed order. */
	public synchronized void putLinks(String userId, String[]... userLinks) {
		links.put(userId, Arrays.asList(userLinks));
	}

	public synchronized void putUser(String token, String userId, String... activityTitles) {
		tokenUsers.put(token, userId);
		activities.put(userId, Arrays.asList(activityTitles));
	}

	/** From now on the feed answers every request with this status and body. */
	public synchronized void failFeed(int status, String body) {
		failStatus = status;
		failBody = body;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void feed(HttpExchange exchange) throws IOException {
		if (failBody != null) {
			send(exchange, failStatus, failBody);
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		List<String[]> userLinks = links.get(query.get("oid"));
		if (userLinks == null) {
			send(exchange, 404, "No such user");
			return;
		}
		int start = query.containsKey("ct") ? Integer.parseInt(query.get("ct")) : 0;
		int end = Math.min(start + PAGE_SIZE, userLinks.size());
		JSONArray page = new JSONArray();
		for (String[] link : userLinks.subList(start, end)) {
			JSONArray target = new JSONArray(Arrays.asList(link[0], link[1], null, link[2], link[0] + "/favicon.ico"));
			page.put(new JSONArray(Arrays.asList(null, null, null, null, link[3], null, null, target)));
		}
		JSONArray data = new JSONArray().put(page);
		if (end < userLinks.size()) {
			data.put(String.valueOf(end));
		}
		send(exchange, 200, ")]}'\n" + new JSONArray().put(new JSONArray().put("os.pou").put(data)));
	}

	private synchronized void people(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String me = authorization == null ? null : tokenUsers.get(authorization.replaceFirst("^Bearer ", ""));
		String[] path = exchange.getRequestURI().getPath().split("/");
		String userId = "me".equals(path[4]) ? me : path[4];
		if (me == null || !activities.containsKey(userId)) {
			send(exchange, me == null ? 401 : 404, "{\"error\":{\"code\":404}}");
		} else if (path.length == 5) {
			// Here a person has only kind and id, and each activity below has only kind and title,
			// far fewer fields than the Google+ API returned.
			send(exchange, 200, new JSONObject(Map.of("kind", "plus#person", "id", userId)).toString());
		} else {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (String title : activities.get(userId)) {
				items.add(new JSONObject(Map.of("kind", "plus#activity", "title", title)));
			}
			send(exchange, 200, new JSONObject(Map.of("kind", "plus#activityFeed", "items", new JSONArray(items))).toString());
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
