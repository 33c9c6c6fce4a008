/*
 * Copies a float array into a direct buffer in native byte order, allocating four bytes per float.
 */
package com.google.android.apps.live_case.util.image;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatData {
  private final FloatBuffer buffer;

  public FloatData(float[] data) {
    buffer = ByteBuffer.allocateDirect(4 * data.length)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().put(data);
  }
}
