/*
 * Runs HttpUtils and NetworkTasks against a local HttpServer that is started before each test and
 * stopped after it. The server logs the method, path, content type and body of each request into a
 * queue. It answers 404 for paths that begin with /missing and 200 for any other path. It sends a
 * 3 by 2 PNG for /image.png and "hello" for everything else. The tests wait on queues with a
 * timeout to meet the asynchronous calls.
 */
package com.gardenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.gardenor.util.network.HttpUtils;
import com.gardenor.util.network.NetworkException;
import com.gardenor.util.network.NetworkTasks;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** HttpUtils and NetworkTasks against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {

    private HttpServer server;
    private String base;
    /**
     * Filled on the server's thread; as a blocking queue it lets the test thread wait for each
     * request.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Filled by the bitmap callbacks, which may run on another thread.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 3 by 2 RGB image encoded as PNG, so that the decode can be checked by its size.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The "\\A" delimiter makes next() return the whole stream; an empty body has no
            // token, so the log line then ends in "".
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            // A missing header shows as "null", as the /pixel expectation below relies on.
            requests.add(exchange.getRequestMethod() + " " + path + " "
                    + exchange.getRequestHeaders().getFirst("Content-type") + " " + (body.hasNext() ? body.next() : ""));
            byte[] answer = path.equals("/image.png") ? png.toByteArray() : "hello".getBytes("UTF-8");
            // /missing.png also starts with /missing and so gets 404, with "hello" as its body.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchStringGivesTheBodyOfASuccessfulAnswerOnly() throws Exception {
        assertEquals("hello", HttpUtils.fetchString(base + "/text"));
        // A 404 yields null rather than the body.
        assertNull(HttpUtils.fetchString(base + "/missing"));
    }

    @Test
    public void backgroundTasksPostPingAndLoadBitmaps() throws Exception {
        NetworkTasks.postAsync(new URL(base + "/log"), "application/json", "{\"a\":1}", false);
        assertEquals("POST /log application/json {\"a\":1}", requests.poll(5, TimeUnit.SECONDS));

        NetworkTasks.prefetchAsync(base + "/pixel");
        // A GET with no content type and an empty body logs as "GET /pixel null ".
        assertEquals("GET /pixel null ", requests.poll(5, TimeUnit.SECONDS));

        NetworkTasks.BitmapCallback callback = new NetworkTasks.BitmapCallback() {
            @Override
            public void onSuccess(Bitmap result) {
                results.add(result);
            }

            @Override
            public void onError(Exception e) {
                results.add(e);
            }
        };
        NetworkTasks.loadBitmapAsync(base + "/image.png", callback);
        // On a timeout poll returns null, and the cast succeeds on null, so the test would then
        // fail at getWidth.
        Bitmap bitmap = (Bitmap) results.poll(5, TimeUnit.SECONDS);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());

        NetworkTasks.loadBitmapAsync(base + "/missing.png", callback);
        // A 404 on the image reaches onError as a NetworkException.
        assertTrue(results.poll(5, TimeUnit.SECONDS) instanceof NetworkException);
    }
}
