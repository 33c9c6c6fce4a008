/*
 * Runs in the background to sync the day wallpaper images kept in the app's private "dayImages"
 * directory with a JSON list fetched over HTTP. doInBackground gets the body from fetchJson, which
 * reads it through readStream, and turns it into ImageEntry objects with parseImages. It then asks
 * DayImages to download each entry whose local file is missing or older than the entry's update
 * time, and deletes local files for indexes above the list's size, up to 10. A fetch or parse
 * failure ends the task before any file is touched.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.imagedownload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.DayImages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayImageDownloadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used for string resources, the private directory and the permission check for as long as the
     * task runs.
     */
    private Context context;

    public DayImageDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String jsonResponse = null;
        try {
            jsonResponse = fetchJson();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when the fetch or the parse threw, and then nothing is downloaded or deleted.
        List<ImageEntry> images = null;
        if (jsonResponse != null) {
            try {
                images = parseImages(jsonResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (images == null) {
            return null;
        }
        File imagesDir = context.getDir("dayImages", Context.MODE_PRIVATE);
        boolean wifiOnly = DayImages.isWifiOnly(context);
        for (ImageEntry image : images) {
            String filename = DayImages.getDayImageFileName(context, image.index);
            File file = new File(imagesDir, filename);
            // && binds tighter than ||. Both times are epoch milliseconds, so an entry dated after
            // the file's last write forces a fresh download.
            if (!file.exists() || image.date != null && file.lastModified() < image.date.getTime()) {
                // Runtime permission checks exist only from API 23. Below API 23 the manifest
                // grant is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        DayImages.downloadDayImage(context, image.url, DayImages.getDayImageFileName(context, image.index), wifiOnly);
                    } else {
                        Log.d("DayTimeImageDownload", "SkrillexWallpaper download failed: Storage Permissions missing");
                    }
                } else {
                    DayImages.downloadDayImage(context, image.url, DayImages.getDayImageFileName(context, image.index), wifiOnly);
                }
            }
        }

        // clean up outdated images.
        int imagesAvailable = images.size();
        // Trims files left from a longer earlier list. With 7 entries the loop checks indexes 10,
        // 9 and 8; with 10 or more entries it does nothing. Index 0 and indexes above 10 are never
        // checked.
        for (int i = 10; i > imagesAvailable; i--) {
            File file = new File(imagesDir, DayImages.getDayImageFileName(context, i));
            if (file.exists()) {
                file.delete();
            }
        }

        return null;
    }

    private String fetchJson() throws IOException {
        InputStream inputStream = null;
        String jsonResponse = null;
        try {
            // An IOException here or below makes doInBackground skip all work. That includes the
            // one getInputStream throws for an error status.
            URL skrillexDayTimeWallpaperUrl = new URL(context.getString(R.string.day_wallpaper_list_url));
            HttpURLConnection conn = (HttpURLConnection) skrillexDayTimeWallpaperUrl.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");

            // Sends the site id key and token from string resources as a request header.
            conn.addRequestProperty(context.getString(R.string.skrillex_artist_website_id_key),
                    context.getString(R.string.skrillex_artist_website_id_token));
            conn.setRequestProperty("Content-Type", "application/json");

            // Starts the query
            conn.connect();

            Log.d("DayTimeImageDownload", "The response code is: " + conn.getResponseCode());
            inputStream = conn.getInputStream();

            jsonResponse = readStream(inputStream);
            Log.d("DayTimeImageDownload", "The response string is: " + jsonResponse);
        } finally {
            // close the inputStream if opened
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return jsonResponse;
    }

    private List<ImageEntry> parseImages(String jsonResponse) throws JSONException {
        // The trailing Z is a quoted literal, not a zone pattern, so the zone must be set to UTC
        // explicitly or the device zone would shift every parsed time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");// strictly follow UTC
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<ImageEntry> images = new ArrayList<>();
        // The body must be a top-level JSON array of objects. Any other shape throws
        // JSONException, and the whole list is dropped, not just the bad element.
        JSONArray response = new JSONArray(jsonResponse) ;
        for (int i = 0; i < response.length(); i++) {
            JSONObject obj = response.getJSONObject(i);
            // Missing fields become "" for url and 0 for index. An unparsable date leaves date
            // null, and an existing file for that entry is kept.
            String imageUrl = obj.optString("url");
            int imageIndex = obj.optInt("index");
            String dateUpdatedText = obj.optString("dateUpdated");
            Date dateUpdated = null;
            try {
                dateUpdated = sdf.parse(dateUpdatedText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ImageEntry image = new ImageEntry(imageUrl, imageIndex, dateUpdated);
            images.add(image);
        }
        return images;
    }

    /**
     * One parsed list element: the url to download, the index that picks the local file name, and
     * the update time or null.
     */
    private class ImageEntry {
        protected String url;
        protected int index;
        protected Date date;
        public ImageEntry(String url, int index, Date date) {
            this.url = url;
            this.index = index;
            this.date = date;
        }

        @Override
        public String toString() {
            return index + " " + url + " " + date;
        }
    }

    /**
     * Joins lines without separators, which leaves the parsed JSON unchanged because raw line
     * breaks can't occur inside JSON strings. The caller closes the stream.
     */
    private String readStream(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
}
