package com.google.android.apps.live_case.artists.skrillex.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.google.android.apps.live_case.artists.skrillex.wallpaper.widget.FlashWidget;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.widget.SpriteWidget;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.widget.Widget;

import java.util.List;

/**
 * An interactive 2D scene used in a wallpaper
 */
public class SkrillexScene {
	
	protected String currentText = "";
	protected String word; // current word being typed
	protected String prefix; // text shown before the current word
	protected String suffix; // text following the current word
	protected int textX; 
	protected int textY;
	protected int lineHeight;
	protected boolean textVisible;
	protected Bitmap background;
	protected int imageX;
	protected int imageY;
	protected List<Widget> elements;
	protected boolean elementsVisible;
	protected FlashWidget overlay;
	protected Widget foreground;
	public int sceneWidth;
	public int sceneHeight;
	public int sceneX;
	public int sceneY; // offsets and sizes of the template itself
	public int backgroundShiftX = 0;
	public int contentShiftX = 0; // scroll shifts applied when drawing
	protected int pad = 0;
	protected boolean dimmed = false;
	public int baseSize; // anchoring size for the template
	protected boolean drawBackground = true; // when false, the foreground is drawn
	public int screenWidth; // width the last layout was made for
	public int offset; // left edge of the laid out column
	public int layoutWidth; // width of the laid out column
	public int scrollRange; // how far the background reaches past the screen's width
	public int headerHeight; // top of the laid out content
	public int contentBottom; // bottom of the laid out content
	protected int padX; // extra shift right of the overlay and text
	public int boundLeft, boundTop, boundRight, boundBottom; // the laid out content, where the stripes go
	
	/**
	 * Layers are drawn in a fixed order: background, then foreground, then overlay and widgets,
	 * then text, so the text always ends up on top.
	 */
	public void draw(Canvas canvas, Paint paint, TextPaint textPaint) {
		if (dimmed) {
			canvas.drawColor(Color.rgb(189, 189, 189));			
		}
		if (background != null) { // draw the background
			canvas.drawBitmap(background, imageX + backgroundShiftX, imageY, paint);
		} else { // use a background color instead of an image
			canvas.drawColor(Color.BLACK);
		}
		if (!drawBackground) { // draw the foreground
			if (textVisible && foreground != null) {
				foreground.draw(canvas, paint, contentShiftX);
			}
		}		
		if (elementsVisible) { // draw animated elements
			if (overlay != null) {
				overlay.draw(canvas, paint, contentShiftX);
			}
			if (elements != null) {
				for (Widget widget : elements) {
					// Null entries and widgets with visible set to false are skipped.
					if (widget != null && widget.visible) {
						widget.draw(canvas, paint, contentShiftX);
					}
				}
			}
		}
		canvas.drawText(currentText, textX + contentShiftX, textY, textPaint); // draw scrolling text
	}

	/**
	 * Hides text and elements until showText and showElements are called again, and re-randomizes
	 * the overlay flashes.
	 */
	public void reset() {
		currentText = "";
		elementsVisible = false;
		textVisible = false;
		if (elements != null) {
			for (Widget widget : elements) {
				widget.reset();
			}
		}
		if (overlay != null) {
			overlay.randomizeFlashes();
		}
	}

	public void showElements() {
		elementsVisible = true;
	}

	public void showText() {
		textVisible = true;
	}

	/**
	 * Both overlay and elements must be non-null here. Only SpriteWidget entries receive the time.
	 */
	public void setTime(int time) {
		overlay.selectFlashSource(time);
		for (Widget widget : elements) {
			if (widget instanceof SpriteWidget) {
				((SpriteWidget) widget).setFrame(time);
			}
		}
	}
	
	public int getTextLength() {
		// Example: word "abc" and suffix "de" give (3 + 1) + 2 = 6.
		return (word.length() + 1) + suffix.length();
	}
	
	/**
	 * Length 0 shows only the prefix. With word "abc" and suffix "de", length 2 gives prefix +
	 * "ab" and length 4 gives prefix + "abc" + "d". Longer lengths leave currentText unchanged.
	 */
	public void setTextLength(int length) {
		if (length == 0) {
			currentText = prefix;
		} else if (length < word.length() + 1) {
			currentText = prefix + word.substring(0, length);
		} else if (length < word.length() + suffix.length() + 1) {
			currentText = prefix + word + suffix.substring(0, length - word.length());
		}
	}
	
	public void updateScale(float scale, int nextSpaceShift) { // compute the scroll shifts from the scale and the number of characters to shift
		// Example: scale 0.5 gives 1 + 2 = 3, scale 1 gives 2, and any scale above 1 gives 1.
		int magnitude = 1 + (int) (1f / scale); // the [integer] scale used to animate the template
		float totalShift = magnitude * baseSize;
		float scrollingShift = magnitude * nextSpaceShift;
		float yRatio = this.lineHeight / totalShift; // the ratio of lineHeight to totalShift limits the scrolling
		// The ratio is capped at .0175. Example: lineHeight 20, baseSize 100 and magnitude 2 give
		// a ratio of 0.1, so the cap applies, and nextSpaceShift 1000 then gives backgroundShiftX 35
		// and contentShiftX 70.
		if (yRatio < .0175f) {
			backgroundShiftX = (int) (scrollingShift * yRatio);
			contentShiftX = (int) (scrollingShift * yRatio * 2f); // contentShiftX scrolls twice as fast as backgroundShiftX
		} else {
			backgroundShiftX = (int) (scrollingShift * .0175f);
			contentShiftX = (int) (scrollingShift * .0350f); // 2:1 scrolling
		}
	}
	
	/**
	 * After this, draw fills with black in place of the background until new bitmaps are assigned.
	 */
	public void release() {
		this.background = null;
		if (elements != null) {
			for (Widget widget : elements) {
				widget.bitmap = null;
			}
		}
		if (this.overlay != null)
			this.overlay.bitmap = null;
		
		if (this.foreground != null)
			this.foreground.bitmap = null;
	}
}
