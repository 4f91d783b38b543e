/*
 * Hands the adapter position of a tapped grid cell back to whoever owns the grid.
 */
package com.mivorio.dev680484.app743139;

public interface GridItemClickListener {
    void onItemClick(int position);
}
