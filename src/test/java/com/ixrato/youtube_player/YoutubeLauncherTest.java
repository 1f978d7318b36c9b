package com.ixrato.youtube_player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;

import com.ixrato.youtube_player.launcher.YoutubeLauncher;
import com.ixrato.youtube_player.model.YoutubeVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubeLauncherTest {

    private final List<YoutubeVideo> videos = Arrays.asList(YoutubeVideo.withVideoId("vidA"), YoutubeVideo.withVideoId("vidB"));

    @Test
    public void opensTheVideoInTheYoutubeAppElseInTheBrowser() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        YoutubeLauncher.openVideo(activity, videos, 1, null);
        assertEquals("vnd.youtube://vidB", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtube.com/watch?v=vidA"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        YoutubeLauncher.openVideo(activity, videos, 0, null);
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void videosTravelAsParcelsAndGiveTheirIdsInOrder() {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(new ArrayList<YoutubeVideo>(videos));
        parcel.setDataPosition(0);
        List<YoutubeVideo> read = parcel.createTypedArrayList(YoutubeVideo.CREATOR);

        assertEquals(Arrays.asList("vidA", "vidB"), YoutubeVideo.extractVideoIds(read));
    }
}
