/*
 * Stateless base type extended by Campaign, EmptyItem and TextItem.
 */
package com.google.android.apps.live_case.model;

public class Item {
  
  public Item() {
  }
}
