/*
 * Builds a minimal EasyBaseActivity subclass holding one view, binds a transition name to that
 * view through SharedElementHelper, and checks what the base activity set up on its window. The
 * launch intent carries arg_unique_id_transition 42, which the bound name picks up, and saving
 * state is then checked to clear the shared-element extra.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.View;
import android.view.Window;

import com.gardenor.core.base.activities.EasyBaseActivity;
import com.gardenor.core.transition.name.TransitionName;
import com.gardenor.core.transition.shared.SharedElementHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Window and shared-element transitions of EasyBaseActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyBaseActivityTest {

    public static class PosterActivity extends EasyBaseActivity {
        View poster;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the window is built with it.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            poster = new View(this);
            setContentView(poster);
            // The base name poster is bound here; with 42 in the intent the view ends up named
            // poster42, the name followed by the id.
            SharedElementHelper.createBinder(this).bindTransitionName(poster, new TransitionName("poster"));
        }
    }

    @Test
    public void sharedElementNameAndWindowTransitions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class)
                .putExtra("arg_unique_id_transition", 42);
        ActivityController<PosterActivity> controller = Robolectric.buildActivity(PosterActivity.class, intent).setup();
        PosterActivity activity = controller.get();
        Window window = activity.getWindow();

        assertTrue(window.hasFeature(Window.FEATURE_CONTENT_TRANSITIONS));
        // The shared-element enter set holds ChangeBounds first and ChangeImageTransform second,
        // while plain enter and exit are fades.
        TransitionSet shared = (TransitionSet) window.getSharedElementEnterTransition();
        assertTrue(shared.getTransitionAt(0) instanceof ChangeBounds);
        assertTrue(shared.getTransitionAt(1) instanceof ChangeImageTransform);
        assertTrue(window.getEnterTransition() instanceof Fade);
        assertTrue(window.getExitTransition() instanceof Fade);
        assertEquals("poster42", activity.poster.getTransitionName());

        // Once state is saved, a recreated activity no longer waits for a shared element.
        controller.saveInstanceState(new Bundle());
        assertFalse(SharedElementHelper.hasSharedElementExtra(activity));
    }
}
