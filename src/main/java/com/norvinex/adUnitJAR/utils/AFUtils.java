package com.norvinex.adUnitJAR.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType;
import com.norvinex.adUnitJAR.adUnit.App;
import com.norvinex.appbooster.jar.af_Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers of the SDK: JSON logging, call-to-action and price texts, event format codes,
 * the store link and its spinner, and the drawing helpers and bundled assets of the ad views.
 */
public class AFUtils {

	static final String CLASS_TAG = "AFAdSDK.AFUtils";

	/** spinner shown while a click is resolved, and the view it was added to */
	static View m_loadingSpinnerView;
	static View m_appRootView;

	static String m_actionButtonTextFree = "DOWNLOAD";
	static String m_actionButtonTextPaid = "DOWNLOAD";

	private AFUtils() {
	}

	public static String asJSonStr(Object object) {
		return new Gson().toJson(object);
	}

	/**
	 * Logs the JSON string indented, when debug messages are on.
	 */
	public static void prettyPrintUglyJSonStr(String jsonStr) {
		if (af_Log.m_logDebugMessages) {
			try {
				af_Log.d(CLASS_TAG, new GsonBuilder().setPrettyPrinting().create()
						.toJson(new JsonParser().parse(jsonStr)));
			} catch (Exception e) {
				af_Log.d(CLASS_TAG, "not JSON: " + jsonStr);
			}
		}
	}

	/**
	 * Landscape ads are drawn for tablets, so a large screen counts as a tablet.
	 */
	public static boolean areLandscapeAdsAllowed() {
		return true;
	}

	public static void setDefaultActionButtonText(String text, boolean isFree) {
		if (isFree) {
			m_actionButtonTextFree = text;
		} else {
			m_actionButtonTextPaid = text;
		}
	}

	public static String getActionButtonText(boolean isFree) {
		return isFree ? m_actionButtonTextFree : m_actionButtonTextPaid;
	}

	public static String getActionButtonText() {
		return m_actionButtonTextPaid;
	}

	public static String getFreePriceText() {
		return "FREE";
	}

	/**
	 * The ad_format code reported with events: 8 Sushi, 9 UraMaki, then the in-stream, native
	 * and Himono types; 0 for an invalid type.
	 */
	public static int getEventAdFormat(AFFlatAdType flatAdType) {
		if (flatAdType == null) {
			return 0;
		}
		switch (flatAdType) {
		case AFFlatAdTypeSushi:
			return 8;
		case AFFlatAdTypeUraMaki:
			return 9;
		case AFFlatAdTypeSashimi_c:
			return 10;
		case AFFlatAdTypeSashimi_gm:
			return 11;
		case AFFlatAdTypeSashimi_ge:
			return 12;
		case AFFlatAdTypeNative:
			return 13;
		case AFFlatAdTypeHimono:
			return 14;
		default:
			return 0;
		}
	}

