package com.gardenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;

import com.gardenor.util.bundle.BundleUtils;
import com.gardenor.util.color.ColorParser;
import com.gardenor.util.device.DeviceUtils;
import com.gardenor.util.display.DisplayUtil;
import com.gardenor.util.io.StreamUtils;
import com.gardenor.util.iterators.Iterables;
import com.gardenor.util.iterators.LookaheadIterator;
import com.gardenor.util.iterators.weak.WeakCollection;
import com.gardenor.util.iterators.weak.WeakSet;
import com.gardenor.util.reflect.ReflectionUtils;
import com.gardenor.util.resources.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bundleKeepsSparseArrays() {
        SparseBooleanArray flags = new SparseBooleanArray();
        flags.put(7, true);
        flags.put(3, false);
        SparseIntArray counts = new SparseIntArray();
        counts.put(5, 50);
        Bundle bundle = new Bundle();
        BundleUtils.putSparseBooleanArray(bundle, "flags", flags);
        BundleUtils.putSparseIntArray(bundle, "counts", counts);

        SparseBooleanArray flagsBack = BundleUtils.getSparseBooleanArray(bundle, "flags");
        assertEquals(2, flagsBack.size());
        assertTrue(flagsBack.get(7));
        assertFalse(flagsBack.get(3, true));
        assertEquals(50, BundleUtils.getSparseIntArray(bundle, "counts").get(5));
        assertNull(BundleUtils.getSparseIntArray(bundle, "flags2"));
    }

    @Test
    public void colorsParseWithOrWithoutAlpha() {
        assertEquals(0x80FF0000, ColorParser.parseColor("#80FF0000"));
        assertEquals(0xFF00FF00, ColorParser.parseColor("00FF00"));
        try {
            ColorParser.parseColor("#FFF");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceDisplayAndResourceSizes() {
        assertEquals(720, DisplayUtil.getScreenWidth(app));
        assertEquals(1280, DisplayUtil.getScreenHeight(app));
        assertEquals(-1, DisplayUtil.getScreenWidth(null));
        assertTrue(DisplayUtil.getStatusBarHeight(app) > 0);
        assertEquals(0, ResourcesUtil.getDimenByName(app, "no_such_dimen"));

        ShadowStatFs.registerStats(app.getCacheDir(), 10, 5, 5);
        assertEquals(10L * 4096, DeviceUtils.getStorageCapacity(app.getCacheDir()));
        assertEquals(0, DeviceUtils.getStorageCapacity(null));
        View view = new View(app);
        ColorDrawable background = new ColorDrawable(0xFF0000FF);
        DeviceUtils.setBackground(view, background);
        assertSame(background, view.getBackground());
    }

    @Test
    public void streamsAndByteCounts() {
        assertEquals("texte été", StreamUtils.readToString(new ByteArrayInputStream("texte été".getBytes())));
        assertNull(StreamUtils.readToString(null));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals("999 B", StreamUtils.humanReadableByteCount(999, true));
            assertEquals("1.5 KiB", StreamUtils.humanReadableByteCount(1536, false));
            assertEquals("2.0 MB", StreamUtils.humanReadableByteCount(2000000, true));
        } finally {
            Locale.setDefault(locale);
        }
    }

    static class Target {
        private int hidden = 4;

        static class Inner {
        }
    }

    @Test
    public void reflectionFindsDeclaredMembersAndNullForMissingOnes() throws Exception {
        assertEquals(4, ReflectionUtils.findField(Target.class, "hidden").getInt(new Target()));
        assertNull(ReflectionUtils.findField(Target.class, "absent"));
        assertNull(ReflectionUtils.findMethod(Target.class, "absent", int.class));
        assertSame(Target.Inner.class, ReflectionUtils.findSubclass(Target.class, "Inner"));
        assertSame(Target.class, ReflectionUtils.findClass(Target.class.getName()));
        assertNull(ReflectionUtils.findClass("com.gardenor.util.Absent"));
    }

    @Test
    public void lookaheadIteratorIsUnusableAfterAFailure() {
        assertTrue(Iterables.isEmpty(null));
        assertTrue(Iterables.isEmpty(Collections.emptyList()));
        LookaheadIterator<String> failing = new LookaheadIterator<String>() {
            @Override
            protected String computeNext() {
                throw new IllegalArgumentException();
            }
        };
        try {
            failing.hasNext();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            failing.hasNext();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void weakCollectionsDropCollectedElements() throws Exception {
        WeakCollection<Object> collection = new WeakCollection<>();
        Object kept = "kept";
        collection.add(kept);
        collection.add(new Object());
        for (int i = 0; i < 50 && collection.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        List<Object> seen = new ArrayList<>();
        for (Object o : collection) {
            seen.add(o);
        }
        assertArrayEquals(new Object[]{kept}, seen.toArray());
        assertNotNull(kept);
    }

    @Test
    public void weakSetHoldsAnElementOnceSoOneRemoveTakesItOut() {
        WeakSet<Object> listeners = new WeakSet<>();
        Object listener = new Object();
        assertTrue(listeners.add(listener));
        assertFalse(listeners.add(listener));
        listeners.remove(listener);
        assertFalse(listeners.contains(listener));
    }

    @Test
    public void weakCollectionAddAllReportsAChangeAndTakesAddsWhileIterating() {
        WeakCollection<String> listeners = new WeakCollection<>();
        assertTrue(listeners.addAll(Arrays.asList("a", "b")));
        List<String> seen = new ArrayList<>();
        // A listener registering another one while being notified.
        for (String listener : listeners) {
            seen.add(listener);
            listeners.add(listener + "2");
        }
        assertEquals(Arrays.asList("a", "b"), seen);
        assertEquals(4, listeners.size());
    }
}
