/*
 * Decodes a background image from a file and draws it with OpenGL ES 2.0 as a grid of textured
 * quads. Each tile has its own texture of at most min(1024, GL_MAX_TEXTURE_SIZE) pixels per side.
 * setImagePath opens a RegionDecoder into pendingImage; the next draw swaps it in through
 * advanceImage, deletes the old tile textures and decodes each tile region into a new texture.
 * Every draw then rebuilds the vertex and UV buffers and issues one six-vertex triangle list per
 * tile, using the projection set by setViewport. init must run on the GL thread before setViewport
 * and draw, because it creates the program and caches the handles and the device limit.
 */
package com.google.android.apps.live_case.artists.artist3.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.google.android.apps.live_case.util.image.GlUtils;
import com.google.android.apps.live_case.util.image.RegionDecoder;
import com.google.android.apps.live_case.util.image.ShaderProgram;
import com.google.android.apps.live_case.util.image.IntMath;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Draws a background image split into GL texture tiles.
 */
public class TiledBackgroundRenderer {
    /**
     * Upper bound on a tile's edge; draw lowers it further to the device's GL limit.
     */
    private static final int TEXTURE_SIZE = 1024;
    /**
     * UVs for two triangles in the vertex order that draw writes: (0,0),(0,1),(1,1) then
     * (0,0),(1,1),(1,0), so v is 0 on a tile's top edge.
     */
    private static final float[] UNIT_QUAD_UVS = {
            0.f, 0.f, 0.f, 1.f, 1.f, 1.f,
            0.f, 0.f, 1.f, 1.f, 1.f, 0.f
    };
    private String imagePath = null;

    private RegionDecoder currentImage;
    /**
     * A hand-off slot: decodeNextImage fills it, and advanceImage moves it into currentImage on
     * the next draw.
     */
    private RegionDecoder pendingImage;
    /**
     * Stays 0 until init runs.
     */
    private int maxTextureSize;

    /**
     * Six vertices of three floats each; the z slots (indices 2, 5, 8, ...) are never written, so
     * they stay 0.
     */
    private float[] vertices = new float[18];

    /**
     * One GL texture name per tile in row-major order, with row 0 at the bottom; replaced whenever
     * a new image is advanced.
     */
    private int[] tileTextures;

    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;

    private final WeakReference<Context> contextRef;

    private boolean imageReady = false;
    private float[] projectionMatrix = new float[16];
    /**
     * Always at least 1: the longer side divided by the shorter.
     */
    private float aspectScale;

    BitmapFactory.Options decodeOptions;
    private EngineCallback host = null;

    /**
     * The program and handles of this instance's GL context, set by its init.
     */
    private int programHandle;
    private int mvpHandle;
    private int textureHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int alphaHandle;


    public TiledBackgroundRenderer(Context context, EngineCallback host) {
        contextRef = new WeakReference<>(context);
        this.host = host;

        decodeOptions = new BitmapFactory.Options();
        // Decoded tile bitmaps are requested as mutable.
        decodeOptions.inMutable = true;

    }

