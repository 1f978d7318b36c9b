/*
 * Looks up child views once and keeps them in insertion order, so they can later be fetched by
 * position or by string tag.
 */
package be.cyvarix.itkit.tools;

import android.view.View;

import java.util.ArrayList;

public class ViewHolder {

	private ArrayList<View> views = new ArrayList<View>();

	@SuppressWarnings("unchecked")
	public <T extends View> T recupView(View v, int resIdView, String tag) {
		View vv = v.findViewById(resIdView);
		if (tag != null) {
			vv.setTag(tag);
		}
		views.add(vv);
		return (T) vv;
	}

	public <T extends View> T recupView(View v, int resIdview) {

		return recupView(v, resIdview, null);
	}

	public void setView(View vv, String tag) {
		vv.setTag(tag);
		views.add(vv);
	}

	/**
	 * The position counts recupView and setView calls in order.
	 */
	public View getView(int position) {
		return views.get(position);
	}

	/**
	 * When several views share a tag, the earliest added one is returned.
	 */
	public View getView(String tag) {
		for (View v : views) {
			// views added without a tag are skipped
			if (v.getTag() != null && v.getTag().equals(tag))
				return v;
		}
		return null;
	}

}
