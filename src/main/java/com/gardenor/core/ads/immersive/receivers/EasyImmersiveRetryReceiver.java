/*
 * Forwards a retry broadcast to the download service. It copies the Bundle stored under EXTRAS
 * into a new service intent, sets both the FROM_RECEIVER and FROM_RETRY flags, and starts the
 * service with a wake lock held.
 */
package com.gardenor.core.ads.immersive.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.gardenor.core.ads.immersive.services.EasyImmersiveDownloadService;

public class EasyImmersiveRetryReceiver extends WakefulBroadcastReceiver {

    public static final String FROM_RETRY = "fromRetry";

    public static final String EXTRAS = "extras";

    @Override
    public void onReceive(Context context, Intent receiverintent) {
        Bundle extras = receiverintent.getBundleExtra(EXTRAS);
        Intent startIntent = new Intent(context, EasyImmersiveDownloadService.class);
        startIntent.putExtras(extras);
        // These flags are set after putExtras, so they override any keys with the same name in the
        // copied bundle.
        startIntent.putExtra(EasyImmersiveConnectionReceiver.FROM_RECEIVER, true);
        startIntent.putExtra(FROM_RETRY, true);
        startWakefulService(context, startIntent);
    }


}
