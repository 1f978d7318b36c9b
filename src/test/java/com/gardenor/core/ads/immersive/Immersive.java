/*
 * Helpers for both immersive test classes. Server answers on a loopback port, campaign() and
 * panel() build campaign JSON that ads() parses with Gson, and storeDownloaded and column write
 * and read content provider rows. freshManager, idleBackground, waitFor and runStartedServices
 * advance, in turn, the manager's executor, the main looper and the download service's looper, so
 * the tests can assert between steps. Several helpers reach the private fields sInstance,
 * mBackgroundExecutor and mServiceHandler by reflection, so renaming those fields breaks them.
 */
package com.gardenor.core.ads.immersive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.gardenor.core.ads.immersive.model.EasyImmersiveAd;
import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider;
import com.gardenor.core.ads.immersive.services.EasyImmersiveDownloadService;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared by the immersive tests: a local server for the campaigns and their files, a fresh manager, the download service. */
final class Immersive {

    /**
     * In seconds, not milliseconds, fixed when the class loads; campaign periods are built
     * relative to it.
     */
    static final long NOW = System.currentTimeMillis() / 1000L;
    /**
     * The five distinct files a campaign() refers to: loader background and logo, both panel media
     * and the shared call-to-action image. The web page and video bottom assets are not among
     * them.
     */
    static final String[] FILES = {"/bg.png", "/logo.png", "/loop.mp4", "/cta.png", "/loop2.mp4"};

    /** Serves the bytes put under a path, 500 for any other path, and counts the requests of each path. */
    static final class Server implements HttpHandler {
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
        final HttpServer http;

        Server() throws IOException {
            // Port 0 lets the system pick a free port, and url() reads it back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this);
            http.start();
        }

        /**
         * url("") gives the base with no trailing slash, since every path passed starts with "/".
         */
        String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        int hits(String path) {
            AtomicInteger n = hits.get(path);
            return n == null ? 0 : n.get();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            hits.putIfAbsent(path, new AtomicInteger());
            // putIfAbsent before get keeps the count right when requests for one path arrive on
            // several threads.
            hits.get(path).incrementAndGet();
            byte[] body = files.get(path);
            // A length of -1 sends no body, which is used for the 500 answer.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        }
    }

    /** A campaign of two panels (a web page, then a video under them) whose files are under base. */
    static String campaign(int id, String base, long end, long lastModified) {
        // The period starts at 0, so a campaign is live until end, in seconds; lastModified is
        // stored as given and compared between calls.
        return "{\"id\":" + id + ",\"name\":\"Campaign " + id + "\","
                + "\"period\":{\"start\":0,\"end\":" + end + ",\"lastModified\":" + lastModified + "},"
                + "\"skin\":{\"color\":\"black\",\"colors\":{\"callToAction\":\"#ff0000\"}},"
                + "\"loader\":{\"background\":\"" + base + "/bg.png\",\"image\":\"" + base + "/logo.png\"},"
                + "\"panels\":[" + panel(base, "/loop.mp4", "web", "/page.html") + "," + panel(base, "/loop2.mp4", "video", "/video.mp4") + "]}";
    }

    private static String panel(String base, String media, String type, String url) {
        return "{\"media\":\"" + base + media + "\",\"callToAction\":{\"image\":\"" + base + "/cta.png\",\"label\":\"Discover\"},"
                + "\"bottomAsset\":{\"type\":\"" + type + "\",\"url\":\"" + base + url + "\"}}";
    }

    static List<EasyImmersiveAd> ads(String... campaigns) {
        List<EasyImmersiveAd> ads = new ArrayList<>();
        for (String json : campaigns) {
            ads.add(new Gson().fromJson(json, EasyImmersiveAd.class));
        }
        return ads;
    }

    /** Stores a file as downloaded by an earlier run, as the download service leaves it. */
    static void storeDownloaded(Application app, int adId, String url, int assetType) throws IOException {
        // The file name joins the ad id and the url's hashCode, and the file holds a single byte.
        File file = new File(app.getCacheDir(), adId + "-" + url.hashCode());
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        ContentValues values = new ContentValues();
        values.put("adId", adId);
        values.put("url", url);
        values.put("assetType", assetType);
        // Status 1 is the value the download test reads back for every finished file.
        values.put("status", 1);
        values.put("path", file.getPath());
        app.getContentResolver().insert(EasyImmersiveContentProvider.getDownloadUri(app), values);
    }

    /** The manager as a new process starts it. */
    static EasyImmersiveManager freshManager(Application app) throws Exception {
        Field instance = EasyImmersiveManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clearing the static singleton makes get build a new manager, as in a new process, so its
        // startup work runs again.
        instance.set(null, null);
        EasyImmersiveManager manager = EasyImmersiveManager.get(app);
        // Waits for the work the new manager queues on creation.
        idleBackground(manager);
        return manager;
    }

    /** Waits until the manager's background work queued so far is done, then delivers the broadcasts. */
    static void idleBackground(EasyImmersiveManager manager) throws Exception {
        Field executor = EasyImmersiveManager.class.getDeclaredField("mBackgroundExecutor");
        executor.setAccessible(true);
        ((java.util.concurrent.ExecutorService) executor.get(manager)).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(30, TimeUnit.SECONDS);
        // Broadcasts posted to the main thread by the background work are delivered here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries 20 ms apart, about 10 s; the main looper is idled first each time so
        // posted work can meet the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the loop, which fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Runs the service starts recorded so far through the download service, until its thread is idle. */
    static int runStartedServices(Application app) throws Exception {
        // create() runs onCreate, which sets the mServiceHandler read below.
        ServiceController<EasyImmersiveDownloadService> controller = Robolectric.buildService(EasyImmersiveDownloadService.class).create();
        Field handler = EasyImmersiveDownloadService.class.getDeclaredField("mServiceHandler");
        handler.setAccessible(true);
        Looper looper = ((Handler) handler.get(controller.get())).getLooper();
        int started = 0;
        // Each recorded start is removed from the shadow as it is read and given start ids 1, 2
        // and so on, so the return value counts them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            controller.withIntent(intent).startCommand(0, ++started);
        }
        // Runs every message queued on the service thread, then quits it so the thread ends.
        shadowOf(looper).idle();
        looper.quitSafely();
        // Delivers broadcasts the service sent while it worked.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The values of one column of the rows of a provider table, in row order. */
    static List<String> column(Application app, boolean downloads, String column, String selection) {
        // downloads picks the download table, otherwise the campaign table from getAddUri.
        Cursor cursor = app.getContentResolver().query(downloads ? EasyImmersiveContentProvider.getDownloadUri(app)
                : EasyImmersiveContentProvider.getAddUri(app), new String[]{column}, selection, null, null);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            // getString returns numbers as text, so tests compare values such as "1".
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /** The broadcasts of an action sent so far. */
    static List<Intent> broadcasts(Application app, String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    private Immersive() {
    }
}
