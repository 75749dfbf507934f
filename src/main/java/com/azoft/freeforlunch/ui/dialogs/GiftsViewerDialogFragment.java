/*
 * Shows a user's gifts in a swipeable pager, one GiftViewFragment per gift, with left and right
 * arrows hidden at the ends of the list. newInstance fills in the list, the starting gift and the
 * myGifts flag. onViewCreated builds the adapter and marks the starting gift as read, and each
 * page change moves mCurrentGift and marks that gift too. The lifecycle overrides forward to
 * EventsFragment so that onReceiverUpdateViewer can replace the list, rebuilding the pager, or
 * closing the dialog when the list is empty.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.events.EventsFragment;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserGift;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.GiftActionEvent;
import com.azoft.freeforlunch.ui.fragments.GiftViewFragment;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;

public class GiftsViewerDialogFragment extends BaseDialogFragment {

    @InjectSavedState
    private ArrayList<UserGift> mUserGifts;
    @InjectSavedState
    private UserGift mCurrentGift;
    @InjectSavedState
    private boolean mMyGifts;
    @InjectView(R.id.vp_id)
    private ViewPager mViewPager;
    @InjectView(R.id.iv_left)
    private View mLeftView;
    @InjectView(R.id.iv_right)
    private View mRightView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the EventsFragment calls in onResume, onSaveInstanceState, onDestroyView and
        // onDestroy, so the events library is told of each lifecycle stage of this fragment.
        EventsFragment.onCreate(this, getActivity(), savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it happens right after super creates the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gifts_viewer, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initAdapter uses the pager and arrow fields, so it runs after super.onViewCreated.
        initAdapter();
        verifyGiftStatusAndUpdate();
    }

    /**
     * Only a new gift whose status is not yet updated is sent. The flag is set on the UserGift
     * object in the list before posting, so returning to that page does not post event_gift_read
     * again.
     */
    private void verifyGiftStatusAndUpdate() {
        if (mCurrentGift.isNewGift() && !mCurrentGift.isStatusUpdated()) {
            mCurrentGift.setStatusUpdated(true);
            final UserProfile profile = UserPreferences.getUserProfile();
            // The read event carries the stored profile's token with the gift and goes to the host
            // activity.
            Events.create(R.id.event_gift_read).data(new GiftActionEvent(profile.getToken(), mCurrentGift)).postTo(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventsFragment.onResume(this, getActivity());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        EventsFragment.onSaveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventsFragment.onDestroyView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventsFragment.onDestroy(this, getActivity());
    }

    private void initAdapter() {
        // The adapter gets the same list object as mUserGifts, so onPageSelected and getItem index
        // the same data.
        mViewPager.setAdapter(new GiftsPageAdapter(getChildFragmentManager(), mUserGifts, mMyGifts));
        // Clearing first stops repeated calls from onReceiverUpdateViewer from stacking listeners.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(final int pos, final float positionOffset, final int positionOffsetPixels) {
            }

            public void onPageSelected(final int pos) {
                mCurrentGift = mUserGifts.get(pos);
                verifyGiftStatusAndUpdate();
                // For 3 gifts, page 0 hides the left arrow, page 2 hides the right one, and page 1
                // shows both.
                if (pos == 0) {
                    mLeftView.setVisibility(View.GONE);
                } else {
                    mLeftView.setVisibility(View.VISIBLE);
                }
                if (pos == (mUserGifts.size() - 1)) {
                    mRightView.setVisibility(View.GONE);
                } else {
                    mRightView.setVisibility(View.VISIBLE);
                }
            }

            public void onPageScrollStateChanged(final int state) {
            }
        });
        mViewPager.setCurrentItem(mUserGifts.indexOf(mCurrentGift));
        // Reads the gift back from the pager's position, so mCurrentGift refers to the element
        // held in the list.
        mCurrentGift = mUserGifts.get(mViewPager.getCurrentItem());
        //set invisiable the arrow on the first or on the last item
        if (mUserGifts.indexOf(mCurrentGift) == 0) {
            mLeftView.setVisibility(View.GONE);
        } else {
            mLeftView.setVisibility(View.VISIBLE);
        }
        // The right arrow hides on the last gift, so a single gift hides both arrows.
        if (mViewPager.getCurrentItem() == (mUserGifts.size() - 1)) {
            mRightView.setVisibility(View.GONE);
        } else {
            mRightView.setVisibility(View.VISIBLE);
        }
    }

    @Events.Receiver(R.id.event_update_gifts_viewer)
    private void onReceiverUpdateViewer(final Event event) {
        // The event data must be an ArrayList of UserGift; the cast is not checked for the element
        // type.
        mUserGifts = (ArrayList<UserGift>) event.getData();
        // An empty list closes the viewer instead of building an empty pager.
        if (mUserGifts.isEmpty()) {
            dismiss();
        } else {
            initAdapter();
        }
    }

    public static GiftsViewerDialogFragment newInstance(final ArrayList<UserGift> gifts, final UserGift currGift, final boolean myGifts) {
        final GiftsViewerDialogFragment fragment = new GiftsViewerDialogFragment();
        // Copied, so later changes to the caller's list do not reach the pager. Updates come only
        // through event_update_gifts_viewer.
        fragment.mUserGifts = new ArrayList<UserGift>(gifts);
        fragment.mCurrentGift = currGift;
        fragment.mMyGifts = myGifts;
        return fragment;
    }

    private static class GiftsPageAdapter extends FragmentStatePagerAdapter {

        /**
         * The same list object the dialog held when the adapter was created; getCount follows its
         * size.
         */
        private final ArrayList<UserGift> mUserGifts;
        private final boolean mMyGifts;

        GiftsPageAdapter(final FragmentManager fm, final ArrayList<UserGift> gifts, final boolean myGifts) {
            super(fm);
            mUserGifts = gifts;
            mMyGifts = myGifts;
        }

        @Override
        public Fragment getItem(final int position) {
            return GiftViewFragment.newInstance(mUserGifts.get(position), mMyGifts);
        }

        @Override
        public int getCount() {
            return mUserGifts.size();
        }
    }

}
