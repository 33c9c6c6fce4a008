/*
 * Item subclass holding a text value, read through getText.
 */
package com.google.android.apps.live_case.model;

public class TextItem extends Item {
  private String text;
  
  public TextItem() {
    
  }
  
  public String getText() {
    return text;
  }
}
