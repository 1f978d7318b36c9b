/*
 * Downloads ad media files into a per-ad cache folder and records each asset's state through a
 * content provider, or removes an ad's files and rows. onStartCommand hands every intent to a
 * handler on one background HandlerThread, so requests run one at a time in arrival order. After
 * each request, the handler stops the service for that start id and releases the wake lock if a
 * receiver sent it. Downloads skip files that are already valid, defer when offline, and fetch
 * with OkHttp. Failures schedule up to two retries five minutes apart through AlarmManager. Stored
 * status values are 0 fetching, 1 done, 2 failed and 3 no network.
 */
package com.gardenor.core.ads.immersive.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.gardenor.core.ads.immersive.model.DownloadableAsset;
import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider;
import com.gardenor.core.ads.immersive.receivers.EasyImmersiveRetryReceiver;
import com.gardenor.util.apps.AppsUtil;
import com.gardenor.util.io.StreamUtils;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Downloads ad media for later use.
 */
public class EasyImmersiveDownloadService extends Service {

    /**
     * Sent through LocalBroadcastManager when an asset is saved, carrying adId, url, path,
     * thumb_path, assetType, width and height; ACTION_DELETED carries only adId and url.
     */
    public static final String ACTION_DOWNLOADED = "com.gardenor.core.ACTION_DOWNLOADED";
    public static final String ACTION_DELETED = "com.gardenor.core.ACTION_DELETED";

    private static final String TAG = "ImmersiveDLService";

    private ConnectivityManager mConnectivityManager;
    private AlarmManager mAlarmManager;
    private ContentResolver mContentResolver;
    private OkHttpClient mHttpClient;
    private ServiceHandler mServiceHandler;
    /**
     * Null when no cache directory exists or the easyImmersive subfolder cannot be created, in
     * which case onStartCommand drops every request.
     */
    private File mCacheDir;
    private Uri mDownloadUri;

    @Override
    public void onCreate() {
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mContentResolver = getContentResolver();
        // A connect or read that stalls past 15 seconds surfaces as an IOException in download and
        // counts as a failed try.
        mHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        mDownloadUri = EasyImmersiveContentProvider.getDownloadUri(this);
        File cacheDir = AppsUtil.getBestCacheDir(this, true);
        if (cacheDir != null) {
            mCacheDir = new File(cacheDir, "easyImmersive");
            if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
                mCacheDir = null;
            }
        }

        // A single thread means a download and a delete for the same ad can never overlap.
        HandlerThread thread = new HandlerThread("DownloadService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper serviceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a cache folder nothing can be stored, so the intent is finished at once rather
        // than queued.
        if (mCacheDir == null) {
            stopAndReleaseLock(intent, startId);
        } else {
            Message msg = mServiceHandler.obtainMessage();
            // 0 = download, 1 = delete
            msg.what = intent.getIntExtra("type", 0);
            msg.arg1 = startId;
            msg.obj = intent;
            // The extras become the message data that download and delete read, while the intent
            // itself stays in obj for stopAndReleaseLock.
            msg.setData(intent.getExtras());
            mServiceHandler.sendMessage(msg);
        }
        // If the process dies before stopSelf runs for this start id, the system redelivers the
        // same intent, so an interrupted download is started again.
        return START_REDELIVER_INTENT;
    }

