package be.cyvarix.itkit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.itkit.tools.ViewHolder;

import java.util.ArrayList;

/**
 * ITUniversalAdapter whose first row is inflated from headerLayout and the others from itemLayout.
 * The two view types keep recycled header and item rows apart. onViewCreated runs once per
 * inflated row, onViewLoaded on every bind.
 */
public class ITUniversalHeaderAdapter extends ITUniversalAdapter {

	protected int itemLayout;
	protected int headerLayout;

	public ITUniversalHeaderAdapter(Context context, int itemLayout, int headerLayout, ArrayList<?> liste) {
		super(context, itemLayout, liste);
		this.itemLayout = itemLayout;
		this.headerLayout = headerLayout;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cellLayout = (position == 0) ? headerLayout : itemLayout;
		return super.getView(position, convertView, parent);
	}

	@Override
	public void onNewViewCreated(ViewHolder holder, int position, View listItemView) {
		onViewCreated(position, holder, listItemView);
	}

	public void onViewCreated(int position, ViewHolder holder, View listItemView) {
	}
}
