package com.gardenor.core.transition.name;

/**
 * Holds the base transition name that is bound to a view
 */
public class TransitionName {
    /**
     * Base name; the bound view gets the intent's unique id appended.
     */
    private final String transitionName;

    public TransitionName(String transitionName) {
        this.transitionName = transitionName;
    }

    public String getName() {
        return transitionName;
    }
}
