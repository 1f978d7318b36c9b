/*
 * Tests three itkit tools against Robolectric shadows. ITLocationManager runs against a shadow
 * LocationManager whose enabled providers, last known fixes and simulated updates each test sets.
 * ITSharedPrefs is checked for typed values and a token. The ITPubITW house ad is checked for what
 * its click does. setUp clears the static lastKnownLocation and grants both location permissions
 * before each test, so one test's fix cannot carry into the next. Tracker subclasses the location
 * manager to record the fixes and settings intent it is given.
 */
package be.cyvarix.itkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import be.cyvarix.itkit.UI.ITPubITW;
import be.cyvarix.itkit.tools.ITLocationManager;
import be.cyvarix.itkit.tools.ITSharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ITLocationManager, ITSharedPrefs and the house ad ITPubITW. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;
	private ShadowLocationManager locations;

	/**
	 * Records each fix passed to locationChanged in arrival order, and the intent the settings
	 * dialog's button hands over.
	 */
	static class Tracker extends ITLocationManager {
		// Filled from the base constructor's first fix, so no field initializer may reset it.
		List<Location> seen;
		Intent settings;

		Tracker(Context context) {
			super(context);
		}

		@Override
		public void locationChanged(Location location) {
			if (seen == null) {
				seen = new ArrayList<Location>();
			}
			seen.add(location);
		}

		@Override
		public void userClickedSettings(Intent intent) {
			settings = intent;
		}
	}

	/**
	 * Builds a fix from only a provider, a time in milliseconds and an accuracy in metres, the
	 * inputs the better-location rule is tested on.
	 */
	private static Location fix(String provider, long time, float accuracy) {
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Before
	public void setUp() {
		// lastKnownLocation is static, so without this reset a fix from an earlier test would
		// remain.
		ITLocationManager.lastKnownLocation = null;
		// Both location permissions are granted so the tracker reaches its provider checks.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void locationOffShowsTheSettingsDialog() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		// With both providers off, constructing the tracker is expected to show the settings
		// dialog at once.
		Tracker tracker = new Tracker(activity);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.noLocalisationServicesEnabled), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the recorded intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tracker.settings.getAction());
	}

	@Test
	public void bestProviderDeliversTheLastAndTheNewFixes() {
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Only GPS is enabled, so it is the provider expected from getBestAvailableProvider.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location first = fix(LocationManager.GPS_PROVIDER, 1000, 10);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, first);

		Tracker tracker = new Tracker(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(LocationManager.GPS_PROVIDER, tracker.getBestAvailableProvider());
		// The constructor is expected to pass the provider's last known fix straight to
		// locationChanged as the first entry.
		assertSame(first, tracker.seen.get(0));

		tracker.activate(activity, false, false);
		Location second = fix(LocationManager.GPS_PROVIDER, 9000, 5);
		// The new fix is newer (9000 against 1000) and more accurate (5 against 10). It is
		// expected both to arrive and to become the static lastKnownLocation.
		locations.simulateLocation(second);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tracker.seen.size());
		assertEquals(9000, ITLocationManager.lastKnownLocation.getTime());

		tracker.deactivate();
		// deactivate must unregister every listener that activate added.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void betterLocationRule() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Tracker tracker = new Tracker(activity);
		Location current = fix("gps", 10000, 20);

		// With no current fix, any fix is better.
		assertTrue(tracker.isBetterLocation(current, null));
		// Current fix: gps, time 10000, accuracy 20. A fix 5000 ms newer wins even at accuracy 900
		// from another provider.
		assertTrue(tracker.isBetterLocation(fix("network", 15000, 900), current));
		// A fix 5000 ms older loses even at accuracy 1.
		assertFalse(tracker.isBetterLocation(fix("gps", 5000, 1), current));
		// Only 1000 ms older and more accurate (10 against 20), so it wins.
		assertTrue(tracker.isBetterLocation(fix("network", 9000, 10), current));
		// 1000 ms newer and 150 less accurate wins from the same provider, loses from another
		// provider, and loses from the same provider once the gap reaches 280.
		assertTrue(tracker.isBetterLocation(fix("gps", 11000, 170), current));
		assertFalse(tracker.isBetterLocation(fix("network", 11000, 170), current));
		assertFalse(tracker.isBetterLocation(fix("gps", 11000, 300), current));
	}

	@Test
	public void sharedPrefsKeepTypedValuesAndTheToken() {
		// getInstance(app) creates the shared instance. The no-argument getInstance is later
		// expected to return that same object.
		ITSharedPrefs prefs = ITSharedPrefs.getInstance(app);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("count", 3);
		values.put("ratio", 1.5f);
		values.put("on", true);
		values.put("name", "x");
		values.put("big", 5L);
		prefs.insert(values);
		prefs.setToken("t0k");
		prefs.setTokenExpirationDate(123L);

		assertSame(prefs, ITSharedPrefs.getInstance());
		assertEquals(Integer.valueOf(3), prefs.get("count", Integer.class));
		assertEquals(Float.valueOf(1.5f), prefs.get("ratio", Float.class));
		assertEquals(Boolean.TRUE, prefs.get("on", Boolean.class));
		assertEquals("x", prefs.get("name", String.class));
		assertEquals(Long.valueOf(5L), prefs.get("big", Long.class));
		// A key never stored reads back as 0 for Integer, not null.
		assertEquals(Integer.valueOf(0), prefs.get("missing", Integer.class));
		assertEquals("t0k", prefs.getToken());
		assertEquals(123L, prefs.getTokenExpirationDate());
		// The token is also read straight from the SharedPreferences file, which shows setToken
		// writes it there under "token".
		assertEquals("t0k", app.getSharedPreferences("seaters_prefs", Context.MODE_PRIVATE).getString("token", null));
	}

	@Test
	public void houseAdOpensItsLinkAndTellsItsListener() {
		// A one-element array lets the anonymous listener record the click, since captured locals
		// must be effectively final.
		final boolean[] clicked = {false};
		ITPubITW pub = new ITPubITW(activity);
		pub.setITPubListener(new ITPubITW.ITPubListener() {
			@Override
			public void onPubClicked() {
				clicked[0] = true;
			}
		});

		pub.performClick();

		// Robolectric records started activities instead of launching them, so the browser intent
		// is read from the shadow.
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.studio.example", browse.getDataString());
		assertTrue(clicked[0]);
	}
}
