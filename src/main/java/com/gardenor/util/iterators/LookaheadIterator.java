package com.gardenor.util.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that computes each element ahead of time. hasNext() fetches it, and next() hands it
 * out.
 */
public abstract class LookaheadIterator<T> implements Iterator<T> {

	private State state = State.NOT_READY;

	/**
	 * Constructor for use by subclasses.
	 */
	protected LookaheadIterator() {
	}

	private T next;

	/**
	 * Returns the next element. <b>Note:</b> the implementation must call {@link #endOfData()} when
	 * there are no elements left in the iteration. Failure to do so could result in an infinite
	 * loop.
	 *
	 * <p>The initial invocation of {@link #hasNext()} or {@link #next()} calls this
	 * method, as does the first invocation of {@code hasNext} or {@code next} following each
	 * successful call to {@code next}. Once the implementation either invokes {@code endOfData} or
	 * throws an exception, {@code computeNext} is guaranteed to never be called again.
	 *
	 * <p>If this method throws an exception, it will propagate outward to the {@code hasNext} or
	 * {@code next} invocation that invoked this method. Any further attempts to use the iterator
	 * will result in an {@link IllegalStateException}.
	 *
	 * <p>The implementation of this method may not invoke the {@code hasNext} or {@code next}
	 * methods on this instance; if it does, an {@code IllegalStateException} will result.
	 *
	 * @return the next element if there was one. If {@code endOfData} was called during execution,
	 * the return value will be ignored.
	 * @throws RuntimeException if any unrecoverable error happens. This exception will propagate
	 *                          outward to the {@code hasNext()} or {@code next()} invocation
	 *                          that invoked this method. Any further attempts to use the
	 *                          iterator will result in an {@link IllegalStateException}.
	 */
	protected abstract T computeNext();

	/**
	 * Implementations of {@link #computeNext} <b>must</b> invoke this method when there are no
	 * elements left in the iteration.
	 *
	 * @return {@code null}; a convenience so your {@code computeNext} implementation can use the
	 * simple statement {@code return endOfData();}
	 */
	protected final T endOfData() {
		state = State.DONE;
		return null;
	}

	@Override
	public final boolean hasNext() {
		// After computeNext threw, the state stays FAILED, so every later call throws.
		if (state == State.FAILED) {
			throw new IllegalStateException();
		}
		switch (state) {
			case DONE:
				return false;
			case READY:
				return true;
			default:
		}
		return tryToComputeNext();
	}

	private boolean tryToComputeNext() {
		// FAILED is set first so that an exception leaves the iterator unusable. A call back into
		// hasNext or next from computeNext also throws IllegalStateException.
		state = State.FAILED; // temporary pessimism
		next = computeNext();
		// Only endOfData() sets DONE while computeNext runs. Any other return value counts as a
		// ready element.
		if (state != State.DONE) {
			state = State.READY;
			return true;
		}
		return false;
	}

	@Override
	public final T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// NOT_READY makes the next hasNext() compute a new element.
		state = State.NOT_READY;
		final T result = next;
		// The field is cleared so the iterator stops holding a reference to an element it has
		// already returned.
		next = null;
		return result;
	}

	@Override
	@Deprecated
	public final void remove() {
		throw new UnsupportedOperationException();
	}

	private enum State {
		/**
		 * We have computed the next element and haven't returned it yet.
		 */
		READY,

		/**
		 * We haven't yet computed or have already returned the element.
		 */
		NOT_READY,

		/**
		 * We have reached the end of the data and are finished.
		 */
		DONE,

		/**
		 * We've suffered an exception and are kaput.
		 */
		FAILED,
	}
}
