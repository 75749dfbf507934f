/*
 * Common base for server replies. It reads the nested "response" object, and callers use it to
 * check the outcome before they read any subclass data.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 3767509872032235387L;

    @SerializedName ("response")
    private Response mResponse;

    /**
     * Returns null rather than a code when the reply had no response block.
     */
    public Integer getErrorCode() {
        return (mResponse == null) ? null : Integer.valueOf(mResponse.getCode());
    }

    public String getMessage() {
        return (mResponse == null) ? null : mResponse.getMessage();
    }

    /**
     * Treats only code 0 as success, and a missing block counts as failure.
     */
    public boolean isSuccess() {
        return (mResponse != null) && (mResponse.getCode() == 0);
    }
}
