/*
 * Drives a real RecyclerView under Robolectric, measured and laid out at 300 by 400 px by list(),
 * over the Rows adapter, whose view type marks every tenth position as a header. The pinned-header
 * tests scroll by fixed pixel amounts and draw onto an Offsets canvas. They then read which header
 * views ran onDraw, from headersDrawn, and how far the pinned copy was shifted, from the recorded
 * translations. The load-more test attaches an EndlessRecyclerOnScrollListener and records each
 * page it asks for. The Canvas compatibility version set by one test is put back after every test
 * by defaultCanvas.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gardenor.core.recycler.decoration.PinnedHeaderDecoration;
import com.gardenor.core.recycler.listener.EndlessRecyclerOnScrollListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sticky section headers, and loading more when the end of the list comes near. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerScrollingTest {

    /** Rows of 50 px; positions 0 and 10 are 40 px headers (view type 1). */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PinnedHeaderDecoration.PinnedHeaderAdapter {
        /**
         * Not final, so the load-more test can grow the list to 40 before it notifies the
         * insertion.
         */
        int count = 30;
        /**
         * Tags, which are adapter positions, of the header views whose onDraw ran; plain rows
         * never add to it, since only header views override onDraw.
         */
        final List<Integer> headersDrawn = new ArrayList<>();

        @Override
        public int getPinnedViewType() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 10 and 20 are headers when count is 30.
            return position % 10 == 0 ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = viewType == 0 ? new View(parent.getContext()) : new View(parent.getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    headersDrawn.add((Integer) getTag());
                }
            };
            // Without this, a View with no background skips onDraw, and headersDrawn would stay
            // empty.
            row.setWillNotDraw(false);
            // Rows are 50 px and headers 40 px, so header 0 spans 0 to 40, rows 1 to 9 span 40 to
            // 490, and header 10 spans 490 to 530.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewType == 0 ? 50 : 40));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is read back by the header's onDraw.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Canvas backed by a 300 by 400 bitmap that records the dy of every translate call before
     * translating.
     */
    static class Offsets extends Canvas {
        final List<Float> translations = new ArrayList<>();

        Offsets() {
            super(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void translate(float dx, float dy) {
            translations.add(dy);
            super.translate(dx, dy);
        }
    }

    @After
    public void defaultCanvas() {
        // Puts the compatibility version back to 0 so the value set by one test does not leak into
        // the next.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, 0));
    }

    private static RecyclerView list(Rows rows) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        return list;
    }

    @Test
    public void headerStaysOnTopUntilTheNextOnePushesItAway() {
        // Apps targeting API 28+ get a canvas that accepts only shrinking clips.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, 34));
        Rows rows = new Rows();
        RecyclerView list = list(rows);
        list.addItemDecoration(new PinnedHeaderDecoration());

        // Header 0 has scrolled away: a copy of it is drawn over the top.
        list.scrollBy(0, 100);
        // Cleared so that only views drawn by the next draw call are counted.
        rows.headersDrawn.clear();
        list.draw(new Offsets());
        assertTrue(rows.headersDrawn.contains(0));

        // Header 10 sits 30 px from the top and pushes the pinned one 10 px up.
        list.scrollBy(0, 360);
        Offsets canvas = new Offsets();
        list.draw(canvas);
        // After scrolling 460 px in total, header 10's top is at 490 - 460 = 30 px; a 40 px pinned
        // header must then move up 40 - 30 = 10 px.
        assertTrue(canvas.translations.contains(-10f));

        // Once past it, header 10 is the pinned one.
        list.scrollBy(0, 100);
        rows.headersDrawn.clear();
        list.draw(new Offsets());
        // At 560 px header 10's top is at -70, off screen, so its copy is the one drawn.
        assertTrue(rows.headersDrawn.contains(10));
    }

    @Test
    public void loadsMoreOncePerPageNearTheEnd() {
        final Rows rows = new Rows();
        RecyclerView list = list(rows);
        final List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener((LinearLayoutManager) list.getLayoutManager(), 5) {
            @Override
            public void onLoadMore(int currentPage) {
                pages.add(currentPage);
            }
        });

        // The list is 3 × 40 + 27 × 50 = 1470 px tall; after 500 px no page has been asked for
        // yet.
        list.scrollBy(0, 500);
        assertEquals(0, pages.size());
        list.scrollBy(0, 400);
        list.scrollBy(0, 100);
        // Asked once for page 2, and not again until the page has arrived.
        assertEquals(1, pages.size());
        assertEquals(2, (int) pages.get(0));

        // count changes before the notify call, so the adapter already reports 40 rows when the
        // insertion is processed.
        rows.count = 40;
        rows.notifyItemRangeInserted(30, 10);
        list.scrollBy(0, 500);
        // Scrolling toward the new end asks for the next page number.
        assertEquals(3, (int) pages.get(pages.size() - 1));
    }

    @Test
    public void aLoneHeaderIsPinnedWithoutAskingForARowBelowIt() {
        // View types read from a list, as most adapters do: there is none at position -1.
        final List<Integer> types = Collections.singletonList(1);
        Rows rows = new Rows() {
            @Override
            public int getItemViewType(int position) {
                // Any position other than 0 throws IndexOutOfBoundsException, so the test fails if
                // the decoration looks up a view type below or above the single row.
                return types.get(position);
            }
        };
        rows.count = 1;
        RecyclerView list = list(rows);
        list.addItemDecoration(new PinnedHeaderDecoration());
        list.draw(new Offsets());
        assertTrue(rows.headersDrawn.contains(0));
    }
}
