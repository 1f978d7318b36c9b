/*
 * Four tests run the manager and the download service against the local server. The first fetches
 * a campaign list over HTTP and follows it until all five files are stored and the campaign is a
 * Smart target. The next two start the download service with a single download intent, to check
 * retry alarms and the wait for a connection. The last checks campaign periods across several
 * setCampaigns calls. Service starts are only recorded until a test drains them, through
 * runStartedServices or startedServices.
 */
package com.gardenor.core.ads.immersive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider;
import com.gardenor.core.ads.immersive.services.EasyImmersiveDownloadService;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Campaigns fetched from the address the app gives, stored, their files downloaded by the service;
 * then the rules it rests on: retry after a failure or once the network is back, campaign periods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImmersiveCampaignsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Immersive.Server server;

    @After
    public void stopServer() {
        server.http.stop(0);
    }

    private Intent download(String path, int assetType) {
        // Type 0 is the download start; startedServices shows these as "0:12", while a deletion
        // shows as type 1.
        return new Intent(app, EasyImmersiveDownloadService.class).putExtra("type", 0).putExtra("adId", 12)
                .putExtra("url", server.url(path)).putExtra("assetType", assetType);
    }

    /** The service starts recorded so far, each as "type:adId". */
    private List<String> startedServices() {
        // Draining removes the starts from the shadow, so each call returns only those made since
        // the previous call.
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getIntExtra("type", -1) + ":" + intent.getIntExtra("adId", -1));
        }
        return started;
    }

    @Test
    public void updateCampaignsStoresTheCampaignAndDownloadsItsFiles() throws Exception {
        server = new Immersive.Server();
        for (String path : Immersive.FILES) {
            // Each file's body is its own path, so "/loop.mp4" serves 9 bytes.
            server.files.put(path, path.getBytes(StandardCharsets.UTF_8));
        }
        server.files.put("/ads.json", ("{\"ads\":[" + Immersive.campaign(12, server.url(""), Immersive.NOW + 3600, 5) + "]}")
                .getBytes(StandardCharsets.UTF_8));
        final EasyImmersiveManager manager = Immersive.freshManager(app);

        manager.updateCampaigns(server.url("/ads.json"));
        // The fetch is not run on the test thread, so the test polls until the download broadcast
        // appears.
        Immersive.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Immersive.broadcasts(app, EasyImmersiveManager.ACTION_DOWNLOAD).isEmpty();
            }
        });
        Immersive.idleBackground(manager);

        // end is stored as given, in seconds: NOW + 3600.
        assertEquals(Collections.singletonList(Long.toString(Immersive.NOW + 3600)), Immersive.column(app, false, "end", "adId = 12"));
        // 5 is the number of distinct files in FILES.
        assertEquals(5, Immersive.broadcasts(app, EasyImmersiveManager.ACTION_DOWNLOAD).get(0).getIntExtra(EasyImmersiveManager.EXTRA_NB_DOWNLOADS, 0));
        assertEquals(5, Immersive.runStartedServices(app));
        assertEquals(Arrays.asList("1", "1", "1", "1", "1"), Immersive.column(app, true, "status", null));
        assertEquals(12, Immersive.broadcasts(app, EasyImmersiveManager.ACTION_FULLY_DOWNLOADED).get(0).getIntExtra("adId", 0));
        // Looked up by the url it was downloaded from.
        File loop = manager.getDownloadedFile(server.url("/loop.mp4"));
        assertNotNull(loop);
        // 9 bytes, the length of the body served for "/loop.mp4".
        assertEquals("/loop.mp4".length(), loop.length());
        assertTrue(manager.getSmartTargets().contains("immersive_12"));
    }

    @Test
    public void aFailedDownloadIsTriedThreeTimesFiveMinutesApart() throws Exception {
        server = new Immersive.Server();
        // The server has no files, so every request for /loop.mp4 gets a 500.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        app.startService(download("/loop.mp4", 1));

        for (int attempt = 1; attempt <= 3; attempt++) {
            assertEquals(1, Immersive.runStartedServices(app));
            assertEquals(attempt, server.hits("/loop.mp4"));
            // The failed row, status 2, holds a tries value one above the attempt number: 2, 3 and
            // then 4.
            assertEquals(Collections.singletonList(Integer.toString(attempt + 1)), Immersive.column(app, true, "tries", "status = 2"));
            ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
            if (attempt < 3) {
                // The retry is due 5 × 60 × 1000 = 300000 ms after the current elapsed time.
                assertEquals(5 * 60 * 1000, retry.triggerAtTime - SystemClock.elapsedRealtime());
                // Firing the alarm's PendingIntent records a new service start, which the next
                // pass runs.
                retry.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // After the third failure no further retry is scheduled.
                assertNull(retry);
            }
        }
    }

    @Test
    public void aDownloadWithoutNetworkStartsAgainWhenTheConnectionIsBack() throws Exception {
        server = new Immersive.Server();
        server.files.put("/bg.png", new byte[]{1, 2, 3});
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.startService(download("/bg.png", 0));
        Immersive.runStartedServices(app);
        // With no active network the row ends with status 3, no request is made, and no retry
        // alarm is set.
        assertEquals(Collections.singletonList("3"), Immersive.column(app, true, "status", null));
        assertEquals(0, server.hits("/bg.png"));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the connectivity broadcast, which must record a new start of the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Immersive.runStartedServices(app));
        assertEquals(Collections.singletonList("1"), Immersive.column(app, true, "status", null));
        assertEquals(1, server.hits("/bg.png"));
    }

    @Test
    public void periodsDropEndedCampaignsAndDownloadAgainTheModifiedOnes() throws Exception {
        server = new Immersive.Server();
        String base = server.url("");
        ContentValues ended = new ContentValues();
        ended.put("adId", 13);
        ended.put("end", Immersive.NOW - 60);
        // Written straight to the campaign table: campaign 13 ended a minute ago.
        app.getContentResolver().insert(EasyImmersiveContentProvider.getAddUri(app), ended);
        EasyImmersiveManager manager = Immersive.freshManager(app);
        // a campaign stored by an earlier run and now over: its files are deleted
        assertEquals(Collections.singletonList("1:13"), startedServices());
        assertEquals(13, Immersive.broadcasts(app, EasyImmersiveManager.ACTION_DELETE).get(0).getIntExtra("adId", 0));
        assertEquals(Collections.emptyList(), Immersive.column(app, false, "adId", null));

        // Campaign 12 ends in a minute and campaign 14 ended a second ago, so only 12 is stored
        // and its 5 files are downloaded.
        manager.setCampaigns(Immersive.ads(Immersive.campaign(12, base, Immersive.NOW + 60, 5), Immersive.campaign(14, base, Immersive.NOW - 1, 5)));
        Immersive.idleBackground(manager);
        assertEquals(Collections.singletonList("12"), Immersive.column(app, false, "adId", null));
        assertEquals(Collections.nCopies(5, "0:12"), startedServices());

        // The same lastModified, 5, starts no new downloads.
        manager.setCampaigns(Immersive.ads(Immersive.campaign(12, base, Immersive.NOW + 60, 5)));
        Immersive.idleBackground(manager);
        assertEquals(Collections.nCopies(5, "0:12"), startedServices());

        // A new lastModified, 6, first deletes campaign 12's files, then starts its 5 downloads
        // again, and stores 6.
        manager.setCampaigns(Immersive.ads(Immersive.campaign(12, base, Immersive.NOW + 60, 6)));
        Immersive.idleBackground(manager);
        List<String> started = startedServices();
        assertEquals("1:12", started.get(0));
        assertEquals(Collections.nCopies(5, "0:12"), started.subList(1, started.size()));
        assertEquals(Collections.singletonList("6"), Immersive.column(app, false, "lastModified", "adId = 12"));
    }
}
