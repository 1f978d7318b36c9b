/*
 * Exercises TagManager end to end under Robolectric: init with the application, create two
 * trackers, then build tags with newBuilder and read the hits each tracker recorded. A null
 * tracker id sends to the tracker returned by getMainTracker, and an id with no tracker throws
 * rather than sending elsewhere. The second test writes a built screen tag to a Parcel, reads it
 * back through GAScreenTag.CREATOR and checks the copy still reaches its tracker.
 */
package com.gardenor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Parcel;
import android.util.SparseArray;

import com.gardenor.analytics.ga.screen.GAScreenTag;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagManagerTest {

    @Test
    public void tagsReachTheirTrackers() {
        TagManager.init(RuntimeEnvironment.getApplication());
        TagManager manager = TagManager.getInstance();
        manager.createTracker("UA-MAIN");
        manager.createTracker("UA-OTHER");
        Tracker main = manager.getMainTracker();
        Tracker other = manager.getTracker("UA-OTHER");
        // Hits already on the main tracker are counted first, so the event is read at that index
        // whatever came before.
        int mainHits = main.getSentHits().size();
        SparseArray<String> dims = new SparseArray<>();
        dims.put(4, "video");

        // Dimension index 4 and metric 1 with 12f come back as the &cd4 and &cm1 hit fields, the
        // metric as the string 12.0.
        TagManager.newBuilder(null).newEventTag("player", "play").setLabel("clip-9")
                .addCustomDimens(dims).addMetric(1, 12f).send();
        TagManager.newBuilder("UA-OTHER").newScreenTag("parent_1").addCustomDimens(dims).send();

        assertTrue(main.isAdvertisingIdCollectionEnabled());
        Map<String, String> event = main.getSentHits().get(mainHits);
        assertEquals("event", event.get("&t"));
        assertEquals("player", event.get("&ec"));
        assertEquals("play", event.get("&ea"));
        assertEquals("clip-9", event.get("&el"));
        assertEquals("video", event.get("&cd4"));
        assertEquals("12.0", event.get("&cm1"));
        // The screen tag is the other tracker's latest hit; its screen name is in &cd and it
        // carries the same dimension.
        Map<String, String> screen = other.getSentHits().get(other.getSentHits().size() - 1);
        assertEquals("screenview", screen.get("&t"));
        assertEquals("parent_1", screen.get("&cd"));
        assertEquals("video", screen.get("&cd4"));

        // send must throw IllegalArgumentException for an id no tracker was created with; reaching
        // fail means it did not.
        try {
            TagManager.newBuilder("UA-UNKNOWN").newScreenTag("x").send();
            fail("a tag for an unknown tracker must not be sent elsewhere");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aTagReadBackFromAParcelGoesToItsTracker() {
        TagManager.init(RuntimeEnvironment.getApplication());
        TagManager manager = TagManager.getInstance();
        manager.createTracker("UA-MAIN");
        manager.createTracker("UA-OTHER");
        Tracker other = manager.getTracker("UA-OTHER");
        int otherHits = other.getSentHits().size();

        Parcel parcel = Parcel.obtain();
        TagManager.newBuilder("UA-OTHER").newScreenTag("parent_2").build().writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the written tag; the count rising by exactly one
        // shows the copy sent once, to UA-OTHER.
        parcel.setDataPosition(0);
        GAScreenTag.CREATOR.createFromParcel(parcel).send();
        parcel.recycle();

        assertEquals(otherHits + 1, other.getSentHits().size());
        assertEquals("parent_2", other.getSentHits().get(otherHits).get("&cd"));
    }
}
