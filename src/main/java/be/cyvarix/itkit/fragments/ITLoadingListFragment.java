/*
 * Plain support ListFragment subclass that adds no behaviour of its own.
 */
package be.cyvarix.itkit.fragments;

import android.support.v4.app.ListFragment;

public class ITLoadingListFragment extends ListFragment
{	
}
