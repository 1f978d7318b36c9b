/*
 * Checks what ConnectivityReceiver passes to its listeners on connectivity broadcasts. The shadow
 * telephony service is set to an HSPA GSM network with an operator name, and the connectivity
 * service holds a connected mobile network. A queue-backed listener receives each NetworkState.
 * The first broadcast carries that mobile network and must yield a connected MOBILE state
 * described as "3G" with the operator's name; the second reports no connectivity and must yield a
 * disconnected NONE state.
 */
package com.gardenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.gardenor.util.network.ConnectivityReceiver;
import com.gardenor.util.network.ConnectivityReceiver.NetworkState;
import com.gardenor.util.network.ConnectivityReceiver.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityReceiverTest {

    @Test
    public void listenersAreToldTheMobileGenerationAndOperatorThenTheLossOfNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so that the receiver may read telephony details.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // HSPA belongs to the 3G generation, which is why the specific type is expected as "3G".
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        // The arguments are: detailed state CONNECTED, type mobile, subtype HSPA, available true,
        // state CONNECTED.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        final BlockingQueue<NetworkState> states = new LinkedBlockingQueue<>();
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        // The queue is unbounded, so add never rejects a state.
        receiver.addListener(states::add);
        // Registered at runtime with the connectivity action, so sendBroadcast below reaches it.
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        // Broadcasts are delivered on the main looper, and idling runs onReceive.
        shadowOf(Looper.getMainLooper()).idle();
        // poll waits up to 5 seconds and returns null if no state came, which would then fail the
        // test on the next line.
        NetworkState state = states.poll(5, TimeUnit.SECONDS);
        assertTrue(state.isConnected());
        assertEquals(NetworkType.MOBILE, state.getNetworkType());
        assertEquals("3G", state.getSpecificNetworkType());
        assertEquals("Operator", state.getNetworkName());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        state = states.poll(5, TimeUnit.SECONDS);
        assertFalse(state.isConnected());
        assertEquals(NetworkType.NONE, state.getNetworkType());
    }
}
