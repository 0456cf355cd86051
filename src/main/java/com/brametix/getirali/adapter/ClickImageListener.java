package com.brametix.getirali.adapter;

import android.graphics.RectF;

public abstract interface ClickImageListener
{
  public abstract void AddSelectedImage(String guid, String imagePath, String thumbnailUrl, int width, int height, RectF cropRect);
  
  public abstract void AddSelectedImageURL(String guid, String imageUrl, String thumbnailUrl);
  
  /**
   * Unlike AddSelectedImage, this also carries rotation, count and the crop flag for an already
   * selected guid.
   */
  public abstract void ChangeSelectedImage(String guid, String imagePath, String thumbnailUrl, int width, int height, RectF cropRect, int rotation, int count, boolean isCropped);
  
  public abstract void DeleteSelectedImage(String guid);
  
  public abstract void ImageLongClick(String guid, boolean isCropped);
}
