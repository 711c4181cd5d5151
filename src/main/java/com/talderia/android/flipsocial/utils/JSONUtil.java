package com.talderia.android.flipsocial.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * JSON Utility class to add the missing gaps in the Android JSON implementation
 * </p>
 * (empty JSON strings JSONException)
 */
public class JSONUtil {

	/**
	 * <p>
	 * @property lastResult
	 * </p>
	 * <p>
	 * The lastResult.
	 * </p>
	 */
	private static String lastResult;

	/**
	 * <p>
	 * getLastResult
	 * </p>
	 * .
	 * 
	 * @return the last result
	 */
	public static String getLastResult() {
		return lastResult;
	}

	/**
	 * getStrings from a JSONObject.
	 * 
	 * @param jObj
	 *            the j obj
	 * @param key
	 *            the key
	 * @return the string, or an empty string on failure
	 */
	public static String getString(JSONObject jObj, String key) {
		// A missing key, a non-string value or a null jObj all yield "". This makes them
		// indistinguishable from a stored empty string.
		String ret = "";
		try {
			ret = jObj.getString(key);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * <p>
	 * Get JSONObject
	 * </p>
	 * from a JSONObject.
	 * 
	 * @param jObj
	 *            the j obj
	 * @param key
	 *            the key
	 * @return the object
	 */
	public static JSONObject getObject(JSONObject jObj, String key) {
		JSONObject ret = null;
		try {
			// Returns null for a missing key, a wrong type or a null jObj, and logs the cause.
			ret = jObj.getJSONObject(key);
		} catch (JSONException e) {
			L.d("Error parsing data " + e.toString());
			L.d(e);
			ret = null;
		} catch (Exception e) {
			L.d("Error parsing data " + e.toString());
			L.d(e);
			ret = null;
		}
		return ret;
	}

	/**
	 * <p>
	 * getObject
	 * </p>
	 * from a JSONArray.
	 * 
	 * @param jArray
	 *            the JSON array
	 * @param index
	 *            the index
	 * @return the object
	 */
	public static JSONObject getObject(JSONArray jArray, int index) {
		JSONObject ret = null;
		try {
			// An index out of range also yields null.
			ret = jArray.getJSONObject(index);
		} catch (JSONException e) {
			L.d("Error parsing data " + e.toString());
			L.d(e);
			ret = null;
		} catch (Exception e) {
			L.d("Error parsing data " + e.toString());
			L.d(e);
			ret = null;
		}
		return ret;
	}

	/**
	 * <p>
	 * Get JSONArray
	 * </p>
	 * from a JSONObject.
	 * 
	 * @param jObj
	 *            the j obj
	 * @param key
	 *            the key
	 *
	 * @return the JSON array
	 */
	public static JSONArray getArray(JSONObject jObj, String key) {
		JSONArray ret = null;
		try {
			ret = jObj.getJSONArray(key);
		} catch (JSONException e) {
			L.d("Error parsing data " + e.toString());
			L.d(e);
			ret = null;
		} catch (Exception e) {
			L.d("Error parsing data " + e.toString());
			L.d(e);
			ret = null;
		}
		return ret;
	}

	/**
	 * Gets the JSON from a url.
	 * 
	 * @param url
	 *            the url
	 * @return the parsed JSON object, or null on failure
	 */
	public static JSONObject getJSONfromURL(String url) {
		JSONObject jObj;

		String s = getStringContent(url);
		// The raw text is stored before parsing, so getLastResult still shows it when parsing
		// fails. The field is static and shared, so the latest call from any thread wins.
		lastResult = s;
		try {
			// An empty response from a failed fetch makes this throw, so the method returns null.
			jObj = new JSONObject(s);
		} catch (JSONException e) {
			L.d("Error parsing data " + e.toString());
			jObj = null;
		} catch (Exception e) {
			L.d("Error parsing data " + e.toString());
			L.d(e);
			jObj = null;
		}

		return jObj;
	}

	/**
	 * <p>
	 * Get the requested URI and return the obtained strings (used to retrive
	 * JSON from URL)
	 * </p>
	 * .
	 * 
	 * @param uri
	 *            the uri
	 * @return A string represntation of the obtained data from the uri
	 */
	public static String getStringContent(String uri) {

		// This is a blocking network call; Android rejects network access on the main thread.
		HttpClient httpclient = new DefaultHttpClient();
		try {

			// Prepare a request object
			HttpGet httpget = new HttpGet();
			httpget.setURI(new URI(uri));

			// Execute the request
			HttpResponse response;
			response = httpclient.execute(httpget);

			// Get hold of the response entity
			HttpEntity entity = response.getEntity();

			InputStream instream = entity.getContent();
			// The body is decoded as UTF-8 whatever charset the server declares.
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					instream, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// reading stops at the end of the stream
			while ((line = buf.readLine()) != null) {
				// Lines are joined without separators, so line breaks are dropped from the result.
				sb.append(line);
			}
			buf.close();
			instream.close();
			return sb.toString();

		} catch (URISyntaxException e) {
			L.d("MPM_JSON getStringContent URISyntaxException");
			L.d(e);
		} catch (ClientProtocolException e) {
			L.d("MPM_JSON getStringContent ClientProtocolException");
			L.d(e);
		} catch (IOException e) {
			L.d("MPM_JSON getStringContent IOException");
			L.d(e);
		} catch (Exception e) {
			L.d("MPM_JSON getStringContent Exception");
			L.d(e);
		} finally {
			// Closes the client's connections, and so the response stream, on every path.
			httpclient.getConnectionManager().shutdown();
		}
		// Every failure returns "", so callers cannot tell a failed fetch from an empty body.
		return "";

	}

}
