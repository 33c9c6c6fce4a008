package com.google.android.apps.live_case.artists.skrillex.wallpaper;

/**
 * {@link Runnable} that does nothing.
 */
class NoOpTicker implements Runnable {
	
  final SkrillexWallpaperEngine engine;

  NoOpTicker(SkrillexWallpaperEngine engine) {
    this.engine = engine;
  }

  @Override
  public void run() {
  	// noop
  }
}
