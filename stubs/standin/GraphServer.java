/*
 * Stand-in for Facebook's Graph API (graph.facebook.com), for the app's setting
 * facebook_graph_url. Answers GET <path>?access_token=...[&limit=N] from a data folder:
 *   <path>.json holding a JSON array (posts of me/home, me/feed, <user id>/feed; friends of
 *     me/friends) is answered {"data": [...]} cut to the limit parameter;
 *   <path>.json holding a JSON object (a photo object with "source") is answered as it is.
 * A request without an access token, or for a path without a file, gets a Graph-style error.
 * Run: java standin.GraphServer <port> <data folder>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GraphServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Graph stand-in on port " + args[0] + " serving " + args[1]);
	}

	/** Starts on the port (0: a free one) and returns the running server. */
	public static HttpServer start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Map<String, String> q = GoogleReaderServer.query(ex.getRequestURI().getRawQuery());
			File f = new File(dataDir, path + ".json");
			int status = 200;
			String body;
			try {
				// The token is only checked for presence, and only the query parameter is read;
				// Graph also accepts it in an Authorization header and rejects unknown tokens.
				if (q.get("access_token") == null || q.get("access_token").isEmpty()) {
					status = 400;
					body = error("An active access token must be used to query information.", 2500);
				} else if (path.contains("..") || !f.isFile()) {
					status = 404;
					body = error("Unknown path components: /" + path, 2500);
				} else {
					Object data = new JSONTokener(new String(Files.readAllBytes(f.toPath()), "UTF-8")).nextValue();
					if (data instanceof JSONArray) {
						JSONArray all = (JSONArray) data, cut = new JSONArray();
						int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : all.length();
						for (int i = 0; i < all.length() && i < limit; i++) {
							cut.put(all.get(i));
						}
						// Only a data array is returned; Graph's list answers also carry a paging
						// object with next and previous links.
						data = new JSONObject().put("data", cut);
					}
					body = data.toString();
				}
			} catch (JSONException | NumberFormatException e) {
				status = 500;
				body = error(e.getMessage(), 1);
			}
			byte[] out = body.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		return server;
	}

	private static String error(String message, int code) {
		try {
			return new JSONObject().put("error", new JSONObject().put("message", message)
					.put("type", "OAuthException").put("code", code)).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
