/*
 * Builds every card holder that the home adapter would make for an artist, without a RecyclerView,
 * and records each holder's class and content description so the expected card lists can be
 * compared whole. A second test ties each artist's card order to its resources: an order that
 * holds card type 6 must come with an array named after the artist, and that array must resolve to
 * a raw resource; an order without it must have no such array.
 */
package com.google.android.apps.live_case.cards;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which cards, in which order and with which layout, each artist's home tab gets. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

  /** Holder class, layout and spoken position of each card the adapter makes for the artist. */
  private static List<String> cards(ArtistId artist) {
    // Inflation gets an AppCompat theme, which the AppCompat views in the card layouts need.
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
        R.style.Theme_AppCompat_Light_NoActionBar);
    HomeCardAdapter adapter = new HomeCardAdapter(artist, false);
    FrameLayout parent = new FrameLayout(context);
    List<String> cards = new ArrayList<>();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      // Each holder is created from the view type at its position and never bound, so a
      // description can only come from creation; "null" in the expected lists means none was set.
      RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
      cards.add(holder.getClass().getSimpleName() + " " + holder.itemView.getContentDescription());
    }
    return cards;
  }

  @Test
  public void eachArtistGetsItsCardsInItsOrder() {
    assertEquals(Arrays.asList("ArtistViewHolder null", "WallpaperViewHolder null",
        "NfcIconViewHolder null"), cards(ArtistId.SKRILLEX));
    assertEquals(Arrays.asList("AudioViewHolder null", "ArtistViewHolder null",
        "WallpaperViewHolder null", "NfcIconViewHolder null"), cards(ArtistId.JEFF_KOONS));
    // ARTIST3 gets the keyboard card and the image / bottom-text layouts, each saying its place.
    assertEquals(Arrays.asList("KeyboardViewHolder Card 1 of 4", "NfcViewHolder Card 2 of 4",
        "WallpaperViewHolder Card 3 of 4", "ArtistViewHolder Card 4 of 4"), cards(ArtistId.ARTIST3));
  }

  @Test
  public void onlyTheArtistWithTheAudioCardHasAudio() {
    Context context = RuntimeEnvironment.getApplication();
    for (ArtistId artist : new ArtistId[] {ArtistId.SKRILLEX, ArtistId.JEFF_KOONS, ArtistId.ARTIST3}) {
      // Scans the artist's card order for type 6 and compares the result with whether the resource
      // exists.
      boolean audioCard = Arrays.stream(ArtistRegistry.artists.get(artist.ordinal()).getOrder())
          .anyMatch(type -> type == 6);
      // getIdentifier returns 0 when no resource of that name and type exists, so audio != 0 means
      // the array is there. The name is the lowercased toString plus "_home_audio_file".
      int audio = context.getResources().getIdentifier(
          artist.toString().toLowerCase() + "_home_audio_file", "array", context.getPackageName());
      assertEquals(artist.toString(), audioCard, audio != 0);
      if (audioCard) {
        // Gets the name without the artist prefix. The id it returns must be a raw resource, not
        // the array's own id.
        int raw = ArtistRegistry.artists.get(artist.ordinal()).getArrayResourceId(context, "home_audio_file");
        assertEquals("raw", context.getResources().getResourceTypeName(raw));
      }
    }
  }
}
