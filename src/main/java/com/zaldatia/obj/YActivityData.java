/*
 * Jackson maps a response holding a list of activities, an activity summary and an integer
 * errorMessage onto this object, skipping unknown keys. It is Serializable so it can be passed
 * with Java serialization.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YActivityData implements Serializable {

    /**
     * Starts as an empty list, and the summary as a default object, so a response without these
     * keys still yields non-null values unless a setter is given null.
     */
    @JsonProperty( "activities" )
    private List<YActivity> activities = new ArrayList<YActivity>();

    @JsonProperty( "activitySummary" )
    private YActivitySummary activitySummary = new YActivitySummary();

    private int errorMessage = 0;


    public List<YActivity> getActivities() {
        return activities;
    }

    public void setActivities(List<YActivity> activities) {
        this.activities = activities;
    }

    public YActivitySummary getActivitySummary() {
        return activitySummary;
    }

    public void setActivitySummary(YActivitySummary activitySummary) {
        this.activitySummary = activitySummary;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }
}
