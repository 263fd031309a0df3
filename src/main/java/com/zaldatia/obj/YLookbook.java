/*
 * Describes a lookbook tied to a location and a partner, with a title, sort, frequency and cover
 * values and a list of items. Jackson populates it through the setters, leaving initializer values
 * for missing keys and ignoring unknown ones. The cover URL is not stored but computed from
 * partnerId and coverIndex.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldatia.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YLookbook implements Serializable {

    private int lookbookId = -1;
    private int locationId = -1;
    private int partnerId = -1;
    private String lookbookTitle = "";
    private int zaldatiaForLookbook = 0;
    private int lookFrequency = 0;
    private int coverIndex = 0;
    /**
     * There is no initializer, so Java's default of 0 applies when the JSON omits it; nothing in
     * this class sorts by it.
     */
    private int sortIndex;

    /**
     * Binds the JSON key items, and a missing key leaves the empty list. getItems hands out this
     * same list, so changes made through it alter the lookbook.
     */
    @JsonProperty("items")
    private List<YLookbookItem> items = new ArrayList<>();

    public YLookbook() {
    }

    public int getLookbookId() {
        return lookbookId;
    }

    public void setLookbookId(int lookbookId) {
        this.lookbookId = lookbookId;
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

    public String getLookbookTitle() {
        return lookbookTitle;
    }

    public void setLookbookTitle(String lookbookTitle) {
        this.lookbookTitle = lookbookTitle;
    }

    public int getZaldatiaForLookbook() {
        return zaldatiaForLookbook;
    }

    public void setZaldatiaForLookbook(int zaldatiaForLookbook) {
        this.zaldatiaForLookbook = zaldatiaForLookbook;
    }

    public int getLookFrequency() {
        return lookFrequency;
    }

    public void setLookFrequency(int lookFrequency) {
        this.lookFrequency = lookFrequency;
    }

    public int getCoverIndex() {
        return coverIndex;
    }

    public void setCoverIndex(int coverIndex) {
        this.coverIndex = coverIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public List<YLookbookItem> getItems() {
        return items;
    }

    public void setItems(List<YLookbookItem> items) {
        this.items = items;
    }

    /**
     * Computed on each call from partnerId and coverIndex, which are -1 and 0 when neither was
     * set.
     */
    public String getCoverUrl() {
        return Helper.getLookbookCoverPath(partnerId, coverIndex);
    }
}
