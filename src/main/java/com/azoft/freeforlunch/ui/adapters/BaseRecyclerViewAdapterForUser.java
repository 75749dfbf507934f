/*
 * Base for RecyclerView adapters whose rows show user avatars. A subclass calls setAvaListener
 * while binding, which stores the row's user in the avatar's tag and installs one shared click
 * listener. That listener reads the user back and passes it to userAvaClicked, which acts on the
 * user's status.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.MinimalUserData;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;

/**
 * A list whose rows show users' avatars: a tap on an avatar opens that user's profile, or tells
 * why it cannot.
 */
public abstract class BaseRecyclerViewAdapterForUser<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    /**
     * Not set here; a subclass fills it before binding.
     */
    protected int mAvaIconSize;

    private final View.OnClickListener mAvaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The user is stored under the R.id.holder key, so the view's plain tag stays free.
            final MinimalUserData userData = (MinimalUserData) v.getTag(R.id.holder);
            // An avatar without a stored user ignores the tap.
            if (null != userData) {
                userAvaClicked(v.getContext(), userData);
            }
        }
    };

    protected void setAvaListener(final ImageView avatarView, final MinimalUserData userData) {
        avatarView.setTag(R.id.holder, userData);
        avatarView.setOnClickListener(mAvaOnClickListener);
    }

    protected void userAvaClicked(final Context context, final MinimalUserData userData) {
        switch (userData.getStatus()) {
            case ACTIVE:
                FriendProfileActivity.startFriendsActivity(context, userData.getId(), userData.isVip());
                break;
            case BLOCKED:
                Toast.makeText(context, R.string.error_user_blocked, Toast.LENGTH_SHORT).show();
                break;
            case DELETED:
                Toast.makeText(context, R.string.error_user_deleted, Toast.LENGTH_SHORT).show();
                break;
            // Any other status does nothing.
            default:
                break;
        }
    }
}
