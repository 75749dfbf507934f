/*
 * Hosts LunchDetailsFragment for the lunch whose id arrives in the intent. The static helpers
 * build that intent and start it for a result from a calling fragment.
 */
package com.azoft.freeforlunch.ui.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.ui.fragments.LunchDetailsFragment;

public class LunchDetailsActivity extends SingleFragmentActivity<LunchDetailsFragment> {

    /**
     * extra lunch id
     */
    private static final String EXTRA_LUNCH_ID = "com.azoft.freeforlunch.ui.activities.LunchDetailsActivity.EXTRA_LUNCH_ID";

    /**
     * extra for need to close activity
     */
    public static final String DATA_NEED_CLOSE_ACTIVITY = "LunchDetailsActivity.DATA_NEED_CLOSE_ACTIVITY";

    /**
     * extra for need to update event
     */
    public static final String DATA_NEED_EVENT_UPDATE = "LunchDetailsActivity.DATA_NEED_EVENT_UPDATE";

    public static final String DATA_EVENT_ID = "LunchDetailsActivity.DATA_EVENT_ID";

    @Override
    protected LunchDetailsFragment createFragment() {
        final long eventId = getIntent().getLongExtra(EXTRA_LUNCH_ID, 0);
        // An absent or zero id yields no fragment (null) instead of one for lunch 0.
        return 0 != eventId ? LunchDetailsFragment.createInstance(eventId) : null;
    }

    public static void startDetailsActivityForResult(final Fragment fragment, final Lunch lunch, final int requestCode) {
        // Started through the fragment, so the result goes to that fragment's onActivityResult
        // with the given request code.
        fragment.startActivityForResult(getDetailsActivityIntent(fragment.getActivity(), lunch.getId()), requestCode);
    }

    public static Intent getDetailsActivityIntent(final Context context, final long lunchId) {
        return new Intent(context, LunchDetailsActivity.class).putExtra(EXTRA_LUNCH_ID, lunchId);
    }
}
