/*
 * Holds one boolean per notification setting, read from a JSON response by Gson. Each field is
 * filled by reflection from the key in its SerializedName annotation, and each getter returns that
 * flag unchanged. There are no setters or constructors, so a key missing from the JSON leaves its
 * flag false, exactly as if the server had sent false.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class NotificationResponse extends BaseResponse {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = -6399347149999014206L;

    /**
     * The JSON key spells canceled with one l, while the field and getter use Cancelled. Only the
     * annotation value decides which key Gson matches, so renaming the field alone does not change
     * the wire format.
     */
    @SerializedName("notify_event_canceled")
    private boolean mNotifyEventCancelled;

    @SerializedName("notify_req_accepted")
    private boolean mNotifyReqAccepted;

    @SerializedName("notify_new_msg")
    private boolean mNotifyNewMsg;

    @SerializedName("notify_new_friend")
    private boolean mNotifyNewFriend;

    @SerializedName("notify_event_like_reminder")
    private boolean mNotifyEventLikeReminder;

    @SerializedName("notify_friend_new_event")
    private boolean mNotifyFriendNewEvent;

    @SerializedName("notify_new_req")
    private boolean mNotifyNewReq;

    @SerializedName("notify_event_reminder")
    private boolean mNotifyEventReminder;

    @SerializedName("notify_new_private_invitation")
    private boolean mNotifyNewPrivateInvitation;

    @SerializedName("notify_private_invitation_accepted")
    private boolean mNotifyPrivateInvitationAccepted;

    @SerializedName("notify_new_gift")
    private boolean mNotifyNewGift;

    /**
     * This field is bound to notify_close_event_creation, though the field and getter say
     * ClosedEvent. Search by the annotation value when tracing this flag to the server's key.
     */
    @SerializedName("notify_close_event_creation")
    private boolean mNotifyClosedEvent;

    public boolean isNotifyEventCancelled() {
        return this.mNotifyEventCancelled;
    }

    public boolean isNotifyReqAccepted() {
        return this.mNotifyReqAccepted;
    }

    public boolean isNotifyNewMsg() {
        return this.mNotifyNewMsg;
    }

    public boolean isNotifyNewFriend() {
        return this.mNotifyNewFriend;
    }

    public boolean isNotifyEventLikeReminder() {
        return this.mNotifyEventLikeReminder;
    }

    public boolean isNotifyFriendNewEvent() {
        return this.mNotifyFriendNewEvent;
    }

    public boolean isNotifyNewReq() {
        return this.mNotifyNewReq;
    }

    public boolean isNotifyEventReminder() {
        return this.mNotifyEventReminder;
    }

    public boolean isNotifyNewPrivateInvitation() {
        return this.mNotifyNewPrivateInvitation;
    }

    public boolean isNotifyPrivateInvitationAccepted() {
        return this.mNotifyPrivateInvitationAccepted;
    }

    public boolean isNotifyNewGift() {
        return this.mNotifyNewGift;
    }

    public boolean isNotifyClosedEvent() {
        return this.mNotifyClosedEvent;
    }

}
