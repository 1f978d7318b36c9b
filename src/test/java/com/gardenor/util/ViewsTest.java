package com.gardenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.util.reflect.ReflectionUtils;
import com.gardenor.util.view.BlockableViewPager;
import com.gardenor.util.view.ForegroundDelegate;
import com.gardenor.util.view.ForegroundLinearLayout;
import com.gardenor.util.view.ForegroundRelativeLayout;
import com.gardenor.util.view.StableScrollView;
import com.gardenor.util.view.TextLayoutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void stableScrollViewDoesNotScrollToARequestedChildRect() {
        StableScrollView scroll = new StableScrollView(app, null);
        LinearLayout content = new LinearLayout(app);
        scroll.addView(content);
        View bottom = new View(app);
        content.addView(bottom, new LinearLayout.LayoutParams(100, 2000));
        layout(scroll, 100, 300);

        scroll.requestChildRectangleOnScreen(bottom, new Rect(0, 1900, 100, 1950), true);

        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void blockedPagerLeavesTouchesToItsPages() {
        BlockableViewPager pager = new BlockableViewPager(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.blocked, "true").build());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(app);
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        layout(pager, 100, 100);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);

        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setPagingBlocked(false);
        assertTrue(pager.onTouchEvent(down));
    }

    /** Records the rectangles drawn and their colours. */
    static class RecordingCanvas extends Canvas {
        final List<String> rects = new ArrayList<>();

        @Override
        public void drawRect(Rect rect, Paint paint) {
            rects.add(rect.toShortString() + Integer.toHexString(paint.getColor()));
        }
    }

    @Test
    public void foregroundIsDrawnOverTheLayoutAndFollowsItsPressedState() throws Exception {
        ForegroundLinearLayout linear = new ForegroundLinearLayout(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.foreground, "#80ff0000").build());
        layout(linear, 40, 30);
        RecordingCanvas canvas = new RecordingCanvas();
        linear.draw(canvas);
        assertEquals(Arrays.asList("[0,0][40,30]80ff0000"), canvas.rects);

        ForegroundRelativeLayout relative = new ForegroundRelativeLayout(app,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.foreground, "@android:drawable/list_selector_background").build());
        layout(relative, 40, 30);
        Drawable foreground = (Drawable) ReflectionUtils.findField(ForegroundDelegate.class, "mForeground")
                .get(ReflectionUtils.findField(ForegroundRelativeLayout.class, "mDelegate").get(relative));
        relative.setPressed(true);
        relative.draw(new Canvas());
        assertTrue(Arrays.toString(foreground.getState()).contains(String.valueOf(android.R.attr.state_pressed)));
        assertEquals(new Rect(0, 0, 40, 30), foreground.getBounds());
    }

    @Test
    public void textHeightIsMeasuredBeforeLayoutWithTheViewsLineSpacing() {
        TextView text = new TextView(app);
        text.setText("one\ntwo\nthree");
        int plain = TextLayoutUtils.measureHeight(text, 500);
        assertTrue(plain > 0);
        text.setLineSpacing(20, 1);
        assertEquals(plain + 40, TextLayoutUtils.measureHeight(text, 500));
        text.setText("");
        assertEquals(0, TextLayoutUtils.measureHeight(text, 500));
    }
}
