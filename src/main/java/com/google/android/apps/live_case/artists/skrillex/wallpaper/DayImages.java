package com.google.android.apps.live_case.artists.skrillex.wallpaper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.google.android.apps.live_case.R;

import java.io.File;

/**
 * Helpers for sky images kept in the app's private "dayImages" directory.
 */
public class DayImages {

  /* Given the directory where all the day images are stored, return the number of day images */
  public static int countDayImages (Context context) {
    File dayImagesDir = context.getDir("dayImages", Context.MODE_PRIVATE);

    if (!dayImagesDir.exists ())
      return 0;

    // Counts every entry in the directory, not only image files.
    return dayImagesDir.listFiles ().length;
  }

  /* Given |time| within the range between |start| and |end| and the max number of day images (|imageCount|),
     return the index of the correct day image */
  public static int getImageIndex (long time, long start, long end, int imageCount) {
    // imageCount must be above zero, and the span must be at least imageCount ms, or imageDuration
    // is 0 and the division throws. Example: start 0, end 1000, 4 images: each bucket is 250,
    // and time 600 gives index 2. The modulo wraps later times back to index 0.
    long dayDuration = end - start;
    long imageDuration = dayDuration / imageCount;
    return (int)((time - start) / imageDuration % imageCount);    
  }

  /* Calculate the time until the next sky image | time | should use. This method uses the total length between 
     start and end to split into buckets proportional to the number of day images. The maximum value returned
     is the time until end */
  public static long getTimeUntilNextChange(long time, long start, long end, int imageCount) {
    long dayDuration = end - start;
    long imageDuration = dayDuration / imageCount;

    // Calculate the number of completed cycles, subtract that into duration so we get
    // remainder time in current cycle. With this, we can get the delta between now and
    // the next cycle.
    int cycle = (int) ((time - start) / imageDuration);
    // Time left in the current bucket. Example: time 600 is in cycle 2, so 250 - (600 - 500) =
    // 150.
    long nextImageCycleInterval = imageDuration - ((time - start) - (cycle * imageDuration));

    long timeUntilEnd = end - time;

    // Never past end. Example: with end at 1000 and time 900, the next bucket and end are both
    // 100 away.
    return timeUntilEnd >= nextImageCycleInterval ? nextImageCycleInterval : timeUntilEnd;
  }

  /* Get the Bitmap representation of the image that can be found at the :index for
     :context in app storage. */
  public static Bitmap decodeDayImage (Context context, int index, Bitmap reuseBitmap) {
    File skyImagesDir = context.getDir("dayImages", Context.MODE_PRIVATE);
    File skyImage = new File(skyImagesDir, getDayImageFileName(context, index));

    // To save memory, first decode just the bounds of the image.
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The bounds-only pass fills outWidth and outHeight without allocating pixels, and
    // canReuseBitmap needs those values.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(skyImage.getAbsolutePath(), options);

    // Now decode for real.
    options.inJustDecodeBounds = false;
    if (reuseBitmap != null && canReuseBitmap(reuseBitmap, options)) {
      options.inBitmap = reuseBitmap;
    }

    // A mutable result can itself be passed back later as reuseBitmap.
    options.inMutable = true;

    return BitmapFactory.decodeFile(skyImage.getAbsolutePath(), options);    
  }

  /* Get the Bitmap from the drawable resource with the |resourceId| id. Will try to
     decode the bitmap into the |reuseBitmap| if provided. */
  public static Bitmap decodeResourceImage (Resources resources, int resourceId, Bitmap reuseBitmap) {
    // To save memory, first decode just the bounds of the image.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(resources, resourceId, options);

    // Now decode for real.
    options.inJustDecodeBounds = false;
    if (reuseBitmap != null && canReuseBitmap(reuseBitmap, options)) {
      options.inBitmap = reuseBitmap;
    }

    options.inMutable = true;

    return BitmapFactory.decodeResource(resources, resourceId, options);
  }

  /* Check if the day with the |index| already exists. */
  public static boolean hasDayImage (Context context, int index) {
    File dayImagesDir = context.getDir("dayImages", Context.MODE_PRIVATE);
    File skyImage = new File(dayImagesDir, getDayImageFileName(context, index));

    return skyImage.isFile();
  }

  public static String getDayImageFileName (Context context, int index) {
    // The string resource is a format pattern that takes the index.
    return String.format(context.getString(R.string.day_wallpaper_file_name), index);
  }

  /*
   * Get user preference on _not_ downloading images on mobile networks
   */
  public static boolean isWifiOnly (Context context) {
    SharedPreferences persistedPrefs = context.getSharedPreferences ("SkrillexWallpaperPrefs", Context.MODE_PRIVATE);
    // Defaults to true when the preference has never been set.
    return persistedPrefs.getBoolean("skrillex_img_download_wifi_only", true);
  }

  /*
   * Start the download of a day image. The api accepts a file name and downloads to the apps files
   * directory named based on that parameter.
   */
  public static void downloadDayImage (Context context, String url, String fileName, boolean wifiOnly) {
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
    request.setVisibleInDownloadsUi(false);
    // The file lands in the app's external files directory under fileName.
    request.setDestinationInExternalFilesDir(context, null, fileName);

    int networkFlags = wifiOnly ? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_MOBILE;
    // WiFi is always allowed. Mobile data is added only when wifiOnly is false, and roaming is
    // never allowed.
    request.setAllowedNetworkTypes(networkFlags | DownloadManager.Request.NETWORK_WIFI);
    request.setAllowedOverRoaming(false);

    downloadManager.enqueue(request);
  }

  public static boolean canReuseBitmap(Bitmap bitmap, BitmapFactory.Options options) {
    // From KitKat on this always returns false, so every decode allocates a new bitmap.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return false; // no reuse from Android 4.4 (KitKat) onward
    } else {
      // Before Android 4.4 (KitKat) a bitmap can only be re-used if it has the same size.
      return bitmap.getWidth() == options.outWidth && bitmap.getHeight() == options.outHeight && options.inSampleSize == 1;
    }
  }
}
