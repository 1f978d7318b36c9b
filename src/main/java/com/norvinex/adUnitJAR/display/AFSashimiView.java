/*
 * Draws a flat ad unit on a Canvas: an app icon, name, category, tagline, a call-to-action button,
 * an ad badge and an angled price banner. For the _ge type it also draws a strip above the
 * content, showing a blurred screenshot backdrop with the screenshot set inside a device frame.
 * onAssetsReceived turns incoming bitmaps into drawables: a masked icon, an edge-fixed screenshot
 * and a blurred copy. onSizeChanged fits a content rectangle into the view and sizes the text, and
 * dispatchDraw reads both sets of fields, drawing nothing until the size is known and the assets
 * are in place. The style and color setters only change the shared Paint objects that the next
 * draw uses; touches toggle the button's pushed look and a tap forwards to onAdClicked, while
 * finish recycles the icon and stops drawing.
 */
package com.norvinex.adUnitJAR.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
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

/**
 * The layout fields come in two groups: m_nTotalViewWidth/Height hold the whole view, while
 * m_nViewX/Y/Width/Height hold the content rectangle that onSizeChanged fits inside it.
 * dispatchDraw positions elements against both.
 */
public class AFSashimiView extends AFAdSDKSashimiView {

    static final String CLASS_TAG = "AFAdSDK.AFSashimiView";

    /**
     * Written only through setActionButtonState; dispatchDraw picks the pushed or normal button
     * paint from it.
     */
    boolean m_bActionButtonPushed;
    /**
     * Taken from the raw screenshot's dimensions; it selects which backdrop branch dispatchDraw
     * uses for the _ge type.
     */
    boolean m_bAdIsLandscape;
    /**
     * Once finish sets this, dispatchDraw returns before touching any bitmap.
     */
    boolean m_bFinished;
    /**
     * False until the first onSizeChanged; until then the layout fields are zero, so dispatchDraw
     * returns early.
     */
    boolean m_bSizeKnown;
    /**
     * Blurred copy of the screenshot, built by onAssetsReceived or setBlurRadius. When the radius
     * is zero or below, it is the screenshot drawable itself.
     */
    BitmapDrawable m_blurredImage;
    BitmapDrawable m_deviceImage;
    /**
     * Stored in setBlurRadius units; each blur call converts it to a pixel radius at the subsample
     * size before blurring.
     */
    float m_fBlurRadius = 30.0f;
    BitmapDrawable m_iconImage;
    /**
     * The full size passed to onSizeChanged, before any shrinking or centering.
     */
    int m_nTotalViewHeight;
    int m_nTotalViewWidth;
    /**
     * Content height after onSizeChanged caps it; m_nViewY is the space left above it.
     */
    int m_nViewHeight;
    /**
     * The height that the icon, font and button proportions are taken from. For gm and ge it is
     * capped at half the content width, so a tall view does not enlarge them.
     */
    int m_nViewHeightForFrac;
    int m_nViewWidth;
    int m_nViewX;
    int m_nViewY;
    /**
     * Multiplied onto the icon; dispatchDraw also refuses to draw while it is null.
     */
    BitmapDrawable m_roundMaskImage;
    BitmapDrawable m_screenshotImage;
    final float m_fIconHeightFraction = 0.72f;
    final float m_fTextHeightFraction = 0.75f;
    /**
     * Badge width as a share of the content width. It keeps 0.125 until onSizeChanged can read
     * display metrics, which then set it to at most 0.175.
     */
    float m_fAdBadgeWidthFraction = 0.125f;
    Context m_context;
    /**
     * Starts as the light mode that the constructor's colors match, so setStyleMode sees a real
     * change only when a different mode is passed.
     */
    AFAdSDKSashimiStyleMode m_styleMode;
    Paint m_backgroundPaint;
    Paint m_appPriceBackgroundPaint;
    Paint m_actionButtonNormalPaint;
    Paint m_actionButtonPushedPaint;
    TextPaint m_appNameTextPaint;
    TextPaint m_appCategoryTextPaint;
    TextPaint m_appDetailsTextPaint;
    TextPaint m_appPriceTextPaint;
    Paint m_appIconBorderPaint;
    Paint m_adBadgePaint;
    Paint m_blurOverlayPaint;
    TextPaint m_actionButtonTextPaint;
    /**
     * Swapped between its dark and light variants by setStyleMode so it contrasts with the
     * background.
     */
    BitmapDrawable m_adBadgeImage;
    /**
     * Each typeface may be null when loading fails; the paints that use it then keep the default
     * typeface.
     */
    Typeface m_normalTypeface;
    Typeface m_boldTypeface;
    Typeface m_blackTypeface;

    public AFSashimiView(String szPublisherID, Context context, Ad ad,
            AFAdSizeProvider sizeProvider) {
        super(szPublisherID, context, ad, sizeProvider);

        // Holds the context for resources, assets and the window service; setActionButtonState
        // also casts it to Activity.
        m_context = context;

        m_styleMode = AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight;

        m_backgroundPaint = new Paint();
        m_backgroundPaint.setColor(0xffffffff);

        m_appPriceBackgroundPaint = new Paint();
        m_appPriceBackgroundPaint.setColor(0xffb3c833);
        m_appPriceBackgroundPaint.setAntiAlias(true);

        m_actionButtonNormalPaint = new Paint();
        m_actionButtonNormalPaint.setColor(0xffb3c833);
        m_actionButtonNormalPaint.setAntiAlias(true);

        m_actionButtonPushedPaint = new Paint();
        m_actionButtonPushedPaint.setColor(0xff939812);
        m_actionButtonPushedPaint.setAntiAlias(true);

        m_appNameTextPaint = new TextPaint();
        m_appNameTextPaint.setColor(0xff474747);
        m_appNameTextPaint.setAntiAlias(true);

        m_appCategoryTextPaint = new TextPaint();
        m_appCategoryTextPaint.setColor(0xffacacac);
        m_appCategoryTextPaint.setAntiAlias(true);

        m_appDetailsTextPaint = new TextPaint();
        m_appDetailsTextPaint.setColor(0xff474747);
        m_appDetailsTextPaint.setAntiAlias(true);

        m_appPriceTextPaint = new TextPaint();
        m_appPriceTextPaint.setColor(0xffffffff);
        // Center alignment lets dispatchDraw draw the price at x = 0, the middle of the rotated
        // banner.
        m_appPriceTextPaint.setTextAlign(Align.CENTER);
        m_appPriceTextPaint.setAntiAlias(true);

        m_appIconBorderPaint = new Paint();
        // Fully transparent in the light palette; setStyleMode and setIconBorderColor replace it.
        m_appIconBorderPaint.setColor(0x00000000);
        m_appIconBorderPaint.setAntiAlias(true);

        m_adBadgePaint = new Paint();
        m_adBadgePaint.setColor(0xffffffff);
        m_adBadgePaint.setAntiAlias(true);
        // Filtering smooths the badge bitmap, which is drawn scaled to a fraction of the content
        // width.
        m_adBadgePaint.setFilterBitmap(true);
        
        m_blurOverlayPaint = new Paint();
        // Translucent white wash drawn over the blurred backdrop in light mode; dark mode swaps it
        // for translucent black.
        m_blurOverlayPaint.setColor(0x2cffffff);

        m_actionButtonTextPaint = new TextPaint();
        m_actionButtonTextPaint.setColor(0xffffffff);
        m_actionButtonTextPaint.setAntiAlias(true);

        // The dark badge goes with the default light background.
        m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgedark.png");

        m_normalTypeface = AFUtils.loadStaticTypeface(m_context, "affont.ttf");
        m_boldTypeface = AFUtils.loadStaticTypeface(m_context, "affontbold.ttf");
        m_blackTypeface = AFUtils.loadStaticTypeface(m_context, "affontblack.ttf");
        
        // Each font is applied only if it loaded, so a missing font file leaves those paints on
        // the system typeface.
        if (m_normalTypeface != null) {
       		m_appCategoryTextPaint.setTypeface(m_normalTypeface);
       		m_appDetailsTextPaint.setTypeface(m_normalTypeface);
        }
        if (m_boldTypeface != null) {
        	m_appNameTextPaint.setTypeface(m_boldTypeface);
        	m_actionButtonTextPaint.setTypeface(m_boldTypeface);
        }
        if (m_blackTypeface != null) {
       		m_appPriceTextPaint.setTypeface(m_blackTypeface);
        }
    }

