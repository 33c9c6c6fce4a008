/*
 * Drives NewsAdapter row by row without a RecyclerView: row() creates a holder for the view type
 * at a position and binds it, the way the list would. The tests cover the single placeholder row
 * (progress, empty, error with retry), the article layout that SKRILLEX gets against the media
 * layout with share that the other artists get, and the share intent built from an item's text.
 * Rows are inflated into an unattached FrameLayout inside a real Activity, so a share click's
 * chooser can be read back from the activity's shadow.
 */
package com.google.android.apps.live_case.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.cards.content.ArticleViewHolder;
import com.google.android.apps.live_case.cards.content.MediaViewHolder;
import com.google.android.apps.live_case.model.Campaign;
import com.google.android.apps.live_case.view.Carousel;

import java.util.Collections;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

  /**
   * Two images, so the article carousel is expected to show two indicators.
   */
  private static final String IMAGES = "\"images\": [{\"url\": \"http://127.0.0.1:1/a.png\"},"
      + " {\"url\": \"http://127.0.0.1:1/b.png\"}]";
  private static final String LINK =
      "{\"type\": \"Link\", \"title\": \"Read more\", \"url\": \"http://127.0.0.1:1/news.html\"}";
  /**
   * Each \\\" in the Java source becomes \" in the JSON text and " in the parsed content. The
   * content therefore holds an iframe and an img tag, each with a src, and the share text takes
   * the later of the two.
   */
  private static final String EMBED =
      "{\"type\": \"Embed\", \"content\": \"<iframe src=\\\"http://127.0.0.1:1/a\\\"></iframe>"
          + "<img src=\\\"http://127.0.0.1:1/b\\\">\"}";

  private Activity activity;
  private FrameLayout parent;

  @Before
  public void setUp() {
    // A started Activity, so the share button can launch a chooser that shadowOf(activity)
    // records.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Serves only as the parent for inflation; the rows are never attached to it.
    parent = new FrameLayout(activity);
  }

  @Test
  public void placeholderRowIsProgressThenEmptyThenErrorWithRetry() throws Exception {
    NewsAdapter adapter = new NewsAdapter(activity, ArtistId.SKRILLEX);
    adapter.showProgress();
    // While progress shows, the progress row is the adapter's only item.
    assertEquals(1, adapter.getItemCount());
    assertTrue(((FrameLayout) row(adapter, 0).itemView).getChildAt(0) instanceof ProgressBar);
    adapter.hideProgress();
    // Hiding progress and then setting an empty list turns the single row into the empty-state
    // text.
    adapter.setItems(Collections.<Campaign>emptyList());
    assertEquals("No news yet.", ((TextView) row(adapter, 0).itemView).getText().toString());

    // Replaces the empty-state row with an error row that names the artist and carries a retry
    // button.
    adapter.addEmptyItem();
    View error = row(adapter, 0).itemView;
    assertEquals("Could not load news for Skrillex.",
        ((TextView) error.findViewById(R.id.error_text)).getText().toString());
    final int[] retries = {0};
    // With no listener set, this click is ignored and does not throw. The listener is read at
    // click time, so setting it after binding still reaches this button; a count of 1 shows the
    // first click counted nothing.
    error.findViewById(R.id.retry_button).performClick();
    adapter.setListener(() -> retries[0]++);
    error.findViewById(R.id.retry_button).performClick();
    assertEquals(1, retries[0]);
  }

  @Test
  public void skrillexGetsArticleRowsAndTheOthersImageRowsWithShare() throws Exception {
    Campaign campaign = campaign("\"title\": \"T\", \"message\": \"M\", " + IMAGES
        + ", \"media\": [" + LINK + ", " + EMBED + "]");
    RecyclerView.ViewHolder article = row(new NewsAdapter(activity, ArtistId.SKRILLEX), campaign);
    assertTrue(article instanceof ArticleViewHolder);
    // The carousel holds one indicator per image, and media_container holds one child for each of
    // the Link and Embed entries.
    Carousel carousel = (Carousel) article.itemView.findViewById(R.id.image_carousel);
    assertEquals(View.VISIBLE, carousel.getVisibility());
    assertEquals(2, ((LinearLayout) carousel.findViewById(R.id.indicator_container)).getChildCount());
    assertEquals(2, ((LinearLayout) article.itemView.findViewById(R.id.media_container)).getChildCount());

    for (ArtistId artist : new ArtistId[] {ArtistId.JEFF_KOONS, ArtistId.ARTIST3}) {
      // For the other artists the Link goes into link_container and the Embed into
      // media_container, one child each. The share button shows because the campaign has images.
      RecyclerView.ViewHolder media = row(new NewsAdapter(activity, artist), campaign);
      assertTrue(media instanceof MediaViewHolder);
      assertEquals(1, ((LinearLayout) media.itemView.findViewById(R.id.link_container)).getChildCount());
      assertEquals(1, ((LinearLayout) media.itemView.findViewById(R.id.media_container)).getChildCount());
      assertEquals(View.VISIBLE, media.itemView.findViewById(R.id.shareImageButton).getVisibility());
    }
  }

  @Test
  public void itemsWithoutImageShareTheirText() throws Exception {
    NewsAdapter adapter = new NewsAdapter(activity, ArtistId.JEFF_KOONS);
    // Text-only share is the title, the message and the link's url, one per line.
    assertEquals("T\nM\nhttp://127.0.0.1:1/news.html",
        share(adapter, "\"title\": \"T\", \"message\": \"M\", \"media\": [" + LINK + "]"));
    // Embedded media: the last src of the first media item.
    assertEquals("T\nM\nhttp://127.0.0.1:1/b",
        share(adapter, "\"title\": \"T\", \"message\": \"M\", \"media\": [" + EMBED + "]"));

    // Nothing to share: no button.
    RecyclerView.ViewHolder holder = row(adapter, campaign("\"title\": \"T\", \"message\": \"M\""));
    // With no image and no media there is nothing to share, so the button is GONE.
    assertEquals(View.GONE, holder.itemView.findViewById(R.id.shareImageButton).getVisibility());

    // The row recycled for an item with no title or message shows none of the last one's.
    adapter.setItems(Collections.singletonList(campaign("")));
    // campaign("") parses "{}", an item with no fields. Binding it into the same holder must hide
    // the header and description that the earlier bind showed.
    adapter.onBindViewHolder(holder, 0);
    assertEquals(View.GONE, holder.itemView.findViewById(R.id.artistImageHeader).getVisibility());
    assertEquals(View.GONE, holder.itemView.findViewById(R.id.artistImageDescription).getVisibility());
  }

  private String share(NewsAdapter adapter, String json) throws Exception {
    View row = row(adapter, campaign(json)).itemView;
    row.findViewById(R.id.shareImageButton).performClick();
    // The click must start a chooser wrapping a plain-text ACTION_SEND with no stream. The null on
    // the second poll proves that exactly one activity was started.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/plain", send.getType());
    assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    assertNull(shadowOf(activity).getNextStartedActivity());
    return send.getStringExtra(Intent.EXTRA_TEXT);
  }

  private static Campaign campaign(String fields) throws Exception {
    // The fields are wrapped in braces, so "" gives the empty object.
    return new Campaign(new JSONObject("{" + fields + "}"));
  }

  /** The row the adapter makes and binds for position 0 of the given campaign. */
  private RecyclerView.ViewHolder row(NewsAdapter adapter, Campaign campaign) {
    // Replaces all items, so the campaign always sits at position 0.
    adapter.setItems(Collections.singletonList(campaign));
    return row(adapter, 0);
  }

  private RecyclerView.ViewHolder row(NewsAdapter adapter, int position) {
    // The view type at the position picks the holder class, and the bind then fills it.
    RecyclerView.ViewHolder holder =
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
    adapter.onBindViewHolder(holder, position);
    return holder;
  }
}
