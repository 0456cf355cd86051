/*
 * Mutable bean for one menu entry: icon text, guid, display name, url, image url and a native
 * flag. Each is exposed through plain getters and setters with no checks.
 */
package com.brametix.getirali.models;

public class Menu {
    private String iconText;
    private String guid;
    private String menuName;
    private String url;
    private boolean isNative;
    private String imageUrl;


    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * isNative() and getNative() return the same field, and setNative writes it.
     */
    public boolean isNative() {
        return isNative;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getUrl() {
        return url;
    }

    public boolean getNative() {
        return isNative;
    }

}
