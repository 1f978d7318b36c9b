/*
 * Downloads a set of images for one ad, one URL at a time, and reports the batch outcome to
 * listeners. Callers queue URLs with addImageForDownload, register listeners, then call
 * download(). Each completed fetch arrives through the AFAdSDKPrivateImageDownloadEvents
 * callbacks, which move the URL's entry between the pending, downloading, successful and failed
 * maps and start the next fetch. The first failure settles the request as failed, while success is
 * reached only when nothing is pending or downloading. All state is guarded by the object's own
 * monitor, and finish() recycles every bitmap once the images are no longer needed.
 */
package com.norvinex.adUnitJAR.adUnit;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateImageDownloadEvents;
import com.norvinex.adUnitJAR.utils.AFNetwork.DownloadImageAsyncTask;
import com.norvinex.appbooster.jar.af_Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class AFImageRequest implements AFAdSDKPrivateImageDownloadEvents {

    /**
     * Per-URL slot that holds the decoded bitmap once a download succeeds. The same entry object
     * moves between the bucket maps as its URL progresses.
     */
    static class AFImageRequestEntry {

        public Bitmap m_bitmap;
        final AFImageRequest owner;

        AFImageRequestEntry(AFImageRequest theOwner) {
            owner = theOwner;
        }
    }

    /**
     * Success and Failure are the settled outcomes reported to listeners. Finished follows
     * finish() whatever the outcome was.
     */
    public enum AFImageRequestState {

        AFImageRequestIdle,
        AFImageRequestDownloading,
        AFImageRequestSuccess,
        AFImageRequestFailure,
        AFImageRequestFinished // on a finished request, asset dismissal and recycling has been done
    }


    private static final String CLASS_TAG = "AFAdSDK.AFImageRequest";
    public AFImageRequestState m_state;
    private Context m_context;
    /**
     * Listeners waiting for the outcome. Each is removed from the queue as it is notified, so it
     * hears at most one success or failure.
     */
    private Queue<AFImageRequestEvents> m_listeners = new LinkedList<AFImageRequestEvents>();
    // image resources split in buckets to facilitate the tracking and processing logic flow:
    private HashMap<String, AFImageRequestEntry> m_entries = new HashMap<String, AFImageRequestEntry>();
    /**
     * An entry moves from m_entries (pending) to downloading when download() picks it. It then
     * moves to successful or failed when its callback arrives.
     */
    private HashMap<String, AFImageRequestEntry> m_downloadingEntries = new HashMap<String, AFImageRequestEntry>();
    private HashMap<String, AFImageRequestEntry> m_successfulEntries = new HashMap<String, AFImageRequestEntry>();
    private HashMap<String, AFImageRequestEntry> m_failedEntries = new HashMap<String, AFImageRequestEntry>();

    private String m_zoneId;
    private long m_appId;

    public AFImageRequest(String afZoneId, Context context, long appId) {
        setContext(context);
        m_zoneId = afZoneId;
        m_appId = appId;
        m_state = AFImageRequestState.AFImageRequestIdle;
    }

    /**
     * Marks the request Finished and empties all four buckets, recycling any bitmap they hold.
     * After this, late download callbacks find no downloading entry and change no state, and
     * getImageBitmapForUrl returns null because no successful entries remain.
     */
    public void finish() {

        af_Log.d(CLASS_TAG, "flush images for ad " + m_appId);
        synchronized (this) {
            m_state = AFImageRequestState.AFImageRequestFinished;

            // Each pass takes whatever entry the map's iterator yields first, recycles its bitmap
            // and removes its key, until the map is empty.
            while (!m_failedEntries.isEmpty()) {
                {
                    String key = null;
                    AFImageRequestEntry entry = null;
                    try {
                        key = m_failedEntries.entrySet().iterator().next().getKey();
                        entry = (m_failedEntries.entrySet().iterator().next()).getValue();
                        if (entry != null) {
                            flushEntry(entry);
                        }
                        if (key != null) {
                            m_failedEntries.remove(key);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            while (!m_successfulEntries.isEmpty()) {
                {
                    String key = null;
                    AFImageRequestEntry entry = null;
                    try {
                        key = m_successfulEntries.entrySet().iterator().next().getKey();
                        entry = (m_successfulEntries.entrySet().iterator().next()).getValue();
                        if (entry != null) {
                            flushEntry(entry);
                        }
                        if (key != null) {
                            m_successfulEntries.remove(key);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            while (!m_downloadingEntries.isEmpty()) {
                {
                    String key = null;
                    AFImageRequestEntry entry = null;
                    try {
                        key = m_downloadingEntries.entrySet().iterator().next().getKey();
                        entry = (m_downloadingEntries.entrySet().iterator().next()).getValue();
                        if (entry != null) {
                            flushEntry(entry);
                        }
                        if (key != null) {
                            m_downloadingEntries.remove(key);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            while (!m_entries.isEmpty()) {
                {
                    String key = null;
                    AFImageRequestEntry entry = null;
                    try {
                        key = m_entries.entrySet().iterator().next().getKey();
                        entry = (m_entries.entrySet().iterator().next()).getValue();
                        if (entry != null) {
                            flushEntry(entry);
                        }
                        if (key != null) {
                            m_entries.remove(key);
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Recycles the bitmap and clears the reference, so a Bitmap handed out earlier by
     * getImageBitmapForUrl must not be drawn afterwards.
     */
    private void flushEntry(AFImageRequestEntry entry) {
        if (entry.m_bitmap != null) {
            entry.m_bitmap.recycle();
            entry.m_bitmap = null;
        }
    }

    public String getZoneId() {
        return m_zoneId;
    }

    public void setZoneId(String zoneId) {
        m_zoneId = zoneId;
    }

    public Context getContext() {
        return m_context;
    }

    public void setContext(Context c) {
        m_context = c;
    }

    public long getAdAppId() {
        return m_appId;
    }

    public void setAdAppId(long appId) {
        m_appId = appId;
    }

    /**
     * True only for the settled outcomes. Idle, Downloading and Finished all count as not
     * completed.
     */
    public boolean isCompleted() {
        synchronized (this) {
            if (m_state == AFImageRequestState.AFImageRequestSuccess || m_state == AFImageRequestState.AFImageRequestFailure) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listeners are notified only at the moment the request settles, so a listener added after
     * that point receives no callback.
     */
    public void addListener(AFImageRequestEvents listener) {
        synchronized (this) {
            try {
                m_listeners.add(listener);
            } catch (Exception e) {
            }
        }
    }

    public void addImageForDownload(String strSrcUrl) {
        synchronized (this) {
            // URLs are accepted only while Idle. After the request settles or finishes, additions
            // are ignored.
            if (m_state == AFImageRequestState.AFImageRequestIdle) {
                AFImageRequestEntry requestEntry = null;
                try {
                    requestEntry = m_entries.get(strSrcUrl);
                } catch (Exception e) {
                }
                // A URL that is already pending keeps its existing entry, so adding the same URL
                // twice queues it once.
                if (requestEntry == null) {
                    if (requestEntry == null) {
                        requestEntry = new AFImageRequestEntry(this);
                    }
                    requestEntry.m_bitmap = null;
                    m_entries.put(strSrcUrl, requestEntry);
                }
            }
        }
    }

    /**
     * Starts at most one fetch per call: it moves one pending entry to the downloading bucket and
     * launches an async task for it. The rest of the queue is drained by onDownloadSuccess calling
     * back into this method. With URLs A, B and C pending, three fetches therefore run one after
     * another.
     */
    public void download() {
        synchronized (this) {
            if ((m_state == AFImageRequestState.AFImageRequestIdle) || (m_state == AFImageRequestState.AFImageRequestDownloading)) {
                if (!m_entries.isEmpty()) {
                    {
                        String strSrcUrl = null;
                        AFImageRequestEntry requestEntry = null;
                        try {
                            // The first entry in the HashMap's iteration is taken, so fetch order
                            // follows hashing rather than the order in which URLs were added.
                            strSrcUrl = m_entries.entrySet().iterator().next().getKey();
                            requestEntry = (m_entries.entrySet().iterator().next()).getValue();
                        } catch (Exception e) {
                        }
                        if (strSrcUrl == null) {
                            return;
                        }
                        if (requestEntry == null) {
                            return;
                        }
                        // Avoids starting a second fetch for a URL that is already in flight.
                        if (m_downloadingEntries.containsKey(strSrcUrl)) {
                            return;
                        }
                        requestEntry.m_bitmap = null;
                        m_entries.remove(strSrcUrl);
                        m_downloadingEntries.put(strSrcUrl, requestEntry);
                        af_Log.d(CLASS_TAG, "download image at " + strSrcUrl);
                        // The task reports back through the AFAdSDKPrivateImageDownloadEvents
                        // methods of this object, which is passed as its first argument.
                        DownloadImageAsyncTask dt = new DownloadImageAsyncTask(this, strSrcUrl);
                        dt.execute(strSrcUrl);
                    }
                }
            }
        }
    }


    // accessor
    public Bitmap getImageBitmapForUrl(String strSrcUrl) {
        // Returns a bitmap only when its URL downloaded successfully and the whole request reached
        // Success. An unknown URL, a request that ended in Failure, or one already finished yields
        // null.
        synchronized (this) {
            Bitmap b = null;
            try {
                AFImageRequestEntry requestEntry = m_successfulEntries.get(strSrcUrl);
                if (requestEntry != null) {
                    if (m_state != AFImageRequestState.AFImageRequestSuccess) {
                        return null;
                    } else {
                        b = requestEntry.m_bitmap;
                    }
                }
            } catch (Exception e) {
            }
            return b;
        }
    }

    @Override
    public void onDownloadSuccess(String strSrcUrl, Bitmap bitmap) {
        synchronized (this) {
            try {
                // Callbacks for URLs that are not in the downloading bucket, including any that
                // arrive after finish(), are ignored.
                AFImageRequestEntry requestEntry = m_downloadingEntries.get(strSrcUrl);
                if (requestEntry != null) {
                    m_downloadingEntries.remove(strSrcUrl);
                    m_successfulEntries.put(strSrcUrl, requestEntry);
                    // The bitmap is stored even when the request has already settled, so finish()
                    // can still recycle it.
                    requestEntry.m_bitmap = bitmap;

                    if ((m_state == AFImageRequestState.AFImageRequestSuccess) || (m_state == AFImageRequestState.AFImageRequestFailure) || (m_state == AFImageRequestState.AFImageRequestFinished)) {
                        return;
                    }

                    // Success needs both the pending and downloading buckets to be empty;
                    // otherwise the next pending URL is started. Example: with three URLs, the
                    // first two successes each call download(), and the third finds both maps
                    // empty and settles the request.
                    if (m_entries.isEmpty() && m_downloadingEntries.isEmpty()) {
                        m_state = AFImageRequestState.AFImageRequestSuccess;
                        if ((m_listeners != null) && !m_listeners.isEmpty()) {
                            af_Log.d(CLASS_TAG, "notify success, downloaded assets: " + m_successfulEntries.size());
                            AFImageRequestEvents listener;
                            // Drains the queue, notifying each listener once. remove() throws
                            // NoSuchElementException on the empty queue, which ends the loop.
                            do {
                                try {
                                    listener = m_listeners.remove();
                                } catch (NoSuchElementException e) {
                                    listener = null;
                                }
                                if (listener != null) {
                                    listener.onImageRequestSuccess(this);
                                }
                            } while (listener != null);
                        }
                    } else {
                        download();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDownloadFailure(String strSrcUrl) {
        synchronized (this) {
            af_Log.d(CLASS_TAG, "error downloading image from " + strSrcUrl);
            try {
                // Unknown or already flushed URLs are ignored.
                AFImageRequestEntry requestEntry = m_downloadingEntries.get(strSrcUrl);
                if (requestEntry == null) {
                    return;
                }
                m_downloadingEntries.remove(strSrcUrl);
                m_failedEntries.put(strSrcUrl, requestEntry);
                requestEntry.m_bitmap = null;

                // Only the first failure changes state and notifies listeners. Later failures just
                // move their entries into the failed bucket.
                if ((m_state == AFImageRequestState.AFImageRequestSuccess) || (m_state == AFImageRequestState.AFImageRequestFailure) || (m_state == AFImageRequestState.AFImageRequestFinished)) {
                    return;
                }

                // One failed image fails the whole request. Pending URLs are not started
                // afterwards, and running fetches that later succeed store their bitmaps without
                // changing the state.
                m_state = AFImageRequestState.AFImageRequestFailure;

                if ((m_listeners != null) && !m_listeners.isEmpty()) {
                    AFImageRequestEvents listener;
                    do {
                        try {
                            listener = m_listeners.remove();
                        } catch (NoSuchElementException e) {
                            listener = null;
                        }
                        if (listener != null) {
                            listener.onImageRequestFailure(this);
                        }
                    } while (listener != null);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDownloadCancelled(String strSrcUrl) {
    }

    @Override
    public void onDownloadException(String strSrcUrl, Exception e) {
        // Exceptions are handled exactly like failures.
        onDownloadFailure(strSrcUrl);
    }
}
