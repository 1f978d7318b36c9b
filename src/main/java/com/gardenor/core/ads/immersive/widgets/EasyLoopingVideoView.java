package com.gardenor.core.ads.immersive.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A texture video view that plays its video again and again.
 */
public class EasyLoopingVideoView extends EasyTextureVideoView {

    public EasyLoopingVideoView(Context context) {
        super(context);
        setLooping(true);
    }

    public EasyLoopingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLooping(true);
    }
}
