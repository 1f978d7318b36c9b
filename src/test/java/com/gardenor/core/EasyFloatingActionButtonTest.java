/*
 * Checks that a floating action button, whose behavior is named only through the layout_behavior
 * attribute, slides out on a downward nested scroll and back on an upward one. A CoordinatorLayout
 * holds a full-size plain view as the scrolling target, and the button is added with params parsed
 * from the same attribute set. Two forced layout passes come before any scroll events. The test
 * then feeds nested scroll calls straight to the parent and advances the main looper 300 ms so
 * each animation ends before the translation is read.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.gardenor.core.floatingactionbutton.behavior.EasyScrollingBottomFABBehavior;
import com.gardenor.core.floatingactionbutton.views.EasyFloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The button named with the behavior in XML hides on scroll down and returns on scroll up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyFloatingActionButtonTest {

    @Test
    public void hidesOnScrollDownAndReturnsOnScrollUp() {
        // The design widgets need an AppCompat theme to inflate, so the application context is
        // wrapped in one.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        View list = new View(context);
        parent.addView(list, new CoordinatorLayout.LayoutParams(-1, -1));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "wrap_content")
                .addAttribute(android.R.attr.layout_height, "wrap_content")
                .addAttribute(R.attr.layout_behavior, EasyScrollingBottomFABBehavior.class.getName())
                .build();
        EasyFloatingActionButton fab = new EasyFloatingActionButton(context, attrs);
        // Parsing layout_behavior here is what makes the behavior instance the button gets, as the
        // next assertion confirms.
        CoordinatorLayout.LayoutParams params = parent.generateLayoutParams(attrs);
        assertTrue(params.getBehavior() instanceof EasyScrollingBottomFABBehavior);
        // This margin is added to the distance the button must travel to hide, as checked below.
        params.bottomMargin = 16;
        parent.addView(fab, params);
        // The behavior reads the height the button had at the previous layout pass.
        for (int pass = 0; pass < 2; pass++) {
            parent.requestLayout();
            parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 480, 800);
        }
        assertTrue(fab.getHeight() > 0);

        // The coordinator passes later nested scroll calls to the behaviors only after a start
        // that returns true.
        assertTrue(parent.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
        // dyConsumed is 30, a downward scroll.
        parent.onNestedScroll(list, 0, 30, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The button should move down by its own height plus the 16 px bottom margin.
        assertEquals(fab.getHeight() + 16, fab.getTranslationY(), 0f);

        // A negative dy scrolls up, which should bring the button back to 0.
        parent.onNestedScroll(list, 0, -30, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, fab.getTranslationY(), 0f);
    }
}
