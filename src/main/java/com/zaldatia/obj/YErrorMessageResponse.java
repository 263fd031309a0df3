package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Answer of requests that report only an error code (0 = success).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YErrorMessageResponse implements Serializable {

    private int errorMessage = 0;
    /**
     * Client-only: names the request that the answer belongs to.
     */
    @JsonIgnore
    private String tag = "";

    public YErrorMessageResponse() {
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
