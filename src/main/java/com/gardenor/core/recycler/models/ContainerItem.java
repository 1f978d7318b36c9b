/*
 * Wraps one object shown in a list together with its position in the source list and a flag saying
 * whether it is real data. Equality and hashing use all three fields, so the same object placed at
 * two indexes gives two distinct containers.
 */
package com.gardenor.core.recycler.models;

public class ContainerItem {

private boolean mRealData; private Object mData; private int mOriginalIndex;

/**
 * Real data from the source list keeps its source index.
 */
public ContainerItem(Object data, int originalIndex) { this(data, originalIndex, true); }

/**
 * Non-real content gets index -1 and a false flag.
 */
public ContainerItem(Object data) { this(data, -1, false); }

public ContainerItem(Object data, int originalIndex, boolean realData) { mRealData = realData; mData = data; mOriginalIndex = originalIndex; }

/**
 * The data item, section or insert this container shows.
 */
public Object getData() { return mData; }

@Override public boolean equals(Object o) { if (this == o) { return true; } if (o == null || getClass() != o.getClass()) { return false; }

ContainerItem that = (ContainerItem) o;

if (mRealData != that.mRealData) { return false; } if (mOriginalIndex != that.mOriginalIndex) { return false; } return mData != null ? mData.equals(that.mData) : that.mData == null; }

@Override public int hashCode() { int result = (mRealData ? 1 : 0); result = 31 * result + (mData != null ? mData.hashCode() : 0); result = 31 * result + mOriginalIndex; return result; }
}
