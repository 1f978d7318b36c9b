/*
 * Runs SmartQueriesManager against a local HttpServer that records each request path and answers
 * with a fixed JSON native ad. The test resets the singleton and initialises it with the server
 * URL and a site id, with the app's versionName set to 2.1. It then requests an ad and waits for
 * the callback, and checks the parsed URLs and the path segments. Finally it checks that a request
 * with no page id, or with no site id anywhere, ends in MissingArgsException without reaching the
 * server.
 */
package com.gardenor.core.ads.smart.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.gardenor.core.ads.SmartArgs;
import com.gardenor.core.ads.smart.callbacks.ResponseCallback;
import com.gardenor.core.ads.smart.exceptions.MissingArgsException;
import com.gardenor.core.ads.smart.models.EasyNativeAdSmartResponse;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartQueriesManagerTest {

    /**
     * The server is created inside the test, so it may still be null if the test fails before
     * that.
     */
    private HttpServer server;
    private final List<String> paths = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, and idles the main looper each time so that
     * callbacks posted there can run. If nothing arrives, get(0) throws and the test fails.
     */
    private static <T> T await(List<T> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void requestAdFetchesTheAdWithTargetingAndParsesIt() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/smart", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                paths.add(exchange.getRequestURI().getPath());
                // The key names must match what EasyNativeAdSmartResponse parses; getClickUrl and
                // getPixelImp below read these two values back.
                byte[] body = "{\"ad\":{\"title\":\"Summer sale\",\"clickUrl\":\"http://127.0.0.1/c\",\"pxielImp\":\"http://127.0.0.1/i\"}}"
                        .getBytes(StandardCharsets.UTF_8);
                // The length is declared up front, so the body is sent with a fixed length and
                // closing the stream ends it.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // This versionName is what the assertions later find appended to the targets.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1";
        ReflectionHelpers.setStaticField(SmartQueriesManager.class, "sInstance", null); // an earlier app may have started it
        SmartQueriesManager manager = SmartQueriesManager.getInstance();
        // Site 77 belongs to the manager and is used when the request's own site id is null.
        manager.init(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/smart", 77);

        final List<Object> results = new ArrayList<>();
        ResponseCallback<EasyNativeAdSmartResponse> callback = new ResponseCallback<EasyNativeAdSmartResponse>(EasyNativeAdSmartResponse.class) {
            @Override
            public void onResponse(EasyNativeAdSmartResponse response) {
                results.add(response);
            }

            @Override
            public void onError(Exception e) {
                results.add(e);
            }
        };
        // The null site id makes the request fall back to the manager's 77.
        EasySmartArgs args = SmartArgs.of(null, "home", 55);
        args.addTarget("section=news");
        manager.requestAd(args, callback);

        EasyNativeAdSmartResponse ad = (EasyNativeAdSmartResponse) await(results);
        assertEquals("http://127.0.0.1/c", ad.getClickUrl());
        assertEquals("http://127.0.0.1/i", ad.getPixelImp());
        // Splitting "/smart/77/..." on "/" yields a leading empty string, so the segments run "",
        // "smart", "77", "home", "55", "M", and so on; index 2 is the site.
        String[] segments = paths.get(0).split("/");
        // /smart/site/page/format/type/time/targets/uuid: the manager's site id, and the app version added to the targets
        assertEquals("77", segments[2]);
        assertEquals("home", segments[3]);
        assertEquals("55", segments[4]);
        assertEquals("M", segments[5]);
        // The request's target and the version are joined by ";": "section=news" + ";" + "2.1".
        // Segments 6 and 8, the time and the uuid, change per call and are not checked.
        assertEquals("section=news;2.1", segments[7]);

        // page and format ids are required: no request is made without them
        results.clear();
        // The page id is null while the site and format ids are set.
        manager.requestAd(SmartArgs.of(1, null, 55), callback);
        assertTrue(await(results) instanceof MissingArgsException);
        // The server still holds only the first path, so the failed request never reached it.
        assertEquals(1, paths.size());

        // nor without a site id, neither the manager's nor the request's
        ReflectionHelpers.setStaticField(SmartQueriesManager.class, "sInstance", null);
        manager = SmartQueriesManager.getInstance();
        // A null site id on the manager, and the request below has none either, so no site id is
        // available at all.
        manager.init(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/smart", null);
        results.clear();
        manager.requestAd(SmartArgs.of(null, "home", 55), callback);
        assertTrue(await(results) instanceof MissingArgsException);
        assertEquals(1, paths.size());
    }
}
