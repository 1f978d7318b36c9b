/*
 * Receives requestAd results on the main thread; the class passed in tells the parser which
 * response type to build.
 */
package com.gardenor.core.ads.smart.callbacks;

import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;

public abstract class ResponseCallback<T extends EasyBasicSmartResponse> {

    private Class<T> mGenericClass;

    public ResponseCallback(Class<T> genericClass) {
        mGenericClass = genericClass;
    }

    public abstract void onResponse(T jsonObject);

    public abstract void onError(Exception e);

    public Class<T> getGenericClass() {
        return mGenericClass;
    }
}
