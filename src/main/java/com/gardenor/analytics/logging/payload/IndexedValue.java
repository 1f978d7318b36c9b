/*
 * One index/value string pair, serialized as an object with "index" and "value" keys; putOpt drops
 * either key when its value is null.
 */
package com.gardenor.analytics.logging.payload;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexedValue {

	public String index;
	public String value;

	public IndexedValue(String index, String value) {
		this.index = index;
		this.value = value;
	}

	public JSONObject toJson() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.putOpt("index", index);
			jobj.putOpt("value", value);
		} catch (JSONException e) {
		}
		return jobj;
	}
}
