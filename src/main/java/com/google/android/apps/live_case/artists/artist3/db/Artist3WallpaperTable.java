/*
 * Converts wallpaper animation packs between Artist3WallpaperAnimationPack objects and rows of the
 * wallpaper table, and reads and writes them through the provider's wallpaper URIs. Besides
 * lookups by image id, by default flag and by enabled count, it keeps the id of the current pack
 * in a private preferences file and walks the enabled, locally stored packs in _id order. nextPack
 * moves past the current pack and nextPackOrCurrent keeps it while it is still eligible; both wrap
 * around to the lowest id, stamp the chosen pack as last used and record it as current.
 * populateDefaults unzips a bundled wallpaper, inserts it as the default pack and makes it
 * current.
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
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;
import com.google.android.apps.live_case.utility.ZipUtility;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Artist3WallpaperTable {

  /**
   * Projection for every query here; fromCursor reads by position, so this order fixes indexes 0
   * to 14.
   */
  public static final String[] COLUMNS = {
    Artist3DbHelper.COLUMN_ID,
    Artist3DbHelper.COLUMN_IMAGE_ID,
    Artist3DbHelper.COLUMN_FRAME_COUNT,
    Artist3DbHelper.COLUMN_REMOTE_ANIMATION_URL,
    Artist3DbHelper.COLUMN_LOCAL_BG_PATH,
    Artist3DbHelper.COLUMN_LOCAL_ANIMATION_PATH,
    Artist3DbHelper.COLUMN_LOCAL_ANIMATION_PATH_FORMAT,
    Artist3DbHelper.COLUMN_IN_LOCAL_STORAGE,
    Artist3DbHelper.COLUMN_IS_DOWNLOADING_TO_LOCAL_STORAGE,
    Artist3DbHelper.COLUMN_ENABLED,
    Artist3DbHelper.COLUMN_ACTIVE,
    Artist3DbHelper.COLUMN_IS_DEFAULT,
    Artist3DbHelper.COLUMN_DATE_CREATED,
    Artist3DbHelper.COLUMN_DATE_DISPLAYED,
    Artist3DbHelper.COLUMN_WALLPAPER_DATE_LAST_USED
  };

  private static ContentValues toContentValues(Artist3WallpaperAnimationPack data) {
    ContentValues values = new ContentValues();

    // Negative ids are left out so SQLite assigns _id on insert; a known id is written back
    // unchanged on update.
    if (data.getId() > -1) {
      values.put(Artist3DbHelper.COLUMN_ID, data.getId());
    }
    values.put(Artist3DbHelper.COLUMN_IMAGE_ID, data.getPackId());
    values.put(Artist3DbHelper.COLUMN_FRAME_COUNT, data.getFrameCount());
    values.put(Artist3DbHelper.COLUMN_REMOTE_ANIMATION_URL, data.getRemoteAnimationUrl());
    values.put(Artist3DbHelper.COLUMN_LOCAL_BG_PATH, data.getLocalBackgroundPath());
    values.put(Artist3DbHelper.COLUMN_LOCAL_ANIMATION_PATH, data.getWallpaperForegroundAssetPath());
    values.put(Artist3DbHelper.COLUMN_LOCAL_ANIMATION_PATH_FORMAT, data.getWallpaperForegroundAssetFilenameFormat());
    values.put(Artist3DbHelper.COLUMN_IN_LOCAL_STORAGE, data.isInLocalStorage());
    values.put(Artist3DbHelper.COLUMN_IS_DOWNLOADING_TO_LOCAL_STORAGE, data.isDownloadingToLocalStorage());
    values.put(Artist3DbHelper.COLUMN_ENABLED, data.isEnabled());
    values.put(Artist3DbHelper.COLUMN_ACTIVE, data.isActive());
    values.put(Artist3DbHelper.COLUMN_IS_DEFAULT, data.isDefault());

    Date date = data.getDateCreated();
    // Null dates are written as 0; fromCursor turns every date back into a Date, so a stored 0
    // returns as the epoch rather than as null.
    values.put(Artist3DbHelper.COLUMN_DATE_CREATED, (date == null) ? 0 : date.getTime());

    date = data.getDateDisplayed();
    values.put(Artist3DbHelper.COLUMN_DATE_DISPLAYED, (date == null) ? 0 : date.getTime());

    date = data.getDateLastUsed();
    values.put(Artist3DbHelper.COLUMN_WALLPAPER_DATE_LAST_USED, (date == null) ? 0 : date.getTime());

    return values;
  }

  public static Artist3WallpaperAnimationPack fromCursor(Cursor c) {
    Artist3WallpaperAnimationPack packInfo = new Artist3WallpaperAnimationPack();

    packInfo.setId(c.getLong(0));
    packInfo.setPackId(c.getString(1));
    packInfo.setFrameCount(c.getInt(2));
    packInfo.setRemoteAnimationUrl(c.getString(3));
    packInfo.setLocalBackgroundPath(c.getString(4));
    packInfo.setWallpaperForegroundAssetPath(c.getString(5));
    packInfo.setWallpaperForegroundAssetFilenameFormat(c.getString(6));
    // Booleans were stored as 1/0, so any positive value reads as true.
    packInfo.setInLocalStorage(c.getInt(7) > 0);
    packInfo.setDownloadingToLocalStorage(c.getInt(8) > 0);
    packInfo.setEnabled(c.getInt(9) > 0);
    packInfo.setActive(c.getInt(10) > 0);
    packInfo.setDefault(c.getInt(11) > 0);
    packInfo.setDateCreated(new Date(c.getLong(12)));
    packInfo.setDateDisplayed(new Date(c.getLong(13)));
    packInfo.setDateLastUsed(new Date(c.getLong(14)));

    return packInfo;
  }

  public static int countEnabled(Context context) {
    ContentResolver resolver = context.getContentResolver();
    // Booleans are stored as 1/0, so the argument "1" selects enabled rows; only the row count is
    // used, and the cursor is then closed.
    Cursor c = resolver.query(
        Artist3ContentProvider.WALLPAPERS_URI,
        COLUMNS,
        Artist3DbHelper.COLUMN_ENABLED + " = ?",
        new String[] { "1" },
        null);

    int count = 0;
    if (c != null) {
      count = c.getCount();
      c.close();
    }

    return count;
  }

  public static Artist3WallpaperAnimationPack queryByImageId(Context context, String imageId) {
    ContentResolver resolver = context.getContentResolver();
    // Returns the first matching row or null; imageId is unique, so at most one row can match.
    Cursor c = resolver.query(
        Artist3ContentProvider.WALLPAPERS_URI,
        COLUMNS,
        Artist3DbHelper.COLUMN_IMAGE_ID + " = ?",
        new String[] { imageId },
        null);

    Artist3WallpaperAnimationPack packInfo = null;
    if (c != null) {
      if (c.moveToFirst()) {
        packInfo = Artist3WallpaperTable.fromCursor(c);
      }
      c.close();
    }

    return packInfo;
  }

  /**
   * The caller owns the returned cursor and must close it.
   */
  public static Cursor queryDefaults(Context context) {
    return context.getContentResolver().query(
        Artist3ContentProvider.WALLPAPERS_URI,
        COLUMNS,
        Artist3DbHelper.COLUMN_IS_DEFAULT + " = ?",
        new String[] { "1" },
        null);
  }

  public static Uri insertPack(
      ContentResolver resolver,
      Artist3WallpaperAnimationPack data) {

    Uri uri = resolver.insert(
        Artist3ContentProvider.WALLPAPERS_URI,
        Artist3WallpaperTable.toContentValues(data));
    resolver.notifyChange(Artist3ContentProvider.WALLPAPERS_URI, null);
    return uri;
  }

  public static int updatePack(
      ContentResolver resolver,
      Artist3WallpaperAnimationPack data) {

    // Addresses the row by id through the single-pack URI, so the provider updates only that row;
    // an id of -1 gives .../-1 and updates nothing.
    return resolver.update(
        Uri.parse(Artist3ContentProvider.WALLPAPERS_URI + "/" + data.getId()),
        Artist3WallpaperTable.toContentValues(data),
        null,
        null);
  }

  public static Artist3WallpaperAnimationPack nextPack(Context context, ContentResolver resolver) {
    // With no stored id this is -1, so the first query matches every eligible pack and returns the
    // one with the lowest id.
    long currentPackId = getCurrentPackId(context);
    Cursor c;
    // Take the first enabled local pack after the current one,
    // wrapping around to the first pack when there is none.
    c = resolver.query(
        Artist3ContentProvider.WALLPAPERS_URI,
        Artist3WallpaperTable.COLUMNS,
        Artist3DbHelper.COLUMN_ENABLED + " = ? AND "
        + Artist3DbHelper.COLUMN_IN_LOCAL_STORAGE + " = ? AND "
        + Artist3DbHelper.COLUMN_ID + " > ?",
        new String[] { "1", "1", Long.toString(currentPackId) },
        Artist3DbHelper.COLUMN_ID + " ASC");

    Artist3WallpaperAnimationPack packInfo = null;
    // Example: with eligible packs 2 and 5 and current id 2, the first query yields 5; with
    // current id 5 it is empty and the fallback yields 2; with no eligible pack the result is
    // null.
    if (c != null) {
      if (c.moveToFirst()) {
        packInfo = Artist3WallpaperTable.fromCursor(c);
        // Writing the pack back with a new last-used date also notifies observers of that pack's
        // URI.
        packInfo.setDateLastUsed(new Date());
        Artist3WallpaperTable.updatePack(resolver, packInfo);
      } else {
        c.close();
        c = resolver.query(
            Artist3ContentProvider.WALLPAPERS_URI,
            Artist3WallpaperTable.COLUMNS,
            Artist3DbHelper.COLUMN_ENABLED + " = ? AND " + Artist3DbHelper.COLUMN_IN_LOCAL_STORAGE + " = ?",
            new String[] { "1", "1"},
            Artist3DbHelper.COLUMN_ID + " ASC");

        if (c != null && c.moveToFirst()) {
          packInfo = Artist3WallpaperTable.fromCursor(c);
          Log.d("A3WPAnimationsTable", "image: " + packInfo.getLocalAnimationPath() + " id: "
                + packInfo.getId());
          packInfo.setDateLastUsed(new Date());
          Artist3WallpaperTable.updatePack(resolver, packInfo);
        }
      }

      if (packInfo != null) {
        // Only a found pack becomes current, so the stored id stays unchanged when no pack is
        // eligible.
        Artist3WallpaperTable.setCurrentPackId(context, packInfo.getId());
      }
      c.close();
    }

    return packInfo;
  }

  public static Artist3WallpaperAnimationPack nextPackOrCurrent(Context context, ContentResolver resolver) {
    long currentPackId = getCurrentPackId(context);
    Cursor c;

    // Keep the current pack if it is still available, else take the next one,
    // wrapping around to the first pack when there is none.
    c = resolver.query(
        Artist3ContentProvider.WALLPAPERS_URI,
        Artist3WallpaperTable.COLUMNS,
        Artist3DbHelper.COLUMN_ENABLED + " = ? AND "
        + Artist3DbHelper.COLUMN_IN_LOCAL_STORAGE + " = ? AND "
        + Artist3DbHelper.COLUMN_ID + " >= ?",
        new String[] { "1", "1", Long.toString(currentPackId) },
        Artist3DbHelper.COLUMN_ID + " ASC");

    Artist3WallpaperAnimationPack packInfo = null;
    // Example: with eligible packs 2 and 5 and current id 5, '>= 5' returns 5 again and the stored
    // id is left as it is; if pack 5 is disabled, the first query is empty and the fallback picks
    // 2 and makes it current.
    if (c != null) {
      if (c.moveToFirst()) {
        packInfo = Artist3WallpaperTable.fromCursor(c);
        packInfo.setDateLastUsed(new Date());
        Artist3WallpaperTable.updatePack(resolver, packInfo);

        // The preference is written only when the pick differs, for example when the current pack
        // became ineligible and a higher id followed it.
        if (currentPackId != packInfo.getId()) {
          Artist3WallpaperTable.setCurrentPackId(context, packInfo.getId());
        }
      } else {
        c.close();
        c = resolver.query(
            Artist3ContentProvider.WALLPAPERS_URI,
            Artist3WallpaperTable.COLUMNS,
            Artist3DbHelper.COLUMN_ENABLED + " = ? AND " + Artist3DbHelper.COLUMN_IN_LOCAL_STORAGE + " = ?",
            new String[] { "1", "1" },
            Artist3DbHelper.COLUMN_ID + " ASC");

        if (c != null && c.moveToFirst()) {
          packInfo = Artist3WallpaperTable.fromCursor(c);
          Log.d("A3WPAnimationsTable", "image: " + packInfo.getWallpaperForegroundAssetFilenameFormat());
          packInfo.setDateLastUsed(new Date());
          Artist3WallpaperTable.updatePack(resolver, packInfo);
          Artist3WallpaperTable.setCurrentPackId(context, packInfo.getId());
        }
      }
      c.close();
    }

    return packInfo;
  }

  private static long getCurrentPackId(Context context) {
    // The current pack id lives in its own private preferences file, apart from the default
    // preferences that hold the seeding flags.
    SharedPreferences data = context.getSharedPreferences("Artist3DbData", Context.MODE_PRIVATE);
    return data.getLong("current_pack_id", -1);
  }

  public static void setCurrentPackId(Context context, long id) {
    SharedPreferences data = context.getSharedPreferences("Artist3DbData", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = data.edit();
    editor.putLong("current_pack_id", id);
    editor.commit();
  }

  public static void populateDefaults(Context context, boolean force) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // force reruns seeding after the flag is set; if a 'local_default' row already exists, the
    // unique imageId makes the repeated insert fail inside db.insert, and no row is added.
    boolean haveRun = pref.getBoolean("wpspopulated", false);
    if (force || !haveRun) {
      String filesPath = context.getFilesDir().getPath() + File.separator + "Artist3_Wallpapers";
      String pathString = filesPath + File.separator + "wallpaper" + File.separator;
      // The bundled archive is unpacked into <files dir>/Artist3_Wallpapers/wallpaper/<this id>/,
      // and the same id is stored as the filename format.
      String wallpaperID = "popcornsodawallpaperalpha";
      String wallpaperPath = pathString + wallpaperID;

      try {
        ZipUtility.unzipResource(
            context.getResources(),
            R.raw.artist3_wallpaper,
            wallpaperPath + File.separator);

        Artist3WallpaperAnimationPack defaultPack = new Artist3WallpaperAnimationPack();
        defaultPack.setPackId("local_default");
        defaultPack.setEnabled(true);
        defaultPack.setDefault(true);
        defaultPack.setInLocalStorage(true);
        defaultPack.setActive(true);
        defaultPack.setLocalBackgroundPath(wallpaperPath);
        defaultPack.setFrameCount(123);

        defaultPack.setWallpaperForegroundAssetPath(wallpaperPath);
        defaultPack.setWallpaperForegroundAssetFilenameFormat(wallpaperID);
        Artist3WallpaperTable.insertPack(context.getContentResolver(), defaultPack);

        // Each default row read back is made current in turn, so the last one in cursor order
        // wins; moveToNext from the initial position -1 starts at row 0.
        Cursor c = Artist3WallpaperTable.queryDefaults(context);
        if (c != null && c.getCount() > 0)  {
          while (c.moveToNext()) {
            Artist3WallpaperAnimationPack loadedData = Artist3WallpaperTable.fromCursor(c);
            if (loadedData.isDefault()) {
              Artist3WallpaperTable.setCurrentPackId(context, loadedData.getId());
            }
          }
          c.close();
        } else if (c != null) {
          c.close();
        }
      } catch (IOException e) {
        // After an unzip failure no pack is inserted and the flag below stays unset, so the next
        // call seeds again.
        Log.e("A3WPAnimationsTable", "Failed to unzip wallpaper", e);
        return;
      }

      pref.edit().putBoolean("wpspopulated", true).commit();
    }
  }
}
