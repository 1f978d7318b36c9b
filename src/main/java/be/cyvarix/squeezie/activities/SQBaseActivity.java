package be.cyvarix.squeezie.activities;

import android.support.v7.app.AppCompatActivity;

import be.cyvarix.squeezie.Squeezie;

/**
 * Base of the app's screens. When the app comes back from the background (Squeezie's transition
 * timer has set inBackground), showInterstitialIfReady is called; a finished share no longer
 * holds the interstitial back after that.
 */
public class SQBaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();

        Squeezie app = (Squeezie) getApplication();
        if (app.inBackground) {
            showInterstitialIfReady();
        }
        Squeezie.sharing = false;
        app.stopActivityTransitionTimer();
    }

    public void showInterstitialIfReady() {
    }
}
