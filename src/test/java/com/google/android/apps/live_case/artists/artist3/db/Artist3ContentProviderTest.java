/*
 * Exercises Artist3ContentProvider through a ContentResolver, writing and reading rows with the
 * helpers of Artist3KeyboardTable and Artist3WallpaperTable. One test takes a keyboard key and a
 * wallpaper animation pack through insert, query, update and delete. It checks the row URIs each
 * insert returns and deletes each row by that URI. The other test checks which URIs and operations
 * the provider refuses. The asserted row id of 1 shows that each test starts with empty tables.
 */
package com.google.android.apps.live_case.artists.artist3.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.apps.live_case.artists.artist3.model.Artist3KeyboardImageKey;
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Artist3ContentProviderTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = context.getContentResolver();

  @Test
  public void keyAndPackRoundTripThroughTheProviderUris() {
    Artist3KeyboardImageKey key = new Artist3KeyboardImageKey();
    key.setKeyId("k1");
    key.setLocal(true);
    key.setLocalKeyUri("/keys/k1.png");
    // insertKey returns KEYBOARD_URI with the new row id appended, here 1 for the first row.
    Uri keyUri = Artist3KeyboardTable.insertKey(resolver, key);
    assertEquals(Uri.withAppendedPath(Artist3ContentProvider.KEYBOARD_URI, "1"), keyUri);
    Artist3KeyboardImageKey stored = Artist3KeyboardTable.readAll(
        resolver.query(keyUri, Artist3KeyboardTable.COLUMNS, null, null, null)).get(0);
    assertEquals("k1", stored.getKeyId());
    assertEquals("/keys/k1.png", stored.getLocalKeyUri());
    assertTrue(stored.isLocal());
    // A key that has never been used has a null last-used date.
    assertNull(stored.getDateLastUsed());

    stored.setDateLastUsed(new Date(5000L));
    // updateKey returns the number of rows changed, 1.
    assertEquals(1, Artist3KeyboardTable.updateKey(resolver, stored));
    // queryRecentlyUsed, called with 5, returns the key with its updated last-used time of 5000
    // ms.
    assertEquals(5000L, Artist3KeyboardTable.readAll(Artist3KeyboardTable.queryRecentlyUsed(context, 5))
        .get(0).getDateLastUsed().getTime());
    // Deleting by the row URI removes one row, after which queryAll finds none.
    assertEquals(1, resolver.delete(keyUri, null, null));
    assertTrue(Artist3KeyboardTable.readAll(Artist3KeyboardTable.queryAll(context)).isEmpty());

    Artist3WallpaperAnimationPack pack = new Artist3WallpaperAnimationPack();
    pack.setPackId("a3_pack1");
    pack.setWallpaperForegroundAssetFilenameFormat("pack1_alpha_");
    pack.setFrameCount(2);
    pack.setEnabled(true);
    Uri packUri = Artist3WallpaperTable.insertPack(resolver, pack);
    // The first pack row also gets id 1, in its own table.
    assertEquals(Uri.withAppendedPath(Artist3ContentProvider.WALLPAPERS_URI, "1"), packUri);
    // The image id is unique.
    assertEquals(Uri.withAppendedPath(Artist3ContentProvider.WALLPAPERS_URI, "-1"),
        Artist3WallpaperTable.insertPack(resolver, pack));

    // The second insert of the same pack id returned -1 and added no row. The lookup by pack id
    // finds the single row, id 1, with its two frames.
    Artist3WallpaperAnimationPack read = Artist3WallpaperTable.queryByImageId(context, "a3_pack1");
    assertEquals(1L, read.getId());
    assertEquals(2, read.getFrameCount());
    assertFalse(read.isInLocalStorage());
    // The pack is not in local storage until set. updatePack must store the flag and the path
    // together.
    read.setInLocalStorage(true);
    read.setLocalBackgroundPath("/packs/pack1_alpha_");
    assertEquals(1, Artist3WallpaperTable.updatePack(resolver, read));
    Artist3WallpaperAnimationPack updated = Artist3WallpaperTable.queryByImageId(context, "a3_pack1");
    assertTrue(updated.isInLocalStorage());
    assertEquals("/packs/pack1_alpha_", updated.getLocalBackgroundPath());
    // The one enabled pack is counted. Deleting it by the URI its insert returned brings the count
    // to 0.
    assertEquals(1, Artist3WallpaperTable.countEnabled(context));

    // A row of the wallpaper table is deleted by the URI its insert returned.
    assertEquals(1, resolver.delete(packUri, null, null));
    assertEquals(0, Artist3WallpaperTable.countEnabled(context));
  }

  @Test
  public void unknownAndUnsupportedUrisAreRefused() {
    // A path under the provider's authority that matches neither table.
    Uri unknown = Uri.parse("content://" + Artist3DbHelper.AUTHORITY + "/other");
    ContentValues values = new ContentValues();
    // A query on that URI answers null, while insert, update and delete throw
    // IllegalArgumentException.
    assertNull(resolver.query(unknown, null, null, null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values));
    assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values, null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    // Whole tables are not deleted, nor rows inserted under a row's URI.
    assertThrows(UnsupportedOperationException.class,
        () -> resolver.delete(Artist3ContentProvider.WALLPAPERS_URI, null, null));
    assertThrows(UnsupportedOperationException.class, () -> resolver.insert(
        Uri.withAppendedPath(Artist3ContentProvider.KEYBOARD_URI, "1"), values));
  }
}
