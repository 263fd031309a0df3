package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A promotion banner of the dashboard gallery. pos is set by the client in list order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YPromotion implements Serializable {

    private String imageUrl = "";
    private String webLink = "";
    private int pos = 0;

    public YPromotion() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

}
