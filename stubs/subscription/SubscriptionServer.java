// Stand-in for the newsletter subscription service that the app calls at store.example (settings)
// and subscriptions.example (first-start wizard), which can't be had. Written from its callers,
// TokenRequestTask/SubscribeRequestTask and SubscribeTask/DownloadTask. Point both host names at
// this machine (e.g. -Djdk.net.hosts.file=src/test/resources/hosts) and run it on port 80.
package subscription;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /api/token.json issues a request token; GET /api/subscribers/new.json?token=&email=&channel=
 * takes a token once, within its lifetime, and records the e-mail and channel. Answers are flat
 * JSON objects with an "actionStatus".
 */
public class SubscriptionServer implements HttpHandler {
	private final HttpServer server;
	private final long tokenLifetime;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final List<String[]> subscribers = new ArrayList<String[]>();

	public SubscriptionServer(InetSocketAddress address, long tokenLifetimeMillis) throws IOException {
		tokenLifetime = tokenLifetimeMillis;
		server = HttpServer.create(address, 0);
		server.createContext("/api/", this);
		server.start();
	}

	/** The recorded subscriptions, each as { e-mail, channel }. */
	public synchronized List<String[]> subscribers() {
		return new ArrayList<String[]>(subscribers);
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api/token.json")) {
			String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			synchronized (this) {
				tokens.put(token, System.currentTimeMillis() + tokenLifetime);
			}
			answer(exchange, 200, "{\"actionStatus\":\"AUTHENTICATION_OK\",\"requestToken\":\"" + token + "\"}");
		} else if (path.equals("/api/subscribers/new.json")) {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String email = query.get("email");
			String channel = query.get("channel");
			if (email == null || email.indexOf('@') < 1 || channel == null) {
				answer(exchange, 400, "{\"actionStatus\":\"INVALID_PARAMETERS\"}");
				return;
			}
			synchronized (this) {
				Long expiry = tokens.remove(query.get("token"));
				if (expiry == null || System.currentTimeMillis() >= expiry) {
					answer(exchange, 403, "{\"actionStatus\":\"TOKEN_REFUSED\"}");
					return;
				}
				subscribers.add(new String[] { email, channel });
			}
			System.out.println("subscribed " + email + " to " + channel);
			answer(exchange, 200, "{\"actionStatus\":\"SUBSCRIBED\"}");
		} else {
			answer(exchange, 404, "{\"actionStatus\":\"NOT_FOUND\"}");
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Arguments: [port, default 80] [token lifetime in seconds, default 600]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		long lifetime = args.length > 1 ? Long.parseLong(args[1]) * 1000 : 600000;
		new SubscriptionServer(new InetSocketAddress("127.0.0.1", port), lifetime);
		System.out.println("subscription service on 127.0.0.1:" + port);
	}
}
