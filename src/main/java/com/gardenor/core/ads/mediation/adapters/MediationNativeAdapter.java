/*
 * Holder typed on MediationBinder. At construction it builds an ordered list of two sub-holders: a
 * smart-content adapter for the given response class, followed by an AdMob native renderer bound
 * to the application context.
 */
package com.gardenor.core.ads.mediation.adapters;

import android.content.Context;

import com.gardenor.core.ads.admob.view.AdMobNativeRenderer;
import com.gardenor.core.ads.mediation.binders.MediationBinder;
import com.gardenor.core.ads.smart.adapters.BasicSmartAdapter;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.ads.typed.TypedClassHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Mediation Native View renderer.
 * <p/>
 * This will let you render containers with various content, ads and smart frames.
 */
public class MediationNativeAdapter extends TypedClassHolder<Object, MediationBinder> {

    private static final String TAG = "MediationNativeAdapter";

    private Context mAppContext;

    private Class<? extends EasyBasicSmartResponse> mSmartResponseClass;
    protected List<TypedClassHolder<?, ?>> adapters;

    public MediationNativeAdapter(Context context, Class<? extends EasyBasicSmartResponse> clss) {
        super(MediationBinder.class);

        mAppContext = context.getApplicationContext();
        mSmartResponseClass = clss;
        // Both fields must be set before this call because createAdapters reads them; an override
        // of createAdapters runs before any subclass field initializers.
        adapters = createAdapters();
    }

    protected List<TypedClassHolder<?, ?>> createAdapters() {
        List<TypedClassHolder<?, ?>> adapters = new ArrayList<>();

        // A null class falls back to EasyBasicSmartResponse.
        adapters.add(new BasicSmartAdapter(mSmartResponseClass == null ?
                EasyBasicSmartResponse.class : mSmartResponseClass));
        adapters.add(new AdMobNativeRenderer(mAppContext));

        return adapters;
    }

}
