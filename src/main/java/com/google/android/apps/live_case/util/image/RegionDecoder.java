/*
 * Decodes rectangular parts of an image through BitmapRegionDecoder while presenting the image as
 * rotated by 0, 90, 180 or 270 degrees. open returns null when the stream is null or the decoder
 * cannot be created. decodeRegion maps a rectangle from rotated to source coordinates, decodes it,
 * trims it when a reused bitmap differs in size, then rotates the result. getWidth and getHeight
 * report the rotated size, so callers work in rotated coordinates throughout. These methods
 * synchronize on the instance, which guards the shared scratch region.
 */
package com.google.android.apps.live_case.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class RegionDecoder {
  private boolean valid = false;
  private volatile BitmapRegionDecoder decoder;
  private int rotation = 0;
  private Rect region = new Rect();
  private Matrix rotationMatrix;
  /** Image width. */
  private int width;
  /** Image height. */
  private int height;
  private boolean dirty = false;
  byte[] buffer = null;
  private InputStream stream;
  
  private RegionDecoder(InputStream data) throws IOException {
    stream = data;
    decoder = BitmapRegionDecoder.newInstance(data, false);
    if (decoder != null) {
      width = decoder.getWidth();
      height = decoder.getHeight();
      valid = true;
    }
  }

  public static RegionDecoder open(InputStream data) throws IOException {
    return open(data, 0);
  }
  
  /**
   * Any nonzero rotation builds a matrix, but decodeRegion remaps coordinates only for 90, 180 and
   * 270; other values decode the region unmapped and still rotate the output.
   */
  public static RegionDecoder open(InputStream data, int rotation) throws IOException {
    RegionDecoder newInstance = null;
    if (data != null) { 
      RegionDecoder candidate = new RegionDecoder(data);
      if (candidate.valid) {
        candidate.rotation = rotation;
        if (candidate.rotation != 0) {
          candidate.rotationMatrix = new Matrix();
          candidate.rotationMatrix.postRotate(rotation);
        }
        newInstance = candidate;
      }
    }
    return newInstance;
  }
  
  public synchronized Bitmap decodeRegion(Rect region, BitmapFactory.Options options) {
    Bitmap rotated;
    int inSampleSize = (options != null) ? options.inSampleSize : 1;
    // Zero or negative sample sizes become 1, so the size products and divisions below stay valid.
    inSampleSize = Math.max(1, inSampleSize);
    int expectedWidth = -1;
    int expectedHeight = -1;
    if (options != null && options.inBitmap != null) {
      expectedWidth = options.inBitmap.getWidth() * inSampleSize;
      expectedHeight = options.inBitmap.getHeight() * inSampleSize;
    }
    // Map the requested region from rotated coordinates back to source image coordinates.
    switch(rotation) {
    case 90:
      // Example: for a 400x300 image at 90 degrees the rotated view is 300 wide and 400 tall. A
      // requested region of left 0, top 0, right 100, bottom 50 maps to left 0, top 200, right 50,
      // bottom 300 in the source.
      this.region.set(region.top, height - region.right, region.bottom, height - region.left);
      break;
    case 180:
      this.region.set(width - region.right, height - region.bottom, width - region.left,
          height - region.top);
      break;
    case 270:
      this.region.set(width - region.bottom, region.left, width - region.top, region.right);
      break;
    default:
      this.region.set(region);
    }
    rotated = decoder.decodeRegion(this.region, options);
    if (rotated == null) {
      return null;
    }
    // When the reused bitmap, scaled back to full resolution, does not match the region, the
    // result is cut to the region's sampled size; for example, a 200x100 region with sample size 2
    // keeps 100x50.
    if (options != null && options.inBitmap != null
        && (this.region.width() != expectedWidth || this.region.height() != expectedHeight)) {
      Bitmap sampled = Bitmap.createBitmap(rotated, 0, 0,
          this.region.width() / inSampleSize, this.region.height() / inSampleSize);
      // The intermediate is recycled only if it is neither the caller's reused bitmap nor the very
      // object createBitmap returned.
      if (rotated != options.inBitmap && rotated != sampled) {
        rotated.recycle();
      }
      rotated = sampled;
    }
    if (this.rotationMatrix != null) {
      Bitmap scratch = Bitmap.createBitmap(rotated, 0, 0,
          rotated.getWidth(), rotated.getHeight(), rotationMatrix, true);
      // The caller's reused bitmap is never recycled here, and neither is a bitmap that
      // createBitmap handed back unchanged.
      if ((options == null || rotated != options.inBitmap) && rotated != scratch) {
        rotated.recycle();
      }
      rotated = scratch;
    }
    return rotated;
  }
  
  public synchronized int getWidth() {
    return (rotation == 90 || rotation == 270) ? height : width;
  }
  
  public synchronized int getHeight() {
    return (rotation == 90 || rotation == 270) ? width : height;
  }
}
