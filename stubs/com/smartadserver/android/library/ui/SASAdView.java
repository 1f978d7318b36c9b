/*
 * Every answer is produced on the device: loadAd clears the current ad element and then posts the
 * failure, so a caller's handler runs only after loadAd has returned, even when it is called on
 * the main thread. Closing is the only source of state events here, and collapse, viewability
 * pixels and video release do nothing.
 */
package com.smartadserver.android.library.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Smart AdServer SDK's ad view: answers as an ad server with no ad to deliver.
 * Each loadAd reports SASNoAdToDeliverException to its handler on the main thread, after the
 * call returns; closing reports the hidden state to the state listeners.
 */
public class SASAdView extends FrameLayout {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Receives the outcome of loadAd.
     */
    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent event);
    }

    public static class StateChangeEvent {
        public static final int VIEW_HIDDEN = 2;

        private final int mType;

        public StateChangeEvent(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * MRAID state holder of the ad shown in this view.
     */
    public static class MRAIDController {
        private String mState = "loading";
        private boolean mUseCustomClose;

        public void setState(String state) {
            mState = state;
        }

        public void setExpandUseCustomCloseProperty(boolean useCustomClose) {
            mUseCustomClose = useCustomClose;
        }
    }

    /**
     * Player of an MRAID video ad; none plays here.
     */
    public static class MRAIDVideoController {
        public void releasePlayer() {
        }
    }

    public static class AdViewController {
        public final MRAIDVideoController mMRAIDVideoController = new MRAIDVideoController();
    }

    protected SASAdElement mAdElement;
    protected boolean mAdWasOpened;
    protected AdViewController mAdViewController = new AdViewController();
    private final MRAIDController mMRAIDController = new MRAIDController();
    private final List<OnStateChangeListener> mStateChangeListeners = new ArrayList<>();
    private Location mLocation;
    private View.OnClickListener mCloseListener;

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, final AdResponseHandler handler) {
        mAdElement = null;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.adLoadingFailed(new SASNoAdToDeliverException("No ad to deliver"));
                }
            }
        });
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public SASAdElement getCurrentAdElement() {
        return mAdElement;
    }

    public MRAIDController getMRAIDController() {
        return mMRAIDController;
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        mStateChangeListeners.add(listener);
    }

    /**
     * Opens the URL in the browser.
     */
    public void open(String url) {
        mAdWasOpened = true;
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // nothing can open it
        }
    }

    protected void forceFireViewabilityPixels() {
    }

    public boolean isCloseOnclick() {
        return false;
    }

    public void collapse() {
    }

    public void addCloseButton(View.OnClickListener closeListener) {
        mCloseListener = closeListener;
    }

    public void addCloseArea(View.OnClickListener closeListener) {
        mCloseListener = closeListener;
    }

    /**
     * With no ad element set, as after loadAd or reset, the back key is not consumed and false is
     * returned.
     */
    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mAdElement != null) {
            close();
            return true;
        }
        return false;
    }

    public void close() {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                closeImpl();
            }
        });
    }

    public void closeImpl() {
        mAdElement = null;
        for (OnStateChangeListener listener : new ArrayList<>(mStateChangeListeners)) {
            listener.onStateChanged(new StateChangeEvent(StateChangeEvent.VIEW_HIDDEN));
        }
    }

    public void reset() {
        mAdElement = null;
        mAdWasOpened = false;
    }

    public void onDestroy() {
        reset();
        mStateChangeListeners.clear();
    }
}
