package com.ixrato.youtube_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrato.R;
import com.ixrato.youtube_player.model.YoutubeVideo;
import com.ixrato.youtube_player.simple_player.SimplePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayerActivityTest {

    private static ActivityController<SimplePlayerActivity> start(int position) {
        ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
        for (String id : Arrays.asList("vidA", "vidB", "vidC")) {
            videos.add(YoutubeVideo.withVideoId(id));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePlayerActivity.class)
                .putParcelableArrayListExtra("VIDEOS_LIST", videos)
                .putExtra("VIDEOS_POSITION", position);
        ActivityController<SimplePlayerActivity> controller = Robolectric.buildActivity(SimplePlayerActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void playsTheListFromThePositionAndGoesFullScreenInLandscape() {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);

        ActivityController<SimplePlayerActivity> controller = start(1);
        View player = controller.get().getSupportFragmentManager().findFragmentById(R.id.youtube_fragment).getView();
        assertEquals("> vidB", ((TextView) player).getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, player.getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, controller.get().getWindow().getDecorView().getSystemUiVisibility());

        // back in portrait the status bar shows again
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(0, controller.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void withoutThePlayerItOpensTheYoutubeApp() {
        SimplePlayerActivity activity = start(2).get();

        assertEquals("vnd.youtube:vidC", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutThePlayerNorTheAppItOpensTheBrowser() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=vidA"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());

        SimplePlayerActivity activity = start(0).get();

        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }
}
