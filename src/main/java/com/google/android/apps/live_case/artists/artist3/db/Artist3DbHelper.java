/*
 * Defines the SQLite schema behind the provider: one database file that holds a keyboard-key table
 * and a wallpaper-pack table, plus the column names and authority string that the provider and
 * both table classes share. SQLiteOpenHelper calls onCreate once, on the first open of a database
 * that does not exist yet, and onCreate creates both tables.
 */
package com.google.android.apps.live_case.artists.artist3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Artist3DbHelper extends SQLiteOpenHelper {

  public static final String TABLE_KEYBOARD = "Artist3_Keys";
  /**
   * Primary key of both tables; the provider's single-row URIs select on it, and both fromCursor
   * methods read it at index 0.
   */
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_KEY_ID = "keyId";
  public static final String COLUMN_IS_LOCAL = "is_local";
  public static final String COLUMN_DOWNLOADING = "is_downloading";
  public static final String COLUMN_PAGE_TITLE = "page_title";
  public static final String COLUMN_LOCAL_URI = "local_uri";
  public static final String COLUMN_FULLSIZE_URI = "fullsize_uri";
  public static final String COLUMN_REMOTE_KEY_URL = "remote_key_url";
  public static final String COLUMN_REMOTE_FULLSIZE_URL = "fremote_ullsize_url";
  public static final String COLUMN_DATE_DOWNLOADED = "date_downloaded";
  public static final String COLUMN_DATE_LAST_USED = "date_last_used";

  private static final String DATABASE_NAME = "artist3_keyboard.db";
  private static final int DATABASE_VERSION = 1;

  // Database table
  private static final String CREATE_TABLE_KEYBOARD = "create table "
      + TABLE_KEYBOARD + "("
      + COLUMN_ID + " integer primary key autoincrement, "
      + COLUMN_KEY_ID + " text not null,"
      + COLUMN_IS_LOCAL + " integer,"
      + COLUMN_DOWNLOADING + " integer, "
      + COLUMN_PAGE_TITLE + " text,"
      + COLUMN_LOCAL_URI + " text,"
      + COLUMN_FULLSIZE_URI + " text,"
      + COLUMN_REMOTE_KEY_URL + " text,"
      + COLUMN_REMOTE_FULLSIZE_URL + " text,"
      + COLUMN_DATE_DOWNLOADED + " integer,"
      + COLUMN_DATE_LAST_USED + " integer default 0"
      + ");";

  public static final String TABLE_WALLPAPER = "WallpaperAnimationPacks";
  public static final String COLUMN_IMAGE_ID = "imageId";
  public static final String COLUMN_FRAME_COUNT = "frame_count";
  public static final String COLUMN_REMOTE_ANIMATION_URL = "animationRemoteUrl";
  public static final String COLUMN_LOCAL_BG_PATH = "backgroundLocalPath";
  public static final String COLUMN_LOCAL_ANIMATION_PATH = "animationLocalPath";
  public static final String COLUMN_LOCAL_ANIMATION_PATH_FORMAT = "filenameFormat";
  public static final String COLUMN_IN_LOCAL_STORAGE = "isInLocalStorage";
  public static final String COLUMN_IS_DOWNLOADING_TO_LOCAL_STORAGE = "downloading";
  public static final String COLUMN_ENABLED = "enabled";
  public static final String COLUMN_ACTIVE = "active";
  public static final String COLUMN_IS_DEFAULT = "isDefault";
  public static final String COLUMN_DATE_CREATED = "dateCreated";
  public static final String COLUMN_DATE_DISPLAYED = "dateDisplayed";
  public static final String COLUMN_WALLPAPER_DATE_LAST_USED = "dateLastUsed";

  /**
   * imageId is unique, so inserting a second pack with an existing pack id fails and db.insert
   * returns -1 instead of adding a row. Booleans are stored as integers 1/0 and dates as epoch
   * milliseconds.
   */
  private static final String CREATE_TABLE_WALLPAPER = "create table "
      + TABLE_WALLPAPER + "("
      + COLUMN_ID + " integer primary key autoincrement, "
      + COLUMN_IMAGE_ID + " text not null unique,"
      + COLUMN_FRAME_COUNT + " integer, "
      + COLUMN_REMOTE_ANIMATION_URL + " text,"
      + COLUMN_LOCAL_BG_PATH + " text,"
      + COLUMN_LOCAL_ANIMATION_PATH + " text,"
      + COLUMN_LOCAL_ANIMATION_PATH_FORMAT + " text,"
      + COLUMN_IN_LOCAL_STORAGE + " integer,"
      + COLUMN_IS_DOWNLOADING_TO_LOCAL_STORAGE + " integer,"
      + COLUMN_ENABLED + " integer,"
      + COLUMN_ACTIVE + " integer,"
      + COLUMN_IS_DEFAULT + " integer,"
      + COLUMN_DATE_CREATED + " integer,"
      + COLUMN_DATE_DISPLAYED + " integer,"
      + COLUMN_WALLPAPER_DATE_LAST_USED + " integer"
      + ");";

  /**
   * Must match the authority inside the provider's URI constants, because the UriMatcher is
   * registered with this value.
   */
  public static final String AUTHORITY = "com.google.android.apps.live_case.contentprovider.artist3.assets";

  public Artist3DbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // SQLiteOpenHelper runs onCreate inside a transaction, so a failure in either statement leaves
    // neither table behind.
    db.execSQL(CREATE_TABLE_KEYBOARD);
    db.execSQL(CREATE_TABLE_WALLPAPER);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