    /**
     * Called when assets are received.  One or both may be null.
     * 
     * @param iconImage app icon as a Bitmap
     * @param screenshotImage app screenshot as a Bitmap
     */
    @Override
    public void onAssetsReceived(Bitmap iconImage, Bitmap screenshotImage) {
        
        // A null icon falls back to a bundled default, so d is non-null below as long as that
        // asset loads.
        BitmapDrawable d = null;
        if (iconImage != null) {
            d = new BitmapDrawable(m_context.getResources(), iconImage);
        } else {
            d = AFUtils.loadStaticBitmap(m_context, "default_icon.png");
        }

       // Loaded on every call, and never loaded anywhere else, so no drawing happens before assets
       // arrive.
       m_roundMaskImage = AFUtils.loadStaticBitmap(m_context, "round_mask.png");
       // Masks the icon into shape by multiplying it with the mask. Catching Error as well as
       // Exception means an OutOfMemoryError also falls back to the unmasked icon.
       try {
           m_iconImage = new BitmapDrawable(m_context.getResources(), multiplyBitmaps(d.getBitmap(), m_roundMaskImage.getBitmap()));
        } catch (Error err) {
            af_Log.e(CLASS_TAG, "error in fixBitmapEdges: " + err.toString());
            m_iconImage = null;
        } catch (Exception ex) {
            af_Log.e(CLASS_TAG, "exception in fixBitmapEdges: " + ex.toString());
            m_iconImage = null;
        }
        // Guarantees an icon after a failed masking step, which dispatchDraw requires.
        if (m_iconImage == null) {
            m_iconImage = d;
        }
        if (screenshotImage != null) {
            try {
                // Edge fixing can fail the same way; the raw bitmap is then wrapped instead.
                m_screenshotImage = new BitmapDrawable(m_context.getResources(), AFUtils.fixBitmapEdges(screenshotImage));
            } catch (Error err) {
                af_Log.e(CLASS_TAG, "error in fixBitmapEdges: " + err.toString());
                m_screenshotImage = null;
            } catch (Exception ex) {
                af_Log.e(CLASS_TAG, "exception in fixBitmapEdges: " + ex.toString());
                m_screenshotImage = null;
            }
            if (m_screenshotImage == null) {
                m_screenshotImage = new BitmapDrawable(m_context.getResources(), screenshotImage);
            }
        } else {
            // With no screenshot, a bundled image stands in so the backdrop and blur still have a
            // source.
            m_screenshotImage = AFUtils.loadStaticBitmap(m_context, "default_screenshot.jpeg");
        }
        // Filtering matters because dispatchDraw scales the screenshot to many sizes.
        m_screenshotImage.setFilterBitmap(true);
        m_screenshotImage.setAntiAlias(true);
        // Only a strictly wider bitmap counts as landscape. A 1280x720 screenshot is landscape, a
        // square one is not, and the default image counts as portrait.
        if (screenshotImage != null) {
            m_bAdIsLandscape = screenshotImage.getWidth() > screenshotImage.getHeight();
        } else {
            m_bAdIsLandscape = false;
        }
        
        // The radius is scaled to the 50x50 subsample: (30 + 14) / 15 truncates to 2.
        if (m_screenshotImage != null) {
        	// Shrinks to a 50x50 square whatever the aspect, so blurring is cheap; dispatchDraw
        	// later stretches the result over the view, which also enlarges the blur.
        	Bitmap subsampled = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 50, 50, true);
        	int nRadius = (int) ((m_fBlurRadius + 14.0f) / 15.0f);
        	Bitmap blackAndWhiteMask = AFUtils.blurBitmap(subsampled, nRadius);
        	m_blurredImage = new BitmapDrawable(m_context.getResources(), blackAndWhiteMask);
    		// The device frame is loaded only here and is needed only by the _ge backdrop.
    		m_deviceImage = AFUtils.loadStaticBitmap(m_context, "phone_front.png");
        }
        
