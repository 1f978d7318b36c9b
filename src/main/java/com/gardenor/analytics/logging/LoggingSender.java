/*
 * Posts JSON log records to a server whose address is read from a string resource on first use.
 * Only the first call that builds a valid URL passes true as the last postAsync argument, because
 * sendEnabled is cleared right after.
 */
package com.gardenor.analytics.logging;

import android.text.TextUtils;
import android.util.Log;

import com.gardenor.analytics.R;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.network.NetworkTasks;

import java.net.MalformedURLException;
import java.net.URL;

public class LoggingSender {

	private static final String TAG = "Logging";

	protected static String serverAddress;
	public static boolean sendEnabled = true;

	public static void postPayload(final String jsonString) {
		try {
			NetworkTasks.postAsync(new URL(getServerAddress()), "application/json; charset=utf-8", jsonString, sendEnabled);
			// Cleared after the first post, so every later call passes false.
			sendEnabled = false;
		} catch (MalformedURLException e) {
			// A malformed address drops the payload and leaves sendEnabled unchanged.
			Log.e(TAG, "Error : " + e.getMessage(), e);
		}
	}

	public static String getServerAddress() {
		// Loaded lazily; a null or empty value triggers another resource lookup.
		if (TextUtils.isEmpty(serverAddress)) {
			serverAddress = TagManager.getInstance().getContext()
					.getString(R.string.analytics_logging_address_server);
		}
		return serverAddress;
	}

}
