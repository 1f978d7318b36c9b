/*
 * Base AppCompat activity that lazily creates a TransitionDelegate and wraps the base context
 * through LeakUtil. While shared element transitions are enabled, it applies window transitions on
 * creation and clears the transition marker on save. Subclasses turn transitions off by overriding
 * enableSharedElementTransition.
 */
package com.gardenor.core.base.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gardenor.core.transition.TransitionDelegate;
import com.gardenor.util.leak.LeakUtil;

public abstract class EasyBaseActivity extends AppCompatActivity {
    private TransitionDelegate mTransitionDelegate;

    public synchronized TransitionDelegate getEasyTransitionDelegate() {
        if(mTransitionDelegate == null) {
            mTransitionDelegate = new TransitionDelegate();
        }
        return mTransitionDelegate;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LeakUtil.wrapAudioContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Transitions are applied before super.onCreate because window features must be requested
        // before any content is added.
        if(enableSharedElementTransition()) {
            getEasyTransitionDelegate().applyTransitions(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(enableSharedElementTransition()) {
            // Clearing the shared element extra after saving state stops a recreated activity from
            // postponing its enter transition again.
            getEasyTransitionDelegate().resetTransitionState(this);
        }
    }

    /**
     * @return Override this method to disable shared element transitions
     */
    protected boolean enableSharedElementTransition() {
        return true;
    }
}
