/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.google.android.apps.live_case.wallpaper;

class WallpaperPlaceholder {}
