package com.gardenor.util.iterators.weak;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set based on a list, only retaining weak references to the elements.
 */
public class WeakSet<E> extends WeakCollection<E> implements Set<E> {

	/**
	 * LinkedHashSet keeps one of each set of equal elements, in insertion order. Duplicates added
	 * to the list therefore count once.
	 */
	private Set<E> liveElements() {
		synchronized (lock) {
			Set<E> live = new LinkedHashSet<E>();
			for (WeakRef<E> ref : referents) {
				if (ref != null && ref.get() != null) {
					live.add(ref.get());
				}
			}
			return live;
		}
	}

	/**
	 * An element already in the set is not added again, so a single remove takes it out.
	 */
	@Override
	public boolean add(E object) {
		synchronized (lock) {
			return !contains(object) && super.add(object);
		}
	}

	/**
	 * Iterates over a snapshot copy. Later changes to this set are not seen by the iterator.
	 */
	@Override
	public Iterator<E> iterator() {
		return liveElements().iterator();
	}

	@Override
	public int size() {
		return liveElements().size();
	}

	@Override
	public Object[] toArray() {
		return liveElements().toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return liveElements().toArray(array);
	}

	@Override
	public String toString() {
		return liveElements().toString();
	}
}
