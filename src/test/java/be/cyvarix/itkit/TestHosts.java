/*
 * Host.show adds a fragment over android.R.id.content and commits at once. Details records the
 * last object passed to refreshContentWithObject in shown, so tests can assert on it without
 * reading views. TextAdapter counts the row views it creates and sets each row's text to
 * String.valueOf of its item.
 */
package be.cyvarix.itkit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.cyvarix.itkit.adapters.ITUniversalAdapter;
import be.cyvarix.itkit.fragments.ITDetailsFragment;
import be.cyvarix.itkit.tools.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/** Small hosts shared by the itkit tests: an AppCompat activity, a details pane and a text-row adapter. */
final class TestHosts {

	private TestHosts() {
	}

	public static class Host extends AppCompatActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
			super.onCreate(savedInstanceState);
		}

		<T extends Fragment> T show(T fragment) {
			// commitNow runs the transaction before returning, so the caller can reach the
			// fragment's views and children right away.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
			return fragment;
		}
	}

	public static class Details extends ITDetailsFragment {
		/**
		 * Stays null until the first refresh, and each refresh overwrites it.
		 */
		Object shown;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A bare TextView is enough for a view here, because the tests read shown, not the
			// screen.
			return new TextView(getActivity());
		}

		@Override
		public void refreshContentWithObject(Object object) {
			shown = object;
		}
	}

	static ArrayList<Object> list(Object... items) {
		// Copies into a new ArrayList because Arrays.asList gives a fixed-size list backed by the
		// array.
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** Rows of android.R.layout.simple_list_item_1 showing each item's text. */
	static class TextAdapter extends ITUniversalAdapter {
		/**
		 * Incremented once per onNewViewCreated call.
		 */
		int created;

		TextAdapter(android.content.Context context, ArrayList<?> items) {
			super(context, android.R.layout.simple_list_item_1, items);
		}

		@Override
		public void onNewViewCreated(ViewHolder holder, int position, View listItemView) {
			created++;
			// text1 is the first view registered in the holder, which is why onViewLoaded reads
			// index 0.
			holder.recupView(listItemView, android.R.id.text1);
		}

		/**
		 * Every item is shown through String.valueOf, so a null item shows as "null".
		 */
		@Override
		public void onViewLoaded(Object object, int position, ViewHolder holder, View listItemView) {
			((TextView) holder.getView(0)).setText(String.valueOf(object));
		}
	}
}
