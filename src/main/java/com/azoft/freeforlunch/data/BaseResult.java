package com.azoft.freeforlunch.data;

import java.io.Serializable;

/**
 * The outcome of a call that returns no data: success and the server's code.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 7964539484244367208L;

    private Integer mCode;
    private boolean mSuccess;

    public Integer getCode() {
        return mCode;
    }

    public void setCode(final Integer code) {
        mCode = code;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(final boolean success) {
        mSuccess = success;
    }
}
