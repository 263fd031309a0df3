/*
 * Holds a location entry with a partner id, name, logo index, image URL, web link and a zaldatia
 * amount, all as plain stored values. Unlike YOnlineLocation, the image URL here is read straight
 * from the data, and nothing is derived through Helper. Missing keys leave the initializers, and
 * unknown keys are ignored.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YPromotionAndOnlineLocation implements Serializable {
    private int locationId = -1;
    private int partnerId = -1;
    private String locationName = "";
    private int logoIndex = 1;
    /**
     * Text as received; it stays the empty string, not a computed path, when the key is absent.
     */
    private String imageUrl = "";
    private String webLink = "";
    private int zaldatia = 0;

    public YPromotionAndOnlineLocation() {
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getLogoIndex() {
        return logoIndex;
    }

    public void setLogoIndex(int logoIndex) {
        this.logoIndex = logoIndex;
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

    public int getZaldatia() {
        return zaldatia;
    }

    public void setZaldatia(int zaldatia) {
        this.zaldatia = zaldatia;
    }
}
