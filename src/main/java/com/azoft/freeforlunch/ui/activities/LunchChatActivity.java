/*
 * Hosts ShowMessagesFragment for one lunch chat, built from the event id and recipient id extras,
 * and reports to the caller how the chat closed. A normal finish returns RESULT_OK with both ids
 * only when the fragment has data. onLunchDelete returns RESULT_LUNCH_DELETE with no extras.
 */
package com.azoft.freeforlunch.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.azoft.freeforlunch.ui.fragments.ShowMessagesFragment;

public class LunchChatActivity extends SingleFragmentActivity<ShowMessagesFragment> {

    /**
     * id of specific lunch
     */
    public static final String DATA_EVENT_ID = "com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_EVENT_ID";

    /**
     * id of message
     */
    public static final String DATA_MESSAGE_ID = "com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_MESSAGE_ID";

    /**
     * id of user the chat is with
     */
    public static final String DATA_TO_USER_ID = "com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_TO_USER_ID";

    /**
     * Result code, returned if lunch was removed.
     */
    public static final int RESULT_LUNCH_DELETE = 325;

    @Override
    protected ShowMessagesFragment createFragment() {
        // Absent extras become 0 for both the event id and the user id.
        return ShowMessagesFragment.newInstance(getIntent().getLongExtra(DATA_EVENT_ID, 0), getIntent().getLongExtra(DATA_TO_USER_ID, 0));
    }

    @Override
    public void finish() {
        final ShowMessagesFragment chatFragment = getFragment();
        // With no fragment or no data, no result is set, so the caller gets the platform default,
        // RESULT_CANCELED.
        if (chatFragment != null && chatFragment.hasData()) {
            final Intent intent = new Intent();

            //set event data
            intent.putExtra(DATA_EVENT_ID, getIntent().getLongExtra(DATA_EVENT_ID, 0));
            intent.putExtra(DATA_TO_USER_ID, getIntent().getLongExtra(DATA_TO_USER_ID, 0));

            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    public void onLunchDelete() {
        setResult(RESULT_LUNCH_DELETE);
        // Calls super.finish directly because the overridden finish could replace
        // RESULT_LUNCH_DELETE with RESULT_OK.
        super.finish();
    }

    /**
     * Both ids given here are echoed back in the result intent by finish.
     */
    public static Intent getLunchActivityIntent(final Context context, final long eventId, final long userId) {
        return new Intent(context, LunchChatActivity.class).putExtra(DATA_EVENT_ID, eventId).putExtra(DATA_TO_USER_ID, userId);
    }
}
