package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK: takes the kits the app hands it; nothing is sent to a server.
 */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
