/*
 * Reads a media entry's content, title, type and url from a JSON object, with missing keys giving
 * empty strings.
 */
package com.google.android.apps.live_case.model;

import org.json.JSONObject;

public class MediaData {
  private final String content;
  private final String title;
  private final String type;
  private final String url;

  public MediaData(JSONObject json) {
    content = json.optString("content");
    title = json.optString("title");
    type = json.optString("type");
    url = json.optString("url");
  }

  public String getContent() {
    return content;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  /**
   * The match is exact and case-sensitive, so "link" or a missing type returns false.
   */
  public boolean isLink() {
    return "Link".equals(type);
  }
}
