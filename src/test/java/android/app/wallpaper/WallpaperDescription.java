package android.app.wallpaper;

/**
 * Test-only placeholder for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow
 * names in a method signature. Android 15 (SDK 35), which the tests run on, lacks it, and without
 * it WallpaperManager fails to load under Robolectric.
 */
public final class WallpaperDescription {
}
