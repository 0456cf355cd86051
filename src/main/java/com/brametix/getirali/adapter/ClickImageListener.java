package com.brametix.getirali.adapter;

import android.graphics.RectF;

public abstract interface ClickImageListener
{
  public abstract void AddSelectedImage(String guid, String imagePath, String thumbnailUrl, int isCroped, int isCompleted, RectF cropRect);
  
  public abstract void AddSelectedImageURL(String guid, String imageUrl, String thumbnailUrl);
  
  /**
   * Unlike AddSelectedImage, this also carries album, rotation and the portrait flag, for the
   * already selected image at imagePath, which takes guid as its new key.
   */
  public abstract void ChangeSelectedImage(String imagePath, String guid, String albumGUID, int isCroped, int isCompleted, RectF cropRect, int albumID, int rotateDegree, boolean isPortrait);
  
  public abstract void DeleteSelectedImage(String guid);
  
  public abstract void ImageLongClick(String guid, boolean isCropped);
}
