/*
 * An AppCompat activity that shows the it_listview layout, keeps its list view and progress bar
 * from onCreate, and lets callers put an ITUniversalAdapter on the list.
 */
package be.cyvarix.itkit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.ProgressBar;

import be.cyvarix.itkit.R;
import be.cyvarix.itkit.adapters.ITUniversalAdapter;

public class ITActionBarListActivity extends AppCompatActivity {
	
	private ListView mListView;
	private ProgressBar mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.it_listview);
		
		mListView = (ListView) findViewById(R.id.it_mlistview);
		mProgress = (ProgressBar) findViewById(R.id.it_list_progress);
	}
	
	protected ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.it_mlistview);
		}
		return mListView;
	}
	
	/**
	 * Must be called after onCreate, since it reads mListView directly, without the null check and
	 * lookup that getListView does.
	 */
	public void setListAdapter(ITUniversalAdapter adapter) {
		mListView.setAdapter(adapter);
	}
}
