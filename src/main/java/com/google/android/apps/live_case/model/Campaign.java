/*
 * Builds a read-only campaign record from one JSON object. Text fields are read leniently, so
 * missing keys give empty strings. Image and media arrays become ImageData and MediaData lists,
 * and timestamp strings are parsed as UTC. Absent or empty arrays and date strings leave the
 * matching field null. A malformed date, or an array element that is not an object, makes the
 * constructor throw.
 */
package com.google.android.apps.live_case.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign extends Item {
  private final String message;
  private final String title;
  private final String state;
  private final String scheduledPushId;
  private final String notificationId;
  private final String campaignId;
  private List<ImageData> images;
  private List<MediaData> media;
  private Date pubDate;
  private Date dateCreated;
  private Date dateUpdated;

  public Campaign(JSONObject json) throws ParseException, JSONException {
    // The pattern matches 'Z' as a literal rather than as a zone, so setting UTC on the next line
    // is what makes parsed times UTC instead of the device's default zone.
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

    message = json.optString("message");
    campaignId = json.optString("campaignId");
    title = json.optString("title");
    state = json.optString("state");
    scheduledPushId = json.optString("scheduledPushId");
    // The notification id is taken from the JSON key "id", not a key of its own name.
    notificationId = json.optString("id");

    JSONArray imgsData = json.optJSONArray("images");
    // Lists are created only when the array has at least one element, so getImages and getMedia
    // return null rather than an empty list otherwise.
    if (imgsData != null && imgsData.length() > 0) {
      images = new ArrayList<ImageData>();
      for (int i = 0; i < imgsData.length(); i++) {
        JSONObject imgInfo = imgsData.getJSONObject(i);
        images.add(new ImageData(imgInfo));
      }
    }

    JSONArray mediaData = json.optJSONArray("media");
    if (mediaData != null && mediaData.length() > 0) {
      media = new ArrayList<MediaData>();
      for (int i = 0; i < mediaData.length(); i++) {
        JSONObject mediaInfo = mediaData.getJSONObject(i);
        this.media.add(new MediaData(mediaInfo));
      }
    }

    String strPubDate = json.optString("pubDate");
    if (strPubDate != null && !strPubDate.isEmpty()) {
      pubDate = fmt.parse(strPubDate);
    }

    String strDateCreated = json.optString("dateCreated");
    if (strDateCreated != null && !strDateCreated.isEmpty()) {
      dateCreated = fmt.parse(strDateCreated);
    }

    String strDateUpdated = json.optString("dateUpdated");
    if (strDateUpdated != null && !strDateUpdated.isEmpty()) {
      dateUpdated = fmt.parse(strDateUpdated);
    }
  }
  
  public String getMessage() {
    return message;
  }

  public Date getPubDate() {
    return pubDate;
  }

  public String getTitle() {
    return title;
  }

  public List<ImageData> getImages() {
    return images;
  }

  public List<MediaData> getMedia() {
    return media;
  }
}
