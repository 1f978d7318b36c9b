package be.cyvarix.itkit.adapters;

import java.util.ArrayList;

/**
 * A named group of an ITUniversalExpandableListAdapter and the child items it holds, in order.
 */
public class Section {

	private String name;
	private ArrayList<Object> items = new ArrayList<Object>();

	public Section(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Object> getItems() {
		return items;
	}
}
