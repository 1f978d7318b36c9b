package com.norvinex.adUnitJAR.display;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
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
import android.text.Layout;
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

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;
import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;

import java.util.HashMap;

/**
 * Full-screen interstitial. It captures the host window, shows the ad screenshot in a device frame
 * over a category background tinted with the icon colour, and slides the captured window into a
 * corner. Accelerometer tilt shifts the background for a parallax effect.
 */
public class AFUraMakiView extends View implements SensorEventListener {
	static final String CLASS_TAG = "AFAdSDK.AFUraMakiView";
	
	/**
	 * Possible display orientations, used to interpret accelerometer values
	 */
	enum AFUraMakiOrientation {
		URAMAKI_PORTRAIT,
		URAMAKI_LANDSCAPE,
		URAMAKI_REVERSE_PORTRAIT,
		URAMAKI_REVERSE_LANDSCAPE
	}
	
	//////
	// Constants
    static final boolean HIDE_STATUS_BAR = true;
    static final float ACCELEROMETER_ALPHA = 0.2f;  // low pass filter coefficient
    static final int DEFAULT_TILT_RANGE = 50;
	
	//////
	// Member variables
	Context m_context;
	String m_zoneId;
	
	// Screen size
	int m_nTotalViewWidth;
	int m_nTotalViewHeight;
	int m_nViewX;
	int m_nViewY;
	int m_nViewWidth;
	int m_nViewHeight;
	boolean m_bSizeKnown;
	boolean m_bLandscapeDevice;     // true if device orientation is landscape
	
	// Ad content
	Bitmap m_appBitmap;
	Bitmap m_appIconBitmap;
	boolean m_bStatusBarHidden;
	Ad m_ad;
	AFAdSDKPrivateAdDisplayEvents m_adDisplayEvents;
	String m_strAdAppName;
	String m_strAdAppCategory;
	String m_strAdAppDetails;
	String m_strAdAppPrice;
	boolean m_bIsFreeApp;
	String m_strAdAppPackageName;
	double m_userRating;
	long m_nAdAppId;
	long m_nCampaignId;
	boolean m_bFirstFrameDrawn;
	boolean m_bClosing;
	boolean m_bFinished;
    boolean m_bActionBarHidden;
	
	// Accelerometer data
	boolean m_bListeningToSensor;
	float[] m_accelVals;
	int m_nTiltRange = DEFAULT_TILT_RANGE;	// 50 by default, 80 when the view is at least 1000 pixels wide
	float m_tilt = 0f;  // used for x offset of background image, between 0 and m_nTiltRange
	
	// UI resources
	Paint m_backgroundPaint;
	Paint m_imagePaint;
	Paint m_blurOverlayPaint;
	Paint m_iconContainerPaint;
	Paint m_actionButtonNormalPaint;
	Paint m_actionButtonPushedPaint;
	TextPaint m_actionButtonTextPaint;
	Paint m_appPriceBgPaint;
    TextPaint m_appNameTextPaint;
    TextPaint m_appCategoryTextPaint;
    TextPaint m_appDetailsTextPaint;
    TextPaint m_appPriceTextPaint;

    BitmapDrawable m_backgroundImage;
    BitmapDrawable m_adBadgeImage;
    BitmapDrawable m_starsImage;
    BitmapDrawable m_screenshotImage;
    BitmapDrawable m_iconImage;
    BitmapDrawable m_deviceImage;
    boolean m_bAdIsLandscape;
    
    Rect m_rcActionButton;
    boolean m_bActionButtonPushed;
    
    boolean m_bReady;
    long m_nStartSysTime;
    
    float m_fBlurRadius;
    BitmapDrawable m_blurredImage;
    RectF m_rcAppScreenGrab;
    
    float[] m_iconDominantHSV;
    
    Typeface m_normalTypeface;
    Typeface m_boldItalicCondensedTypeface;
    Typeface m_blackTypeface;
    
    boolean m_bStartupAnimsPlayed;
	
