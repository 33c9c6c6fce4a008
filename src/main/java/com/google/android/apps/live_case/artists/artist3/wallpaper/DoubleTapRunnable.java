package com.google.android.apps.live_case.artists.artist3.wallpaper;

/**
 * Posted on a double tap; forwards the gesture to startContinuousRendering.
 */
class DoubleTapRunnable implements Runnable {

  final AnimationRenderer renderer;

  DoubleTapRunnable(AnimationRenderer animationRenderer) {
    super();
    this.renderer = animationRenderer;
  }

  @Override
  public void run() {
    renderer.listener.startContinuousRendering();
  }
}
