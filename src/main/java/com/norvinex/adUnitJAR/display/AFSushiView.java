/*
 * Shows a full-screen modal app ad: a category background that shifts with device tilt, the app
 * icon, name, category and tagline, optional rating stars, a call-to-action button, a close
 * button, and the ad screenshot warped into a rotated phone or tablet frame. The constructor reads
 * the ad data, loads assets, hides the system bars, starts a worker thread that derives the icon
 * colour and marks the view ready, registers for the accelerometer and starts a fade-in.
 * onSizeChanged builds every on-screen rectangle from fixed design coordinates, and dispatchDraw
 * paints nothing until that has run and the view is ready; it then plays a 1.5 second intro
 * timeline. Taps and the back key lead to onAdDismissed, which sends tracking and posts finish,
 * and finish undoes the sensor registration and the system-bar changes. Sensor registration state
 * and the ready flag are guarded by synchronizing on the view itself.
 */
package com.norvinex.adUnitJAR.display;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.caverock.androidsvg.SVG;
import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;
import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;

import java.util.HashMap;

public class AFSushiView extends View implements SensorEventListener {
	static final String CLASS_TAG = "AFAdSDK.AFSushiView";
	/**
	 * Smoothing weight used by lowPass: each new sample moves the filtered value 20% of the way
	 * toward the raw reading, so a filtered 0 and a raw 5 give 1.0.
	 */
	static final float ACCELEROMETER_ALPHA = 0.2f;
	/**
	 * Constant true, so the bar-hiding block in the constructor and the restoring block in finish
	 * always run.
	 */
	static final boolean HIDE_STATUS_BAR = true;
	/**
	 * Width in pixels of extra background that tilting can reveal; onSizeChanged raises it to 80
	 * for views at least 1000 pixels wide.
	 */
	static final int DEFAULT_TILT_RANGE = 50;
	String m_zoneId;
	/**
	 * Set only by the worker thread started in the constructor, under the view lock, after the
	 * icon colour and start time are stored; dispatchDraw draws nothing while it is false.
	 */
	boolean m_ready;
	Context m_context;
	/**
	 * Tracks whether the accelerometer listener is registered, so pause, resume and finish neither
	 * register twice nor unregister twice; read and written under the view lock.
	 */
	boolean m_bListeningToSensor;
	Ad m_ad;
	AFAdSDKPrivateAdDisplayEvents m_adDisplayEvents;
	/**
	 * Low-pass filtered accelerometer values; null until the first sample arrives, and reset to
	 * null by onSizeChanged so lowPass reseeds from the next raw reading.
	 */
	float[] m_accelVals;
	/**
	 * Horizontal background offset in pixels, kept between 0 and m_nTiltRange by
	 * onAccelerometerChanged and clamped again in dispatchDraw.
	 */
	float m_tilt = 0;
	int m_nTiltRange = DEFAULT_TILT_RANGE;
	long m_nAdAppId, m_nCampaignId;
	/**
	 * Uptime at which the view became ready; every phase of the intro timeline in dispatchDraw is
	 * measured from this moment, not from construction.
	 */
	long m_nStartSysTime;
	/**
	 * Each flag is true only when this view changed that bar, so finish restores only what it
	 * altered.
	 */
	boolean m_bStatusBarHidden, m_bActionBarHidden;
	/**
	 * Full view size from onSizeChanged, used to stretch the background over the whole view.
	 */
	int m_nTotalViewWidth, m_nTotalViewHeight;
	/**
	 * Usable region taken from the global visible rect with 20 pixels trimmed from the bottom;
	 * every layout rectangle is scaled into this region.
	 */
	int m_nViewX, m_nViewY, m_nViewWidth, m_nViewHeight;
	String m_strAdAppName, m_strAdAppCategory, m_strAdAppDetails,
		m_strAdAppPrice, m_strAdAppPackageName;
	boolean m_bIsFreeApp;
	double m_userRating;
	boolean m_bTabletDevice, m_bLandscapeDevice;
	/**
	 * Set through setActionButtonState and setCloseButtonState on the UI thread; dispatchDraw uses
	 * them to pick the pushed or normal paint and bitmap.
	 */
	boolean m_bCloseButtonPushed, m_bActionButtonPushed;
	Paint m_backgroundPaint, m_imagePaint;
	TextPaint m_appNameTextPaint, m_appCategoryTextPaint, m_appDetailsTextPaint;
	Paint m_actionButtonNormalPaint, m_actionButtonPushedPaint;
	TextPaint m_actionButtonTextPaint;
	BitmapDrawable m_backgroundImage, m_adBadgeImage, m_starsImage, m_curDeviceImage;
	SVG m_closeButtonNormalSVG, m_closeButtonDownSVG;
	BitmapDrawable m_closeButtonNormalImage, m_closeButtonDownImage;
	/**
	 * True when the screenshot is wider than tall; a square or missing screenshot counts as
	 * portrait.
	 */
	boolean m_bAdIsLandscape;
	BitmapDrawable m_screenshotImage;
	/**
	 * Resting rotation in degrees applied to the device frame and screenshot, chosen per layout
	 * case in onSizeChanged.
	 */
	float m_fTargetDeviceZAngle;
	/**
	 * Picks the intro slide of the device frame in dispatchDraw: 1 enters from the right, 0 from
	 * the left, and any other value (2) from below.
	 */
	int m_nDeviceAnimType;
	BitmapDrawable m_iconImage;
	/**
	 * HSV of the icon's averaged colour; only its hue is read, on the first frame, to choose the
	 * action button palette. It stays all zeros when there is no icon bitmap.
	 */
	float[] m_iconDominantHSV;
	Typeface m_normalTypeface, m_boldItalicCondensedTypeface, m_blackTypeface;
	/**
	 * Layout rectangles in view pixel coordinates, rebuilt on every onSizeChanged.
	 */
	Rect m_rcCloseButton, m_rcAdBadge, m_rcDevice, m_rcAppIcon;
	Rect m_rcAppHeaderText, m_rcAppDetailsText, m_rcActionButton;
	/**
	 * m_bClosing makes onAdDismissed act once, m_bFinished stops all drawing, and
	 * m_bStartupAnimsPlayed is set once the intro reaches 1500 ms and gates the back key.
	 */
	boolean m_bClosing, m_bFinished, m_bStartupAnimsPlayed;
	/**
	 * m_bFirstFrameDrawn makes the action-button gradient setup run once; m_bSizeKnown turns true
	 * on the first onSizeChanged.
	 */
	boolean m_bFirstFrameDrawn, m_bSizeKnown;

