/*
 * Downloads an image from a URL on a background thread, then offers it through the system share
 * sheet. doInBackground fetches the file through Glide and renames it to end with the URL's
 * extension; onPostExecute, on the UI thread, turns it into a FileProvider content URI and opens a
 * chooser with the optional text. A failed download returns null, and then no chooser appears.
 */
package com.google.android.apps.live_case.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;

import java.io.File;

public class ShareImageTask extends AsyncTask<String, Void, File> {
  private final Context context;
  private String shareText;

  @Override
  protected File doInBackground(String[] objects) {
    return downloadImage(objects);
  }

  @Override
  protected void onPostExecute(File file) {
    shareFile(file);
  }

  public ShareImageTask(Context context, String shareText) {
    this.context = context;
    this.shareText = shareText;
  }

  protected File downloadImage(String... params) {
    // Only the first parameter is used, so execute must be given at least one URL.
    final String url = params[0];
    try {
      Log.d("URL", url + " ");
      // Download the image at its original size.
      File file = Glide.with(context)
          .load(url)
          .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
          .get();
      // Appends the URL's extension to the cached path, e.g. a URL ending in photo.png gives the
      // cache path plus ".png".
      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
      File outputFile = new File(file.getAbsolutePath() + "." + extension);
      if (file != null && file.exists()) {
        file.renameTo(outputFile);
      }
      return outputFile;
    } catch (Exception e) {
      Log.w("SHARE", "Sharing " + url + " failed", e);
    }
    return null;
  }

  protected void shareFile(File file) {
    if (file != null) {
      // The authority must match a FileProvider declared for this package, and the file must lie
      // under one of its configured paths, or getUriForFile throws.
      Uri fileUri = FileProvider.getUriForFile(context,
          context.getPackageName() + ".artist3.fileprovider",
          file);
      startShareChooser(fileUri);
    }
  }

  private void startShareChooser(Uri fileUri) {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("image/*");
    if (shareText != null && !shareText.isEmpty()) {
      sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    }
    sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    context.startActivity(Intent.createChooser(sendIntent, "Share image"));
  }
}
