/*
 * Stand-in for the ad service, which is not rebuilt here: there is no ad network, so the ad area
 * stays empty.
 */
package com.mivorio.dev680484.app743139;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager {
    private AdManager() {
    }

    public static void loadAds(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
    }

    public static void notifyActivityCreated() {
    }
}
