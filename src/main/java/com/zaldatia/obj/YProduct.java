/*
 * Describes a product at a location, with a name, description, scan type, scan frequency, sort
 * index and a string of EANs. No constructor is declared, so Java supplies the no-argument one
 * that Jackson uses, and missing keys keep their initializers. Unlike the location classes, the
 * product holds no partner id, so its image URL needs one passed in.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldatia.util.Helper;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YProduct implements Serializable {
    private int productId = -1;
    private int locationId = -1;
    private String productName = "";
    private String productDescription = "";
    private int zaldatiaForScan = 0;
    private String productScanType = "";
    private int scanFrequency = 0;
    private int productSortIndex = 0;
    /**
     * Stored as one string exactly as received; no splitting or validation happens in this class.
     */
    private String productEans = "";

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public int getZaldatiaForScan() {
        return zaldatiaForScan;
    }

    public void setZaldatiaForScan(int zaldatiaForScan) {
        this.zaldatiaForScan = zaldatiaForScan;
    }

    public String getProductScanType() {
        return productScanType;
    }

    public void setProductScanType(String productScanType) {
        this.productScanType = productScanType;
    }

    public int getProductSortIndex() {
        return productSortIndex;
    }

    public void setProductSortIndex(int productSortIndex) {
        this.productSortIndex = productSortIndex;
    }

    public String getProductEans() {
        return productEans;
    }

    public void setProductEans(String productEans) {
        this.productEans = productEans;
    }

    public int getScanFrequency() {
        return scanFrequency;
    }

    public void setScanFrequency(int scanFrequency) {
        this.scanFrequency = scanFrequency;
    }

    /**
     * Takes the partner id as an argument because the product stores none, and builds the path
     * from it and this product's productId, which is -1 if never set. Because the method has a
     * parameter, Jackson does not treat it as a property getter.
     */
    public String getImageUrl(int partnerid) {
        return Helper.getProductImagePath(partnerid, getProductId());
    }
}
