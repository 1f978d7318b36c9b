/*
 * An abstract expandable list adapter over a list of Section groups that each hold child objects.
 * Sections are either passed in, or built from mDatas by grouping each item on the first character
 * of the string that ITKit.executeField returns for mFilterField. Group and child rows follow a
 * create-then-load pattern: a new row gets an empty ViewHolder as its tag and a Created hook call,
 * and every bind calls the matching Loaded hook with its section or child. Subclasses implement
 * the four hooks.
 */
package be.cyvarix.itkit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import be.cyvarix.itkit.ITKit;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ITUniversalExpandableListAdapter extends
		BaseExpandableListAdapter {

	public enum ITUniversalExpandableType {
		ITUniversalExpandableTypeAlphabetical
	}

	protected Context mContext;
	protected ArrayList<Section> mSections = new ArrayList<Section>();

	protected ArrayList<Object> mDatas;
	public String mFilterField;
	public ITUniversalExpandableType mType;

	private int sectionLayoutID;
	private int itemLayoutID;

	public ITUniversalExpandableListAdapter(Context context, int groupLayoutID,
			int childLayoutID, ArrayList<Section> sections) {
		mContext = context;
		// This constructor leaves mDatas null, so refresh only notifies observers and never
		// rebuilds these sections.
		mSections = sections;
		sectionLayoutID = groupLayoutID;
		itemLayoutID = childLayoutID;
	}
	
	@SuppressWarnings("unchecked")
	public ITUniversalExpandableListAdapter(Context context, ITUniversalExpandableType type,
			int groupLayoutID, int childLayoutID, ArrayList<?> datas, String mFilterField) {
		mContext = context;
		sectionLayoutID = groupLayoutID;
		itemLayoutID = childLayoutID;
		mDatas = (ArrayList<Object>) datas;
		this.mFilterField = mFilterField;
		initExpandableSectionsForType(type, this.mFilterField);
	}

	/**
	 * Rebuilds the sections from mDatas with the current mFilterField, then notifies the list so
	 * group and child positions are read again.
	 */
	public void refresh() {
		if (mDatas == null) {
			this.notifyDataSetChanged();
			return;
		}
		mSections.clear();
		initExpandableSectionsForType(mType, this.mFilterField);
		this.notifyDataSetChanged();
	};

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder group_holder;
		View view = null;

		if (convertView == null) {
			group_holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Group rows are inflated without a parent, unlike child rows, so root layout
			// parameters of the group layout are not applied.
			view = layoutInflater.inflate(sectionLayoutID, null);
			view.setTag(group_holder);

			onGroupViewCreated(group_holder, mSections.get(groupPosition),
					groupPosition, isExpanded, view);

		} else {
			view = convertView;
			group_holder = (ViewHolder) view.getTag();
		}

		onGroupViewLoaded(group_holder, mSections.get(groupPosition),
				groupPosition, isExpanded, view);

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder child_holder;
		View view = null;

		if (convertView == null) {

			child_holder = new ViewHolder();

			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = layoutInflater.inflate(itemLayoutID, parent, false);
			view.setTag(child_holder);

			onChildViewCreated(
					child_holder,
					mSections.get(groupPosition).getItems()
							.get(childPosition), groupPosition, childPosition,
					isLastChild, view);

		} else {
			view = convertView;
			child_holder = (ViewHolder) view.getTag();
		}

		onChildViewLoaded(
				child_holder,
				mSections.get(groupPosition).getItems().get(childPosition),
				groupPosition, childPosition, isLastChild, view);

		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (mSections != null && mSections.size() > groupPosition) {
			return mSections.get(groupPosition);
		} else {
			return null;
		}

	}

	@Override
	public int getGroupCount() {
		return mSections != null ? mSections.size() : -1;
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (mSections != null && mSections.size() > groupPosition
				&& mSections.get(groupPosition).getItems().size() > childPosition) {
			return mSections.get(groupPosition).getItems().get(childPosition);
		} else {
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (mSections != null && mSections.size() > groupPosition
				&& mSections.get(groupPosition).getItems().size() > childPosition) {

			// A child's id is its position inside its group, so ids repeat across groups; an
			// out-of-range request gives 0.
			return childPosition;
		} else {
			return 0;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mSections != null && mSections.size() > groupPosition) {
			return mSections.get(groupPosition).getItems().size();
		} else {
			return -1;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Example: items whose field values are "Apple", "avocado", "Banana" give sections "A"
	 * [Apple], "a" [avocado], "B" [Banana], since the match is case-sensitive and sections appear
	 * in first-seen order, not sorted. Each field value must be a non-empty String.
	 */
	private void initExpandableSectionsForType(ITUniversalExpandableType type, String filterField) {
		mSections = new ArrayList<Section>();
		for (Object object : mDatas) {
			String firstCharacter = "" + ((String)ITKit.executeField(filterField, object)).charAt(0);
			if (mSections.size() == 0) {
				Section newSection = new Section(firstCharacter);
				newSection.getItems().add(object);
				mSections.add(newSection);
			} else {
				boolean sectionFound = false;
				// No break on a match; section names are unique, so each item still lands in
				// exactly one section.
				for (Section section : mSections) {
					if (section.getName().equals(firstCharacter)) {
						section.getItems().add(object);
						sectionFound = true;
					}
				}
				if (!sectionFound) {
					Section newSection = new Section(firstCharacter);
					newSection.getItems().add(object);
					mSections.add(newSection);
				}
			}
		}
	}

	public abstract void onGroupViewLoaded(ViewHolder holder, Section section,
			int groupPosition, boolean isExpanded, View view);

	public abstract void onGroupViewCreated(ViewHolder holder, Section section,
			int groupPosition, boolean isExpanded, View view);

	public abstract void onChildViewLoaded(ViewHolder holder, Object object,
			int groupPosition, int childPosition, boolean isLastChild,
			View view);

	public abstract void onChildViewCreated(ViewHolder holder, Object object,
			int groupPosition, int childPosition, boolean isLastChild,
			View view);

	/**
	 * Keeps a row's subviews so they can be fetched later by insertion index or by the name stored
	 * as their tag.
	 */
	public static class ViewHolder {

		private ArrayList<View> views = new ArrayList<View>();

		public ViewHolder() {

		}

		// Pour stocker les vues d'un ViewHolder.

		@SuppressWarnings("unchecked")
		public <T extends View> T recupView(View view, int id, String nom) {
			// On la stocke dans le holder pour plus tard.
			T t = (T) view.findViewById(id);
			// The name replaces any tag the view had, and getView(String) compares against it.
			t.setTag(nom);
			views.add(t);

			return t;
		}

		// Pour stocker les vues d'un ViewHolder.
		public void setView(View view, String nom) {
			// On la stocke dans le holder pour plus tard.
			view.setTag(nom);
			views.add(view);
		}

		// Pour récupérer les vues sans les chercher dans le XML.
		public View getView(int position) {
			return views.get(position);
		}

		public View getView(String nom) {
			Iterator<View> it = views.iterator();
			while (it.hasNext()) {
				View next = it.next();
				// Returns the first stored view whose tag equals the name, or null after the loop
				// when none does.
				if (next.getTag().equals(nom)) {
					return next;
				}
			}
			return null;
		}

	}
}
