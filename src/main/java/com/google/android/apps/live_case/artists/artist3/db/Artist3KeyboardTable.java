/*
 * Converts keyboard keys between Artist3KeyboardImageKey objects and rows of the keyboard table,
 * and reads and writes those rows through the provider's keyboard URI rather than through the
 * database directly. Readers call one of the query methods, which all project COLUMNS, and then
 * call readAll, which turns each row into a key through fromCursor and closes the cursor.
 * populateDefaults seeds the table: it unzips the bundled key images into app storage, inserts one
 * row per key listed in a bundled JSON file, and sets a preference flag once both steps succeed.
 */
package com.google.android.apps.live_case.artists.artist3.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.artist3.model.Artist3KeyboardImageKey;
import com.google.android.apps.live_case.utility.ZipUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Artist3KeyboardTable {
  /**
   * Projection for every query here; fromCursor reads by position, so this order and its indexes
   * must change together.
   */
  public static final String[] COLUMNS = {
    Artist3DbHelper.COLUMN_ID,
    Artist3DbHelper.COLUMN_KEY_ID,
    Artist3DbHelper.COLUMN_IS_LOCAL,
    Artist3DbHelper.COLUMN_DOWNLOADING,
    Artist3DbHelper.COLUMN_PAGE_TITLE,
    Artist3DbHelper.COLUMN_LOCAL_URI,
    Artist3DbHelper.COLUMN_FULLSIZE_URI,
    Artist3DbHelper.COLUMN_REMOTE_KEY_URL,
    Artist3DbHelper.COLUMN_REMOTE_FULLSIZE_URL,
    Artist3DbHelper.COLUMN_DATE_DOWNLOADED,
    Artist3DbHelper.COLUMN_DATE_LAST_USED
  };

  public static ContentValues toContentValues(Artist3KeyboardImageKey key) {
    ContentValues values = new ContentValues();

    // A dbId below 0 leaves _id out so SQLite assigns one on insert; otherwise the row keeps its
    // existing id.
    if (key.getDbId() > -1) {
      values.put(Artist3DbHelper.COLUMN_ID, key.getDbId());
    }
    values.put(Artist3DbHelper.COLUMN_KEY_ID, key.getKeyId());
    values.put(Artist3DbHelper.COLUMN_IS_LOCAL, key.isLocal());
    values.put(Artist3DbHelper.COLUMN_DOWNLOADING, key.isDownloading());
    values.put(Artist3DbHelper.COLUMN_PAGE_TITLE, key.getPageTitle());
    values.put(Artist3DbHelper.COLUMN_LOCAL_URI, key.getLocalKeyUri());
    values.put(Artist3DbHelper.COLUMN_FULLSIZE_URI, key.getLocalFullSizeUri());
    values.put(Artist3DbHelper.COLUMN_REMOTE_KEY_URL, key.getRemoteKeyURL());
    values.put(Artist3DbHelper.COLUMN_REMOTE_FULLSIZE_URL, key.getRemoteFullsizeURL());

    Date date = key.getDateDownloaded();
    // A null download date is written as 0, which fromCursor reads back as a Date at epoch 0
    // rather than as null.
    values.put(Artist3DbHelper.COLUMN_DATE_DOWNLOADED, (date == null) ? 0 : date.getTime());

    Date lastUsed = key.getDateLastUsed();
    // 0 means never used: fromCursor turns it back into null, and queryRecentlyUsed excludes it
    // with '> 0'.
    if (lastUsed == null) {
      values.put(Artist3DbHelper.COLUMN_DATE_LAST_USED, 0);
    } else {
      values.put(Artist3DbHelper.COLUMN_DATE_LAST_USED, lastUsed.getTime());
    }

    return values;
  }

  public static Artist3KeyboardImageKey fromCursor(Cursor c) {
    Artist3KeyboardImageKey key = new Artist3KeyboardImageKey();
    // Indexes 0 to 10 follow COLUMNS; booleans were stored as 1/0, so any positive value reads as
    // true.
    key.setDbId(c.getLong(0));
    key.setKeyId(c.getString(1));
    key.setLocal(c.getInt(2) > 0);
    key.setDownloading(c.getInt(3) > 0);
    key.setPageTitle(c.getString(4));
    key.setLocalKeyUri(c.getString(5));
    key.setLocalFullSizeUri(c.getString(6));
    key.setRemoteKeyURL(c.getString(7));
    key.setRemoteFullsizeURL(c.getString(8));
    key.setDateDownloaded(new Date(c.getLong(9)));
    long lastUsed = c.getLong(10);
    if (lastUsed > 0) {
      key.setDateLastUsed(new Date(lastUsed));
    } else {
      key.setDateLastUsed(null);
    }
    return key;
  }

  public static Cursor queryByPageTitle(Context context, String pageTitle) {
    ContentResolver resolver = context.getContentResolver();
    return resolver.query(
        Artist3ContentProvider.KEYBOARD_URI,
        COLUMNS,
        Artist3DbHelper.COLUMN_PAGE_TITLE + " = ?",
        new String[] { pageTitle },
        null);
  }

  public static Cursor queryRecentlyUsed(Context context, int maxCount) {
    ContentResolver resolver = context.getContentResolver();
    // Example: maxCount 5 gives the sort order 'date_last_used desc limit 5', newest first. The
    // limit travels inside the sort order because this query call has no limit argument, and the
    // provider passes the sort order to SQLite unchanged.
    return resolver.query(
        Artist3ContentProvider.KEYBOARD_URI,
        COLUMNS,
        Artist3DbHelper.COLUMN_DATE_LAST_USED + " > 0",
        null,
        Artist3DbHelper.COLUMN_DATE_LAST_USED + " desc limit " + maxCount);
  }

  public static Cursor queryAll(Context context) {
    ContentResolver resolver = context.getContentResolver();
    return resolver.query(Artist3ContentProvider.KEYBOARD_URI, COLUMNS, null, null, null);
  }

  public static List<Artist3KeyboardImageKey> readAll(Cursor c) {
    List<Artist3KeyboardImageKey> keys = new ArrayList<Artist3KeyboardImageKey>();
    if (c != null) {
      // moveToFirst followed by moveToPrevious parks the cursor before the first row, so the
      // loop's first moveToNext reads row 0 whatever the cursor's starting position; an empty
      // cursor ends the loop at once.
      c.moveToFirst();
      c.moveToPrevious();
      while(c.moveToNext()) {
        keys.add(Artist3KeyboardTable.fromCursor(c));
      }
      // The cursor is closed here, so callers must not use it after readAll; a null cursor yields
      // an empty list.
      c.close();
    }
    return keys;
  }

  public static Uri insertKey(ContentResolver resolver, Artist3KeyboardImageKey key) {
    return resolver.insert(Artist3ContentProvider.KEYBOARD_URI, toContentValues(key));
  }

  public static int updateKey(ContentResolver resolver, Artist3KeyboardImageKey key) {
    ContentValues values = toContentValues(key);
    // Uses the collection URI with an _id selection, so a key whose dbId matches no row updates
    // nothing and returns 0.
    return resolver.update(
        Artist3ContentProvider.KEYBOARD_URI,
        values,
        Artist3DbHelper.COLUMN_ID + " = ?",
        new String[] { String.valueOf(key.getDbId()) });
  }

  public static void populateDefaults(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    boolean haveRun = pref.getBoolean("keyspopulated", false);

    if (!haveRun) {
      // Images land under <files dir>/Artist3_Keys/keyboard/, and each stored local URI is this
      // directory path plus a file name taken from the JSON.
      String filesPath = context.getFilesDir().getPath() + File.separator + "Artist3_Keys";
      String pathString = filesPath + File.separator + "keyboard" + File.separator;

      try {
        // After an unzip failure no row is inserted and the flag stays unset, so the next call
        // seeds again.
        ZipUtility.unzipResource(context.getResources(), R.raw.artist3_keys, pathString);
      } catch (IOException e) {
        Log.e("Artist3KeyboardArtTable", "Failed to unzip keyboard", e);
        return;
      }

      // Get the local json defaults file
      try {
        StringBuilder buf = new StringBuilder();
        InputStream json = context.getResources().openRawResource(R.raw.artist3_keyboard);
        BufferedReader in =
            new BufferedReader(new InputStreamReader(json, "UTF-8"));
        String str;

        while ((str = in.readLine()) != null) {
          buf.append(str);
        }

        in.close();

        JSONObject data = new JSONObject(buf.toString());
        JSONArray groups = data.getJSONArray("groups");

        for (int i = 0; i < groups.length(); i++) {
          JSONObject group = groups.getJSONObject(i);
          String groupTitle = group.optString("group_name");
          // Expected shape: an object with a 'groups' array, where each group holds a 'group_name'
          // and a 'key_objs' array; a missing array throws and ends seeding.
          JSONArray keys = group.getJSONArray("key_objs");

          for (int j = 0; j < keys.length(); j++) {
            JSONObject key = keys.getJSONObject(j);

            // Each seeded key is marked local, not downloading and never used, and its page title
            // is the group name, which queryByPageTitle later matches.
            Artist3KeyboardImageKey dbKey = new Artist3KeyboardImageKey();
            dbKey.setDownloading(false);
            dbKey.setPageTitle(groupTitle);
            dbKey.setDateDownloaded(new Date());
            dbKey.setDateLastUsed(null);
            dbKey.setLocal(true);

            dbKey.setLocalKeyUri(pathString + key.optString("key_image_filename"));
            dbKey.setLocalFullSizeUri(pathString + key.optString("fullsize_image_filename"));
            dbKey.setKeyId(key.optString("key_id"));

            // Rows are inserted one at a time, so rows added before a later exception stay in the
            // table, while the flag below stays unset and the next call seeds again.
            Artist3KeyboardTable.insertKey(context.getContentResolver(), dbKey);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }

      pref.edit().putBoolean("keyspopulated", true).commit();
    }
  }
}
