/*
 * Builds the outer log record around a HitPayload. The constructor reads the app version, app
 * label and device id from TagManager's context when the envelope is created; toJsonString adds
 * the payload and a fixed "os" value, then wraps the object in a one-element array.
 */
package com.gardenor.analytics.logging.payload;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.gardenor.analytics.TagManager;
import com.gardenor.util.apps.AppsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogEnvelope {

	public String type;
	public String version;
	public String appName;
	public HitPayload payload;
	public String deviceId;

	public LogEnvelope(String type) {
		this.type = type;
		PackageInfo pinfo = AppsUtil.getPackageInfo(TagManager.getInstance().getContext());
		// Combines name and code, so version name "1.2" with code 12 gives "1.2 #12".
		version = pinfo.versionName + " #" + pinfo.versionCode;
		appName = AppsUtil.getAppLabel(TagManager.getInstance().getContext());

		// If reading the id throws SecurityException, deviceId stays null and toJsonString leaves
		// the key out.
		try {
			deviceId = Settings.Secure.getString(TagManager.getInstance().getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (SecurityException e) {
			// We can ignore the device id if we don't have the permission
		}
	}

	public String toJsonString() {
		JSONArray jarray = new JSONArray();
		JSONObject jobj = new JSONObject();
		try {
			jobj.putOpt("type", type);
			jobj.putOpt("version", version);
			jobj.putOpt("appName", appName);
			// payload must be set first; a null payload throws NullPointerException, which the
			// JSONException handler does not catch.
			jobj.putOpt("message", payload.toJson());
			jobj.putOpt("os", "Android");
			if (deviceId != null) {
				jobj.putOpt("deviceId", deviceId);
			}
		} catch (JSONException e) {
		}
		// The result is always a one-element array such as [{"type":"GA",...}].
		jarray.put(jobj);
		return jarray.toString();
	}
}
