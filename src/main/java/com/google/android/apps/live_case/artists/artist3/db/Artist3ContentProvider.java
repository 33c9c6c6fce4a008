/*
 * Exposes the keyboard-key and wallpaper-pack tables of Artist3DbHelper's database through content
 * URIs, with one collection path and one single-row path per table. onCreate builds the helper and
 * registers the four URI patterns on a shared UriMatcher, and each other method first maps the
 * incoming URI to one of the four match codes. Single-row URIs address a row by the _id taken from
 * their last path segment and ignore any caller selection, while collection URIs pass the caller's
 * selection through. Insert, update and delete notify observers of the URI, and query registers
 * its cursors on that same URI, so open cursors hear of changes.
 */
package com.google.android.apps.live_case.artists.artist3.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class Artist3ContentProvider extends ContentProvider {

  /**
   * Collection URIs for the two tables; their authority must equal Artist3DbHelper.AUTHORITY, or
   * the matcher registered in onCreate never matches them. insert builds row URIs by appending the
   * new id to these.
   */
  public static final Uri WALLPAPERS_URI =
    Uri.parse("content://com.google.android.apps.live_case.contentprovider.artist3.assets/artist3wallpapers");
  public static final Uri KEYBOARD_URI =
    Uri.parse("content://com.google.android.apps.live_case.contentprovider.artist3.assets/artist3keyboard");

  private Artist3DbHelper dbHelper;
  /**
   * Static, so all instances share one matcher; any URI not registered in onCreate yields NO_MATCH
   * and falls to each method's default branch.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * Match codes for the keyboard collection, a single key, the wallpaper collection and a single
   * pack; only their distinctness matters.
   */
  private static final int KEYBOARD = 10;
  private static final int KEY_ID = 20;
  private static final int WALLPAPER = 30;
  private static final int WALLPAPER_ID = 40;

  @Override
  public int delete(Uri uri, String selection, String[] whereArgs) {
    int rowsDeleted;
    int uriType = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // Only single-row deletes are accepted, so a whole table cannot be cleared through a
    // collection URI.
    switch (uriType) {
    case KEYBOARD:
    case WALLPAPER:
        throw new UnsupportedOperationException(
            "Uri not supported for delete: " + uri.toString());

    case KEY_ID:
        // When no row has that _id, delete returns 0 and observers are still notified.
        rowsDeleted = db.delete(Artist3DbHelper.TABLE_KEYBOARD, Artist3DbHelper.COLUMN_ID +" = ?",
                            new String[] {uri.getLastPathSegment()});
        break;

    case WALLPAPER_ID:
        // with images uri, the last path segment is the row id, as in query and update
        rowsDeleted = db.delete(Artist3DbHelper.TABLE_WALLPAPER,
                                Artist3DbHelper.COLUMN_ID + " = ?",
                                new String[] {uri.getLastPathSegment()});

        break;

      default:
          throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    // Skipped while the provider has no context; control only gets here after a successful branch,
    // since every other branch throws.
    if (getContext() != null && getContext().getContentResolver() != null) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return rowsDeleted;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    int uriType = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    long id = 0;
    Uri newUri;

    // Inserts are accepted only on collection URIs, because the row id comes from the
    // autoincrement key.
    switch (uriType) {
    case KEY_ID:
    case WALLPAPER_ID:
      throw new UnsupportedOperationException(
                    "Uri not supported for insert: " + uri.toString());

    case KEYBOARD:
      id = db.insert(Artist3DbHelper.TABLE_KEYBOARD, null, values);
      // db.insert returns -1 on failure, giving ".../artist3keyboard/-1".
      newUri = Uri.parse(KEYBOARD_URI + "/" + id);
      break;

    case WALLPAPER:
      id = db.insert(Artist3DbHelper.TABLE_WALLPAPER, null, values);
      newUri = Uri.parse(WALLPAPERS_URI + "/" + id);
      break;

    default:
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    if (getContext() != null && getContext().getContentResolver() != null) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return newUri;
  }

  @Override
  public boolean onCreate() {
    // The helper only records the file name here; the database is opened and, if new, created on
    // the first getWritableDatabase call in a CRUD method.
    dbHelper = new Artist3DbHelper(getContext());

    uriMatcher.addURI(Artist3DbHelper.AUTHORITY,
                      "artist3keyboard",
                      KEYBOARD);

    // '#' matches only a numeric segment, so .../artist3keyboard/abc gets NO_MATCH and ends in the
    // default branch.
    uriMatcher.addURI(Artist3DbHelper.AUTHORITY,
                      "artist3keyboard/#",
                      KEY_ID);

    uriMatcher.addURI(Artist3DbHelper.AUTHORITY,
                      "artist3wallpapers",
                      WALLPAPER);
    // "*" accepts any single segment, so non-numeric wallpaper ids also reach WALLPAPER_ID.
    uriMatcher.addURI(Artist3DbHelper.AUTHORITY,
                      "artist3wallpapers/*",
                      WALLPAPER_ID);
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] whereArgs, String sortOrder) {
    // using SQLiteQueryBuilder instead of query() method
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();



    Cursor cursor = null;
    int uriType = uriMatcher.match(uri);
    // If the database file does not exist yet, this call runs Artist3DbHelper.onCreate to create
    // both tables before the query.
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    switch (uriType) {
    case KEYBOARD:
        queryBuilder.setTables(Artist3DbHelper.TABLE_KEYBOARD);
        try {
          // The caller's selection, arguments and sort order go to SQLite unchanged;
          // queryRecentlyUsed relies on this to put a limit clause into the sort order.
          cursor = queryBuilder.query(db, projection, selection,
              whereArgs, null, null, sortOrder);
          if (getContext() != null && getContext().getContentResolver() != null) {
            // Ties the cursor to this URI, so a later notifyChange on it from insert, update or
            // delete makes the cursor's observers reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
          }
        } catch (SQLiteException e) {
          Log.e("AnimationsContentProv", "error", e);
        }
        break;

    case KEY_ID:
        if (selection != null) {
          Log.w("AnimationsContentProv", "selection and selectionArgs are no used when querying with artist uri");
        }

        // querying only by the id from the uri
        queryBuilder.setTables(Artist3DbHelper.TABLE_KEYBOARD);

        try {
          // The projection is still honoured, but selection, arguments and sort order are replaced
          // by the _id from the URI.
          cursor = queryBuilder.query(db, projection,
                                      "" + Artist3DbHelper.COLUMN_ID + " = ?",
                                      new String[] {
                                        uri.getLastPathSegment()
                                      },
                                      null,
                                      null,
                                      null);

          if (getContext() != null && getContext().getContentResolver() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
          }
        } catch (SQLiteException e) {
          Log.e("AnimationsContentProv", "error", e);
        }
        break;

    case WALLPAPER:
        queryBuilder.setTables(Artist3DbHelper.TABLE_WALLPAPER);
        try {
          cursor = queryBuilder.query(db, projection, selection, whereArgs,
                                      null, null, sortOrder);
          if (getContext() != null && getContext().getContentResolver() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
          }
        } catch (SQLiteException e) {
          Log.e("AnimationsContentProv", "LIVECASEQUERYEXCEPTION", e);
        }
        break;

    case WALLPAPER_ID:
        if (selection != null) {
          Log.w("AnimationsContentProv", "selection and selectionArgs are no used when querying with image uri");
        }

        // querying only by the id from the uri
        queryBuilder.setTables(Artist3DbHelper.TABLE_WALLPAPER);

        try {
          cursor = queryBuilder.query(db, projection,
                                      "" + Artist3DbHelper.COLUMN_ID + " = ?",
                                      new String[] {
                                        uri.getLastPathSegment()
                                      },
                                      null,
                                      null,
                                      null);

          if (getContext() != null && getContext().getContentResolver() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
          }
        } catch (SQLiteException e) {
          Log.e("AnimationsContentProv", "LIVECASEQUERYEXCEPTION", e);
        }
        break;

    // Unlike delete, insert and update, an unmatched URI returns null here rather than throwing.
    default:
      break;
    }

    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] whereArgs) {
    int uriType = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    int rowsUpdated = 0;

    switch (uriType) {
    case KEYBOARD:
        // Collection updates use the caller's selection; a null selection updates every row in the
        // table.
        rowsUpdated = db.update(Artist3DbHelper.TABLE_KEYBOARD, values, selection, whereArgs);
        break;

    case KEY_ID:
        if (selection != null) {
          Log.w("AnimationsContentProv",
              "selection and selectionArgs are not used when updating with artist uri");
        }
        rowsUpdated = db.update(Artist3DbHelper.TABLE_KEYBOARD, values,
                  "" + Artist3DbHelper.COLUMN_ID + " = ?",
                  new String[] {
                    uri.getLastPathSegment()
                  });
        break;

    case WALLPAPER:
        rowsUpdated = db.update(Artist3DbHelper.TABLE_WALLPAPER, values, selection, whereArgs);
        break;

    case WALLPAPER_ID:
        if (selection != null) {
          Log.w("AnimationsContentProv",
              "selection and selectionArgs are not used when updating with image uri");
        }
        // Example: Artist3WallpaperTable.updatePack for pack id 7 sends .../artist3wallpapers/7,
        // which lands here and updates only the row whose _id is 7.
        rowsUpdated = db.update(Artist3DbHelper.TABLE_WALLPAPER, values,
            "" + Artist3DbHelper.COLUMN_ID + " = ?",
            new String[] {
              uri.getLastPathSegment()
            });
        break;

    default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    if (getContext() != null && getContext().getContentResolver() != null) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return rowsUpdated;
  }
}
