/*
 * Maps one lookbook item from JSON with Jackson, skipping unknown properties. Ids start at -1 and
 * strings at "", so absent properties keep those values. The image address is not stored;
 * getImageUrl builds it on each call from partnerId, lookbookId and itemId.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldatia.util.ZaldatiaRequest;

import java.io.Serializable;

/**
 * One item of a lookbook (element of YLookbook.items, table YLookbookItem). Prices are text,
 * "0.00" meaning none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YLookbookItem implements Serializable {

    /**
     * Together with lookbookId and partnerId, this id forms the image file name in getImageUrl.
     */
    private int itemId = -1;
    private int lookbookId = -1;
    private int partnerId = -1;
    private int locationId = -1;
    private String link = "";
    private String title = "";
    private String brand = "";
    private String description = "";
    /**
     * Text, as the class comment says; the value is not parsed here.
     */
    private String price = "";
    private String discountPrice = "";
    /**
     * Has no initializer, so an item whose JSON lacks it sorts at 0.
     */
    private int sortIndex;

    /**
     * Jackson builds instances through this constructor and fills them through the setters.
     */
    public YLookbookItem() {
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getLookbookId() {
        return lookbookId;
    }

    public void setLookbookId(int lookbookId) {
        this.lookbookId = lookbookId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }


    /**
     * Built from the ids on each call, like YLookbook.getCoverUrl.
     */
    public String getImageUrl() {
        // For example, partnerId 3, lookbookId 7 and itemId 12 give the base URL followed by
        // "img/lookbookitem/3_7_12.png". With untouched defaults the name is "-1_-1_-1.png". As a
        // getter without a setter, it is written when the object is serialized and skipped on
        // reading because of ignoreUnknown.
        return ZaldatiaRequest.getBaseUrl() + "img/lookbookitem/" + partnerId + "_" + lookbookId + "_" + itemId + ".png";
    }
}
