/*
 * Keeps one process-wide ArtistId in a static field, starting at NONE, which
 * buildChangeWallpaperIntent sets before the wallpaper preview opens.
 */
package com.google.android.apps.live_case.utility;

import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;

public class CurrentArtistHolder {

  private static ArtistId currentArtist = ArtistId.NONE;

  public static ArtistId getCurrentArtist() {
    return currentArtist;
  }

  public static void setCurrentArtist(ArtistId artistId) {
    currentArtist = artistId;
  }
}
