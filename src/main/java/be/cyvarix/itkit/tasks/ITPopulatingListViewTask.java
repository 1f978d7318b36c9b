/*
 * Runs a load supplied by a subclass on a background thread while swapping a progress bar and a
 * list. Before the load the bar is shown and the list hidden. Afterwards loadingComplete gets the
 * result on the UI thread and the visibility is reversed. Both views are optional, and with the
 * no-argument constructor only the hooks run.
 */
package be.cyvarix.itkit.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public abstract class ITPopulatingListViewTask extends
		AsyncTask<Void, Void, ArrayList<?>> {

	private ProgressBar mProgressBar;
	private ListView mListView;

	public ITPopulatingListViewTask(ProgressBar progressBar, ListView listView) {
		mProgressBar = progressBar;
		mListView = listView;
	}

	public ITPopulatingListViewTask() {
	}

	/**
	 * Called from doInBackground, so it runs off the UI thread and must not touch views.
	 */
	abstract public ArrayList<?> loadObjects();

	abstract public void loadingComplete(ArrayList<?> result);

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected ArrayList<?> doInBackground(Void... params) {
		return loadObjects();
	}

	@Override
	protected void onPostExecute(ArrayList<?> result) {
		super.onPostExecute(result);
		// Runs before the list is made visible again, so an adapter set here is already in place
		// when the list shows.
		loadingComplete(result);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
	}

}
