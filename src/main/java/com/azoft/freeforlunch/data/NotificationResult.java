/*
 * Holds a set of independent on/off notification preferences, one boolean per kind of
 * notification, each read through an is-getter and written through a matching setter. Nothing in
 * the class ties the flags together, so any combination is allowed and setting one never changes
 * another. Unlike the neighbouring data classes, it does not implement Serializable, so it cannot
 * be passed where a Serializable value is required.
 */
package com.azoft.freeforlunch.data;

public class NotificationResult {

    /**
     * Every flag starts false through Java's default field value, so a new instance reports every
     * kind of notification as off until its setter is called with true.
     */
    private boolean mNotifyNewMsg;
    private boolean mNotifyNewFriend;
    private boolean mNotifyReqAccepted;
    private boolean mNotifyEventReminder;
    private boolean mNotifyEventLikeReminder;
    private boolean mNotifyNewReq;
    private boolean mNotifyFriendNewEvent;
    private boolean mNotifyEventCancelled;
    private boolean mNotifyNewPrivateInvitation;
    private boolean mNotifyPrivateInvitationAccepted;
    private boolean mNotifyNewGift;
    private boolean mNotifyClosedEventCreated;

    /**
     * The accessor pairs do not follow the field order. Each pair reads and writes exactly one
     * field with no validation or side effects, so renaming a flag means changing its field,
     * getter and setter together.
     */
    public boolean isNotifyEventCancelled() {
        return mNotifyEventCancelled;
    }

    public void setNotifyEventCancelled(boolean notifyEventCancelled) {
        mNotifyEventCancelled = notifyEventCancelled;
    }

    public boolean isNotifyReqAccepted() {
        return mNotifyReqAccepted;
    }

    public void setNotifyReqAccepted(boolean notifyReqAccepted) {
        mNotifyReqAccepted = notifyReqAccepted;
    }

    public boolean isNotifyNewMsg() {
        return mNotifyNewMsg;
    }

    public void setNotifyNewMsg(boolean notifyNewMsg) {
        mNotifyNewMsg = notifyNewMsg;
    }

    public boolean isNotifyNewFriend() {
        return mNotifyNewFriend;
    }

    public void setNotifyNewFriend(boolean notifyNewFriend) {
        mNotifyNewFriend = notifyNewFriend;
    }

    public boolean isNotifyEventLikeReminder() {
        return mNotifyEventLikeReminder;
    }

    public void setNotifyEventLikeReminder(boolean notifyEventLikeReminder) {
        mNotifyEventLikeReminder = notifyEventLikeReminder;
    }

    public boolean isNotifyFriendNewEvent() {
        return mNotifyFriendNewEvent;
    }

    public void setNotifyFriendNewEvent(boolean notifyFriendNewEvent) {
        mNotifyFriendNewEvent = notifyFriendNewEvent;
    }

    public boolean isNotifyNewReq() {
        return mNotifyNewReq;
    }

    public void setNotifyNewReq(boolean notifyNewReq) {
        mNotifyNewReq = notifyNewReq;
    }

    public boolean isNotifyEventReminder() {
        return mNotifyEventReminder;
    }

    public void setNotifyEventReminder(boolean notifyEventReminder) {
        mNotifyEventReminder = notifyEventReminder;
    }

    public boolean isNotifyNewPrivateInvitation() {
        return mNotifyNewPrivateInvitation;
    }

    public void setNotifyNewPrivateInvitation(boolean notifyNewPrivateInvitation) {
        mNotifyNewPrivateInvitation = notifyNewPrivateInvitation;
    }

    public boolean isNotifyPrivateInvitationAccepted() {
        return mNotifyPrivateInvitationAccepted;
    }

    public void setNotifyPrivateInvitationAccepted(boolean notifyPrivateInvitationAccepted) {
        mNotifyPrivateInvitationAccepted = notifyPrivateInvitationAccepted;
    }

    public boolean isNotifyNewGift() {
        return mNotifyNewGift;
    }

    public void setNotifyNewGift(boolean notifyNewGift) {
        mNotifyNewGift = notifyNewGift;
    }

    public boolean isNotifyClosedEventCreated() {
        return mNotifyClosedEventCreated;
    }

    public void setNotifyClosedEventCreated(boolean notifyClosedEventCreated) {
        mNotifyClosedEventCreated = notifyClosedEventCreated;
    }
}
