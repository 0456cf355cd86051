package com.brametix.getirali.adapter;

public abstract interface ClickFolderListener
{
  /**
   * Receives the folder ID of the tapped card.
   */
  public abstract void ClickFolder(int folderId);
}
