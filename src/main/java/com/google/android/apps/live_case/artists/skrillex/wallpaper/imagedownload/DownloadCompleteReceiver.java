/*
 * Runs on each download-complete broadcast and starts ImageRelocatorService with a new intent.
 * That intent carries only the download id, not the rest of the broadcast's extras.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.imagedownload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the download manager's completion broadcast on to ImageRelocatorService, which reads the
 * download id from it.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent relocate = new Intent(context, ImageRelocatorService.class);
        relocate.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
        context.startService(relocate);
    }
}
