/*
 * A grid layout manager that adapts its column count to the RecyclerView's width. On attach it
 * computes a count from the base count; if the view has no width yet, a one-shot global-layout
 * listener repeats the computation after layout. When DeviceUtils enables column matching, it
 * picks the count whose column width is closest to an ideal width; otherwise it keeps the base
 * count.
 */
package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int spanCount;
    /**
     * The count that the grid was made with; each recompute starts from it.
     */
    protected final int baseSpanCount;
    /**
     * Held weakly and cleared on detach, so a detached manager does not keep the view alive and
     * computeSpanCount falls back to its argument.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.baseSpanCount = spanCount;
    }

    /**
     * Returns a column count for the current view width, starting from nCols and never returning
     * fewer.
     */
    protected final int computeSpanCount(int nCols) {
        final RecyclerView rview = this.recyclerRef.get();
        if (rview == null) {
            return nCols;
        }

        final int viewWidth = rview.getWidth();
        // A width of 0 means the view is not laid out yet, so the listener recomputes later; each
        // such call adds another listener.
        if (viewWidth == 0) {
            final SpanCountListener countListener = new SpanCountListener(rview);
            ViewTreeObserver observer = rview.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(countListener);

            // Return sane value for now
            return nCols;
        }

        final Context context = rview.getContext();

        if (DeviceUtils.isColumnMatchingEnabled(context)) {
            /*
             Choose the number of columns whose width most closely matches the ideal column width.
             */
            final int prefWidth = DeviceUtils.getIdealGridWidth(context)/nCols;

            int minDist = Integer.MAX_VALUE;
            int lastMinDist = Integer.MAX_VALUE;
            int bestSpanCount = nCols;

            // Tries nCols up to nCols+8 columns. Example: viewWidth 1000, pref 300 (ideal 600, nCols
            // 2): 2 gives 500 (distance 200), 3 gives 333 (33), 4 gives 250 (50, worse), so it
            // stops and picks 3.
            for (int offset = 0; offset < 9; offset++) {
                final int tryCols = nCols+offset;
                final int w = viewWidth/tryCols;
                final int curDist = Math.abs(w-prefWidth);
                if (curDist < minDist) {
                    bestSpanCount = tryCols;
                    minDist = curDist;
                } else if (curDist > lastMinDist) {
                    break;
                }
                lastMinDist = curDist;
            }

            return bestSpanCount;
        } else {
            return nCols;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerRef = new WeakReference<RecyclerView>(view);
        // Starts from the count that the grid was made with, so attaching again gives the same count.
        this.setSpanCount(this.computeSpanCount(this.baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int value) {
        super.setSpanCount(value);
        // Mirrors the superclass count.
        this.spanCount = value;
    }

    /**
     * Removes itself on its first layout callback, so it runs once, then sets the count on
     * whatever GridLayoutManager the view holds.
     */
    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView view) {
            this.recyclerView = view;
        }

        public final void onGlobalLayout() {
            final RecyclerView view = this.recyclerView;
            // Before Jelly Bean only the older method name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutMgr = (GridLayoutManager) this.recyclerView.getLayoutManager();

            layoutMgr.setSpanCount(computeSpanCount(ColumnGridLayoutManager.this.baseSpanCount));
        }
    }
}
