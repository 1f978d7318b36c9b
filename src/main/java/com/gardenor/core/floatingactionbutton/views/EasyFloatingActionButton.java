/*
 * Exposes FloatingActionButton under its own type, passing a default style attribute of 0 when
 * none is given.
 */
package com.gardenor.core.floatingactionbutton.views;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class EasyFloatingActionButton extends FloatingActionButton {

    public EasyFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
