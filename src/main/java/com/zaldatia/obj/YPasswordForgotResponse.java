/*
 * Carries only the numeric error code of a password-reset reply; it stays 0 when the reply omits
 * it, and other keys are skipped.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YPasswordForgotResponse implements Serializable {
    private int errorMessage = 0;

    public YPasswordForgotResponse() {
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }
}
