/*
 * Holds one hit's fields and serializes them to a JSONObject for the log envelope. Scalar fields
 * appear only when non-null, while the three lists always appear as arrays.
 */
package com.gardenor.analytics.logging.payload;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HitPayload {

	public String type;
	public String screen;
	public String category;
	public String action;
	public String label;
	public List<IndexedValue> dimensions;
	public List<IndexedValue> metrics;
	public List<IndexedValue> attributes;

	public JSONObject toJson() {
		JSONObject jobj = new JSONObject();
		try {
			// putOpt skips null values, so a screen hit has no category, action or label keys.
			jobj.putOpt("type", type);
			jobj.putOpt("screen", screen);
			jobj.putOpt("category", category);
			jobj.putOpt("action", action);
			jobj.putOpt("label", label);

			// A null list still yields an empty array under its key.
			JSONArray jdimensions = new JSONArray();
			if (dimensions != null) {
				for (IndexedValue dim : dimensions) {
					jdimensions.put(dim.toJson());
				}
			}
			jobj.putOpt("customDim", jdimensions);
			JSONArray jmetrics = new JSONArray();
			if (metrics != null) {
				for (IndexedValue dim : metrics) {
					jmetrics.put(dim.toJson());
				}
			}
			jobj.putOpt("customMetric", jmetrics);
			JSONArray jattributes = new JSONArray();
			if (attributes != null) {
				for (IndexedValue dim : attributes) {
					jattributes.put(dim.toJson());
				}
			}
			jobj.putOpt("attributes", jattributes);

		} catch (JSONException e) {
		}
		return jobj;
	}
}