	//////
	// Constructor
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public AFUraMakiView(String zoneId,
			Context context, Ad ad, Bitmap iconBitmap, Bitmap screenshotBitmap,
			AFAdSDKPrivateAdDisplayEvents adDisplayEvents) {
		super(context);
		
		af_Log.p(CLASS_TAG, "begin AFUraMakiView constructor: " + System.currentTimeMillis());
		
		m_zoneId = zoneId;
		m_context = context;
		m_ad = ad;
		m_adDisplayEvents = adDisplayEvents;
		m_nAdAppId = ad.getApp().getId();
		m_nCampaignId = ad.getUid();
		
		try {
            Activity activity = (Activity)context;
	        View aView = activity.getWindow().getDecorView().getRootView();
	        aView.setDrawingCacheEnabled(true);

	        // Copies the drawing cache so it can be disabled right away and the copy outlives it.
	        // On any failure m_appBitmap stays null.
	        m_appBitmap = Bitmap.createBitmap(aView.getDrawingCache());
	        
	        aView.setDrawingCacheEnabled(false);
	        
	        af_Log.d(CLASS_TAG, "app bitmap is " + m_appBitmap.getWidth() + " x " + m_appBitmap.getHeight() + " pixels");
		} catch (Exception e) {
			af_Log.d(CLASS_TAG, "exception getting app bitmap: " + e.toString());
			e.printStackTrace();
		}
		
		af_Log.p(CLASS_TAG, "AFUraMakiView constructor after getting app bitmap: " + System.currentTimeMillis());
		
		try {
			int nAppIconId = context.getApplicationInfo().icon;
			m_appIconBitmap = BitmapFactory.decodeResource(context.getResources(), nAppIconId);
		} catch (Exception e) {
			af_Log.d(CLASS_TAG, "exception getting app icon: " + e.toString());
			e.printStackTrace();
		}
        
        // Request focus to receive key events
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        
        //////
        // Hide status bar, record its previous state
        //////
        Activity activity = (Activity)m_context;
        Window w = activity.getWindow();
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        if (HIDE_STATUS_BAR) {
	        	// True only when the window was not already fullscreen. finish() then clears the
	        	// flag only in that case, leaving a host that was already fullscreen unchanged.
	        	m_bStatusBarHidden = (w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	        	w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        }
        } else {
	        if (HIDE_STATUS_BAR) {
	        	m_bStatusBarHidden = (w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	        	w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		        ActionBar ab = ((Activity)m_context).getActionBar();
		        
		        if (ab != null) {
		        	// True when the action bar was showing. finish() shows it again only in that
		        	// case.
		        	m_bActionBarHidden = ab.isShowing();
		        	ab.hide();
		        }
	        }
        }
		
		//////
        // Grab app data from ad
		//////
		m_strAdAppName = ad.getApp().getDisplayableTitle();
		if (m_strAdAppName == null) m_strAdAppName = "";
		
		m_strAdAppCategory = ad.getApp().getCategory();
		if (m_strAdAppCategory == null) m_strAdAppCategory = "";
		
		m_strAdAppDetails = ad.getApp().getTagline();
		if (m_strAdAppDetails == null) m_strAdAppDetails = "";
		
		m_strAdAppPrice = ad.getApp().getPrice();
		m_bIsFreeApp = false;
		// A missing price or "0" counts as free. This flag also picks the action button text.
		if (m_strAdAppPrice == null || m_strAdAppPrice.equalsIgnoreCase("0")) {
			m_strAdAppPrice = AFUtils.getFreePriceText();
			m_bIsFreeApp = true;
		}
		
		m_strAdAppPackageName = ad.getApp().getPkgName();

		m_userRating = 0.0f;
		// The average user rating is preferred, with the plain rating as fallback. If both are
		// missing or unparsable, the value stays 0.
		String sUserRating = ad.getApp().getAverageUserRating();
		if (sUserRating == null)
			sUserRating = ad.getApp().getRating();
		if (sUserRating != null) {
			try {
				m_userRating = Double.parseDouble(sUserRating);
			} catch (Exception e) {
			}
		}
		af_Log.d(CLASS_TAG, "user rating: " + m_userRating);
		
		// Ratings below 4 are raised to 4, so at least four stars are always drawn.
		if (m_userRating < 4.0)
			m_userRating = 4.0;
		
		//////
        // Set up UI resources
		//////
        m_backgroundPaint = new Paint();

        m_imagePaint = new Paint();
        m_imagePaint.setColor(0xFFFFFFFF);
        m_imagePaint.setAntiAlias(true);
        m_imagePaint.setFilterBitmap(true);
        
        m_blurOverlayPaint = new Paint();
        m_blurOverlayPaint.setColor(0x2CFFFFFF);
        
        m_iconContainerPaint = new Paint();
        m_iconContainerPaint.setColor(0xFF32323A);
        m_iconContainerPaint.setAntiAlias(true);
        
        m_actionButtonNormalPaint = new Paint();
        m_actionButtonNormalPaint.setAntiAlias(true);
        
        m_actionButtonPushedPaint = new Paint();
        m_actionButtonPushedPaint.setAntiAlias(true);
        
        m_actionButtonTextPaint = new TextPaint();
        m_actionButtonTextPaint.setColor(0xFFFFFFFF);
        m_actionButtonTextPaint.setAntiAlias(true);
        
        m_appPriceBgPaint = new Paint();
        m_appPriceBgPaint.setColor(0xFF178CFE);
        m_appPriceBgPaint.setAntiAlias(true);
        
        m_appNameTextPaint = new TextPaint();
        m_appNameTextPaint.setColor(0xFFFFFFFF);
        m_appNameTextPaint.setAntiAlias(true);
        
        m_appCategoryTextPaint = new TextPaint();
        m_appCategoryTextPaint.setColor(0xFFFFFFFF);
        m_appCategoryTextPaint.setAntiAlias(true);
        
        m_appDetailsTextPaint = new TextPaint();
        m_appDetailsTextPaint.setColor(0xFFCBCBCB);
        m_appDetailsTextPaint.setAntiAlias(true);
        
        m_appPriceTextPaint = new TextPaint();
        m_appPriceTextPaint.setColor(0xFFFFFFFF);
        m_appPriceTextPaint.setAntiAlias(true);

        //////
        // Select and set up bitmaps
		//////
        String sAppCategoryCode = AFUtils.getAppCategoryCode(ad.getApp());
		String sBgImageName = AFUtils.getAppCategoryBackground(sAppCategoryCode);
		
		af_Log.d(CLASS_TAG, "app category: " + ad.getApp().getCategory() + ", code: " + sAppCategoryCode + ", background: " + sBgImageName);

		// The background is chosen from the app's category code. The tint from the icon colour is
		// applied later, when the colour thread finishes.
		m_backgroundImage = AFUtils.loadStaticBitmap(context, sBgImageName + ".jpg");
		m_adBadgeImage = AFUtils.loadStaticBitmap(context, "adbadgedark.png");
		m_starsImage = AFUtils.loadStaticBitmap(context, "stars.png");
		
        m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgedark.png");
        if (screenshotBitmap != null) {
        	af_Log.d(CLASS_TAG, "Screenshot: " + screenshotBitmap.getWidth() + "x" + screenshotBitmap.getHeight());
        	
        	m_screenshotImage = new BitmapDrawable(context.getResources(), AFUtils.fixBitmapEdges(screenshotBitmap));
        } else
        	m_screenshotImage = AFUtils.loadStaticBitmap(context, "default_screenshot.jpeg");
        
        m_screenshotImage.setFilterBitmap(true);
        m_screenshotImage.setAntiAlias(true);
        
        if (iconBitmap != null)
        	m_iconImage = new BitmapDrawable(context.getResources(), iconBitmap);
        else
        	m_iconImage = AFUtils.loadStaticBitmap(context, "default_icon.png");
        
        m_deviceImage = AFUtils.loadStaticBitmap(m_context, "phone_front.png");
        
        // Landscape is decided from the screenshot's shape. With no screenshot, the default image
        // is treated as portrait.
        if (screenshotBitmap != null)
        	m_bAdIsLandscape = screenshotBitmap.getWidth() > screenshotBitmap.getHeight();
        else
        	m_bAdIsLandscape = false;

        af_Log.p(CLASS_TAG, "AFSushiView constructor after loading bitmaps: " + System.currentTimeMillis());
        
        // create blurred background
        m_fBlurRadius = 30.0f;
		if (m_screenshotImage != null) {
	        // The screenshot is downscaled to 50x50 before blurring to keep it cheap. The radius
	        // passed in is (30 + 14) / 15 = 2 after truncation.
	        Bitmap fastBlurBitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 50, 50, true);
	        Bitmap blurredBitmap = AFUtils.blurBitmap(fastBlurBitmap, (int)((m_fBlurRadius + 14.0f) / 15.0f));
	        m_blurredImage = new BitmapDrawable(m_context.getResources(), blurredBitmap);
		}

        af_Log.p(CLASS_TAG, "AFSushiView constructor after blulrring background: " + System.currentTimeMillis());
        
        //////
        // Load Typefaces and set up Paints to use them
		//////
        m_normalTypeface = AFUtils.loadStaticTypeface(context, "affont.ttf");
        m_boldItalicCondensedTypeface = AFUtils.loadStaticTypeface(context, "affontbolditaliccondensed.ttf");
        m_blackTypeface = AFUtils.loadStaticTypeface(context, "affontblack.ttf");
        
        af_Log.p(CLASS_TAG, "AFSushiView constructor after loading typefaces: " + System.currentTimeMillis());
        
        if (m_normalTypeface != null) {
        	m_appNameTextPaint.setTypeface(m_normalTypeface);
        	m_appCategoryTextPaint.setTypeface(m_normalTypeface);
        	m_appDetailsTextPaint.setTypeface(m_normalTypeface);
        	m_appPriceTextPaint.setTypeface(m_normalTypeface);
        }
        
        if (m_blackTypeface != null) {
        	m_actionButtonTextPaint.setTypeface(m_blackTypeface);
        }
        
        // start thread which calculates dominant colors from icon bitmap and starts the UI
		new Thread() {
			public void run() {
		        af_Log.p(CLASS_TAG, "AFUraMakiView constructor before AFUtils.getDominantBitmapColor: " + System.currentTimeMillis());
				m_iconDominantHSV = AFUtils.getDominantBitmapColor(m_iconImage.getBitmap());
				// Forces brightness to 0.6 so the tint always darkens the background the same way,
				// whatever the icon's own brightness.
				m_iconDominantHSV[2] = 0.6f;	// fixed brightness value
				
				// set background paint to use dominant color as filter
				m_backgroundPaint.setColorFilter(new LightingColorFilter(Color.HSVToColor(m_iconDominantHSV), 1));
		        af_Log.p(CLASS_TAG, "AFUraMakiView constructor after AFUtils.getDominantBitmapColor: " + System.currentTimeMillis());

		        // now start drawing
				synchronized(AFUraMakiView.this) {
					m_nStartSysTime = SystemClock.uptimeMillis();
					
					m_bReady = true;
					
					// redraw on UI thread
					((Activity)m_context).runOnUiThread(new Runnable() {
						public void run() {
							invalidate();
						}
					});
				}
			}
		}.start();

        //////
		// Notify events delegates that ad is about to show
		//////
		AFAdSDKEventsDelegate epub = AFSDKFactory.getAFAdSDK().getEventsDelegate();
        if (epub != null) {
        	epub.onModalAdPreDisplay();
        }
        // The primary delegate and every delegate in the list are all notified.
        for (AFAdSDKEventsDelegate pub : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList())
            pub.onModalAdPreDisplay();
        ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(10);
        
        m_tilt = 0;
        
        // Start listening to the accelerometer
        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            // SENSOR_DELAY_GAME keeps the tilt responsive. Registration is skipped quietly on
            // failure, and resume() will try again.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        	
            m_bListeningToSensor = true;
        } catch (Exception e) {
        	af_Log.d(CLASS_TAG, "exception registering to accelerometer: " + e.toString());
        }
        
