package com.google.android.apps.live_case.artists.artist3.wallpaper;

/**
 * Posted when the animation wraps past its last frame; forwards to stopContinuousRendering.
 */
class CycleEndRunnable implements Runnable {

  final AnimationRenderer renderer;

  CycleEndRunnable(AnimationRenderer animationRenderer) {
    super();
    this.renderer = animationRenderer;
  }

  @Override
  public void run() {
    renderer.listener.stopContinuousRendering();
  }
}
