package com.mivorio.dev680484.app743139;

import android.os.Build;

public final class DeviceCheck {
    private DeviceCheck() {
    }

    /**
     * Amazon's devices do not let apps set the wallpaper.
     */
    public static boolean isRestrictedDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
