/*
 * Covers rules the artist3 keyboard pages rest on. The default keys are seeded by
 * Artist3KeyboardTable.populateDefaults. KeyGridAdapter supplies the key labels.
 * KeyboardPagerAdapter.loadKeys builds the Recent page for the group_a_title page. Keys go into
 * the provider first and the adapters read them back.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.artist3.db.Artist3KeyboardTable;
import com.google.android.apps.live_case.artists.artist3.keyboard.grid.KeyGridAdapter;
import com.google.android.apps.live_case.artists.artist3.model.Artist3KeyboardImageKey;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the keyboard's pages rest on: seeding, the Recent page, key labels. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardRulesTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void defaultsAreSeededOnceWithTheirFilesAndEveryKeyHasALabel() {
    Artist3KeyboardTable.populateDefaults(context);
    // A second call adds nothing, so there are still exactly 8 keys.
    Artist3KeyboardTable.populateDefaults(context);

    List<Artist3KeyboardImageKey> keys =
        Artist3KeyboardTable.readAll(Artist3KeyboardTable.queryAll(context));
    assertEquals(8, keys.size());
    KeyGridAdapter grid = new KeyGridAdapter(context, null);
    for (Artist3KeyboardImageKey key : keys) {
      assertEquals(context.getString(R.string.group_b_title), key.getPageTitle());
      // Both the small and the full-size file of each seeded key exist on disk, not just their
      // paths.
      assertTrue(new File(key.getLocalKeyUri()).isFile());
      assertTrue(new File(key.getLocalFullSizeUri()).isFile());
      assertTrue(grid.getLabel(context, key.getKeyId()).length() > 0);
    }
    assertEquals("Red circle", grid.getLabel(context, "artist3_key_red"));
  }

  @Test
  public void recentPageHoldsTheTenLastUsedKeysNewestFirst() {
    for (int i = 0; i < 14; i++) {
      Artist3KeyboardImageKey key = new Artist3KeyboardImageKey();
      key.setKeyId("k" + i);
      key.setPageTitle("Marlow");
      // Keys 0 and 1 were never used.
      key.setDateLastUsed(i < 2 ? null : new Date(1000L * ((i * 7) % 12 + 1)));
      // For i from 2 to 13, (i*7)%12 hits each value 0 to 11 once, so the used keys get distinct
      // times from 1000 to 12000 ms. For example, i=5 gives 35%12=11, the newest time, 12000.
      Artist3KeyboardTable.insertKey(context.getContentResolver(), key);
    }

    List<Artist3KeyboardImageKey> recent = new KeyboardPagerAdapter(context, null)
        .loadKeys(R.string.group_a_title);
    // Twelve keys were used but only ten are kept, 12000 down to 3000 ms. The strictly falling
    // times show that neither key without a date is among them.
    assertEquals(10, recent.size());
    assertEquals(12000L, recent.get(0).getDateLastUsed().getTime());
    for (int i = 1; i < recent.size(); i++) {
      assertTrue(recent.get(i - 1).getDateLastUsed().after(recent.get(i).getDateLastUsed()));
    }
  }
}
