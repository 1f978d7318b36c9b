/*
 * A collection of static Android helpers used across the app. They cover address and date
 * formatting, null-tolerant comparisons and unboxing, and reflective reads of fields and
 * no-argument methods. They also capture, scale, grey out and save bitmaps, check screen size and
 * network state, launch mail, dialer, map, web and store intents, and build SQL LIKE fragments
 * that ignore case and accents. The methods keep no shared state. Many catch exceptions, print
 * them and return null, -1, false or an empty value instead of throwing. compareDates relies on
 * executeMethod, the SQL helpers rely on removeAccentsFromString and escapeSQLQuotes, and the
 * network dialog relies on the Wi-Fi and mobile checks. A few members are instance methods, so
 * callers need an ITKit object for those.
 */
package be.cyvarix.itkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import be.cyvarix.itkit.tools.ITLocationManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unchecked suppression covers the generic casts in getFirstObject, valueFromJson and
 * valueFromJsonString, which cast to the caller's T without any runtime check.
 */
@SuppressWarnings("unchecked")
public class ITKit {

	/**
	 * Request code passed to startActivityForResult when the no-connection dialog opens the Wi-Fi
	 * picker, so the calling Activity can recognise that result in onActivityResult.
	 */
	public static final int INTENT_SETTINGS = 111;
	public static final int MENUITEM_OK = 456;
	
	/**
	 * A non-static inner class, so any subclass instance can only be created through an enclosing
	 * ITKit object; both methods have empty bodies, so subclasses supply all parsing.
	 */
	public abstract class Parser {
		
		private String mBaseUrl;
		
		
		public void parseArray() {
			
		}
		
		public void parseObject(String object) {
			
		}
		
	}
	
	/**
	 * Has an empty body; calling it changes nothing.
	 */
	public void correctMisplacedActionBarTabsWithCustomView(Activity activity){
		// no-op
	}


