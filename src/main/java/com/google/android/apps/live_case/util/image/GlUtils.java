/*
 * Static helpers for OpenGL ES 2.0 code. They upload a Bitmap as a texture, drain and log GL
 * errors, and build direct float buffers for vertex data. Every GL call here needs a current GL
 * context on the calling thread, such as a renderer's GL thread.
 */
package com.google.android.apps.live_case.util.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtils {

  /** Uploads the bitmap into a new 2D texture, clamped and linearly filtered, and returns its id. */
  public static int loadTexture(Bitmap bitmap) {
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
    // GLES 2.0 requires linear filtering without mipmaps and clamp-to-edge wrapping for textures
    // whose sizes aren't powers of two. With these settings a bitmap of any size can be sampled.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    // The new texture stays bound to GL_TEXTURE_2D after this method returns.
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    checkGlError("loadTexture");
    return textures[0];
  }

  /** Logs every pending GL error, tagged with the operation that preceded it. */
  public static void checkGlError(String op) {
    int error;
    // glGetError reports one error flag per call, so the loop runs until every pending flag is
    // cleared.
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e("GlUtils", op + ": glError " + error);
    }
  }

  /** A direct buffer in native byte order with room for size floats. */
  public static FloatBuffer allocateFloatBuffer(int size) {
    // Each float takes four bytes, so a size of 3 gives a 12-byte buffer. GL reads the floats
    // correctly only in native byte order.
    return ByteBuffer.allocateDirect(4 * size).order(ByteOrder.nativeOrder()).asFloatBuffer();
  }

  /** A direct buffer holding a copy of data, positioned at its start for GL to read. */
  public static FloatBuffer createFloatBuffer(float[] data) {
    FloatBuffer buffer = allocateFloatBuffer(data.length);
    buffer.put(data);
    // put leaves the position at the end of the data. Rewinding to 0 lets glVertexAttribPointer
    // read from the first value.
    buffer.position(0);
    return buffer;
  }
}
