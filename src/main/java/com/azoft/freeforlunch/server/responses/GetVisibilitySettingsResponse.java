/*
 * Reply that gives the user's three privacy settings as raw strings under their JSON keys. It does
 * not extend BaseResponse, so it carries no status code.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class GetVisibilitySettingsResponse {

    @SerializedName ("visibility")
    private String mVisibility;

    /**
     * Maps "private_invitations". The string is passed through without being checked against any
     * set of values.
     */
    @SerializedName ("private_invitations")
    private String mInvitation;

    @SerializedName ("private_message_visibility")
    private String mMessages;

    public String getVisibility() {
        return mVisibility;
    }

    public String getInvitation() {
        return mInvitation;
    }

    public String getMessages() {
        return mMessages;
    }
}
