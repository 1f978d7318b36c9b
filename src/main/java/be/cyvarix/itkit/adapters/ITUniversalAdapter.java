/*
 * An ArrayAdapter whose rows are all built from one layout and filled by subclasses through two
 * hooks. onNewViewCreated runs once per inflated row to find its subviews and keep them in a
 * ViewHolder set as the row's tag, and onViewLoaded runs on every bind with that row's object.
 * Items are held both in the ArrayAdapter's own storage and in liste, while getCount and getView
 * read only liste.
 */
package be.cyvarix.itkit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import be.cyvarix.itkit.tools.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ITUniversalAdapter extends ArrayAdapter<Object> {

	protected List<Object> liste = new ArrayList<Object>();
	protected Integer cellLayout = null;
	protected LayoutInflater inflater = null;
	
	public ViewHolder holder = null;

	@SuppressWarnings("unchecked")
	public ITUniversalAdapter(Context context, int viewLayout,
			ArrayList<?> liste) {
		super(context, viewLayout, (List<Object>) liste);
		// The caller's list reference is kept as liste, not a copy.
		this.liste = (List<Object>) liste;
		this.cellLayout = viewLayout;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ITUniversalAdapter(Context context, int viewLayout, Object[] objects) {
		super(context, viewLayout, new ArrayList<Object>(Arrays.asList(objects)));
		for (Object object : objects) {
			liste.add(object);
		}
		this.cellLayout = viewLayout;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh(ArrayList<Object> liste) {
		if (liste != null) {
			// Copying first keeps the loop and addAll below working when the argument is the same
			// list that the clears empty; a null argument leaves the adapter empty.
			liste = new ArrayList<Object>(liste);
		}
		

		this.clear();
		if (liste != null) {
			for (Object c : liste) {
				this.add(c);
			}
		}
		this.liste.clear();
		if (liste != null) {
			this.liste.addAll(liste);
		}
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return liste.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Positions past the end of liste return convertView unchanged, which may be null.
		if (this.liste != null && this.liste.size() > position) {
			Object object = liste.get(position);	
			View view = null;
			if (convertView == null) {
				view = inflater.inflate(cellLayout, parent, false);
				
				// holder is a public field overwritten on every getView, so it only refers to the
				// row bound last.
				holder = new ViewHolder();
				view.setTag(holder);
				onNewViewCreated(holder, position, view);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			onViewLoaded(object, position, holder, view);
			return view;
		}
		
		
		return convertView;
	}
	
	public void onViewLoaded(Object object, int position, ViewHolder holder, View listItemView) {};
	
	public void onNewViewCreated(ViewHolder holder, int position, View listItemView) {};
}
