/*
 * Mutable holder for an app's name, description and icon, each set after no-argument construction;
 * name and description start empty and the icon starts null.
 */
package com.google.android.apps.live_case.model;

import android.graphics.drawable.Drawable;

/**
 * Represents an app with a name, description and icon.
 */
public class AppItem {
  private String name = "";
  private String description = "";
  private Drawable icon = null;
  private boolean enabled = false;
  
  public AppItem() {
    
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public Drawable getIcon() {
    return icon;
  }
  
  public void setIcon(Drawable icon) {
    this.icon = icon;
  }
  
  public String getDescription() {
    return description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Uses the name as the text form, so an unset item prints as an empty string.
   */
  public String toString() {
    return name;
  }
}