    /**
     * stopSelf(startId) stops the service only when startId is the most recent one, so queued
     * requests keep it alive.
     */
    private void stopAndReleaseLock(Intent intent, int startId) {
        stopSelf(startId);
        if (intent.getBooleanExtra("fromReceiver", false)) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards messages not yet handled.
        mServiceHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * The ad, url and type come from the message data; the database row keyed by adId and url
     * decides whether a fetch is needed.
     */
    private void download(Message msg) {
        int adId = msg.getData().getInt("adId");
        String url = msg.getData().getString("url");
        int assetType = msg.getData().getInt("assetType", DownloadableAsset.IMAGE);
        boolean fromRetry = msg.getData().getBoolean("fromRetry");

        // An empty or null url skips the network steps entirely; only the row lookup runs.
        boolean needsDownload = !TextUtils.isEmpty(url);
        boolean databaseEntryAvailable = false;
        int tries = 1;

        ContentValues values = new ContentValues();
        values.put("adId", adId);
        values.put("url", url);
        values.put("assetType", assetType);
        values.put("tries", tries);
        values.put("width", 0);
        values.put("height", 0);

        Cursor cursor = null;
        try {
            // The adId and url pair is also the key that saveToDatabase uses when it updates a
            // row.
            cursor = mContentResolver.query(mDownloadUri, new String[]{"status", "path", "tries"}, "adId = ? AND url = ?", new String[]{Integer.toString(adId), url}, null);
            if (cursor != null && cursor.moveToFirst()) {
                databaseEntryAvailable = true;
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // Status 1: already downloaded, 2: previous attempt failed
                if (status == 1) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    File file = new File(path);
                    // A done row counts only while its file is still readable; otherwise the asset
                    // is fetched again and the same row is updated.
                    if (file.exists() && file.canRead()) {
                        needsDownload = false;
                        Log.v(TAG, "No need to download " + url);
                    }
                } else if (fromRetry && status == 2) {
                    // The stored counter carries over only for a retry of a failed row; any other
                    // request starts again at 1.
                    tries = cursor.getInt(cursor.getColumnIndex("tries"));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        if (needsDownload) {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

            // An offline asset is stored as status 3 and no retry alarm is set here.
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                Log.i(TAG, "No connection, scheduled " + url + " to later");
                values.put("status", 3);
                saveToDatabase(values, databaseEntryAvailable);
                needsDownload = false;
                databaseEntryAvailable = true;
            }
        }

        if (needsDownload) {
            // Writing status 0 first guarantees that the row exists, so every later save for this
            // asset can update instead of insert.
            values.put("status", 0);
            saveToDatabase(values, databaseEntryAvailable);

            // Download
            boolean downloadSuccessful = false;
            String path = null;
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = mHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // Save file
                    File dir = new File(mCacheDir, Integer.toString(adId));
                    // Files go in a folder named after the ad and get a random UUID name, so a new
                    // fetch of the same url never writes over an older file.
                    if (dir.exists() || dir.mkdir()) {
                        File file = new File(dir, UUID.randomUUID().toString());
                        path = file.getPath();
                        BufferedSource in = null;
                        BufferedSink out = null;
                        try {
                            in = response.body().source();
                            out = Okio.buffer(Okio.sink(file));
                            out.writeAll(in);
                            downloadSuccessful = true;
                            Log.v(TAG, "Downloaded " + url + " to " + file + ", size " + StreamUtils.humanReadableByteCount(response.body().contentLength(), true));
                        } finally {
                            StreamUtils.closeQuietly(out);
                            StreamUtils.closeQuietly(in);
                            // A copy that throws leaves no partial file behind.
                            if (!downloadSuccessful) file.delete();
                        }
                    }
                } else {
                    Log.w(TAG, "Unable to download " + url + ", error " + response.code() + " " + response.message());
                }
                // The body is closed on both the success and the HTTP error path.
                response.body().close();
            } catch (IOException e) {
                Log.w(TAG, "Unable to download " + url, e);
            }

            if (downloadSuccessful) {
                int width = 0, height = 0;
                String thumbPath = null;
                // Anything but an image gets a video thumbnail
                if (assetType == DownloadableAsset.IMAGE) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the image header is read, so the size is known without allocating the
                    // bitmap; Android reports -1 for each side when the file cannot be decoded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    values.put("width", width);
                    values.put("height", height);
                    Log.v(TAG, "Image size for " + url + " was " + width + "x" + height);
                } else {
                    Bitmap thumbnail = null;
                    FileOutputStream out = null;
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(path);
                        // The frame nearest the start is saved as WEBP at quality 90, next to the
                        // media file with a .thumb suffix.
                        thumbnail = mediaMetadataRetriever.getFrameAtTime(0);
                        if (thumbnail != null) {
                            thumbPath = path + ".thumb";
                            out = new FileOutputStream(thumbPath);
                            thumbnail.compress(Bitmap.CompressFormat.WEBP, 90, out);
                            values.put("thumb_path", thumbPath);
                            Log.v(TAG, "Created thumbnail for " + url + " at " + thumbPath);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Unable to compute thumbnail", e);
                    } finally {
                        StreamUtils.closeQuietly(out);
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception ignored) {
                        }
                        // Recycling frees the frame's pixel memory at once, since the bitmap is
                        // needed only to write the file.
                        if (thumbnail != null && !thumbnail.isRecycled()) {
                            thumbnail.recycle();
                        }
                    }
                }
                values.put("status", 1);
                values.put("path", path);
                // The earlier status 0 save created or matched the row, so an update is always
                // correct here.
                saveToDatabase(values, true);
                Intent intent = new Intent(ACTION_DOWNLOADED);
                intent.putExtra("adId", adId);
                intent.putExtra("url", url);
                intent.putExtra("path", path);
                intent.putExtra("thumb_path", thumbPath);
                intent.putExtra("assetType", assetType);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                tries += 1;
                values.put("tries", tries);
                values.put("status", 2);
                saveToDatabase(values, true);
                // For example, a first attempt fails and stores tries 2, so a retry is scheduled;
                // that retry fails and stores 3, so another is scheduled; the next failure stores
                // 4 and stops, giving three fetch attempts in all.
                if (tries <= 3) {
                    scheduleNewTry(msg, adId, url);
                }
            }
        }
    }

    /**
     * The update matches on the adId and url held inside values, so callers must put both before
     * saving.
     */
    private void saveToDatabase(ContentValues values, boolean databaseEntryAvailable) {
        if (databaseEntryAvailable) {
            mContentResolver.update(mDownloadUri, values, "adId = ? AND url = ?", new String[]{values.getAsString("adId"), values.getAsString("url")});
        } else {
            mContentResolver.insert(mDownloadUri, values);
        }
    }

    /**
     * The original extras travel under "extras", and the data Uri differs for each ad and url so
     * pending alarms for different assets do not match and replace each other.
     */
    private void scheduleNewTry(Message msg, int adId, String url) {
        Log.v(TAG, "Scheduling " + url + " to be downloaded in 5 minutes");
        Intent intent = new Intent(this, EasyImmersiveRetryReceiver.class);
        intent.putExtra("extras", msg.getData());
        intent.setData(new Uri.Builder().scheme("immersive").authority("download").appendQueryParameter("adId", Integer.toString(adId)).appendQueryParameter("url", url).build());
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        long nextTry = SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(5);
        // ELAPSED_REALTIME does not wake the device; the alarm fires on the next wake after five
        // minutes have passed.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, nextTry, operation);
    }

    /**
     * Every row of the ad is visited, its thumbnail and media file are deleted, and ACTION_DELETED
     * is broadcast for each media file actually removed.
     */
    private void delete(Message msg) {
        int adId = msg.getData().getInt("adId");
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(mDownloadUri, new String[]{"url", "path", "thumb_path"}, "adId = ?", new String[]{Integer.toString(adId)}, null);
            if (cursor != null) {
                int urlColumnIndex = cursor.getColumnIndex("url");
                int pathColumnIndex = cursor.getColumnIndex("path");
                int thumbPathColumnIndex = cursor.getColumnIndex("thumb_path");
                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathColumnIndex);
                    String thumbPath = cursor.getString(thumbPathColumnIndex);
                    // The thumbnail's delete result is ignored, so a missing thumbnail does not
                    // block the rest.
                    if (!TextUtils.isEmpty(thumbPath)) new File(thumbPath).delete();
                    if (!TextUtils.isEmpty(path) && new File(path).delete()) {
                        Log.v(TAG, "Deleted " + path);
                        Intent intent = new Intent(ACTION_DELETED);
                        intent.putExtra("adId", adId);
                        intent.putExtra("url", cursor.getString(urlColumnIndex));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        Log.w(TAG, "Unable to delete file " + path);
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        // Rows are removed even when their files could not be deleted, so those files are no
        // longer tracked.
        mContentResolver.delete(mDownloadUri, "adId = ?", new String[]{Integer.toString(adId)});
        Log.v(TAG, "Deleted files for " + adId);
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Exceptions from either task are only logged, and the finally block still stops the
         * service and releases the lock for this start id.
         */
        @Override public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        download(msg);
                        break;
                    case 1:
                        delete(msg);
                        break;
                }
            } catch (Exception e) {
                Log.w(TAG, "Error while processing message", e);
            } finally {
                stopAndReleaseLock((Intent) msg.obj, msg.arg1);
            }
        }
    }
}
