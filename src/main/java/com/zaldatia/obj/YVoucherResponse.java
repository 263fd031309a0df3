/*
 * Receives the reply to a voucher action: an activity id, a total zaldatia amount, a hold value
 * and a numeric error code, each set by Jackson through the setters.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Same shape as YOfflineActivityResponse without the per-activity zaldatia fields; omitted keys keep
 * their defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YVoucherResponse implements Serializable {
    /**
     * -1 remains when the reply lacks activityId, as in YOfflineActivityResponse.
     */
    private int activityId = -1;
    private int zaldatia = 0;
    private int hold = 0;
    /**
     * A numeric code that stays 0 when the key is absent.
     */
    private int errorMessage = 0;

    public YVoucherResponse() {
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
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
