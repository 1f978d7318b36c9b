package be.cyvarix.itkit.fragments;

import android.support.v4.app.Fragment;

/**
 * Details pane of a master/details screen: the host hands it each newly chosen object, and it
 * shows that object in place without being replaced.
 */
public abstract class ITDetailsFragment extends Fragment {

	public abstract void refreshContentWithObject(Object object);
}
