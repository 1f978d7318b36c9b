package be.cyvarix.itkit.fragments;

import android.support.v4.app.ab;

/**
 * Declares nothing of its own; all behaviour comes from the superclass.
 */
public class ITLoadingListFragment extends ab
{	
}
