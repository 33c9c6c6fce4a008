/*
 * Checks how Campaign reads its JSON: pubDate as a UTC instant to the second, absent or empty
 * fields as null, and any other date form as a ParseException from the constructor.
 */
package com.google.android.apps.live_case.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.ParseException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

  @Test
  public void pubDateIsReadAsUtcToTheSecond() throws Exception {
    // 2026-12-02T10:00:00Z
    assertEquals(1796205600000L,
        new Campaign(new JSONObject("{\"pubDate\": \"2026-12-02T10:00:00Z\"}")).getPubDate().getTime());
    Campaign undated = new Campaign(new JSONObject("{\"title\": \"t\", \"images\": [], \"media\": []}"));
    assertNull(undated.getPubDate());
    // Empty images and media arrays give null, not empty lists.
    assertNull(undated.getImages());
    assertNull(undated.getMedia());
    // Fractional seconds and a bare date both throw; fail(date) names the one that parsed.
    for (String date : new String[] {"2026-12-02T10:00:00.000Z", "2026-12-02"}) {
      try {
        new Campaign(new JSONObject("{\"pubDate\": \"" + date + "\"}"));
        fail(date);
      } catch (ParseException expected) {
      }
    }
  }
}
