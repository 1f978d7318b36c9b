package com.norvinex.adUnitJAR.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the ad payload URL from its template. Placeholder values are kept apart from the
 * template, so each init may set them again.
 */
public class AFURL {

	static final String AD_PAYLOAD_URL = "https://ads.example/ws/sdk/generic/v2/adunit.php?platform=android"
			+ "&appid=[APP_ID]&d_b=[DEVICE_BRAND]&d_m=[DEVICE_ID_MODEL]&d_t=[DEVICE_TYPE]"
			+ "&deviceid=[DEVICE_ID]&d_o=[DEVICE_OS]";

	/**
	 * System property naming another server, e.g. "http://127.0.0.1:8080": it replaces the scheme
	 * and host of every SDK web service URL. Unset, the URLs are used as written.
	 */
	public static final String SERVER_PROPERTY = "norvinex.adunit.server";

	private static AFURL instance;

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public static synchronized AFURL getInstance() {
		if (instance == null) {
			instance = new AFURL();
		}
		return instance;
	}

	public synchronized void replaceParam(String placeholder, String value) {
		params.put(placeholder, value);
	}

	public synchronized String generateURL(String appId) {
		String url = onServer(AD_PAYLOAD_URL).replace("[APP_ID]", encode(appId));
		for (Map.Entry<String, String> param : params.entrySet()) {
			url = url.replace(param.getKey(), encode(param.getValue()));
		}
		return url;
	}

	/**
	 * Returns url, moved to the server of SERVER_PROPERTY when it is set.
	 */
	public static String onServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if ((server == null) || server.isEmpty()) {
			return url;
		}
		return url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode((value != null) ? value : "", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
