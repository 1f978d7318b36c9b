/*
 * Single callback that handles a deep link Uri with a Context and throws DeepLinkException when it
 * cannot.
 */
package com.gardenor.core.deeplink.resolver;

import android.content.Context;
import android.net.Uri;

import com.gardenor.core.deeplink.error.DeepLinkException;

public interface DeepLinkResolver {
    void resolve(Context context, Uri deepLinkUri) throws DeepLinkException;
}
