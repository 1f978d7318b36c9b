/*
 * Restarts pending downloads when a broadcast arrives and the device has, or is getting, network
 * access. It queries the provider's download table for rows with status 3. For each row it starts
 * the download service with startWakefulService, which holds a wake lock tied to that intent.
 */
package com.gardenor.core.ads.immersive.receivers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider;
import com.gardenor.core.ads.immersive.services.EasyImmersiveDownloadService;

public class EasyImmersiveConnectionReceiver extends WakefulBroadcastReceiver {

    /**
     * Extra key telling the download service that a receiver started it; the retry receiver sets
     * it too.
     */
    public static final String FROM_RECEIVER = "fromReceiver";

    @Override
    public void onReceive(Context context, Intent receiverIntent) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and then nothing is
        // restarted.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // restart every download whose status is 3
            Cursor c = null;
            try {
                ContentResolver cr = context.getContentResolver();
                Uri uri = EasyImmersiveContentProvider.getDownloadUri(context);
                String[] projection = new String[]{"adId", "url", "assetType"};
                String selection = "status = ?";
                // The status column is stored as an integer, but selection arguments are always
                // passed as strings, here "3".
                String[] selectionArgs = new String[]{Integer.toString(3)};
                c = cr.query(uri, projection, selection, selectionArgs, null);
                // ContentResolver.query can return null, for example when the provider cannot be
                // reached.
                if (c != null) {
                    // These lookups succeed because the projection above requests exactly these
                    // three columns.
                    int adIdPos = c.getColumnIndex("adId");
                    int urlPos = c.getColumnIndex("url");
                    int typePos = c.getColumnIndex("assetType");
                    while (c.moveToNext()) {
                        int adId = c.getInt(adIdPos);
                        String url = c.getString(urlPos);
                        int type = c.getInt(typePos);
                        Intent downloadIntent = new Intent(context, EasyImmersiveDownloadService.class);
                        downloadIntent.putExtra("type", 0);
                        downloadIntent.putExtra("adId", adId);
                        downloadIntent.putExtra("url", url);
                        downloadIntent.putExtra("assetType", type);
                        downloadIntent.putExtra(FROM_RECEIVER, true);
                        // This starts one service for each matching row, so three stalled rows
                        // give three starts and three wake locks.
                        startWakefulService(context, downloadIntent);
                    }
                }
            } finally {
                // The finally block closes the cursor even if starting a service throws partway
                // through the loop.
                if (c != null) {
                    c.close();
                }
            }
        }
    }

}
