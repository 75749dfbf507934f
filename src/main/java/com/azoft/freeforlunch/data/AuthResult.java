package com.azoft.freeforlunch.data;

import java.io.Serializable;

/**
 * The result of a sign-in: the session token, and whether the profile was just created.
 */
public class AuthResult implements Serializable {

    private static final long serialVersionUID = 8414118004690342056L;

    private boolean mCreated;
    private String mToken;

    public boolean isCreated() {
        return mCreated;
    }

    public void setCreated(final boolean created) {
        mCreated = created;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(final String token) {
        mToken = token;
    }
}
