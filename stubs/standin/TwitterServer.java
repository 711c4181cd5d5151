// Stands in for Twitter's REST API 1.1 and OAuth 1.0a endpoints (api.twitter.com): oauth/request_token,
// oauth/authorize (redirects straight to the callback with a verifier), oauth/access_token and
// 1.1/statuses/home_timeline.json. Only tokens it issued pass; OAuth signatures are not checked.
// The timeline is <data>/tweets/*.json (one tweet object in Twitter's JSON a file) in file-name
// order, cut to count. Run: java standin.TwitterServer <port> <data folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterServer {
	private final File _dir;
	private final Map<String, String> _callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> _verifiers = new ConcurrentHashMap<String, String>();
	private final Set<String> _accessTokens = ConcurrentHashMap.newKeySet();

	private TwitterServer(File dir) {
		_dir = dir;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, File dataDir) throws IOException {
		final TwitterServer twitter = new TwitterServer(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				twitter.handle(ex);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		String token = p.get("oauth_token");
		if (path.endsWith("/oauth/request_token")) {
			String requestToken = newToken();
			_callbacks.put(requestToken, p.get("oauth_callback"));
			reply(ex, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authorize") && token != null && _callbacks.containsKey(token)) {
			String verifier = newToken();
			_verifiers.put(token, verifier);
			ex.getResponseHeaders().set("Location", _callbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			reply(ex, 302, "");
		} else if (path.endsWith("/oauth/access_token") && token != null && _verifiers.containsKey(token)
				&& _verifiers.remove(token).equals(p.get("oauth_verifier"))) {
			String accessToken = newToken();
			_accessTokens.add(accessToken);
			// Gives back only the token and its secret, unlike Twitter, whose access_token answer
			// also carries user_id and screen_name.
			reply(ex, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken());
		} else if (path.endsWith("/statuses/home_timeline.json") && _accessTokens.contains(token)) {
			File[] files = new File(_dir, "tweets").listFiles();
			Arrays.sort(files);
			// Only count is read; since_id, max_id and the other timeline parameters are ignored
			// here, unlike Twitter, which pages the timeline with them.
			int count = Math.min(p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20, 200);
			StringBuilder json = new StringBuilder("[");
			for (int i = 0; i < Math.min(count, files.length); i++) {
				json.append(i > 0 ? "," : "").append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
			}
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			reply(ex, 200, json.append("]").toString());
		} else {
			// Any other request, an unknown path included, gets 401 with error 89, unlike Twitter,
			// which answers an unknown path with 404 and error 34.
			reply(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	/** The query, a form body and the OAuth Authorization header's values, in one map. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String all = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				+ "&" + (auth == null ? "" : auth.replaceFirst("^OAuth ", "").replace("\"", "").replaceAll(",\\s*", "&"));
		return GoogleReaderServer.query(all);
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
