/*
 * Robolectric tests of AboutPartnerActivity against a ContentServer on port 8765 that serves files
 * under a folder. setUp resets Glide's process-wide state, reports NFC present, and stores the
 * confirmation and onboarding flags for three artists plus the NFC-start flag. tearDown stops any
 * server a test has started. Tests read the screen by laying out the RecyclerView and collecting
 * its visible texts. They poll the main looper until an expected text appears or a bounded wait
 * runs out.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.artists.jeffkoons.nfc.JeffKoonsNfc;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.network.VolleyHelper;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.FlowPreferences;

import contentserver.ContentServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news feed of an artist, fetched from the content server stand-in, and sharing an item. */
@RunWith(RobolectricTestRunner.class)
public class AboutPartnerActivityTest {

  /**
   * A fresh folder for each test, used as the server root when a test writes its own feeds.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Null until a test starts a server, and some tests start it only partway through, so tearDown
   * checks it.
   */
  private ContentServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Glide, its disk cache and its request manager for the app are made once per process, for
    // the first app Glide sees (its cache folder): here each test has an app of its own.
    Method tearDown = Glide.class.getDeclaredMethod("tearDown");
    tearDown.setAccessible(true);
    tearDown.invoke(null);
    // DiskLruCacheWrapper keeps a static instance tied to the first cache folder. Nulling it makes
    // Glide open this app's cache folder next time.
    clear(DiskLruCacheWrapper.class, "wrapper", null);
    // The application request manager lives on the shared retriever from get(), so the field is
    // cleared on that instance.
    clear(RequestManagerRetriever.class, "applicationManager", RequestManagerRetriever.get());
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    // All three artists the tests open get both flags.
    for (ArtistId artist : new ArtistId[] {ArtistId.SKRILLEX, ArtistId.JEFF_KOONS, ArtistId.ARTIST3}) {
      CaseConfirmationPrefs.markConfirmed(app, artist);
      ArtistPreferences.setPrefFlag(app, artist, app.getString(R.string.onboarding_complete), true);
    }
    FlowPreferences.setAppInitialisedFromNfc(app);
  }

  @After
  public void tearDown() {
    if (server != null) {
      server.stop();
    }
  }

  @Test
  public void koonsCollectionShowsTheArtistsNewsNewestFirstAndSharesAnItemWithItsImage()
      throws Exception {
    // The port matches the host the app requests, as the asserted URL shows.
    server = ContentServer.start(8765, new File("stubs/content"));
    List<String> requests = new ArrayList<>();
    // getHeaders declares AuthFailureError, which the listener cannot throw, so it is rethrown as
    // an AssertionError.
    RequestQueue.RequestEventListener queued = (request, event) -> {
      try {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
          requests.add(request.getUrl() + " " + request.getHeaders());
        }
      } catch (AuthFailureError e) {
        throw new AssertionError(e);
      }
    };
    RequestQueue queue = VolleyHelper.getInstance(app).getRequestQueue();
    queue.addRequestEventListener(queued);
    JeffKoonsNfc.openKoonsCollection(app);
    // Robolectric records started activities without launching them, so the test builds the
    // activity from the recorded intent itself.
    Intent started = shadowOf(app).getNextStartedActivity();
    AboutPartnerActivity activity = Robolectric.buildActivity(AboutPartnerActivity.class, started).setup().get();
    // The listener is removed once setup finishes, so only the requests queued while the activity
    // started are compared.
    queue.removeRequestEventListener(queued);
    // Exactly one request is expected. It names the artist both in the campaign parameter and in
    // the X-Artist-Id header.
    assertEquals("[http://127.0.0.1:8765/api/news?format=json&campaign=jeff_koons {X-Artist-Id=jeff_koons}]",
        requests.toString());
    RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

    // The sample lists the older item first.
    List<String> texts = waitForText(list, "Jeff Koons video");
    assertEquals("About Jeff Koons", activity.getSupportActionBar().getTitle());
    // The news title at index 0 shows the list was sorted rather than kept in the sample's order.
    assertEquals(0, texts.indexOf("Jeff Koons news"));
    assertTrue(texts.indexOf("Read more") < texts.indexOf("Jeff Koons video"));
    // No item from another artist's feed appears.
    assertFalse(texts.toString().contains("Skrillex"));
    // Exactly one view in the list is a WebView.
    assertEquals(1, count(list, WebView.class));

    find(list, "Share").performClick();
    // The chooser starts only after asynchronous work, so the test polls for it.
    waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/*", send.getType());
    // The shared text is the title, the description and the Read more link, separated by blank
    // lines.
    assertEquals("Jeff Koons news\n\nA sample news item.\n\nRead more http://127.0.0.1:8765/site/news.html",
        send.getStringExtra(Intent.EXTRA_TEXT));
    Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.google.android.apps.live_case.artist3.fileprovider", image.getAuthority());
    assertTrue(image.getPath(), image.getPath().endsWith(".png"));
    // It names the downloaded image in Glide's cache folder, which file_paths shares.
    assertEquals("shared_images", image.getPathSegments().get(0));
    // The last path segment is the cache file's name. Comparing its bytes with the served PNG
    // proves the shared file is the downloaded image.
    File shared = new File(app.getCacheDir(), "image_manager_disk_cache/" + image.getLastPathSegment());
    assertArrayEquals(Files.readAllBytes(new File("stubs/content/images/news/jeff_koons.png").toPath()),
        Files.readAllBytes(shared.toPath()));
  }

  @Test
  public void serverDownShowsTheErrorRowWhoseRetryLoadsTheNews() throws Exception {
    // No server is running yet, so this first load fails.
    RecyclerView list = start(ArtistId.SKRILLEX);
    waitForText(list, "Could not load news for Skrillex.");

    server = ContentServer.start(8765, new File("stubs/content"));
    // Retry requests the news again, now that the server is up.
    find(list, "Retry").performClick();
    List<String> texts = waitForText(list, "Skrillex video");
    assertTrue(texts.indexOf("Skrillex news") < texts.indexOf("Skrillex video"));
    // After a successful load the error row, with its Retry button, is gone.
    assertFalse(texts.contains("Retry"));
  }

  @Test
  public void errorAnswersAndBadFeedsShowTheErrorRowAndAnEmptyFeedTheEmptyRow() throws Exception {
    // One item with fractional seconds spoils the whole feed; no file at all is a 404.
    write("skrillex.json", "[{\"title\": \"Good\", \"pubDate\": \"2026-12-02T10:00:00Z\"},"
        + " {\"title\": \"Bad\", \"pubDate\": \"2026-12-02T10:00:00.000Z\"}]");
    // An empty array is a valid feed with no items. It shows the empty row, not the error row.
    write("artist3.json", "[]");
    server = ContentServer.start(8765, folder.getRoot());

    // Good is absent, so the items that did parse are dropped along with the bad one.
    List<String> texts = waitForText(start(ArtistId.SKRILLEX), "Could not load news for Skrillex.");
    assertFalse(texts.contains("Good"));
    waitForText(start(ArtistId.JEFF_KOONS), "Could not load news for Jeff Koons.");
    texts = waitForText(start(ArtistId.ARTIST3), "No news yet.");
    assertFalse(texts.contains("Retry"));
  }

  /**
   * With a null owner this sets a static field; otherwise it sets owner's instance field.
   * setAccessible lifts private access.
   */
  private static void clear(Class<?> type, String field, Object owner) throws Exception {
    Field f = type.getDeclaredField(field);
    f.setAccessible(true);
    f.set(owner, null);
  }

  /** Starts the news of an artist as BaseArtistActivity.startAboutPartner does. */
  private RecyclerView start(ArtistId artist) {
    // caseOrdinal selects the artist by its enum ordinal.
    Intent intent = new Intent(app, AboutPartnerActivity.class).putExtra("caseOrdinal", artist.ordinal());
    return (RecyclerView) Robolectric.buildActivity(AboutPartnerActivity.class, intent).setup().get()
        .findViewById(R.id.recyclerView);
  }

  private void write(String campaign, String json) throws Exception {
    // The server answers a news request with the file named after its campaign, so a campaign with
    // no file gets a 404.
    File news = new File(folder.getRoot(), "api/news/" + campaign);
    news.getParentFile().mkdirs();
    Files.write(news.toPath(), json.getBytes(StandardCharsets.UTF_8));
  }

  /** Volley answers on its own threads and delivers on the main looper: let it run, bounded. */
  private static void waitUntil(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds of a 20 ms sleep, about 10 seconds plus idling, before the final check
    // fails the test.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      // Sleeping gives Volley's threads time to post responses to the main looper.
      Thread.sleep(20);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  private static List<String> waitForText(RecyclerView list, String expected) throws Exception {
    List<String> texts = new ArrayList<>();
    waitUntil(() -> {
      // Each poll measures and lays out the list at a fixed 1080 by 4000 size, so RecyclerView
      // binds the rows that fit before the texts are read.
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 4000);
      // Cleared each round, so the returned list is the last snapshot, the one that contained
      // expected.
      texts.clear();
      collect(list, texts);
      return texts.contains(expected);
    });
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // Only this view's own visibility is checked. The recursion stops at any invisible parent, so
    // views under it are excluded as well.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  private static View find(View view, String text) {
    // contentEquals compares against any CharSequence, including styled text, without converting
    // it first.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    // Searches depth first and returns the first match in child order, or null when no view shows
    // exactly that text.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static int count(View view, Class<?> type) {
    // Counts the view itself as well as all of its descendants.
    int n = type.isInstance(view) ? 1 : 0;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      n += count(((ViewGroup) view).getChildAt(i), type);
    }
    return n;
  }
}
