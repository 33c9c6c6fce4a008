/*
 * Handles a finished download in the background. It looks up the download by the id in the intent
 * and, if it succeeded, copies the file into an app-private directory and removes the original.
 * The remote URL picks the directory: night images when it contains the night descriptor string,
 * day images otherwise. The stored name is the local file name with its first hyphen-and-digits
 * run removed. onHandleIntent drives the steps, saveToInternal copies and deleteFile removes, and
 * the removal happens only after a complete copy.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.imagedownload;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.android.apps.live_case.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageRelocatorService extends IntentService {

    public ImageRelocatorService() {
        super(null);
    }

    /**
     * IntentService uses the name for its worker thread.
     */
    public ImageRelocatorService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no id extra the default 0 is queried. If no row matches, the cursor is empty and
        // nothing happens.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

        Cursor cur = dm.query(query);

        // Only the first row is read, since a filter on one id yields at most one. Failed or
        // pending downloads are left where they are.
        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {

                //Get the DL URL in order to see if a night or day image was updated
                int uriColumnIndex = cur.getColumnIndex(DownloadManager.COLUMN_URI);
                String downloadedFrom = cur.getString(uriColumnIndex);
                Log.d("ImageRelocatorService", "file downloaded from: " + downloadedFrom);

                //Get the DL local URI in order to move to internal storage
                int localUriColumnIndex = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                Uri uri = Uri.parse(cur.getString(localUriColumnIndex));
                Log.d("ImageRelocatorService", "file saved to " + uri.getPath());

                //Create file name
                String fileName = new File(uri.getPath()).getName().replaceFirst("-[0-9]{1,}", "");

                //Determine directory
                String directory;
                // The stored name drops the first hyphen-plus-digits run, so image-12.png becomes
                // image.png. The night check is a plain substring match on the remote URL.
                if (downloadedFrom.contains(getApplicationContext().getString(R.string.night_url_descriptor))) {
                    directory = "nightImages";
                } else {
                    directory = "dayImages";
                }

                // Save image, delete download file
                try {
                    // The delete is skipped only when saveToInternal throws, i.e. when the source
                    // can't be opened or copied or the output can't be closed.
                    saveToInternal(this.getApplicationContext(), uri, directory, fileName);
                    deleteFile(uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // Runs whether or not a row matched or the copy failed, since the IOException is caught
        // above.
        cur.close();
    }

    /**
     * Copies source into fileName under the named private directory, replacing any existing file
     * of that name.
     */
    private static void saveToInternal(Context context, Uri source, String directory, String fileName)
            throws IOException {
        FileOutputStream outputStream = null;

        ContentResolver cr = context.getContentResolver();
        // Opened before the try, so a failure to open throws straight out without the cleanup
        // below.
        InputStream inputStream = cr.openInputStream(source);

        try {

            File destinationDir = context.getDir(directory, Context.MODE_PRIVATE);
            File destinationFile = new File(destinationDir, fileName);

            outputStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            int sizeRead;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while((sizeRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, sizeRead);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // A partial copy is removed, so the next list fetch queues the image again.
            new File(context.getDir(directory, Context.MODE_PRIVATE), fileName).delete();
            throw new IOException(e);
        }
        finally {
            // Also runs after the rethrow; an IOException thrown by close replaces any earlier
            // one.
            inputStream.close();
            if(outputStream != null) {
                outputStream.close();
            }
        }
        Log.d("ImageRelocatorService", "saved to internal storage");
    }

    private void deleteFile(Uri uri) {
        Log.d("ImageRelocatorService", "deleting: " + uri.getPath());

        // Works from the URI's path, so it removes the file only when the local URI names a file
        // on disk. The outcome is only logged.
        File file = new File(uri.getPath());

        boolean deleted = file.delete();
        if (deleted) {
            Log.d("ImageRelocatorService", "file deleted");
        } else {
            Log.d("ImageRelocatorService", "file not deleted");
        }

    }


}
