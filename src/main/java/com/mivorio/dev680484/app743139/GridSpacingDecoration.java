/*
 * Insets each grid cell equally on all four sides, so adjacent cells sit a full spacing apart and
 * outer cells sit half a spacing from the edges.
 */
package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces grid cells: half the spacing, given in dp, on each side of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float pixels) {
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, context.getResources().getDisplayMetrics());
        // Read as dp, converted for the display density, halved and rounded: 8 at density 2 gives
        // 16 px, which is an inset of 8.
        this.halfSpacing = Math.round(spacing / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
