/*
 * Represents an online location with a name, a zaldatiaForVisit value, logo and image indexes, a
 * stored image link and a numeric error code. Two URLs are derived rather than stored. getImageUrl
 * calls Helper.getOnlineLocationImagePath with partnerId and imageIndex, and getLogoUrl calls
 * Helper.getLocationImagePath with partnerId and logoIndex, the same call YLocation makes.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldatia.util.Helper;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YOnlineLocation implements Serializable {
    private int locationId = -1;
    private int partnerId = -1;
    private String locationName = "";
    private int zaldatiaForVisit = 0;
    /**
     * This defaults to 1 while imageIndex defaults to 0, so the two derived URLs start from
     * different indexes when neither key is present.
     */
    private int logoIndex = 1;
    private int imageIndex = 0;
    /**
     * Kept as received and separate from getImageUrl, which builds its result from the indexes and
     * never reads this field.
     */
    private String imageLink = "";
    private int errorMessage = 0;

    public YOnlineLocation() {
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

    public int getZaldatiaForVisit() {
        return zaldatiaForVisit;
    }

    public void setZaldatiaForVisit(int zaldatiaForVisit) {
        this.zaldatiaForVisit = zaldatiaForVisit;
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

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Recomputed on each call from partnerId and imageIndex; with nothing set, the helper gets -1
     * and 0.
     */
    public String getImageUrl() {
        return Helper.getOnlineLocationImagePath(partnerId, imageIndex);
    }

    public String getLogoUrl() {
        return Helper.getLocationImagePath(partnerId, logoIndex);
    }
}
