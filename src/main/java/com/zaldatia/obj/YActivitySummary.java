/*
 * Carries the user's current counters as integers, mapped by Jackson through its getters and
 * setters and serializable for passing between components; unknown JSON keys are ignored. Every
 * counter defaults to 0, so a missing key reads as zero.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YActivitySummary implements Serializable {


    /**
     * currentZaldatia, currentZaldatiaIntern and currentZaldatiaOnHold are independent values;
     * nothing in this class links or sums them.
     */
    private int currentZaldatia = 0;
    private int currentZaldatiaIntern = 0;
    private int currentCheckins = 0;
    private int currentProductScans = 0;
    private int currentBon = 0;
    private int currentRecommendation = 0;
    private int currentBonusCashed = 0;
    private int currentZaldatiaOnHold = 0;
    /**
     * emailVerified defaults to -1 instead of 0, so a summary whose input lacks that key can be
     * told apart from one that sets it to 0.
     */
    private int emailVerified = -1;
    /**
     * errorMessage is an integer code rather than text, like the errorMessage fields of the other
     * response types, and stays 0 when the input omits it.
     */
    private int errorMessage = 0;




    public int getCurrentZaldatia() {
        return currentZaldatia;
    }

    public void setCurrentZaldatia(int currentZaldatia) {
        this.currentZaldatia = currentZaldatia;
    }

    public int getCurrentZaldatiaIntern() {
        return currentZaldatiaIntern;
    }

    public void setCurrentZaldatiaIntern(int currentZaldatiaIntern) {
        this.currentZaldatiaIntern = currentZaldatiaIntern;
    }

    public int getCurrentCheckins() {
        return currentCheckins;
    }

    public void setCurrentCheckins(int currentCheckins) {
        this.currentCheckins = currentCheckins;
    }

    public int getCurrentProductScans() {
        return currentProductScans;
    }

    public void setCurrentProductScans(int currentProductScans) {
        this.currentProductScans = currentProductScans;
    }

    public int getCurrentBon() {
        return currentBon;
    }

    public void setCurrentBon(int currentBon) {
        this.currentBon = currentBon;
    }

    public int getCurrentRecommendation() {
        return currentRecommendation;
    }

    public void setCurrentRecommendation(int currentRecommendation) {
        this.currentRecommendation = currentRecommendation;
    }

    public int getCurrentBonusCashed() {
        return currentBonusCashed;
    }

    public void setCurrentBonusCashed(int currentBonusCashed) {
        this.currentBonusCashed = currentBonusCashed;
    }

    public int getCurrentZaldatiaOnHold() {
        return currentZaldatiaOnHold;
    }

    public void setCurrentZaldatiaOnHold(int currentZaldatiaOnHold) {
        this.currentZaldatiaOnHold = currentZaldatiaOnHold;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getEmailVerified() { return emailVerified; }

    public void setEmailVerified(int emailVerified) { this.emailVerified = emailVerified; }
}
