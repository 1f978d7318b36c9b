/*
 * Shows a Smart AdServer interstitial and tells the activity that started it, through the
 * "interstitial_state" result extra, whether an ad is still counted as pending. onCreate clears
 * the static Squeezie.enabled flag, registers this activity for ad state changes and starts the
 * load with itself as response handler. A failed load or the ad view being hidden sets
 * mIsPubLoading to false and finishes with that value.
 */
package be.cyvarix.squeezie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.Squeezie;

import com.localytics.android.Localytics;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class InterstitialActivity extends Activity implements SASAdView.AdResponseHandler, SASAdView.OnStateChangeListener {

    private SASInterstitialView mInterstitialView;
    /**
     * Starts true and stays true after a successful load; only a load failure or a VIEW_HIDDEN
     * event sets it false before finishing.
     */
    private boolean mIsPubLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MainActivity opens this activity from onCreate only while this flag is true, so clearing
        // it here stops the next main screen creation from opening another interstitial.
        Squeezie.enabled = false;

        mInterstitialView = new SASInterstitialView(this);
        // register ourself as a listener for ad state change events ( expand/closed/ad loads ...)
        mInterstitialView.addStateChangeListener(this);

        Log.v("smart", getResources().getInteger(R.integer.smart_site_id)+"");

        // Passing this activity as the response handler routes the outcome to adLoadingCompleted
        // or adLoadingFailed.
        mInterstitialView.loadAd(getResources().getInteger(R.integer.smart_site_id), getResources().getString(R.string.smart_interstitial_page_id), getResources().getInteger(R.integer.smart_interstitial_format_id), true, "", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is torn down only after the activity's own teardown.
        mInterstitialView.onDestroy();
    }

    public void finishWithResult() {
        // A load failure and a hidden event can both arrive, and this guard keeps the second one
        // from setting a result or finishing again.
        if(!isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("interstitial_state", mIsPubLoading);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Localytics.onNewIntent(this, intent);
    }

    @Override
    public void adLoadingCompleted(SASAdElement sasAdElement) {
        //SMART AD LOADED
        this.mIsPubLoading = true;
    }

    @Override
    public void adLoadingFailed(Exception e) {
        if (e.getMessage() != null)
            Log.v("Smart Interstitial Load", e.getMessage());
        else
            Log.v("Smart Interstitial Load", "Failed");
        this.mIsPubLoading = false;
        // With no ad to show, the activity finishes at once instead of staying open empty.
        finishWithResult();
    }

    @Override
    public void onStateChanged(SASAdView.StateChangeEvent event) {
        // the interstitial went away
        if (event.getType() == SASAdView.StateChangeEvent.VIEW_HIDDEN) {
            this.mIsPubLoading = false;
            finishWithResult();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // forward key event to the interstitial view.
        mInterstitialView.handleKeyUpEvent(keyCode, event);

        // continue with normal processing
        return super.onKeyUp(keyCode, event);
    }

}
