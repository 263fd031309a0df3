/*
 * Carries the reply to a receipt upload: a receipt id and a numeric error code. Missing keys leave
 * -1 and 0, and other keys are skipped.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YReceiptUploadResponse implements Serializable {
    private int receiptId = -1;
    private int errorMessage = 0;

    public YReceiptUploadResponse() {
    }

    public int getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(int receiptId) {
        this.receiptId = receiptId;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

}
