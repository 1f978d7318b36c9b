/*
 * Application subclass that sets up process-wide services once at startup (crash reporting, the
 * shared image loader and Localytics) and tracks the tablet flag and whether the app has gone to
 * the background. Adapters read the static imageLoader, so onCreate must have run before any row
 * loads an image. startActivityTransitionTimer arms a timer that sets inBackground, and
 * stopActivityTransitionTimer disarms it and clears the flag. Both run on one serial executor, so
 * their effects apply in call order.
 */
package be.cyvarix.squeezie;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import be.cyvarix.itkit.ITApplication;
import be.cyvarix.itkit.ITKit;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.localytics.android.Localytics;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Squeezie extends ITApplication {

	public static boolean enabled = true;

	/**
	 * Set to true by VideoAdapter when the user opens the share chooser.
	 */
	public static boolean sharing;

	public static DisplayImageOptions imageOptions;
	public static ImageLoader imageLoader;

	public Tracker tracker;

	@Override
	public void onCreate() {

		super.onCreate();

		// Boolean pour permettre d'accéder au mode debug de l'APP
		DEBUG = true;

		// Initialisation du crashlytics
		Fabric.with(this, new Crashlytics());

		// Détermine si l'appareil est une tablette (paysage large ou très large)
		Squeezie.IS_TABLET = (ITKit.isLargeLandscape(this) | ITKit.isXLargeLandscape(this));

		// Initialisation du chargeur d'images.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		// The loader is initialised once with options that cache in memory and on disk, and it can
		// only be used after init.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(imageOptions).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// Initialisation de Localytics
		Localytics.setLoggingEnabled(DEBUG);
		Localytics.integrate(this);
		Localytics.registerPush("YOUR_GCM_SENDER_ID");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputed on each configuration change because rotation changes whether the landscape
		// checks match; the non-short-circuit | evaluates both checks.
		Squeezie.IS_TABLET = (ITKit.isLargeLandscape(this) | ITKit.isXLargeLandscape(this));
	}

	/**
	 * Creates the tracker on the first call and reuses it after that.
	 */
	public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
		}
		return tracker;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before any class from a secondary dex is loaded.
		MultiDex.install(this);
	}

	// Détection du passage en arrière-plan : inBackground passe à true
	// si le timer n'est pas annulé avant MAX_ACTIVITY_TRANSITION_TIME_MS.
	public boolean inBackground = false;
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	private final ExecutorService mActivityTransitionExecutor = Executors.newSingleThreadExecutor();
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	public void startActivityTransitionTimer(){
		mActivityTransitionExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Cancelling the previous timer keeps at most one pending task, so each start
				// restarts the 2000 ms countdown.
				if (mActivityTransitionTimer != null) {
					mActivityTransitionTimer.cancel();
				}
				mActivityTransitionTimer = new Timer();
				mActivityTransitionTimerTask = new TimerTask() {
					public void run() {
						// Runs on the Timer's own thread once 2000 ms have passed, unless a stop
						// cancelled it first.
						inBackground = true;
					}
				};
				mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,MAX_ACTIVITY_TRANSITION_TIME_MS);
			}
		});

	}

	public void stopActivityTransitionTimer(){
		mActivityTransitionExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mActivityTransitionTimerTask != null) {
					mActivityTransitionTimerTask.cancel();
				}
				if (mActivityTransitionTimer != null) {
					mActivityTransitionTimer.cancel();
				}
				// Cleared even when no timer was pending.
				inBackground = false;
			}
		});
	}

	/**
	 * Appelée lors d'un changement du niveau de la mémoire.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Only these two levels arm the background timer; any other level is ignored.
		if (level == TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_COMPLETE) {
			startActivityTransitionTimer();
		}
	}
}
