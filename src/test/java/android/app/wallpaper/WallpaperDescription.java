package android.app.wallpaper;

/**
 * Host-side stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in
 * its methods, and the SDK 35 jar lacks it, so WallpaperManager can't load without it. Nothing
 * uses it.
 */
public final class WallpaperDescription {
}
