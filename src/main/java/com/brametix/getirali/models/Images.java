/*
 * Mutable record of one image entry. It holds numeric and string identifiers, file and thumbnail
 * locations, pixel size and size in KB, several int and boolean state flags, and a crop rectangle.
 * Each accessor reads or writes a single field with no validation, so values arrive exactly as
 * callers set them.
 */
package com.brametix.getirali.models;

import android.graphics.RectF;

public class Images {
    /**
     * Several fields share one declaration. Int fields start at 0 and String fields at null until
     * a setter runs.
     */
    private int ID, albumID;
    private String guid, invoice, imagePath, modelName,albumGUID;
    /**
     * isCompleted and isCroped are ints rather than booleans, so callers may store values other
     * than 0 and 1, and the getters return whatever was set.
     */
    private int folderID, count, height, width, isCompleted, rotateDegree, isCroped, type;

    private int sizeInKB;

    /**
     * Stored by reference, so later changes to the RectF passed to setCropRect show up here.
     */
    private RectF cropRect;
    private String dynamicID;
    private boolean selectedForCover;
    private boolean isPortrait;
    private String thumbnailUrl;

    /**
     * isUploaded and isUploading are independent flags written by separate setters, and nothing in
     * this class keeps them consistent with each other.
     */
    private boolean isUploaded;
    private String uuid;

    private boolean isUploading =false;

    private boolean isAutoCrop =false;

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSelectedForCover() {
        return selectedForCover;
    }

    public void setSelectedForCover(boolean selectedForCover) {
        this.selectedForCover = selectedForCover;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * isSelected() and getSelected() both return the same field declared just below, so either
     * name reads one selection state.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Declared after its getter. Java field order does not affect access, and the field defaults
     * to false.
     */
    private boolean isSelected;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAlbumGUID() {
        return albumGUID;
    }

    public void setAlbumGUID(String albumGUID) {
        this.albumGUID = albumGUID;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSizeInKB(int sizeInKB) {
        this.sizeInKB = sizeInKB;
    }

    public void setIsCroped(int isCroped) {
        this.isCroped = isCroped;
    }

    /**
     * Rotation is an int here, while Cover stores its angles as doubles, so moving a value between
     * the two needs an explicit conversion.
     */
    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setDynamicID(String dynamicID) {
        this.dynamicID = dynamicID;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }


    public String getGuid() {
        return guid;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public int getCount() {
        return count;
    }

    /**
     * Formats count with String.valueOf: count 12 yields "12", and a count never set yields "0".
     */
    public String getCountString() {
        return String.valueOf(count);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDynamicID() {
        return dynamicID;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public int getFolderID() {
        return folderID;
    }

    public void setFolderID(int folderID) {
        this.folderID = folderID;
    }

    public String getInvoice() {
        return invoice;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public int getIsCroped() {
        return isCroped;
    }

    public int getSizeInKB() {
        return sizeInKB;
    }

    public int getAlbumID() {
        return albumID;
    }

    public void setAlbumID(int albumID) {
        this.albumID = albumID;
    }
}
