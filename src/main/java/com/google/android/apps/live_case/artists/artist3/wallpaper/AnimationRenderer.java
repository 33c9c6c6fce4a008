/*
 * Plays a numbered sequence of WebP images as an OpenGL ES 2.0 animation over a background drawn
 * by TiledBackgroundRenderer. setAnimationPack derives the frame and background file names and
 * decodes the first frame. Each onDrawFrame draws the background and, only when that reports true,
 * goes on to the foreground. When the frame interval has passed, it swaps in the pre-decoded next
 * frame, splits it into tiles no larger than the texture limit, uploads each tile as a texture and
 * draws it as two triangles. Decoding runs through loadFrame, either directly or from a
 * ForegroundLoadTask, and fills nextFrame for the current frameIndex. Going past frameCount wraps
 * to frame 1 and posts CycleEndRunnable; a double tap posts DoubleTapRunnable.
 */
package com.google.android.apps.live_case.artists.artist3.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;
import com.google.android.apps.live_case.util.image.GlUtils;
import com.google.android.apps.live_case.util.image.IntMath;
import com.google.android.apps.live_case.util.image.RegionDecoder;
import com.google.android.apps.live_case.util.image.ShaderProgram;
import com.google.android.apps.live_case.wallpaper.engine.BaseRenderer;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnimationRenderer extends BaseRenderer {

  /**
   * 1-based number of the frame that the next loadFrame decodes. While it is 1, onDrawFrame
   * re-uploads the tiles on every draw, whatever the elapsed time.
   */
  int frameIndex = 0;
  protected boolean offsetForStatusBar;
  private int frameCount = 1;
  private float frameScale = 1.0f;
  private volatile RectF frameRect = new RectF();

  /**
   * UVs for the six vertices built in onDrawFrame: (0,0) left-top, (0,1) left-bottom, (1,1)
   * right-bottom, then (0,0), (1,1), (1,0) right-top, so t = 0 sits on the quad's top edge.
   */
  private static final float[] TEX_COORDS =
      new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};

  /**
   * Six x,y,z positions for one tile's two triangles; onDrawFrame rewrites the x and y entries per
   * tile and leaves z at 0.
   */
  private float[] vertices = new float[18];

  /**
   * Frames per second; at 12 each frame lasts 83.3 ms.
   */
  int frameRate = 12;
  long lastFrameTime = 0L;

  long currentTime = System.currentTimeMillis();

  private int[] textureIds;
  private Artist3WallpaperAnimationPack animationPack;
  private TiledBackgroundRenderer backgroundRenderer;
  private float aspectRatio;

  public AnimationRenderer(Context context, EngineCallback callback, boolean offsetForStatusBar) {
    this.contextRef = new WeakReference<Context>(context);

    // contextRef must already be assigned, because getStatusBarHeight reads it. Without the
    // offset, statusBarHeight stays 0.
    if (offsetForStatusBar) {
      this.statusBarHeight = this.getStatusBarHeight();
    }
    this.listener = callback;
    this.offsetForStatusBar = offsetForStatusBar;
    this.decodeOptions = new BitmapFactory.Options();
    this.decodeOptions.inMutable = true;

    // Starting at 1 makes the first loadFrame open the file numbered 0001.
    this.frameIndex = 1;
    backgroundRenderer = new TiledBackgroundRenderer(context, callback);
  }

  public int getStatusBarHeight() {
    // Falls back to 30 px when the system dimension is not available
    int height = 30;
    int resourceId = this.contextRef.get().getResources()
        .getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      height = this.contextRef.get().getResources().getDimensionPixelSize(resourceId);
    }
    return height;
  }


  private void initGl() {
    backgroundRenderer.init();
    programId = ShaderProgram.createProgram("uniform mat4 uMVPMatrix;" +
            "attribute vec4 aPosition;" +
            "attribute vec2 aTexCoords;" +
            "varying vec2 vTexCoords;" +
            "void main(){" +
            "  vTexCoords = aTexCoords;" +
            "  gl_Position = uMVPMatrix * aPosition;" +
            "}",
        "precision mediump float;" +
            "uniform sampler2D uTexture;" +
            "uniform sampler2D uProgTexture;" +
            "uniform float uAlpha;" +
            "varying vec2 vTexCoords;" +
            "void main(){" +
            "  gl_FragColor = texture2D(uTexture, vTexCoords);" +
            "}");
    positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
    texCoordsLocation = GLES20.glGetAttribLocation(programId, "aTexCoords");
    mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
    textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
    alphaLocation = GLES20.glGetUniformLocation(programId, "uAlpha");
    int[] outParams = new int[1];
    // Needs the live GL context, which is why it runs from onSurfaceCreated. onDrawFrame caps
    // tiles at the smaller of this value and 1024.
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, outParams, 0);
    maxTextureSize = outParams[0];
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
  }

  private String foregroundFilenameFormat;


  public void setAnimationPack(Artist3WallpaperAnimationPack pack, boolean reload) {
    animationPack = pack;
    frameCount = pack.getFrameCount();
    // With a format "fgalpha", frame 7 is read from "fgalpha0007.webp" under the foreground asset
    // path.
    foregroundFilenameFormat = pack
        .getWallpaperForegroundAssetFilenameFormat() + "%04d.webp";
    // The same format with "alpha" removed plus "bg.webp", e.g. "fgbg.webp", inside the local
    // background directory.
    String backgroundFrameName =
        animationPack.getLocalBackgroundPath() + File.separator + pack
            .getWallpaperForegroundAssetFilenameFormat().replace("alpha", "") + "bg.webp";
    backgroundRenderer.setImagePath(backgroundFrameName, reload);
    // Decodes frameIndex's frame into nextFrame on the calling thread, so the first draw has a
    // frame to swap in.
    loadFrame();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    initGl();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    GLES20.glViewport(0, 0, width, height);
    // Long side over short side, so never below 1; 1920x1080 gives 1.778.
    aspectRatio =
        width > height ? (float) width / (float) height : (float) height / (float) width;
    viewWidth = width;
    viewHeight = height;

    if (width > height) {
      Matrix.orthoM(mvpMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
      // In landscape the y axis is scaled by 1 + aspectRatio, 2.778 for 1920x1080. The -1..1 quad
      // then spans -2.778..2.778 vertically, and only its middle 36% shows.
      Matrix.scaleM(mvpMatrix, 0, 1.0f, 1.0f + this.aspectRatio, 1.0f);
    } else {
      Matrix.orthoM(mvpMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
    }
    if (textureIds != null) {
      GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
      GLES20.glFlush();
    }
    backgroundRenderer.setViewport(width, height);
  }


  private int viewWidth;
  private int viewHeight;

  /**
   * Holds the lock that loadFrame takes, so a decode started here reads frameIndex as this frame
   * leaves it.
   */
  @Override
  public synchronized void onDrawFrame(GL10 gl) {
    // The background is drawn first so the blended foreground tiles land over it. Its result gates
    // all foreground work below.
    boolean cacheLoaded = backgroundRenderer.draw();
    // On the first draw, this swaps in the frame that setAnimationPack decoded. With none
    // available, only the background is drawn.
    if (currentFrame == null) {
      loadNextFrame();
      if (currentFrame == null) {
        return;
      }
    }

    if (cacheLoaded) {
      currentTime = System.currentTimeMillis();
      long elapsedTime = currentTime - lastFrameTime;


      // Frame interval in ms: 83.3 at 12 fps, so with the slack a new frame is taken after 63.3
      // ms.
      float end = 1000 * (1.0f / frameRate);

      int maxTextureSize = Math.min(1024, this.maxTextureSize);


      boolean hasNextFrame = hasPendingFrame();
      int frameWidth;
      int frameHeight;
      int frameCountX;
      int frameCountY;
      // Advance once the frame interval (with 20 ms slack) has passed, or on the first frame
      if (elapsedTime >= end - 20f || frameIndex == 1) {
        // The swap takes the frame decoded earlier. The decode it queues runs only after this draw
        // releases the lock, so it reads the number written by the increment below.
        if (hasNextFrame) {
          loadNextFrame();
          frameIndex = frameIndex + 1;
        }
        frameWidth = currentFrame.getWidth();
        frameHeight = currentFrame.getHeight();
        // The bottom statusBarHeight rows of the image are left out of every decoded region.
        if (offsetForStatusBar) {
          frameHeight -= statusBarHeight;
        }
        // Example: a 1080x2340 frame, a 60 px bar and a limit of 1024 give height 2280, remainder
        // 232, 2 columns and 3 rows.
        int remainderHeight = frameHeight % maxTextureSize;
        frameCountX = IntMath.ceilDiv(frameWidth, maxTextureSize);
        frameCountY = IntMath.ceilDiv(frameHeight, maxTextureSize);

        // Past the last frame: restart at 1 and post CycleEndRunnable, which stops continuous
        // rendering.
        if (frameIndex > frameCount) {
          frameIndex = 1;
          lastFrameTime = 0L;
          listener.post(new CycleEndRunnable(this));
        } else {
          lastFrameTime = currentTime;
        }
        // The previous frame's tiles are freed before the new upload, so textures for only one
        // frame exist at a time.
        if (textureIds != null) {
          GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
          GLES20.glFlush();
        }
        textureIds = new int[frameCountX * frameCountY];
        if (frameCountX != 1 || frameCountY != 1) {
          Rect rect = new Rect();
          for (int i = 0; i < frameCountY; i++) {
            for (int j = 0; j < frameCountX; j++) {
              // Row i counts up from the image bottom. Its rectangle covers bitmap rows
              // (frameCountY-i-1)*max to (frameCountY-i)*max, measured from the top.
              rect.set(j * maxTextureSize, (frameCountY - i - 1) * maxTextureSize,
                  (j + 1) * maxTextureSize, (frameCountY - i) * maxTextureSize);
              if (remainderHeight > 0) {
                // Shifts every tile up by max minus remainder so the short tile becomes the top
                // row. In the example, row 0 becomes 1256..2280 and row 2 becomes -792..232, which
                // is clipped below to 0..232.
                rect.offset(0, -maxTextureSize + remainderHeight);
              }
              // Clips the right column and the top row to the image, e.g. column 1 to x
              // 1024..1080.
              rect.intersect(0, 0, frameWidth, frameHeight);
              Bitmap bitmap = currentFrame.decodeRegion(rect, decodeOptions);
              // Index i*frameCountX+j matches the lookup in the draw loop.
              textureIds[i * frameCountX + j] = GlUtils.loadTexture(bitmap);
              bitmap.recycle();
            }
          }
        } else {
          Bitmap bitmap = currentFrame.decodeRegion(new Rect(0, 0, frameWidth, frameHeight), decodeOptions);
          textureIds[0] = GlUtils.loadTexture(bitmap);
          bitmap.recycle();
        }
      } else {
        // Keep the current tiles, only recompute the tile layout
        frameWidth = currentFrame.getWidth();
        frameHeight = currentFrame.getHeight();
        if (offsetForStatusBar) {
          frameHeight -= statusBarHeight;
        }
        frameCountX = IntMath.ceilDiv(frameWidth, maxTextureSize);
        frameCountY = IntMath.ceilDiv(frameHeight, maxTextureSize);
      }
      vertexBuffer = GlUtils.allocateFloatBuffer(vertices.length);
      texCoordBuffer = GlUtils.createFloatBuffer(AnimationRenderer.TEX_COORDS);
      GLES20.glUseProgram(programId);
      GLES20.glEnable(GLES20.GL_BLEND);
      // Source-alpha blending lets transparent parts of the frame show the background.
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
      GLES20.glEnableVertexAttribArray(positionLocation);
      // Stride 12 is three 4-byte floats per position; stride 8 below is two per UV.
      GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glUniform1i(textureLocation, 0);
      GLES20.glVertexAttribPointer(texCoordsLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
      GLES20.glEnableVertexAttribArray(texCoordsLocation);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glUniform1i(textureLocation, 0);
      GLES20.glUniform1f(alphaLocation, 1.0f);
      for (int i = 0; i < frameCountY; i++) {
        for (int j = 0; j < frameCountX; j++) {
          // Each edge maps its pixel position to -1..1 across frameWidth or frameHeight, clamped
          // at 1. In the example, column 1 spans x 0.896..1 and row 2 spans y 0.796..1, the 232 px
          // strip.
          float left = Math.min(-1.0f + (2.0f * j * maxTextureSize) / frameWidth, 1.0f);
          // Entries 0, 3 and 9 are left x; 1, 10 and 16 top y; 4, 7 and 13 bottom y; 6, 12 and 15
          // right x, matching the corners in TEX_COORDS.
          vertices[9] = left;
          vertices[3] = left;
          vertices[0] = left;
          float top = Math.min(-1.0f + (2.0f * (i + 1) * maxTextureSize) / frameHeight, 1.0f);
          vertices[16] = top;
          vertices[10] = top;
          vertices[1] = top;
          float right = Math.min(-1.0f + (2.0f * (j + 1) * maxTextureSize) / frameWidth, 1.0f);
          vertices[15] = right;
          vertices[12] = right;
          vertices[6] = right;
          float bottom = Math.min(-1.0f + (2.0f * i * maxTextureSize) / frameHeight, 1.0f);
          vertices[13] = bottom;
          vertices[7] = bottom;
          vertices[4] = bottom;
          vertexBuffer.put(vertices);
          // Resets the position so the next tile's put starts at index 0 instead of overflowing
          // the 18-float buffer.
          vertexBuffer.position(0);
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i * frameCountX + j]);
          GlUtils.checkGlError("glBindTexture");
          // Six vertices per tile, forming two triangles.
          GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertices.length / 3);
        }
      }
      GLES20.glDisableVertexAttribArray(positionLocation);
      GLES20.glDisableVertexAttribArray(texCoordsLocation);
      GLES20.glDisable(GLES20.GL_BLEND);
    }
  }


  /**
   * True once a decode has filled nextFrame and the frame has not yet been swapped in.
   */
  public boolean hasPendingFrame() {
    return nextFrame != null;
  }

  /**
   * Queues an asynchronous decode, then swaps in whatever nextFrame already holds. Returns true
   * only when a swap happened.
   */
  public boolean loadNextFrame() { // gets next frame
    boolean returnValue = false;
    loadTask = new ForegroundLoadTask();
    loadTask.execute();
    if (this.nextFrame != null) {
      this.currentFrame = this.nextFrame;
      this.nextFrame = null;
      returnValue = true;
    }
    return returnValue;
  }

  private class ForegroundLoadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      loadFrame();
      return null;
    }
  }


  /**
   * Decodes the frame numbered frameIndex into nextFrame. It does nothing until setAnimationPack
   * has set the filename format.
   */
  public synchronized void loadFrame() {
    String nextFrameName;
    if (foregroundFilenameFormat != null) {
      nextFrameName = String.format(foregroundFilenameFormat, frameIndex);

      FileInputStream fileInputStream = null;
      try {
        fileInputStream = new FileInputStream(
            animationPack.getWallpaperForegroundAssetPath() + File.separator
                + nextFrameName);
        // Opened as a region decoder so onDrawFrame can decode one tile rectangle at a time.
        decodedFrame = RegionDecoder.open(fileInputStream);
      } catch (Exception e) {
        // A failed open is logged and not rethrown.
        Log.d("Error", e.getMessage());
      }
      if (decodedFrame != null) {
        nextFrame = decodedFrame;
        // Width-to-height ratio, e.g. 0.4615 for 1080x2340.
        frameScale = nextFrame.getWidth() * 1.0f / nextFrame.getHeight();
      } else {
        frameScale = 1.0f;
      }
    }
  }

  EngineCallback listener = null;
  RegionDecoder decodedFrame = null;
  protected boolean ready = false;
  /**
   * Filled by onSurfaceChanged; onDrawFrame uploads it unchanged.
   */
  private float[] mvpMatrix = new float[16];

  @Override
  public void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {

  }

  @Override
  public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
      int xPixelOffset, int yPixelOffset) {
  }

  @Override
  public synchronized void setVisible(boolean visible) {
    // Going invisible rewinds to frame 1 and decodes it at once, so the animation restarts from
    // the beginning when shown again.
    if (!visible) {
      ready = false;
      frameIndex = 1;
      loadFrame();
    }
  }

  @Override
  public void onSurfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  public void release() {
    // With currentFrame null, the next onDrawFrame must swap in a frame before it draws the
    // foreground again.
    currentFrame = null;
  }


  private final WeakReference<Context> contextRef;
  BitmapFactory.Options decodeOptions;


  private RegionDecoder currentFrame;
  private RegionDecoder nextFrame;
  private ForegroundLoadTask loadTask;
  private FloatBuffer vertexBuffer;
  private FloatBuffer texCoordBuffer;
  /**
   * Static: every instance shares the program and locations written by the latest initGl.
   */
  private static int programId;
  private static int positionLocation;
  private static int texCoordsLocation;
  private static int mvpMatrixLocation;
  private static int textureLocation;
  private static int alphaLocation;
  private int maxTextureSize;

  private int statusBarHeight;

  @Override
  public boolean onDoubleTap(MotionEvent ev) {
    // DoubleTapRunnable asks the engine to start continuous rendering; the tap is reported as
    // consumed.
    listener.post(new DoubleTapRunnable(this));
    return true;
  }

}
