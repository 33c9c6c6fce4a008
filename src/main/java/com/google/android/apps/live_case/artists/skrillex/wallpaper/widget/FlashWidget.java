/*
 * Draws a widget that normally shows its base bitmap but, at a few randomly chosen positions,
 * swaps in a second flash bitmap centered over the base one. loadResources decodes both bitmaps
 * and picks the flash positions. positionTopLeft lays out both destination rectangles,
 * selectFlashSource chooses which bitmap and rectangles the next draw uses, and draw paints that
 * choice. The current* fields are the state shared between selectFlashSource and draw, so nothing
 * is drawn until selectFlashSource has run at least once.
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

import java.util.Random;

public class FlashWidget extends Widget {
    public Bitmap flashBitmap;

    // original dimensions from bitmap
    public Rect srcRectFull;

    // position and scaled dimensions
    public Rect dstRectFull;

    // current flash img source, pos, dimensions
    public Bitmap currentBitmap;
    public Rect currentSrcRect;
    public Rect currentDstRect;

    /**
     * Resource id of the flash image, which is decoded separately from the base resId.
     */
    public int flashResId;

    private int maxCount = 3;
    private int minCount = 1;
    private int initialCount = 2;

    /**
     * Number of consecutive positions each flash covers, counted from its entry in flashPositions.
     */
    private int flashWidth = 1;
    /**
     * Start positions tested by selectFlashSource; the constructor leaves two zeros here, so
     * position 0 flashes until randomizeFlashes replaces them.
     */
    public int flashPositions[];

    public FlashWidget(int imgId1, int imgId2, int mode, int drawable_id) {
        super(imgId1, mode, drawable_id);
        flashResId = imgId2;
        flashPositions = new int[initialCount];
    }

    /**
     * Only swaps the ids and mode; both bitmaps keep their old content until loadResources runs
     * again.
     */
    public void setupFlash(int imgId1, int imgId2, int mode, int drawable_id) {
        super.setup(imgId1, mode, drawable_id);
        flashResId = imgId2;
    }

    @Override
    public void loadResources(Resources res) {
        // positionTopLeft reads flashBitmap, so this must run before any position call.
        super.loadResources(res);
        loadFlashBitmap(res);
        randomizeFlashes();
    }

    /**
     * Decodes with the same sampleSize as the base bitmap; on a reload, a bounds-only decode fills
     * options with the new size so the old bitmap can be passed as inBitmap when
     * DayImages.canReuseBitmap accepts it.
     */
    private void loadFlashBitmap(Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = sampleSize;
        if (flashBitmap != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, flashResId, options);
            options.inJustDecodeBounds = false;
            if (DayImages.canReuseBitmap(flashBitmap, options)) {
                options.inBitmap=flashBitmap;
            }
        }
        flashBitmap = BitmapFactory.decodeResource(res, flashResId, options);
        srcRectFull = new Rect(0, 0, flashBitmap.getWidth(), flashBitmap.getHeight());
    }

    /**
     * Builds an array of nextInt(2) + 1 entries, so 1 or 2 flash starts, each uniform in 0 to 71
     * with flashWidth 1; repeats are possible.
     */
    public void randomizeFlashes() {
        Random rand = new Random();
        flashPositions = new int[rand.nextInt(maxCount - minCount) + minCount];
        for (int i=0;i<flashPositions.length;i++) {
            flashPositions[i] = rand.nextInt(73-flashWidth);
        }
    }

    /**
     * Always positions at scale 1.0 rather than the stored scale, and only the top-left branch
     * recomputes dstRectFull.
     */
    @Override
    public void updatePosition() {
        if (mode == MODE_TOP_LEFT) {
            positionTopLeft(x, y, 1.0f);
        }
        else {
            positionCentered(x, y, 1.0f);
        }
    }

    @Override
    public void positionTopLeft(int x_, int y_, double scale_) {
        super.positionTopLeft(x_, y_, scale_);
        // Centers the flash on the base rectangle: base dstRect (0,0,200,100) gives center
        // (100,50), and a 60x40 decoded flash at sampleSize 2 and scale 1.0 gives dstRectFull
        // (40,10,160,90).
        float cx = (dstRect.right-dstRect.left)/2.0f + dstRect.left;
        float cy = (dstRect.bottom-dstRect.top)/2.0f + dstRect.top;
        float halfFlashWidth = flashBitmap.getWidth() / 2.0f;
        float halfFlashHeight = flashBitmap.getHeight()/2.0f;
        double scaleSize = sampleSize*scale_;
        dstRectFull = new Rect((int)(cx - halfFlashWidth * scaleSize),
                           (int)(cy - halfFlashHeight * scaleSize),
                           (int)(cx + halfFlashWidth * scaleSize),
                           (int)(cy + halfFlashHeight * scaleSize));
        Log.d("FlashWidget", "x: "+x_ + ", y: " + y_ + ", srcRect: " + srcRectFull +
            ", dstRect: " + dstRectFull);
    }

    /**
     * A position flashes when it falls in [i, i + flashWidth) for some start i; with starts {5,
     * 40} and width 1, only 5 and 40 flash.
     */
    public void selectFlashSource(int position) {
        boolean useFlash = false;
        for (int i : flashPositions) {
            if (position >= i && position < i + flashWidth) {
                useFlash = true;
                break;
            }
        }
        if (useFlash) {
            currentSrcRect = srcRectFull;
            currentDstRect = dstRectFull;
            currentBitmap = flashBitmap;
        }
        else {
            currentSrcRect = srcRect;
            currentDstRect = dstRect;
            currentBitmap = bitmap;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float xOffset) {
        // The offset goes into the reusable drawRect, so currentDstRect, which shares its object
        // with dstRect or dstRectFull, is not shifted.
        if (currentBitmap != null) {
            drawRect.set(currentDstRect);
            drawRect.offset((int)xOffset, 0);
            canvas.drawBitmap(currentBitmap, currentSrcRect, drawRect, paint);
        }
    }
}
