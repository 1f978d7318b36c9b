package be.cyvarix.itkit;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Point;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * Base application class. The static API flags are fixed when the class loads, and DEBUG gates
 * every log and StrictMode call below.
 */
public class ITApplication extends Application {
	/**
	 * @var 	DEBUG 					active l'affichage des logs.
	 */
	public static boolean DEBUG = false;
	/**
	 * @var 	API_9_GINGERBREAD
	 * @brief		True if the app is running on Gingerbread (API level 9) or
	 *				newer.
	 */
	public static final boolean API_9_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

	/**
	 * @var 	API_11_HONEYCOMB
	 * @brief		True if the app is running on Honeycomb (API level 11) or
	 *				newer.
	 */
	public static final boolean API_11_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * @var 	API_16_JELLYBEAN
	 * @brief		True if the app is running on JellyBean (API level 16) or
	 *				newer.
	 */
	public static final boolean API_16_JELLYBEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

	/**
	 * @var 	IS_TABLET
	 * @brief		True si la tablette utilise la résolution large de tablette.
	 */
	public static boolean IS_TABLET = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
	}

	protected void logScreenSizeType() {
		if (DEBUG) {
			// Built only when DEBUG is set, so the string work is skipped otherwise.
			String message = ITKit.logSeparator('+') + " Type d'écran = "
					+ this.getString(R.string.it_device_infos_screensize)
					+ "\n Résolution = "
					+ this.getString(R.string.it_device_infos_dpi) + "\n"
					+ ITKit.logSeparator('+');

			Log.d("ITApplication", message);
		}
	}

	protected void logScreenInches() {
		if (DEBUG) {
			String message = ITKit.logSeparator('+') + "Inches = "
					+ ITKit.getScreenSizeInches(this);
			Log.d("ITApplication", message);
		}
	}

	@SuppressLint("NewApi")
	protected void logScreenRatio() {
		if (DEBUG) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();
			int screenWidth;
			int screenHeight;
			// Display.getSize exists only from API 13 (HONEYCOMB_MR2), so older devices use
			// getWidth and getHeight.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			} else {
				Point size = new Point();
				display.getSize(size);
				screenWidth = size.x;
				screenHeight = size.y;
			}

			// Width over height in the current orientation. For example, 720 x 1280 in portrait
			// gives 0.5625 and landscape gives about 1.78. The float casts avoid integer division,
			// which would give 0 in portrait.
			float screenRatio = (float) screenWidth / (float) screenHeight;

			Log.d("ITApplication", ITKit.logSeparator('+')
					+ " Ratio = " + screenRatio + "\n");
		}
	}

	@SuppressLint("NewApi")
	protected void enableStrictMode() {
		// StrictMode exists only from API 9. penaltyLog reports violations to the log without
		// crashing, and the thread policy applies only to the calling thread.
		if (API_9_GINGERBREAD && DEBUG) {
			StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyLog();

			StrictMode.setThreadPolicy(threadPolicyBuilder.build());
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
	}
}
