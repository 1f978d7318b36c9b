/*
 * Draws a single-row ad banner. It shows a round-masked app icon on the left, the title with an ad
 * badge after it and a one-line tagline in the middle, and a rounded call-to-action button on the
 * right. The constructor builds the paints and typefaces and starts in the light style.
 * onAssetsReceived prepares the icon and screenshot bitmaps. onSizeChanged works out the drawing
 * area, font sizes and badge scale that dispatchDraw later reads. Touch events drive the pushed
 * state of the button, and a finished release reports the ad click. After finish, nothing more is
 * drawn.
 */
package com.norvinex.adUnitJAR.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSizeProvider;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView.AFAdSDKSashimiStyleMode;
import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;

public class AFHimonoSashimiView extends AFAdSDKSashimiView {

    final static String		CLASS_TAG_NAME = "AFHimonoSashimiView";
    /**
     * Log tag passed to every af_Log call in this class.
     */
    final static String		CLASS_TAG = "AFAdSDK." + CLASS_TAG_NAME;
    
	/**
	 * Also used by dispatchDraw as the height of the icon box and by onSizeChanged as the base for
	 * the button font, so icon and button scale together.
	 */
	final float		m_fIconHeightFraction = 0.72f;			// app icon height (as a fraction of view height)
	final float		m_fTextHeightFraction = 0.75f;			// text block height (as a fraction of view height)
	/**
	 * Overwritten in onSizeChanged from the screen size, capped at 0.175, so this default only
	 * holds when no display metrics were available.
	 */
	float			m_fAdBadgeWidthFraction = 1.0f / 8.0f;	// ad badge width (as a fraction of view width)
	
	Context			m_context;
	
	Paint			m_backgroundPaint;
	Paint			m_actionButtonNormalPaint;
	Paint			m_actionButtonPushedPaint;
	TextPaint		m_appNameTextPaint;
	TextPaint		m_appDetailsTextPaint;
	Paint			m_appIconBorderPaint;
	Paint			m_adBadgePaint;
	Paint			m_blurOverlayPaint;
	TextPaint		m_actionButtonTextPaint;
	
	BitmapDrawable	m_iconImage;
	BitmapDrawable	m_roundMaskImage;
	BitmapDrawable	m_adBadgeImage;
	
	BitmapDrawable	m_screenshotImage;
	BitmapDrawable	m_deviceImage;
	BitmapDrawable	m_blurredImage;
	
	Typeface		m_normalTypeface;
	Typeface		m_boldTypeface;
	Typeface		m_blackTypeface;
	
	AFAdSDKSashimiStyleMode		m_styleMode;
	
	/**
	 * Offsets of the centered drawing area inside the full view, set in onSizeChanged; only
	 * m_nViewY is used when drawing.
	 */
	int					m_nViewX;					// view location
	int					m_nViewY;
	int					m_nViewWidth;				// view size (for drawing)
	int					m_nViewHeight;
	/**
	 * Height that all size fractions are taken from; for the _gm and _ge ad types it is capped at
	 * half the drawing width, so a tall view does not inflate the icon and fonts.
	 */
	int					m_nViewHeightForFrac;
	int					m_nTotalViewWidth;			// total view size
	int					m_nTotalViewHeight;
	