	/**
	 * The context must be an Activity, because it is cast to one for the window, the action bar
	 * and runOnUiThread; the ad must have a non-null app.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) public AFSushiView(String zoneId, Context context, Ad ad, Bitmap iconBitmap, Bitmap screenshotBitmap, AFAdSDKPrivateAdDisplayEvents pAdDisplayEvents) {
		// Call the parent constructor
		super(context);
		af_Log.p(CLASS_TAG, "begin AFSushiView constructor: " + Long.toString(System.currentTimeMillis()));
		// Initialize some variables
		m_zoneId = zoneId;
		m_context = context;
        m_ad = ad;
        m_adDisplayEvents = pAdDisplayEvents;
        // The app id and the ad uid (campaign id) go as strings into every tracking event this
        // view sends.
        m_nAdAppId = m_ad.getApp().getId();
        m_nCampaignId = ad.getUid();
        // Be ready to process touch events
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
        // Hide the status bar if it's visible
        if (HIDE_STATUS_BAR) {
    		Window window = ((Activity)m_context).getWindow();
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)  {
	    		WindowManager.LayoutParams attrs = window.getAttributes();
	    		// Records whether the fullscreen flag was clear, meaning the status bar was
	    		// showing, before setting it; finish clears the flag only in that case.
	    		m_bStatusBarHidden = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	    		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		} else {
	    		WindowManager.LayoutParams attrs = window.getAttributes();
	    		m_bStatusBarHidden = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	    		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	        // Hide the action bar if it is visible (Android 4.1 and up only)
	    		ActionBar actionBar = ((Activity)m_context).getActionBar();
	    		if (actionBar != null) {
	    			// Records isShowing before hiding, so finish shows the bar again only if it
	    			// was visible.
	    			m_bActionBarHidden = actionBar.isShowing();
	    			actionBar.hide();
	    		}
    		}
        }
        // Fill in the app-related data Strings
        m_strAdAppName = m_ad.getApp().getDisplayableTitle();
        // Null texts become empty strings because StaticLayout and toUpperCase use them later in
        // onSizeChanged and dispatchDraw.
        if (m_strAdAppName == null)
        	m_strAdAppName = "";
        m_strAdAppCategory = m_ad.getApp().getCategory();
        if (m_strAdAppCategory == null)
        	m_strAdAppCategory = "";
        m_strAdAppDetails = m_ad.getApp().getTagline();
        if (m_strAdAppDetails == null)
        	m_strAdAppDetails = "";
        m_strAdAppPrice = m_ad.getApp().getPrice();
        m_bIsFreeApp = false;
        // A null price or "0" (any case) counts as free; the flag later picks the action button
        // text.
        if (m_strAdAppPrice == null || m_strAdAppPrice.equalsIgnoreCase("0")) {
        	m_strAdAppPrice = AFUtils.getFreePriceText();
        	m_bIsFreeApp = true;
        }
        m_strAdAppPackageName = m_ad.getApp().getPkgName();
        // Fill in user rating
        m_userRating = 0.0;
        // The average user rating is preferred, with the plain rating as fallback; text that will
        // not parse leaves 0.0, which is below 4, so no stars are drawn.
        String userRating = m_ad.getApp().getAverageUserRating();
        if (userRating == null)
        	userRating = m_ad.getApp().getRating();
        if (userRating != null) {
        	try {
	        	m_userRating = Double.parseDouble(userRating);
        	} catch (Exception ex) {
        	}
        }
        af_Log.d(CLASS_TAG, "user rating: " + m_userRating);
        // Initialize paints
		m_backgroundPaint = new Paint();
		m_imagePaint = new Paint();
		m_imagePaint.setColor(Color.WHITE);
		m_imagePaint.setAntiAlias(true);
		m_imagePaint.setFilterBitmap(true);
		m_appNameTextPaint = new TextPaint();
		m_appNameTextPaint.setColor(Color.WHITE);
		m_appNameTextPaint.setAntiAlias(true);
		m_appCategoryTextPaint = new TextPaint();
		m_appCategoryTextPaint.setColor(0xFFCBCBCB);
		m_appCategoryTextPaint.setAntiAlias(true);
		m_appDetailsTextPaint = new TextPaint();
		m_appDetailsTextPaint.setColor(Color.WHITE);
		m_appDetailsTextPaint.setAntiAlias(true);
		m_actionButtonNormalPaint = new Paint();
		m_actionButtonNormalPaint.setAntiAlias(true);
		m_actionButtonPushedPaint = new Paint();
		m_actionButtonPushedPaint.setAntiAlias(true);
		m_actionButtonTextPaint = new TextPaint();
		m_actionButtonTextPaint.setColor(Color.WHITE);
		m_actionButtonTextPaint.setAntiAlias(true);
		// Load resource assets
		String appCategoryCode = AFUtils.getAppCategoryCode(m_ad.getApp());
		String backgroundName = AFUtils.getAppCategoryBackground(appCategoryCode);
		af_Log.d(CLASS_TAG, "app category: " + m_ad.getApp().getCategory() + ", code: " + appCategoryCode
				+ ", background: " + backgroundName);
		m_backgroundImage = AFUtils.loadStaticBitmap(m_context, backgroundName + ".jpg");
	    m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgedark.png");
	    m_starsImage = AFUtils.loadStaticBitmap(m_context, "stars.png");
	    m_curDeviceImage = null;
	    m_closeButtonNormalSVG = AFUtils.loadStaticSVG(m_context, "cross.svg");
	    m_closeButtonDownSVG = AFUtils.loadStaticSVG(m_context, "cross_pushed.svg");
	    m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgedark.png");
	    // Decides which screenshot quad and layout variant are used later.
	    m_bAdIsLandscape = (screenshotBitmap != null && screenshotBitmap.getWidth() > screenshotBitmap.getHeight());
	    if (screenshotBitmap != null)
	    	af_Log.d(CLASS_TAG, "Screenshot: " + screenshotBitmap.getWidth() + "x" + screenshotBitmap.getHeight());
	    af_Log.d(CLASS_TAG, "Landscape ad: " + m_bAdIsLandscape);
	    if (screenshotBitmap != null) {
	    	// A supplied screenshot is passed through fixBitmapEdges before wrapping; without one,
	    	// a bundled default screenshot is loaded.
	    	m_screenshotImage = new BitmapDrawable(m_context.getResources(), AFUtils.fixBitmapEdges(screenshotBitmap));
	    } else {
		    m_screenshotImage = AFUtils.loadStaticBitmap(m_context, "default_screenshot.jpeg");
	    }
	    // Filtering and anti-aliasing matter here because the screenshot is drawn through a
	    // perspective matrix.
	    m_screenshotImage.setFilterBitmap(true);
	    m_screenshotImage.setAntiAlias(true);
	    // Not used
	    int[] layoutTable = { 1, 2, 0, 2, 1, 0, 1, 2, 0, 2, 0, 1, 2, 1, 0, 1, 2 };
	    m_bLandscapeDevice = false;
	    m_bTabletDevice = false;
	    m_nDeviceAnimType = 0;
	    BitmapDrawable iconImage = null;
	    // Falls back to a bundled default icon when no icon bitmap is supplied.
	    if (iconBitmap != null) {
	    	iconImage = new BitmapDrawable(m_context.getResources(), iconBitmap);
	    } else {
		    iconImage = AFUtils.loadStaticBitmap(m_context, "default_icon.png");
	    }
	    af_Log.p(CLASS_TAG, "AFSushiView constructor before AFUtils.multiplyBitmaps: " + Long.toString(System.currentTimeMillis()));
	    m_iconImage = iconImage;
	    m_normalTypeface = AFUtils.loadStaticTypeface(m_context, "affont.ttf");
	    m_boldItalicCondensedTypeface = AFUtils.loadStaticTypeface(m_context, "affontbolditaliccondensed.ttf");
	    m_blackTypeface = AFUtils.loadStaticTypeface(m_context, "affontblack.ttf");
	    // Each typeface is applied only if it loaded; otherwise the paint keeps the default
	    // typeface.
	    if (m_normalTypeface != null) {
	    	m_appNameTextPaint.setTypeface(m_normalTypeface);
	    	m_appCategoryTextPaint.setTypeface(m_normalTypeface);
	    }
	    if (m_boldItalicCondensedTypeface != null) {
	    	m_appDetailsTextPaint.setTypeface(m_boldItalicCondensedTypeface);
	    }
	    if (m_blackTypeface != null) {
	    	m_actionButtonTextPaint.setTypeface(m_blackTypeface);
	    }
	    // Find the icon colors in the background, then start drawing
	    final AFSushiView sushiView = this;
	    // Scaling the icon to a single pixel with filtering blends its colours into one value,
	    // whose HSV is then stored. The work runs off the UI thread.
	    new Thread() {
	    	@Override
	    	public void run() {
	    		float[] hsv = new float[3];
	    		Bitmap icon = (m_iconImage != null) ? m_iconImage.getBitmap() : null;
	    		if (icon != null) {
	    			Bitmap pixel = Bitmap.createScaledBitmap(icon, 1, 1, true);
	    			Color.colorToHSV(pixel.getPixel(0, 0), hsv);
	    		}
	    		// Locking pairs with the m_ready check in dispatchDraw, so the colour and start
	    		// time are set before drawing begins; postInvalidate is used because this is not
	    		// the UI thread.
	    		synchronized (sushiView) {
	    			m_iconDominantHSV = hsv;
	    			m_nStartSysTime = SystemClock.uptimeMillis();
	    			m_ready = true;
	    		}
	    		sushiView.postInvalidate();
	    	}
	    }.start();
        // Call event handler
		final AFAdSDKEventsDelegate eventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
	    if (eventsDelegate != null)
	    	eventsDelegate.onModalAdPreDisplay();
    	for (AFAdSDKEventsDelegate delegate : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList()) {
	    	delegate.onModalAdPreDisplay();
    	}
		((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(10);
        // Start tracking orientation changes
		m_tilt = 0;
		// If registration throws, m_bListeningToSensor stays false, so a later resume tries again.
		try {
			SensorManager manager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE); 
			manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			m_bListeningToSensor = true;
		} catch (Exception ex) {
    		af_Log.d(CLASS_TAG, "exception registering to accelerometer: " + ex.toString());
		}
		// Start animating the view
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(500);
		alphaAnim.setInterpolator(new DecelerateInterpolator());
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
			    if (eventsDelegate != null)
			    	eventsDelegate.onModalAdDisplayed();
		    	for (AFAdSDKEventsDelegate delegate : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList()) {
			    	delegate.onModalAdDisplayed();
		    	}
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		startAnimation(alphaAnim);
		af_Log.p(CLASS_TAG, "end AFSushiView constructor: " + Long.toString(System.currentTimeMillis()));
	}
	
	/**
	 * Runs on the UI thread, posted by onAdDismissed. It stops sensor updates, detaches the view,
	 * sends the dismiss callbacks and the native event code 13, stops drawing, releases the device
	 * bitmap and restores the system bars.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) void finish() {
		ViewGroup parentGroup = (ViewGroup) getParent();
		AFAdSDKEventsDelegate eventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
		// The lock keeps this from racing onSensorChanged, pause and resume over the registration
		// flag.
		synchronized (this) {
			if (m_bListeningToSensor && m_context != null) {
				try {
					SensorManager manager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE); 
					manager.unregisterListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					m_bListeningToSensor = false;
				} catch (Exception ex) {
		    		af_Log.d(CLASS_TAG, "exception unregistering from accelerometer: " + ex.toString());
				}
			}
		}
		if (parentGroup != null)
			parentGroup.removeView(this);
		if (eventsDelegate != null)
			eventsDelegate.onModalAdDismissed();
    	for (AFAdSDKEventsDelegate delegate : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList()) {
			delegate.onModalAdDismissed();
    	}
		((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(13);
		// Setting m_bFinished before the device bitmap is released makes any later dispatchDraw
		// return early instead of touching the released bitmap.
		m_bFinished = true;
		// Tells the display-events layer that the modal ad for this zone and app has finished.
		m_adDisplayEvents.onModalAdFinished(m_zoneId, m_nAdAppId);
		// Release the device image
		AFUtils.disposeTransientBitmap(m_context, m_curDeviceImage);
		m_curDeviceImage = null;
		// Restore the status bar and the action bar if we hid them
        if (HIDE_STATUS_BAR) {
    		Window window = ((Activity)m_context).getWindow();
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)  {
	    		if (m_bStatusBarHidden)
	    			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        } else {
	        	if (m_bStatusBarHidden)
	        		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        	if (m_bActionBarHidden)
	        		((Activity)m_context).getActionBar().show();
	        }
        }
	}
	
	/**
	 * Stops accelerometer updates and resets the tilt to 0, so the next draw places the background
	 * at offset 0; no redraw is requested here.
	 */
	public void pause() {
		synchronized (this) {
			if (m_bListeningToSensor && m_context != null) {
				try {
					SensorManager manager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE); 
					manager.unregisterListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					m_bListeningToSensor = false;
					m_tilt = 0;
				} catch (Exception ex) {
		    		af_Log.d(CLASS_TAG, "exception unregistering from accelerometer: " + ex.toString());
				}
			}
		}
	}
	
	/**
	 * Registers again only when not already listening, so calling resume twice leaves one
	 * registration; the tilt follows from the next reading.
	 */
	public void resume() {
		synchronized (this) {
			if (!m_bListeningToSensor && m_context != null) {
				try {
					SensorManager manager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE); 
					manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
					m_bListeningToSensor = true;
				} catch (Exception ex) {
		    		af_Log.d(CLASS_TAG, "exception registering to accelerometer: " + ex.toString());
				}
			}
		}
	}
	
	/**
	 * Screen orientation as the user sees it, derived from the display rotation and dimensions;
	 * used only to pick the accelerometer axis that runs across the screen.
	 */
	enum AFSushiOrientation {
		SUSHI_PORTRAIT,
		SUSHI_LANDSCAPE,
		SUSHI_REVERSE_PORTRAIT,
		SUSHI_REVERSE_LANDSCAPE,
	}
	
	/**
	 * Tells the bitmap-fitting helpers which edges of a design rectangle to keep when the
	 * rectangle is narrowed or widened to the bitmap's aspect ratio; LEFT_TOP is handled by their
	 * final else branch.
	 */
	enum AFSushiElemAlignment {
		SUSHI_ELEM_LEFT_TOP,
		SUSHI_ELEM_CENTER,
		SUSHI_ELEM_RIGHT_BOTTOM,
	}
	
	/**
	 * Turns one filtered accelerometer reading into the background offset m_tilt. It is called
	 * from onSensorChanged while the view lock is held.
	 */
	@SuppressLint("InlinedApi") public void onAccelerometerChanged(float axisX, float axisY, float axisZ) {
		if (m_context == null)
			return;
		WindowManager windowManager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int displayRotation = display.getRotation();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;
		// First, determine the device orientation by using the device rotation,
		// and the available display dimensions.
		AFSushiOrientation deviceOrientation = AFSushiOrientation.SUSHI_PORTRAIT;
		// If the device is naturally portrait, it should be portrait when the
		// device height is larger than its width
		if (((displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) && displayHeight > displayWidth) ||
			((displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) && displayWidth > displayHeight)) {
			switch (displayRotation) {
			default:
			case Surface.ROTATION_0:
				deviceOrientation = AFSushiOrientation.SUSHI_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				deviceOrientation = AFSushiOrientation.SUSHI_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				deviceOrientation = AFSushiOrientation.SUSHI_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				deviceOrientation = AFSushiOrientation.SUSHI_REVERSE_LANDSCAPE;
				break;
			}
		} else {
		// If not, it should be landscape
			switch (displayRotation) {
			default:
			case Surface.ROTATION_0:
				deviceOrientation = AFSushiOrientation.SUSHI_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				deviceOrientation = AFSushiOrientation.SUSHI_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				deviceOrientation = AFSushiOrientation.SUSHI_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				deviceOrientation = AFSushiOrientation.SUSHI_REVERSE_PORTRAIT;
				break;
			}
		}
		// Now, depending on the device orientation, rotate the accelerometer
		// axes accordingly to find out whether or not the device is tilting to
		// the left or to the right.
		float fVal = 0;
		switch (deviceOrientation) {
		case SUSHI_PORTRAIT:
			fVal = -axisX;
			break;
		case SUSHI_LANDSCAPE:
			fVal = axisY;
			break;
		case SUSHI_REVERSE_PORTRAIT:
			fVal = axisX;
			break;
		case SUSHI_REVERSE_LANDSCAPE:
			fVal = -axisY;
			break;
		default:
			break;
		}
		// Divide by 5 and clamp to -1, 1.
		fVal /= 5.0f;
		if (fVal < -1.0f)
			fVal = -1.0f;
		if (fVal > 1.0f)
			fVal = 1.0f;
		// Now take the tilt range into account and invert the value,
		// mapping it from [-1, 1] to [nTiltRange, 0]
		fVal = -fVal * (m_nTiltRange/2) + (m_nTiltRange/2);
		// Trigger a redraw if the value changed significantly
		if (Math.abs(fVal - m_tilt) >= 1.0f) {
			m_tilt = fVal;
			invalidate();
		}
	}
	
	/**
	 * Only the first call acts; later calls return at once. dismissedByUser picks the user or
	 * automatic dismiss event, and finish is posted to the UI thread.
	 */
	public void onAdDismissed(boolean dismissedByUser) {
		if (m_bClosing)
			return;
		m_bClosing = true;
	    // Report the appropriate tracking event
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
	    params.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
	    params.put("ad_format", "8");
	    if (dismissedByUser) {
		    m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissByUser, params);
	    } else {
		    m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissAuto, params);
	    }
	    // Wrap things up
	    ((Activity)m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
	    });
	}
	
	/**
	 * The click is always tracked. Store launch, the click and leave-application callbacks, native
	 * event code 14 and install tracking happen only when a package name is known. The method
	 * always ends in onAdDismissed(false), so the dismissal is logged as automatic.
	 */
	void onActionButtonClicked() {
	    // Report the appropriate tracking event
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
	    params.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
	    params.put("ad_format", "8");
	    m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitClick, params);
		if (m_strAdAppPackageName != null && m_strAdAppPackageName.length() > 0) {
			AFAdSDKEventsDelegate eventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
			if (eventsDelegate != null) {
				eventsDelegate.onModalAdClicked();
				eventsDelegate.onLeaveApplication();
			}
	    	for (AFAdSDKEventsDelegate delegate : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList()) {
	    		delegate.onModalAdClicked();
	    		delegate.onLeaveApplication();
	    	}
			((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(14);
	    	((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).trackAppInstall(m_nAdAppId, m_strAdAppPackageName);
			AFUtils.launchAppInStore(m_ad, m_zoneId, m_context, m_nAdAppId, m_strAdAppPackageName, Ad.AFFlatAdType.AFFlatAdTypeSushi, m_nCampaignId);
		}
		onAdDismissed(false);
	}
	
	/**
	 * Rebuilds the whole layout, so it runs on first layout and on every size change. dispatchDraw
	 * relies on m_bSizeKnown and on the rectangles built here.
	 */
	@SuppressLint("NewApi") @Override protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		af_Log.p(CLASS_TAG, "onSizeChanged: " + Long.toString(System.currentTimeMillis()));
		af_Log.d(CLASS_TAG, "size changed (" + width + " x " + height + ")");
		m_bSizeKnown = true;
		// Determine the tilt range from the view width
		m_nTotalViewWidth = width;
		m_nTotalViewHeight = height;
		// A 1080 wide portrait phone gets a range of 80, while a view 720 pixels wide keeps 50.
		if (m_nTotalViewWidth >= 1000)
			m_nTiltRange = 80;
		else
			m_nTiltRange = DEFAULT_TILT_RANGE;
		// Compute the useful view size without the soft buttons
		Rect rcUsableView = new Rect();
		// The global visible rect gives the view's position in window coordinates; 20 pixels are
		// trimmed from the bottom. A 1080x1920 rect at (0,0) gives a usable 1080x1900.
		getGlobalVisibleRect(rcUsableView);
		m_nViewX = rcUsableView.left;
		m_nViewY = rcUsableView.top;
		m_nViewWidth = rcUsableView.right - rcUsableView.left;
		m_nViewHeight = rcUsableView.bottom - rcUsableView.top - 20;
		af_Log.d(CLASS_TAG, "usable view: top left at (" + m_nViewX + "," + m_nViewY + "), size " + m_nViewWidth + "x" + m_nViewHeight);
		// Initialize the animation states
		m_bTabletDevice = false;
		if (m_context != null)
			m_bTabletDevice = AFUtils.isTabletDevice(m_context);
		// A square usable area counts as landscape.
		if (m_nViewWidth >= m_nViewHeight) {
			m_bLandscapeDevice = true;
		} else {
			m_bLandscapeDevice = false;
		}
		// Clearing the filtered values makes lowPass reseed from the next raw sample.
		m_accelVals = null;
		m_fTargetDeviceZAngle = 0;
		// Compute the various on-screen rectangles needed for layout
		m_rcDevice = new Rect();
		m_rcCloseButton = new Rect();
		m_rcAdBadge = new Rect();
		m_rcAppIcon = new Rect();
		m_rcAppHeaderText = new Rect();
		m_rcAppDetailsText = new Rect();
		m_rcActionButton = new Rect();
		// Design canvases: tablets use 2048x1536 (2048 wide in landscape, 2048 tall in portrait);
		// phones use 1730x1080 in landscape and 1920 tall by 1080 wide in portrait.
		if (m_bTabletDevice) {
			// If the user is holding the tablet in landscape...
			if (m_bLandscapeDevice) {
				// The close button is at the upper left
				m_rcCloseButton = getLandscapeElemRect(new Rect(27, 27, 93, 93), 2048, 1536);
				// The ad badge needs to be at the top right
				if (m_adBadgeImage != null)
					m_rcAdBadge = getLandscapeBitmapRect(m_adBadgeImage.getBitmap(), new Rect(1825, 48, 1960, 103), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				// ...and the ad is in portrait...
				if (!m_bAdIsLandscape) {
					af_Log.d(CLASS_TAG, "landscape tablet, portrait ad");
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 16.5f;
					// Load the tablet device image
					AFUtils.disposeTransientBitmap(m_context, m_curDeviceImage);
					m_curDeviceImage = AFUtils.loadTransientBitmap(m_context, "tablet_all_adp.png");
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-206, 151, 749, 1710), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						// Lay out the icon
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(798, 133, 1057, 341), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_LEFT_TOP);
						// Lay out the action button
						m_rcActionButton = getLandscapeElemRect(new Rect(803, 1297, 1914, 1432), 2048, 1536);
						// Lay out the header text
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(803, 405, 1914, 590), 2048, 1536);
						// Lay out the details text
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(803, 907, 1914, 1302), 2048, 1536);
						// Set sizes of paints
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.368));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.184));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.177));
					}
				// ... or in landscape
				} else {
					af_Log.d(CLASS_TAG, "landscape tablet, landscape ad");
					m_nDeviceAnimType = 1;
					// Load the tablet device image
					AFUtils.disposeTransientBitmap(m_context, m_curDeviceImage);
					m_curDeviceImage = AFUtils.loadTransientBitmap(m_context, "tablet_hostl_adl.png");
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(1072, 463, 2419, 1647), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						// Lay out the icon
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(116, 303, 360, 547), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the action button
						m_rcActionButton = getLandscapeElemRect(new Rect(60, 1292, 799, 1428), 2048, 1536);
						// Lay out the header text
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(414, 337, 2030, 538), 2048, 1536);
						// Lay out the details text
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(114, 796, 787, 1370), 2048, 1536);
						// Ensure that the action button, header and details text is constrained on the right by the device image
						m_rcActionButton.right = m_rcAppDetailsText.right = m_rcAppHeaderText.right = m_rcDevice.left;
						// Set sizes of paints
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.453));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.235));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.219));
					}
				}
			// If the user is holding the tablet in portrait...
			} else {
				// The ad badge needs to be at the top right
				if (m_adBadgeImage != null)
					m_rcAdBadge = getPortraitBitmapRect(m_adBadgeImage.getBitmap(), new Rect(1330, 90, 1465, 145), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				// The close button is at the top left
				m_rcCloseButton = getPortraitElemRect(new Rect(27, 27, 93, 93), 2048, 1536);
				// ...and the ad is in portrait...
				if (!m_bAdIsLandscape) {
					af_Log.d(CLASS_TAG, "portrait tablet, portrait ad");
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 17.1f;
					// Load the tablet device image
					AFUtils.disposeTransientBitmap(m_context, m_curDeviceImage);
					// Both tablet orientations with a portrait ad use the same frame image, with
					// different rectangles and resting angle.
					m_curDeviceImage = AFUtils.loadTransientBitmap(m_context, "tablet_all_adp.png");
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getPortraitBitmapRect(m_curDeviceImage.getBitmap(), new Rect(0, 650, 1006, 2148), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						// Lay out the icon
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(100, 208, 406, 515), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the action button
						m_rcActionButton = getPortraitElemRect(new Rect(525, 1848, 1486, 1983), 2048, 1536);
						// Lay out the header text
						m_rcAppHeaderText = getPortraitElemRect(new Rect(459, 268, 1486, 465), 2048, 1536);
						// Lay out the details text
						m_rcAppDetailsText = getPortraitElemRect(new Rect(789, 872, 1486, 1115), 2048, 1536);
						// Set paint sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.368));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.184));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.177));
					}
				// ... or in landscape
				} else {
					af_Log.d(CLASS_TAG, "portrait tablet, portrait ad");
					m_nDeviceAnimType = 2;
					// Load the tablet device image
					AFUtils.disposeTransientBitmap(m_context, m_curDeviceImage);
					// Animation type 2 makes the frame slide up from below during the intro.
					m_curDeviceImage = AFUtils.loadTransientBitmap(m_context, "tablet_hostp_adl.png");
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getPortraitBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-315, 925, 1861, 2066), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the icon
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(99, 198, 406, 506), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the action button
						m_rcActionButton = getPortraitElemRect(new Rect(287, 1816, 1249, 1952), 2048, 1536);
						// Lay out the header text
						m_rcAppHeaderText = getPortraitElemRect(new Rect(459, 263, 1465, 449), 2048, 1536);
						// Lay out the details text
						m_rcAppDetailsText = getPortraitElemRect(new Rect(98, 629, 1465, 920), 2048, 1536);
						// Set paint sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.368));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.184));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.177));
					}
				}
			}
		// Else, this is a phone
		} else {
			// Phones use one frame image for all four cases, so it is loaded before the
			// orientation branches.
			AFUtils.disposeTransientBitmap(m_context, m_curDeviceImage);
			m_curDeviceImage = AFUtils.loadTransientBitmap(m_context, "phone_all.png");
			// If the user is holding the phone in landscape...
			if (m_bLandscapeDevice) {
				// The ad badge needs to be at the top right
				if (m_adBadgeImage != null)
					m_rcAdBadge = getLandscapeBitmapRect(m_adBadgeImage.getBitmap(), new Rect(1544, 60, 1680, 115), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				// The close button is at the top left
				m_rcCloseButton = getLandscapeElemRect(new Rect(17, 17, 83, 83), 1730, 1080);
				// ...and the ad is in portrait...
				if (!m_bAdIsLandscape) {
					af_Log.d(CLASS_TAG, "landscape device, portrait ad");
					m_nDeviceAnimType = 0;
					// A negative angle rotates the frame the other way from the tablet cases.
					m_fTargetDeviceZAngle = -18.0f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-76, 75, 662, 1163), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the icon
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(790, 193, 1003, 405), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the action button
						m_rcActionButton = getLandscapeElemRect(new Rect(791, 859, 1651, 995), 1730, 1080);
						// Lay out the header text
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(1052, 230, 1680, 380), 1730, 1080);
						// Lay out the details text
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(791, 542, 1680, 859), 1730, 1080);
						// Set paint sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.401));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.182));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.196));
					}
				} else {
					af_Log.d(CLASS_TAG, "landscape device, landscape ad");
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 60.0f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-236, 193, 845, 1180), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						// Lay out the icon
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(428, 81, 640, 294), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the action button
						m_rcActionButton = getLandscapeElemRect(new Rect(860, 849, 1682, 985), 1730, 1080);
						// Lay out the header text
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(688, 117, 1544, 278), 1730, 1080);
						// Lay out the details text
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(860, 499, 1680, 849), 1730, 1080);
						// Set paint sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.392));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.182));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.242));
					}
				}
			// ...else, the user is holding the phone in portrait
			} else {
				// The ad badge needs to be at the top right
				if (m_adBadgeImage != null)
					m_rcAdBadge = getPortraitBitmapRect(m_adBadgeImage.getBitmap(), new Rect(908, 67, 1043, 122), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				// The close button is at the top left
				m_rcCloseButton = getPortraitElemRect(new Rect(14, 14, 81, 81), 1920, 1080);
				// ...and the ad is in portrait...
				if (!m_bAdIsLandscape) {
					af_Log.d(CLASS_TAG, "portrait device, portrait ad");
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 6.0f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-20, 528, 1000, 1700), 1080, 1920, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						// Lay out the icon
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(60, 153, 273, 365), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the action button
						m_rcActionButton = getPortraitElemRect(new Rect(60, 1680, 1021, 1816), 1920, 1080);
						// Lay out the header text
						m_rcAppHeaderText = getPortraitElemRect(new Rect(321, 191, 1043, 330), 1920, 1080);
						// Lay out the details text
						m_rcAppDetailsText = getPortraitElemRect(new Rect(61, 475, 907, 667), 1920, 1080);
						// Set paint sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.392));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.172));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.252));
						// Now, ensure that the device image doesn't
						// intersect the description text
						StaticLayout layout = new StaticLayout(m_strAdAppDetails.toUpperCase() + "\nXXX", m_appDetailsTextPaint,
								m_rcAppDetailsText.width(), Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
						int nTextActualHeight = layout.getHeight();
						// When the frame would overlap the tagline block, it is moved down to
						// start just below it, keeping its height.
						if (m_rcDevice.top < m_rcAppDetailsText.top + nTextActualHeight) {
							int nNewTop = m_rcAppDetailsText.top + nTextActualHeight;
							m_rcDevice.bottom += nNewTop - m_rcDevice.top;
							m_rcDevice.top = nNewTop;
						}
					}
				// ... or in landscape
				} else {
					af_Log.d(CLASS_TAG, "portrait device, landscape ad");
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 48.4f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						// Lay out the device image
						m_rcDevice = getPortraitBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-136, 759, 1000, 1661), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the icon
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(60, 153, 273, 365), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						// Lay out the action button
						m_rcActionButton = getPortraitElemRect(new Rect(60, 1640, 1021, 1776), 1920, 1080);
						// Lay out the header text
						m_rcAppHeaderText = getPortraitElemRect(new Rect(321, 191, 1043, 330), 1920, 1080);
						// Lay out the details text
						m_rcAppDetailsText = getPortraitElemRect(new Rect(70, 528, 908, 895), 1920, 1080);
						// Set paint sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.392));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.172));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height() * 0.252));
					}
				}
			}
		}
		af_Log.d(CLASS_TAG, "app icon at " + m_rcAppIcon);
		af_Log.d(CLASS_TAG, "app header at " + m_rcAppHeaderText);
		af_Log.d(CLASS_TAG, "app details at " + m_rcAppDetailsText);
		af_Log.d(CLASS_TAG, "action button at " + m_rcActionButton);
		af_Log.d(CLASS_TAG, "close button at " + m_rcCloseButton);
		// Finally, determine the size of the text for the action button
		String szText = AFUtils.getActionButtonText(m_bIsFreeApp);
		int nMaxWidth = m_rcActionButton.width();
		int nMaxHeight = m_rcActionButton.height();
		float fFontSize = nMaxHeight;
		m_actionButtonTextPaint.setTextSize(nMaxHeight);
		int nTextHeight = AFUtils.getTextHeight(szText, m_actionButtonTextPaint, nMaxWidth);
		while (nTextHeight >= (int)(nMaxHeight*0.5f)) {
			fFontSize -= 0.5f;
			m_actionButtonTextPaint.setTextSize(fFontSize);
			nTextHeight = AFUtils.getTextHeight(szText, m_actionButtonTextPaint, nMaxWidth);
		}
		// Prerender the SVGs to bitmaps for speed
		Bitmap closeButtonNormal = Bitmap.createBitmap(
				m_rcCloseButton.right - m_rcCloseButton.left,
				m_rcCloseButton.bottom - m_rcCloseButton.top,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(closeButtonNormal);
		m_closeButtonNormalSVG.renderToCanvas(canvas);
		m_closeButtonNormalImage = new BitmapDrawable(
				m_context.getResources(),
				closeButtonNormal);
		Bitmap closeButtonDown = Bitmap.createBitmap(
				m_rcCloseButton.right - m_rcCloseButton.left,
				m_rcCloseButton.bottom - m_rcCloseButton.top,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(closeButtonDown);
		m_closeButtonDownSVG.renderToCanvas(canvas);
		m_closeButtonDownImage = new BitmapDrawable(
				m_context.getResources(),
				closeButtonDown);
		af_Log.d(CLASS_TAG, "rendered close button");
	}
	
	/**
	 * The close button's hit area is padded by 90 design units out of 1920 of view width, which is
	 * 50 pixels on a 1080 wide view. The down and up positions are tested on their own, so a press
	 * can start on one target and end on the other.
	 */
	@Override public boolean onTouchEvent(MotionEvent ev) {
		float eventX = ev.getX();
		float eventY = ev.getY();
		int nCloseButtonExtraMargin = 90 * m_nViewWidth / 1920;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Highlight the close button if it was hit, or the action button otherwise
			if (!(eventX >= m_rcCloseButton.left - nCloseButtonExtraMargin && eventY >= m_rcCloseButton.top - nCloseButtonExtraMargin &&
				eventX < m_rcCloseButton.right + nCloseButtonExtraMargin && eventY < m_rcCloseButton.bottom + nCloseButtonExtraMargin))
				setActionButtonState(true);
			else
				setCloseButtonState(true);
		}
		// Up or cancel clears both highlights. Only up acts, and any up outside the padded close
		// area counts as an action-button tap, so the whole screen works as the button.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			setActionButtonState(false);
			setCloseButtonState(false);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// If the close button was pressed, handle it by dismissing the ad without completing it
				if (eventX >= m_rcCloseButton.left - nCloseButtonExtraMargin && eventY >= m_rcCloseButton.top - nCloseButtonExtraMargin &&
					eventX < m_rcCloseButton.right + nCloseButtonExtraMargin && eventY < m_rcCloseButton.bottom + nCloseButtonExtraMargin)
				{
					af_Log.d(CLASS_TAG, "Close button tapped");
					onAdDismissed(true);
				// Otherwise, handle it as the action button was pressed
				} else {
					af_Log.d(CLASS_TAG, "sushi view tapped");
					onActionButtonClicked();
				}
			}
		}
		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}
	
	/**
	 * runOnUiThread runs at once when already on the UI thread, so the flag change and invalidate
	 * always happen there.
	 */
	void setActionButtonState(final boolean bPushed) {
		((Activity)m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_bActionButtonPushed = bPushed;
				invalidate();
			}
		});
	}
	
	void setCloseButtonState(final boolean bPushed) {
		((Activity)m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_bCloseButtonPushed = bPushed;
				invalidate();
			}
		});
	}

	/**
	 * Back dismisses only after the intro has finished, but it is reported as handled even during
	 * the intro; other keys go to the superclass.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_bStartupAnimsPlayed)
				onAdDismissed(true);
		} else if (!super.onKeyUp(keyCode, event)) {
			handled = false;
		}
		return handled;
	}
	
	/**
	 * Draws the frame in a fixed order: background, delimiter line, warped screenshot with device
	 * frame, badge, icon, texts, stars, action button and close button. Until the intro ends, each
	 * frame requests the next.
	 */
	@SuppressLint("DrawAllocation") @Override protected void dispatchDraw (Canvas canvas) {
		// Pairs with the worker thread's locked write, so the icon colour and start time are set
		// before any drawing.
		synchronized (this) {
			if (!m_ready)
				return;
		}
		// Returns without drawing when the size is unknown, any required bitmap is missing or
		// recycled, or the view has finished. An early return also skips the redraw request at the
		// end.
		if (!m_bSizeKnown ||
			m_backgroundImage == null || m_backgroundImage.getBitmap() == null || m_backgroundImage.getBitmap().isRecycled() ||
			m_adBadgeImage == null || m_adBadgeImage.getBitmap() == null || m_adBadgeImage.getBitmap().isRecycled() ||
			m_closeButtonNormalImage == null || m_closeButtonNormalImage.getBitmap() == null || m_closeButtonNormalImage.getBitmap().isRecycled() ||
			m_closeButtonDownImage == null || m_closeButtonDownImage.getBitmap() == null || m_closeButtonDownImage.getBitmap().isRecycled() ||
			m_curDeviceImage == null || m_curDeviceImage.getBitmap() == null || m_curDeviceImage.getBitmap().isRecycled() ||
			m_iconImage == null || m_iconImage.getBitmap() == null || m_iconImage.getBitmap().isRecycled() ||
			m_screenshotImage == null || m_screenshotImage.getBitmap() == null || m_screenshotImage.getBitmap().isRecycled() ||
			m_bFinished)
		{
			return;
		}
		// Four corner x,y pairs in the device image's pixel space, matched in order to the
		// screenshot's top-left, top-right, bottom-right and bottom-left. portraitAd holds
		// landscapeAd's points starting from its second pair, which turns the screenshot a quarter
		// turn. The arrays are rebuilt on every call because the scaling loop below overwrites
		// them.
		float[] landscapeAd = { 537, 821, 875, 63, 1307, 217, 963, 1007 };
		float[] portraitAd = { 875, 63, 1307, 217, 963, 1007, 537, 821 };
		float[] portraitAdUpright = { 79, 270, 495, 97, 843, 759, 424, 958 };
		float[] landscapeDevice = { 122, 383, 779, 62, 1055, 479, 413, 851 };
		float[] portraitDevice = { 367, 49, 1124, 46, 1124, 509, 367, 520 };
		// The gradients are built in coordinates centred on the button, because the button is
		// later drawn on a canvas translated to its centre.
		if (!m_bFirstFrameDrawn) {
			m_bFirstFrameDrawn = true;
			af_Log.p(CLASS_TAG, "first frame: " + Long.toString(System.currentTimeMillis()));
			// First, adapt the action button gradient to the icon's dominant hue
			int nCenterX = m_rcActionButton.centerX();
			int nCenterY = m_rcActionButton.centerY();
			Rect rcNormalizedActionButton = new Rect(
					m_rcActionButton.left - nCenterX,
					m_rcActionButton.top - nCenterY,
					m_rcActionButton.right - nCenterX,
					m_rcActionButton.bottom - nCenterY);
			// The hue is shifted by 90 degrees before bucketing: hue 0 (also the result when there
			// is no icon) becomes 90 and takes the final branch, hue 100 becomes 190, hue 200
			// becomes 290, and hue 300 wraps to 30 and takes the first branch.
			float normalizedHue = (m_iconDominantHSV[0] + 90);
			while (normalizedHue < 0)
				normalizedHue += 360;
			normalizedHue = normalizedHue % 360;
			// Normalized hue below 45 or from 315 on
			if (normalizedHue < 45 || normalizedHue >= 315)
			{
				m_actionButtonNormalPaint.setShader(new LinearGradient(
					0, rcNormalizedActionButton.top,
					0, rcNormalizedActionButton.bottom,
					0xFF9CE637,
					0xFF61B423,
					Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(
					0, rcNormalizedActionButton.top,
					0, rcNormalizedActionButton.bottom,
					0xFF7CC617,
					0xFF419403,
					Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFF1F4F00);
			// Normalized hue from 225 to 315
			} else if (normalizedHue >= 225 && normalizedHue < 315) {
				m_actionButtonNormalPaint.setShader(new LinearGradient(
						0, rcNormalizedActionButton.top,
						0, rcNormalizedActionButton.bottom,
						0xFFFFF038,
						0xFFFFC004,
						Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(
					0, rcNormalizedActionButton.top,
					0, rcNormalizedActionButton.bottom,
					0xFFCFC018,
					0xFFCFA000,
					Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFAC5000);
			// Normalized hue from 135 to 225
			} else if (normalizedHue >= 135 && normalizedHue < 225) {
				m_actionButtonNormalPaint.setShader(new LinearGradient(
					0, rcNormalizedActionButton.top,
					0, rcNormalizedActionButton.bottom,
					0xFFFD501D,
					0xFFE61F3A,
					Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(
					0, rcNormalizedActionButton.top,
					0, rcNormalizedActionButton.bottom,
					0xFFCD3000,
					0xFFC6001A,
					Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFFFFFFF);
			// Normalized hue from 45 to 135
			} else {
				m_actionButtonNormalPaint.setShader(new LinearGradient(
					0, rcNormalizedActionButton.top,
					0, rcNormalizedActionButton.bottom,
					0xFF417DEA,
					0xFF4328DD,
					Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(
					0, rcNormalizedActionButton.top,
					0, rcNormalizedActionButton.bottom,
					0xFF215DCA,
					0xFF2308CD,
					Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFFFFFFF);
			}
		}
		// Values of 1 and 0 describe the settled state that is drawn once the intro is over.
		float fBackgroundAlpha = 1, fCloseButtonAlpha = 1, fAdBadgeAlpha = 1, fIconAlpha = 1;
		float fDeviceAlpha = 1, fDeviceZAngle = 0, fActionButtonAlpha = 1, fActionButtonScale = 1.0f;
		int nDeviceOfsX = 0, nDeviceOfsY = 0;
		// Milliseconds since ready, capped at 1500, where the intro is marked done and every value
		// below reaches its settled state.
		if (!m_bStartupAnimsPlayed) {
			long nCurTime = SystemClock.uptimeMillis();
			long nDiffTime = (nCurTime - m_nStartSysTime);
			if (nDiffTime >= 1500) {
				nDiffTime = 1500;
				m_bStartupAnimsPlayed = true;
			}
			// Animate the background image first
			if (nDiffTime < 125) {
				fBackgroundAlpha = (float)nDiffTime / 125.0f;
				fActionButtonAlpha = fAdBadgeAlpha = fIconAlpha = fCloseButtonAlpha = fDeviceAlpha = 0;
				nDeviceOfsX = nDeviceOfsY = 0;
				fDeviceZAngle = 0;
			// Then, animate the close button, ad badge and icon
			} else {
				// Icon, badge and close button fade in from 125 to 250 ms.
				if (nDiffTime < 250) {
					fBackgroundAlpha = 1;
					fIconAlpha = fAdBadgeAlpha = fCloseButtonAlpha = (float)(nDiffTime-125) / 125.0f;
				} else {
					fBackgroundAlpha = fIconAlpha = fAdBadgeAlpha = fCloseButtonAlpha = 1;
				}
				// The frame stays invisible until 500 ms and fades in over 50 ms, so the earlier
				// part of its slide is not seen.
				if (nDiffTime < 500) {
					fDeviceAlpha = 0;
				} else if (nDiffTime < 550) {
					fDeviceAlpha = (float)(nDiffTime-500.0f) / 50.0f;
				} else {
					fDeviceAlpha = 1;
				}
				// Calculate the off-screen position to use to slide the device image
				int nDeviceStartOfsX, nDeviceStartOfsY;
				// Start positions: type 1 begins half a frame width past the right edge of the
				// usable area, type 0 a full frame width left of it, and type 2 half a frame
				// height below it.
				if (m_nDeviceAnimType == 1) {
					nDeviceStartOfsX = m_nViewX + m_nViewWidth + m_rcDevice.width() / 2;
					nDeviceStartOfsY = m_rcDevice.top;
					fDeviceZAngle = 15;
				} else if (m_nDeviceAnimType == 0){
					nDeviceStartOfsX = m_nViewX - m_rcDevice.width();
					nDeviceStartOfsY = m_rcDevice.top;
					fDeviceZAngle = -15;
				} else {
					nDeviceStartOfsX = m_rcDevice.left;
					nDeviceStartOfsY = m_nViewY + m_nViewHeight + m_rcDevice.height() / 2;
					fDeviceZAngle = 15;
				}
				// Now, animate the device image
				if (nDiffTime < 300) {
					nDeviceOfsX = nDeviceStartOfsX - m_rcDevice.left;
					nDeviceOfsY = 0;
				} else if (nDiffTime < 750) {
					float fVal = (float)(nDiffTime-300.0f)/450.0f;
					if (fVal > 1)
						fVal = 1;
					fDeviceZAngle *= (1 - fVal);
					fVal = AFUtils.applyEaseOut(fVal);
					nDeviceOfsX = (int)((nDeviceStartOfsX - m_rcDevice.left) * (1 - fVal));
					nDeviceOfsY = (int)((nDeviceStartOfsY - m_rcDevice.top) * (1 - fVal));
				} else {
					fDeviceZAngle = nDeviceOfsX = nDeviceOfsY = 0;
				}
				// Then, animate the action button
				if (nDiffTime < 800) {
					fActionButtonAlpha = 0;
				} else if (nDiffTime < 1300) {
					fActionButtonAlpha = (float)(nDiffTime-800)/500.0f;
				} else {
					fActionButtonAlpha = 1;
				}
				// Finally, tremor the action button in order to draw attention to it
				if (nDiffTime < 800) {
					fBackgroundAlpha = 1;
					fActionButtonScale = 1;
				} else if (nDiffTime < 1300) {
					// The scale pulses twice with a shrinking amplitude; at 925 ms the sine term
					// is 1 and the factor is 375/800, giving a scale of 1.46875.
					fActionButtonScale = 1 + Math.abs((float)Math.sin((double)(2.0*(nDiffTime-800.0)*Math.PI)/500.0))*((1300.0f - nDiffTime)/800.0f);
					fBackgroundAlpha = 1;
				} else {
					fActionButtonScale = fBackgroundAlpha = 1;
				}
			}
		}
		m_backgroundPaint.setAlpha((int)(fBackgroundAlpha*255));
		// Draw the background stretched to full view size
		int nContentTiltPos = (int)m_tilt;
		if (nContentTiltPos < 0)
			nContentTiltPos = 0;
		if (nContentTiltPos > m_nTiltRange)
			nContentTiltPos = m_nTiltRange;
		// The source crop has the aspect ratio of a destination that is m_nTiltRange wider than
		// the view and shifted left by the tilt. A 1920x1080 view with range 80 and a 2048 wide
		// bitmap uses a source 1105 pixels tall, capped at the bitmap height.
		if (m_bLandscapeDevice) {
			Bitmap bitmap = m_backgroundImage.getBitmap();
			int height = (m_nTotalViewHeight * bitmap.getWidth()) / (m_nTotalViewWidth + m_nTiltRange);
			if (height > bitmap.getHeight())
				height = bitmap.getHeight();
			canvas.drawBitmap(bitmap,
					new Rect(0, 0, bitmap.getWidth(), height),
					new Rect(-nContentTiltPos, 0, m_nTotalViewWidth+m_nTiltRange-nContentTiltPos, m_nTotalViewHeight),
					m_backgroundPaint);
		} else {
			Bitmap bitmap = m_backgroundImage.getBitmap();
			// A 1080x1920 view with range 80 and a 2048 tall bitmap uses a source 1237 pixels
			// wide, capped at the bitmap width.
			int width = ((m_nTotalViewWidth+m_nTiltRange) * bitmap.getHeight()) / m_nTotalViewHeight;
			if (width > bitmap.getWidth())
				width = bitmap.getWidth();
			canvas.drawBitmap(bitmap,
					new Rect(0, 0, width, bitmap.getHeight()),
					new Rect(-nContentTiltPos, 0, m_nTotalViewWidth+m_nTiltRange-nContentTiltPos, m_nTotalViewHeight),
					m_backgroundPaint);
		}
		// Draw the delimiter between the icon and the texts if needed
		if (!m_bTabletDevice && fIconAlpha > 0) {
			int nDelimiterLeft, nDelimiterRight, nDelimiterBottom;
			if (m_bLandscapeDevice) {
				if (!m_bAdIsLandscape) {
					// The 50 unit margin is scaled from the 1730 unit landscape design width to
					// the usable view width.
					nDelimiterLeft = m_rcAppIcon.left - (50 * m_nViewWidth) / 1730;
					nDelimiterRight = m_nViewX + m_nViewWidth;
					nDelimiterBottom = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom) / 2;
				} else {
					nDelimiterLeft = m_rcAppHeaderText.left;
					nDelimiterRight = m_nViewX + m_nViewWidth;
					nDelimiterBottom = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom) / 2;
				}
			} else {
				if (!m_bAdIsLandscape) {
					nDelimiterLeft = 0;
					nDelimiterRight = m_rcAppDetailsText.right;
					nDelimiterBottom = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom) / 2;
				} else {
					nDelimiterLeft = 0;
					nDelimiterRight = m_rcAdBadge.left;
					nDelimiterBottom = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom) / 2;
				}
			}
			canvas.drawRoundRect(
					new RectF(nDelimiterLeft - 1, nDelimiterBottom - 1,
						nDelimiterRight + 1, nDelimiterBottom + 1),
					1, 1, m_imagePaint);
		}
		// Now, draw the screenshot within the space between the phone/tablet device's corners
		int imgWidth = m_curDeviceImage.getBitmap().getWidth(), imgHeight = m_curDeviceImage.getBitmap().getHeight();
		int deviceWidth = m_rcDevice.width(), deviceHeight = m_rcDevice.height();
		int centerX = m_rcDevice.centerX(), centerY = m_rcDevice.centerY();
		// Now, save the current canvas state and apply the device rotation transforms
		canvas.save();
		canvas.translate(nDeviceOfsX + centerX, nDeviceOfsY + centerY);
		canvas.rotate(m_fTargetDeviceZAngle + fDeviceZAngle);
		Rect rcNormalizedDevice = new Rect(
				m_rcDevice.left - centerX,
				m_rcDevice.top - centerY,
				m_rcDevice.right - centerX,
				m_rcDevice.bottom - centerY);
		// Get a matrix to re-warp the ad screenshot within the device's corners
		Matrix transform = new Matrix();
		// Phones use portraitAd unless the ad is landscape; tablets pick the quad from the ad
		// orientation and, for landscape ads, the holding orientation.
		float[] quadAd = portraitAd;
		// If we're on a tablet
		if (m_bTabletDevice) {
			// If the ad is in landscape orientation
			if (m_bAdIsLandscape) {
				if (m_bLandscapeDevice)
					quadAd = landscapeDevice;
				else
					quadAd = portraitDevice;
			// If the ad is in portrait orientation
			} else {
				quadAd = portraitAdUpright;
			}
		} else {
		// If we're on a phone
			// If the ad is in landscape orientation
			if (m_bAdIsLandscape)
				quadAd = landscapeAd;
		}
		// Orient the quad coordinates according to the device image size and rect
		for (int i = 0; i < 8; i += 2) {
			quadAd[i] = rcNormalizedDevice.left + (int)((quadAd[i] * deviceWidth) / imgWidth);
			quadAd[i+1] = rcNormalizedDevice.top + (int)((quadAd[i+1] * deviceHeight) / imgHeight);
		}
		// Update the screenshot quad warping matrix now
		int screenshotWidth = m_screenshotImage.getBitmap().getWidth(), screenshotHeight = m_screenshotImage.getBitmap().getHeight();
		float[] quadSrc = { 0, 0,
				screenshotWidth, 0,
				screenshotWidth, screenshotHeight,
				0, screenshotHeight };
		// With four point pairs, setPolyToPoly builds a perspective matrix that maps the
		// screenshot's corners onto the frame's screen quad.
		transform.setPolyToPoly(quadSrc, 0, quadAd, 0, 4);
		// Now draw the screenshot
		canvas.save();
		canvas.concat(transform);
		m_imagePaint.setAlpha((int)(255 * fDeviceAlpha));
		canvas.drawBitmap(m_screenshotImage.getBitmap(),
			null,
			new RectF(0, 0,
					m_screenshotImage.getBitmap().getWidth(),
					m_screenshotImage.getBitmap().getHeight()),
			m_imagePaint);
		canvas.restore();
		// Now, draw the device image
		m_imagePaint.setAlpha((int)(255 * fDeviceAlpha));
		canvas.drawBitmap(m_curDeviceImage.getBitmap(),
			null,
			rcNormalizedDevice,
			m_imagePaint);
		// Finally, restore the canvas' saved transform matrix
		canvas.restore();
		// Render the ad badge and the icon
		m_imagePaint.setAlpha((int)(255 * fAdBadgeAlpha));
		canvas.drawBitmap(m_adBadgeImage.getBitmap(),
			null,
			m_rcAdBadge,
			m_imagePaint);
		m_imagePaint.setAlpha((int)(255 * fIconAlpha));
		canvas.drawBitmap(m_iconImage.getBitmap(),
			null,
			m_rcAppIcon,
			m_imagePaint);
		// Next, render the app name
		StaticLayout nameTextLayout = new StaticLayout(m_strAdAppName, m_appNameTextPaint,
				m_rcAppHeaderText.width(), Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		// Now, render the app category
		StaticLayout textLayout = new StaticLayout(m_strAdAppCategory, m_appCategoryTextPaint,
				m_rcAppHeaderText.width(), Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		// Position the name and category texts relative to the icon
		int nNameTextHeight = nameTextLayout.getHeight();
		int nTextHeight = textLayout.getHeight();
		int nTextTotalY;
		// For a landscape tablet with a portrait ad, the text sits 15360/viewHeight pixels below
		// the icon (10 pixels for a 1516 tall area). Otherwise the two-layout block is centred on
		// the icon: a 100 pixel icon with 48 and 24 pixel texts starts 14 pixels below the icon
		// top.
		if (m_bTabletDevice && m_bLandscapeDevice && !m_bAdIsLandscape) {
			nTextTotalY = m_rcAppIcon.bottom + 15360 / m_nViewHeight;
		} else {
			nTextTotalY = m_rcAppIcon.top +
				((m_rcAppIcon.bottom - m_rcAppIcon.top) - nNameTextHeight - nTextHeight) / 2;
		}
		canvas.save();
		canvas.translate(m_rcAppHeaderText.left, nTextTotalY);
		nameTextLayout.draw(canvas);
		canvas.restore();
		canvas.save();
		canvas.translate(m_rcAppHeaderText.left, nTextTotalY + nNameTextHeight);
		textLayout.draw(canvas);
		canvas.restore();
		// The tagline is uppercased and drawn from the top of the details rectangle; its height
		// sets where the stars go.
		StaticLayout appDescriptionLayout = new StaticLayout(m_strAdAppDetails.toUpperCase(), m_appDetailsTextPaint,
				m_rcAppDetailsText.width(), Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		int nDescTextHeight = appDescriptionLayout.getHeight();
		canvas.save();
		canvas.translate(m_rcAppDetailsText.left, m_rcAppDetailsText.top);
		appDescriptionLayout.draw(canvas);
		canvas.restore();
		// Stars are drawn only for ratings of 4 or more, as one strip bitmap cropped to the rating
		// fraction.
		if (m_userRating >= 4 && m_starsImage != null) {
			int nStarsOfsY = m_rcAppDetailsText.top + nDescTextHeight;
			int nFullStarsWidth = m_starsImage.getBitmap().getWidth();
			int nFullStarsHeight = m_starsImage.getBitmap().getHeight();
			StaticLayout sizeTestString = new StaticLayout("X", m_appDetailsTextPaint,
					m_rcAppDetailsText.width(), Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			// The strip height comes from one line of the details font (at least 1 pixel): it
			// starts 20% of a line below the tagline and is 80% of a line tall.
			int nRatingStarsHeight = sizeTestString.getHeight();
			if (nRatingStarsHeight < 1)
				nRatingStarsHeight = 1;
			int nRatingStarsY = (int)(nStarsOfsY + nRatingStarsHeight * 0.2);
			int nRatingStarsOfsY = (int)(nRatingStarsHeight - (nRatingStarsHeight * 0.2));
			double scaledUserRating = m_userRating;
			// The rating is rounded down to half points and divided by 10 to give a fraction of
			// the strip: 4.3 gives 0.8, then 0.8125 after the small bias.
			scaledUserRating = Math.floor((scaledUserRating + 0.1) * 2.0) / 10.0;
			double scaledUserRatingNormalized = scaledUserRating + 0.0125;
			if (scaledUserRatingNormalized < 0)
				scaledUserRatingNormalized = 0;
			if (scaledUserRatingNormalized > 1)
				scaledUserRatingNormalized = 1;
			// An odd half-point count (9 for 4.5) first draws a half-alpha strip one half point
			// longer (1.0 when clamped), then the full-alpha strip at 0.9125 over it.
			int nHalfStar = (int)Math.floor((m_userRating + 0.1) * 2.0);
			// The strip width is the bitmap width scaled to the drawn height, keeping the bitmap's
			// aspect ratio.
			int nHalfStarsWidth = nFullStarsWidth * nRatingStarsOfsY / nFullStarsHeight;
			int nHalfStarWidth = nHalfStarsWidth;
			if ((nHalfStar % 2) != 0) {
				double halfStarScaledUserRating = m_userRating;
				halfStarScaledUserRating = Math.floor((halfStarScaledUserRating + 0.1) * 2.0 + 1) / 10.0;
				double halfStarScaledUserRatingNormalized = halfStarScaledUserRating + 0.0125;
				if (halfStarScaledUserRatingNormalized < 0)
					halfStarScaledUserRatingNormalized = 0;
				if (halfStarScaledUserRatingNormalized > 1)
					halfStarScaledUserRatingNormalized = 1;
				Rect devRect = new Rect(m_rcAppDetailsText.left, nRatingStarsY, m_rcAppDetailsText.left + (int)(halfStarScaledUserRatingNormalized * nHalfStarWidth),
						nRatingStarsY + nRatingStarsOfsY);
				m_imagePaint.setAlpha((int)(255 * fIconAlpha * 0.5f));
				canvas.drawBitmap(m_starsImage.getBitmap(),
					new Rect(0, 0, (int)(halfStarScaledUserRatingNormalized * nFullStarsWidth), nFullStarsHeight),
					devRect,
					m_imagePaint);
			}
			m_imagePaint.setAlpha((int)(255 * fIconAlpha));
			Rect devRect = new Rect(m_rcAppDetailsText.left, nRatingStarsY, m_rcAppDetailsText.left + (int)(scaledUserRatingNormalized * nHalfStarWidth),
					nRatingStarsY + nRatingStarsOfsY);
			canvas.drawBitmap(m_starsImage.getBitmap(),
				new Rect(0, 0, (int)(scaledUserRatingNormalized * nFullStarsWidth), nFullStarsHeight),
				devRect,
				m_imagePaint);
		}
		int nCenterX2 = m_rcActionButton.centerX();
		int nCenterY2 = m_rcActionButton.centerY();
		// Now, render the action button
		canvas.save();
		canvas.translate(nCenterX2, nCenterY2);
		canvas.scale(fActionButtonScale, fActionButtonScale);
		Rect rcNormalizedActionButton = new Rect(
				m_rcActionButton.left - nCenterX2,
				m_rcActionButton.top - nCenterY2,
				m_rcActionButton.right - nCenterX2,
				m_rcActionButton.bottom - nCenterY2);
		// The corner radius is 2% of the button width.
		int radius = (int)((rcNormalizedActionButton.right - rcNormalizedActionButton.left) * 0.02f);
		if (m_bActionButtonPushed) {
			m_actionButtonPushedPaint.setAlpha((int)(255 * fActionButtonAlpha));
			canvas.drawRoundRect(new RectF(rcNormalizedActionButton),
				radius, radius, m_actionButtonPushedPaint);
		} else {
			m_actionButtonNormalPaint.setAlpha((int)(255 * fActionButtonAlpha));
			canvas.drawRoundRect(new RectF(rcNormalizedActionButton),
				radius, radius, m_actionButtonNormalPaint);
		}
		m_actionButtonTextPaint.setAlpha((int)(255 * fActionButtonAlpha));
		// ALIGN_CENTER centres the label across the button width, and the translate below centres
		// it vertically.
		StaticLayout actionButtonTextLayout = new StaticLayout(AFUtils.getActionButtonText(m_bIsFreeApp),
				m_actionButtonTextPaint,
				m_rcActionButton.width(), Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
		canvas.save();
		canvas.translate(rcNormalizedActionButton.left,
				rcNormalizedActionButton.top + (rcNormalizedActionButton.height() - actionButtonTextLayout.getHeight()) / 2);
		actionButtonTextLayout.draw(canvas);
		canvas.restore();
		// Undoes the button's translate and scale before the close button is drawn.
		canvas.restore();
		if (m_bCloseButtonPushed) {
			m_imagePaint.setAlpha((int)(255 * fCloseButtonAlpha));
			canvas.drawBitmap(m_closeButtonDownImage.getBitmap(),
				null,
				m_rcCloseButton,
				m_imagePaint);
		} else {
			m_imagePaint.setAlpha((int)(255 * fCloseButtonAlpha));
			canvas.drawBitmap(m_closeButtonNormalImage.getBitmap(),
				null,
				m_rcCloseButton,
				m_imagePaint);
		}
		// Keep redrawing until the startup animations are done
		if (!m_bStartupAnimsPlayed) {
			((Activity)m_context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
		}
	}
	
	/**
	 * Scales the design left and top into the usable area, then adds the scaled width and height;
	 * nWidth comes before nHeight.
	 */
	Rect getLandscapeElemRect(Rect rcIn, int nWidth, int nHeight) {
		Rect rcOut = new Rect();
		rcOut.left = m_nViewX + ((rcIn.left * m_nViewWidth) / nWidth);
		rcOut.top = m_nViewY + ((rcIn.top * m_nViewHeight) / nHeight);
		rcOut.right = rcOut.left + (((rcIn.right - rcIn.left) * m_nViewWidth) / nWidth);
		rcOut.bottom = rcOut.top + (((rcIn.bottom - rcIn.top) * m_nViewHeight) / nHeight);
		return rcOut;
	}
	
	/**
	 * Takes height before width, the reverse of getLandscapeElemRect, and scales each edge on its
	 * own, so rounding can differ by a pixel from the width-based version.
	 */
	Rect getPortraitElemRect(Rect rcIn, int nHeight, int nWidth) {
		Rect rcOut = new Rect();
		rcOut.left = m_nViewX + ((rcIn.left * m_nViewWidth) / nWidth);
		rcOut.top = m_nViewY + ((rcIn.top * m_nViewHeight) / nHeight);
		rcOut.right = m_nViewX + ((rcIn.right * m_nViewWidth) / nWidth);
		rcOut.bottom = m_nViewY + ((rcIn.bottom * m_nViewHeight) / nHeight);
		return rcOut;
	}
	
	/**
	 * Scales the design rectangle, then keeps its longer side and sets the other from the bitmap's
	 * aspect ratio; align picks which edges stay. A 100 wide by 200 tall rect with a 40x100 bitmap
	 * becomes 80 wide, flush right for RIGHT_BOTTOM. A square bitmap instead widens that rect to
	 * 200, and CENTER spreads the extra width evenly on both sides.
	 */
	Rect getLandscapeBitmapRect(Bitmap bitmap, Rect rcIn, int nWidth, int nHeight, AFSushiElemAlignment align) {
		Rect rcOut = new Rect();
		int nSrcWidth = bitmap.getWidth();
		int nSrcHeight = bitmap.getHeight();
		rcOut.left = m_nViewX + ((rcIn.left * m_nViewWidth) / nWidth);
		rcOut.top = m_nViewY + ((rcIn.top * m_nViewHeight) / nHeight);
		rcOut.right = m_nViewX + ((rcIn.right * m_nViewWidth) / nWidth);
		rcOut.bottom = m_nViewY + ((rcIn.bottom * m_nViewHeight) / nHeight);
		if (rcOut.height() > rcOut.width()) {
			int destWidth = (nSrcWidth * rcOut.height()) / nSrcHeight;
			int diffWidth = rcOut.width() - destWidth;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				rcOut.left = rcOut.left + diffWidth/2;
				rcOut.right = rcOut.right - (diffWidth - diffWidth/2);
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				rcOut.left = rcOut.left + diffWidth;
			} else {
				rcOut.right = rcOut.right - diffWidth;
			}
		} else {
			int destHeight = (nSrcHeight * rcOut.width()) / nSrcWidth;
			int diffHeight = rcOut.height() - destHeight;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				rcOut.top = rcOut.top + diffHeight/2;
				rcOut.bottom = rcOut.bottom - (diffHeight - diffHeight/2);
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				rcOut.top = rcOut.top + diffHeight;
			} else {
				rcOut.bottom = rcOut.bottom - diffHeight;
			}
		}
		return rcOut;
	}
	
	/**
	 * Same computation as getLandscapeBitmapRect, with the height parameter before the width
	 * parameter.
	 */
	Rect getPortraitBitmapRect(Bitmap bitmap, Rect rcIn, int nHeight, int nWidth, AFSushiElemAlignment align) {
		Rect rcOut = new Rect();
		int nSrcWidth = bitmap.getWidth();
		int nSrcHeight = bitmap.getHeight();
		rcOut.left = m_nViewX + ((rcIn.left * m_nViewWidth) / nWidth);
		rcOut.top = m_nViewY + ((rcIn.top * m_nViewHeight) / nHeight);
		rcOut.right = m_nViewX + ((rcIn.right * m_nViewWidth) / nWidth);
		rcOut.bottom = m_nViewY + ((rcIn.bottom * m_nViewHeight) / nHeight);
		if (rcOut.height() > rcOut.width()) {
			int destWidth = (nSrcWidth * rcOut.height()) / nSrcHeight;
			int diffWidth = rcOut.width() - destWidth;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				rcOut.left = rcOut.left + diffWidth/2;
				rcOut.right = rcOut.right - (diffWidth - diffWidth/2);
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				rcOut.left = rcOut.left + diffWidth;
			} else {
				rcOut.right = rcOut.right - diffWidth;
			}
		} else {
			int destHeight = (nSrcHeight * rcOut.width()) / nSrcWidth;
			int diffHeight = rcOut.height() - destHeight;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				rcOut.top = rcOut.top + diffHeight/2;
				rcOut.bottom = rcOut.bottom - (diffHeight - diffHeight/2);
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				rcOut.top = rcOut.top + diffHeight;
			} else {
				rcOut.bottom = rcOut.bottom - diffHeight;
			}
		}
		return rcOut;
	}
	
	/**
	 * With no previous output, the input itself becomes the filter state; otherwise the output is
	 * updated in place and returned.
	 */
	float[] lowPass( float[] input, float[] output ) {
	    if ( output == null ) return input;
	    for ( int i = 0; i < input.length; i++ ) {
	        output[i] = output[i] + ACCELEROMETER_ALPHA * (input[i] - output[i]);
	    }
	    return output;
	}

	/**
	 * The values are cloned because, on the first sample, lowPass keeps the passed array itself as
	 * the filter state. The lock serialises this with pause, resume and finish.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				m_accelVals = lowPass((float[]) event.values.clone(), m_accelVals);
	    		if (m_accelVals != null) {
					onAccelerometerChanged(m_accelVals[0], m_accelVals[1], m_accelVals[2]);
	    		}
				break;
			}
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
