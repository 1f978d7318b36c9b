/*
 * Custom view that draws a discovery bitmap scaled to its own width between a top and a bottom
 * margin, showing only as much of it as the last setBitmapHeight call allows. A DiscoveryConfig
 * chooses the source: a smart ad request followed by an image download, a ready bitmap, or a
 * drawable resource decoded on a worker thread; each path ends in setBitmap on the main thread.
 * setBitmap resizes the layout height once the width is known, and onMeasure and onDraw derive
 * sizes from the bitmap aspect ratio. setBitmapHeight also tracks the first impression and, with
 * keepState, records when the view was fully opened.
 */
package com.gardenor.core.discovery.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gardenor.core.R;
import com.gardenor.core.ads.smart.callbacks.ResponseCallback;
import com.gardenor.core.ads.smart.requests.SmartQueriesManager;
import com.gardenor.util.network.NetworkTasks;

public class EasyDiscoveryView extends View implements View.OnClickListener{
    private static final String LOG_TAG = EasyDiscoveryView.class.getSimpleName();

    // State
    private boolean mAutoRecycle = true;
    /**
     * Read from the keep_state XML attribute; mHasBeenOpened is set on reaching full height only
     * when this is true.
     */
    private boolean mKeepState = false;
    private boolean mHasBeenOpened;
    /**
     * Set by trackImpression, so setBitmapHeight reports an impression only once per view
     * instance.
     */
    private boolean mHasAlreadyBeenDrawnOnce;
    // The ad
    private Discoverable mDiscovery;
    // Graphics
    private Bitmap mBitmap;
    // Config
    private DiscoveryConfig mConfig;

    @Override
    public void onClick(View v) {
        // With no discovery set, as before a smart ad response arrives, a click does nothing.
        if (mDiscovery != null){
            mDiscovery.open(getContext());
        }
    }

    public void setConfig(DiscoveryConfig config) {
        // Passing the same instance again is ignored, so it does not reload the ad or image.
        if (config != mConfig) {
            mConfig = config;
            applyConfig();
        }
    }

    public boolean isHasBeenOpened() {
        return mHasBeenOpened;
    }

    public boolean isKeepState() {
        return mKeepState;
    }

    public void setAutoRecycle(boolean autoRecycle) {
        mAutoRecycle = autoRecycle;
    }

    public void setDiscovery(EasySmartDiscovery discovery) {
        mDiscovery = discovery;
    }

    public void setKeepState(boolean keepState) {
        mKeepState = keepState;
    }

    private int mTopMargin = 0;
    private int mBottomMargin = 0;

    public EasyDiscoveryView(Context context) {
        this(context, null);
    }

