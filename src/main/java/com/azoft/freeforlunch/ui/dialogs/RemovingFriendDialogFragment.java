/*
 * Confirms removing a friend, showing the friend's avatar and a message with their name in place
 * of the base message text. Both buttons and a cancel go through onClickButton. It finds an
 * OnRemovingFriendListener on the target fragment or host activity, dismisses, and passes mUserId
 * to onRemoveClick or onCancelClick. newInstance sets the name, avatar URL, id and VIP flag.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.Fragment;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class RemovingFriendDialogFragment extends ColorfulBaseDialog {

    @InjectSavedState
    private String mAvatarUrl;
    @InjectSavedState
    private String mName;
    @InjectSavedState
    private long mUserId;
    @InjectSavedState
    private boolean mVip;

    @Override
    protected String getMessage() {
        // Null makes the base hide its own message view; the name appears in tv_message_id of the
        // custom view instead.
        return null;
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                // Accept means remove, so isCancel is false.
                onClickButton(false);
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                onClickButton(true);
            }
        };
    }

    @Override
    protected View getInternalCustomView() {
        final View view = View.inflate(getActivity(), R.layout.dialog_removing_friend, null);
        if (view != null) {
            final ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar_id);
            // A null or empty URL falls back to the default round avatar without loading anything.
            if (TextUtils.isEmpty(mAvatarUrl)) {
                ivAvatar.setImageResource(R.drawable.ic_ava_circle_default);
            } else {
                //if not default
                int width = getResources().getDimensionPixelSize(R.dimen.size_avatar_icon);
                // The URL gets a width parameter built from the avatar dimension in pixels. The
                // default avatar shows until loading finishes, and the transformation depends on
                // mVip.
                ServerConnector.getPicasso()
                        .load(mAvatarUrl + GeneralUtils.getWidthParamForImage(width))
                        .placeholder(R.drawable.ic_ava_circle_default)
                        .fit()
                        .transform(ImageUtils.getActualTransformationForAva(getActivity(), mVip))
                        .into(ivAvatar);
            }

            final TextView message = (TextView) view.findViewById(R.id.tv_message_id);
            message.setText(getString(R.string.dialog_removing_fiends, mName));
        }
        return view;
    }


    private void onClickButton(final boolean isCancel) {
        OnRemovingFriendListener listener = null;
        final Fragment targetFragment = getTargetFragment();
        // instanceof is false for a null target, so no separate null check is needed.
        if (targetFragment instanceof OnRemovingFriendListener) {
            listener = (OnRemovingFriendListener) targetFragment;
        } else if (getActivity() instanceof OnRemovingFriendListener) {
            listener = (OnRemovingFriendListener) getActivity();
        }
        // With no listener, nothing is reported and this method does not dismiss; after a button
        // press the base click handler still dismisses.
        if (listener != null) {
            dismiss();
            if (isCancel) {
                listener.onCancelClick(mUserId);
            } else {
                listener.onRemoveClick(mUserId);
            }
        }
    }

    /**
     * replacement of hardware back button
     *
     * @param dialog dialog
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Closing with back or an outside touch reaches the listener as onCancelClick, the same as
        // the reject button.
        onClickButton(true);
    }


    public static RemovingFriendDialogFragment newInstance(final String name, final String avatarUrl, final long userId, final boolean isVip) {
        final RemovingFriendDialogFragment dialog = new RemovingFriendDialogFragment();
        dialog.mAvatarUrl = avatarUrl;
        dialog.mUserId = userId;
        dialog.mName = name;
        dialog.mVip = isVip;
        return dialog;
    }

    /**
     * Both callbacks receive the user id passed to newInstance.
     */
    public interface OnRemovingFriendListener {
        void onCancelClick(long userId);

        void onRemoveClick(long userId);
    }
}
