/*
 * Binds Video models into rows built from a row layout and a header layout, filling in title,
 * time, view count and thumbnail, and wiring a share button. onViewCreated registers the views and
 * onViewLoaded reads them back by index, so the two orders must stay in step.
 */
package be.cyvarix.squeezie.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.itkit.ITKit;
import be.cyvarix.itkit.adapters.ITUniversalHeaderAdapter;
import be.cyvarix.itkit.components.ITFixedRatioImageView;
import be.cyvarix.itkit.tools.ViewHolder;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.Squeezie;
import be.cyvarix.squeezie.models.Video;
import be.cyvarix.squeezie.tools.Analytics;

import java.util.ArrayList;
import java.util.Locale;

public class VideoAdapter extends ITUniversalHeaderAdapter {

	public VideoAdapter(Context context, ArrayList<Video> items) {
		super(context, R.layout.listitem_video, R.layout.listitem_video_header, items);
	}

	@Override
	public void onViewCreated(int position, ViewHolder viewHolder, View parent) {
		super.onViewCreated(position, viewHolder, parent);

		// Indexes follow the order of these calls: 0 image, 1 share button, 2 time, 3 title, 4
		// view count.
		viewHolder.recupView(parent, R.id.youtube_imageView);
		viewHolder.recupView(parent, R.id.youtube_share_button);
		viewHolder.recupView(parent, R.id.youtube_time);
		viewHolder.recupView(parent, R.id.youtube_title);
		viewHolder.recupView(parent, R.id.youtube_viewsCount);
	}

	@Override
	public void onViewLoaded(Object parentWrapper, int position, ViewHolder viewHolder, View parent) {
		super.onViewLoaded(parentWrapper, position, viewHolder, parent);

		final Video video = (Video) getItem(position);

		if (video != null) {
			if (video.getTitle() != null) {
				((TextView) viewHolder.getView(3)).setText(video.getTitle().toUpperCase(Locale.getDefault()));
			}

			((TextView) viewHolder.getView(2)).setText(video.getTime());
			((TextView) viewHolder.getView(4)).setText(video.getViewsCount());


			// At position 0 the image view must be an ITFixedRatioImageView or the cast throws;
			// other rows accept any ImageView.
			ImageView imageView = (position == 0) ? (ITFixedRatioImageView) viewHolder.getView(0) : (ImageView) viewHolder.getView(0);

			if (video.getThumbnail() != null) {
				// With no thumbnail nothing is loaded; the shared loader from Squeezie handles
				// caching.
				Squeezie.imageLoader.displayImage(video.getThumbnail().getUrl(), imageView);
			}

			final ImageButton shareButton = (ImageButton) viewHolder.getView(1);
			shareButton.setOnClickListener(null);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Squeezie.sharing = true;
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.youtube.com/watch?v=" + video.getId());
					sharingIntent.setType("text/plain");
					getContext().startActivity(Intent.createChooser(sharingIntent, "Partager via :"));

					Analytics.trackShare(video);
				}
			});
		}

		// Runs for every bound row, even when the video is null, and fades the row from
		// transparent to opaque.
		ITKit.animateAlpha(getContext(), 0.0f, 1.0f, parent, 300);
	}
}
