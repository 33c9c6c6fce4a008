/*
 * Plays an animated wallpaper by drawing numbered image frames on an OpenGL ES 2.0 surface. Each
 * frame is found by the name resourceName_N, first as a raw resource and otherwise as a .jpg in
 * the app's files directory, and is opened as a RegionDecoder by loadCurrentImage.
 * onSurfaceCreated builds the shader program and reads the texture size limit, and
 * onSurfaceChanged sets the projection. onDrawFrame switches to a new frame when enough time has
 * passed, cuts the image into square tiles of at most 512 pixels, uploads each tile as a texture
 * and draws it as two triangles. A background FrameLoadTask writes loadedImage, which the GL
 * thread reads through loadNextImage.
 */
package com.google.android.apps.live_case.wallpaper;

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

import com.google.android.apps.live_case.util.image.GlUtils;
import com.google.android.apps.live_case.util.image.IntMath;
import com.google.android.apps.live_case.util.image.RegionDecoder;
import com.google.android.apps.live_case.util.image.ShaderProgram;
import com.google.android.apps.live_case.wallpaper.engine.BaseRenderer;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * FrameRenderer renders the frames of an animated live wallpaper as tiled textures.
 */
public class FrameRenderer extends BaseRenderer {
    /**
     * The program and handles of this instance's GL context, set by each onSurfaceCreated.
     */
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int alphaHandle;
    private int textureHandle;
    private int mvpHandle;

    /**
     * Texture coordinates for the six corners written into vertices, in the same order: t=0 goes
     * with a tile's upper edge (row + 1) and t=1 with its lower edge (row).
     */
    private static final float TEX_COORDS[] = {
        0, 0,  0, 1,  1, 1,
        0, 0,  1, 1,  1, 0
    };

    /**
     * Allocated again on each onDrawFrame, then refilled with one tile's corners before that
     * tile's draw call.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private int surfaceHeight;   // Set when the surface changes
    private int surfaceWidth;    // Set when the surface changes
    /**
     * onDrawFrame uses the smaller of this and 512 as the tile side.
     */
    private int maxTextureSize;  // Initialized when the surface is created
    /**
     * Set only in preview mode; onDrawFrame subtracts it from the image height, so that many rows
     * at the bottom of the image are left out of the tiles.
     */
    private int statusBarHeight;

    /**
     * Texture names for the current frame, indexed row * tilesX + col, in the same order the draw
     * loop reads them.
     */
    private int[] tileTextures;

    /**
     * A WeakReference does not keep the Context from being garbage collected.
     */
    private final WeakReference<Context> contextRef;

    /**
     * The number N in the name resourceName_N; it runs from 1 to frameCount and then wraps back to
     * 1.
     */
    int currentFrame = 0;

    /**
     * activeImage is used only on the GL thread, while loadedImage is written by FrameLoadTask on
     * a background thread, hence volatile.
     */
    private RegionDecoder activeImage;
    volatile RegionDecoder loadedImage = null;
    private FrameLoadTask loadTask;

    protected boolean previewMode;

    BitmapFactory.Options decodeOptions;

    private int frameCount = 1;
    private String resourceName;
    /**
     * Width over height of the last opened frame, or 1 when no frame could be opened.
     */
    private float imageAspect = 1.0f;
    private float surfaceAspect;
    private volatile RectF visibleRect = new RectF();

    /**
     * Six vertices of x, y, z for one tile's two triangles; z stays 0 because only x and y entries
     * are ever written.
     */
    private float[] vertices = new float[18];

    int targetFps = 24;

    /**
     * Time in ms of the last frame switch; it is reset to 0 after wrapping, so diff becomes the
     * full clock value.
     */
    long lastSwitchTime = 0;
    long frameTime = System.currentTimeMillis();

    private float[] mvpMatrix = new float[16];

    private EngineCallback renderController = null;

    public boolean reloadPending = false;

    /**
     * Opens frame 1 synchronously before any surface exists, so loadedImage may already hold it
     * when the first onDrawFrame runs.
     */
    public FrameRenderer(Context context, EngineCallback controller, SurfaceHolder holder, boolean preview, String resName, int frames) {
        super();
        contextRef = new WeakReference<>(context);
        if (preview) {
            statusBarHeight = computeStatusBarHeight();
        }

        frameCount = frames;
        resourceName = resName;
        renderController = controller;

        previewMode = preview;

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inMutable = true;

        // Frames are numbered from 1, so the first lookup is for resourceName_1.
        currentFrame = 1;
        loadCurrentImage();
    }

