package android.app.wallpaper

/**
 * Robolectric 4.18.1's WallpaperManager shadow has methods taking this SDK 36 class, which the
 * SDK 35 runtime lacks; without it WallpaperManager cannot load in tests.
 */
class WallpaperDescription
