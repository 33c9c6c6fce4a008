/*
 * Item subclass with no data; only its type tells it apart from other items.
 */
package com.google.android.apps.live_case.model;

public class EmptyItem extends Item {
  
  public EmptyItem() {
  }
}
