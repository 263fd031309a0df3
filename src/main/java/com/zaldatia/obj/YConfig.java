/*
 * Holds app-wide settings read from JSON through Jackson, with unknown keys ignored. Every field
 * has a built-in default, so a config object is usable before or without a loaded response, and
 * any key missing from the input keeps its default.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YConfig implements Serializable {


    /**
     * No setter validates its input, so a response may replace these defaults with zero, negative
     * or null values.
     */
    private String supportEmail = "info@company.example";
    private int startBonus = 50;
    private String startBonusText = "Willkommen";
    private int dailyBonus = 1;
    private int friendInviteZaldatia = 50;
    /**
     * maxDistanceToLocation and refreshDistance are plain ints with defaults of 400 and 200; this
     * class does not keep one below the other.
     */
    private int maxDistanceToLocation = 400;
    private int refreshDistance = 200;
    /**
     * receiptWidth and receiptHeight default to 600 by 800, a portrait shape with a 3:4 ratio.
     */
    private int receiptWidth = 600;
    private int receiptHeight = 800;
    /**
     * errorMessage is an integer code that stays 0 unless the input sets it.
     */
    private int errorMessage = 0;




    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public int getStartBonus() {
        return startBonus;
    }

    public void setStartBonus(int startBonus) {
        this.startBonus = startBonus;
    }

    public String getStartBonusText() {
        return startBonusText;
    }

    public void setStartBonusText(String startBonusText) {
        this.startBonusText = startBonusText;
    }

    public int getDailyBonus() {
        return dailyBonus;
    }

    public void setDailyBonus(int dailyBonus) {
        this.dailyBonus = dailyBonus;
    }

    public int getFriendInviteZaldatia() {
        return friendInviteZaldatia;
    }

    public void setFriendInviteZaldatia(int friendInviteZaldatia) {
        this.friendInviteZaldatia = friendInviteZaldatia;
    }

    public int getMaxDistanceToLocation() {
        return maxDistanceToLocation;
    }

    public void setMaxDistanceToLocation(int maxDistanceToLocation) {
        this.maxDistanceToLocation = maxDistanceToLocation;
    }

    public int getRefreshDistance() {
        return refreshDistance;
    }

    public void setRefreshDistance(int refreshDistance) {
        this.refreshDistance = refreshDistance;
    }

    public int getReceiptWidth() {
        return receiptWidth;
    }

    public void setReceiptWidth(int receiptWidth) {
        this.receiptWidth = receiptWidth;
    }

    public int getReceiptHeight() {
        return receiptHeight;
    }

    public void setReceiptHeight(int receiptHeight) {
        this.receiptHeight = receiptHeight;
    }


    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }


}
