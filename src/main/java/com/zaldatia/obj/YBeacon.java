/*
 * Describes one beacon with its ids, type, signal threshold, coordinates and messages, as a
 * Jackson-mapped, serializable bean that ignores unknown keys. Values missing from the input keep
 * the defaults set below.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YBeacon implements Serializable {


    /**
     * The ids start at -1, so an id that was never set differs from an explicit 0.
     */
    private int beaconId = -1;
    private int locationId = -1;
    private int partnerId = -1;
    private int beaconType = 0;
    /**
     * maxRssi defaults to -80 when no value is given. It is a signed int, so negative thresholds
     * are stored as given.
     */
    private int maxRssi = -80;
    private String longitude = "";
    private String latitude = "";
    private String beaconMessage = "";
    /**
     * delayedMessage and delayTime are independent fields; this class does not check that a delay
     * comes with a message or the other way round.
     */
    private String delayedMessage = "";
    private int delayTime = 0;


    public int getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(int beaconId) {
        this.beaconId = beaconId;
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

    public int getBeaconType() {
        return beaconType;
    }

    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    public int getMaxRssi() {
        return maxRssi;
    }

    public void setMaxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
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

    public String getBeaconMessage() {
        return beaconMessage;
    }

    public void setBeaconMessage(String beaconMessage) {
        this.beaconMessage = beaconMessage;
    }

    public String getDelayedMessage() {
        return delayedMessage;
    }

    public void setDelayedMessage(String delayedMessage) {
        this.delayedMessage = delayedMessage;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
