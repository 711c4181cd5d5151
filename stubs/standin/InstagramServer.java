/*
 * Stand-in for Instagram's sign-in page (oauth/authorize, token in the redirect) and its v1 API,
 * for runs and tests on this machine.
 * GET /oauth/authorize/?redirect_uri=R redirects to R#access_token=T, T a token made here.
 * GET /v1/<path>?access_token=T&count=N answers {"meta":{"code":200},"data":[...]} with the first N
 * entries of the JSON array in <data folder>/<path>.json; a missing or unknown token gets
 * Instagram's OAuth error, a path without a file its APINotFoundError.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, final File dataDir) throws IOException {
		final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/authorize", ex -> {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			// Redirects at once with a fresh token, with no sign-in page and no client_id or
			// redirect_uri check, unlike Instagram, which asks the user to sign in and checks both
			// against the registered app.
			ex.getResponseHeaders().set("Location", query(ex).get("redirect_uri") + "#access_token=" + token);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.createContext("/v1/", ex -> {
			Map<String, String> q = query(ex);
			String token = q.get("access_token");
			File file = new File(dataDir, ex.getRequestURI().getPath().substring(3) + ".json");
			int code = 400;
			String body;
			try {
				if (token == null)
					body = error("OAuthParameterException", "Missing client_id or access_token URL parameter.");
				else if (!tokens.contains(token))
					body = error("OAuthAccessTokenException", "The access_token provided is invalid.");
				else if (!file.isFile())
					body = error("APINotFoundError", "this path does not exist");
				else {
					JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
					int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : all.length();
					JSONArray data = new JSONArray();
					for (int i = 0; i < all.length() && i < count; i++)
						data.put(all.get(i));
					body = new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data).toString();
					code = 200;
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(code, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		return server;
	}

	private static String error(String type, String message) throws JSONException {
		return new JSONObject().put("meta", new JSONObject().put("error_type", type).put("code", 400).put("error_message", message)).toString();
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		return GoogleReaderServer.query(ex.getRequestURI().getRawQuery());
	}
}
