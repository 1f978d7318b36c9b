/*
 * Base for ad renderers, typed by the view class and the params class each one accepts. The stored
 * Class objects let a caller check at runtime whether a view or params object suits this renderer
 * before calling render. reset() hides the view by default, and onConfigurationChanged does
 * nothing unless overridden.
 */
package com.gardenor.core.ads.base;

import android.content.res.Configuration;
import android.view.View;

public abstract class BaseAdRenderer<V extends View, A> {

    protected Class<V> viewClass;
    protected Class<A> paramsClass;

    protected BaseAdRenderer(Class<V> viewClass, Class<A> paramsClass) {
        this.viewClass = viewClass;
        this.paramsClass = paramsClass;
    }

    public boolean isViewOfType(View view) {
        // isInstance returns false for null and accepts subclasses, so a subclass of viewClass
        // also matches.
        return viewClass.isInstance(view);
    }

    public boolean isParamsOfType(Object params) {
        return paramsClass.isInstance(params);
    }

    public abstract void render(V view, A params, AdEventListener listener);

    public void reset(V view) {
        // Subclasses call this first and then detach their SDK listener.
        view.setVisibility(View.GONE);
    }

    /**
     * Does nothing by default. Override it when a renderer must adjust its view after a
     * configuration change.
     */
    public void onConfigurationChanged(V view, Configuration newConfig) {

    }


}
