package com.google.android.apps.live_case.activity;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The phone's WallpaperManager, showing a still wallpaper. Robolectric's own shadow of it doesn't
 * load on this SDK (it names a class of a later SDK), so the home screen's wallpaper card, which
 * asks whether a live wallpaper is set, uses this one.
 */
@Implements(WallpaperManager.class)
public class StillWallpaperShadow {

  @Implementation
  protected static WallpaperManager getInstance(Context context) {
    return Shadow.newInstanceOf(WallpaperManager.class);
  }

  @Implementation
  protected WallpaperInfo getWallpaperInfo() {
    return null;
  }
}
