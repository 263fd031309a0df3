/*
 * Wraps a JSON answer that carries a list of locations together with an array of ids for inactive
 * locations; Jackson fills both through the setters and skips unknown keys.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YLocationData implements Serializable {
    @JsonProperty("locations")
    private List<YLocation> locations = new ArrayList<>();

    /**
     * There is no initializer, so this stays null, not an empty array, when the JSON has no
     * inactiveLocationIds key; check for null before iterating.
     */
    private int[] inactiveLocationIds;

    public YLocationData() {
    }

    public List<YLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<YLocation> locations) {
        this.locations = locations;
    }

    public int[] getInactiveLocationIds() {
        return inactiveLocationIds;
    }

    public void setInactiveLocationIds(int[] inactiveLocationIds) {
        this.inactiveLocationIds = inactiveLocationIds;
    }
}