    /**
     * getIdentifier returns 0 when the platform dimen is missing, and 30 px is used in that case.
     */
    public int computeStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = contextRef.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = contextRef.get().getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 30;
        }
        return statusBarHeight;
    }

    /**
     * A currentFrame already above the new count wraps to 1 at the next switch, because the check
     * is currentFrame > frameCount.
     */
    public void setFrameCount(int frames) {
        frameCount = frames;
    }

    /**
     * Opens the given frame right away on the calling thread and replaces loadedImage.
     */
    public void setCurrentFrame(int frame) {
        currentFrame = frame;
        loadCurrentImage();
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Later loads build their names from this value; requestRender schedules one draw.
     */
    public void setResourceName(String resName) {
        resourceName = resName;
        renderController.requestRender();
    }

    public EngineCallback getRenderController() {
        return renderController;
    }

    /**
     * Initialize OpenGL ES. This will load up any GPU-based resources needed.
     */
    private void initGl() {
        // Positions are transformed by uMVPMatrix, and each fragment is the uTexture sample at the
        // passed-through texture coordinates.
        program = ShaderProgram.createProgram(
                "uniform mat4 uMVPMatrix;" +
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
                        "}"
        );

        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoords");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        //universal handles
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
        //
        int[] args = new int[1];
        // The driver's limit on texture width and height.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, args, 0);
        maxTextureSize = args[0];

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /* Override the Renderer methods */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // A new GL context needs its own program and handles, so they are rebuilt on each surface
        // creation.
        initGl();
        if (renderController != null) {
            renderController.stopContinuousRendering();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Long side over short side, so it is at least 1 for any nonzero size: 1920x1080 gives
        // 1.78.
        surfaceAspect = (width > height) ? (float) width / (float) height : (float) height / (float) width;
        surfaceWidth = width;
        surfaceHeight = height;

        if (width > height) {
            // orthoM over -1..1 on every axis gives the identity matrix; only the landscape branch
            // then scales y by surfaceAspect + 1, for example 2.78.
            Matrix.orthoM(mvpMatrix, 0, -1, 1, -1, 1, -1, 1);
            Matrix.scaleM(mvpMatrix, 0, 1, surfaceAspect + 1.0f, 1);
        }
        else {
            Matrix.orthoM(mvpMatrix, 0, -1, 1, -1, 1, -1, 1);
        }

        if (tileTextures != null) {
            GLES20.glDeleteTextures(tileTextures.length, tileTextures, 0);
            GLES20.glFlush();
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (activeImage == null) {
            // loadNextImage starts a FrameLoadTask and returns loadedImage if it is set; otherwise
            // it returns activeImage, which is null here.
            activeImage = loadNextImage();
            if (activeImage == null) {
                // Nothing is drawn until the frame has loaded.
                return;
            }
        }
        frameTime = System.currentTimeMillis();

        // Milliseconds since the last switch; after a wrap lastSwitchTime is 0, so this is larger
        // than any period.
        long diff = frameTime - lastSwitchTime;
        float framePeriod = 1f / diff * 1000;

        // At 24 fps the period is 1000/24 = 41.67 ms; with 10 ms padding a switch happens once
        // diff reaches 31.67 ms.
        float targetPeriod = 1f / targetFps * 1000;
        int padding = 10;
        int maxTexture = Math.min(512, maxTextureSize);
        int imageWidth = activeImage.getWidth();
        int imageHeight = activeImage.getHeight();
        if (previewMode) {
            imageHeight = imageHeight - statusBarHeight;
        }
        // Height of the partial top tile row, or 0 when the height is a multiple of the tile: 1920
        // % 512 = 384.
        int lastHeight = imageHeight % maxTexture;
        int thisWidth = imageWidth;
        // Counts round up: a 1080x1920 image with 512 px tiles gives 3 columns and 4 rows.
        int tilesX = IntMath.ceilDiv(thisWidth, maxTexture);
        int tilesY = IntMath.ceilDiv(imageHeight, maxTexture);

        // A new frame is decoded and uploaded only here; otherwise the existing tiles are drawn
        // again.
        if (diff >= targetPeriod - padding || currentFrame == 1) {
            // Sizes are computed again because this call may return a newer decoder with different
            // dimensions.
            activeImage = loadNextImage();
            imageWidth = activeImage.getWidth();
            imageHeight = activeImage.getHeight();
            if (previewMode) {
                imageHeight = imageHeight - statusBarHeight;
            }
            lastHeight = imageHeight % maxTexture;
            thisWidth = imageWidth;
            tilesX = IntMath.ceilDiv(thisWidth, maxTexture);
            tilesY = IntMath.ceilDiv(imageHeight, maxTexture);
            currentFrame++;
            // The frame number wraps back to 1 after frameCount, so frames 1 through frameCount
            // are shown. For example, 24 frames gives 1..24.
            if (currentFrame > frameCount) {
                currentFrame = 1;
                lastSwitchTime = 0;
            } else {
                lastSwitchTime = frameTime;
            }

            if (tileTextures != null) {
                // The textures of the previous frame are freed before the new set is created.
                GLES20.glDeleteTextures(tileTextures.length, tileTextures, 0);
                GLES20.glFlush();
            }
            tileTextures = new int[tilesX * tilesY];

            Rect rect = new Rect();
            for (int row = 0; row < tilesY; row++) {
                for (int col = 0; col < tilesX; col++) {
                    // Row 0 takes the bottom band of the image, which matches row 0 being drawn
                    // lowest in the vertex loop.
                    rect.set(col * maxTexture,
                            (tilesY - row - 1) * maxTexture,
                            (col + 1) * maxTexture,
                            (tilesY - row) * maxTexture);
                    // With a partial row, every band is shifted up by maxTexture - lastHeight: for
                    // 1920 high, row 0 covers 1408..1920 and row 3 covers -128..384.
                    if (lastHeight > 0) {
                        rect.offset(0, -maxTexture + lastHeight);
                    }
                    // Clips each band to the image, so the -128..384 band becomes 0..384 and the
                    // last column is cut to the image width.
                    rect.intersect(0, 0, thisWidth, imageHeight);
                    Bitmap bitmap = activeImage.decodeRegion(rect, decodeOptions);
                    tileTextures[row * tilesX + col] = GlUtils.loadTexture(bitmap);
                    bitmap.recycle();
                }
            }

        }

        // Room for 18 floats, which is one tile's six vertices.
        vertexBuffer = GlUtils.allocateFloatBuffer(vertices.length);
        texCoordBuffer = GlUtils.createFloatBuffer(TEX_COORDS);

        GLES20.glUseProgram(program);

        // Pass the MVP (model view projection) transform to the shader
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        // Pass the texture coordinates to shader
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Stride of 12 bytes, which is three 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureHandle, 0);
        //
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniform1f(alphaHandle, 1.0f);
        //
        for (int row = 0; row < tilesY; row++) {
            for (int col = 0; col < tilesX; col++) {
                // Maps pixel edges to clip space as -1 + 2 * edge / size, capped at 1: for width
                // 1080 and col 2, x runs from 0.896 to 1 (capped from 1.84), a 56 px strip.
                vertices[0] = vertices[3] = vertices[9] = Math.min(-1.0f + 2.0f * col * maxTexture / imageWidth, 1.0f);
                vertices[1] = vertices[10] = vertices[16] = Math.min(-1.0f + 2.0f * (row + 1) * maxTexture / imageHeight, 1.0f);
                vertices[6] = vertices[12] = vertices[15] = Math.min(-1.0f + 2.0f * (col + 1) * maxTexture / imageWidth, 1.0f);
                vertices[4] = vertices[7] = vertices[13] = Math.min(-1.0f + 2.0f * row * maxTexture / imageHeight, 1.0f);

                // put advances the position to 18; rewinding to 0 lets the next tile overwrite the
                // buffer and lets GL read it from the start.
                vertexBuffer.put(vertices);
                ((Buffer) vertexBuffer).position(0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tileTextures[row * tilesX + col]);
                GlUtils.checkGlError("glBindTexture");
                // Draw the vertices as triangles
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length / 3);
            }
        }
        //
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Opens the frame named by currentFrame on an AsyncTask background thread.
     */
    private class FrameLoadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            loadCurrentImage();
            return null;
        }
    }

    /**
     * Returns whatever loadedImage holds when it is read, which may come from an earlier load;
     * with nothing loaded it returns activeImage.
     */
    public RegionDecoder loadNextImage() {
        loadTask = new FrameLoadTask();
        loadTask.execute();

        // Check if newImage is initialized and use it; read once, as the load task may reset it
        RegionDecoder newImage = loadedImage;
        if (newImage != null) {
            return newImage;
        }

        // If nothing available then we return the previous image
        return activeImage;
    }

    /**
     * Clears loadedImage first, so a failed open leaves it null; a raw resource named
     * resourceName_N is tried before the file resourceName_N.jpg.
     */
    public void loadCurrentImage() {
        loadedImage = null;
        int imageResId = contextRef.get().getResources().getIdentifier(resourceName + "_" + currentFrame, "raw", contextRef.get().getPackageName());
        if (imageResId != 0) {
            try {
                loadedImage = RegionDecoder.open(contextRef.get().getResources().openRawResource(imageResId));
            } catch (Exception e) {
                loadedImage = null;
            }
        } else {
            try {
                File fileResource = new File(contextRef.get().getFilesDir().getPath() + File.separator + resourceName + "_" + currentFrame + ".jpg");
                loadedImage = RegionDecoder.open(new FileInputStream(fileResource));
            } catch (Exception e) {
                // A failed file open is only logged, and loadedImage stays null.
                Log.d("Error", e.getMessage());
            }
        }
        if (loadedImage != null) {
            // For a 1080x1920 frame this gives 0.5625.
            imageAspect = (1.0f * loadedImage.getWidth() / loadedImage.getHeight());
        } else {
            imageAspect = 1f;
        }
    }

    /**
     * Wallpaper commands and offset changes are ignored by this renderer.
     */
    @Override
    public void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
            int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Queues a TapRunnable through renderController.post and reports the tap as handled.
        renderController.post(new TapRunnable(this));
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void release() {
        // Drops the decoder being drawn, so the next onDrawFrame fetches one through
        // loadNextImage.
        if (activeImage != null) {
            activeImage = null;
        }
    }

}
