package com.mivorio.dev680484.app743139;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isColumnMatchingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.column_matching_enabled);
    }

    /**
     * The width, in pixels, that the grid's starting columns share.
     */
    public static int getIdealGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.ideal_grid_width);
    }
}