        // The base class call comes last, after every field above has been assigned.
        super.onAssetsReceived(iconImage, screenshotImage);
    }

    /**
     * this method is called when the ad view is no longer needed.  It recycles bitmaps to help with the garbage collection
     */
    @Override
    public void finish() {
        // The flag is set first so any later draw returns at once. dispatchDraw also checks
        // isRecycled as a second guard, because only the icon bitmap is recycled here.
        m_bFinished = true;
        if (m_iconImage != null) {
            af_Log.d(CLASS_TAG, "recycle sashimi bitmaps");
            ((BitmapDrawable) m_iconImage).getBitmap().recycle();
            m_iconImage = null;  
        }
    }

    /**
     * This gets the "style mode" of the ad view.  The default is AFAdSDKSashimiMinimalStyleModeLight
     */
    @Override
    public AFAdSDKSashimiStyleMode getStyleMode() {
        return m_styleMode;
    }

    @Override
    public void setStyleMode(AFAdSDKSashimiStyleMode styleMode) {
        // Nothing changes when the mode is the same. The dark mode loads the dark palette; any
        // other mode resets the light palette and drops the border color filter.
        if (m_styleMode != styleMode) {
            
            m_styleMode = styleMode;
            if (m_styleMode == AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeDark) {
                m_backgroundPaint.setColor(0xff474747);
                
                m_appNameTextPaint.setColor(0xffffffff);
                m_appCategoryTextPaint.setColor(0xffacacac);
                m_appDetailsTextPaint.setColor(0xffffffff);

                m_appPriceBackgroundPaint.setColor(0xffb3c833);
                m_appPriceTextPaint.setColor(0xffffffff);

                m_actionButtonNormalPaint.setColor(0xffb3c833);
                m_actionButtonPushedPaint.setColor(0xff939812);
                
                m_appIconBorderPaint.setColor(0x88000000);
                // A lighting filter with this multiplier is applied to the border paint in dark
                // mode only.
                m_appIconBorderPaint.setColorFilter(new LightingColorFilter(0x88000000, 0x01));

                m_blurOverlayPaint.setColor(0x2c000000);
                
                // The light badge goes on the dark background.
                m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgelight.png");

            } else {
                m_backgroundPaint.setColor(0xffffffff);

                m_appNameTextPaint.setColor(0xff474747);
                m_appCategoryTextPaint.setColor(0xffacacac);
                m_appDetailsTextPaint.setColor(0xff474747);

                m_appPriceBackgroundPaint.setColor(0xffb3c833);
                m_appPriceTextPaint.setColor(0xffffffff);

                m_actionButtonNormalPaint.setColor(0xffb3c833);
                m_actionButtonPushedPaint.setColor(0xff939812);

                m_appIconBorderPaint.setColor(0x00000000);
                m_appIconBorderPaint.setColorFilter(null);

                m_blurOverlayPaint.setColor(0x2cffffff);
                
                m_adBadgeImage = AFUtils.loadStaticBitmap(m_context, "adbadgedark.png");
            }
        }
    }

    @Override
    public int getContentBackgroundColor() {
        // The same paint fills the content area and the thin border strips around the _ge
        // backdrop.
        return m_backgroundPaint.getColor();
    }

    @Override
    public void setContentBackgroundColor(int color) {
        m_backgroundPaint.setColor(color);
    }

    @Override
    public int getTitleTextColor() {
        return m_appNameTextPaint.getColor();
    }

    @Override
    public void setTitleTextColor(int color) {
        m_appNameTextPaint.setColor(color);
    }

    @Override
    public int getCategoryTextColor() {
        return m_appCategoryTextPaint.getColor();
    }

    @Override
    public void setCategoryTextColor(int color) {
        m_appCategoryTextPaint.setColor(color);
    }

    @Override
    public int getTaglineTextColor() {
        return m_appDetailsTextPaint.getColor();
    }

    @Override
    public void setTaglineTextColor(int color) {
        m_appDetailsTextPaint.setColor(color);
    }

    @Override
    public int getPriceTextColor() {
        return m_appPriceTextPaint.getColor();
    }

    @Override
    public void setPriceTextColor(int color) {
        m_appPriceTextPaint.setColor(color);
    }

    @Override
    public int getPriceBackgroundColor() {
        return m_appPriceBackgroundPaint.getColor();
    }

    @Override
    public void setPriceBackgroundColor(int color) {
        m_appPriceBackgroundPaint.setColor(color);
    }

    @Override
    public int getCallToActionButtonColor(boolean pushed) {
        // The pushed and normal states have separate paints; dispatchDraw picks one from
        // m_bActionButtonPushed.
        return pushed ? m_actionButtonPushedPaint.getColor() : m_actionButtonNormalPaint.getColor();
    }

    @Override
    public void setCallToActionButtonColor(boolean pushed, int color) {
        if (pushed) {
            m_actionButtonPushedPaint.setColor(color);
        } else {
            m_actionButtonNormalPaint.setColor(color);
        }
    }

    @Override
    public int getIconBorderColor() {
        return m_appIconBorderPaint.getColor();
    }

    @Override
    public void setIconBorderColor(int color) {
        m_appIconBorderPaint.setColor(color);
        // Besides the color, a lighting filter is installed with the color as multiplier and 1 as
        // the added term.
        m_appIconBorderPaint.setColorFilter(new LightingColorFilter(color, 0x01));
    }

    @Override
    public int getBlurOverlayColor() {
        return 0x4cffffff;
    }

    @Override
    public void setBlurOverlayColor(int color) {
       
    }
    
    @Override
    public float getBlurRadius() {
        return m_fBlurRadius;
    }
    
    @Override
    public void setBlurRadius(float fBlurRadius) {
        // Acts only when the value differs. If no screenshot has arrived yet, the value is just
        // stored and onAssetsReceived blurs with it later.
        if (m_fBlurRadius < fBlurRadius || m_fBlurRadius > fBlurRadius) {
            m_fBlurRadius = fBlurRadius;
            if (m_screenshotImage != null) {
                if (m_fBlurRadius > 0.0f) {
                    // Shrinks to 100x100 before blurring, the subsample size used on this path.
                    Bitmap subsampled = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 100, 100, true);
                    // Scales the radius to the 100x100 subsample: (9 + 30) / 10 = 3.9, which
                    // truncates to 3, and a radius of 5 gives 1.4, which truncates to 1.
                    int nRadius = (int) ((9.0f + m_fBlurRadius) / 10.0f);
                    Bitmap blurred = AFUtils.blurBitmap(subsampled, nRadius);
                    m_blurredImage = new BitmapDrawable(m_context.getResources(), blurred);
                } else {
                    // A radius of zero or below shows the sharp screenshot as the backdrop.
                    m_blurredImage = m_screenshotImage;
                }
            }
        }
    }

    void onActionButtonClicked() {
        // Forwards to the base class onAdClicked; reached through performClick.
        onAdClicked();
    }
    
    @Override 
    protected void onSizeChanged(int viewWidth, int viewHeight, int oldWidth, int oldHeight) {
        
        // From here on, dispatchDraw is allowed to draw.
        m_bSizeKnown = true;
        
        int nScreenWidth;
        int nScreenHeight;
        int nMaxDimension;

        WindowManager wm;
        Display display;
        // Reads the display metrics to limit the ad's size. Without them all three limits stay -1,
        // so the content rectangle is the whole view and the badge fraction keeps its previous
        // value.
        if (m_context != null
                && (wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)) != null
                && (display = wm.getDefaultDisplay()) != null) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            // the ad gets a smaller share of the screen width on denser/wider screens
            double r = dm.widthPixels * dm.densityDpi;
            // Clamps r to [115200, 192000], so the width share slides linearly from 0.9 down to
            // 0.6. For example, a 480-pixel-wide screen at 240 dpi gives 0.9 * 480 = 432, and a
            // 720-pixel-wide screen at 320 dpi clamps to 0.6 * 720 = 432.
            if (r < 115200.0) {
                r = 115200.0;
            }
            if (r > 192000.0) {
                r = 192000.0;
            }
            nScreenWidth = (int) ((0.9 - (r - 115200.0) * 0.3 / 76800.0) * dm.widthPixels); 

            // A 432-pixel width gives a height of 192 for _ge (432 / 2.25) and 216 for other
            // types.
            if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
                nScreenHeight = (int) (nScreenWidth / 2.25);
            } else {
                nScreenHeight = nScreenWidth / 2; 
            }

            // Uses the longer side, reduced by 20% in portrait; 720x1280 gives 1280 * 0.8 = 1024.
            nMaxDimension = Math.max(dm.widthPixels, dm.heightPixels);
            if (dm.widthPixels < dm.heightPixels) {
                nMaxDimension = (int) (nMaxDimension * 0.8);
            }
        } else {
            nMaxDimension = -1;
            nScreenHeight = -1;
            nScreenWidth = -1;
        }

        m_nViewX = 0;
        m_nViewY = 0;

        m_nViewWidth = viewWidth;
        m_nViewHeight = viewHeight;

        m_nTotalViewWidth = viewWidth;
        m_nTotalViewHeight = viewHeight;
        
        // This first pass uses the raw view size and only serves to cap the _ge height; it is
        // recomputed below from the placed rectangle.
        m_nViewHeightForFrac = m_nViewHeight;
        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_gm || getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
            if (m_nViewHeightForFrac > m_nViewWidth / 2) {
                m_nViewHeightForFrac = m_nViewWidth / 2;
            }
        }

        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
            if (nScreenHeight > m_nViewHeightForFrac) {
                nScreenHeight = m_nViewHeightForFrac;
            }
        }
        
        // Only shrinks, never enlarges. A view 720 wide with a limit of 432 becomes 432 wide at x
        // = 144, centered.
        if (nScreenWidth > 0 && nScreenHeight > 0) {
            if (m_nViewWidth > nScreenWidth) {
                m_nViewX = (m_nViewWidth - nScreenWidth) / 2;
                m_nViewWidth = nScreenWidth;
            }

            if (m_nViewHeight > nScreenHeight) {
                // _ge pushes the content to the bottom, leaving all the spare height above as the
                // backdrop strip. Other types center it vertically.
                if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
                    m_nViewY = (m_nViewHeight - nScreenHeight);
                    m_nViewHeight = nScreenHeight;
                } else {
                    m_nViewY = (m_nViewHeight - nScreenHeight) / 2;
                    m_nViewHeight = nScreenHeight;
                }
            }
        }

        af_Log.d(CLASS_TAG,  "view changed to " + m_nViewX + "," + m_nViewY + " " + viewWidth + " x " + viewHeight); 

        // This second value, taken from the placed rectangle, is what the fonts here and
        // dispatchDraw use.
        m_nViewHeightForFrac = m_nViewHeight;
        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_gm || getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
            if (m_nViewHeightForFrac > m_nViewWidth / 2) {
                m_nViewHeightForFrac = m_nViewWidth / 2;
            }
        }
        
        // The icon aspect defaults to 1/1, which keeps the division below from dividing by zero
        // when there is no icon.
        int nNumer = 1;
        int nDenom = 1;
        
        if (m_iconImage != null) {
            nNumer = ((BitmapDrawable) m_iconImage).getBitmap().getWidth();
            nDenom = ((BitmapDrawable) m_iconImage).getBitmap().getHeight();
        }

        // All sizes are clamped to 8..90. For frac = 216, the base height is 162, giving name 32,
        // category 25 and details 28.
        int nAppNameFontHeight = (int) (m_nViewHeightForFrac * 0.75f);
        int nAppNameFontWidth = nNumer * nAppNameFontHeight / nDenom;

        int nAppNameSize = (int) (nAppNameFontHeight * 0.16 * 14.0 / 11.0);
        if (nAppNameSize < 8) {
            nAppNameSize = 8;
        }
        if (nAppNameSize > 90) {
            nAppNameSize = 90;
        }
        m_appNameTextPaint.setTextSize(nAppNameSize);

        int nAppCategoryFontSize = (int) (nAppNameFontHeight * 0.16);
        if (nAppCategoryFontSize < 8) {
            nAppCategoryFontSize = 8;
        }
        if (nAppCategoryFontSize > 90) {
            nAppCategoryFontSize = 90;
        }
        m_appCategoryTextPaint.setTextSize(nAppCategoryFontSize);

        int nAppDetailsFontSize = (int) (nAppNameFontHeight * 0.16 * 12.0 / 11.0);
        if (nAppDetailsFontSize < 8) {
            nAppDetailsFontSize = 8;
        }
        if (nAppDetailsFontSize > 90) {
            nAppDetailsFontSize = 90;
        }
        m_appDetailsTextPaint.setTextSize(nAppDetailsFontSize);

        int nAppPriceFontSize;
        // With a custom font the price uses 18% of the base height, otherwise 20%; for a base of
        // 162 that is 29 or 32.
        if (m_normalTypeface != null) {
        	nAppPriceFontSize = (int) (nAppNameFontHeight * 0.18); // for type face
        } else {
        	nAppPriceFontSize = (int) (nAppNameFontHeight * 0.2);
        }
        // A _ge view at least 0.6 times as tall as it is wide halves the price font; dispatchDraw
        // shrinks that banner to match.
        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge && m_nTotalViewHeight >= m_nTotalViewWidth * 0.6) {
        	nAppPriceFontSize = nAppPriceFontSize / 2;
        }
        if (nAppPriceFontSize < 8) {
            nAppPriceFontSize = 8;
        }
        if (nAppPriceFontSize > 90) {
            nAppPriceFontSize = 90;
        }
        m_appPriceTextPaint.setTextSize(nAppPriceFontSize);

        nNumer = 1;
        nDenom = 1;
        if (m_iconImage != null) {
            nNumer = ((BitmapDrawable) m_iconImage).getBitmap().getWidth();
            nDenom = ((BitmapDrawable) m_iconImage).getBitmap().getHeight();
        }
        
        // Same 0.72 ratio as the icon height in dispatchDraw, so the button text is sized against
        // the same box.
        int nActionFontHeight = (int) (m_nViewHeightForFrac * 0.72f);
        int nActionFontWidth = nNumer * nActionFontHeight / nDenom;

        int nActionWidth = (int) (m_nViewWidth * 0.5);
        
        int nActionTextSize = (int) (nActionFontHeight * 0.4);
        if (nActionTextSize < 8) {
            nActionTextSize = 8;
        }
        if (nActionTextSize > 150) {
            nActionTextSize = 150;
        }
        CharSequence szButtonText = AFUtils.getActionButtonText();

        int nActionTextWidth = 0;
        int nActionTextHeight = 0;
        
        // The loop starts from the smaller of the clamped size and a details-like cap. For frac =
        // 216, the height is 155, the size 62 and the cap 27. The paint still starts at 62, so the
        // first failed check drops it straight to 26.5.
        float fActionTextSize = nActionTextSize;
        float fActionTextSizeMax = (int) (nActionFontHeight * 0.16 * 12.0 / 11.0);
        if (fActionTextSize > fActionTextSizeMax) {
            fActionTextSize = fActionTextSizeMax;
        }     
        m_actionButtonTextPaint.setTextSize(nActionTextSize);

        // shrink the button text until it fits inside the button
        do {
            // Exits once the text is narrower than 80% of the button and shorter than 60% of the
            // clamped size, or once the size reaches 0.5. Each failed pass takes off 0.5.
            nActionTextWidth = (int) m_actionButtonTextPaint.measureText(szButtonText.toString());
            nActionTextHeight = AFUtils.getTextHeight(szButtonText, m_actionButtonTextPaint, nActionWidth);
            if (nActionTextWidth < (int) (nActionWidth * 0.8) && nActionTextHeight < (int) (nActionTextSize * 0.6)) {
                break;
            }
            if (fActionTextSize <= 0.5f) {
                break;
            }
            fActionTextSize = fActionTextSize - 0.5f;
            m_actionButtonTextPaint.setTextSize(fActionTextSize);
        } while (nActionTextWidth >= (int) (nActionWidth * 0.8) || nActionTextHeight >= (int) (nActionTextSize * 0.6));

        // The badge is sized from the screen rather than the view. For example, 1024 * 0.075 / 432
        // = 0.178, which is capped to 0.175.
        if (nMaxDimension > 0 && m_nViewWidth > 0) {
            m_fAdBadgeWidthFraction = (float) nMaxDimension * 0.075f / m_nViewWidth;
            if (m_fAdBadgeWidthFraction > 0.175f) {
                m_fAdBadgeWidthFraction = 0.175f;
            }
        }
        
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing down shows the pushed color. Returning true keeps the rest of the gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setActionButtonState(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setActionButtonState(false);
            // Both UP and CANCEL restore the normal color, but only UP counts as a tap.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();    
            }
        }
        
        return true;
    }
    
    @Override 
    public boolean performClick() {
        af_Log.d(CLASS_TAG,  "sashimi view tapped"); 
        // The ad click is reported before the base performClick runs.
        onActionButtonClicked();
        
        return super.performClick();
    }

    /**
     * The context must be an Activity, or the cast throws. The state change and redraw are posted
     * to the UI thread.
     */
    void setActionButtonState(final boolean bPushed) {
        ((Activity) m_context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                m_bActionButtonPushed = bPushed;
                invalidate();
            }

        });
    }

    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        
        // Without a size there is no layout, and after finish the icon bitmap is recycled.
        if (!m_bSizeKnown || m_bFinished) {
            return;
        }

        // All three images are needed below. The mask and badge are checked here even though the
        // mask is not drawn.
        if (m_iconImage == null || m_roundMaskImage == null || m_adBadgeImage == null) {
            return;
        }

        if (((BitmapDrawable) m_iconImage).getBitmap().isRecycled()) {
            return;
        }
        
        // The _ge type first fills the strip above m_nViewY with a blurred backdrop and the
        // screenshot in its device frame.
        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
	        if (m_blurredImage != null && m_screenshotImage != null) {
	        	int nScreenshotWidth = m_screenshotImage.getBitmap().getWidth();
	        	int nScreenshotHeight = m_screenshotImage.getBitmap().getHeight();
	        	if (m_bAdIsLandscape) {
		        	Log.d(CLASS_TAG, "m_bAdIsLandscape");
		            // Cover-scales the blur to the full view. For a 720x400 view and a 1280x720
		            // screenshot, width 720 gives height 405, which already covers 400.
		            int nAdjustedWidth = m_nTotalViewWidth;
		            int nAdjustedHeight = nAdjustedWidth * nScreenshotHeight / nScreenshotWidth;
		            if (nAdjustedHeight < m_nTotalViewHeight) {
		                nAdjustedHeight = m_nTotalViewHeight;
		                nAdjustedWidth = nAdjustedHeight * nScreenshotWidth / nScreenshotHeight;
		            }

		            // Adds 10% on each axis so the soft blurred edges fall outside the view.
		            int nBlurWidthAdj = nAdjustedWidth / 10;
		            int nBlurHeightAdj = nAdjustedHeight / 10;
		            nAdjustedWidth += nBlurWidthAdj;
		            nAdjustedHeight += nBlurHeightAdj;

		            int nX = m_nTotalViewWidth / 2;
		            // For _ge, the difference between the total and content heights equals
		            // m_nViewY, so nY is the middle of the backdrop strip.
		            int nY = (m_nTotalViewHeight - m_nViewHeight) / 2;

		            m_blurredImage.setBounds(nX - (nAdjustedWidth / 2), nY - (nAdjustedHeight / 2),
		                    nX + (nAdjustedWidth / 2), nY + (nAdjustedHeight / 2));
		            m_blurredImage.draw(canvas);

		            // Overlaps the view by one pixel on each side so no edge is left untinted.
		            RectF rect = new RectF(-1, -1, m_nTotalViewWidth + 1, m_nTotalViewHeight + 1);
		            canvas.drawRect(rect, m_blurOverlayPaint);
		            
		            // From here these variables hold the device frame size, not the screenshot
		            // size.
		            nScreenshotWidth = m_deviceImage.getBitmap().getWidth();
		            nScreenshotHeight = m_deviceImage.getBitmap().getHeight();
		            
		            // the device frame is drawn rotated by 90 degrees
		            int nWidth = (int) (m_nTotalViewWidth * 0.9);
		            // The frame is drawn rotated, so its unrotated rectangle is nHeight wide and
		            // nWidth tall; after a 90 degree turn it spans 90% of the view width.
		            int nHeight = nScreenshotWidth * nWidth / nScreenshotHeight;
		            Log.d(CLASS_TAG, "x=" + nX + ", y=" + nY);
		            Log.d(CLASS_TAG, "w=" + nHeight + ", h=" + nWidth);
		            Rect rRect = new Rect(nX - (nHeight / 2), nY - (nWidth / 2),
		                    nX + (nHeight / 2), nY + (nWidth / 2));

		            
		            float cx = rRect.centerX(), cy = rRect.centerY();
		            canvas.save();
		            canvas.translate(cx, cy);
		            canvas.rotate(90.0f);
		            // Moves the rectangle to be centered on the translated origin, so the rotation
		            // turns it about its own center.
		            rRect = new Rect((int) (rRect.left - cx), (int) (rRect.top - cy),
		                    (int) (rRect.right - cx), (int) (rRect.bottom - cy));
		            
		            // screen corners inside the device frame bitmap
		            Matrix matrix = new Matrix();
		            float[] dst = new float[] { (float) 26 , (float) 959, (float) 26 , (float) 92, 
		            		(float) 516 , (float) 92, (float) 516 , (float) 959};

		            int w = (rRect.right - rRect.left);
		            int h = (rRect.bottom - rRect.top);
		            // The source corners run top-left, top-right, bottom-right, bottom-left, and
		            // each pair in dst is the frame-bitmap point that corner maps to.
		            float[] src =  new float[] { 0, 0, m_screenshotImage.getBitmap().getWidth(), 0, 
		            		m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight(),
		            		0, m_screenshotImage.getBitmap().getHeight()};
		            // Scales each frame-bitmap point into the rectangle's size. Integer truncation
		            // can move points by up to a pixel.
		            for (int i = 0; i < dst.length; i += 2) {
		            	dst[i + 0] = rRect.left + (int) (dst[i + 0] * w / nScreenshotWidth); 
		            	dst[i + 1] = rRect.top + (int) (dst[i + 1] * h / nScreenshotHeight); 
		            }

		            // The four point pairs give a perspective mapping, so the full screenshot
		            // lands on the frame's screen area.
		            matrix.setPolyToPoly(src,  0, dst, 0, 4);
		            canvas.drawBitmap(m_deviceImage.getBitmap(), null, rRect, null);
		            // The inner save and restore drop the screenshot mapping; the outer restore
		            // then undoes the translate and rotate.
		            canvas.save();
		            canvas.concat(matrix);
		            canvas.drawBitmap(m_screenshotImage.getBitmap(), null, new RectF(0, 0, 
		            	m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight()), null);
		            canvas.restore();
		            canvas.restore();
	        	} else {
		        	Log.d(CLASS_TAG, "!m_bAdIsLandscape");
		            // Portrait mirrors the landscape case, fitting height first; any shortfall in
		            // width refits by width.
		            int nAdjustedHeight = m_nTotalViewHeight;
		            int nAdjustedWidth = nAdjustedHeight * nScreenshotWidth / nScreenshotHeight;
		            if (nAdjustedWidth < m_nTotalViewWidth) {
		                nAdjustedWidth = m_nTotalViewWidth;
		                nAdjustedHeight = nAdjustedWidth * nScreenshotHeight / nScreenshotWidth;
		            }

		            int nBlurWidthAdj = nAdjustedWidth / 10;
		            int nBlurHeightAdj = nAdjustedHeight / 10;
		            nAdjustedWidth += nBlurWidthAdj;
		            nAdjustedHeight += nBlurHeightAdj;
		            // Centered on the whole view here, unlike the landscape branch, which centers
		            // on the strip.
		            int nX = m_nTotalViewWidth / 2;
		            int nY = m_nTotalViewHeight / 2;

		            Log.d(CLASS_TAG, "x=" + nX + ", y=" + nY);
		            Log.d(CLASS_TAG, "w=" + nAdjustedWidth + ", h=" + nAdjustedHeight);
		            m_blurredImage.setBounds(nX - (nAdjustedWidth / 2), nY - (nAdjustedHeight / 2),
		                    nX + (nAdjustedWidth / 2), nY + (nAdjustedHeight / 2));
		            m_blurredImage.draw(canvas);

		            RectF rect = new RectF(-1, -1, m_nTotalViewWidth + 1, m_nTotalViewHeight + 1);
		            canvas.drawRect(rect, m_blurOverlayPaint);

		            
		            nScreenshotWidth = m_screenshotImage.getBitmap().getWidth();
		            nScreenshotHeight = m_screenshotImage.getBitmap().getHeight();
		            
		            // The screenshot is 40% of the content width, with its height taken from its
		            // aspect.
		            int nWidth = (int) (m_nViewWidth * 0.4);
		            int nHeight = nScreenshotHeight * nWidth / nScreenshotWidth;
		            int nX2 = (m_nTotalViewWidth - nWidth) / 2;
		            int nY2 = 0;
		            // Centered vertically in the strip when it fits; otherwise it is pinned to the
		            // top.
		            if (nHeight < m_nViewY) {
		            	nY2 = (m_nViewY - nHeight) / 2;
		            }
		            Log.d(CLASS_TAG, "x=" + nX2 + ", y=" + nY2);
		            Log.d(CLASS_TAG, "w=" + nWidth + ", h=" + nHeight);
		            // The frame extends past the screenshot rectangle by margins measured in
		            // frame-bitmap pixels, scaled by the screenshot-to-frame size ratio.
		            m_deviceImage.setBounds(nX2 - (nWidth * 28 / m_deviceImage.getBitmap().getWidth()),
		            	nY2 - (nHeight * 93 / m_deviceImage.getBitmap().getHeight()), 
		            	nX2 + nWidth + nWidth * (m_deviceImage.getBitmap().getWidth() - 512) / m_deviceImage.getBitmap().getWidth(),
		            	nY2 + nHeight + nHeight * (m_deviceImage.getBitmap().getHeight() - 954) / m_deviceImage.getBitmap().getHeight());
		            m_deviceImage.draw(canvas);
		            
		            // Drawn after the frame so the screenshot sits on top of it.
		            m_screenshotImage.setBounds(nX2, nY2, nX2 + nWidth, nY2 + nHeight);
		            m_screenshotImage.draw(canvas);
	        	}
	        }
	        
	        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
		        // Paints a 3-pixel border in the background color around the backdrop strip: top,
		        // left, right, then the edge just above the content.
		        RectF rect = new RectF(0, 0, m_nTotalViewWidth, 3);
		        canvas.drawRect(rect, m_backgroundPaint);

                rect = new RectF(0, 0, 3, m_nViewY);
                canvas.drawRect(rect, m_backgroundPaint);

                rect = new RectF(m_nTotalViewWidth - 3, 0, m_nTotalViewWidth, m_nViewY);
                canvas.drawRect(rect, m_backgroundPaint);
		        
		        rect = new RectF(0, m_nViewY - 3, m_nTotalViewWidth, m_nViewY);
		        canvas.drawRect(rect, m_backgroundPaint);
	        }
        }
        
        RectF rect = null;
        // The background covers only the content area for _ge, so the strip above stays visible;
        // other types fill the whole view.
        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
            rect = new RectF(0, m_nViewY, m_nTotalViewWidth, m_nTotalViewHeight + 0);
        } else {
            rect = new RectF(0, 0, m_nTotalViewWidth, m_nTotalViewHeight + 0);
        }
        canvas.drawRect(rect, m_backgroundPaint);

        int nNumer = 1;
        int nDenom = 1;
        
        if (m_iconImage != null) {
            nNumer = ((BitmapDrawable) m_iconImage).getBitmap().getWidth();
            nDenom = ((BitmapDrawable) m_iconImage).getBitmap().getHeight();
        }
        
        // The icon is 72% of the proportion height with the bitmap's aspect, so a 512x512 icon at
        // frac 216 is 155x155.
        int nAppIconFontHeight = (int) (m_nViewHeightForFrac * 0.72f);
        int nAppIconFontWidth = nNumer * nAppIconFontHeight / nDenom;

        int nAppIconX = (int) (m_nTotalViewWidth * 0.035);
        // Vertically centers the icon in the content area; with m_nViewY 0, height 216 and icon
        // height 155, y = 108 - 77 = 31.
        int nAppIconY = m_nViewY + (int) ((m_nViewHeight * 0.5) - (nAppIconFontHeight / 2));;

        int nAppIconBorderWidth = nAppIconFontWidth / 200;
        if (nAppIconBorderWidth < 1) {
            nAppIconBorderWidth = 1;
        }
        
        m_iconImage.setBounds(nAppIconX, nAppIconY,
                nAppIconX + nAppIconFontWidth, 
                nAppIconY + nAppIconFontHeight);
        m_iconImage.draw(canvas);

        nNumer = 1;
        nDenom = 1;
        if (m_iconImage != null) {
            nNumer = ((BitmapDrawable) m_iconImage).getBitmap().getWidth();
            nDenom = ((BitmapDrawable) m_iconImage).getBitmap().getHeight();
        }
        
        int nActionFontHeight = (int) (m_nViewHeightForFrac * 0.72f);
        int nActionFontWidth = nNumer * nActionFontHeight / nDenom;

        // The button spans half the content width; the check keeps StaticLayout from getting a
        // negative width.
        int nActionWidth = (int) (m_nViewWidth * 0.5);
        if (nActionWidth < 0) {
            nActionWidth = 0;
        }
        
        int nActionTextSize = (int) (nActionFontHeight * 0.4);
        if (nActionTextSize < 8) {
            nActionTextSize = 8;
        }
        if (nActionTextSize > 150) {
            nActionTextSize = 150;
        }
        CharSequence szButtonText = AFUtils.getActionButtonText();
        
        // Uses the paint size that onSizeChanged settled on. The button height is capped at the
        // text height / 0.6, so text 30 high caps a button of 62 down to 50.
        int nActionTextHeight = AFUtils.getTextHeight(szButtonText, m_actionButtonTextPaint, nActionWidth);
        if (nActionTextSize > nActionTextHeight / 0.6) {
            nActionTextSize = (int) (nActionTextHeight / 0.6);
        }
        
        int nAdBadgeFullWidth = m_adBadgeImage.getBitmap().getWidth();
        int nAdBadgeFullHeight = m_adBadgeImage.getBitmap().getHeight();
        // The badge height follows its bitmap aspect. At 432 * 0.175 the badge is 75 wide, sitting
        // 1% from the right edge and 2% down.
        int nAdBadgeImageViewWidth = (int) (m_nViewWidth * m_fAdBadgeWidthFraction);
        int nAdBadgeImageViewHeight = nAdBadgeFullHeight * nAdBadgeImageViewWidth / nAdBadgeFullWidth;

        int nBadgeOffsetX = (int) (m_nTotalViewWidth * 0.01);
        int nAdBadgeImageViewX = m_nTotalViewWidth - nBadgeOffsetX - nAdBadgeImageViewWidth;
        int nAdBadgeImageViewY = (int) (m_nTotalViewHeight * 0.02);

        // draw the action button to the right of the app icon, aligned with its bottom
        int nActionButtonX = (int) (nAppIconX + nAppIconFontWidth + (m_nTotalViewWidth * 0.025));
        // nActionTextSize doubles as the button height here, so the button's bottom meets the
        // icon's bottom.
        int nActionButtonY = nAppIconY + nAppIconFontHeight - nActionTextSize + m_nViewHeight * 0;

        // The pushed paint is chosen from the state that setActionButtonState last posted.
        if (m_bActionButtonPushed) {
        	canvas.drawRoundRect(new RectF(nActionButtonX, nActionButtonY, nActionButtonX + nActionWidth, 
                    nActionButtonY + nActionTextSize), (int) (nActionWidth * 0.04),
        			(int) (nActionWidth * 0.04), m_actionButtonPushedPaint);
        } else {
        	canvas.drawRoundRect(new RectF(nActionButtonX, nActionButtonY, nActionButtonX + nActionWidth, 
                    nActionButtonY + nActionTextSize), (int) (nActionWidth * 0.04),
        			(int) (nActionWidth * 0.04), m_actionButtonNormalPaint);
        }

        StaticLayout staticLayout = new StaticLayout(szButtonText, m_actionButtonTextPaint,
                nActionWidth, Alignment.ALIGN_CENTER, 1, 1, false);
        canvas.save();
        // The layout is centered horizontally by its alignment, and this translate centers it
        // vertically in the button.
        canvas.translate(nActionButtonX, nActionButtonY + (nActionTextSize - staticLayout.getHeight()) / 2);
        staticLayout.draw(canvas);
        canvas.restore();

        // draw the app name, category and tagline next to the app icon, above the action button;
        // each is cut at a word boundary to fit on a single line
        
        int nTextX = (int) (nAppIconX + nAppIconFontWidth + (m_nTotalViewWidth * 0.025));
        FontMetrics metrics = m_appNameTextPaint.getFontMetrics();
        
        // The name's top lines up with the icon's top.
        int nNameTextY = nAppIconY - m_nViewHeight * 0;
        int nNameTextWidth = (int) (m_nTotalViewWidth - m_nTotalViewWidth * 0.025 - nTextX);
        if (nNameTextWidth < 0) {
            nNameTextWidth = 0;
        }
        String szNameText = getTitleText().toString();
        // While the name wraps, it keeps the text up to the end of the second line, cuts at its
        // last space and appends "...". One word with no space ends the loop, and the name is
        // drawn uncut.
        do {
            staticLayout = new StaticLayout(szNameText, m_appNameTextPaint, nNameTextWidth,
                    Alignment.ALIGN_NORMAL, 1, 1, false);
            if (staticLayout.getLineCount() > 1) {
                String szTrimmed = szNameText.substring(0, staticLayout.getLineEnd(1)).trim();
                int i = szTrimmed.lastIndexOf(' ');
                if (i == -1) { break; }
                szNameText = szTrimmed.substring(0, i) + "...";
            }
        } while (staticLayout.getLineCount() > 1);
        // Drawn as a single line with drawText; subtracting the font's bottom metric keeps
        // descenders above textSize below the icon top.
        canvas.drawText(szNameText, nTextX, nNameTextY + m_appNameTextPaint.getTextSize() - metrics.bottom, m_appNameTextPaint);
        
        int nCategoryTextWidth = 0;
        int nDetailsTextWidth = 0;
        int nHorizTextPadding = 20;

        // When the price banner shows, except for _ge, the category and tagline stop at the
        // badge's left edge; otherwise they run to 2.5% from the right.
        if (canDrawPrice() && getFlatAdType() != AFFlatAdType.AFFlatAdTypeSashimi_ge) {
            nCategoryTextWidth = nAdBadgeImageViewX - nTextX;
            nDetailsTextWidth = nAdBadgeImageViewX - nTextX;
        } else {
            nCategoryTextWidth = (int) (m_nTotalViewWidth - m_nTotalViewWidth * 0.025 - nTextX);
            nDetailsTextWidth = (int) (m_nTotalViewWidth - m_nTotalViewWidth * 0.025 - nTextX);
        }
        if (nCategoryTextWidth < 0) {
            nCategoryTextWidth = 0;
        }
        if (nDetailsTextWidth < 0) {
            nDetailsTextWidth = 0;
        }

        String szDetailsText = getTaglineText().toString();
        do {
            staticLayout = new StaticLayout(szDetailsText, m_appDetailsTextPaint, nDetailsTextWidth,
                    Alignment.ALIGN_NORMAL, 1, 1, false);

            if (staticLayout.getLineCount() > 1) {
                String szTrimmed = szDetailsText.substring(0, staticLayout.getLineEnd(1)).trim();
                int i = szTrimmed.lastIndexOf(' ');
                if (i == -1) { break; }
                szDetailsText = szTrimmed.substring(0, i) + "...";
            }
        } while (staticLayout.getLineCount() > 1);
        // The layout used for drawing is 20 pixels wider than the one used for trimming, so the
        // trimmed line stays on one line.
        StaticLayout detailsLayout = new StaticLayout(szDetailsText, m_appDetailsTextPaint, nDetailsTextWidth + 20,
                Alignment.ALIGN_NORMAL, 1, 1, false);

        String szCategoryText = getCategoryText().toString();
        
        do {
            staticLayout = new StaticLayout(szCategoryText, m_appCategoryTextPaint,
                    nCategoryTextWidth,
                    Alignment.ALIGN_NORMAL, 1, 1, false);
            if (staticLayout.getLineCount() > 1) {
                String szTrimmed = szCategoryText.substring(0, staticLayout.getLineEnd(1)).trim();
                int i = szTrimmed.lastIndexOf(' ');
                if (i == -1) { break; }
                szCategoryText = szTrimmed.substring(0, i) + "...";
            }
        } while (staticLayout.getLineCount() > 1);
        // Rebuilt with padding like the details layout; staticLayout now holds the category for
        // measuring and drawing.
        staticLayout = new StaticLayout(szCategoryText, m_appCategoryTextPaint, 
                nCategoryTextWidth + nHorizTextPadding,
                Alignment.ALIGN_NORMAL, 1, 1, false);
        
        
        float fNameHeight = m_appNameTextPaint.getTextSize();
        float fDetailsHeight = detailsLayout.getHeight();
        float fCategoryHeight = staticLayout.getHeight();

        // Splits the space between the name's bottom and the button's top into three equal gaps.
        // For button 300, name top 100, size 32, category 30 and details 33, the gap is 35.
        float fTotalHeight = nActionButtonY - (nNameTextY + fNameHeight) - fCategoryHeight - fDetailsHeight;
        float fDivHeight = fTotalHeight / 3.0f;
        
        // Continuing the example, the category top is 100 + 32 + 35 = 167.
        int nCategoryTextY = (int) (nNameTextY + fNameHeight + fDivHeight);
        
        // draw the category in the middle of the remaining space
        canvas.save();
        canvas.translate(nTextX, nCategoryTextY);
        staticLayout.draw(canvas);
        canvas.restore();

        // Steps down by the details font size, not the category layout height; with size 28 that
        // gives 167 + 28 + 35 = 230.
        int nDetailsTextY = (int) (nCategoryTextY + m_appDetailsTextPaint.getTextSize() + fDivHeight); 

        // draw the details across the bottom
        canvas.save();
        canvas.translate(nTextX, nDetailsTextY);
        detailsLayout.draw(canvas);
        canvas.restore();
       
        // draw the ad badge on top 
        
        canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, 
                new Rect(nAdBadgeImageViewX, nAdBadgeImageViewY, 
                        nAdBadgeImageViewX + nAdBadgeImageViewWidth,
                        nAdBadgeImageViewY + nAdBadgeImageViewHeight), m_adBadgePaint);
        
        // draw the app price as an angled banner in the bottom right corner
        float nAppPriceX = (int) (m_nTotalViewWidth * 0.965);
        // The price anchor sits 96.5% across. Its height is 90% down for views at least 0.7 times
        // as tall as wide, otherwise 85%, measured within the content area for _ge.
        float nAppPriceY = 0;
        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge) {
            if (m_nTotalViewHeight >= m_nTotalViewWidth * 0.7) {
                nAppPriceY = (int) (m_nViewY + 0.90 * m_nViewHeight);
            } else {
                nAppPriceY = (int) (m_nViewY + 0.85 * m_nViewHeight); 
            }
        } else {
            if (m_nTotalViewHeight >= m_nTotalViewWidth * 0.7) {
                nAppPriceY = (int) (m_nTotalViewHeight * 0.9);
            } else {
                nAppPriceY = (int) (m_nTotalViewHeight * 0.85); 
            }
        }

        metrics = m_appPriceTextPaint.getFontMetrics();
        float fPriceTextHeight = metrics.bottom - metrics.top;
        // The banner is one price-font line plus 4.1% of the content height, and as wide as the
        // content.
        int nBannerHeight = (int) (fPriceTextHeight + (int) (m_nViewHeight * 0.041));
        int nBannerWidth = m_nViewWidth;

        // Matches the halved price font that onSizeChanged chose for tall _ge views.
        if (getFlatAdType() == AFFlatAdType.AFFlatAdTypeSashimi_ge && m_nTotalViewHeight >= m_nTotalViewWidth * 0.6) {
        	nBannerHeight = (int) (nBannerHeight * 0.6f);
        }
        float fDegrees = -45.0f;
        if (canDrawPrice()) {
            canvas.save();
            canvas.translate(nAppPriceX, nAppPriceY);
            // Rotating -45 degrees about the anchor turns the banner into a diagonal band across
            // the corner; anything outside the view is not shown.
            canvas.rotate(fDegrees, 0, 0);

            // The banner's lower edge passes through the anchor, centered on it horizontally.
            rect = new RectF(-nBannerWidth / 2, -nBannerHeight, nBannerWidth / 2, 0);
            canvas.drawRect(rect, m_appPriceBackgroundPaint);
            // Shifting the baseline by half of ascent plus descent centers the glyphs on a line,
            // and subtracting half the banner height moves that line to the banner's middle.
            canvas.drawText(getPriceText().toString(), 0, -(m_appPriceTextPaint.descent() + m_appPriceTextPaint.ascent()) / 2 - (nBannerHeight / 2), m_appPriceTextPaint);

            canvas.restore();
        }

    }


}
