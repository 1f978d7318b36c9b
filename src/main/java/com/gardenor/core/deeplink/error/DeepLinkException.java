/*
 * Checked exception that carries the deep link Uri that could not be handled. No message is passed
 * to the superclass, so getMessage() returns null.
 */
package com.gardenor.core.deeplink.error;

import android.net.Uri;

public class DeepLinkException extends Exception {

    private Uri mUri;

    public DeepLinkException(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

}