	/**
	 * Only the null check reads loc; the address itself comes from lManager.getLocationName(). A
	 * null manager or null Address throws a NullPointerException, which is caught, and "" is
	 * returned. Null parts of a valid Address are concatenated as the text "null".
	 */
	public String displayAddressFromLocation(ITLocationManager lManager, Location loc){

		String address = "";
		
		try{
			
			Address location = null;
			if (loc != null){
				
				location = lManager.getLocationName();
				address = location.getThoroughfare() + ", " + location.getSubThoroughfare() + " " +  location.getPostalCode() + " " + location.getLocality() + " " + location.getCountryName();
			}
			
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		
		return address;
	}

	/**
	 * Null parts are dropped along with their separator, and a null street becomes "". Example:
	 * ("Main St", "12", "1000", "Town", false) gives "Main St 12, 1000 Town"; with onTwoLines true
	 * it gives "Main St 12\n1000 Town", with the comma replaced by the line break.
	 */
	public static String displayAddress(String street, String number, String postalCode, String city, boolean onTwoLines) {

		if (street == null) {
			street = "";
		}

		String numberPart = number != null ? " " + number : "";

		String postalCodePart;
		if (postalCode != null) {
			postalCodePart = onTwoLines ? "" + postalCode : ", " + postalCode;
		} else {
			postalCodePart = "";
		}

		String cityPart = city != null ? " " + city : "";

		return !onTwoLines ? street + numberPart + postalCodePart + cityPart : street + numberPart + "\n" + postalCodePart + cityPart;
	}

	/**
	 * object must implement Serializable, otherwise the cast throws ClassCastException; a null
	 * object passes the cast and is stored as null.
	 */
	public static Bundle bundleWithSerializable(Object object, String key) {

		Bundle bundle = new Bundle();
		bundle.putSerializable(key, (Serializable) object);

		return bundle;
	}

	/**
	 * Null-safe, case-insensitive ordering that puts nulls first. Two nulls give 0, a non-null
	 * first with a null second gives 1, and a null first with a non-null second keeps the initial
	 * -1.
	 */
	public static int compareStrings(String first, String second) {

		int res = -1;

		if (first == null && second == null) {
			res = 0;
		} else if (first != null) {
			res = second == null ? 1 : first.compareToIgnoreCase(second);
		}

		return res;
	}

	/**
	 * Reads each element's Date by reflection, so dateMethodName must name a no-argument method
	 * declared on the element's own class. Nulls sort first when ascending and last when
	 * descending. Example: ascending, date1 null and date2 set returns -1, so the null-dated item
	 * comes first.
	 */
	public static int compareDates(boolean descending, Object object1, Object object2, String dateMethodName) {

		// result when only the first element (or its date) is null
		int firstNullResult = descending ? 1 : -1;
		// result when only the second element (or its date) is null
		int secondNullResult = descending ? -1 : 1;

		if (object1 == null && object2 == null) {
			return 0;
		} else if (object1 == null) {
			return firstNullResult;
		} else if (object2 == null) {
			return secondNullResult;
		}

		// executeMethod returns null when the method is missing or fails, and that result is then
		// treated like a null date.
		Date date1 = (Date) executeMethod(dateMethodName, object1, (Object[]) null);
		Date date2 = (Date) executeMethod(dateMethodName, object2, (Object[]) null);

		if (date1 == null && date2 == null) {
			return 0;
		} else if (date1 == null) {
			return firstNullResult;
		} else if (date2 == null) {
			return secondNullResult;
		}

		return descending ? date2.compareTo(date1) : date1.compareTo(date2);
	}

	/**
	 * mkdirs reports false when the folder already exists, so the logged value is not an error
	 * signal. The file name is the current time in milliseconds plus ".jpg". The Uri is returned
	 * even if creating the file failed.
	 */
	public static Uri createImageFile(String folderPath) {

		File folder = new File(folderPath);
		Log.d("ITKIT", "CreateImageFile created ? == " + folder.mkdirs());

		File imageFile = new File(folder, System.currentTimeMillis() + ".jpg");

		if (!imageFile.exists()) {
			try {
				Log.d("ITKIT", "imagefile.createNewFile ? == " + imageFile.createNewFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return Uri.fromFile(imageFile);
	}

	/**
	 * Replaces the contents in place, so adapters and other holders of the same list object see
	 * the new items. A null list leaves things untouched. A null newItems makes addAll throw after
	 * the list has already been cleared.
	 */
	public static void createOrUpdateList(ArrayList list, ArrayList newItems) {

		if (list != null) {
			list.clear();
			list.addAll(newItems);
		}
	}
	
	/**
	 * Works only when context is an Activity; any other Context logs an error. With no focused
	 * view, getCurrentFocus() is null and the resulting NullPointerException is caught.
	 */
	public static void hideKeyboard(Context context){
	
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (ClassCastException e) {
			Log.e("ITKit", "Le Context ne peut pas être converti en Activity");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The cast is unchecked, so asking for the wrong T fails with ClassCastException at the
	 * caller's assignment, not here. Null and empty lists return null and log an error.
	 */
	public static <T> T getFirstObject(ArrayList<?> array){
		
		T firstObject = null;
		
		if (array != null && array.size() > 0) {
			firstObject = (T) array.get(0);
		} else {
			Log.e("ITKit#getFirstObject", "array not valid");
		}
		
		return firstObject;
	}
	
	/**
	 * The preferences file is named after the app's visible label, so changing that label switches
	 * to a different file and earlier values are no longer found. The caller must still commit or
	 * apply the editor.
	 */
	public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
		
		SharedPreferences.Editor editor = context.getSharedPreferences(getApplicationName(context), Context.MODE_PRIVATE).edit();
		
		return editor;
	}

	/**
	 * Calls setVisibility only when the value actually changes, which avoids a redundant layout
	 * request.
	 */
	public static void changeVisibility(View view, int visibility){
		
		if (view.getVisibility() != visibility)
			view.setVisibility(visibility);
	}
	
	public static void animateRotation(Context context,  float degreeStart, float degreeEnd, float screenWidth, float screenHeight, View view, int millis){
		RotateAnimation anim;
		
		// Pivot values of 0.5 relative to the view rotate it around its own centre; fillAfter
		// keeps the final angle after the animation ends.
		anim = new RotateAnimation(degreeStart, degreeEnd, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(millis);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}
	
	/**
	 * fillAfter keeps the final transparency on screen. This is a view animation, so the view's
	 * real alpha property is left unchanged.
	 */
	public static void animateAlpha(Context context,  float alphaStart, float alphaEnd, View view, int millis){
		AlphaAnimation anim;
		
		anim = new AlphaAnimation(alphaStart, alphaEnd);
		anim.setDuration(millis);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}
	
	/**
	 * Falls back to "(unknown)" when the package lookup fails. getSharedPreferencesEditor and
	 * getUriBitmapFromView build names from this value.
	 */
	public static String getApplicationName(Context context) {

		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = context.getApplicationContext().getPackageManager();

		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
		}

		String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

		return applicationName;
	}

	/**
	 * Returns the manifest versionCode, or -1 when the package can't be found.
	 */
	public static int getAppVersion(Context context) {

		int versionCode;

		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			versionCode = -1;
		}

		return versionCode;
	}

	/**
	 * getDeclaredField finds only fields declared on the runtime class itself, not inherited ones.
	 * setAccessible allows private fields to be read. A lookup or access failure returns null, but
	 * a null object throws.
	 */
	public static Object executeField(String fieldName, Object object) {

		Object value = null;

		try {
			Field field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			value = field.get(object);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * The null parameter-type array matches only a no-argument method declared on the object's own
	 * class. params must therefore be empty or null for invoke to succeed; any failure is printed
	 * and null returned.
	 */
	public static Object executeMethod(String methodName, Object object, Object... params) {

		Object value = null;

		try {
			Method method = object.getClass().getDeclaredMethod(methodName, (Class<?>[]) null);
			method.setAccessible(true);
			value = method.invoke(object, params);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Unlike executeMethod, this does not call setAccessible, so private methods fail with
	 * IllegalAccessException and return null. A missing method leaves method null, and the
	 * NullPointerException from invoke is caught.
	 */
	public static Object getValueFromMethod(Object object, String methodName) {

		Method method = null;

		try {
			method = object.getClass().getDeclaredMethod(methodName, (Class<?>[]) null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		try {
			return method.invoke(object, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A missing field leaves field null; the NullPointerException on get is caught and null is
	 * returned.
	 */
	public static Object getValueFromField(Object object, String fieldName) {

		Object value = null;
		Field field = null;

		try {
			field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		try {
			value = field.get(object);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * Uses the external storage root only when it is mounted read-write. Otherwise it returns the
	 * parent of the app's private "images" directory, which is the app's data folder. getDir
	 * creates that directory as a side effect.
	 */
	public static File getExternalOrInternalStorage(Context context) {

		String state = Environment.getExternalStorageState();

		// Si le stockage externe (généralement un sdcard) est utilisable,
		// l'utiliser
		if (state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {

			File file = Environment.getExternalStorageDirectory();

			return file;
		} else {

			ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

			// chemin vers le repertoire de l'application
			File file = cw.getDir("images", Context.MODE_PRIVATE).getParentFile();

			return file;
		}
	}

	/**
	 * Snapshots the view through its drawing cache and writes it to folder/fileName, replacing any
	 * existing file. A null folder resolves to storage root + "/" + app name + "/images/". The
	 * method returns null only when the output stream can't be opened. If capture failed, an empty
	 * file is still created and its Uri returned.
	 */
	public static Uri getUriBitmapFromView(Context context, View view, String folder, String fileName, int quality, Bitmap.CompressFormat compressFormat, boolean resize, int width, int height) {

		Bitmap bitmap = null;

		FileOutputStream fos = null;

		try {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);

			// createScaledBitmap stretches to exactly width by height without keeping the aspect
			// ratio. The false filter flag means unsmoothed scaling.
			bitmap = resize ? Bitmap.createScaledBitmap(bitmap, width, height, false) : bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}

		File imageFile;

		if (folder == null) {

			File filesDir = getExternalOrInternalStorage(context);

			if (folder == null) {
				folder = filesDir + "/" + getApplicationName(context) + "/images/";
			} else {
				folder = filesDir + folder;
			}

			File dir = new File(folder);
			dir.mkdirs();
			imageFile = new File(dir, fileName);

			System.out.println("Chemin du fichier = " + imageFile.getAbsolutePath());

		} else {
			File dir = new File(folder);
			dir.mkdirs();
			imageFile = new File(dir, fileName);
		}

		// Deleting first makes the new image replace any older file of the same name instead of
		// overwriting part of it.
		if (imageFile.exists()) {
			imageFile.delete();
		}

		try {
			imageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fos = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		if (bitmap != null) {
			bitmap.compress(compressFormat, quality, fos);
		}

		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Uri res = Uri.fromFile(imageFile);

		return res;
	}

	/**
	 * Same drawing-cache capture as getUriBitmapFromView without saving; returns null when the
	 * cache can't be built or copied.
	 */
	public static Bitmap getBitmapFromView(View v) {

		Bitmap bitmap = null;

		v.setDrawingCacheEnabled(true);

		try {
			v.buildDrawingCache();
			bitmap = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * getX and getY are relative to the parent, so the point is in parent coordinates; they need
	 * API 11, hence the lint suppression. Integer division truncates: x=10 and width=101 give
	 * 10+50=60.
	 */
	@SuppressLint("NewApi")
	public static Point getCenterOfView(View view){
		
		int x = (int) (view.getX() + ((view.getWidth())/2));
		int y = (int) (view.getY() + ((view.getHeight())/2));
		
		return new Point(x, y);
	}
	
	/**
	 * A zero-saturation colour matrix maps each pixel to its grey level. The RGB_565 output has no
	 * alpha channel, so transparency is lost.
	 */
	public static Bitmap applyGrayScaleToBitmap(Bitmap bitmap) {

		int width, height;
		height = bitmap.getHeight();
		width = bitmap.getWidth();

		Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayScale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bitmap, 0, 0, paint);
		return bmpGrayScale;
	}

	/**
	 * Collects only direct children that are not ViewGroups; nested groups are skipped and not
	 * searched.
	 */
	public static ArrayList<View> getSubviews(ViewGroup parentView) {

		ArrayList<View> subViews = new ArrayList<View>();

		for (int i = 0; i < parentView.getChildCount(); i++) {
			View view = parentView.getChildAt(i);
			if (!(view instanceof ViewGroup)) {
				subViews.add(view);
			}
		}

		return subViews;
	}

	/**
	 * Decodes twice. The first pass reads only the bounds. The sample size then doubles while both
	 * halved sides stay at least size. Example: 4000x3000 with size 500 gives 2000x1500 (scale 2),
	 * then 1000x750 (scale 4), then stops because 375 < 500. The image is decoded at about
	 * 1000x750.
	 */
	public static Bitmap getBitmapFromUriWithSize(Context context, Uri uri, int size) {

		int scale = 1, width_tmp, height_tmp;
		Bitmap bitmap = null;

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			if (in != null) {
				in.close();
			}

			width_tmp = o.outWidth;
			height_tmp = o.outHeight;

			while (true) {

				if (width_tmp / 2 < size || height_tmp / 2 < size) {
					break;
				}

				width_tmp /= 2;
				height_tmp /= 2;

				scale *= 2;
			}

			// Decode bitmap with inSampleSize set
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			in = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			if (in != null) {
				in.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;

	}
	
	/**
	 * Divides each pixel dimension by its own axis dpi and takes the hypotenuse. Example:
	 * 1080x1920 at 480 dpi gives 2.25 and 4 inches, about 4.59. A non-Activity context must be the
	 * Application itself, or the cast throws.
	 */
	public static double getScreenSizeInches(Context context) {
		
		android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
		WindowManager wm;
		
		if (context instanceof Activity) {
			wm = ((Activity) context).getWindowManager();
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			wm = (WindowManager) ((Application) context).getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
		}
		
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		
		float widthDpi = dm.xdpi;
		float heightDpi = dm.ydpi;
		
		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;
		
		double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
		
		return diagonalInches;
	}

	public static int getScreenWidth(Activity activity) {
		android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.heightPixels;
	}

	public static int getScreenDensity(Activity activity) {
		android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.densityDpi;
	}

	/**
	 * PNG is lossless, so the 100 quality value has no effect. The result can be restored with
	 * bitmapFromByteArray.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		return byteArray;
	}

	/**
	 * decodeByteArray returns null when the bytes are not a decodable image; a null array throws
	 * here.
	 */
	public static Bitmap bitmapFromByteArray(byte[] byteArray) {

		Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		return bmp;
	}
	
	/**
	 * Logcat truncates long entries, so text over 4000 characters is logged in 4000-character
	 * slices. Example: 9000 characters gives chunkCount 2 and slices 0-4000, 4000-8000 and
	 * 8000-end.
	 */
	public static void logEntire(String str) {
	    if (str.length() > 4000) {
	        Log.v("Entire Log", "sb.length = " + str.length());
	        int chunkCount = str.length() / 4000;     // integer division
	        for (int i = 0; i <= chunkCount; i++) {
	            int max = 4000 * (i + 1);
	            if (max >= str.length()) {
	                Log.v("Entire Log", str.substring(4000 * i));
	            } else {
	                Log.v("Entire Log", str.substring(4000 * i, max));
	            }
	        }
	    } else {
	        Log.v("Entire Log", str);
	    }
	}
	
	/**
	 * Builds a fixed-length run of the given character ending with a newline, used to frame
	 * messages in logExplicit and errorExplicit.
	 */
	public static String logSeparator(char car){
		
		String separator = "" + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + car + "\n";
		return separator;
	}
	
	public static void logExplicit(String tag, String message){
		
		// Frames the message between two '+' separator lines at debug level; errorExplicit does
		// the same at error level.
		Log.d(tag, logSeparator('+') + message + "\n" + logSeparator('+'));
	}
	
	public static void errorExplicit(String tag, String message){

		Log.e(tag, logSeparator('+') + message + "\n" + logSeparator('+'));
	}

	/**
	 * Both bounds are inclusive: (3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5. When b < a,
	 * nextInt gets a non-positive bound and throws IllegalArgumentException.
	 */
	public static int randomBetween(int a, int b){
		
		Random rnd = new Random();
		return (rnd.nextInt(b - a + 1) + a);
	}

	/**
	 * The cast truncates, while dpToPx rounds up. At density 1.5, 15 dp is 22.5 px, which gives 22
	 * here and 23 from dpToPx.
	 */
	public int getPixels(Context context, int dipValue){
	
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
		
		return px;
	}

	/**
	 * Writes JPEG at quality 90, overwriting any file at imageFilePath; I/O errors are printed,
	 * not thrown.
	 */
	public void saveImageAtPath(Context context, String imageFilePath, Bitmap image) {

		File file = new File(imageFilePath);
		
		try {
			FileOutputStream stream;

			stream = new FileOutputStream(file);
			if (stream != null) {
				image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				
				stream.close();
	
			}

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Target resolution: fileUri wins if given, then imageFilePath, then a folder named after the
	 * upper-cased app label on external storage. A Uri is returned only when image is non-null and
	 * the write succeeded; every other outcome returns null.
	 */
	public static Uri saveImage(Context context, String imageFilePath, Bitmap image, Uri fileUri) {

		File imageFile;
		
		if (fileUri == null) {

		
			ApplicationInfo applicationInfo = null;
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
	
			try {
				applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			} catch (final NameNotFoundException e) {
			}
	
			String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
	
			imageFile = imageFilePath != null ? new File(imageFilePath) : new File(Environment.getExternalStorageDirectory() + File.separator + "/" + applicationName.toUpperCase() + "/");
		
		} else {

			String filePath = fileUri.toString().substring(7);

			imageFile = new File(filePath);
		}

		try {
			imageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}


		
		try {
			FileOutputStream stream;

			stream = new FileOutputStream(imageFile);
			if (stream != null && image != null) {
				image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				
				stream.close();

				Uri res = Uri.fromFile(imageFile);

				return res;
			}
			stream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The tablet flags come from boolean resources. Both tablet cases request landscape, and every
	 * other device is fixed to portrait.
	 */
	public static void blockOrientationForDevices(Activity activity) {

		/**
		 * Take care of :
		 * 
		 * configChanges="screenSize|smallestScreenSize|screenLayout"
		 * 
		 * in manifest
		 */
		if (isTabletLandscape(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (isTabletPortrait(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	/**
	 * Returns null when the fragment was created without arguments or the key is absent.
	 */
	public static Object serializableFromBundleFragment(Fragment fragment, String key) {

		Bundle arguments = fragment.getArguments();

		return arguments != null ? arguments.getSerializable(key) : null;
	}

	/**
	 * Tries the AppCompatActivity cast first and falls back to FragmentActivity, whose cast throws
	 * for any other Activity. The fragment replaces whatever sits in android.R.id.content, the
	 * activity's root content container. commit() runs the transaction later, not immediately.
	 */
	public static void setFragmentInActivity(Activity activity, Fragment fragment) {

		FragmentManager fragmentManager = null;

		try {
			fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
		} catch (ClassCastException e) {
			e.printStackTrace();
			fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		}
		fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/**
	 * Re-parents the empty view next to the list. Removing it first lets this be called again with
	 * the same view without addView failing because the view already has that parent. The list's
	 * parent must be a ViewGroup. The view starts hidden, and setEmptyView then shows it whenever
	 * the adapter is empty.
	 */
	public static void setEmptyViewForListView(AbsListView list, View emptyView) {
		((ViewGroup) list.getParent()).removeView(emptyView);
		((ViewGroup) list.getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		emptyView.setVisibility(View.GONE);
		list.setEmptyView(emptyView);
	}

	public static void sendEmail(Activity activity, String[] email, String object, String message, String errorMessage){

		// ACTION_SENDTO with a bare "mailto:" Uri limits the choice to mail apps; the body is
		// prefixed with a newline.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, email);
		intent.putExtra(Intent.EXTRA_TEXT, "\n" +message);
		
		if (object != null){

			
			intent.putExtra(Intent.EXTRA_SUBJECT, object);
		}

		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {

			// With no mail app installed, a toast shows errorMessage, or the library's
			// cantOpenMail string when that is null.
			Toast.makeText(activity, errorMessage == null ? activity.getString(R.string.cantOpenMail) : errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * ACTION_SEND with the "message/rfc822" type passes the Spanned as a CharSequence extra, so
	 * styled text reaches apps that keep formatting.
	 */
	public static void sendEmail(Activity activity, String[] email, String object, Spanned message, String errorMessage){

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, email);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		if (object != null){

		
			intent.putExtra(Intent.EXTRA_SUBJECT, object);
		}

		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {

			Toast.makeText(activity, errorMessage == null ? activity.getString(R.string.cantOpenMail) : errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in. Spaces are removed first, so
	 * "012 34 56" becomes "0123456". Null or blank numbers do nothing.
	 */
	public static void showCall(Activity activity, String phoneNumber){

		if (isStringValid(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber.replaceAll(" ", "")));
			
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Devices reporting PHONE_TYPE_NONE get the error toast without an intent. Otherwise
	 * ACTION_CALL places the call directly, which Android allows only with the CALL_PHONE
	 * permission. A null phoneNumber throws at replaceAll.
	 */
	public static void sendCall(Activity activity, String phoneNumber, String errorMessage) {

		TelephonyManager teleMag = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		if (teleMag.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {

			Toast.makeText(activity, errorMessage == null ? activity.getString(R.string.cantCall) : errorMessage, Toast.LENGTH_SHORT).show();

		} else {
		
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneNumber.replaceAll(" ", "")));

			try {
				activity.startActivity(intent);
			} catch (android.content.ActivityNotFoundException ex) {

				Toast.makeText(activity, errorMessage == null ? activity.getString(R.string.cantCall) : errorMessage, Toast.LENGTH_SHORT).show();
			}

		}

	}

	public static void startNavigation(Activity activity, double latDestination, double longDestination){

		String coordinates = latDestination + "," + longDestination;

		// "geo:0,0?q=lat,long" asks a map app to search for the coordinates; the coordinates are
		// concatenated as raw double text.
		Uri intentUri = Uri.parse("geo:0,0?q=" + coordinates);
		Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {

			Toast.makeText(activity, activity.getString(R.string.cantNavigate), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public static void showWeb(Context context, String url){

		if (isStringValid(url)) {

			String urlDeb = "http://";
			
			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				url = urlDeb + url;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	
	/**
	 * Reads arguments as key, value pairs: ("a", 1, "b", 2) gives {a=1, b=2}. A repeated key keeps
	 * its last value. An odd count throws ArrayIndexOutOfBoundsException on the final key.
	 */
	public static HashMap<?, ?> hashMapWithKeysAndValues(Object... params) {

		HashMap<Object, Object> map = new HashMap<Object, Object>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return map;
	}

	/**
	 * Encodes booleans as "1" or "0".
	 */
	public static String stringFromBool(boolean bool) {
		return bool ? "1" : "0";
	}

	public static String stringFromDate(String format, Date date) {
		// A new formatter is built for each call using the default locale; an invalid pattern
		// throws IllegalArgumentException and a null date throws.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);

		return dateFormat.format(date);

	}

	/**
	 * SimpleDateFormat is not thread-safe, so a shared instance passed in must not be used by
	 * several threads at once.
	 */
	public static String stringFromDateFormat(SimpleDateFormat dateFormat, Date date) {
		return dateFormat.format(date);
	}
	
	public static boolean isStringValid(String str) {
		
		// False for null, "" and strings made only of spaces; other whitespace such as "\t" counts
		// as content and returns true.
		return (str != null && !str.equals("") && !str.replaceAll(" ","").equals(""));

	}

	public static boolean isListValid(List<?> list) {
		return (list != null && list.size() > 0);
	}

	/**
	 * Every argument must be an EditText, or the cast throws. Text made only of spaces counts as
	 * empty. With no arguments the method returns true.
	 */
	public static boolean validateFields(Object... fields) {

		for (int i = 0; i < fields.length; i++) {
			if (((EditText) fields[i]).getText().toString().replace(" ", "").length() == 0) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Compares year, month and day in the default time zone, so the time of day is ignored. A null
	 * date throws from setTime.
	 */
	public static boolean isToday(Date dateToCompare){
		
		boolean res = true;
		
		Date dateToday = new Date(System.currentTimeMillis());
		Calendar calCurrentDate = Calendar.getInstance(Locale.getDefault());
		calCurrentDate.setTime(dateToday);
		
		Calendar calDateToCompare = Calendar.getInstance();
		calDateToCompare.setTime(dateToCompare);
		
		if (calCurrentDate.get(Calendar.YEAR) != calDateToCompare.get(Calendar.YEAR)){
			res = false;
		} else if (calCurrentDate.get(Calendar.MONTH) != calDateToCompare.get(Calendar.MONTH)){
			res = false;
		} else if (calCurrentDate.get(Calendar.DAY_OF_MONTH) != calDateToCompare.get(Calendar.DAY_OF_MONTH)){
			res = false;
		}


		return res;
	}
	
	/**
	 * Builds a WHERE clause for a substring match that ignores case and accents. lower() on the
	 * column is wrapped in fifteen nested replace calls that map the listed accented letters to
	 * plain ones. The key is stripped of accents, lower-cased and quote-escaped, then wrapped in
	 * %...%. Example: key "Café" yields LIKE '%cafe%'. column is inserted verbatim, and % or _ in
	 * the key still act as wildcards.
	 */
	public static String whereIgnoreCaseAndAccents(String column, String key) {

		String res = "";

		// SQLite's lower() folds only ASCII letters, which is why some upper-case accented forms
		// are listed explicitly; unlisted ones such as upper-case É are not matched.
		res = "WHERE replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(" + column + ")"

		// a
		+ ", '\u00E0','a'), '\u00E2','a')" + ", '\u00C0','a'), '\u00C2','a')"
				// e
				+ ", '\u00E9','e'), '\u00E8','e'), '\u00EA', 'e')"
				// i
				+ ", '\u00EE','i'), '\u00EF','i')"
				// o
				+ ",'\u00F4','o') ,'\u00F6','o') ,'\u00D4','o')"
				// u
				+ ", '\u00F9','u'), '\u00FB','u')"
				// c
				+ ", '\u00E7','c') LIKE '%" + escapeSQLQuotes(ITKit.removeAccentsFromString(key).toLowerCase(Locale.getDefault())) + "%'";

		return res;
	}

	/**
	 * Same expression as whereIgnoreCaseAndAccents but prefixed with " OR ", so several columns
	 * can be chained after one WHERE fragment.
	 */
	public static String orIgnoreCaseAndAccents(String column, String key) {

		String res = "";

		res = " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(" + column + ")"

		// a
		+ ", '\u00E0','a'), '\u00E2','a')" + ", '\u00C0','a'), '\u00C2','a')"
				// e
				+ ", '\u00E9','e'), '\u00E8','e'), '\u00EA', 'e')"
				// i
				+ ", '\u00EE','i'), '\u00EF','i')"
				// o
				+ ",'\u00F4','o') ,'\u00F6','o') ,'\u00D4','o')"
				// u
				+ ", '\u00F9','u'), '\u00FB','u')"
				// c
				+ ", '\u00E7','c') LIKE '%" + escapeSQLQuotes(ITKit.removeAccentsFromString(key).toLowerCase(Locale.getDefault())) + "%'";

		return res;
	}

	/**
	 * Doubles single quotes for SQL string literals: "l'eau" becomes "l''eau". A null input
	 * throws.
	 */
	public static String escapeSQLQuotes(String str) {
		return str.replaceAll("'", "''");
	}
	
	/**
	 * Math.ceil rounds up, so any fractional pixel adds one: at density 1.5, 15 dp gives 23 px.
	 */
	public static int dpToPx(Context context, int dp){

		Resources r = context.getResources();
		float px = dp * r.getDisplayMetrics().density;
		
		int pixels = (int) Math.ceil(px);
		
		return pixels;
	}
	
	public static boolean isScreenX_LARGE(Context context){
		
		boolean res;
		
		// screenLayout packs several fields into one int; masking with SCREENLAYOUT_SIZE_MASK
		// isolates the size class before the comparison. The other size and orientation checks
		// below use the same approach.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			res = true;
		} else {
			res = false;
		}
		
		return res;
	}
	
	public static boolean isScreenLARGE(Context context){
		
		boolean res;

		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
			res = true;
		} else {
			res = false;
		}
		
		return res;

	}
	
	public static boolean isScreenNORMAL(Context context){
		
		boolean res;

		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			res = true;
		} else {
			res = false;
		}
		
		return res;
	}

	/**
	 * uri is a package name. Only packages with a launcher entry count, so an installed package
	 * without a launchable activity returns false.
	 */
	public static boolean isAppInstalled(Context context, String uri){

		PackageManager pm = context.getPackageManager();
		
		boolean app_installed = false;
		
		Intent intent = pm.getLaunchIntentForPackage(uri);

		app_installed = intent != null;

		return app_installed;
	}
	
	/**
	 * Checks only the active network, unlike haveNetworkConnection, which scans Wi-Fi and mobile
	 * networks by type name.
	 */
	public static boolean hasNetworkConnection(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}

		return false;
	}

	public static boolean haveNetworkConnection(Context context) {

		boolean hasWifiConnection = haveWifiConnection(context);

		boolean has3GConnection = have3GConnection(context);

		return hasWifiConnection || has3GConnection;
	}

	/**
	 * Scans every network for type name "WIFI" in a connected state. A null context returns true,
	 * not false.
	 */
	public static boolean haveWifiConnection(Context context) {

		if (context != null) {

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfos[] = cm.getAllNetworkInfo();
			for (NetworkInfo netInfo : netInfos) {

				if (netInfo.getTypeName().equalsIgnoreCase("WIFI") && netInfo.isConnected()) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * Same scan as haveWifiConnection, but for the "MOBILE" type name; a null context throws here.
	 */
	public static boolean have3GConnection(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfos[] = cm.getAllNetworkInfo();
		for (NetworkInfo netInfo : netInfos) {

			if (netInfo.getTypeName().equalsIgnoreCase("MOBILE") && netInfo.isConnected()) {
				return true;
			}
		}

		return false;
	}

	@SuppressLint("NewApi")
	public static AlertDialog.Builder getThemedDialogBuilder(Context context, int style) {
		// The themed constructors exist only from API 11, so older versions get the default theme
		// and style is ignored.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(context, style) : new AlertDialog.Builder(context);
	}

	@SuppressLint("NewApi")
	public static ProgressDialog getThemedProgressDialog(Context context, int style) {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? new ProgressDialog(context, style) : new ProgressDialog(context);
	}

	public static int getHoloTheme(int theme) {
		// Below API 11, 0 is returned, meaning no explicit theme.
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? 0 : theme;
	}

	/**
	 * Returns true right away when Wi-Fi or mobile data is connected. Otherwise it shows a
	 * non-blocking dialog and returns false before the user answers. context must be able to show
	 * a dialog, and text defaults to the noConnexion string.
	 */
	@SuppressLint("NewApi")
	public static boolean haveNetworkConnectionAndShowAlertDialog(final Context context, boolean showPreferencesButton, String text, int style) {

		boolean haveConnection = false;

		boolean has3GConnection = have3GConnection(context);

		boolean hasWifiConnection = haveWifiConnection(context);

		AlertDialog.Builder builder;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context, style);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		if (!hasWifiConnection && !has3GConnection) {

			builder.setMessage(text == null ? context.getString(R.string.noConnexion) : text);

			if (showPreferencesButton) {

				builder.setNegativeButton(context.getString(R.string.cancel), null).setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system Wi-Fi picker. With an Activity context the result comes
						// back under INTENT_SETTINGS; otherwise the ClassCastException falls back
						// to a plain startActivity.
						Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");

						try {

							((Activity) context).startActivityForResult(intent, ITKit.INTENT_SETTINGS);
						} catch (ClassCastException e) {

							context.startActivity(intent);

						}
					}
				});
			} else {
				builder.setNegativeButton("Ok", null);
			}

			builder.create().show();

		} else {
			haveConnection = true;
		}

		return haveConnection;
	}

	/**
	 * Makes a blocking HTTP GET, so it must run off the main thread. On status 200 the response
	 * stream is returned and the caller must close it. Any other status consumes the entity, shuts
	 * the client down and returns null, and an IOException aborts the request and returns null.
	 */
	public static InputStream retrieveStreamFromUrl(String url) {

		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);

			if (response.getStatusLine().getStatusCode() == 200) {
				return response.getEntity().getContent();
			}
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
			getRequest.abort();
		}

		return null;
	}

	public static void hideDialog(Dialog dialog) {

		if (dialog != null) {
			try {
				// hide() and then dismiss() both run. Any exception, such as one raised when the
				// owning window is already gone, is ignored.
				dialog.hide();
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public static void hideDialog(DialogInterface dialog) {

		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True only when both the size class is LARGE and the current orientation is portrait; the
	 * next three methods vary the size class and orientation in the same way.
	 */
	public static boolean isLargePortrait(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isLargeLandscape(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isXLargePortrait(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isXLargeLandscape(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The result depends on the is_tablet_* boolean resources as resolved for the current
	 * configuration.
	 */
	public static boolean isTablet(Context context) {
		return isTabletLandscape(context) || isTabletPortrait(context);
	}

	public static boolean isTabletLandscape(Context context) {
		return context.getResources().getBoolean(R.bool.is_tablet_landscape);
	}

	public static boolean isTabletPortrait(Context context) {
		return context.getResources().getBoolean(R.bool.is_tablet_portrait);
	}

	public static boolean isFacebookInstalled(Context context) {
		
		try {
			// getApplicationInfo throws NameNotFoundException when the fixed package is absent.
			// Unlike isAppInstalled, this also counts packages without a launcher entry.
			context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			return true;
		} catch (NameNotFoundException e) {

			return false;
		}
	}
	
	public static boolean isTwitterInstalled(Context context) {
		
		try {
			context.getPackageManager().getApplicationInfo("com.twitter.android", 0);
			return true;
		} catch (NameNotFoundException e) {

			return false;
		}
	}

	/**
	 * Reads line by line and appends the platform separator after each line, including the last.
	 * Example: "a\r\nb" becomes "a\nb\n" on Android. Returns null if the file is missing or
	 * reading fails.
	 */
	public static String readFile(String path) {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		// do reading, usually loop until end of file reading
		StringBuilder sb = new StringBuilder();

		String s = System.getProperty("line.separator");
		String mLine;
		try {
			while ((mLine = reader.readLine()) != null) {
				sb.append(mLine).append(s);
			}
			reader.close();

			return sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
			try {
				reader.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Lines are joined with no separator, so "a\nb" comes back as "ab". Returns null when the
	 * asset can't be opened or read.
	 */
	public static String readFileFromAssets(Context context, String filePath) {

		String line;
		InputStream is = null;

		try {
			is = context.getAssets().open(filePath);

			InputStreamReader isr = new InputStreamReader(is);

			BufferedReader br = new BufferedReader(isr);

			StringBuilder sb = new StringBuilder();

			while ((line = br.readLine()) != null) {

				sb.append(line);
			}

			line = sb.toString();
			br.close();

		} catch (IOException e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return null;
		}

		return line;
	}

	/**
	 * Returns null when the key is missing or its value is not an array.
	 */
	public static JSONArray jsonArrayFromJsonObject(JSONObject json, String key) {

		JSONArray array = null;
		try {
			array = json.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * The cast to T is unchecked; org.json returns its own boxed numbers, strings, arrays or
	 * JSONObject.NULL, so a wrong T fails at the caller. A missing key returns null.
	 */
	public static <T> T valueFromJson(JSONObject json, String key) {

		T object = null;

		try {
			object = (T) json.get(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;

	}

	/**
	 * Parses the whole string on every call; malformed JSON or a missing key returns null.
	 */
	public static <T> T valueFromJsonString(String json, String key) {

		T object = null;

		try {
			object = (T) new JSONObject(json).get(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;

	}
	
	
	/**
	 * Maps null to ""; the helpers below similarly map null to false or 0.
	 */
	public static String string(String str) {
		return str != null ? str : "";
	}

	public static boolean isTrue(Boolean bool) {
		// null counts as neither true nor false: isTrue(null) and isFalse(null) both return false.
		return bool == null ? false : bool ? true : false;
	}

	public static Boolean booleann(Boolean bool) {
		return bool == null ? false : bool;
	}

	public static boolean isFalse(Boolean bool) {
		return bool == null ? false : !bool ? true : false;
	}

	public static int integer(Integer integer) {
		return integer == null ? 0 : integer;
	}

	public static void redirectToPlayStoreForApp(Context context, String appName){

		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		}

	}
	
	@SuppressLint("NewApi")
	public static String removeAccentsFromString(String str) {

		String newStr = str;

		// From API 9, NFD splits accented letters into a base letter plus combining marks, and the
		// regex removes the marks: "Crème" becomes "Creme". A null input is returned as null on
		// this path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				newStr = Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
			} catch (NullPointerException e) {
				// null input is returned as is
			}
		} else {

			Normalizer.normalize(str, Normalizer.Form.NFD);
			str = str.replaceAll("[^\\p{ASCII}]", "");

			HashMap<Character, Character> hash = new HashMap<Character, Character>();
			hash.put('À', 'A');
			hash.put('Á', 'A');
			hash.put('Â', 'A');
			hash.put('Ã', 'A');
			hash.put('Ä', 'A');
			hash.put('È', 'E');
			hash.put('É', 'E');
			hash.put('Ê', 'E');
			hash.put('Ë', 'E');
			hash.put('Í', 'I');
			hash.put('Ì', 'I');
			hash.put('Î', 'I');
			hash.put('Ï', 'I');
			hash.put('Ù', 'U');
			hash.put('Ú', 'U');
			hash.put('Û', 'U');
			hash.put('Ü', 'U');
			hash.put('Ò', 'O');
			hash.put('Ó', 'O');
			hash.put('Ô', 'O');
			hash.put('Õ', 'O');
			hash.put('Ö', 'O');
			hash.put('Ñ', 'N');
			hash.put('Ç', 'C');

			hash.put('ª', 'A');
			hash.put('º', 'O');
			hash.put('§', 'S');
			hash.put('³', '3');
			hash.put('²', '2');
			hash.put('¹', '1');

			hash.put('à', 'a');
			hash.put('á', 'a');
			hash.put('â', 'a');
			hash.put('ã', 'a');
			hash.put('ä', 'a');
			hash.put('è', 'e');
			hash.put('é', 'e');
			hash.put('ê', 'e');
			hash.put('ë', 'e');
			hash.put('í', 'i');
			hash.put('ì', 'i');
			hash.put('î', 'i');
			hash.put('ï', 'i');
			hash.put('ù', 'u');
			hash.put('ú', 'u');
			hash.put('û', 'u');
			hash.put('ü', 'u');
			hash.put('ò', 'o');
			hash.put('ó', 'o');
			hash.put('ô', 'o');
			hash.put('õ', 'o');
			hash.put('ö', 'o');
			hash.put('ñ', 'n');
			hash.put('ç', 'c');

			// On this older-API path a null input yields "" instead of null.
			if (str == null){
				newStr = "";
			} else {
				
				StringBuilder sb = new StringBuilder(str);
	
				for (int i = 0; i < str.length(); i++) {
					Character mapChar = hash.get(sb.charAt(i));
					if (mapChar != null)
						sb.setCharAt(i, mapChar);
				}
				newStr = sb.toString();
			}

		}

		return newStr;
	}

}