	/**
	 * Removes the store-launch spinner, on the UI thread.
	 */
	public static void removeSpinner(Context context) {
		new Handler(Looper.getMainLooper()).post(new RemoveSpinnerRunnable());
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Drawing helpers of the ad views, the assets they load, and the store link
	//
	////////////////////////////////////////////////////////////////////////////////

	/** the bundled images, fonts and SVGs, as resources of this library */
	static final String ASSETS_PATH = "/com/norvinex/adUnitJAR/assets/";

	static final String STORE_CLICK_URL = "https://ads.example/ws/sdk/generic/v2/click.php?platform=android";

	static final Map<String, Bitmap> m_staticBitmaps = new HashMap<String, Bitmap>();
	static final Map<String, Typeface> m_staticTypefaces = new HashMap<String, Typeface>();
	static final Map<String, SVG> m_staticSVGs = new HashMap<String, SVG>();

	/**
	 * Height of the text laid out at the given width: its lines times the paint's line spacing at
	 * its size and typeface.
	 */
	public static int getTextHeight(CharSequence text, TextPaint paint, int width) {
		int lineCount = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount();
		return (int) Math.ceil(lineCount * paint.getFontSpacing());
	}

	/**
	 * A bundled image, decoded once and shared; decoded again if a view recycled it.
	 */
	public static BitmapDrawable loadStaticBitmap(Context context, String name) {
		synchronized (m_staticBitmaps) {
			Bitmap bitmap = m_staticBitmaps.get(name);
			if ((bitmap == null) || bitmap.isRecycled()) {
				bitmap = decodeAsset(name);
				if (bitmap == null) {
					return null;
				}
				m_staticBitmaps.put(name, bitmap);
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		}
	}

	/**
	 * A bundled image of its own, to be released with disposeTransientBitmap.
	 */
	public static BitmapDrawable loadTransientBitmap(Context context, String name) {
		Bitmap bitmap = decodeAsset(name);
		return (bitmap != null) ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	public static void disposeTransientBitmap(Context context, BitmapDrawable drawable) {
		if ((drawable != null) && (drawable.getBitmap() != null) && !drawable.getBitmap().isRecycled()) {
			drawable.getBitmap().recycle();
		}
	}

	static Bitmap decodeAsset(String name) {
		InputStream in = AFUtils.class.getResourceAsStream(ASSETS_PATH + name);
		if (in == null) {
			af_Log.e(CLASS_TAG, "missing asset " + name);
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * A bundled font. Fonts load from files, so it is copied to the cache folder first.
	 */
	public static Typeface loadStaticTypeface(Context context, String name) {
		synchronized (m_staticTypefaces) {
			Typeface typeface = m_staticTypefaces.get(name);
			if (typeface == null) {
				InputStream in = AFUtils.class.getResourceAsStream(ASSETS_PATH + name);
				if (in == null) {
					af_Log.e(CLASS_TAG, "missing asset " + name);
					return null;
				}
				try {
					File file = new File(context.getCacheDir(), name);
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					} finally {
						closeQuietly(out);
					}
					typeface = Typeface.createFromFile(file);
					m_staticTypefaces.put(name, typeface);
				} catch (Exception e) {
					af_Log.e(CLASS_TAG, "exception loading typeface " + name + ": " + e.toString());
				} finally {
					closeQuietly(in);
				}
			}
			return typeface;
		}
	}

	public static SVG loadStaticSVG(Context context, String name) {
		synchronized (m_staticSVGs) {
			SVG svg = m_staticSVGs.get(name);
			if (svg == null) {
				InputStream in = AFUtils.class.getResourceAsStream(ASSETS_PATH + name);
				if (in == null) {
					af_Log.e(CLASS_TAG, "missing asset " + name);
					return null;
				}
				try {
					svg = SVG.getFromInputStream(in);
					m_staticSVGs.put(name, svg);
				} catch (Exception e) {
					af_Log.e(CLASS_TAG, "exception loading SVG " + name + ": " + e.toString());
				} finally {
					closeQuietly(in);
				}
			}
			return svg;
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}

	/**
	 * The app's category as a code: lower case, words joined by "_"; "default" without one.
	 */
	public static String getAppCategoryCode(App app) {
		String category = (app != null) ? app.getCategory() : null;
		if ((category == null) || (category.trim().length() == 0)) {
			return "default";
		}
		return category.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
	}

	/**
	 * Name of the modal background for a category code, without ".jpg": one for games, one for
	 * the other apps.
	 */
	public static String getAppCategoryBackground(String categoryCode) {
		return ((categoryCode != null) && categoryCode.startsWith("game")) ? "bg_games" : "bg_apps";
	}

	public static boolean isTabletDevice(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Quadratic ease-out of an animation's progress, 0 to 1.
	 */
	public static float applyEaseOut(float value) {
		return 1.0f - (1.0f - value) * (1.0f - value);
	}

	/**
	 * Copy of the bitmap inside a transparent 1 px border, so that its edges are smoothed when it
	 * is drawn warped.
	 */
	public static Bitmap fixBitmapEdges(Bitmap bitmap) {
		Bitmap fixed = Bitmap.createBitmap(bitmap.getWidth() + 2, bitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
		new Canvas(fixed).drawBitmap(bitmap, 1, 1, null);
		return fixed;
	}

	/**
	 * Box blur of the given radius in pixels, one pass across and one down.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		if (radius > 0) {
			pixels = boxBlur(pixels, width, height, radius, 1, width);
			pixels = boxBlur(pixels, height, width, radius, width, 1);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Averages each pixel with its neighbours within radius along lines of the given length: a
	 * pixel is step apart from the next on its line, and lines start lineStep apart.
	 */
	static int[] boxBlur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
		int[] blurred = new int[pixels.length];
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
					int color = pixels[start + j * step];
					a += Color.alpha(color);
					r += Color.red(color);
					g += Color.green(color);
					b += Color.blue(color);
					n++;
				}
				blurred[start + i * step] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
		return blurred;
	}

	/**
	 * The first bitmap multiplied, channel by channel and alpha too, by the second one scaled to
	 * its size: a white disc on transparent makes a round icon.
	 */
	public static Bitmap multiplyBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
		int width = bitmap1.getWidth();
		int height = bitmap1.getHeight();
		int[] pixels = new int[width * height];
		int[] factors = new int[width * height];
		bitmap1.getPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap.createScaledBitmap(bitmap2, width, height, true).getPixels(factors, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int f = factors[i];
			pixels[i] = Color.argb(Color.alpha(p) * Color.alpha(f) / 255, Color.red(p) * Color.red(f) / 255,
					Color.green(p) * Color.green(f) / 255, Color.blue(p) * Color.blue(f) / 255);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * HSV of the bitmap's main colour: the average of its visible, coloured pixels in the most
	 * frequent of 12 hue ranges, or of all its visible pixels when none is coloured.
	 */
	public static float[] getDominantBitmapColor(Bitmap bitmap) {
		Bitmap small = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
		int[] pixels = new int[32 * 32];
		small.getPixels(pixels, 0, 32, 0, 0, 32, 32);
		int[] hueCounts = new int[12];
		float[] hsv = new float[3];
		for (int color : pixels) {
			Color.colorToHSV(color, hsv);
			if ((Color.alpha(color) >= 128) && (hsv[1] >= 0.2f) && (hsv[2] >= 0.2f)) {
				hueCounts[(int) (hsv[0] / 30.0f) % 12]++;
			}
		}
		int dominantHue = -1;
		for (int i = 0; i < 12; i++) {
			if ((hueCounts[i] > 0) && ((dominantHue < 0) || (hueCounts[i] > hueCounts[dominantHue]))) {
				dominantHue = i;
			}
		}
		long r = 0, g = 0, b = 0, n = 0;
		for (int color : pixels) {
			Color.colorToHSV(color, hsv);
			if ((Color.alpha(color) >= 128) && ((dominantHue < 0)
					|| ((hsv[1] >= 0.2f) && (hsv[2] >= 0.2f) && ((int) (hsv[0] / 30.0f) % 12 == dominantHue)))) {
				r += Color.red(color);
				g += Color.green(color);
				b += Color.blue(color);
				n++;
			}
		}
		float[] dominantHSV = new float[3];
		if (n > 0) {
			Color.colorToHSV(Color.rgb((int) (r / n), (int) (g / n), (int) (b / n)), dominantHSV);
		}
		return dominantHSV;
	}

	/**
	 * Whether there is a price to draw on the view's price banner.
	 */
	public static boolean canDrawPriceString(String price) {
		return (price != null) && (price.trim().length() > 0);
	}

	/**
	 * The click URL of an ad: the SDK's server counts the click and redirects to the app's store
	 * page.
	 */
	public static String getDestinationURL(Ad ad, String zoneId, Context context, long appId, String packageName,
			AFFlatAdType flatAdType, long campaignId) {
		return AFURL.onServer(STORE_CLICK_URL) + "&sdktoken=" + encode(zoneId) + "&ta=" + appId
				+ "&campaignid=" + campaignId + "&fmt=" + getEventAdFormat(flatAdType) + "&pkg=" + encode(packageName);
	}

	/**
	 * Shows a spinner over the activity while the click URL is followed, then opens where it
	 * leads, the store app if it can.
	 */
	public static void launchAppInStore(Ad ad, String zoneId, Context context, long appId, String packageName,
			AFFlatAdType flatAdType, long campaignId) {
		String url = getDestinationURL(ad, zoneId, context, appId, packageName, flatAdType, campaignId);
		af_Log.d(CLASS_TAG, "launch app in store: " + url);
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new AddSpinnerRunnable((Activity) context));
		}
		new doGetAppsAsyncTask(context).execute(url);
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode((value != null) ? value : "", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
