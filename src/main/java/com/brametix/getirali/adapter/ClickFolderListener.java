package com.brametix.getirali.adapter;

public abstract interface ClickFolderListener
{
  /**
   * Receives the folder ID of the tapped card, not its adapter position.
   */
  public abstract void ClickFolder(int position);
}
