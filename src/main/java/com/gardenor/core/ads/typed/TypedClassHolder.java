/*
 * Keeps the Class for type parameter U where subclasses can read it.
 */
package com.gardenor.core.ads.typed;

public abstract class TypedClassHolder<T, U> {

    protected Class<U> type;

    public TypedClassHolder(Class<U> type) {
        this.type = type;
    }
}
