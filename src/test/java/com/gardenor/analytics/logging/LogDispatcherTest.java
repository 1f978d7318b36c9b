/*
 * Starts a local HTTP server, points LoggingSender at it, sends one event tag through TagManager
 * and checks the JSON body the server receives. The handler, on the server's thread, reads each
 * request body and passes method plus body to the test thread through a blocking queue, which the
 * test polls for up to 10 seconds. tearDown resets both static switches and stops the server so
 * later tests send nothing to it.
 */
package com.gardenor.analytics.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.util.SparseArray;

import com.gardenor.analytics.TagManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogDispatcherTest {

    private HttpServer server;

    @After
    public void tearDown() {
        TagManager.enabled = false;
        LoggingSender.serverAddress = null;
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void eachHitIsPostedAsJsonToTheLoggingServer() throws Exception {
        final BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, read back below to build the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                // Reads until read returns a non-positive count, copying only the n bytes filled
                // each time.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                posts.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
                // 204 with length -1 answers with no body, and close ends the exchange so the
                // sender's request completes.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        // The address must be set before anything is sent; tearDown clears it again.
        LoggingSender.serverAddress = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
        TagManager.init(RuntimeEnvironment.getApplication());
        TagManager.getInstance().createTracker("UA-LOG");
        // Logging is switched on only once the tracker exists.
        TagManager.enabled = true;
        SparseArray<String> dims = new SparseArray<>();
        dims.put(2, "campaign-7");

        TagManager.newBuilder("UA-LOG").newEventTag("immersive", "close").setLabel("7").addCustomDimens(dims).send();

        // Waits for the POST sent from another thread; poll returns null after 10 seconds, which
        // the next assert reports.
        String post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(post);
        assertEquals("POST ", post.substring(0, 5));
        // The body is a JSON array whose first element is the envelope; the hit sits under
        // message, with dimension index 2 written as the string 2 and no metrics as an empty
        // array.
        JSONObject envelope = new JSONArray(post.substring(5)).getJSONObject(0);
        assertEquals("GA", envelope.getString("type"));
        assertEquals("Android", envelope.getString("os"));
        JSONObject hit = envelope.getJSONObject("message");
        assertEquals("event", hit.getString("type"));
        assertEquals("immersive", hit.getString("category"));
        assertEquals("close", hit.getString("action"));
        assertEquals("7", hit.getString("label"));
        JSONObject dim = hit.getJSONArray("customDim").getJSONObject(0);
        assertEquals("2", dim.getString("index"));
        assertEquals("campaign-7", dim.getString("value"));
        assertEquals(0, hit.getJSONArray("customMetric").length());
    }
}
