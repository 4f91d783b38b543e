package com.mivorio.dev680484.app743139;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

/**
 * The app's theme and the options items that every screen shares.
 */
public final class OptionsHandler {
    private OptionsHandler() {
    }

    public static int getThemeId(Context context) {
        return R.style.AppTheme;
    }

    /**
     * Returns true when the item was handled: up closes the screen.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
