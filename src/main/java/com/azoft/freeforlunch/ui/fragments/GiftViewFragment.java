/*
 * Shows one gift: its image always, plus the sender's avatar, name, sending time, comment and a
 * remove button when the gift belongs to the current user. Tapping remove opens a confirmation
 * dialog, and confirming posts a gift removal event to the hosting activity with the stored user
 * token.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserGift;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.GiftActionEvent;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.dialogs.ColorfulMessageDialog;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GiftViewFragment extends BaseFragment implements ColorfulMessageDialog.OnColorfulDialogClickListener {

    /**
     * Tag under which the remove confirmation dialog is shown.
     */
    private static final String FRAGMENT_TAG = "GiftViewFragment.FRAGMENT_TAG";

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectView (R.id.iv_photo)
    private ImageView mPhotoView;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectView (R.id.tv_comment)
    private TextView mCommentView;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectSavedState
    private UserGift mUserGift;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectSavedState
    private boolean mMyGift;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectView (R.id.tv_date)
    private TextView mDateView;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectView (R.id.tv_name)
    private TextView mNameView;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectView (R.id.c_header)
    private View mHeaderContainer;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectView (R.id.iv_remove)
    private ImageView mRemoveView;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectView (R.id.iv_image)
    private ImageView mGiftView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_gift_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //sender details, comment and remove action are shown only for own gifts
        if (mMyGift) {
            // The avatar width in pixels is put into the image URL so the server returns an image
            // sized for the view; the transformation chosen depends on whether the sender is VIP.
            final int avaSize = getResources().getDimensionPixelSize(R.dimen.gift_sender_ava_size);
            ServerConnector.getPicasso()
                    .load(GeneralUtils.getUrlWithImageWidth(mUserGift.getUser().getAvatarFileUrl(), avaSize))
                    .fit()
                    .centerInside()
                    .transform(ImageUtils.getActualTransformationForAva(getActivity(), mUserGift.getUser().isVip()))
                    .into(mPhotoView);
            mNameView.setText(mUserGift.getUser().getName());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            // getCreatedDate is treated as epoch milliseconds and formatted in the device locale
            // as day, short month name, year and 24-hour time.
            calendar.setTimeInMillis(mUserGift.getCreatedDate());
            mDateView.setText(dateFormat.format(calendar.getTime()));
            // A null comment hides the view; an empty string still shows it.
            if (mUserGift.getComment() != null) {
                mCommentView.setText(mUserGift.getComment());
                // Lets a long comment scroll inside its fixed-size text view.
                mCommentView.setMovementMethod(new ScrollingMovementMethod());
            } else {
                mCommentView.setVisibility(View.GONE);
            }
            mRemoveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showDialog(ColorfulMessageDialog
                            .createInstance(getString(R.string.text_remove_gift_apply)), FRAGMENT_TAG
                    );
                }
            });
        } else {
            // For other people's gifts the header with sender details and the remove button, and
            // the comment, are all hidden.
            mHeaderContainer.setVisibility(View.GONE);
            mCommentView.setVisibility(View.GONE);
        }
        //load image on screen
        final int giftSize = getResources().getDimensionPixelSize(R.dimen.gift_view_size);
        // The gift image is loaded for both cases, sized by the gift view dimension in the same
        // way as the avatar.
        ServerConnector.getPicasso()
                .load(GeneralUtils.getUrlWithImageWidth(mUserGift.getGift().getImageUrl(), giftSize))
                .fit()
                .centerInside()
                .into(mGiftView);
    }

    /**
     * Create fragment instance with show gift data
     *
     * @param userGift gift data
     * @param myGift   true to show sender details, comment and remove action
     * @return gift view fragment instance
     */
    public static GiftViewFragment newInstance(UserGift userGift, boolean myGift) {
        final GiftViewFragment fragment = new GiftViewFragment();
        fragment.mUserGift = userGift;
        fragment.mMyGift = myGift;
        return fragment;
    }

    @Override
    public void onPositiveSelected() {
        // The token comes from the stored user profile at the moment of confirmation; the event is
        // posted to the activity, which handles the removal result.
        final UserProfile userProfile = UserPreferences.getUserProfile();
        //delete gift
        Events.create(R.id.event_gift_remove)
                .data(new GiftActionEvent(userProfile.getToken(), mUserGift))
                .postTo(getActivity());
    }
    @Override
    public void onNegativeSelected() {
    }
}
