/*
 * Reads an image entry's name, url, alt and text from a JSON object, with missing keys giving
 * empty strings; only name and url have getters.
 */
package com.google.android.apps.live_case.model;

import org.json.JSONObject;

public class ImageData {
  private final String name;
  private final String url;
  private final String text;
  private final String alt;
  
  public ImageData(JSONObject json) {
    name = json.optString("name");
    url = json.optString("url");
    alt = json.optString("alt");
    text = json.optString("text");
  }
  
  public String getName() {
    return name;
  }
  
  public String getUrl() {
    return url;
  }
}
