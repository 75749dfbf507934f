/*
 * Groups three VisibilityParams choices into one Serializable object: general visibility,
 * invitations and messages. The values come either all at once from the three-argument constructor
 * or one at a time through the setters.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class VisibilitySettings implements Serializable {

    private static final long serialVersionUID = -997881186223010978L;

    private VisibilityParams mVisibility;
    private VisibilityParams mInvitation;
    private VisibilityParams mMessages;

    public VisibilitySettings(final VisibilityParams visibility, final VisibilityParams invitation, final VisibilityParams messages) {
        this.mVisibility = visibility;
        this.mInvitation = invitation;
        this.mMessages = messages;
    }

    /**
     * Leaves all three settings null until the setters are called.
     */
    public VisibilitySettings() {
    }

    public VisibilityParams getVisibility() {
        return mVisibility;
    }

    public VisibilityParams getInvitation() {
        return mInvitation;
    }

    public VisibilityParams getMessages() {
        return mMessages;
    }

    public void setVisibility(final VisibilityParams mVisibility) {
        this.mVisibility = mVisibility;
    }

    public void setInvitation(final VisibilityParams mInvitation) {
        this.mInvitation = mInvitation;
    }

    public void setMessages(final VisibilityParams mMessages) {
        this.mMessages = mMessages;
    }
}