		af_Log.p(CLASS_TAG, "end AFUraMakiView constructor: " + System.currentTimeMillis());
	}
	
	/**
	* Remove the ad view, notify listeners and restore the window's previous state.
	*/
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public void finish() {
		ViewGroup vg = (ViewGroup)getParent();
		AFAdSDKEventsDelegate epub = AFSDKFactory.getAFAdSDK().getEventsDelegate();
		
		// Unregistering under the view lock keeps it from racing onSensorChanged, pause() and
		// resume(), which use the same lock.
		synchronized (this) {
	        if (m_bListeningToSensor && m_context != null) {
	        	try {
		            SensorManager sensorManager = (SensorManager)m_context.getSystemService(Context.SENSOR_SERVICE);
		            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		            
		            m_bListeningToSensor = false;
	        	} catch (Exception e) {
		        	af_Log.d(CLASS_TAG, "exception unregistering from accelerometer: " + e.toString());
	        	}
	        }
		}
		
		// Set before recycling m_appBitmap so later onDraw calls return early.
		m_bFinished = true;
		
		if (m_appBitmap != null) {
			af_Log.d(CLASS_TAG, "recycle app bitmap");
			m_appBitmap.recycle();
			m_appBitmap = null;
		}
		
        if (vg != null)
        	vg.removeView(this);
        
        if (epub != null) {
        	epub.onModalAdDismissed();
        }
        for (AFAdSDKEventsDelegate pub : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList())
            pub.onModalAdDismissed();
        ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(13);
        
    	// This is called once per dismissal, because onAdDismissed's m_bClosing guard starts at
    	// most one fade-out.
    	m_adDisplayEvents.onModalAdFinished(m_zoneId, m_nAdAppId);
        
        // restore status bar and action bar's previous state
        Activity activity = (Activity)m_context;
        Window w = activity.getWindow();
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        if (HIDE_STATUS_BAR) {
	        	if (m_bStatusBarHidden)
	        		w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        }
        } else {
        	if (HIDE_STATUS_BAR) {
	        	if (m_bStatusBarHidden)
	        		w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        	if (m_bActionBarHidden) {
			        ActionBar ab = ((Activity)m_context).getActionBar();
			        ab.show();
	        	}
        	}
        }
	}
	
	/**
	 * Perform any required processing when the app is suspended
	 */
	public void pause() {
		synchronized (this) {
	        if (m_bListeningToSensor && m_context != null) {
	        	try {
		            SensorManager sensorManager = (SensorManager)m_context.getSystemService(Context.SENSOR_SERVICE);
		            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		            
		            m_bListeningToSensor = false;
		            // The accelerometer stops updating while paused. Tilt goes back to 0 and the
		            // filter state is kept.
		            m_tilt = 0;  // reset tilt value
	        	} catch (Exception e) {
		        	af_Log.d(CLASS_TAG, "exception unregistering from accelerometer: " + e.toString());
	        	}
	        }
		}
    }
    
	/**
	 * Perform any required processing when the app is resumed
	 */
    public void resume() {
		synchronized (this) {
	        if (!m_bListeningToSensor && m_context != null) {
	        	try {
		            SensorManager sensorManager = (SensorManager)m_context.getSystemService(Context.SENSOR_SERVICE);
		            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		            
		            m_bListeningToSensor = true;
	        	} catch (Exception e) {
		        	af_Log.d(CLASS_TAG, "exception registering to accelerometer: " + e.toString());
	        	}
	        }
		}
    }
	
	/**
     * Notification that accelerometer's values changed.
     * @param x filtered accelerometer X value
     * @param y filtered accelerometer Y value
     * @param z filtered accelerometer Z value
     */
    @SuppressLint("InlinedApi") public void onAccelerometerChanged(float x, float y, float z) {
    	// take orientation into account
    	if (m_context != null) {
    		/////
    		// Start by figuring out the device orientation
    		/////
    		
            WindowManager wmgr = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wmgr.getDefaultDisplay();
            int deviceRotation = display.getRotation ();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            int dispWidth = displaymetrics.widthPixels;
            int dispHeight = displaymetrics.heightPixels;
            
    		AFUraMakiOrientation displayOrientation;
    		
    		// The screen is in its natural orientation when the axis that is long at rotation
    		// 0/180 is the height. When that holds, rotation maps directly to the orientation.
    		// Otherwise the device's natural orientation is landscape and every mapping is shifted
    		// by a quarter turn.
    		if (((deviceRotation == Surface.ROTATION_0 || deviceRotation == Surface.ROTATION_180) && dispHeight > dispWidth)
    	             || ((deviceRotation == Surface.ROTATION_90 || deviceRotation == Surface.ROTATION_270) && dispWidth > dispHeight)) {
                switch(deviceRotation) {
                    case Surface.ROTATION_0:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_LANDSCAPE;
                    	break;
                    case Surface.ROTATION_180:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_REVERSE_LANDSCAPE;
                        break;
                    default:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_PORTRAIT;
                }
            } else {
                switch(deviceRotation) {
                    case Surface.ROTATION_0:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_LANDSCAPE;
                    	break;
                    case Surface.ROTATION_90:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_PORTRAIT;
                    	break;
                    case Surface.ROTATION_180:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_REVERSE_PORTRAIT;
                        break;
                    default:
                    	displayOrientation = AFUraMakiOrientation.URAMAKI_LANDSCAPE;
                }
            }

            /////
            // Come up with an x value to find out how much to offset the background view
            /////
            
    		switch(displayOrientation) {
    			case URAMAKI_PORTRAIT:
    				x = -x;
    				break;
    				
    			case URAMAKI_LANDSCAPE:
    				x = y;
    				break;
    				
    			case URAMAKI_REVERSE_PORTRAIT:
    				break;
    				
    			case URAMAKI_REVERSE_LANDSCAPE:
    				x = -y;
    				break;
    				
    			default:
    				x = 0;
    		}
    	    
    		// Dividing by 5 means a tilt that produces 5 m/s² on the chosen axis already gives the
    		// full offset. Anything beyond that is clamped.
    		x /= 5.0f;
    		
    		if (x < -1.0f)		// crop to [-1.0 .. +1.0]
    			x = -1.0f;
    		if (x > 1.0f)
    			x = 1.0f;
    		
    		// x is currently in the -1.0f .. +1.0f range, turn it into an offset from nTiltRange/2
    		float fTiltOld = m_tilt;
    		// Maps x in [-1, +1] onto [0, m_nTiltRange], with the range halved by integer
    		// division. With a range of 50: x = -1 gives 50, x = 0 gives 25 and x = +1 gives 0.
    		// With a range of 80 the middle value is 40.
    		float fTilt = -x * (m_nTiltRange/2) + (m_nTiltRange/2);
    		
    		// Repaints only when the offset moves by at least one pixel. This keeps sensor noise
    		// from redrawing the full view at game sensor rate.
    		if (Math.abs(fTilt-fTiltOld) >= 1.0f) {
    			// don't invalidate if value hasn't changed enough
    			m_tilt = fTilt;
    			invalidate();
    		}
    	}
    }
    
    /**
     * Simple lowpass filter for accelerometer values.
     * @param input new values
     * @param output previously filtered values, updated in place; may be null
     * @return Filtered version of input.
     */
    float[] lowPass(float[] input, float[] output) {
    	// On the first sample, or after a reset, there is no history, so the raw sample seeds the
    	// filter. Afterwards each value moves 20% toward the new sample. Example: 0 and then 10
    	// gives 2.
    	if (output != null) {
    		for (int i = 0; i < input.length; i++)
            	output[i] = output[i] + ACCELEROMETER_ALPHA * (input[i] - output[i]);
            return output;
    	}
    	
        return input;
    }
	
    /**
	 * From SensorEventListener interface; used to pick up and handle accelerometer data
	 */
	@Override public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
	        switch (event.sensor.getType()) {
	        	case Sensor.TYPE_ACCELEROMETER:
	                // The values are cloned because the first result is kept as m_accelVals and
	                // updated in place. The event's array must not be reused.
	                m_accelVals = lowPass(event.values.clone(), m_accelVals);
	                if (m_accelVals != null)
	                	onAccelerometerChanged(m_accelVals[0], m_accelVals[1], m_accelVals[2]);
	        		break;
	        }
		}
	}

	/**
	 * From SensorEventListener interface; not used
	 */
	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}
	
	/**
	 * From View; called when view's size changes
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		af_Log.d(CLASS_TAG, "size changed (" + w + " x " + h +")");
		
		m_nTotalViewWidth = w;
		m_nTotalViewHeight = h;
		
		// Wider views get a wider tilt range, so the parallax shift stays noticeable.
		if (m_nTotalViewWidth >= 1000)
			m_nTiltRange = 80;
		else
			m_nTiltRange = 50;
		
		Rect rcUsableVisibleRect = new Rect();
        getGlobalVisibleRect(rcUsableVisibleRect);
        
		m_bSizeKnown = true;
		m_nViewX = rcUsableVisibleRect.left;
		m_nViewY = rcUsableVisibleRect.top;
		m_nViewWidth = rcUsableVisibleRect.right - rcUsableVisibleRect.left;
		m_nViewHeight = rcUsableVisibleRect.bottom - rcUsableVisibleRect.top -  20;
		
		af_Log.d(CLASS_TAG, "usable view: top left at (" + m_nViewX + "," + m_nViewY + "), size " + m_nViewWidth + "x" + m_nViewHeight);
		
		// we're in landscape mode if we're at least as wide as we're tall, in portrait mode otherwise
		if (m_nViewWidth >= m_nViewHeight)
			m_bLandscapeDevice = true;
		else
			m_bLandscapeDevice = false;
		
		// Clearing the filter makes the next sample seed it fresh instead of blending with
		// readings taken in the old layout.
		m_accelVals = null;			// reset accelerometer values on size change
		
		// reset dynamic elements
		m_rcActionButton = null;		
	}

	/**
	 * From View; called when user uses the touch screen
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		float fTouchX = event.getX();
		float fTouchY = event.getY();
		
		// The touch area around the screengrab grows by 100 px at a view width of 1920, scaled by
		// width. For example, it grows by 56 px at 1080.
		int offset = (100*m_nViewWidth)/1920;
		if (m_rcAppScreenGrab == null)
			return true;
		// Touches on the screengrab dismiss the ad. Touches anywhere else act as the action
		// button.
		boolean bInsideScreenshot = fTouchX >= m_rcAppScreenGrab.left-offset && fTouchY >= m_rcAppScreenGrab.top-offset && fTouchX < m_rcAppScreenGrab.right+offset && fTouchY < m_rcAppScreenGrab.bottom+offset;
		
		// Pressing outside the screengrab shows the button as pushed. Every release clears that
		// state.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!bInsideScreenshot)
				setActionButtonState(true);
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setActionButtonState(false);

			if (!bInsideScreenshot)
				performClick();
			else
				onAdDismissed(true);
		}

		return true;
	}
	
	@Override public boolean performClick() {
		af_Log.d(CLASS_TAG, "performClick");
		
    	HashMap<String,String> infos = new HashMap<String,String>();
	    infos.put("target_app_id", ((Long)m_nAdAppId).toString());
	    infos.put("campaign_id", ((Long)m_nCampaignId).toString());
	    infos.put("ad_format", "9");
	    m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitClick, infos);
	    
	    // jump to app in store
		if (m_strAdAppPackageName != null && m_strAdAppPackageName.length() > 0) {
		    // notify events delegates that the user leaves the application
			AFAdSDKEventsDelegate publisher = AFSDKFactory.getAFAdSDK().getEventsDelegate();
	        if (publisher != null) {
	        	publisher.onModalAdClicked();
	        	publisher.onLeaveApplication();
	        }
	        for (AFAdSDKEventsDelegate pub : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList()) {
	        	pub.onModalAdClicked();
	        	pub.onLeaveApplication();
	        }
	        ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(14);
			((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).trackAppInstall(m_nAdAppId, m_strAdAppPackageName);
	        AFUtils.launchAppInStore(m_ad, m_zoneId, m_context, m_nAdAppId, m_strAdAppPackageName, Ad.AFFlatAdType.AFFlatAdTypeSushi, m_nCampaignId);
		}
		
		// Every click closes the ad, as an automatic close, whether or not a store page was
		// opened.
		onAdDismissed(false);
		
		return super.performClick();
	}

	/**
	 * Called when the ad is to be dismissed.
	 * @param userDefinedAction true if the user manually dismissed the ad, false if it is closed after the action button was used.
	 */
	public void onAdDismissed(boolean userDefinedAction) {
		// Later calls, from back, touch or click, do nothing once closing has started.
		if (!m_bClosing) {		// avoid triggering multiple ad dismissal events
			m_bClosing = true;
			
	    	HashMap<String,String> infos = new HashMap<String,String>();
		    infos.put("target_app_id", ((Long)m_nAdAppId).toString());
		    infos.put("campaign_id", ((Long)m_nCampaignId).toString());
		    infos.put("ad_format", "9");
			if (userDefinedAction)
				m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissByUser, infos); // Report "close display" event
			else
				m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissAuto, infos); // Report "auto close display" event
			
			((Activity)m_context).runOnUiThread(new Runnable() {
				public void run() {
					// Notify events delegates that ad is about to be dismissed
			        AFAdSDKEventsDelegate epub = AFSDKFactory.getAFAdSDK().getEventsDelegate();
			        if (epub != null) {
			        	epub.onModalAdPreDismiss();
			        }
			        for (AFAdSDKEventsDelegate pub : ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList())
			            pub.onModalAdPreDismiss();
			        ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(12);

			        
					final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
						
					fadeOut.setDuration(250);
					fadeOut.setInterpolator(new DecelerateInterpolator());
					// Fill-after keeps the view transparent between the end of the fade and its
					// removal in finish().
					fadeOut.setFillAfter(true);
					
					fadeOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							finish();
						}
					});
					
					startAnimation(fadeOut);
				}
			});
		}
	}
	
	/**
	 * Posted to the UI thread because the field is read by onDraw and invalidate() must run there.
	 */
	void setActionButtonState(final boolean pushed) {
		((Activity)m_context).runOnUiThread(new Runnable() {
			public void run() {
				m_bActionButtonPushed = pushed;
				invalidate();
			}
		});
	}
	
	/**
	 * From View; called when a key is released
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed but ignored until the startup animations have finished, unless the
			// window capture failed and nothing is ever drawn.
			if (m_bStartupAnimsPlayed || m_appBitmap == null)
				onAdDismissed(true);
			break;
			
		default:
			bRet = super.onKeyUp(keyCode, event);
			break;
		}
		
		return bRet;
	}
	
	/**
	 * From View; called when view should be redrawn
	 */
	@SuppressLint("DrawAllocation") @Override protected void onDraw(Canvas canvas) {
		// This runs under the same lock as the icon-colour thread, so m_iconDominantHSV and
		// m_nStartSysTime are set before the first real frame.
		synchronized (this) {
			// bail out if something important isn't known yet (e.g. view size or icon dominant colour)
	        if (!m_bReady)
	        	return;
	        // A failed app capture leaves m_appBitmap null, and nothing is ever drawn in that
	        // case.
	        if ((!m_bSizeKnown && m_backgroundImage == null) || m_adBadgeImage == null || m_iconImage == null || m_screenshotImage == null || m_appBitmap == null)
	        	return;
	        
	        if (m_bFinished)
	        	return;		// silently return if the ad isn't on screen anymore
		}
        
        if (!m_bFirstFrameDrawn) {
        	m_bFirstFrameDrawn = true;
        	af_Log.p(CLASS_TAG, "first frame: " + System.currentTimeMillis());
        }
        
        // Set up positions/sizes
        
        float fPaddingH = (80.0f * m_nTotalViewWidth) / 900.0f;
        float fPaddingV = (30.0f * m_nTotalViewHeight) / 506.0f;
        int nScreenshotWidth;
        int nHalfScreenshotHeight;
        int nTextHeight;
        int nScreenshotX = (int)fPaddingH;
        int nScreenshotY = (int)fPaddingV;
        
        if (m_bLandscapeDevice) {
        	// In landscape the right 25.8% of the width, plus one extra padding, is kept for the
        	// app screengrab. This matches the 0.258 factor used where the screengrab is drawn.
        	nScreenshotWidth = (int)(m_nTotalViewWidth - (3.0f * fPaddingH) - (m_nTotalViewWidth * 0.258f));
        	nHalfScreenshotHeight = (int)(m_nTotalViewHeight - (2.0f * fPaddingV));
        	nTextHeight = (int)(m_nTotalViewHeight * 0.2f);
        } else {
        	// This must stay in step with the matching calculation in the screengrab section
        	// below, so the ad area leaves room for the shrunken app screengrab. The grab's width
        	// is 22.8% of the full-height width, and the scale keeps it between 30% and 50% of the
        	// view width. Example: a 1080x1920 capture in a 1080x1920 view gives 1080 * 0.228 =
        	// 246. That is below 324 (30%), so the scale is 324 / 246 ≈ 1.32.
        	int m_nScreenShotHalfRealWidth = (m_appBitmap.getWidth() * m_nTotalViewHeight / m_appBitmap.getHeight());
        	float fAppScreenGrabScale = 1.0f;
        	if (m_nScreenShotHalfRealWidth * 0.228f > (m_nTotalViewWidth * 0.5)) {
        		fAppScreenGrabScale = (m_nTotalViewWidth * 0.5f) / (m_nScreenShotHalfRealWidth * 0.228f);
        	}
        	if (m_nScreenShotHalfRealWidth * 0.228f < (m_nTotalViewWidth * 0.3f)) {
        		fAppScreenGrabScale = (m_nTotalViewWidth * 0.3f) / (m_nScreenShotHalfRealWidth * 0.228f);
        	}
            nScreenshotWidth = (int)(m_nTotalViewWidth - (2.0f * fPaddingH));
        	nHalfScreenshotHeight = (int) (m_nTotalViewHeight - 4.0f * fPaddingV - (fAppScreenGrabScale * (m_nTotalViewHeight * 0.228f)));
        	nTextHeight = (int)(nHalfScreenshotHeight * 0.194f);
        }

        // A null rect marks the button geometry, gradients and text sizes as stale. onSizeChanged
        // clears it, so all of this is recomputed once per size.
        if (m_rcActionButton == null) {
        	int nButtonWidth = nScreenshotWidth / 3;
        	int nButtonHeight = 4 * nTextHeight / 10;
        	int nButtonX = nScreenshotX + nScreenshotWidth - nButtonWidth;
        	int nButtonY = nScreenshotY + nHalfScreenshotHeight - nButtonHeight;
        	
        	m_rcActionButton = new Rect(nButtonX, nButtonY, nButtonX + nButtonWidth, nButtonY + nButtonHeight);
        	
	        af_Log.d(CLASS_TAG, "CTA button at " + nButtonX + "," + nButtonY + "," + (nButtonX + nButtonWidth) + "," + (nButtonY + nButtonHeight));

        	int nButtonCenterX = m_rcActionButton.centerX();
        	int nButtonCenterY = m_rcActionButton.centerY();
    		// Gradients are built relative to the button centre because the button is drawn with
    		// the canvas translated to that centre.
    		Rect rcOffsetActionButton = new Rect(m_rcActionButton.left - nButtonCenterX, m_rcActionButton.top - nButtonCenterY, m_rcActionButton.right - nButtonCenterX, m_rcActionButton.bottom - nButtonCenterY);
        	
        	float hue = m_iconDominantHSV[0];
        	
        	// Example: an icon hue of 300 becomes 390, then 30, which falls in the first band
        	// below.
        	hue += 90.0f;	// shift hue away from the icon's
        	
        	while (hue < 0)
        		hue += 360.0f;
        	hue = hue % 360.0f;		// hue is in range 0..< 360 degrees

        	// pick from predefined green, yellow, red or blue gradients based on hue
        	if (hue < 45.0f || hue >= 315.0f) {
        		m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFF9CE637, 0xFF61B423, Shader.TileMode.MIRROR));
        		m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFF7CC617, 0xFF419403, Shader.TileMode.MIRROR));
        		m_actionButtonTextPaint.setColor(0xFF1F4F00);
        	} else if (hue >= 225.0f && hue < 315.0f) {
        		m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFFFFF038, 0xFFFFC004, Shader.TileMode.MIRROR));
        		m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFFCFC018, 0xFFCFA000, Shader.TileMode.MIRROR));
        		m_actionButtonTextPaint.setColor(0xFFAC5000);
        	} else if (hue >= 135.0f && hue < 225.0f) {
        		m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFFFD501D, 0xFFE61F3A, Shader.TileMode.MIRROR));
        		m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFFCD3000, 0xFFC6001A, Shader.TileMode.MIRROR));
        		m_actionButtonTextPaint.setColor(0xFFFFFFFF);
        	} else { // 45 <= hue < 135
        		m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFF417DEA, 0xFF4328DD, Shader.TileMode.MIRROR));
        		m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcOffsetActionButton.top, 0.0f, rcOffsetActionButton.bottom, 0xFF215DCA, 0xFF2308CD, Shader.TileMode.MIRROR));
        		m_actionButtonTextPaint.setColor(0xFFFFFFFF);
        	}

        	// how much text space is available on the button?
        	String sActionButtonText = AFUtils.getActionButtonText(m_bIsFreeApp);
        	int nTextBoxWidth = rcOffsetActionButton.width();
        	int nTextBoxHeight = rcOffsetActionButton.height();
        	float fTextSize = nTextBoxHeight;
        	
        	// Shrink the text size until the text is less than half the height of the button
        	m_actionButtonTextPaint.setTextSize(fTextSize);
        	int nTextActualHeight;
        	// Starts at the full button height and shrinks in 0.5 steps until the laid-out text is
        	// under half the button height.
        	do {
        		nTextActualHeight = AFUtils.getTextHeight(sActionButtonText, m_actionButtonTextPaint, nTextBoxWidth);
            	if (nTextActualHeight >= (int)(nTextBoxHeight * 0.5f)) {
            		fTextSize -= 0.5f;
            		m_actionButtonTextPaint.setTextSize(fTextSize);
            	}
        	} while (nTextActualHeight >= (int)(nTextBoxHeight * 0.5f));
        	
        	// set text sizes of the text in the info panel next to the app icon
        	int nPadding = (10 * m_nTotalViewWidth) / 900;
	        
        	m_appNameTextPaint.setTextSize((int)((nTextHeight - nPadding) * 0.22));
        	m_appCategoryTextPaint.setTextSize((int)((nTextHeight - nPadding) * 0.184));
        	m_appDetailsTextPaint.setTextSize((int)((nTextHeight - nPadding) * 0.177));
        	m_appPriceTextPaint.setTextSize((int)((nTextHeight - nPadding) * 0.177));
        }
        
        // Calculate animation values
        
        float fScreenshotPullOffAnimVal = 0.0f;
        float fFlatAdIconAnimVal = 0.0f;
        float fButtonPulseVal = 0.0f;
        float fButtonScale = 0.0f;
        
        // Startup timeline: the screengrab slides into place over 0–500 ms, eased by a quarter
        // sine. The flat icon fades in over 500–750 ms. The button fades and pulses over 800–1300
        // ms. At 1500 ms the animations are marked done, and after that the values stay at 1.
        if (!m_bStartupAnimsPlayed) {
        	long nTimeDiff = SystemClock.uptimeMillis() - m_nStartSysTime;

        	if (nTimeDiff >= 1500) {
        		nTimeDiff = 1500;
        		
        		// This flag also gates the back key in onKeyUp, so a drawn ad cannot be dismissed
        		// with back during the first 1.5 s.
        		m_bStartupAnimsPlayed = true;
        	}
        	
        	if (nTimeDiff < 500)
        		fScreenshotPullOffAnimVal = (float)Math.sin(((float)nTimeDiff / 500.0f) * Math.PI / 2.0f);		// Math.sin() works in radians, so PI/2 radians = 90 degrees
        	else
        		fScreenshotPullOffAnimVal = 1.0f;
        	
        	if (nTimeDiff < 500)
        		fFlatAdIconAnimVal = 0.0f;
        	else if (nTimeDiff < 750)
        		fFlatAdIconAnimVal = (float)(nTimeDiff - 500) / 250.0f;
        	else
        		fFlatAdIconAnimVal = 1.0f;
        	
        	if (nTimeDiff < 800)
        		fButtonPulseVal = 0.0f;
        	else if (nTimeDiff < 1300)
        		fButtonPulseVal = (float)(nTimeDiff - 800) / 500.0f;
        	else
        		fButtonPulseVal = 1.0f;

        	if (nTimeDiff < 800)
        		fButtonScale = 1.0f;
        	else if (nTimeDiff < 1300)
        		fButtonScale = 1.0f + (1300 - nTimeDiff) / 800.0f * Math.abs((float)Math.sin((nTimeDiff-800) * 2.0 * Math.PI / 500));
        	else
        		fButtonScale = 1.0f;
        } else {
        	fScreenshotPullOffAnimVal = 1.0f;
        	fButtonPulseVal = 1.0f;
        	fFlatAdIconAnimVal = 1.0f;
        	fButtonScale = 1.0f;
        }
        
        ///// 1/6. draw background
        
        int nCurrentTilt = (int)m_tilt;
        
        // m_tilt is written from sensor callbacks and may have been computed with an earlier
        // m_nTiltRange, because onSizeChanged changes the range without resetting m_tilt. Clamp it
        // to the current range.
        if (nCurrentTilt < 0)
        	nCurrentTilt = 0;
        if (nCurrentTilt > m_nTiltRange)
        	nCurrentTilt = m_nTiltRange;
        
        if (m_bLandscapeDevice) {
	        Bitmap bgBitmap = m_backgroundImage.getBitmap();

	        // The destination is m_nTiltRange pixels wider than the view and is shifted left by
	        // the tilt, so the bitmap edge never shows. The source height is cropped to match that
	        // wider aspect. Example: a 1024-wide background in an 1800x1012 view with a range of
	        // 80 uses 1024*1012/1880 = 551 source rows, clamped to the bitmap height.
	        int nWidthToUse = (bgBitmap.getWidth() * m_nTotalViewHeight) / (m_nTotalViewWidth + m_nTiltRange);
	        
	        if (nWidthToUse > bgBitmap.getHeight())
	        	nWidthToUse = bgBitmap.getHeight();
	        
	        // stretch over the view plus the tilt range, shifted left by the current tilt
	        canvas.drawBitmap(bgBitmap,
	        		new Rect(0, 0, bgBitmap.getWidth(), nWidthToUse),
	        		new Rect(-nCurrentTilt, 0, m_nTotalViewWidth + m_nTiltRange - nCurrentTilt, m_nTotalViewHeight),
	        		m_backgroundPaint);
        } else {
	        Bitmap bgBitmap = m_backgroundImage.getBitmap();

	        // In portrait the crop runs the other way: source width = bitmap height × (view width
	        // + tilt range) / view height, clamped to the bitmap width.
	        int nWidthToUse = (bgBitmap.getHeight() * (m_nTotalViewWidth + m_nTiltRange)) / m_nTotalViewHeight;
	        
	        if (nWidthToUse > bgBitmap.getWidth())
	        	nWidthToUse = bgBitmap.getWidth();
	        
	        // stretch over the view plus the tilt range, shifted left by the current tilt
	        canvas.drawBitmap(bgBitmap,
	        		new Rect(0, 0, nWidthToUse, bgBitmap.getHeight()),
	        		new Rect(-nCurrentTilt, 0, m_nTotalViewWidth + m_nTiltRange - nCurrentTilt, m_nTotalViewHeight),
	        		m_backgroundPaint);
        }
        
        ///// 2/6. draw screenshot area background
        int nWidth = m_screenshotImage.getBitmap().getWidth();
        int nHeight = m_screenshotImage.getBitmap().getHeight();
        
        if (m_bAdIsLandscape) {
            // corners of the screen area inside phone_front.png, matched to the screenshot's corners
            final float[] landscapeDeviceScreenScreenshotBounds = new float[] {
           		26.0f, 959.0f,
           		26.0f, 92.0f,
           		516.0f, 92.0f,
           		516.0f, 959.0f
        	};
            
            // scale to fit screenshotwidth * leftoverheight
            int nLeftoverHeight = nHalfScreenshotHeight - nTextHeight;
            
            if (nHeight * nScreenshotWidth / nWidth < nHalfScreenshotHeight) {
                int nScaledWidth = nWidth * nHalfScreenshotHeight / nHeight;
            }
            
            int nCenterX = nScreenshotX + nScreenshotWidth/2;
            int nCenterY = nScreenshotY + nLeftoverHeight/2;
            
            m_blurredImage.setBounds(nScreenshotX, nScreenshotY, nScreenshotX + nScreenshotWidth, nHalfScreenshotHeight - nTextHeight + nScreenshotY);
            m_blurredImage.draw(canvas);
            
            canvas.drawRect(new RectF(nScreenshotX, nScreenshotY, nScreenshotX + nScreenshotWidth, nHalfScreenshotHeight - nTextHeight + nScreenshotY), m_blurOverlayPaint);
            
            int devHeight = m_deviceImage.getBitmap().getHeight();
            int devWidth = m_deviceImage.getBitmap().getWidth();
            
            int tmpDevHeight;
            int tmpDevWidth;
            
            tmpDevHeight = (int)(nScreenshotWidth * 0.9);
            tmpDevWidth = devWidth * tmpDevHeight / devHeight;
            
            // After rotation the device's width runs vertically, so it is capped at 70% of the
            // height left above the info panel.
            if (tmpDevWidth > (int)(nLeftoverHeight * 0.7))		// make sure the device is small enough to not stick out
            {
            	tmpDevWidth = (int)(nLeftoverHeight * 0.7);
            	tmpDevHeight = devHeight * tmpDevWidth / devWidth;
            }
            
            Rect rcDevice = new Rect(nCenterX - (tmpDevWidth/2), nCenterY - (tmpDevHeight/2), nCenterX + tmpDevWidth/2, nCenterY + tmpDevHeight/2);
            
            float cx = rcDevice.centerX();
            float cy = rcDevice.centerY();
            
            canvas.save();
            canvas.translate(cx, cy);
            // The device frame is drawn rotated a quarter turn around its centre. Its unrotated
            // height is therefore limited by the screenshot area's width, and its width by the
            // area's height.
            canvas.rotate(90.0f);
            
            Rect rc = new Rect((int)(rcDevice.left-cx),(int)(rcDevice.top-cy),(int)(rcDevice.right-cx),(int)(rcDevice.bottom-cy));
            
            Matrix matrix = new Matrix();
            
            // draw the device
            {
	            float [] dst = new float[]{
						landscapeDeviceScreenScreenshotBounds[0*2],		landscapeDeviceScreenScreenshotBounds[0*2+1],
						landscapeDeviceScreenScreenshotBounds[1*2],		landscapeDeviceScreenScreenshotBounds[1*2+1],
						landscapeDeviceScreenScreenshotBounds[2*2],		landscapeDeviceScreenScreenshotBounds[2*2+1],
						landscapeDeviceScreenScreenshotBounds[3*2],		landscapeDeviceScreenScreenshotBounds[3*2+1]
						};

				int realWidth = rc.width();
				int realHeight = rc.height();
				int x1 = rc.left;
				int y1 = rc.top;
				
				// scale the screen corners from device bitmap pixels to the drawn device rect
				for(int i = 0; i<4 ;i++)
				{
					// The screen corners are given in phone_front.png pixels. Scale them by the
					// drawn size over the bitmap size and offset them to the drawn rect.
					dst[i*2] = x1+(int)((dst[i*2]*realWidth)/devWidth);
					dst[i*2+1] = y1+(int)((dst[i*2+1]*realHeight)/devHeight);
				}
            	
                float [] src = new float[]{
                		       0, 0,
                		       m_screenshotImage.getBitmap().getWidth(), 0,
                		       m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight(),
                		       0, m_screenshotImage.getBitmap().getHeight()
                		       };
                
               	// The corner order maps the screenshot's top edge onto the left edge of the
               	// frame's screen. That turns it a quarter turn against the canvas rotation, so a
               	// landscape screenshot appears upright inside the rotated frame.
               	matrix.setPolyToPoly(src, 0, dst, 0, 4);
                
                canvas.drawBitmap(m_deviceImage.getBitmap(), null, rc, null);
                // The nested save/restore keeps the perspective matrix limited to the screenshot
                // draw.
                canvas.save();

            	canvas.concat(matrix);
                canvas.drawBitmap(m_screenshotImage.getBitmap(), null, new RectF(0,0, m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight()), null);
            	canvas.restore();
            
            }
            
            canvas.restore();
       } else {	// portrait-oriented app screenshot
            // This fitted size is computed and then not used by the drawing below, which sizes the
            // screenshot from nWidthForDevice and nHeightForDevice.
            int nScreenshotTargetWidth = (nWidth * nHalfScreenshotHeight) / nHeight;	// taking height into account
            int nScreenshotTargetHeight;
        	
            if (nScreenshotTargetWidth < nScreenshotWidth) {
                nScreenshotTargetHeight = (nHeight * nScreenshotWidth) / nWidth;		// scale to fit width
            	nScreenshotTargetWidth = nScreenshotWidth;
            } else
            	nScreenshotTargetHeight = nHalfScreenshotHeight;
            
            // if screenshot is too high, scale it to fit and scale width consequently.
            if (nScreenshotTargetHeight > (nHalfScreenshotHeight - nTextHeight) * 0.7) {
            	nScreenshotTargetHeight = (int)((nHalfScreenshotHeight - nTextHeight) * 0.7);
            	nScreenshotTargetWidth = (nWidth * nScreenshotTargetHeight) / nHeight;
            }
            
            // add padding
            int nScreenshotTargetPaddedWidth = nScreenshotTargetWidth + (nScreenshotTargetWidth / 10);
            int nScreenshotTargetPaddedHeight = nScreenshotTargetHeight + (nScreenshotTargetHeight / 10);

            // center of the screenshot area
            int nScreenshotCenterX = nScreenshotX + (nScreenshotWidth/2);
            int nScreenshotCenterY = nScreenshotY + (nHalfScreenshotHeight/2);
            
            m_blurredImage.setBounds(nScreenshotX, nScreenshotY, nScreenshotX + nScreenshotWidth, nHalfScreenshotHeight - nTextHeight + nScreenshotY);
            m_blurredImage.draw(canvas);
            
            // draw translucent rectangle highlighting background area
            canvas.drawRect(new RectF(nScreenshotX, nScreenshotY, nScreenshotX + nScreenshotWidth, nHalfScreenshotHeight - nTextHeight + nScreenshotY), m_blurOverlayPaint);
            
            int nWidthForDevice = (int)(nScreenshotWidth * 0.4);
            int nHeightForDevice = nHeight * nWidthForDevice / nWidth;
            
            // The screenshot starts at 40% of the area width with its own aspect ratio, and is
            // then limited to 70% of the height above the info panel.
            if (nHeightForDevice > (nHalfScreenshotHeight - nTextHeight) * 0.7)		// make sure the device is small enough to not stick out
            {
            	nHeightForDevice = (int)((nHalfScreenshotHeight - nTextHeight) * 0.7);
            	nWidthForDevice = nWidth * nHeightForDevice / nHeight;
            }
            
            // center device in background
            int nDeviceX = nScreenshotX + (nScreenshotWidth-nWidthForDevice)/2;
            int nDeviceY = nScreenshotY;
            
            if (nHeightForDevice < nHalfScreenshotHeight - nTextHeight)
            	nDeviceY = nScreenshotY + (nHalfScreenshotHeight - nTextHeight - nHeightForDevice)/2;
            
            // device frame around the screenshot area
            m_deviceImage.setBounds(nDeviceX - ((nWidthForDevice * 28) / m_deviceImage.getBitmap().getWidth()),
            		nDeviceY - ((nHeightForDevice * 93) / m_deviceImage.getBitmap().getHeight()),
            		nDeviceX + nWidthForDevice + ((m_deviceImage.getBitmap().getWidth() - 512) * nWidthForDevice) / m_deviceImage.getBitmap().getWidth(),
            		nDeviceY + nHeightForDevice + ((m_deviceImage.getBitmap().getHeight() - 954) * nHeightForDevice) / m_deviceImage.getBitmap().getHeight());
    		m_deviceImage.draw(canvas);
    		
            m_screenshotImage.setBounds(nDeviceX, nDeviceY, nWidthForDevice + nDeviceX, nHeightForDevice + nDeviceY);
            m_screenshotImage.draw(canvas);
        }
        
        ///// 3/6. draw ad badge
        
        int nAdBadgeWidthOri = m_adBadgeImage.getBitmap().getWidth();
        int nAdBadgeHeightOri = m_adBadgeImage.getBitmap().getHeight();
        int nAdBadgeWidth = (int)(nScreenshotWidth * 0.15f);
        int nAdBadgeHeight = nAdBadgeHeightOri * nAdBadgeWidth / nAdBadgeWidthOri;
        int nAdBadgePadding = (10 * m_nTotalViewWidth) / 900;
        int nAdBadgeX = nScreenshotX + nScreenshotWidth - nAdBadgePadding - nAdBadgeWidth;
        int nAdBadgeY = nScreenshotY + nAdBadgePadding;
        canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, new Rect(nAdBadgeX, nAdBadgeY, nAdBadgeX + nAdBadgeWidth, nAdBadgeY + nAdBadgeHeight), m_imagePaint);
        
        ///// 4/6. draw icon background
        int nInfoIconPadding;
        
        // if this is a portrait device, we use height to calculate this
        if (m_bLandscapeDevice)
        	nInfoIconPadding = (10 * m_nTotalViewWidth) / 900;
        else
        	nInfoIconPadding = (10 * m_nTotalViewHeight) / 900;
        
        int nInfoIconSize = nTextHeight - (2*nInfoIconPadding);
        int nInfoIconWidthOri = m_iconImage.getBitmap().getWidth();
        int nInfoIconHeightOri = m_iconImage.getBitmap().getHeight();
        int nInfoIconWidth = nInfoIconSize * nInfoIconWidthOri / nInfoIconHeightOri;
        int nInfoIconX = nScreenshotX + nInfoIconPadding;
        int nInfoIconY = nScreenshotY + nInfoIconPadding + (nHalfScreenshotHeight - nTextHeight) + nInfoIconPadding;

        canvas.drawRoundRect(new RectF(nInfoIconX-nInfoIconPadding, nInfoIconY-nInfoIconPadding, nInfoIconX + nInfoIconWidth + nInfoIconPadding, nInfoIconY + nInfoIconSize + nInfoIconPadding), nInfoIconPadding / 2, nInfoIconPadding / 2, m_iconContainerPaint);
        
        m_iconImage.setBounds(nInfoIconX, nInfoIconY, nInfoIconX + nInfoIconWidth,  nInfoIconSize + nInfoIconY);
        m_iconImage.draw(canvas);
        
        ///// 5/6. draw text
        int nInfoTextPadding;
        
        // if this is a portrait device, we use height to calculate this
        if (m_bLandscapeDevice)
        	nInfoTextPadding = (10 * m_nTotalViewWidth) / 900;
        else
        	nInfoTextPadding = (10 * m_nTotalViewHeight) / 900;
        
        int nInfoTextX = nInfoIconWidth + nInfoIconX + (nInfoTextPadding * 2);
        int nInfoTextBoxWidth = (m_rcActionButton.left - nInfoTextPadding) - nInfoTextX;
        int nInfoTextY = nScreenshotY + (nHalfScreenshotHeight - nTextHeight) + nInfoTextPadding;
        
        // StaticLayout needs a non-negative width. Narrow views can push the action button left of
        // the text start.
        if (nInfoTextBoxWidth < 0)
        	nInfoTextBoxWidth = 0;
        
        String nameText = m_strAdAppName;
        StaticLayout nameLayout;
        do
        {
        	// Shortens the name to one line. Each pass keeps the text of the first two lines up to
        	// the last space and appends "...". If there is no space, it stops, and the name may
        	// still wrap.
        	nameLayout = new StaticLayout(nameText, m_appNameTextPaint, nInfoTextBoxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            
        	if (nameLayout.getLineCount() > 1) {
            	String tmp = nameText.substring(0,nameLayout.getLineEnd(1)).trim();
            	
            	int nIndex = tmp.lastIndexOf(' ');
            	
            	if (nIndex != -1)
                	nameText = tmp.substring(0, nIndex) + "...";
            	else
            		break;		// no space left to cut at
            }
        } while (nameLayout.getLineCount() > 1);
        
    	String indicatorText = m_strAdAppCategory;
    	StaticLayout indicatorLayout;
        do
        {
        	indicatorLayout = new StaticLayout(indicatorText, m_appCategoryTextPaint, nInfoTextBoxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            
        	if (indicatorLayout.getLineCount() > 1) {
            	int nIndexOver = indicatorLayout.getLineEnd(1);
            	// The line end can exceed the string length, so it is clamped before substring.
            	if (nIndexOver > indicatorText.length())
            		nIndexOver = indicatorText.length();
            	
            	String tmp = indicatorText.substring(0, nIndexOver).trim();
            	
            	int nIndex = tmp.lastIndexOf(' ');
            	
            	if (nIndex != -1)
            		indicatorText = tmp.substring(0, nIndex) + "...";
            	else
            		break;		// no space left to cut at
            }
        } while (indicatorLayout.getLineCount() > 1);
        
        StaticLayout detailsLayout = new StaticLayout(m_strAdAppDetails, m_appDetailsTextPaint, nInfoTextBoxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        String detailText = m_strAdAppDetails;

        do
        {
        	detailsLayout = new StaticLayout(detailText, m_appDetailsTextPaint, nInfoTextBoxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            
        	// Details may take up to two lines before they are shortened the same way.
        	if (detailsLayout.getLineCount() > 2) {
            	String tmp = detailText.substring(0,detailsLayout.getLineEnd(1)).trim();
            	
            	int nIndex = tmp.lastIndexOf(' ');
            	
            	if (nIndex != -1)
                	detailText = tmp.substring(0, nIndex) + "...";
            	else
            		break;		// no space left to cut at
            }
        } while (detailsLayout.getLineCount() > 2);
        
        canvas.save();
        canvas.translate(nInfoTextX, nInfoTextY);
        
        nameLayout.draw(canvas);
        
        canvas.restore();
        
        canvas.save();
        canvas.translate(nInfoTextX, nInfoTextY + nameLayout.getHeight() + nInfoTextPadding);
        
        indicatorLayout.draw(canvas);
        
        canvas.restore();
        
        // details are aligned to the bottom of the screenshot area
        canvas.save();
        canvas.translate(nInfoTextX, nScreenshotY + nHalfScreenshotHeight - detailsLayout.getHeight());
        
        detailsLayout.draw(canvas);
        
        canvas.restore();
        
        int nWidthBaseline = nInfoTextX + nInfoTextBoxWidth;
        
        if (m_userRating >= 4 && m_starsImage != null) {
            int nStarsX = (int)m_appNameTextPaint.measureText(nameText) + nInfoTextX + nInfoTextPadding;
            int nStarsWidthOri = m_starsImage.getBitmap().getWidth();
            int nStarsHeightOri = m_starsImage.getBitmap().getHeight();
            
            int nStarsTextHeight = new StaticLayout("X", m_appDetailsTextPaint, nInfoTextBoxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false).getHeight();
            
            // Keeps the star height and the width derived from it above zero.
            if (nStarsTextHeight < 1)
            	nStarsTextHeight = 1;
            
            int nStarsY = (int)(nInfoTextY + nStarsTextHeight*0.2);
            
            int nStarsHeight = (int)(nStarsTextHeight - nStarsTextHeight*0.2);
            int nStarsWidth = nStarsWidthOri * nStarsHeight / nStarsHeightOri;

            double dUserRating = m_userRating + 0.1;	// nudge up before rounding down

            // Worked numbers: a rating of 4.3 becomes 4.4, then floor(8.8) = 8, then 8 / 10 +
            // 0.0125 = 0.8125 of the stars bitmap. This treats the bitmap as five stars, each half
            // star being a tenth of its width.
            dUserRating = Math.floor(dUserRating * 2.0) / 10.0 + 0.0125;	// fraction of the stars bitmap: rating rounded down to a half star, out of 5, plus bias
            
            if (dUserRating < 0.0)
            	dUserRating = 0.0;
            if (dUserRating > 1.0)
            	dUserRating = 1.0;
            
            int nStarsX2 = (int)(nStarsWidth * dUserRating);
            
            // A rating of 4.5 becomes 4.6, and floor(9.2) = 9 is odd. So a second, wider layer is
            // drawn first at floor(10.2) / 10 + 0.0125, which is clamped to 1.0. The 0.9125 layer
            // is then drawn over it.
            if ((int)Math.floor((m_userRating + 0.1) * 2.0) % 2 != 0) {		// we have an extra half star
            	double dUserRating2 = m_userRating + 0.1;

            	dUserRating2 = Math.floor(dUserRating2 * 2.0 + 1.0) / 10.0 + 0.0125;	// one half star more
                
                if (dUserRating2 < 0.0)
                	dUserRating2 = 0.0;
                if (dUserRating2 > 1.0)
                	dUserRating2 = 1.0;
                
                int nStarsXb = (int)(nStarsWidth * dUserRating2);
            	
            	canvas.drawBitmap(m_starsImage.getBitmap(),
            			new Rect(0, 0, (int)(nStarsWidthOri * dUserRating2), nStarsHeightOri),
            			new Rect(nStarsX, nStarsY, nStarsX + nStarsXb, nStarsY + nStarsHeight),
            			m_imagePaint);
            	
            	// The baseline under the name extends to wherever the stars end, if that is past
            	// the text box.
            	if (nStarsX + nStarsXb > nWidthBaseline)
            		nWidthBaseline = nStarsX + (int)(dUserRating2 * nStarsWidth);
            }
            
            canvas.drawBitmap(m_starsImage.getBitmap(),
            		new Rect(0, 0, (int)(nStarsWidthOri * dUserRating), nStarsHeightOri),
            		new Rect(nStarsX, nStarsY, nStarsX + nStarsX2, nStarsY + nStarsHeight),
            		m_imagePaint);

            if (nStarsX + nStarsX2 > nWidthBaseline)
            	nWidthBaseline = nStarsX + (int)(dUserRating * nStarsWidth);
        }
        
        // add baseline
        canvas.drawRoundRect(new RectF(nInfoTextX, nInfoTextY + nameLayout.getHeight() + (nInfoTextPadding/2), nWidthBaseline, nInfoTextY + nameLayout.getHeight() + (nInfoTextPadding/2) + 2), 1, 1, m_imagePaint);
        
        // draw price
        StaticLayout priceLayout = new StaticLayout(m_strAdAppPrice, m_appPriceTextPaint, nInfoTextBoxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        
    	int nPriceWidth = (int)m_appPriceTextPaint.measureText(m_strAdAppPrice);
    	int nPriceHeight = priceLayout.getHeight();

    	// The price badge is right-aligned inside the screenshot area, over the info panel.
    	int nPriceX = nScreenshotX + nScreenshotWidth - nPriceWidth - nInfoTextPadding/2;
        int nPriceY = nInfoTextPadding/4 + nInfoTextY;
        
        canvas.drawRoundRect(new RectF(nPriceX - nInfoTextPadding/2, nPriceY - nInfoTextPadding/4, nPriceWidth + nPriceX + nInfoTextPadding/2, nPriceHeight + nPriceY + (nInfoTextPadding/4)), nInfoTextPadding/4, nInfoTextPadding/8, m_appPriceBgPaint);
        
        canvas.save();
        canvas.translate(nPriceX, nPriceY);
        
        priceLayout.draw(canvas);
        canvas.restore();
        
        ///// 6/6. draw action button
        
        // draw at a different scale to render a pulse animation
        float fActionButtonCenterX = m_rcActionButton.centerX();
        float fActionButtonCenterY = m_rcActionButton.centerY();
        float  fActionButtonAlpha;
        float fActionButtonScale = fButtonScale;
        
        fActionButtonAlpha = fButtonPulseVal;
       
		// The button is drawn around its own centre so the pulse scale grows it in place. Alpha
		// follows the pulse value, so the button is invisible before 800 ms.
		canvas.save();
		canvas.translate(fActionButtonCenterX, fActionButtonCenterY);
		canvas.scale(fActionButtonScale, fActionButtonScale);
		
        RectF rcfDrawing = new RectF(m_rcActionButton.left - fActionButtonCenterX, m_rcActionButton.top - fActionButtonCenterY, m_rcActionButton.right - fActionButtonCenterX, m_rcActionButton.bottom - fActionButtonCenterY);
        
        int nRadius = (int)((rcfDrawing.right - rcfDrawing.left) * 0.02f);

        if (m_bActionButtonPushed) {
        	m_actionButtonPushedPaint.setAlpha((int)(255 * fActionButtonAlpha));
        	canvas.drawRoundRect(new RectF(rcfDrawing), nRadius, nRadius, m_actionButtonPushedPaint);
        } else {
        	m_actionButtonNormalPaint.setAlpha((int)(255 * fActionButtonAlpha));
            canvas.drawRoundRect(new RectF(rcfDrawing), nRadius, nRadius, m_actionButtonNormalPaint);
        }
        
        m_actionButtonTextPaint.setAlpha((int)(255 * fActionButtonAlpha));
        
        StaticLayout actionTextLayout = new StaticLayout(AFUtils.getActionButtonText(m_bIsFreeApp), m_actionButtonTextPaint, m_rcActionButton.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        
        canvas.save();
        canvas.translate(rcfDrawing.left, (int)(rcfDrawing.top + (rcfDrawing.height() - actionTextLayout.getHeight()) / 2.0f));
        actionTextLayout.draw(canvas);
        canvas.restore();
        
        canvas.restore();
        
        // draw app screengrab
		float fScreenLeft;
		float fScreenTop;
		float fScreenRight;
		float fScreenBottom;
		float usableX = 0.0f;
		// The screengrab starts out covering the whole window. It is offset by the view's top so
		// the captured decor view lines up with the screen, and then it moves toward its final
		// rect.
		float usableY = -m_nViewY;
		float usableWH = m_nTotalViewWidth;
		float usableH = m_nTotalViewHeight;
		
		int screenshotHeight = m_appBitmap.getHeight() * m_nTotalViewWidth / m_appBitmap.getWidth();
		
		if (m_bLandscapeDevice) {
			fScreenRight = (m_nTotalViewWidth-fPaddingH);
			float fScreenWidth = (m_nTotalViewWidth*.258f);
			float fScreenHeight = (screenshotHeight*.258f);
			
			fScreenBottom = (m_nTotalViewHeight/2+fScreenHeight/2);
			fScreenTop = fScreenBottom-fScreenHeight;
			fScreenLeft = fScreenRight-fScreenWidth;
		} else {
			int ScreenShotHalfRealWidth = (m_appBitmap.getWidth() * m_nTotalViewHeight / m_appBitmap.getHeight());
			float fAppScreenGrabScale = 1.0f;
			if (ScreenShotHalfRealWidth*0.228f > (m_nTotalViewWidth*0.5)){
				fAppScreenGrabScale = (m_nTotalViewWidth*0.5f) / (ScreenShotHalfRealWidth*0.228f);
			}
			if (ScreenShotHalfRealWidth*0.228f < (m_nTotalViewWidth*0.3f)){
				fAppScreenGrabScale = (m_nTotalViewWidth*0.3f) / (ScreenShotHalfRealWidth*0.228f);
			}
			fScreenBottom = (m_nTotalViewHeight-fPaddingV);
			fScreenTop = fScreenBottom-m_nTotalViewHeight*0.228f*fAppScreenGrabScale;
			fScreenRight = (m_nTotalViewWidth-fPaddingH);
			fScreenLeft = fScreenRight-(ScreenShotHalfRealWidth*0.228f*fAppScreenGrabScale);
		}
		
		// interpolate from the full view to the final screengrab position according to animation
		float fAnimLeft = (fScreenLeft - usableX)*fScreenshotPullOffAnimVal + usableX;
		float fAnimTop = (fScreenTop - usableY)*fScreenshotPullOffAnimVal + usableY;
		float fAnimRight = (fScreenRight - usableWH)*fScreenshotPullOffAnimVal + usableWH;
		float fAnimBottom = (fScreenBottom - usableH)*fScreenshotPullOffAnimVal + usableH;
		
		// Stored on every frame because onTouchEvent hit-tests against the rect as it is currently
		// drawn, including mid-animation.
		m_rcAppScreenGrab = new RectF(fAnimLeft, fAnimTop, fAnimRight, fAnimBottom);
		
		canvas.drawBitmap(m_appBitmap,
				new Rect(0, 0, m_appBitmap.getWidth(), m_appBitmap.getHeight()),
				new RectF(fAnimLeft, fAnimTop, fAnimRight, fAnimBottom),
				m_imagePaint);
		
		// draw flat ad icon
		if (fFlatAdIconAnimVal > 0.0f && m_appIconBitmap != null) {
			if (m_bLandscapeDevice) {
		        int nInfoIconWidthOri2 = m_appIconBitmap.getWidth();
		        int nInfoIconHeightOri2 = m_appIconBitmap.getHeight();
		        int nInfoIconSize2 = (int)(m_nTotalViewHeight*0.12);
		        int nInfoIconWidth2 = nInfoIconSize2 * nInfoIconWidthOri2 / nInfoIconHeightOri2;
		        
		        // m_imagePaint is shared with the badge, stars and screengrab, so its alpha is
		        // restored to 255 right after this draw.
		        m_imagePaint.setAlpha((int)(255 * fFlatAdIconAnimVal));
		        // draw centered on the top edge of the screengrab, inset from its left side
		        canvas.drawBitmap(m_appIconBitmap,
		        		new Rect(0, 0, m_appIconBitmap.getWidth(), m_appIconBitmap.getHeight()),
		        		new RectF(fScreenLeft + (10 * m_nTotalViewWidth) / 900, fScreenTop - (nInfoIconSize2/2), fScreenLeft + (10 * m_nTotalViewWidth) / 900 + nInfoIconWidth2, fScreenTop + (nInfoIconSize2/2)),
		        		m_imagePaint);
		        m_imagePaint.setAlpha(255);
	        } else {
		        int nInfoIconWidthOri2 = m_appIconBitmap.getWidth();
		        int nInfoIconHeightOri2 = m_appIconBitmap.getHeight();
		        int nInfoIconSize2 = (int)(m_nTotalViewWidth*0.12);
		        int nInfoIconWidth2 = nInfoIconSize2 * nInfoIconWidthOri2 / nInfoIconHeightOri2;
		        
		        m_imagePaint.setAlpha((int)(255 * fFlatAdIconAnimVal));
		        // draw centered on the left edge of the screengrab, inset from its top
		        canvas.drawBitmap(m_appIconBitmap,
		        		new Rect(0, 0, m_appIconBitmap.getWidth(), m_appIconBitmap.getHeight()),
		        		new RectF(fScreenLeft - (nInfoIconWidth2/2), fScreenTop + (10 * m_nTotalViewWidth) / 900, fScreenLeft + (nInfoIconWidth2/2), fScreenTop + (10 * m_nTotalViewWidth) / 900 + nInfoIconSize2),
		        		m_imagePaint);
		        m_imagePaint.setAlpha(255);
			}
		}
		
		// request another redraw while the startup animations are playing
        if (!m_bStartupAnimsPlayed) {
            ((Activity)m_context).runOnUiThread(new Runnable() {
                public void run () {
                    invalidate();
                }
            });
        }
	}
}
