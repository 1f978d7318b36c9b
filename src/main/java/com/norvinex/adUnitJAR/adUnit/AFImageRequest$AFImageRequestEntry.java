package com.norvinex.adUnitJAR.adUnit;

import android.graphics.Bitmap;

/**
 * Per-url slot. The bitmap is null until a download succeeds, and null again after a failure or a
 * flush.
 */
class AFImageRequest$AFImageRequestEntry {

    public Bitmap m_bitmap;
    final AFImageRequest owner;

    AFImageRequest$AFImageRequestEntry(AFImageRequest theOwner) {
        owner = theOwner;
    }
}
