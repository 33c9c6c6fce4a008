/*
 * Immutable description of an action entry: name, summary, icon resource, header string resource,
 * display type, optional message and analytics label resource. All are fixed at construction and
 * read through getters.
 */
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
  private int iconRes = -1;
  private ActionType type = ActionType.STANDARD_TYPE;
  private int actionTypeRes;
  private String message;
  private int analyticsLabelRes;

  /**
   * Overrides the STANDARD_TYPE field default with FLAT_TYPE and the NFC header. Icon stays -1
   * and message null.
   */
  public AppAction() {
    type = ActionType.FLAT_TYPE;
    actionTypeRes = R.string.nfc_action_type_header;
  }

  /**
   * Stores every argument as given, without checks; passing null for name or summary replaces the
   * empty-string field defaults.
   */
  public AppAction(String name, String summary, int iconRes, int actionTypeRes, ActionType type, String message, int analyticsLabelRes) {

    this.name = name;
    this.summary = summary;
    this.iconRes = iconRes;
    this.type = type;
    this.actionTypeRes = actionTypeRes;
    this.message = message;
    this.analyticsLabelRes = analyticsLabelRes;
  }

  public String getName() {
    return name;
  }

  public String getSummary() {
    return summary;
  }

  public int getIconRes() {
    return iconRes;
  }

  public ActionType getType() {
    return type;
  }

  public int getActionTypeRes() {
    return actionTypeRes;
  }

  public String getMessage() {
    return message;
  }

  public int getAnalyticsLabelRes() {
    return analyticsLabelRes;
  }
}
