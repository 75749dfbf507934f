/*
 * Holds one lunch's details with its accepted and pending participants and an unread count. It
 * also records a thank-you locally by flagging the thanked person as liked and raising their
 * rating by one. Who is thanked depends on the current user's role in the lunch's type.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;
import java.util.List;

public class LunchDetailsResult implements Serializable {

    private static final long serialVersionUID = -7600695947661735917L;

    private Lunch mLunch;
    private List<ParticipantUser> mParticipants;
    private List<ParticipantUser> mPendingParticipants;
    private int mNewMessagesCount;

    public Lunch getLunch() {
        return mLunch;
    }

    public void setLunch(Lunch lunch) {
        this.mLunch = lunch;
    }

    public List<ParticipantUser> getParticipants() {
        return mParticipants;
    }

    public void setParticipants(List<ParticipantUser> participants) {
        this.mParticipants = participants;
    }

    public List<ParticipantUser> getPendingParticipants() {
        return mPendingParticipants;
    }

    public void setPendingParticipants(List<ParticipantUser> pendingParticipants) {
        this.mPendingParticipants = pendingParticipants;
    }

    public void setNewMessagesCount(int count) {
        this.mNewMessagesCount = count;
    }

    public int getNewMessagesCount() {
        return mNewMessagesCount;
    }

    /**
     * add Thanks to owner or participant
     *
     * @param id user ID
     */
    public void setThanksForId(long id) {
        // As owner, the id is searched only among accepted participants; the loop stops at the
        // first match and changes nothing if none matches. mLunch and mParticipants must be set
        // beforehand.
        if (mLunch.getType() == Lunch.LunchType.OWNER) {
            for (ParticipantUser participantUser : mParticipants) {
                if (participantUser.getId() == id) {
                    participantUser.setLiked(true);
                    participantUser.setRating(participantUser.getRating() + 1);
                    break;
                }
            }
        } else if (mLunch.getType() == Lunch.LunchType.PARTICIPANT) {
            mLunch.getOwnerUser().setLiked(true);
            mLunch.getOwnerUser().setRating(mLunch.getOwnerUser().getRating() + 1);
        }
    }
}
