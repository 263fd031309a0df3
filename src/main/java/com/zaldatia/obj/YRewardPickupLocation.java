/*
 * Describes a place where a reward can be collected, pairing rewardId with locationId and
 * partnerId and adding address text, shop hours and a logo index. It carries YLocation's address
 * fields without coordinates or nested lists. getImageUrl makes the same
 * Helper.getLocationImagePath call on the same partnerId and logoIndex fields as YLocation, so
 * equal values give equal URLs.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldatia.util.Helper;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YRewardPickupLocation implements Serializable {
    /**
     * -1 stays when the JSON lacks rewardId; the value is stored on its own and is not taken from
     * any enclosing YReward.
     */
    private int rewardId = -1;
    private int locationId = -1;
    private int partnerId = -1;
    private String locationName = "";
    private String street = "";
    private String zip = "";
    private String city = "";
    private String additionalText = "";
    private String shopHours = "";
    private int logoIndex = 1;

    public YRewardPickupLocation() {

    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public String getShopHours() {
        return shopHours;
    }

    public void setShopHours(String shopHours) {
        this.shopHours = shopHours;
    }

    public int getLogoIndex() {
        return logoIndex;
    }

    public void setLogoIndex(int logoIndex) {
        this.logoIndex = logoIndex;
    }

    /**
     * Recomputed on each call; with partnerId unset and logoIndex at its default, the helper
     * receives -1 and 1.
     */
    public String getImageUrl() {
        return Helper.getLocationImagePath(partnerId, logoIndex);
    }
}
