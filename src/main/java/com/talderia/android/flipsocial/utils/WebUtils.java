package com.talderia.android.flipsocial.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.talderia.android.flipsocial.FlipApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * <p>
 * WebUtils the complex url/web utilities
 * </p>
 * .
 */
public class WebUtils {


	public static String getUTF8Encoded(String str){
		String ret = "";
		try {
			// Form encoding turns a space into "+". Example: "a b&c" becomes "a+b%26c". Failure,
			// including null input, returns "".
			ret = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e){
			L.d("Error encoding URL");
			L.d(e);
		}
		return ret;
	}
	/**
	 * <p>
	 * Replaces the special characters needed in html tags with "MPM" ids
	 * </p>
	 * .
	 * 
	 * @param input
	 *            the input
	 * @return the string
	 */
	public static String htmlEncode(String input) {
		String ret = TextUtils.htmlEncode(input);
		ret = html_MPM_Replace(ret);
		return ret;
	}

	/**
	 * <p>
	 * Html_ m p m_ replace
	 * </p>
	 * .
	 * 
	 * @param input
	 *            the input
	 * @return the string
	 */
	public static String html_MPM_Replace(String input) {
		// "&" is replaced first, and no replacement token contains any of the replaced characters,
		// so earlier tokens are never rewritten. Example: "<" becomes "&lt;" and then "MPM_01lt;".
		return input.replace("&", "MPM_01").replace("?", "MPM_02")
				.replace(":", "MPM_03").replace("/", "MPM_04")
				.replace("=", "MPM_05");
	}

	/**
	 * <p>
	 * URL encoding
	 * </p>
	 * .
	 * 
	 * @param urlString
	 *            the non encoded URL
	 * @return the encoded URL
	 */
	public static String URLencode(String urlString) {
		String ret = "";
		try {
			ret = URLEncoder.encode(urlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			L.d("Error Context MPM_WebUtils.URLencode");
			L.d(e);
		}
		return ret;
	}

	/**
	 * <p>
	 * URL decoding
	 * </p>
	 * .
	 * 
	 * @param urlString
	 *            the encoded URL
	 * @return the decoded string
	 */
	public static String URLdecode(String urlString) {
		String ret = "";
		try {
			// "+" decodes to a space. Only the encoding exception is caught, so an
			// IllegalArgumentException from a malformed escape reaches the caller.
			ret = URLDecoder.decode(urlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			L.d("Error Context MPM_WebUtils.URLdecode");
			L.d(e);
		}
		return ret;
	}

	/**
	 * <p>GetIPADDESS</p>.
	 *
	 * @return the ip address from WIFIManager
	 */

	public static String getIpAddr() {
		WifiManager wifiManager = (WifiManager) FlipApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

		String ipString = String.format("%d.%d.%d.%d",
				(ip & 0xff),
				(ip >> 8 & 0xff),
				(ip >> 16 & 0xff),
				(ip >> 24 & 0xff));

		return ipString;
	}

}
