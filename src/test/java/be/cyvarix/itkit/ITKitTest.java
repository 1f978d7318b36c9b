/*
 * Robolectric tests for the static helpers in ITKit. They cover network checks over a shadowed
 * ConnectivityManager and screen-size checks under resource qualifiers. They also cover saving a
 * view or bitmap as an image file, launching mail, dial, web and market intents, and building SQL
 * filters that ignore accents and case, along with string, JSON and reflection utilities. Started
 * activities are read back one at a time from the shadow activity's queue.
 */
package be.cyvarix.itkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ITKitTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fakes each per-type network state and the active one. Wifi wins when both are up, and with
	 * neither the active network is null, which is how offline is represented.
	 */
	private void setNetworks(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
		shadowOf(cm).setActiveNetworkInfo(wifi ? network(ConnectivityManager.TYPE_WIFI, true)
				: mobile ? network(ConnectivityManager.TYPE_MOBILE, true) : null);
	}

	private static NetworkInfo network(int type, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// newInstance takes no type name, so WIFI or MOBILE is written straight into the field
		// that getTypeName reports, to match the type.
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		return info;
	}

	@Test
	public void networkStateIsReadPerConnectionType() {
		// Mobile only: the wifi check fails, while the mobile check and both general checks pass.
		setNetworks(false, true);
		assertFalse(ITKit.haveWifiConnection(app));
		assertTrue(ITKit.have3GConnection(app));
		assertTrue(ITKit.haveNetworkConnection(app));
		assertTrue(ITKit.hasNetworkConnection(app));

		setNetworks(false, false);
		assertFalse(ITKit.haveNetworkConnection(app));
		assertFalse(ITKit.hasNetworkConnection(app));
	}

	@Test
	public void offlineDialogOpensTheWifiPickerOnce() {
		setNetworks(false, false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Offline, the call returns false and raises a dialog with the library's no-connection
		// message; pressing its positive button must start the wifi picker.
		assertFalse(ITKit.haveNetworkConnectionAndShowAlertDialog(activity, true, null, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.noConnexion), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
		// A second read finds nothing, so the picker was started exactly once.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void largeLandscapeScreenIsATabletInLandscape() {
		assertTrue(ITKit.isScreenLARGE(app));
		assertTrue(ITKit.isLargeLandscape(app));
		assertTrue(ITKit.isTabletLandscape(app));
		assertFalse(ITKit.isTabletPortrait(app));
		assertTrue(ITKit.isTablet(app));
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void phoneIsNoTablet() {
		assertTrue(ITKit.isScreenNORMAL(app));
		assertFalse(ITKit.isTablet(app));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void viewIsSavedAsAnImageFile() {
		View view = new View(app);
		view.setBackgroundColor(Color.RED);
		// An unlaid view is 0 by 0; measuring and laying it out at 20 by 10 gives it a size to
		// draw.
		view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 20, 10);
		// The shots folder is not made here; the test expects the helper to create it.
		File folder = new File(app.getCacheDir(), "shots");

		Uri uri = ITKit.getUriBitmapFromView(app, view, folder.getPath(), "view.png", 100,
				Bitmap.CompressFormat.PNG, false, 0, 0);

		Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
		assertEquals(20, saved.getWidth());
		assertEquals(10, saved.getHeight());
		assertEquals(Color.RED, saved.getPixel(10, 5));
	}

	@Test
	public void imageIsSavedAtTheGivenPath() {
		File file = new File(app.getCacheDir(), "photo.jpg");

		Uri uri = ITKit.saveImage(app, file.getPath(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);

		assertEquals(Uri.fromFile(file), uri);
		assertTrue(file.length() > 0);
	}

	@Test
	public void intentsForMailCallWebAndStore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		ITKit.sendEmail(activity, new String[] {"a@example.org"}, "Subject", "Body", null);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Spaces are stripped, so +32 2 123 45 becomes tel:+32212345.
		ITKit.showCall(activity, "+32 2 123 45");
		assertEquals("tel:+32212345", shadowOf(activity).getNextStartedActivity().getDataString());

		ITKit.showWeb(activity, "www.example.org");
		assertEquals("http://www.example.org", shadowOf(activity).getNextStartedActivity().getDataString());

		ITKit.redirectToPlayStoreForApp(activity, "be.cyvarix.squeezie");
		assertEquals("market://details?id=be.cyvarix.squeezie", shadowOf(activity).getNextStartedActivity().getDataString());

		// No mail app: the library's own message is shown instead.
		shadowOf(app).checkActivities(true);
		ITKit.sendEmail(activity, new String[] {"a@example.org"}, null, "Body", null);
		assertEquals(app.getString(R.string.cantOpenMail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accentFreeSqlMatchesWhateverTheAccentsAndQuotes() {
		// A null path gives an in-memory database.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (name TEXT)");
		for (String name : new String[] {"Crème brûlée", "Gâteau d'été", "Tarte"}) {
			db.execSQL("INSERT INTO t VALUES (?)", new Object[] {name});
		}

		// The first helper is expected to open a WHERE clause and the second to add an OR term.
		// CRÈME matches Crème brûlée despite case and accent, and d'été keeps its quote, which
		// must come through escaped. Tarte matches neither term.
		Cursor c = db.rawQuery("SELECT name FROM t " + ITKit.whereIgnoreCaseAndAccents("name", "CRÈME")
				+ ITKit.orIgnoreCaseAndAccents("name", "d'été") + " ORDER BY name", null);
		List<String> found = new ArrayList<String>();
		while (c.moveToNext()) {
			found.add(c.getString(0));
		}
		c.close();

		assertEquals("[Crème brûlée, Gâteau d'été]", found.toString());
	}

	/**
	 * Its private name and package-private getDate are reached only by their names, through
	 * ITKit's reflection helpers.
	 */
	static class Item {
		private String name;
		private Date date;

		Item(String name, long time) {
			this.name = name;
			this.date = new Date(time);
		}

		Date getDate() {
			return date;
		}
	}

	@Test
	public void stringJsonAndReflectionHelpers() throws Exception {
		assertEquals("Creme Brulee", ITKit.removeAccentsFromString("Crème Brûlée"));
		assertFalse(ITKit.isStringValid("   "));
		assertEquals("it''s", ITKit.escapeSQLQuotes("it's"));
		// null sorts before any string, and the comparison ignores case.
		assertTrue(ITKit.compareStrings(null, "a") < 0);
		assertEquals(0, ITKit.compareStrings("ABC", "abc"));

		JSONArray array = ITKit.valueFromJsonString("{\"a\":[1,2]}", "a");
		assertEquals(2, array.length());
		// A missing key yields null rather than an exception.
		assertNull(ITKit.jsonArrayFromJsonObject(new JSONObject("{\"a\":1}"), "b"));

		Item older = new Item("old", 1000L);
		Item newer = new Item("new", 2000L);
		assertEquals("old", ITKit.executeField("name", older));
		// With 1000 against 2000 ms, true puts the newer date first (positive) and false puts the
		// older first (negative); a null first item sorts ahead.
		assertTrue(ITKit.compareDates(true, older, newer, "getDate") > 0);
		assertTrue(ITKit.compareDates(false, older, newer, "getDate") < 0);
		assertTrue(ITKit.compareDates(false, null, newer, "getDate") < 0);
	}
}
