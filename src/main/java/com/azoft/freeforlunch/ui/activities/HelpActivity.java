/*
 * Shows the help pages in a ViewPager with a circle indicator, one page per HelpItem constant in
 * enum order. On create it records that the current user has seen help. The action button either
 * just closes or, when not opened from settings, starts MainActivity in a cleared task.
 * mSelectedItem is saved state and is updated while paging, so recreation reopens the same page.
 */
package com.azoft.freeforlunch.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.HelpItem;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.ui.fragments.HelpItemFragment;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.EnumSet;

public class HelpActivity extends BaseActivity {

    @InjectView(R.id.b_action)
    private Button mActionButton;

    @InjectSavedState
    private HelpItem mSelectedItem;

    @InjectView(R.id.view_pager)
    private ViewPager mViewPager;

    @InjectView(R.id.indicators)
    private CirclePageIndicator mIndicatorView;

    public static final String EXTRA_FROM_SETTINGS = "HelpActivity.EXTRA_FROM_SETTINGS";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //remember that user has seen help
        final UserProfile userProfile = UserPreferences.getUserProfile();
        // Without a stored profile nothing is recorded as seen.
        if (null != userProfile) {
            UserPreferences.saveHelpUser(userProfile.getId());
        }

        //create adapter for help items
        mViewPager.setAdapter(new HelpItemPagerAdapter(getFragmentManager()));

        // EnumSet iterates in declaration order, so indexes here match the adapter's positions for
        // the same items.
        final ArrayList<HelpItem> helpItems = new ArrayList<>(EnumSet.allOf(HelpItem.class));

        //set item from saved state
        mViewPager.setCurrentItem(helpItems.indexOf(mSelectedItem));
        mIndicatorView.setViewPager(mViewPager, helpItems.indexOf(mSelectedItem));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Updated from scroll callbacks rather than onPageSelected. position is the page
                // at the left edge of the pager, so the saved item follows the pager as it moves.
                mSelectedItem = helpItems.get(position);
            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opened from settings, the button only finishes. Otherwise MainActivity starts
                // with NEW_TASK and CLEAR_TASK, replacing the task before this activity finishes.
                if (!getIntent().getBooleanExtra(EXTRA_FROM_SETTINGS, false)) {
                    startActivity(new Intent(HelpActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                finish();
            }
        });
    }

    /**
     * Creates one HelpItemFragment per enum constant. The state adapter can release off-screen
     * fragments and rebuild them from the position.
     */
    private static class HelpItemPagerAdapter extends FragmentStatePagerAdapter {
        final ArrayList<HelpItem> mHelpItems;

        HelpItemPagerAdapter(final FragmentManager fm) {
            super(fm);
            mHelpItems = new ArrayList<>(EnumSet.allOf(HelpItem.class));
        }

        @Override
        public Fragment getItem(final int i) {
            final HelpItem helpItem = mHelpItems.get(i);
            return HelpItemFragment.newInstance(helpItem);
        }

        @Override
        public int getCount() {
            // Equals mHelpItems.size(), since both cover all constants of HelpItem.
            return HelpItem.values().length;
        }
    }
}
