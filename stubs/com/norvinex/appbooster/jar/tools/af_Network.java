package com.norvinex.appbooster.jar.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the SDK maker's companion jar HTTP helper: plain HttpURLConnection calls. Errors
 * end as null, since callers catch no checked exception.
 */
public class af_Network {

	private static final int TIMEOUT_MILLISECS = 10 * 1000;
	private static final int MAX_REDIRECTS = 10;

	/**
	 * Returns the body of a GET answered below 300, else null.
	 */
	public static String getRequest(String url) {
		HttpURLConnection con = null;
		try {
			con = open(url);
			if (con.getResponseCode() >= 300) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Follows the redirects of a click URL and returns where they end: the first URL that does
	 * not answer with a redirect, or the first redirect target that is not http(s), such as a
	 * market:// link. Null on a network error.
	 */
	public static String doGetAppsClick(Context context, String url) {
		try {
			for (int i = 0; i < MAX_REDIRECTS; i++) {
				HttpURLConnection con = open(url);
				int code = con.getResponseCode();
				String location = con.getHeaderField("Location");
				con.disconnect();
				if (code < 300 || code >= 400 || location == null) {
					return url;
				}
				if (location.contains("://") && !location.startsWith("http")) {
					return location;
				}
				url = new URL(new URL(url), location).toString();
			}
			return url;
		} catch (Exception e) {
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setConnectTimeout(TIMEOUT_MILLISECS);
		con.setReadTimeout(TIMEOUT_MILLISECS);
		return con;
	}
}
