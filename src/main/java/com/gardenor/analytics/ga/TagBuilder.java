/*
 * Collects the tracker id, custom dimensions and metrics shared by every hit builder. The
 * self-referencing type parameter T lets chained calls return the concrete builder type, so
 * subclass setters stay reachable after addMetric or addCustomDimens.
 */
package com.gardenor.analytics.ga;

import android.util.SparseArray;

public abstract class TagBuilder<T extends TagBuilder<T>> {

	protected String trackerId;
	private SparseArray<String> customDimens = new SparseArray<String>();
	private SparseArray<Float> metrics = new SparseArray<Float>();

	protected TagBuilder(String trackerId) {
		this.trackerId = trackerId;
	}

	/**
	 * Entries are merged one by one, so a key already present is overwritten; null or empty input
	 * leaves the builder unchanged.
	 */
	public T addCustomDimens(SparseArray<String> customDimens) {
		if (customDimens != null && customDimens.size() > 0) {
			for (int i = 0; i < customDimens.size(); i++) {
				this.customDimens.put(customDimens.keyAt(i), customDimens.valueAt(i));
			}
		}
		return (T) this;
	}

	/**
	 * A second metric with the same key replaces the first.
	 */
	public T addMetric(int key, Float metric) {
		this.metrics.put(key, metric);
		return (T) this;
	}

	public String getTrackerId() {
		return trackerId;
	}

	/**
	 * Returns the live arrays, which GATag stores without copying.
	 */
	public SparseArray<String> getCustomDimens() {
		return customDimens;
	}

	public SparseArray<Float> getMetrics() {
		return metrics;
	}
}
