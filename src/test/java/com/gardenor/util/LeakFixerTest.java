/*
 * Checks that ActivityLeakFixer, installed for the com.gardenor.util package, clears the policy
 * listener of the "share_history.xml" ActivityChooserModel when an activity from that package is
 * destroyed. It leaves the listener in place when another activity is destroyed. The model, its
 * static get and its private field are all reached through reflection. The field is set to a proxy
 * listener that returns false for every call.
 */
package com.gardenor.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.gardenor.util.leak.ActivityLeakFixer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeakFixerTest {

    public static class WatchedActivity extends Activity {
    }

    @Test
    public void destroyingAWatchedActivityDropsTheShareChooserListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLeakFixer.install(app, Collections.singleton("com.gardenor.util"));

        // The class is looked up by name, and its static get is called through reflection.
        Class<?> modelClass = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = modelClass.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, app, "share_history.xml");
        Class<?> listenerClass = Class.forName("android.support.v7.widget.ActivityChooserModel$OnChooseActivityListener");
        Field listener = modelClass.getDeclaredField("mActivityChoserModelPolicy");
        listener.setAccessible(true);
        // Any non-null listener will do, since the test only checks whether the field gets
        // cleared.
        listener.set(model, Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                (proxy, method, args) -> false));

        // android.app is not a watched package
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertNotNull(listener.get(model));

        // WatchedActivity lives in com.gardenor.util, the package passed to install, so destroying
        // it clears the field.
        Robolectric.buildActivity(WatchedActivity.class).setup().destroy();
        assertNull(listener.get(model));
    }
}
