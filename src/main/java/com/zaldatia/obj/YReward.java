/*
 * Describes one reward: id, signature, name, zaldatiaForReward value, two image paths, brand,
 * description, a pickUp value, a position and the locations where it can be collected. Jackson
 * fills it from JSON through the setters, keeping initializer values for absent keys and skipping
 * unknown ones. Image paths arrive ready-made here, unlike the pickup locations, whose logo URL is
 * built by Helper.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YReward implements Serializable {
    private int rewardId = -1;
    private String rewardSignature = "";
    private String rewardName = "";
    private int zaldatiaForReward = 0;
    /**
     * Stored as received; the class neither checks it nor builds it from other fields, and it is
     * the empty string if absent.
     */
    private String imagePath = "";
    private String imageBigPath = "";
    private String rewardBrand = "";
    private String rewardDescription = "";
    /**
     * An int stored with no check; 0 when the key is absent.
     */
    private int pickUp = 0;
    /**
     * There is no initializer, so Java's default of 0 applies when the JSON omits it; nothing here
     * orders rewards by it.
     */
    private int position;

    /**
     * Binds the JSON key locations to a list of YRewardPickupLocation, and absence leaves the
     * empty list. getLocations returns this same list, so changes made through it alter the
     * reward.
     */
    @JsonProperty("locations")
    private List<YRewardPickupLocation> locations = new ArrayList<>();

    public YReward() {
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardSignature() {
        return rewardSignature;
    }

    public void setRewardSignature(String rewardSignature) {
        this.rewardSignature = rewardSignature;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public int getZaldatiaForReward() {
        return zaldatiaForReward;
    }

    public void setZaldatiaForReward(int zaldatiaForReward) {
        this.zaldatiaForReward = zaldatiaForReward;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageBigPath() {
        return imageBigPath;
    }

    public void setImageBigPath(String imageBigPath) {
        this.imageBigPath = imageBigPath;
    }

    public String getRewardBrand() {
        return rewardBrand;
    }

    public void setRewardBrand(String rewardBrand) {
        this.rewardBrand = rewardBrand;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public void setRewardDescription(String rewardDescription) {
        this.rewardDescription = rewardDescription;
    }

    public int getPickUp() {
        return pickUp;
    }

    public void setPickUp(int pickUp) {
        this.pickUp = pickUp;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<YRewardPickupLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<YRewardPickupLocation> locations) {
        this.locations = locations;
    }
}
