/*
 * Base for the wallpaper's bitmap widgets: it decodes one resource bitmap at reduced resolution,
 * places a destination rectangle from a point, a scale and a layout mode, and draws the bitmap
 * shifted horizontally. loadResources must run before positionCentered or positionHCentered, which
 * read the bitmap without a null check. positionTopLeft and the size getters fall back to a 1x1
 * size when no bitmap is loaded. The stored x, y and scale let updatePosition rebuild dstRect in
 * the same mode, and subclasses override the load, position, reset and draw steps.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.apps.live_case.artists.skrillex.wallpaper.DayImages;

public class Widget {
    public int resId;
    public Bitmap bitmap;

    // original dimensions from bitmap
    public Rect srcRect;

    // position and scaled dimensions
    public Rect dstRect;
    public int x;
    public int y;
    protected double scale = 1.0f;
    /**
     * The constructor sets this to 2, so bitmaps decode at half width and height, and every
     * on-screen size is multiplied back by sampleSize*scale.
     */
    protected int sampleSize = 1;
    /**
     * MODE_TOP_LEFT anchors dstRect at its top-left corner; updatePosition treats every other
     * value as centered.
     */
    protected int mode = MODE_TOP_LEFT;

    public boolean visible = true;

    static final int MODE_TOP_LEFT = 0;
    public Rect drawRect;

    public Widget(int resId_, int mode_, int drawable_id) {
        resId = resId_;
        mode = mode_;
        drawRect = new Rect();
        sampleSize = 2;
    }

    public void setup(int resId_, int mode_, int drawable_id) {
        resId = resId_;
        mode = mode_;
        sampleSize = 2;
    }

    public void loadResources(Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = sampleSize;
        // On a reload, a bounds-only decode fills options with the new image size so the old
        // bitmap can be handed over as inBitmap when DayImages.canReuseBitmap accepts it.
        if (bitmap != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inJustDecodeBounds = false;
            if (DayImages.canReuseBitmap(bitmap, options))
                options.inBitmap=bitmap;
        }
        bitmap = null;
        bitmap = BitmapFactory.decodeResource(res, resId, options);
        // srcRect spans the whole decoded bitmap, so its units are downsampled pixels.
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void updatePosition() {
        if (mode == MODE_TOP_LEFT) {
            positionTopLeft(x, y, scale);
        }
        else {
            positionCentered(x, y, scale);
        }
    }

    public void positionCentered(int x_, int y_, double scale_) {
        scale = scale_;
        double scaleSize = sampleSize*scale;
        x = x_;
        y = y_;
        // Integer halving: a 101x50 decoded bitmap at sampleSize 2 and scale 1.5 (scaleSize 3),
        // centered at x 500, gives left 350 and right 650, which is 300 wide rather than 303.
        int halfWidth = bitmap.getWidth() / 2;
        int halfHeight = bitmap.getHeight() / 2;
        dstRect = new Rect((int)(x_-halfWidth*scaleSize),
                           (int) (y_-halfHeight*scaleSize),
                           (int) (x_+halfWidth*scaleSize),
                           (int) (y_+halfHeight*scaleSize));
        Log.d("Widget", "x: "+x_ + ", y: " + y_ + ", srcRect: " + srcRect +
            ", dstRect: " + dstRect);
    }

    public void positionTopLeft(int x_, int y_, double scale_) {
        scale=scale_;
        double scaleSize = sampleSize*scale;
        x = x_;
        y = y_;
        // Without a bitmap, the rectangle is sampleSize*scale pixels square instead of failing.
        int width = bitmap != null ? bitmap.getWidth() : 1;
        int height = bitmap != null ? bitmap.getHeight() : 1;
        dstRect = new Rect(x_, y_,
                (int) (x_+width*scaleSize),
                (int) (y_+height*scaleSize));
        Log.d("Widget", "x: "+x_ + ", y: " + y_ + ", srcRect: " + srcRect +
            ", dstRect: " + dstRect);
    }

    /**
     * Centers horizontally on x_ but hangs down from y_.
     */
    public void positionHCentered(int x_, int y_, double scale_) {
        scale = scale_;
        double scaleSize = sampleSize*scale;
        x = x_;
        y = y_;
        int halfWidth = bitmap.getWidth() / 2;
        dstRect = new Rect((int)(x_-halfWidth*scaleSize),
                           y_,
                           (int) (x_+halfWidth*scaleSize),
                           (int) (y_+ bitmap.getHeight()*scaleSize));
        Log.d("Widget", "x: "+x_ + ", y: " + y_ + ", srcRect: " + srcRect +
            ", dstRect: " + dstRect);
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void reset() {
    }

    public int getMode() {
        return mode;
    }

    public int getX() {
        return x;
    }

    /**
     * Only stores the value; dstRect changes only after updatePosition runs.
     */
    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getScaledWidth() {
        int width = bitmap != null ? bitmap.getWidth() : 1;
        return (int)(width * scale * sampleSize);
    }

    public int getScaledHeight() {
        int height = bitmap != null ? bitmap.getHeight() : 1;
        return (int)(height * scale * sampleSize);
    }

    public void draw(Canvas canvas, Paint paint, float xOffset) {
        if (bitmap != null) {
            // Copying into the preallocated drawRect applies the offset without shifting dstRect
            // itself or allocating a new Rect per call.
            drawRect.set(dstRect);
            drawRect.offset((int)xOffset, 0);
            canvas.drawBitmap(bitmap, srcRect, drawRect, paint);
        }
    }
}
