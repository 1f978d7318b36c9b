/*
 * Turns a downloaded JSON string into an AdPayload holding a list of Zone objects, using Gson for
 * the mapping.
 */
package com.norvinex.adUnitJAR.adUnit;

import com.norvinex.adUnitJAR.utils.AFUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AdPayload {

    public static String THISCLASSNAME = "Payload";

    List<Zone> zones = new ArrayList<Zone>();

    public AdPayload () {

    }

    public static AdPayload parseFromJSon(String jsonDl) {
    	// Rewrites the empty arrays "client":[], "campaigns":[] and "capping":[] as empty objects
    	// so Gson can bind them to object or map fields. Matching is on exact text, so a spaced
    	// form such as "client": [] is left as it is.
    	String res = (jsonDl.replace("\"client\":[]","\"client\":{}")).replace("\"campaigns\":[]","\"campaigns\":{}")
                .replace("\"capping\":[]","\"capping\":{}");
        AFUtils.prettyPrintUglyJSonStr(res);
        Gson gson = new Gson();
        AdPayload payload = gson.fromJson(res, AdPayload.class);
        return payload;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }
}
