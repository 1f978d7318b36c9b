package be.cyvarix.squeezie.models;

import be.cyvarix.squeezie.AppHelper;

import java.util.Date;

/**
 * One video of a channel feed, as read from the feed's JSON.
 */
public class Video {

	private String id;
	private String title;
	private Date publishedAt;
	private long viewCount;
	private Thumbnail thumbnail;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * How long ago the video was published, e.g. "3 jours".
	 */
	public String getTime() {
		return publishedAt != null ? AppHelper.formatTimeAgo(publishedAt) : "";
	}

	public String getViewsCount() {
		return viewCount + " vues";
	}

	public Thumbnail getThumbnail() {
		return thumbnail;
	}

	public static class Thumbnail {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
