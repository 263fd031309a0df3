/*
 * Holds one location as read from JSON: address text, coordinates as strings, shop hours and four
 * nested lists of beacons, products, campaigns and lookbooks. Jackson fills it through the
 * no-argument constructor and the setters, so any key the JSON omits keeps its field initializer,
 * and extra keys are skipped. Two values are computed rather than stored. getImageUrl passes
 * partnerId and logoIndex to Helper.getLocationImagePath, and hasCheckin tests zaldatiaForCheckIn.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldatia.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YLocation implements Serializable {
    /**
     * -1 remains when the JSON has no locationId key.
     */
    private int locationId = -1;
    private int partnerId = -1;
    /**
     * Read by hasCheckin, so with the default 0 a location without this key reports no check-in.
     */
    private int zaldatiaForCheckIn = 0;
    private String locationName = "";
    private String street = "";
    private String zip = "";
    private String city = "";
    private String additionalText = "";
    /**
     * Coordinates are kept as text exactly as received, and any numeric use needs parsing
     * elsewhere. The default empty string makes Double.parseDouble throw NumberFormatException.
     */
    private String longitude = "";
    private String latitude = "";
    private String shopHours = "";
    /**
     * Combined with partnerId in getImageUrl; it defaults to 1, not 0, when the key is absent.
     */
    private int logoIndex = 1;
    private int distance = 0;
    /**
     * Like receiptUpload below, this defaults to 1 and is stored with no range check.
     */
    private int checkinFrequence = 1;
    private int receiptUpload = 1;
    private String link = "";

    /**
     * The annotation binds the JSON key beaconList to this private field. The empty-list
     * initializer means a missing key yields an empty list, but an explicit null in the JSON or
     * passed to the setter replaces it.
     */
    @JsonProperty("beaconList")
    private List<YBeacon> beaconList = new ArrayList<>();

    @JsonProperty("productList")
    private List<YProduct> productList = new ArrayList<>();

    @JsonProperty("campaignList")
    private List<YCampaign> campaignList = new ArrayList<>();

    @JsonProperty("lookbookList")
    private List<YLookbook> lookbookList = new ArrayList<>();

    public YLocation() {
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

    public int getZaldatiaForCheckIn() {
        return zaldatiaForCheckIn;
    }

    public void setZaldatiaForCheckIn(int zaldatiaForCheckIn) {
        this.zaldatiaForCheckIn = zaldatiaForCheckIn;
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

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Builds the URL from partnerId and logoIndex on each call, so it reflects later changes to
     * either; with neither set, the helper receives -1 and 1.
     */
    public String getImageUrl() {
        return Helper.getLocationImagePath(partnerId, logoIndex);
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this location's
     * contents.
     */
    public List<YBeacon> getBeaconList() {
        return beaconList;
    }

    public void setBeaconList(List<YBeacon> beaconList) {
        this.beaconList = beaconList;
    }

    public List<YProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<YProduct> productList) {
        this.productList = productList;
    }

    public List<YCampaign> getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(List<YCampaign> campaignList) {
        this.campaignList = campaignList;
    }

    public List<YLookbook> getLookbookList() {
        return lookbookList;
    }

    public void setLookbookList(List<YLookbook> lookbookList) {
        this.lookbookList = lookbookList;
    }

    /**
     * True only for a value above zero: 5 gives true, while the default 0 or any negative value
     * gives false.
     */
    public boolean hasCheckin() {
        return (getZaldatiaForCheckIn() > 0);
    }

    public int getCheckinFrequence() {
        return checkinFrequence;
    }

    public void setCheckinFrequence(int checkinFrequence) {
        this.checkinFrequence = checkinFrequence;
    }

    public int getReceiptUpload() {
        return receiptUpload;
    }

    public void setReceiptUpload(int receiptUpload) {
        this.receiptUpload = receiptUpload;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