	/**
	 * dispatchDraw draws nothing until onSizeChanged has set this, because every layout value
	 * comes from that method.
	 */
	boolean				m_bSizeKnown;
	boolean				m_bFinished;
	/**
	 * Written on the UI thread by setActionButtonState and read by dispatchDraw to pick the pushed
	 * or normal button paint.
	 */
	boolean				m_bActionButtonPushed;
	boolean				m_bAdIsLandscape;
	/**
	 * Radius that both blur paths turn into an integer blur amount; see onAssetsReceived and
	 * setBlurRadius for how it is scaled.
	 */
	float				m_fBlurRadius = 30.0f;
	
	
	/* constructors */
	public AFHimonoSashimiView(String appID, Context context, Ad ad, AFAdSizeProvider adSizeProvider) {
		// The superclass is set up first, then the paints for the light style. The badge asset
		// loaded here matches the light palette that setStyleMode restores.
		super(appID, context, ad, adSizeProvider);
		
		m_context = context;
		
		m_styleMode = AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight;
		
		m_backgroundPaint = new Paint();
   		m_backgroundPaint.setColor(0xFFFFFFFF);
    	
		m_actionButtonNormalPaint = new Paint();
   		m_actionButtonNormalPaint.setColor(0xFFB3C833);
		m_actionButtonNormalPaint.setAntiAlias(true);
    	
		m_actionButtonPushedPaint = new Paint();
   		m_actionButtonPushedPaint.setColor(0xFF939812);
		m_actionButtonPushedPaint.setAntiAlias(true);
    	
		m_appNameTextPaint = new TextPaint();
   		m_appNameTextPaint.setColor(0xFF474747);
		m_appNameTextPaint.setAntiAlias(true);
    	
		m_appDetailsTextPaint = new TextPaint();
   		m_appDetailsTextPaint.setColor(0xFF474747);
		m_appDetailsTextPaint.setAntiAlias(true);
    	
		m_appIconBorderPaint = new Paint();
   		m_appIconBorderPaint.setColor(0x00000000);
		m_appIconBorderPaint.setAntiAlias(true);
    	
		m_adBadgePaint = new Paint();
		m_adBadgePaint.setColor(0xFFFFFFFF);
		m_adBadgePaint.setAntiAlias(true);
		m_adBadgePaint.setFilterBitmap(true);
    	
		m_blurOverlayPaint = new Paint();
   		m_blurOverlayPaint.setColor(0x2CFFFFFF);
    	
		m_actionButtonTextPaint = new TextPaint();
		m_actionButtonTextPaint.setColor(0xFFFFFFFF);
		m_actionButtonTextPaint.setAntiAlias(true);
    	
		// Dark badge art is paired with the light background; setStyleMode swaps to the light
		// badge for the dark style.
		m_adBadgeImage = AFUtils.loadStaticBitmap(context, "adbadgedark.png");
    	
    	m_normalTypeface = AFUtils.loadStaticTypeface(context, "affont.ttf");
    	m_boldTypeface   = AFUtils.loadStaticTypeface(context, "affontbold.ttf");
    	m_blackTypeface  = AFUtils.loadStaticTypeface(context, "affontblack.ttf");
    	
    	// When a font asset fails to load, the paint keeps its default typeface instead of being
    	// set to null.
    	if (m_normalTypeface != null)
    		m_appDetailsTextPaint.setTypeface(m_normalTypeface);
    	if (m_boldTypeface != null) {
    		m_appNameTextPaint.setTypeface(m_boldTypeface);
    		m_actionButtonTextPaint.setTypeface(m_boldTypeface);
    	}
	}
	
	
	/* set images */
	@Override
	public void onAssetsReceived(Bitmap iconImage, Bitmap screenshotImage) {
		// process icon image
		
		BitmapDrawable		iconImageDrawable = null;
		
		// With no icon supplied, a bundled default icon is used, so the masking step below always
		// has a source bitmap, provided that asset loads.
		if (iconImage != null)
			iconImageDrawable = new BitmapDrawable(m_context.getResources(), iconImage);
		else
			iconImageDrawable = AFUtils.loadStaticBitmap(m_context, "default_icon.png");

		// apply mask to icon
		
		m_roundMaskImage = AFUtils.loadStaticBitmap(m_context, "round_mask.png");
		
		// Catching Error as well as Exception also covers OutOfMemoryError while building the
		// masked bitmap; on any failure m_iconImage is left null so the unmasked icon is used
		// below.
		try {
			m_iconImage = new BitmapDrawable(m_context.getResources(), multiplyBitmaps(iconImageDrawable.getBitmap(), m_roundMaskImage.getBitmap()));
		}
		catch (Error e) {
			af_Log.e(CLASS_TAG, "error in fixBitmapEdges: " + e.toString());
			m_iconImage = null;
		}
		catch (Exception e) {
			af_Log.e(CLASS_TAG, "exception in fixBitmapEdges: " + e.toString());
			m_iconImage = null;
		}

		// Fallback to the unmasked icon keeps dispatchDraw's m_iconImage check from hiding the
		// whole ad when masking fails.
		if (m_iconImage == null)
			m_iconImage = iconImageDrawable;
		
		// screenshot
		
		// if specified, fix bitmap edges
		if (screenshotImage != null) {
			
			// Same pattern as the icon: on any failure of fixBitmapEdges the raw screenshot bitmap
			// is wrapped instead.
			try {
				m_screenshotImage = new BitmapDrawable(m_context.getResources(), AFUtils.fixBitmapEdges(screenshotImage));
			}
			catch (Error e) {
				af_Log.e(CLASS_TAG, "error in fixBitmapEdges: " + e.toString());
				m_screenshotImage = null;
			}
			catch (Exception e) {
				af_Log.e(CLASS_TAG, "exception in fixBitmapEdges: " + e.toString());
				m_screenshotImage = null;
			}

			if (m_screenshotImage == null)
				m_screenshotImage = new BitmapDrawable(m_context.getResources(), screenshotImage);
		}
		else
			m_screenshotImage = AFUtils.loadStaticBitmap(m_context, "default_screenshot.jpeg");
		
		// Filtering and antialiasing smooth the screenshot when its bounds differ from the bitmap
		// size.
		m_screenshotImage.setFilterBitmap(true);
		m_screenshotImage.setAntiAlias(true);
		
		// Orientation comes from the supplied screenshot only; the bundled default screenshot
		// always counts as portrait.
		if (screenshotImage != null)
			m_bAdIsLandscape = screenshotImage.getWidth() > screenshotImage.getHeight();
		else
			m_bAdIsLandscape = false;
		
		if (m_screenshotImage != null) {
    		// The screenshot is first shrunk to 50x50 so the blur runs on a small bitmap; with the
    		// default radius 30 the blur amount is (int)((30 + 14) / 15) = 2.
    		Bitmap		adScreenshotSmallBitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 50, 50, true);
    		Bitmap		adScreenshotBlurredBitmap = AFUtils.blurBitmap(adScreenshotSmallBitmap, (int) ((m_fBlurRadius + 14) / 15.0f));
    		
    		m_blurredImage = new BitmapDrawable(m_context.getResources(), adScreenshotBlurredBitmap);

   			m_deviceImage = AFUtils.loadStaticBitmap(m_context, "phone_front.png");
		}

