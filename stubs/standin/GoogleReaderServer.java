/*
 * Stand-in for Google's ClientLogin, the Google Reader API (token, subscription/list,
 * stream/contents) and Google's favicon service, answering from a data folder:
 * account.properties (Email=, Passwd=), feeds/*.json (one subscription each: id, title, htmlUrl,
 * items) and favicons/&lt;domain&gt; (a site's icon).
 * Run: java standin.GoogleReaderServer &lt;port&gt; &lt;data folder&gt;
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class GoogleReaderServer {
	static final String READING_LIST = "user/-/state/com.google/reading-list";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, final File dataDir) throws IOException {
		final Set<String> auths = Collections.synchronizedSet(new HashSet<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/accounts/ClientLogin", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				Properties account = new Properties();
				InputStream in = new FileInputStream(new File(dataDir, "account.properties"));
				account.load(in);
				in.close();
				if (!account.getProperty("Email").equals(form.get("Email")) || !account.getProperty("Passwd").equals(form.get("Passwd"))) {
					send(ex, 403, "text/plain", "Error=BadAuthentication".getBytes());
					return;
				}
				String auth = UUID.randomUUID().toString().replace("-", "");
				auths.add(auth);
				// Only an Auth line is sent; Google's ClientLogin also returned SID and LSID
				// lines.
				send(ex, 200, "text/html", ("Auth=" + auth).getBytes());
			}
		});
		server.createContext("/reader/api/0/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String header = ex.getRequestHeaders().getFirst("Authorization");
				if (header == null || !auths.contains(header.replace("GoogleLogin auth=", ""))) {
					send(ex, 401, "text/plain", "Unauthorized".getBytes());
					return;
				}
				String call = ex.getRequestURI().getPath().substring("/reader/api/0/".length());
				try {
					if (call.equals("token")) {
						send(ex, 200, "text/plain", UUID.randomUUID().toString().getBytes());
					} else if (call.equals("subscription/list")) {
						send(ex, 200, "application/json", subscriptions(dataDir).toString().getBytes("UTF-8"));
					} else if (call.startsWith("stream/contents/")) {
						// Only the item count n is read. Continuation and the other stream
						// parameters are ignored, and no continuation token is returned.
						String n = query(ex.getRequestURI().getRawQuery()).get("n");
						JSONObject stream = stream(dataDir, call.substring("stream/contents/".length()), n == null ? 20 : Integer.parseInt(n));
						send(ex, stream == null ? 404 : 200, "application/json", String.valueOf(stream).getBytes("UTF-8"));
					} else {
						// Every other call, including edit calls such as edit-tag, gets 404.
						send(ex, 404, "text/plain", call.getBytes());
					}
				} catch (JSONException e) {
					send(ex, 500, "text/plain", e.toString().getBytes());
				}
			}
		});
		server.createContext("/s2/favicons", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File icon = new File(dataDir, "favicons/" + new File(String.valueOf(query(ex.getRequestURI().getRawQuery()).get("domain"))).getName());
				if (icon.isFile())
					send(ex, 200, "image/png", Files.readAllBytes(icon.toPath()));
				else
					send(ex, 404, "text/plain", "No icon".getBytes());
			}
		});
		server.start();
		return server;
	}

	/** The feeds of the data folder, in file-name order. */
	static List<JSONObject> feeds(File dataDir) throws IOException, JSONException {
		List<JSONObject> feeds = new ArrayList<JSONObject>();
		File[] files = new File(dataDir, "feeds").listFiles();
		if (files == null)
			return feeds;
		Arrays.sort(files);
		for (File f : files)
			feeds.add(new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")));
		return feeds;
	}

	static JSONObject subscriptions(File dataDir) throws IOException, JSONException {
		JSONArray subs = new JSONArray();
		for (JSONObject feed : feeds(dataDir)) {
			long first = Long.MAX_VALUE;
			JSONArray items = feed.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
				first = Math.min(first, items.getJSONObject(i).optLong("published") * 1000);
			subs.put(new JSONObject().put("id", feed.getString("id")).put("title", feed.optString("title"))
					.put("categories", new JSONArray()).put("sortid", String.format("%08X", feed.getString("id").hashCode()))
					.put("firstitemmsec", String.valueOf(first == Long.MAX_VALUE ? 0 : first)).put("htmlUrl", feed.optString("htmlUrl")));
		}
		return new JSONObject().put("subscriptions", subs);
	}

	/** A feed's items, or every feed's for the reading list, newest first, each with its origin. */
	static JSONObject stream(File dataDir, String id, int n) throws IOException, JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		String title = null;
		for (JSONObject feed : feeds(dataDir)) {
			if (!id.equals(READING_LIST) && !id.equals(feed.getString("id")))
				continue;
			title = feed.optString("title");
			JSONArray list = feed.optJSONArray("items");
			for (int i = 0; list != null && i < list.length(); i++)
				items.add(list.getJSONObject(i).put("origin", new JSONObject().put("streamId", feed.getString("id"))
						.put("title", feed.optString("title")).put("htmlUrl", feed.optString("htmlUrl"))));
		}
		if (title == null && !id.equals(READING_LIST))
			return null;
		Collections.sort(items, (a, b) -> Long.compare(b.optLong("published"), a.optLong("published")));
		return new JSONObject().put("id", id).put("title", id.equals(READING_LIST) ? "Reading list" : title)
				.put("items", new JSONArray(items.subList(0, Math.min(n, items.size()))));
	}

	static Map<String, String> query(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
