package com.mivorio.dev680484.app743139;

import android.app.Activity;

/**
 * How a photo becomes the wallpaper: through the "Set as" chooser, and no alternative screen of
 * the app's own where no app takes that chooser, so WallpaperManager sets it.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    public static boolean prefersChooser() {
        return true;
    }

    public static boolean hasAlternative() {
        return false;
    }

    public static void showAlternative(Activity activity) {
    }
}