    public void init() {
        final String vertexShader =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 aPosition;" +
                        "attribute vec2 aTexCoords;" +
                        "varying vec2 vTexCoords;" +

                        "void main(){" +
                        "  vTexCoords = aTexCoords;" +
                        "  gl_Position = uMVPMatrix * aPosition;" +
                        "}";

        // uProgTexture and uAlpha are declared but unused, so uAlpha's location may come back as
        // -1, and GL ignores glUniform1f calls to location -1.
        final String fragShader =
                "precision mediump float;" +
                        "uniform sampler2D uTexture;" +
                        "uniform sampler2D uProgTexture;" +
                        "uniform float uAlpha;" +
                        "varying vec2 vTexCoords;" +

                        "void main(){" +
                        "  gl_FragColor = texture2D(uTexture, vTexCoords);" +
                        "}";

        // create GL program
        programHandle = ShaderProgram.createProgram(vertexShader, fragShader);

        // Get all the shader variable handles
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");

        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoords");

        mvpHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");

        textureHandle = GLES20.glGetUniformLocation(programHandle, "uTexture");

        alphaHandle = GLES20.glGetUniformLocation(programHandle, "uAlpha");

        //Get the max texture size and cache it
        int v[] = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, v, 0);
        // Cached once per GL context; draw reads it to cap the tile size.
        maxTextureSize = v[0];

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }


    public void setViewport(final int width, final int height) {
        // recompute viewport, for landscape/portrait
        GLES20.glViewport(0, 0, width, height);

        //use aspect ratio
        aspectScale = width > height ? (float)width / height : (float)height / width;

        // Landscape scales y by 1 + aspectScale; for example 1920x1080 gives aspectScale ≈ 1.778
        // and a y scale ≈ 2.778. Portrait uses the plain ortho matrix.
        if (width > height) {
            // An ortho box of -1..1 on every axis leaves x and y unchanged and only flips z, which
            // is 0 for every vertex here.
            Matrix.orthoM(projectionMatrix, 0, -1, 1, -1, 1, -1, 1);
            Matrix.scaleM(projectionMatrix, 0, 1, 1 + aspectScale,  1);
        } else {
            Matrix.orthoM(projectionMatrix, 0, -1, 1, -1, 1, -1, 1);

        }
    }

    public boolean draw() {
        GLES20.glClearColor(0f, 0f, 0f, 0.5f);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The pending image is swapped in before drawing, so its textures are built in this same
        // frame.
        boolean advanced = advanceImage();
        if(currentImage != null) {

            // This local shadows the field and sets the tile edge length for the rest of this
            // draw.
            int maxTextureSize = (Math.min(TEXTURE_SIZE, this.maxTextureSize));

            int imageWidth = currentImage.getWidth();
            int imageHeight = currentImage.getHeight();
            // Height of the partial band; 0 when the image height is an exact multiple of the tile
            // edge.
            int heightAdjust = imageHeight % maxTextureSize;

            // Example: a 2500x1800 image with a 1024 edge gives tiles_x=3, tiles_y=2 and
            // heightAdjust=776.
            int tiles_x  = IntMath.ceilDiv(imageWidth, maxTextureSize);
            int tiles_y = IntMath.ceilDiv(imageHeight, maxTextureSize);


            // Textures are decoded only when a new image was advanced; other frames reuse
            // tileTextures.
            if(advanced) {
                //See if we need to split this into smaller tiles
                imageWidth = currentImage.getWidth();
                imageHeight = currentImage.getHeight();
                heightAdjust = imageHeight % maxTextureSize;

                tiles_x = IntMath.ceilDiv(imageWidth, maxTextureSize);
                tiles_y = IntMath.ceilDiv(imageHeight, maxTextureSize);

                if(tileTextures != null) {
                    // The previous image's textures are freed before the array is replaced.
                    GLES20.glDeleteTextures(tileTextures.length, tileTextures, 0);
                    GLES20.glFlush();
                }
                tileTextures = new int[tiles_x * tiles_y];

                if(tiles_x != 1 || tiles_y != 1) {
                    Rect rectangle = new Rect();
                    for (int j = 0; j < tiles_y; j++) {
                        for (int i = 0; i < tiles_x; i++) {
                            //Load the image into a texture
                            rectangle.set(i * maxTextureSize, (tiles_y - j - 1) * maxTextureSize, (i + 1) * maxTextureSize, (tiles_y - j) * maxTextureSize);
                            if (heightAdjust > 0) {
                                // Shifting up by edge minus remainder aligns the bands to the
                                // image's bottom. For height 1800: j=0 becomes y 776..1800, and
                                // j=1 becomes -248..776, which intersect clips to 0..776.
                                rectangle.offset(0, -maxTextureSize + heightAdjust);
                            }
                            // Clipping to the image bounds makes the right and top edge tiles
                            // smaller than a full tile.
                            rectangle.intersect(0, 0, imageWidth, imageHeight);

                            Bitmap bitmap = currentImage.decodeRegion(rectangle, decodeOptions);
                            tileTextures[j * tiles_x + i] = GlUtils.loadTexture(bitmap);
                            // Recycled right after upload, since the texture keeps its own copy of
                            // the pixels.
                            bitmap.recycle();
                        }
                    }
                } else {
                    // A single-tile image is decoded as one full region.
                    Bitmap bitmap = currentImage.decodeRegion(new Rect(0, 0, imageWidth, imageHeight), decodeOptions);
                    tileTextures[0] = GlUtils.loadTexture(bitmap);
                    bitmap.recycle();
                }
            }
            // New buffers are allocated on every frame, not only when the image changes.
            vertexBuffer = GlUtils.allocateFloatBuffer(vertices.length);
            texCoordBuffer = GlUtils.createFloatBuffer(UNIT_QUAD_UVS);

            // Set the program
            GLES20.glUseProgram(programHandle);

            // Set the projection matrix
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, projectionMatrix, 0);

            // Position vertices
            GLES20.glEnableVertexAttribArray(positionHandle);
            // The stride is 12 bytes, three floats per vertex.
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

            //Bind our active texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUniform1i(textureHandle, 0);


            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUniform1i(textureHandle, 0);

            GLES20.glUniform1f(alphaHandle, 1.0f);


            for (int j = 0; j < tiles_y; j++) {
                for (int i = 0; i < tiles_x; i++) {
                    // Tile i spans 2*i*edge/width - 1 to 2*(i+1)*edge/width - 1. With width 2500
                    // and edge 1024, i=0 gives -1 to about -0.181, and i=2 gives about 0.638 to
                    // 1.458, which the clamp below cuts to 1.0.
                    float vLeft = (float)(2*i*maxTextureSize)/(float)(imageWidth) - 1f,
                            vRight = (float)(2*(i+1)*maxTextureSize)/(float)(imageWidth) - 1f,
                            vTop = (float)(2*(j+1)*maxTextureSize)/(float)(imageHeight) - 1f,
                            vBottom = (float)(2*j*maxTextureSize)/(float)(imageHeight) - 1f;

                    //Get Minimum Values
                    vRight = Math.min(vRight, 1.0f);
                    vTop = Math.min(vTop, 1.0f);


                    // Two triangles, (L,T),(L,B),(R,B) and (L,T),(R,B),(R,T), in the same order as
                    // UNIT_QUAD_UVS.
                    vertices[0] = vLeft;
                    vertices[1] = vTop;
                    vertices[3] = vLeft;
                    vertices[4] = vBottom;
                    vertices[6] = vRight;
                    vertices[7] = vBottom;
                    vertices[9] = vLeft;
                    vertices[10] = vTop;
                    vertices[12] = vRight;
                    vertices[13] = vBottom;
                    vertices[15] = vRight;
                    vertices[16] = vTop;

                    // put advances the position, so it is rewound afterwards; each tile overwrites
                    // the same memory that the attribute pointer set before the loop reads at draw
                    // time.
                    vertexBuffer.put(vertices);
                    ((Buffer) vertexBuffer).position(0);

                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tileTextures[j * tiles_x + i]);

                    GlUtils.checkGlError("glBindTexture");

                    // 18 floats / 3 = 6 vertices per tile.
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length/ 3);

                }
            }



            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);

        }
        // True whenever an image has been loaded, whether or not it changed this frame.
        return (currentImage != null);
    }

    /**
     * The decoder opens right away on the calling thread; the image shows up on the next draw.
     */
    public void setImagePath(String path, boolean revert) {
        imagePath = path;
        decodeNextImage();
    }

    public boolean advanceImage() {
        boolean advanced = false;
        // Only the latest pending image survives, so two calls to setImagePath before a draw drop
        // the first decoder.
        if (pendingImage != null) {
            currentImage = pendingImage;
            pendingImage = null;
            advanced = true;
        }
        return advanced;
    }

    private void decodeNextImage() {
        try {
            if(imagePath != null) {
                // A null path leaves pendingImage as it was; a failed open clears it, so the
                // current image keeps drawing.
                pendingImage = RegionDecoder.open(new FileInputStream(imagePath));
            }
        } catch (Exception e) {
            Log.e("Error", "Error decoding background ", e);
            pendingImage = null;
        }
    }
}