    public EasyDiscoveryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDiscoveryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public void readAttributes(AttributeSet attrs) {
        // Standard click listener
        setOnClickListener(this);
        // Read xml attributes
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EasyDiscoveryView, 0, 0);
            try {
                // Defaults to false when the attribute is absent; the TypedArray is recycled in
                // finally even if reading fails.
                mKeepState = a.getBoolean(R.styleable.EasyDiscoveryView_keep_state, false);
            } finally {
                a.recycle();
            }
        }

    }

    public void applyConfig() {
        if (mConfig != null) {
            // Margins are only overwritten when the config defines them, so a config without
            // margins keeps the previous values.
            if (mConfig.hasTopMargin()) {
                this.mTopMargin = mConfig.getTopMargin(getResources());
            }
            if (mConfig.hasBottomMargin()) {
                this.mBottomMargin = mConfig.getBottomMargin(getResources());
            }
            if (mConfig instanceof SmartDiscoveryConfig) {
                loadSmartAd();
            } else if (mConfig instanceof ImageDiscoveryConfig) {
                setBitmap(((ImageDiscoveryConfig) mConfig).getBitmap());
            } else if (mConfig instanceof ResourceDiscoveryConfig) {
                // Decoding runs off the main thread. The result is posted back because setBitmap
                // touches layout params and invalidates. The id is read here, as a later setConfig
                // may replace mConfig before the thread runs.
                final int bitmapResId = ((ResourceDiscoveryConfig) mConfig).getBitmapResId();
                new Thread() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setBitmap(bitmap);
                            }
                        });
                    }
                }.start();
            }
        }

    }

    public void loadSmartAd() {
        // Non-smart configs and configs without smart args make no request.
        if (mConfig != null && mConfig instanceof SmartDiscoveryConfig) {
            SmartDiscoveryConfig config = (SmartDiscoveryConfig) mConfig;
            if (config.getSmartArgs() != null) {
                SmartQueriesManager.getInstance().requestAd(config.getSmartArgs(), new ResponseCallback<EasySmartDiscovery>(EasySmartDiscovery.class) {
                    @Override
                    public void onError(Exception error) {
                        Log.e(LOG_TAG, "Could not get the discovery ad.", error);
                    }

                    @Override
                    public void onResponse(EasySmartDiscovery response) {
                        // The response becomes the discovery used for clicks and impressions
                        // before its image is fetched.
                        mDiscovery = response;
                        downloadImage();
                    }
                });
            }
        }
    }

    private void downloadImage() {
        if (mDiscovery != null && mDiscovery.getImageUrl() != null) {
            // Bound to the main looper, so the bitmap is applied on the UI thread where layout
            // changes are allowed.
            final Handler handler = new Handler(Looper.getMainLooper());
            NetworkTasks.loadBitmapAsync(mDiscovery.getImageUrl(), new NetworkTasks.BitmapCallback() {

                @Override
                public void onSuccess(final Bitmap bitmap) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onError(Exception exception) {
                    // A failed download only logs; the previous bitmap, if any, stays.
                    Log.e(LOG_TAG, "Could not download the image.", exception);
                }
            });
        }
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Before the first layout the width is 0 and the scaled height cannot be computed, so
        // onSizeChanged applies it later.
        if (getWidth() > 0) {
            updateHeight();
        } else {
            // We'll update this when we know the size
            pendingLayout = true;
        }
    }

    private void updateHeight() {
        // Expects layout params to exist, as they do once the view has been added to a parent.
        getLayoutParams().height = getFinalHeight();
        requestLayout();
        invalidate();
    }

    private Rect src = new Rect();
    private Rect dest = new Rect();

    private int mDisplayedBitmapHeight = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // The visible bitmap rows are the revealed height minus the top margin, capped at the
            // scaled bitmap height and floored at 0. With a 1000x500 bitmap in a 500 px wide view,
            // a top margin of 20 and a revealed height of 100, h is 80, the source rect covers 160
            // bitmap rows, and the destination spans y 20 to 100.
            int h = Math.max(0, Math.min(getFinalBitmapHeight(), mDisplayedBitmapHeight - mTopMargin));
            src.set(
                    0,
                    0,
                    mBitmap.getWidth(),
                    (int) ((float)h * mBitmap.getWidth() / getWidth()));
            dest.set(0, mTopMargin, getWidth(), h + mTopMargin);
            canvas.drawBitmap(mBitmap, src, dest, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // EasyDiscoveryItemView turns this off so its bitmap survives detaching.
        if (mAutoRecycle) {
            recycleBitmap();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the spec size and the height spec is ignored. Height is the bitmap's
        // scaled height plus margins, or 0 when there is no bitmap.
        if (mBitmap != null) {
            int finalHeight = getFinalHeight();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, finalHeight);
        }
        else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, 0);
        }
    }

    boolean pendingLayout = false;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies a height deferred by setBitmap once the view has a nonzero width.
        if (pendingLayout && w > 0) {
            updateHeight();
        }
        if (w != oldw && mBitmap != null) {
            setMeasuredDimension(w, getFinalHeight());
            invalidate();
        }
    }

    public int getFinalBitmapHeight() {
        // Scales the bitmap height by the ratio of view width to bitmap width. For example, a
        // 1000x500 bitmap in a 500 px view gives 250; the result is 0 while the view has no width.
        return mBitmap == null ? 0 : (int) (((float)getWidth() / mBitmap.getWidth()) * mBitmap.getHeight());
    }

    public int getFinalHeight() {
        return mBitmap == null ? 0 : getFinalBitmapHeight() + mBottomMargin + mTopMargin;
    }

    public void setBitmapHeight(float fixedHeight) {
        // Only whole-pixel changes matter, since the float is truncated before comparing.
        if (mDisplayedBitmapHeight != (int)fixedHeight) {
            mDisplayedBitmapHeight = (int) fixedHeight;
            invalidate();
            // Full height includes both margins, so the view counts as opened only when revealed
            // to exactly that total.
            if (mDisplayedBitmapHeight == getFinalHeight()) {
                markOpened();
            }


            if (!mHasAlreadyBeenDrawnOnce && fixedHeight != 0) {
                trackImpression();
            }
        }
    }

    public void recycleBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        // Nulling the reference makes later measure and draw treat the view as empty.
        mBitmap = null;
    }

    protected void trackImpression() {
        this.mHasAlreadyBeenDrawnOnce = true;
        if (mDiscovery != null) {
            mDiscovery.trackImpression();
        }
    }

    private void markOpened() {
        if (mKeepState) {
            this.mHasBeenOpened = true;
        }
    }

}
