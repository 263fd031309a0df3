/*
 * Holds one campaign entry for a location: a weekday, begin and end values kept as text, and an
 * integer amount for the campaign day. It is mapped by Jackson and serializable, with unknown keys
 * ignored.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YCampaign implements Serializable {


    private int campaignId = -1;
    private int locationId = -1;
    private int weekday = 0;
    /**
     * begin and end default to empty strings and are never parsed here, so their format is left to
     * the code that reads them.
     */
    private String begin = "";
    private String end = "";
    private int zaldatiaForCampaignDay = 0;


    public int getCampaignId() {
        return campaignId;
    }

    /**
     * The parameter name differs from the field, but Jackson derives the property name
     * 'campaignId' from the setter's method name, which matches the getter.
     */
    public void setCampaignId(int campaignid) {
        this.campaignId = campaignid;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getZaldatiaForCampaignDay() {
        return zaldatiaForCampaignDay;
    }

    public void setZaldatiaForCampaignDay(int zaldatiaForCampaignDay) {
        this.zaldatiaForCampaignDay = zaldatiaForCampaignDay;
    }
}
