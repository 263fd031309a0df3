package com.zaldatia.obj;

/**
 * One page of the how-to gallery: image and icon are drawable resource ids.
 */
public class YHowToView {

    private int image;
    private int icon;
    private String header;
    private String content;

    public YHowToView(int image, int icon, String header, String content) {
        this.image = image;
        this.icon = icon;
        this.header = header;
        this.content = content;
    }

    public int getImage() {
        return image;
    }

    public int getIcon() {
        return icon;
    }

    public String getHeader() {
        return header;
    }

    public String getContent() {
        return content;
    }
}
