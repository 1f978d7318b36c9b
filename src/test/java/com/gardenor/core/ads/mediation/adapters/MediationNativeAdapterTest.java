/*
 * Checks that a MediationNativeAdapter built from the application with a null second argument
 * holds exactly two adapters: the Smart one first, then the AdMob native renderer.
 */
package com.gardenor.core.ads.mediation.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gardenor.core.ads.admob.view.AdMobNativeRenderer;
import com.gardenor.core.ads.smart.adapters.BasicSmartAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediationNativeAdapterTest {

    @Test
    public void holdsTheSmartThenTheAdMobNativeAdapter() {
        MediationNativeAdapter adapter = new MediationNativeAdapter(RuntimeEnvironment.getApplication(), null);

        // The size check and the two index checks together fix both the count and the order of the
        // adapters.
        assertEquals(2, adapter.adapters.size());
        assertTrue(adapter.adapters.get(0) instanceof BasicSmartAdapter);
        assertTrue(adapter.adapters.get(1) instanceof AdMobNativeRenderer);
    }
}
