/*
 * Mutable bean describing one cover image: its path and identifiers, whether the user chose or
 * cropped it, a crop type code, two crop rectangles and two rotation angles. It holds no logic,
 * and each accessor reads or writes one field directly with no validation, so values come back
 * exactly as callers set them.
 */
package com.brametix.getirali.models;

import android.graphics.RectF;

public class Cover {
    private String path;
    private String uuid;
    private String guid;
    private boolean ChosenByTheUser;
    private boolean CroppedByTheUser;


    /**
     * Plain int with no range check, so any code a caller stores is kept as is.
     */
    private int isCroppedType;
    /**
     * Both RectF fields are stored by reference, so a caller that later changes the RectF it
     * passed in also changes this Cover.
     */
    private RectF cropPosition;
    private RectF orjCrop;
    /**
     * Each of the two angles has its own setter and getter, and nothing here ties one to the
     * other.
     */
    private double rotateDegree; //döndürme derecesi
    private double coverRotateDegree; //döndürme derecesi

    public int getIsCroppedType() {
        return isCroppedType;
    }

    public void setIsCroppedType(int isCroppedType) {
        this.isCroppedType = isCroppedType;
    }

    public RectF getOrjCrop() {
        return orjCrop;
    }

    public void setOrjCrop(RectF orjCrop) {
        this.orjCrop = orjCrop;
    }

    public boolean isCroppedByTheUser() {
        return CroppedByTheUser;
    }

    public void setCroppedByTheUser(boolean croppedByTheUser) {
        CroppedByTheUser = croppedByTheUser;
    }

    public boolean isChosenByTheUser() {
        return ChosenByTheUser;
    }

    public void setChosenByTheUser(boolean chosenByTheUser) {
        ChosenByTheUser = chosenByTheUser;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public RectF getCropPosition() {
        return cropPosition;
    }

    public void setCropPosition(RectF cropPosition) {
        this.cropPosition = cropPosition;
    }

    public double getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(double rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public double getCoverRotateDegree() {
        return coverRotateDegree;
    }

    public void setCoverRotateDegree(double coverRotateDegree) {
        this.coverRotateDegree = coverRotateDegree;
    }
}
