package com.mivorio.dev680484.app743139;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayHelper {
    private DisplayHelper() {
    }

    /**
     * The longer edge of the display, in pixels: no image needs more.
     */
    public static int getMaxImageSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
