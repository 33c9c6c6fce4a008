/*
 * Draws one wallpaper frame through the engine it was given each time it runs.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper;

class EngineTicker implements Runnable {

  final SkrillexWallpaperEngine engine;

  EngineTicker(SkrillexWallpaperEngine engine) {
    this.engine = engine;
  }

  @Override
  public void run() {
    this.engine.drawFrame();
  }
}
