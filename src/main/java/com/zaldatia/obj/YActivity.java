/*
 * Maps one history entry from JSON with Jackson. Unknown properties are skipped, and isOffline is
 * never read from or written to JSON. Being Serializable, instances can be put into a Bundle or an
 * Intent. Each field starts at the default its class comment gives, so a property the JSON leaves
 * out keeps that value.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of the activity history (element of YActivityData.activities, table YActivity).
 * Every column is NOT NULL, so ids default to -1 (receiptId and rewardId to 0), counters to 0 and
 * strings to "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YActivity implements Serializable {

    /**
     * Stays -1 unless the JSON or client code sets an id.
     */
    private int activityId = -1;
    private String activityType = "";
    private String locationName = "";
    private int locationId = -1;
    private int partnerId = -1;
    private int productId = -1;
    private String productName = "";
    private int logoIndex = 0;
    /**
     * Starts at 0, unlike most of the ids here, which start at -1.
     */
    private int receiptId = 0;
    private int rewardId = 0;
    private String rewardName = "";
    private String imageUrl = "";
    /**
     * Plain counter; it starts at 0 when the JSON does not provide it.
     */
    private int zaldatia = 0;
    /**
     * Unix time in seconds.
     */
    private int timestamp = 0;
    /**
     * Int value that keeps 0 unless it is set.
     */
    private int hold = 0;
    /**
     * Starts at -1, like locationId and productId, while receiptId and rewardId start at 0.
     */
    private int lookbookId = -1;
    private String lookbookTitle = "";
    /**
     * Plain text; an empty string when not set.
     */
    private String provider = "";
    /**
     * Client-only: 1 for an entry built from the offline queue.
     */
    @JsonIgnore
    private int isOffline = 0;

    /**
     * Jackson creates instances through this no-argument constructor and then calls the setters by
     * property name, so absent properties keep their field defaults.
     */
    public YActivity() {
    }

    public int getActivityId() {
        return activityId;
    }

    /**
     * Like the other setters, this is used both by Jackson during mapping and by client code.
     */
    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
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

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getLogoIndex() {
        return logoIndex;
    }

    public void setLogoIndex(int logoIndex) {
        this.logoIndex = logoIndex;
    }

    public int getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(int receiptId) {
        this.receiptId = receiptId;
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getZaldatia() {
        return zaldatia;
    }

    public void setZaldatia(int zaldatia) {
        this.zaldatia = zaldatia;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getHold() {
        return hold;
    }

    public void setHold(int hold) {
        this.hold = hold;
    }

    public int getLookbookId() {
        return lookbookId;
    }

    public void setLookbookId(int lookbookId) {
        this.lookbookId = lookbookId;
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

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

}
