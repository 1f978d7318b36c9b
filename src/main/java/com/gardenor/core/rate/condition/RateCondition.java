package com.gardenor.core.rate.condition;

/**
 * Implemented by an activity that may veto the rate prompt while it is the last tracked activity.
 */
public interface RateCondition {
    /**
     * Return true if the rate activity can be displayed
     */
    boolean isRateAllowed();
}
