/*
 * Social tab with two buttons. Each click reads that network's page URL from resources and opens
 * it in the network's app when ITKit reports the app installed, otherwise in a browser through
 * ITKit.showWeb.
 */
package be.cyvarix.squeezie.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.itkit.ITKit;
import be.cyvarix.squeezie.R;

/**
 * Social networks tab: opens the channel's Facebook and Twitter pages, in their apps when they
 * are installed, else in the browser.
 */
public class SocialFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_social, container, false);
		view.findViewById(R.id.social_facebook).setOnClickListener(this);
		view.findViewById(R.id.social_twitter).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.social_facebook) {
			String url = getString(R.string.social_facebook_url);
			if (ITKit.isFacebookInstalled(getActivity())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url)));
			} else {
				ITKit.showWeb(getActivity(), url);
			}
		} else if (v.getId() == R.id.social_twitter) {
			String url = getString(R.string.social_twitter_url);
			if (ITKit.isTwitterInstalled(getActivity())) {
				// setPackage limits the view intent to the Twitter app, so a browser cannot take
				// it instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.twitter.android"));
			} else {
				ITKit.showWeb(getActivity(), url);
			}
		}
	}
}
