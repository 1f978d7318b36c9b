/*
 * A CursorAdapter that inflates one layout per new row and leaves filling it to subclasses.
 * newView attaches an empty ViewHolder as the row's tag and calls onNewViewCreated; bindView
 * passes the cursor, already moved to the row, together with that holder to onViewLoaded.
 */
package be.cyvarix.itkit.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.itkit.tools.ViewHolder;

public class ITUniversalCursorAdapter extends CursorAdapter {

	protected LayoutInflater mInflater;
	protected int mLayout;

	public ITUniversalCursorAdapter(Context context, Cursor c,
			boolean autoRequery, int cellLayout) {
		super(context, c, autoRequery);

		mLayout = cellLayout;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();

		onViewLoaded(cursor, holder);
	}

	public void onViewLoaded(Cursor cursor, ViewHolder holder) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflated with no parent, so layout parameters on the layout's root element are not
		// applied.
		View retView = mInflater.inflate(mLayout, null);

		ViewHolder holder = new ViewHolder();
		retView.setTag(holder);

		onNewViewCreated(holder, retView, cursor);

		return retView;
	}

	public void onNewViewCreated(ViewHolder holder, View retView,
			Cursor cursor) {
	};
}
