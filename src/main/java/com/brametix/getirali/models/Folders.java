package com.brametix.getirali.models;

/**
 * One folder of phone photos: its ID (its index in the folder list), its directory path and the
 * path of the first photo found in it, which serves as its cover.
 */
public class Folders {
    private int folderID;
    private String folderName;
    private String firstPath;

    public int getFolderID() {
        return folderID;
    }

    public void setFolderID(int folderID) {
        this.folderID = folderID;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }
}
