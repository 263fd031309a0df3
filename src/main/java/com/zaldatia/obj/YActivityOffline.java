/*
 * Holds one activity record as plain fields with getters and setters, for Jackson mapping and Java
 * serialization; unknown JSON keys are ignored. Ids default to -1, text fields except type to
 * empty strings, and currentRSSI, gpsAccuracy and timestamp to 0. A record built from sparse input
 * therefore keeps these defaults for every value it never sets.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YActivityOffline implements Serializable{


    /**
     * No initializer, so offlineid, zaldatia and logoIndex start at 0.
     */
    private int offlineid;


    /**
     * type has no initializer, so it starts as null, unlike the other text fields, which start as
     * empty strings.
     */
    private String type;
    /**
     * The -1 defaults let an id that was never set be told apart from an id explicitly set to 0.
     */
    private int partnerid = -1;
    private int locationid = -1;
    private int beaconid = -1;
    private int productid = -1;
    private String productName = "";
    private int lookbookid = -1;
    private String lookbookTitle = "";
    private String provider = "";
    private String locationName = "";
    private int currentRSSI = 0;
    /**
     * Coordinates are kept as strings, not numbers, so their format is whatever the caller or the
     * JSON input supplies, and nothing here checks it.
     */
    private String longitude = "";
    private String latitude = "";
    private String productEan = "";
    private int gpsAccuracy = 0;
    /**
     * timestamp is an int, so a caller holding a wider time value must narrow it before passing it
     * to setTimestamp.
     */
    private int timestamp = 0;
    private int zaldatia;



    private int logoIndex;



    public int getOfflineid() {
        return offlineid;
    }

    public void setOfflineid(int offlineid) {
        this.offlineid = offlineid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(int partnerid) {
        this.partnerid = partnerid;
    }

    public int getLocationid() {
        return locationid;
    }

    public void setLocationid(int locationid) {
        this.locationid = locationid;
    }

    public int getBeaconid() {
        return beaconid;
    }

    public void setBeaconid(int beaconid) {
        this.beaconid = beaconid;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getLookbookid() {
        return lookbookid;
    }

    public void setLookbookId(int lookbookid) {
        this.lookbookid = lookbookid;
    }

    public String getLookbookTitle() {
        return lookbookTitle;
    }

    public void setLookbookTitle(String lookbookTitle) {
        this.lookbookTitle = lookbookTitle;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getZaldatia() {
        return zaldatia;
    }

    public void setZaldatia(int zaldatia) {
        this.zaldatia = zaldatia;
    }

    public int getLogoIndex() {
        return logoIndex;
    }

    public void setLogoIndex(int logoIndex) {
        this.logoIndex = logoIndex;
    }

    public int getCurrentRSSI() {
        return currentRSSI;
    }

    public void setCurrentRSSI(int currentRSSI) {
        this.currentRSSI = currentRSSI;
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

    public String getProductEan() {
        return productEan;
    }

    public void setProductEan(String productEan) {
        this.productEan = productEan;
    }

    public int getGpsAccuracy() {
        return gpsAccuracy;
    }

    public void setGpsAccuracy(int gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
