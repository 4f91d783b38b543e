/*
 * Stand-in for the ad service's settings, which is not rebuilt here: only the placement that the
 * app names.
 */
package com.mivorio.dev680484.app743139;

public final class AdSettings {
    private AdSettings() {
    }

    public enum Placement {
        CONTENT
    }
}
