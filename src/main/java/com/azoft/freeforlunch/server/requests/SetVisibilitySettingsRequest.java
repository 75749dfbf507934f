package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body filled by setters, so each of its three string settings is null until its setter is
 * called.
 */
public class SetVisibilitySettingsRequest {

    @SerializedName("visibility")
    private String mVisibility;

    @SerializedName("private_invitations")
    private String mInvitation;

    /**
     * Set through setMessages and written under private_message_visibility.
     */
    @SerializedName("private_message_visibility")
    private String mMessages;

    public void setVisibility(final String visibility) {
        mVisibility = visibility;
    }

    public void setInvitation(final String invitation) {
        mInvitation = invitation;
    }

    public void setMessages(final String messages) {
        mMessages = messages;
    }

}
