/*
 * Paints three or four randomly placed horizontal stripes, each filled with one of four
 * repeat-tiled textures stretched sideways. setBounds must come before generateStripes, which
 * sizes and places the stripes inside those bounds and stores them in parallel arrays indexed by
 * stripe. draw then paints from those arrays. Each call to generateStripes replaces the whole
 * pattern.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.google.android.apps.live_case.R;

import java.util.Random;

public class StaticTextureWidget {
    private int top;
    private int bottom;
    private int left;
    private int right;
    /**
     * Also sets the size of the parallel arrays in the constructor; generateStripes later sets it
     * to 3 or 4, which fits in these five slots.
     */
    private int stripeCount = 5;
    private int tops[];
    private int bottoms[];
    private int rights[];
    private int lefts[];
    private int scales[];
    private int shaderIndices[];
    private Paint paint;
    private BitmapShader[] shaders;
    private static final int textureIds[] =
    {R.drawable.static_texture_a_m, R.drawable.static_texture_a_w,
     R.drawable.static_texture_b_w, R.drawable.static_texture_c_w};


    public StaticTextureWidget(Resources res) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With FILL_AND_STROKE, the 20-pixel stroke is centered on each rectangle's outline, so
        // stripes paint about 10 pixels beyond their stored edges.
        paint.setStrokeWidth(20);
        paint.setStrokeCap(Paint.Cap.BUTT);
        shaders = new BitmapShader[textureIds.length];
        for (int i=0;i<textureIds.length;i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(res, textureIds[i]);
            // REPEAT in both directions lets a small texture fill a stripe of any size.
            shaders[i] = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        tops = new int[stripeCount];
        bottoms = new int[stripeCount];
        lefts = new int[stripeCount];
        rights = new int[stripeCount];
        shaderIndices = new int[stripeCount];
        scales = new int[stripeCount];
    }

    public void setBounds(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public void generateStripes() {
        Random r = new Random();
        stripeCount = r.nextInt(2) + 3;
        // Random.nextInt needs a positive bound, so the bounds must be at least 3 pixels tall and
        // 4 wide, or this throws IllegalArgumentException.
        int yRoom = bottom - top;
        int xRoom = right-left;
        int xSkew = xRoom/4;
        int maxStripeHeight = (int) (yRoom * 0.4f);

        for (int i=0; i<stripeCount; i++) {
            int stripeHeight = r.nextInt(maxStripeHeight);
            int y = r.nextInt(yRoom) + top;
            tops[i] = y;
            bottoms[i] = y + stripeHeight;
            // Horizontal edges run from 0 to xRoom, not from left: with xRoom 400, xSkew is 100,
            // so an offset of -30 gives 0 to 370 and an offset of 50 gives 50 to 400.
            int xOffset = r.nextInt(xSkew*2) - xSkew;
            lefts[i] = xOffset < 0 ? 0 : xOffset;
            rights[i] = xOffset < 0 ? xRoom + xOffset : xRoom;
            shaderIndices[i] = r.nextInt(shaders.length);
            scales[i] = 3;
        }
    }

    /**
     * Before generateStripes runs, stripeCount is 5 and every array holds zeros, so each stripe is
     * a zero-size rectangle at the origin using the first texture.
     */
    public void draw(Canvas canvas) {
        for (int i=0; i<stripeCount; i++) {
            // Stretches the texture three times wider; stripes using the same texture share one
            // shader object, so the matrix is set again before each stripe.
            Matrix localMatrix = new Matrix();
            localMatrix.postScale(3.0f, 1.0f);
            shaders[shaderIndices[i]].setLocalMatrix(localMatrix);
            paint.setShader(shaders[shaderIndices[i]]);

            canvas.drawRect(lefts[i], tops[i], rights[i], bottoms[i], paint);
        }
    }
}
