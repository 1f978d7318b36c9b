/*
 * Sends the app's share and save events to Localytics; both meme events carry the meme's position
 * as their only attribute.
 */
package be.cyvarix.squeezie.tools;

import be.cyvarix.squeezie.models.Video;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of the app sent to Localytics.
 */
public class Analytics {

    public static void trackShare(Video video) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("video_id", video.getId());
        attributes.put("title", video.getTitle());
        Localytics.tagEvent("Video Shared", attributes);
    }

    public static void recordMemeSaved(int position) {
        Localytics.tagEvent("Meme Saved", memeAttributes(position));
    }

    public static void recordMemeShared(int position) {
        Localytics.tagEvent("Meme Shared", memeAttributes(position));
    }

    /**
     * Localytics attributes are strings, so the position is sent as text, e.g. 3 becomes "3".
     */
    private static Map<String, String> memeAttributes(int position) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("meme", String.valueOf(position));
        return attributes;
    }
}