		// The superclass is notified only after every drawable field above has been assigned.
		super.onAssetsReceived(iconImage, screenshotImage);
	}
	
	
	/* overrides */
    @Override
    public void finish() {
    	// Set before recycling so dispatchDraw returns early from then on instead of touching a
    	// recycled bitmap.
    	m_bFinished = true;
    	
    	if (m_iconImage != null) {
        	af_Log.d(CLASS_TAG, "recycle sashimi bitmaps");
        	// Recycles whichever bitmap m_iconImage holds, masked or fallback; the field is then
        	// cleared so a second call skips this block.
        	m_iconImage.getBitmap().recycle();
    		m_iconImage = null;
    	}
    }
	
    
	/* appearance modifiers */
	@Override
	public void setStyleMode(AFAdSDKSashimiStyleMode styleMode) {
		// Only a change of mode reapplies colors, so calling it with the current mode keeps any
		// custom colors set through the setters below.
		if (m_styleMode != styleMode) {
			
			m_styleMode = styleMode;
    		// Only the dark mode gets the dark palette; every other mode value falls through to
    		// the light palette in the else branch.
    		if (m_styleMode == AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeDark) {
        		m_backgroundPaint.setColor(0xFF474747);			// -> contentBackgroundColor
        		m_appNameTextPaint.setColor(0xFFFFFFFF);		// -> titleTextColor
        		m_appDetailsTextPaint.setColor(0xFFFFFFFF);		// -> taglineTextColor
        		m_actionButtonNormalPaint.setColor(0xFFB3C833);	// -> normalCallToActionButtonColor
        		m_actionButtonPushedPaint.setColor(0xFF939812);	// -> pushedCallToActionButtonColor
        		m_appIconBorderPaint.setColor(0x88000000);		// -> iconBorderColor
        		// LightingColorFilter multiplies each RGB channel by the given color and adds 1,
        		// tinting anything drawn with this paint.
        		m_appIconBorderPaint.setColorFilter(new LightingColorFilter(0x88000000, 1));
        		m_blurOverlayPaint.setColor(0x2C000000);
    			m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgelight.png");
    		}
    		else {
        		m_backgroundPaint.setColor(0xFFFFFFFF);
        		m_appNameTextPaint.setColor(0xFF474747);
        		m_appDetailsTextPaint.setColor(0xFF474747);
        		m_actionButtonNormalPaint.setColor(0xFFB3C833);
        		m_actionButtonPushedPaint.setColor(0xFF939812);
        		m_appIconBorderPaint.setColor(0x00000000);
        		// Clearing the filter undoes the dark-mode tint, so switching back leaves no
        		// leftover effect.
        		m_appIconBorderPaint.setColorFilter(null);
        		m_blurOverlayPaint.setColor(0x2CFFFFFF);
    			m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgedark.png");
    		}
		}
	}
	
	@Override
	public AFAdSDKSashimiStyleMode getStyleMode() {
		return m_styleMode;
	}
	
	@Override
	public void setContentBackgroundColor(int contentBackgroundColor) {
		// Also overwritten by the next setStyleMode call that changes the mode.
		m_backgroundPaint.setColor(contentBackgroundColor);
	}
	
	@Override
	public int getContentBackgroundColor() {
		return m_backgroundPaint.getColor();
	}
	
	@Override
	public void setTitleTextColor(int titleTextColor) {
		m_appNameTextPaint.setColor(titleTextColor);
	}
	
	@Override
	public int getTitleTextColor() {
		return m_appNameTextPaint.getColor();
	}
	
	@Override
	public void setTaglineTextColor(int taglineTextColor) {
		m_appDetailsTextPaint.setColor(taglineTextColor);
	}
	
	@Override
	public int getTaglineTextColor() {
		return m_appDetailsTextPaint.getColor();
	}
	
	@Override
	public void setCallToActionButtonColor(boolean pushed, int buttonColor) {
		// The pushed and normal colors are kept separately; dispatchDraw chooses between them from
		// m_bActionButtonPushed.
		if (pushed)
			m_actionButtonPushedPaint.setColor(buttonColor);
		else
			m_actionButtonNormalPaint.setColor(buttonColor);
	}
	
	@Override
	public int getCallToActionButtonColor(boolean pushed) {
		return (pushed ? m_actionButtonPushedPaint.getColor() : m_actionButtonNormalPaint.getColor());
	}
	
	@Override
	public void setIconBorderColor(int iconBorderColor) {
		m_appIconBorderPaint.setColor(iconBorderColor);
		// Sets both the color and a tint filter built from it, the same pairing the dark style
		// uses.
		m_appIconBorderPaint.setColorFilter(new LightingColorFilter(iconBorderColor, 1));
	}
	
	@Override
	public int getIconBorderColor() {
		return m_appIconBorderPaint.getColor();
	}
	
	@Override
	public void setBlurOverlayColor(int blurOverlayColor) {
		
	}
	
	@Override
	public int getBlurOverlayColor() {
		return 0x4CFFFFFF;
	}
	
	@Override
	public void setBlurRadius(float blurRadius) {
		// Written as two comparisons so the blur is rebuilt only when the value really changes; a
		// NaN argument fails both and leaves everything as it was.
		if ((m_fBlurRadius < blurRadius) || (m_fBlurRadius > blurRadius)) {
			m_fBlurRadius = blurRadius;
			
			if (m_screenshotImage != null) {
				// For example, radius 30 gives (int)((30 + 9) / 10) = 3 on a 100x100 copy; a
				// radius of zero or less uses the sharp screenshot itself as the blurred image.
				if (m_fBlurRadius > 0.0f) {
					Bitmap		adScreenshotSmallBitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 100, 100, true);
					Bitmap		adScreenshotBlurredBitmap = AFUtils.blurBitmap(adScreenshotSmallBitmap, (int) ((m_fBlurRadius + 9) / 10.0f));
					
					m_blurredImage = new BitmapDrawable(m_context.getResources(), adScreenshotBlurredBitmap);
				}
				else
					m_blurredImage = m_screenshotImage;
			}
		}
	}
	
	@Override
	public float getBlurRadius() {
		return m_fBlurRadius;
	}
	
	
	/* positioning */
	@Override
	protected void onSizeChanged(int newTotalWidth, int newTotalHeight, int prevTotalWidth, int prevTotalHeight) {

		// Set first so the next dispatchDraw can run even when no display metrics are found and
		// the full view size is used.
		m_bSizeKnown = true;
		
		int		windowTotalWidth = -1, windowTotalHeight = -1, maxDimension = -1;
		double	maxPixels = -1.0;
    			
		WindowManager		wm = null;
		Display				display = null;
		DisplayMetrics		metrics = null;
		
		if (m_context != null) {
			
			// The window, display and metrics lookups are each null-checked; if any step fails,
			// the width and height stay at -1 and the centering step below is skipped.
			wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
    		if (wm != null) {
    			display = wm.getDefaultDisplay();
    			if (display != null) {
    				metrics = new DisplayMetrics();
    				display.getMetrics(metrics);
    				
    				// the drawing width shrinks from 90% to 60% of the screen width as width * dpi grows
    				maxPixels = metrics.widthPixels * metrics.densityDpi;
    				// Example: 1080 px wide at 480 dpi gives 518400, clamped to 192000, so the
    				// factor is 0.9 - 0.3 = 0.6 and the banner is 648 x 324; 480 px at 240 dpi
    				// gives 115200, a factor of 0.9, and 432 x 216.
    				if (maxPixels < 115200.0) maxPixels = 115200.0; 
    				if (maxPixels > 192000.0) maxPixels = 192000.0; 
    				windowTotalWidth = (int) ((0.9 - (maxPixels - 115200.0) * 0.3 / 76800.0) * metrics.widthPixels);
    				windowTotalHeight = windowTotalWidth / 2;
        			
        			// maximum dimension for ad badge constraint
        			maxDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
        			// In portrait the longer side is scaled by 0.8; for 1080 x 1920 this gives
        			// 1536.
        			if (metrics.widthPixels < metrics.heightPixels)
            			maxDimension = (int) (maxDimension * 0.8);
    			}
    		}
		}
		
		m_nViewX = 0;
		m_nViewY = 0;
		// The drawing area starts as the whole view, and the total size is kept separately for the
		// background and the right-aligned button.
		m_nViewWidth = m_nTotalViewWidth = newTotalWidth;
		m_nViewHeight = m_nTotalViewHeight = newTotalHeight;
		m_nViewHeightForFrac = m_nViewHeight;
		
		// This first cap uses the full view width and only serves to limit the window height for
		// the _ge type on the next lines.
		if ((getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_gm) || (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge))
			if (m_nViewHeightForFrac > (m_nViewWidth / 2)) m_nViewHeightForFrac = m_nViewWidth / 2;
			
		if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge)
			if (windowTotalHeight > m_nViewHeightForFrac) windowTotalHeight = m_nViewHeightForFrac;
		
		// The area is narrowed and centered only on axes where the view is larger than the
		// computed window; a smaller view keeps its own size.
		if ((windowTotalWidth > 0) && (windowTotalHeight > 0)) {
    		if (m_nViewWidth > windowTotalWidth) {
        		m_nViewX = (m_nViewWidth - windowTotalWidth) / 2;
        		m_nViewWidth = windowTotalWidth;
    		}
        	if (m_nViewHeight > windowTotalHeight) {
        		m_nViewY = (m_nViewHeight - windowTotalHeight) / 2;
        		m_nViewHeight = windowTotalHeight;
        	}
		}
		
		af_Log.d(CLASS_TAG, "view changed to " + m_nViewX + "," + m_nViewY + " " + newTotalWidth + " x " + newTotalHeight);
		
		// Recomputed because m_nViewWidth and m_nViewHeight may have shrunk above; the same
		// half-width cap applies again.
		m_nViewHeightForFrac = m_nViewHeight;
		
		if ((getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_gm) || (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge))
			if (m_nViewHeightForFrac > (m_nViewWidth / 2)) m_nViewHeightForFrac = m_nViewWidth / 2;
		
		// calculate font sizes

		int			iconWidth, iconHeight, textBlockHeight, textBlockWidth, fontSize;
		
		// The icon aspect ratio here only feeds a width that is not read later; a missing icon
		// falls back to 1:1 to avoid dividing by zero.
		if (m_iconImage != null) {
			iconWidth = m_iconImage.getBitmap().getWidth();
			iconHeight = m_iconImage.getBitmap().getHeight();
		}
		else {
			iconWidth = 1;
			iconHeight = 1;
		}
		
		// Example: a fraction height of 200 gives a text block of 150, a title size of (int)(150 *
		// 0.32 * 14 / 11) = 61 and a tagline size of 39; both are clamped to 8..90.
		textBlockHeight = (int) (m_nViewHeightForFrac * m_fTextHeightFraction);
		textBlockWidth = iconWidth * textBlockHeight / iconHeight;
		
		// app name
		fontSize = (int) (textBlockHeight * 0.32 * 14.0f / 11.0f);
		if (fontSize < 8) fontSize = 8;
		if (fontSize > 90) fontSize = 90;
		
		m_appNameTextPaint.setTextSize(fontSize);
		
		// app details
		fontSize = (int) (textBlockHeight * 0.24 * 12.0f / 11.0f);
		if (fontSize < 8) fontSize = 8;
		if (fontSize > 90) fontSize = 90;
		
		m_appDetailsTextPaint.setTextSize(fontSize);
				
		// action button
		
		if (m_iconImage != null) {
			iconWidth = m_iconImage.getBitmap().getWidth();
			iconHeight = m_iconImage.getBitmap().getHeight();
		}
		else {
			iconWidth = 1;
			iconHeight = 1;
		}
		
		int			textWidth = 0, textHeight = 0, maxTextWidth, textCenterBlockWidth;
		float		maxFontSize;
		
		// Example: a fraction height of 200 gives 144, so the start size is (int)(144 * 0.4) = 57,
		// clamped to 8..150. The shrink ceiling is (int)(144 * 0.24 * 12 / 11) = 37.
		textCenterBlockWidth = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
		textBlockWidth = iconWidth * textCenterBlockWidth / iconHeight;
		maxTextWidth = (int) (m_nViewWidth * 0.5);
		
		fontSize = (int) (textCenterBlockWidth * 0.4);
		
		if (fontSize < 8) fontSize = 8;
		if (fontSize > 150) fontSize = 150;
		
		// Sizing uses the generic button text even though dispatchDraw may show the free-price
		// text instead.
		CharSequence	actionButtonText = AFUtils.getActionButtonText();
		maxFontSize = fontSize;
		if (maxFontSize > (int) (textCenterBlockWidth * 0.24 * 12.0f / 11.0f)) maxFontSize = (int) (textCenterBlockWidth * 0.24 * 12.0f / 11.0f);
		
		// The first pass measures at the full start size; if that fails, the next size tried is
		// maxFontSize - 0.5, so the size jumps, e.g. from 57 to 36.5.
		m_actionButtonTextPaint.setTextSize(fontSize);
		
		// shrink the action button text until it fits
		do {
			textWidth = (int) m_actionButtonTextPaint.measureText(actionButtonText.toString());
			textHeight = AFUtils.getTextHeight(actionButtonText, m_actionButtonTextPaint, maxTextWidth);
			// To fit, the text must be narrower than 80% of half the view width and lower than 60%
			// of the start size; the height bound stays fixed while the font shrinks.
			if ((textWidth < (int) (maxTextWidth * 0.8)) && (textHeight < (int) (fontSize * 0.6)))
				break;
			
			maxFontSize -= 0.5f;
			// Stops once the size would reach zero, so text that never fits cannot loop forever.
			if (maxFontSize <= 0.0f)
				break;
			
			m_actionButtonTextPaint.setTextSize(maxFontSize);
		} while (true);
		
		// ad badge
		
		if ((maxDimension > 0) && (m_nViewWidth > 0)) {
			// Example: 1536 * 0.075 / 648 ≈ 0.178, capped at 0.175, so the badge is 0.175 of the
			// drawing width.
			m_fAdBadgeWidthFraction = maxDimension * 0.075f / m_nViewWidth;
			if (m_fAdBadgeWidthFraction > 0.35f / 2.0f) m_fAdBadgeWidthFraction = 0.35f / 2.0f;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Pressing sets the pushed look at once; release or cancel restores it, and only a release
		// counts as a click.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setActionButtonState(true);
		if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			setActionButtonState(false);
			
			if (event.getAction() == MotionEvent.ACTION_UP)
				performClick();
		}
		
		// Returning true claims the gesture, so the view keeps getting the move, up and cancel
		// events that follow the down.
		return true;
	}
	
	@Override
	public boolean performClick() {
		af_Log.d(CLASS_TAG, "sashimi view tapped");
		
		// The ad click is reported before the superclass runs its own click handling.
		onActionButtonClicked();
		
		return super.performClick();
	}
	
	void setActionButtonState(final boolean pushed) {
		
		((Activity) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_bActionButtonPushed = pushed;
		
				// this will force redraw
				invalidate();
			}
		});
	}
	
	void onActionButtonClicked() {
		onAdClicked();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Any missing size, asset or a recycled icon skips the whole frame rather than drawing a
		// partial ad.
		if (m_bSizeKnown == false) return;
		if (m_bFinished) return;
		if (m_iconImage == null) return;
		if (m_roundMaskImage == null) return;
		if (m_adBadgeImage == null) return;
		if (m_iconImage.getBitmap().isRecycled()) return;
		
		// The background fills the full view, not just the centered area, so the margins share its
		// color.
		canvas.drawRect(new RectF(0, 0, m_nTotalViewWidth, m_nTotalViewHeight), m_backgroundPaint);

		// draw app icon
        
		int				iconWidth, iconHeight, textBlockHeight, textBlockWidth, iconOffsetX, iconOffsetY;
		
		iconWidth = m_iconImage.getBitmap().getWidth();
		iconHeight = m_iconImage.getBitmap().getHeight();
		
		// Example: with a fraction height of 200 the icon box is 144 tall, with width set by the
		// icon's aspect ratio; it is vertically centered in the drawing area, offset by m_nViewY.
		textBlockHeight = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
		textBlockWidth = iconWidth * textBlockHeight / iconHeight;
		// The left inset is 3.5% of the full view width, e.g. 25 px for 720.
		iconOffsetX = (int) (m_nTotalViewWidth * 0.035);
		iconOffsetY = m_nViewY+(int) (m_nViewHeight * 0.5 - textBlockHeight / 2);
		
		if (textBlockWidth / 200 < 1) {
		}
		
		m_iconImage.setBounds(iconOffsetX, iconOffsetY, iconOffsetX+textBlockWidth, iconOffsetY+textBlockHeight);
		m_iconImage.draw(canvas);
        
        // draw action button
		
		int				textX, textY, textWidth = 0, textHeight = 0, textPadding = 0, textCenterBlockWidth;

		iconWidth = m_iconImage.getBitmap().getWidth();
		iconHeight = m_iconImage.getBitmap().getHeight();
		textCenterBlockWidth = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
		textBlockWidth = iconWidth * textCenterBlockWidth / iconHeight;
		
		CharSequence	actionButtonText = null;
		if (isFree() == true)
			actionButtonText = AFUtils.getFreePriceText();
		else
			actionButtonText = AFUtils.getActionButtonText();
		
		StaticLayout	actionButtonLayout = new StaticLayout(actionButtonText, m_actionButtonTextPaint, m_nTotalViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		textWidth = (int) actionButtonLayout.getLineWidth(0);
		
		// The button is the text width plus a 2% padding split evenly on both sides (see textX
		// below); its height is 60% of the icon box, at least 8.
		textPadding = (int) (m_nTotalViewWidth * 0.02);
		textWidth += textPadding;
		textHeight = (int) (textCenterBlockWidth * 0.6);
		if (textWidth < 0) textWidth = 0;
		if (textHeight < 8) textHeight = 8;
		
		// draw action button's background
		
		int				actionButtonOffsetX, actionButtonOffsetY, actionButtonWidth, actionButtonHeight, iconR; 
		RectF			actionButtonRect;
		
		actionButtonWidth = textWidth;
		actionButtonHeight = textHeight;
		// Right-aligned with a 1% margin and vertically centered on the full view height; the
		// corner radius is 20% of the button height.
		actionButtonOffsetX = m_nTotalViewWidth - (int) (m_nTotalViewWidth * 0.01) - actionButtonWidth;
		actionButtonOffsetY = m_nTotalViewHeight / 2 - actionButtonHeight / 2;
		iconR = (int) (actionButtonHeight * 0.2);
		actionButtonRect = new RectF(actionButtonOffsetX, actionButtonOffsetY, actionButtonOffsetX + actionButtonWidth, actionButtonOffsetY + actionButtonHeight);
		
		if (m_bActionButtonPushed)
			canvas.drawRoundRect(actionButtonRect, iconR, iconR, m_actionButtonPushedPaint);
		else
			canvas.drawRoundRect(actionButtonRect, iconR, iconR, m_actionButtonNormalPaint);
		
		textX = (int) (textPadding * 0.5) + actionButtonOffsetX;
		// Centers the text layout vertically inside the button; the translate is undone by restore
		// so later drawing uses unshifted coordinates.
		textY = (actionButtonHeight - actionButtonLayout.getHeight()) / 2 + actionButtonOffsetY;
		
		canvas.save();
		
		canvas.translate(textX, textY);
		actionButtonLayout.draw(canvas);
		
		canvas.restore();

		// app name text
		
		textX = iconOffsetX + textBlockWidth + (int) (m_nTotalViewWidth * 0.025);
		FontMetrics		fontMetrics = m_appNameTextPaint.getFontMetrics();
		textY = iconOffsetY - m_nViewHeight * 0;
		// full-width on device, leaving a bit of margin on the right side
		textWidth = (int) (m_nTotalViewWidth - m_nTotalViewWidth * 0.025 - textX);
		if (textWidth < 0) textWidth = 0;

		String			titleText = getTitleText().toString();
		StaticLayout	titleLayout = null;
		
		do {
			// While the layout wraps, the text is cut to the end of its second line, trimmed, cut
			// back to the last space and given "..." and then laid out again. A text with no space
			// stops the loop and is drawn untruncated.
			titleLayout = new StaticLayout(titleText, m_appNameTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			if (titleLayout.getLineCount() > 1) {
				// multi-line (should always be 1 line)
				String		newString = titleText.substring(0, titleLayout.getLineEnd(1)).trim();
				int			i = newString.lastIndexOf(' ');
				if (i == -1) {
					// sanity check - continuing the loop without reducing titleText would lead to an endless loop
					break;
				}
				titleText = newString.substring(0, i);
				titleText += "...";
			}
		} while (titleLayout.getLineCount() > 1); 

		// The baseline is the icon top plus the font size minus the font's bottom extent, so the
		// title's descenders stay within the icon box.
		canvas.drawText(titleText, textX, textY + m_appNameTextPaint.getTextSize() - fontMetrics.bottom, m_appNameTextPaint);

		// app details text
		
		textX = iconOffsetX + textBlockWidth + (int) (m_nTotalViewWidth * 0.025);
		// leaving a bit of margin before the action button
		textWidth = actionButtonOffsetX - (int) (m_nTotalViewWidth * 0.01) - textX;
		if (textWidth < 0) textWidth = 0;
		
		String			taglineText = getTaglineText().toString();
		StaticLayout	taglineLayout = null;
		
		// Same truncation loop as the title, applied at the tagline width.
		do {
			taglineLayout = new StaticLayout(taglineText, m_appDetailsTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			if (taglineLayout.getLineCount() > 1) {
				// multi-line (should always be 1 line)
				String		newString = taglineText.substring(0, taglineLayout.getLineEnd(1)).trim();
				int			i = newString.lastIndexOf(' ');
				if (i == -1) {
					// sanity check - continuing the loop without reducing taglineText would lead to an endless loop
					break;
				}
				taglineText = newString.substring(0, i);
				taglineText += "...";
			}
		} while (taglineLayout.getLineCount() > 1); 

		// Drawing uses 20 px more than the fitted width so the truncated text keeps to one line
		// when drawn.
		StaticLayout	appDetailsLayout = new StaticLayout(taglineText, m_appDetailsTextPaint, textWidth + 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

		// Bottom-aligns the tagline with the icon box: the layout's top sits at the box height
		// minus its own height.
		textY = textBlockHeight - appDetailsLayout.getHeight();
		
		canvas.save();
		canvas.translate(textX, iconOffsetY + textY);
		appDetailsLayout.draw(canvas);
		canvas.restore();
		
	    // calculate ad badge rect
		int				adRectOffsetX, adRectOffsetY, adRectWidth, adRectHeight, adBadgeOffsetX, adBadgeOffsetY, adBadgeWidth, adBadgeHeight, adBadgeImageWidth, adBadgeImageHeight;
		
		// The badge sits right after the title's laid-out first line plus a 1% gap, aligned with
		// the icon top; textX here equals the title's start.
		textWidth = (int) titleLayout.getLineWidth(0);
		adRectOffsetX = textX + textWidth + (int) (m_nTotalViewWidth * 0.01);
		adRectOffsetY = iconOffsetY;
		
		adBadgeImageWidth = m_adBadgeImage.getBitmap().getWidth();
		adBadgeImageHeight = m_adBadgeImage.getBitmap().getHeight();
		
		// The badge width comes from m_fAdBadgeWidthFraction of the drawing width, and its height
		// keeps the bitmap's aspect ratio, e.g. 0.175 * 648 = 113 px wide.
		adBadgeWidth = (int) (m_nViewWidth * m_fAdBadgeWidthFraction);
		adBadgeHeight = adBadgeImageHeight * adBadgeWidth / adBadgeImageWidth;
		
		adRectWidth = adBadgeWidth;
		adRectHeight = adBadgeHeight;
		
		adBadgeOffsetX = adRectOffsetX;
		adBadgeOffsetY = adRectOffsetY;
		
		// A null source rect draws the whole badge bitmap scaled into the destination rect, with
		// the paint's filtering smoothing the scale.
		canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, new Rect(adBadgeOffsetX, adBadgeOffsetY, adBadgeOffsetX + adRectWidth, adBadgeOffsetY + adRectHeight), m_adBadgePaint);
	}
}
