/*
 * Generic holder that passes EasySmartArgs as the args class to its superclass and keeps the given
 * response class in a field.
 */
package com.gardenor.core.ads.smart.adapters;

import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.typed.TypedClassHolder;

public class BasicSmartAdapter<T extends EasyBasicSmartResponse> extends TypedClassHolder<T, EasySmartArgs> {

    private Class<T> mResponseClass;

    public BasicSmartAdapter(Class<T> responseClass) {
        super(EasySmartArgs.class);
        mResponseClass = responseClass;
    }
}
