/*
 * Abstract helper that gives index-based storage a live key-set view, array copies and set
 * equality. Subclasses supply storageSize, indexOf, elementAt(index, offset), removeAt, map and
 * clearEntries. KeySet and MapIterator call these on every operation instead of copying, so they
 * follow the storage as it changes. KeySet always reads with offset 0, while its bulk operations
 * go through the static helpers, which act on the Map returned by map().
 */
package com.gardenor.util.arrays;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Key-set view over storage that subclasses reach through storageSize, indexOf, elementAt and removeAt.
 * The views read through these calls each time, so they always show the current entries.
 */
abstract class MapCollections<K, V> {

	/**
	 * Stops at the first element that is not a key; an empty collection gives true.
	 */
	public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> collection) {
		for (Object k : collection) {
			if (!map.containsKey(k)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reports a change by comparing sizes before and after: a map of 3 entries where one element
	 * matches ends at size 2, so true. A key listed twice is removed once.
	 */
	public static <K, V> boolean removeAllKeys(Map<K, V> map, Collection<?> collection) {
		int oldSize = map.size();
		Iterator<?> it = collection.iterator();
		while (it.hasNext()) {
			map.remove(it.next());
		}
		return oldSize != map.size();
	}

	/**
	 * Keys are dropped through the key-set iterator's remove, so the map changes in step with the
	 * walk; the result is true only if the size fell.
	 */
	public static <K, V> boolean retainAllKeys(Map<K, V> map, Collection<?> collection) {
		int oldSize = map.size();
		Iterator<K> it = map.keySet().iterator();
		while (it.hasNext()) {
			if (!collection.contains(it.next())) {
				it.remove();
			}
		}
		return oldSize != map.size();
	}

	/**
	 * The new array has exactly storageSize slots, each filled from elementAt with the given
	 * offset.
	 */
	public Object[] toArrayOffset(int offset) {
		final int N = storageSize();
		Object[] result = new Object[N];
		for (int i = 0; i < N; i++) {
			result[i] = elementAt(i, offset);
		}
		return result;
	}

	/**
	 * Follows the Collection.toArray(T[]) contract. A too-short array is replaced by a new one of
	 * the same component type and length N. A longer array gets null at index N to mark the end:
	 * with length 5 and 3 entries, index 3 becomes null and index 4 is left as it was.
	 */
	public <T> T[] toArrayInto(T[] array, int offset) {
		final int N = storageSize();
		if (array.length < N) {
			array = (T[]) Array.newInstance(array.getClass().getComponentType(), N);
		}
		T[] result = array;
		for (int i = 0; i < N; i++) {
			result[i] = (T) elementAt(i, offset);
		}
		if (result.length > N) {
			result[N] = null;
		}
		return result;
	}

	/**
	 * Equal when both are the same object, or the other is a Set of the same size that this set
	 * fully contains. A NullPointerException or ClassCastException from containsAll is answered
	 * with false instead of being thrown.
	 */
	public static <T> boolean setEquals(Set<T> set, Object object) {
		if (set == object) {
			return true;
		}
		if (object instanceof Set) {
			Set<?> s = (Set<?>) object;
			try {
				return set.size() == s.size() && set.containsAll(s);
			} catch (NullPointerException ignored) {
				return false;
			} catch (ClassCastException ignored) {
				return false;
			}
		}
		return false;
	}

	/**
	 * The view is made on the first call and cached, so later calls return the same instance.
	 */
	public Set<K> keySet() {
		if (keySet == null) {
			keySet = new KeySet();
		}
		return keySet;
	}

	protected abstract int storageSize();

	protected abstract int indexOf(Object key);

	protected abstract Object elementAt(int index, int offset);

	protected abstract void removeAt(int index);

	protected abstract Map<K, V> map();

	protected abstract void clearEntries();

	/**
	 * Adding is unsupported. Membership, removal and size go straight to the abstract storage
	 * calls.
	 */
	final class KeySet implements Set<K> {

		@Override
		public boolean add(K object) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(Collection<? extends K> collection) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void clear() {
			clearEntries();
		}

		@Override
		public boolean contains(Object object) {
			// indexOf gives a negative value when the key is absent.
			return indexOf(object) >= 0;
		}

		@Override
		public boolean containsAll(Collection<?> collection) {
			return containsAllKeys(map(), collection);
		}

		@Override
		public boolean isEmpty() {
			return storageSize() == 0;
		}

		@Override
		public Iterator<K> iterator() {
			return new MapIterator<>(0);
		}

		@Override
		public boolean remove(Object object) {
			int index = indexOf(object);
			if (index >= 0) {
				removeAt(index);
				return true;
			}
			return false;
		}

		@Override
		public boolean removeAll(Collection<?> collection) {
			return removeAllKeys(map(), collection);
		}

		@Override
		public boolean retainAll(Collection<?> collection) {
			return retainAllKeys(map(), collection);
		}

		@Override
		public int size() {
			return storageSize();
		}

		@Override
		public Object[] toArray() {
			return toArrayOffset(0);
		}

		@Override
		public <T> T[] toArray(T[] array) {
			return toArrayInto(array, 0);
		}

		@Override
		public boolean equals(Object object) {
			return setEquals(this, object);
		}

		@Override
		public int hashCode() {
			// Sums element hash codes, with null counting as 0, which matches the Set.hashCode
			// rule, so an equal set of another class hashes alike.
			int result = 0;
			for (int i = storageSize() - 1; i >= 0; i--) {
				Object obj = elementAt(i, 0);
				result += (obj == null ? 0 : obj.hashCode());
			}
			return result;
		}
	}

	/**
	 * Reads indices 0 to size-1 through elementAt with a fixed offset. size is taken once at
	 * construction and changed afterwards only by this iterator's own remove.
	 */
	final class MapIterator<T> implements Iterator<T> {

		MapIterator(int offset) {
			this.offset = offset;
			size = storageSize();
		}

		@Override
		public boolean hasNext() {
			return index < size;
		}

		@Override
		public T next() {
			Object o = elementAt(index, offset);
			index++;
			canRemove = true;
			return (T) o;
		}

		@Override
		public void remove() {
			if (!canRemove) {
				throw new IllegalStateException();
			}
			// Index steps back to the slot just returned and size drops by one, so the next call
			// reads that index again. canRemove is cleared, so another remove needs a next first.
			index--;
			size--;
			canRemove = false;
			removeAt(index);
		}

		int index;
		boolean canRemove = false;
		final int offset;
		int size;
	}

	/**
	 * Null until keySet() is first called.
	 */
	MapCollections.KeySet keySet;
}
