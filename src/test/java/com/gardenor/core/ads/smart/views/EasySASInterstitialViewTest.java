/*
 * Checks which close status EasySASInterstitialView reports to its InterstitialOpenListener,
 * according to how the interstitial was closed. The test closes the view three ways: after a close
 * button is added, after a back key press, and with neither. It calls reset between shows and
 * collects each reported status.
 */
package com.gardenor.core.ads.smart.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import com.gardenor.core.ads.smart.views.EasySASInterstitialView.InterstitialOpenListener;
import com.smartadserver.android.library.SASInterstitialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasySASInterstitialViewTest {

    @Test
    public void interstitialReportsHowItWasClosed() {
        final List<Integer> statuses = new ArrayList<>();
        EasySASInterstitialView view = new EasySASInterstitialView(RuntimeEnvironment.getApplication(), null);
        view.setAdOpenListener(new InterstitialOpenListener() {
            @Override
            public void onInterstitialClosed(SASInterstitialView interstitialView, int status) {
                statuses.add(status);
            }

            @Override
            public boolean shouldOpen(String url) {
                return false;
            }

            @Override
            public void onOpened(String url) {
            }

            @Override
            public void onClosed(String url) {
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // With the close button added, the next close reports status 2.
        view.addCloseButton(close);
        view.closeImpl();
        // A second close in the same show reports nothing more, since the status is sent once per
        // show.
        view.closeImpl();
        // reset starts a new show, so the next close can report again.
        view.reset();
        // The back key press marks the coming close as made by back, which reports status 5.
        view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.closeImpl();
        view.reset();
        // Since the last reset there has been neither a close button nor a back key, so this close
        // reports status 3.
        view.closeImpl();

        // close button, once per show; back key; default close area
        assertEquals(Arrays.asList(2, 5, 3), statuses);
    }
}
