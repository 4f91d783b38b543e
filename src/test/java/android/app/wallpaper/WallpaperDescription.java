/*
 * Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class
 * in its method signatures, and SDK 35 has none, so WallpaperManager fails to load without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
