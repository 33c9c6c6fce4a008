/*
 * Tests the night-bucket arithmetic in DayImages and the lookup of day images by index in the
 * app's private "dayImages" folder.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DayImagesTest {

  @Test
  public void nightIsSplitIntoEqualBucketsThatWrap() {
    // Arguments are time, start, end and count. The span of 1000 splits into four buckets of 250:
    // 600 falls in bucket 2, and 1000 wraps back to bucket 0.
    assertEquals(0, DayImages.getImageIndex(0, 0, 1000, 4));
    assertEquals(2, DayImages.getImageIndex(600, 0, 1000, 4));
    assertEquals(0, DayImages.getImageIndex(1000, 0, 1000, 4));
    // Time 600 lies in the bucket that ends at 750, so the next change is 150 away.
    assertEquals(150, DayImages.getTimeUntilNextChange(600, 0, 1000, 4));
    // Never past sunrise.
    assertEquals(40, DayImages.getTimeUntilNextChange(960, 0, 1003, 4));
  }

  @Test
  public void dayImageIsFoundUnderItsIndexedName() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    assertFalse(DayImages.hasDayImage(context, 3));
    // The file is created under the name DayImages itself builds, so only index 3 is found, and
    // the count is 1.
    File image = new File(context.getDir("dayImages", Context.MODE_PRIVATE),
        DayImages.getDayImageFileName(context, 3));
    assertTrue(image.createNewFile());
    assertTrue(DayImages.hasDayImage(context, 3));
    assertFalse(DayImages.hasDayImage(context, 2));
    assertEquals(1, DayImages.countDayImages(context));
  }
}
