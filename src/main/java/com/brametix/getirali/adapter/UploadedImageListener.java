/*
 * Callback reporting that the image at a list position has finished uploading.
 */
package com.brametix.getirali.adapter;

public interface UploadedImageListener {
    void imageUploaded(int position);
}
