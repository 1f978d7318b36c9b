/*
 * Shows a list of objects in a ListView inflated from it_fragment_list, highlighting one row at a
 * time by default. Callers give it data through setData or refreshListView and an
 * ITUniversalAdapter through setAdapter. A click looks up the clicked row in mList by position and
 * passes that object to the listener. The listener comes from the activity on tablet landscape, or
 * from setOnItemITSelectedListener.
 */
package be.cyvarix.itkit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import be.cyvarix.itkit.ITKit;
import be.cyvarix.itkit.R;
import be.cyvarix.itkit.adapters.ITUniversalAdapter;

import java.util.ArrayList;

public class ITListFragment extends Fragment {

	protected ListView		mListView;

	private String			mTagg;
	private int 			mBackgroundResId;
	private boolean 		mKeepRowsHighlighted = true;
	protected ArrayList<Object> mList;
	
	/** Adapter pour la ListView **/
	private ITUniversalAdapter mAdapter;

	/** Callback de selection d'un item de la liste **/
	private ITOnItemSelectedListener mItemListener = null;

    /** Interface de selection d'item (phone et tablette) **/
    public interface ITOnItemSelectedListener {
		public abstract void selectedItem(Object IObject);
        public abstract void selectedTabletItem(Object IObject);
	}

    /* GESTION COMMUNICATIONS INTER-FRAGMENTS */

    @Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		try {
            // Only tablet landscape binds the activity as listener; if the activity lacks the
            // interface, the failed cast is logged and the listener stays unset.
            if (ITKit.isTabletLandscape(getActivity())) {
                mItemListener	= (ITOnItemSelectedListener) activity;
            }
		} catch (Exception e) {

			Log.e("Interfaces", "ITListFragment Interfaces not implemented");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.it_fragment_list, 
								container, 
								false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		mListView = (ListView) view.findViewById(R.id.it_listView);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (mBackgroundResId != 0)
			getView().findViewById(R.id.it_list_root).setBackground(getActivity().getResources().getDrawable(mBackgroundResId));


		//ListView
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (mItemListener != null){
                    // Phones, neither tablet landscape nor portrait, get selectedItem and tablets
                    // get selectedTabletItem; mList must hold the row at this position, so it has
                    // to match what the adapter shows.
                    if (!ITKit.isTabletLandscape(getActivity()) && !ITKit.isTabletPortrait(getActivity()))
					mItemListener.selectedItem(mList.get(position));
                    else
                    mItemListener.selectedTabletItem(mList.get(position));
                }

				if (mKeepRowsHighlighted == true)
					mListView.setItemChecked(position, true);
			}

		});
	}

	
	/**
	 * Si l'on ne veut pas garder les cellules selectionnees en surbrillance
	 * @param keep
	 */
	public void setKeepRowSelected(boolean keep){

		mKeepRowsHighlighted = keep;

		// Only false changes the choice mode; true just sets the flag the click handler reads.
		// Needs the view to exist, since mListView is used.
		if (!keep)
			mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Raffraichir la list view
	 * 
	 * @param objects
	 */
	public void refreshListView(ArrayList<?> objects){

		// With null, the data stays as it is and the adapter is only notified before the 500 ms
		// fade-in. An ITUniversalAdapter must already be set on the list.
		if (objects != null) {
			setData(objects);
			((ITUniversalAdapter) mListView.getAdapter()).refresh((ArrayList<Object>) objects);
		}
		((ITUniversalAdapter) mListView.getAdapter()).notifyDataSetChanged();
		ITKit.animateAlpha(getActivity(), 
						 0.0f, 
						 1.0f, 
						 mListView, 
						 500);
	}

	/**
	 * Definir la liste d'objet 
	 * 
	 * @param listData
	 */
	public void setData(ArrayList<?> listData){
		
		// The first call keeps the caller's list itself. Later calls copy into that same list,
		// skipping mList itself because clear would empty it before addAll.
		if (mList == null){

			mList = (ArrayList<Object>) listData;
		}else if (mList != listData){

			mList.clear();
			mList.addAll(listData);
		}
	}



	/**
	 * Definir l'adapter
	 * @param adapter
	 */
	public void setAdapter(ITUniversalAdapter adapter){

		// Called before onViewCreated, the adapter is dropped without notice.
		if (mListView == null)
			return;

		if (adapter == null)
			return;

		this.mAdapter = adapter;
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Definir le callback interface
	 * 
	 * @param listener
	 */
	public void setOnItemITSelectedListener(Object listener){
		
		mItemListener = (ITOnItemSelectedListener) listener;
	}
}
