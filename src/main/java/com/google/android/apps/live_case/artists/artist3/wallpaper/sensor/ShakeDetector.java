/*
 * Turns sensor readings into a running shake count. A reading above 2.7 g counts as a shake unless
 * it comes within 500 ms of the last counted one, and the count restarts after more than 3 s
 * without shakes. Each counted shake reports the new count to the listener.
 */
package com.google.android.apps.live_case.artists.artist3.wallpaper.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.apps.live_case.artists.artist3.wallpaper.Artist3Wallpaper;

public class ShakeDetector implements SensorEventListener {

  private int shakeCount;
  private Artist3Wallpaper.IndexListener listener;
  private long lastShakeTime;

  public void setListener(Artist3Wallpaper.IndexListener listener) {
    if (this.listener != null) {
      this.listener = null;
    }
    this.listener = listener;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (listener != null) {
      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];

      x = x / SensorManager.GRAVITY_EARTH;
      y = y / SensorManager.GRAVITY_EARTH;
      z = z / SensorManager.GRAVITY_EARTH;
      // Vector magnitude in g; a 26.5 m/s² reading on one axis gives 2.70, which is above 2.7.
      double gForce = Math.sqrt(x * x + y * y + z * z);
      if (gForce > 2.7f) // acceleration threshold in g
      {
        long now = System.currentTimeMillis();
        if (lastShakeTime + 500 <= now) // ignore shakes closer than 500 ms apart
        {
          // Example: shakes at 0, 400 and 700 ms give 1, skipped, 2; one at 4000 ms restarts the
          // count at 1.
          if (lastShakeTime + 3000 < now) // reset the count after 3 s without a shake
          {
            shakeCount = 0;
          }
          lastShakeTime = now;
          shakeCount++;
          listener.onIndexChanged(shakeCount);
        }
      }
    }
  }
}
