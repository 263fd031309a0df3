/*
 * Receives the server's reply to an activity: the activity id, separate values for check-in and
 * product scan, a total, a hold value and a numeric error code. Each field starts at a default
 * that remains when its key is absent, and unknown keys are ignored.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YOfflineActivityResponse implements Serializable {
    /**
     * -1 remains if the reply carries no activityId, so it can be told apart from any id the reply
     * does supply.
     */
    private int activityId = -1;
    private int zaldatiaForCheckIn = 0;
    private int zaldatiaForProductScan = 0;
    private int zaldatia = 0;
    private int hold = 0;
    /**
     * This is a number, not text; 0 is kept when the reply has no errorMessage key.
     */
    private int errorMessage = 0;
    @JsonIgnore
    private int isOffline = 0;

    public YOfflineActivityResponse() {
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getZaldatiaForCheckIn() {
        return zaldatiaForCheckIn;
    }

    public void setZaldatiaForCheckIn(int zaldatiaForCheckIn) {
        this.zaldatiaForCheckIn = zaldatiaForCheckIn;
    }

    public int getZaldatiaForProductScan() {
        return zaldatiaForProductScan;
    }

    public void setZaldatiaForProductScan(int zaldatiaForProductScan) {
        this.zaldatiaForProductScan = zaldatiaForProductScan;
    }

    public int getZaldatia() {
        return zaldatia;
    }

    public void setZaldatia(int zaldatia) {
        this.zaldatia = zaldatia;
    }

    public int getHold() {
        return hold;
    }

    public void setHold(int hold) {
        this.hold = hold;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }
}
