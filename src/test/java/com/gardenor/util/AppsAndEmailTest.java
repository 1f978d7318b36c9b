/*
 * Checks AppsUtil and EmailUtils. The Play Store test registers only a browser for https views and
 * turns on activity checks, so openPlayStore has to end on the store's web page. The mail test
 * checks that a bad address starts nothing, and that a valid one starts a chooser around a mailto
 * intent carrying the subject and device details. The cache test switches the external storage
 * state to make getBestCacheDir return external, null or internal.
 */
package com.gardenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.gardenor.util.apps.AppsUtil;
import com.gardenor.util.email.EmailUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsAndEmailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playStoreFallsBackToTheWebPageWithoutAMarketApp() {
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"), web);
        // With activity checks on, starting an intent that no activity resolves throws. Only an
        // intent the registered browser can handle gets started.
        shadowOf(app).checkActivities(true);

        Activity activity = Robolectric.setupActivity(Activity.class);

        // No activity handles a market link here, so the https page on play.google.com is what
        // gets started.
        AppsUtil.openPlayStore(activity, "be.example.app");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=be.example.app"), started.getData());
    }

    @Test
    public void feedbackMailCarriesSubjectAndDeviceDetails() {
        // "not an address" is rejected before any intent is started.
        EmailUtils.sendEmail(app, "not an address", "Feedback");
        assertNull(shadowOf(app).getNextStartedActivity());

        EmailUtils.sendEmail(app, "support@example.com", "Feedback");

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is the fixed text "Contact us".
        assertEquals("Contact us", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message. The check requires the device model, the SDK
        // level and the version name followed by " (".
        assertTrue(body, body.contains(Build.MODEL) && body.contains("Android SDK: " + Build.VERSION.SDK_INT)
                && body.contains(AppsUtil.getVersionName(app) + " ("));
    }

    @Test
    public void bestCacheDirIsAMountedExternalOneElseInternalIfAsked() {
        File external = app.getExternalCacheDir();
        ShadowEnvironment.setExternalStorageState(external, Environment.MEDIA_MOUNTED);
        // false asks for no internal fallback; a mounted external dir is returned as is.
        assertEquals(external, AppsUtil.getBestCacheDir(app, false));

        ShadowEnvironment.setExternalStorageState(external, Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted and no fallback, the result is null.
        assertNull(AppsUtil.getBestCacheDir(app, false));
        assertEquals(app.getCacheDir(), AppsUtil.getBestCacheDir(app, true));
    }
}
