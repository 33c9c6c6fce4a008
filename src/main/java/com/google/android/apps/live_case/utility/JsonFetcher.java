/*
 * Opens a connection with one extra request header whose name and value come from string
 * resources, then reads one flat JSON object from the response as UTF-8 and returns its members as
 * name-to-string pairs. The call blocks on network I/O, and any IOException goes to the caller.
 */
package com.google.android.apps.live_case.utility;

import android.content.Context;
import android.util.JsonReader;

import com.google.android.apps.live_case.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class JsonFetcher {

    public static final String TAG = JsonFetcher.class.getSimpleName();

    public static Hashtable<String, String> fetchJsonArtistData(Context context, URL url)
            throws IOException {
        final Hashtable<String, String> artistData = new Hashtable<>();
        final URLConnection connection = url.openConnection();
        connection.addRequestProperty(context.getString(R.string.skrillex_artist_website_id_key),
                context.getString(R.string.skrillex_artist_website_id_token));
        connection.connect();

        InputStream contentStream = new BufferedInputStream(connection.getInputStream());
        JsonReader reader = new JsonReader(new InputStreamReader(contentStream, "UTF-8"));
        reader.setLenient(true);
        reader.beginObject();
        while (reader.hasNext()) {
            // Every value is read with nextString, so a nested object or array throws; a repeated
            // name keeps its last value.
            artistData.put(reader.nextName(), reader.nextString());
        }
        reader.endObject();
        reader.close();
        return artistData;
    }
}
