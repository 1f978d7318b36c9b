/*
 * Static helpers for empty iteration. isEmpty treats null like an empty Iterable. The empty
 * iterator uses Collections.emptyIterator on KitKat and later and a shared fallback instance below
 * that. A zero-size collection is built on that iterator.
 */
package com.gardenor.util.iterators;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Iterables {
	/**
	 * Determine if the given {@link Iterable} is null or empty
	 *
	 * @param iterable can be null
	 */
	public static boolean isEmpty(Iterable<?> iterable) {
		if (iterable == null) {
			return true;
		}
		// Asks for at most one element, so the cost does not depend on size.
		return !iterable.iterator().hasNext();
	}

	private static <T> Iterator<T> emptyIterator() {
		// Collections.emptyIterator is only reached on KitKat or later, as the TargetApi
		// annotation on the helper records.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return platformEmptyIterator();
		} else {
			return fallbackEmptyIterator();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static <T> Iterator<T> platformEmptyIterator() {
		return Collections.emptyIterator();
	}

	@SuppressWarnings("unchecked")
	private static <T> Iterator<T> fallbackEmptyIterator() {
		return (Iterator<T>) EMPTY_ITERATOR;
	}

	private static final Iterator<?> EMPTY_ITERATOR = new Iterator<Object>() {

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public Object next() {
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			// Throws IllegalStateException because next can never have succeeded.
			throw new IllegalStateException();
		}
	};

	private static final Collection<?> EMPTY_COLLECTION = new AbstractCollection<Object>() {

		@Override
		public Iterator<Object> iterator() {
			return emptyIterator();
		}

		@Override
		public int size() {
			return 0;
		}
	};
}
