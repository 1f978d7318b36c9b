/*
 * Lists one channel's videos with pull to refresh. newInstance stores the channel number in the
 * arguments, and loadVideos formats it into the feed URL, downloads and parses the JSON in an
 * ITPopulatingListViewTask, then sets a new VideoAdapter over the result. mVideos backs both the
 * adapter and onListItemClick, so a tapped position maps to the video at that index.
 */
package be.cyvarix.squeezie.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import be.cyvarix.itkit.ITKit;
import be.cyvarix.itkit.fragments.SwipeRefreshListFragment;
import be.cyvarix.itkit.tasks.ITPopulatingListViewTask;
import be.cyvarix.squeezie.AppHelper;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.adapters.VideoAdapter;
import be.cyvarix.squeezie.models.Video;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrato.youtube_player.launcher.YoutubeLauncher;
import com.ixrato.youtube_player.model.YoutubeVideo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Video list of one channel, read from the channel's feed (R.string.channel_feed_url). Pull to
 * refresh reloads it; tapping a video opens it.
 */
public class ChannelMasterFragment extends SwipeRefreshListFragment {

	private static final String ARG_CHANNEL = "channel";

	private ArrayList<Video> mVideos = new ArrayList<Video>();

	public static ChannelMasterFragment newInstance(int channel) {
		ChannelMasterFragment fragment = new ChannelMasterFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CHANNEL, channel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts over the empty list, so the list is in place before the first load
		// returns.
		setListAdapter(new VideoAdapter(getActivity(), mVideos));
		setSwipeToRefreshEnabled(true);
		loadVideos();
	}

	@Override
	public void onRefresh() {
		loadVideos();
	}

	private void loadVideos() {
		// Without a connection the spinner is stopped and nothing loads, so the list keeps what it
		// already shows.
		if (!AppHelper.checkInternetConnection(getActivity(), true)) {
			setRefreshing(false);
			return;
		}
		setRefreshing(true);
		final String url = String.format(getString(R.string.channel_feed_url), getArguments().getInt(ARG_CHANNEL));
		new ITPopulatingListViewTask() {
			@Override
			public ArrayList<?> loadObjects() {
				InputStream stream = ITKit.retrieveStreamFromUrl(url);
				if (stream == null) {
					return null;
				}
				try {
					// Any failure to read or parse the feed returns null, the same result as a
					// missing stream.
					return new Gson().fromJson(new InputStreamReader(stream, "UTF-8"), new TypeToken<ArrayList<Video>>() {}.getType());
				} catch (Exception e) {
					return null;
				} finally {
					try {
						stream.close();
					} catch (Exception ignored) {
					}
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void loadingComplete(ArrayList<?> result) {
				// The task can finish after the fragment has left its activity, when getActivity
				// would give no context to build an adapter with.
				if (!isAdded()) {
					return;
				}
				setRefreshing(false);
				// On null the previous videos stay shown and only the spinner stops.
				if (result != null) {
					mVideos = (ArrayList<Video>) result;
					setListAdapter(new VideoAdapter(getActivity(), mVideos));
				}
			}
		}.execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list keeps the order of mVideos, so position still points at the tapped video when
		// it is handed to the launcher.
		ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
		for (Video video : mVideos) {
			videos.add(YoutubeVideo.withVideoId(video.getId()));
		}
		YoutubeLauncher.openVideo(getActivity(), videos, position, v);
	}
}
