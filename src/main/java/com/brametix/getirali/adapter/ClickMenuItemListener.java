/*
 * Callback reporting a chosen menu item's position, title, checked state, value and enabled flag.
 */
package com.brametix.getirali.adapter;

public abstract interface ClickMenuItemListener
{
  public abstract void SelectedItem(int position, String title, boolean checked, String value, boolean enabled);
}
