package com.ixrato.youtube_player.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixrato.youtube_player.model.YoutubeVideo;

import java.util.List;

/**
 * Handles the intention to watch Youtube videos via Youtube app or browser.
 */
public class YoutubeLauncher {

    /**
     * Opens only the video at position, which must be a valid index into videos.
     */
    public static void openVideo(@NonNull Activity activity, @NonNull List<YoutubeVideo> videos, int position, @Nullable View sharedImage) {
        launchYoutube(activity, videos.get(position).getVideoId());
    }

    /**
     * Launches Youtube app or opens browser if no Youtube app is available
     * @param context the app activity
     * @param videoId the video id
     */
    private static void launchYoutube(Activity context, String videoId) {
        // The vnd.youtube scheme is handled by an installed Youtube app; when nothing handles it,
        // startActivity throws ActivityNotFoundException and the web address is opened instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)));
        } catch (ActivityNotFoundException ex) {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://youtube.com/watch?v=" + videoId));
            // If no app handles http either, this exception reaches the caller.
            context.startActivity(intent);
        }
    }

}
