/*
 * Holds elements through weak references, so this collection alone does not keep them reachable.
 * Each WeakRef records its list index and is registered with a reference queue. Mutating calls
 * first run expungeStaleEntries, which nulls the slots of collected referents and compacts the
 * list once half of its slots are null. Reads skip null slots and cleared references, so results
 * show only the referents reachable at the time of the call. All list access is synchronized on
 * lock, which is the instance itself.
 */
package com.gardenor.util.iterators.weak;

import com.gardenor.util.iterators.LookaheadIterator;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A utility class that keeps weak references.
 */
public class WeakCollection<E> implements Cloneable, Collection<E> {
	/**
	 * Counts null slots since the last compaction, whether they came from collection or from the
	 * remove methods.
	 */
	private int mClearedValues; // How many entries of referents are cleared

	/**
	 * Subclasses synchronize on this same monitor, so their compound steps cannot interleave with
	 * these methods.
	 */
	protected final Object lock = this;

	protected List<WeakRef<E>> referents = new ArrayList<>();

	private ReferenceQueue<E> mReferenceQueue = new ReferenceQueue<>();

	/**
	 * Clears the entries whose references were enqueued in the {@link ReferenceQueue} and
	 * compacts the list once at least half of its entries are cleared.
	 */
	protected void expungeStaleEntries() {
		WeakRef<E> ref;
		synchronized (lock) {
			while ((ref = (WeakRef<E>) mReferenceQueue.poll()) != null) {
				// The identity check skips references no longer at their recorded slot, such as
				// one that remove already nulled or one dropped by clear, so it is not counted
				// twice.
				if (ref.mIndex < referents.size() && referents.get(ref.mIndex) == ref) {
					referents.set(ref.mIndex, null);
					mClearedValues++;
				}
			}

			// Compaction
			if (mClearedValues >= referents.size() / 2) {
				// With 10 slots and 5 nulls, 5 >= 10/2 and compaction runs. Each surviving ref's
				// mIndex is lowered by the number of nulls removed before it, so it again equals
				// its position.
				int offset = 0;
				Iterator<WeakRef<E>> it = referents.iterator();
				while (it.hasNext()) {
					ref = it.next();
					if (ref == null) {
						it.remove();
						offset++;
						continue;
					}
					if (offset > 0) {
						ref.mIndex -= offset;
					}
				}
				mClearedValues = 0;
			}
		}
	}

	@Override
	public boolean add(E object) {
		expungeStaleEntries();
		return addEntry(object);
	}

	private boolean addEntry(E object) {
		synchronized (lock) {
			if (object != null) {
				final int size = referents.size();
				// The recorded index is the slot this ref is about to take at the end of the list.
				// A null element is refused with false.
				final WeakCollection.WeakRef<E> ref = new WeakRef<>(object, mReferenceQueue, size);
				referents.add(ref);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		expungeStaleEntries();
		return addAllEntries(collection);
	}

	private boolean addAllEntries(Collection<? extends E> collection) {
		boolean added = false;
		if (collection != null) {
			for (E object : collection) {
				// Once any element is added, the result stays true; a null collection adds
				// nothing.
				added |= addEntry(object);
			}
		}
		return added;
	}

	@Override
	public void clear() {
		synchronized (lock) {
			referents.clear();
			// Draining the queue stops a later expungeStaleEntries from handling references of the
			// discarded list.
			while (mReferenceQueue.poll() != null) {
			}
		}
	}

	@Override
	public boolean contains(Object object) {
		synchronized (lock) {
			for (WeakRef<E> ref : referents) {
				// Compares the live element's equals against object, so a null argument never
				// matches.
				if (ref != null && ref.get() != null && ref.get().equals(object)) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		for (Object o : collection) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		synchronized (lock) {
			for (WeakRef<E> ref : referents) {
				if (ref != null && ref.get() != null) {
					return false;
				}
			}
		}
		// True when every slot is null or cleared, even before compaction has removed them.
		return true;
	}

	@Override
	public Iterator<E> iterator() {
		// A snapshot of the list is taken now and advanced under the lock one step at a time. Slots
		// that are null or whose referent is gone are skipped.
		final Iterator<WeakRef<E>> it;
		synchronized (lock) {
			it = new ArrayList<>(referents).iterator();
		}
		return new LookaheadIterator<E>() {

			@Override
			protected E computeNext() {
				synchronized (lock) {
					while (it.hasNext()) {
						WeakRef<E> ref = it.next();
						if (ref != null && ref.get() != null) {
							return ref.get();
						}
					}
					return endOfData();
				}
			}
		};
	}

	@Override
	public boolean remove(Object object) {
		expungeStaleEntries();
		synchronized (lock) {
			for (int i = 0; i < referents.size(); i++) {
				WeakRef<E> ref = referents.get(i);
				if (ref != null && ref.get() != null && ref.get().equals(object)) {
					// The slot is nulled rather than removed, so other refs' mIndex values stay
					// valid. Only the first match goes, and the counter feeds compaction.
					referents.set(i, null);
					mClearedValues++;
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		expungeStaleEntries();
		synchronized (lock) {
			boolean removed = false;
			for (int i = 0; i < referents.size(); i++) {
				WeakRef<E> ref = referents.get(i);
				// Every slot whose live element the given collection contains is nulled, not just
				// the first.
				if (ref != null && ref.get() != null && collection.contains(ref.get())) {
					referents.set(i, null);
					mClearedValues++;
					removed = true;
				}
			}
			return removed;
		}
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		expungeStaleEntries();
		synchronized (lock) {
			boolean removed = false;
			for (int i = 0; i < referents.size(); i++) {
				WeakRef<E> ref = referents.get(i);
				if (ref != null && ref.get() != null && !collection.contains(ref.get())) {
					referents.set(i, null);
					mClearedValues++;
					removed = true;
				}
			}
			return removed;
		}
	}

	/**
	 * Builds a snapshot of the reachable referents under the lock. size, toArray and toString all
	 * use it, so each of them costs a full pass.
	 */
	private List<E> liveElements() {
		synchronized (lock) {
			List<E> live = new ArrayList<E>();
			for (WeakRef<E> ref : referents) {
				if (ref != null && ref.get() != null) {
					live.add(ref.get());
				}
			}
			return live;
		}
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

	/**
	 * Reference contained in a list.
	 */
	protected static class WeakRef<E> extends WeakReference<E> {
		/**
		 * Position in referents, kept current by compaction and used by expungeStaleEntries to
		 * find the ref's slot.
		 */
		private int mIndex;

		public WeakRef(E o, ReferenceQueue<? super E> referenceQueue, int index) {
			super(o, referenceQueue);
			this.mIndex = index;
		}
	}

}
