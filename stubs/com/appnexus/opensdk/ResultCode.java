package com.appnexus.opensdk;

/**
 * Stand-in for the AppNexus SDK's request outcomes.
 */
public enum ResultCode {
    INVALID_REQUEST,
    UNABLE_TO_FILL,
    MEDIATED_SDK_UNAVAILABLE,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
