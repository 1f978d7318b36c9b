/*
 * Parcelable value object for one video, moved between screens through Intent extras and saved
 * state. Instances come either from withVideoId or from a Parcel through CREATOR. writeToParcel
 * and the Parcel constructor must read and write the fields in the same order for round trips to
 * work. extractVideoIds turns a list into the id list the player cues.
 */
package com.ixrato.youtube_player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideo implements Parcelable {

    private String title;
    private String description;
    private String link;
    private String viewCount;
    private String thumbnailUrl;
    private String fileLink;
    private String videoTimer;
    private String videoId;
    private int layoutHeight = 0;
    private boolean isBonus;
    private boolean isOpenedSubRow;


    private YoutubeVideo(){
    }


    /**
     * Only videoId is set, so the other strings stay null, layoutHeight is 0 and both flags are
     * false.
     */
    public static YoutubeVideo withVideoId(String id) {
        YoutubeVideo youtubeVideo = new YoutubeVideo();
        youtubeVideo.videoId = id;
        return youtubeVideo;
    }

    /**
     * Reads in exactly the order writeToParcel writes, including videoId before videoTimer; any
     * field added or reordered must change both places.
     */
    protected YoutubeVideo(Parcel in) {
        title = in.readString();
        description = in.readString();
        link = in.readString();
        viewCount = in.readString();
        thumbnailUrl = in.readString();
        fileLink = in.readString();
        videoId = in.readString();
        videoTimer = in.readString();
        layoutHeight = in.readInt();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        isBonus = in.readByte() != 0;
        isOpenedSubRow = in.readByte() != 0;
    }

    public int getLayoutHeight(){
        return layoutHeight;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isOpenedSubRow() {
        return isOpenedSubRow;
    }

    /**
     * Keeps list order and duplicates, so index i in the result is the id of videos.get(i);
     * SimplePlayerActivity relies on this to start cueing at its position.
     */
    public static List<String> extractVideoIds(List<YoutubeVideo> videos){
        List<String> ids = new ArrayList<>();
        for(YoutubeVideo video : videos){
            ids.add(video.getVideoId());
        }
        return ids;
    }

    @Override
    public String toString() {
        // Only title, height and the sub-row flag are printed, for debugging.
        String str = "";
        str += "Title + " + this.getTitle() + "\n";
        str += "Height + " + this.getLayoutHeight() + "\n";
        str += "SubRow + " + this.isOpenedSubRow();
        return str;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeString(viewCount);
        dest.writeString(thumbnailUrl);
        dest.writeString(fileLink);
        dest.writeString(videoId);
        dest.writeString(videoTimer);
        dest.writeInt(layoutHeight);
        dest.writeByte((byte) (isBonus ? 1 : 0));
        dest.writeByte((byte) (isOpenedSubRow ? 1 : 0));
    }

    public static final Parcelable.Creator<YoutubeVideo> CREATOR = new Parcelable.Creator<YoutubeVideo>() {
        @Override
        public YoutubeVideo createFromParcel(Parcel in) {
            return new YoutubeVideo(in);
        }

        @Override
        public YoutubeVideo[] newArray(int size) {
            return new YoutubeVideo[size];
        }
    };
}
