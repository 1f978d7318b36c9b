package com.norvinex.adUnitJAR.adUnit;

/**
 * In Success, Failure and Finished, download results no longer change the state or notify
 * listeners.
 */
enum AFImageRequest$AFImageRequestState {

    AFImageRequestIdle,
    AFImageRequestDownloading,
    AFImageRequestSuccess,
    AFImageRequestFailure,
    AFImageRequestFinished // on a finished request, asset dismissal and recycling has been done
}
