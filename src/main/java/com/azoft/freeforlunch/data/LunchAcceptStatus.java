/*
 * Accept statuses with their server strings. ACCEPTED and ACCEPTED_BLOCK_OTHERS share the string
 * ACCEPTED, so the server string alone does not tell them apart.
 */
package com.azoft.freeforlunch.data;

public enum LunchAcceptStatus {

    ACCEPTED("ACCEPTED"),
    ACCEPTED_BLOCK_OTHERS("ACCEPTED"),
    REJECTED("REJECTED"),
    CANCELED("CANCELED");

    public final String mServerName;

    LunchAcceptStatus(String serverName) {
        this.mServerName = serverName;
    }
}
