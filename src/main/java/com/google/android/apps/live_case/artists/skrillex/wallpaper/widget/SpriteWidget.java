/*
 * Animates one cell at a time from a sprite sheet laid out as a columns-by-rows grid, numbering
 * frames left to right, then top to bottom. loadResources decodes the sheet through the base class
 * and derives the cell size. setFrame points srcRect at the cell for a frame number, and the
 * position overrides size dstRect to one cell instead of the whole sheet. A sprite with a nonzero
 * start frame stays hidden until setFrame reaches that frame, and reset hides it again.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;

public class SpriteWidget extends Widget {
    public int frameIndex;
    private int frameWidth;
    private int frameHeight;
    private int columns;
    private int startFrame;
    /**
     * LOOP_NONE stops changing srcRect after the last frame; LOOP_CYCLE wraps around with a
     * modulo.
     */
    private int loopMode = LOOP_NONE;
    /**
     * Added to every requested frame number, which shifts where in the animation this sprite is.
     */
    private int timeOffset = 0;

    public int rows;
    public int frameCount;

    static final int LOOP_NONE = 0;
    static final int LOOP_CYCLE = 1;

    public SpriteWidget(int sprite_sheet_id, int columns_, int rows_, int frameCount_, int loopMode_, int mode_, int drawable_id) {
        super(sprite_sheet_id, mode_, drawable_id);
        columns = columns_;
        rows = rows_;
        frameCount = frameCount_;
        loopMode = loopMode_;
        startFrame = 0;
        visible = true;
    }

    public SpriteWidget(int sprite_sheet_id, int columns_, int rows_, int frameCount_, int loopMode_, int mode_, int drawable_id, int startFrame_, int offset) {
        super(sprite_sheet_id, mode_, drawable_id);
        columns = columns_;
        rows = rows_;
        frameCount = frameCount_;
        loopMode = loopMode_;
        startFrame = startFrame_;
        // Sprites that start later stay invisible until setFrame is called with startFrame.
        visible = startFrame == 0;
        timeOffset = offset;
    }

    @Override
    public void loadResources(Resources res) {
        super.loadResources(res);

        frameIndex = 0;
        if (bitmap != null) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Cell size is in decoded pixels: a sheet decoded to 512 wide with 4 columns gives
            // frameWidth 128, which the position methods scale by sampleSize*scale back up to 256
            // at scale 1. Any remainder of the division is dropped.
            frameWidth = (int) (width/(columns*1.0f));
            frameHeight = (int) (height/(rows*1.0f));
            // Provisional one-cell rectangle at (800, 800) until a position method replaces it.
            dstRect = new Rect(800, 800, frameWidth + 800, frameHeight + 800);
        }
        setFrame(frameIndex);
    }

    @Override
    public void positionCentered(int x_, int y_, double scale_) {
        scale = scale_;
        double scaleSize = sampleSize*scale;
        x = x_;
        y = y_;
        // Integer halving drops a pixel for odd cell sizes: a 101-pixel frame at sampleSize 2 and
        // scale 1 spans x_-100 to x_+100.
        int halfWidth = frameWidth / 2;
        int halfHeight = frameHeight / 2;
        dstRect = new Rect((int)(x_-halfWidth*scaleSize),
                           (int) (y_-halfHeight*scaleSize),
                           (int) (x_+halfWidth*scaleSize),
                           (int) (y_+halfHeight*scaleSize));
        Log.d("SpriteWidget", "x: "+x_ + ", y: " + y_ + ", srcRect: " + srcRect +
            ", dstRect: " + dstRect);
    }

    @Override
    public void positionTopLeft(int x_, int y_, double scale_) {
        scale = scale_;
        double scaleSize = sampleSize*scale;
        x = x_;
        y = y_;
        dstRect = new Rect(x_, y_,
                (int) (x_+frameWidth*scaleSize),
                (int) (y_+frameHeight*scaleSize));
        Log.d("SpriteWidget", "x: "+x_ + ", y: " + y_ + ", srcRect: " + srcRect +
            ", dstRect: " + dstRect);
    }

    @Override
    public void positionHCentered(int x_, int y_, double scale_) {
        scale = scale_;
        double scaleSize = sampleSize*scale;
        x = x_;
        y = y_;
        int halfWidth = frameWidth / 2;
        dstRect = new Rect((int)(x_-halfWidth*scaleSize),
                           y_,
                           (int) (x_+halfWidth*scaleSize),
                           (int) (y_+frameHeight*scaleSize));
        Log.d("SpriteWidget", "x: "+x_ + ", y: " + y_ + ", srcRect: " + srcRect +
            ", dstRect: " + dstRect);
    }

    public void setFrame(int frame) {
        if (bitmap != null) {
            if (frame == startFrame) {
                visible = true;
            }

            // With timeOffset 0, startFrame 2, frame 7, 4 columns and frameCount 10, thisFrame is
            // 5, giving col 1 and row 1, so srcRect becomes (frameWidth, frameHeight,
            // 2*frameWidth, 2*frameHeight).
            int thisFrame = timeOffset + frame - startFrame;

            // Under LOOP_NONE, once thisFrame reaches frameCount, srcRect keeps the last cell it
            // was given, which freezes the animation.
            if ((loopMode == LOOP_NONE && thisFrame < frameCount) || loopMode == LOOP_CYCLE) {
                thisFrame = thisFrame % frameCount;
                int col = thisFrame%columns;
                int row = thisFrame/columns;
                srcRect = new Rect(col*frameWidth, row*frameHeight, (col)*frameWidth+frameWidth, (row)*frameHeight+frameHeight);
            }
        }
    }

    @Override
    public void reset() {
        frameIndex = 0;
        // Only delayed sprites are hidden; a sprite starting at frame 0 keeps its visibility.
        if (startFrame > 0) {
            visible = false;
        }
    }

    @Override
    public int getScaledWidth() {
        return (int)(frameWidth * scale * sampleSize);
    }

    @Override
    public int getScaledHeight() {
        return (int)(frameHeight * scale * sampleSize);
    }
}
