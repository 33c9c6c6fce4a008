package com.google.android.apps.live_case.model;

import com.google.android.apps.live_case.R;

public class AppAction {

  public static enum ActionType {
    APP_ACTION_TYPE,
    STANDARD_TYPE,
    FLAT_TYPE
  }

  private String name = "";
  private String summary = "";
  private int priority = -1;
  private ActionType type = ActionType.STANDARD_TYPE;
  private int headerRes;
  private String payload;
  private int flags;

  /**
   * Overrides the STANDARD_TYPE field default with FLAT_TYPE and the NFC header. Priority stays -1
   * and payload null.
   */
  public AppAction() {
    type = ActionType.FLAT_TYPE;
    headerRes = R.string.nfc_action_type_header;
  }

  /**
   * Values are stored as given; name and summary can become null here.
   */
  public AppAction(String name, String summary, int priority, int headerRes, ActionType type, String payload, int flags) {

    this.name = name;
    this.summary = summary;
    this.priority = priority;
    this.type = type;
    this.headerRes = headerRes;
    this.payload = payload;
    this.flags = flags;
  }

  public String getName() {
    return name;
  }

  public String getSummary() {
    return summary;
  }

  public int getPriority() {
    return priority;
  }

  public ActionType getType() {
    return type;
  }

  public int getHeaderRes() {
    return headerRes;
  }

  public String getPayload() {
    return payload;
  }

  public int getFlags() {
    return flags;
  }
}
