/*
 * Lets the user turn each kind of notification on or off, keeping twelve switches in step with the
 * server. On a fresh start, onCreate hides and disables the switches and posts a load request with
 * the auth token. onCallbackGetNotifications fills the switches in with their listeners detached,
 * reattaches the listeners, shows the switches, and re-enables them when the request finishes.
 * Each later toggle passes through setCheckListener's listeners to setNotification, which posts
 * one save request for that type, and onCallbackSetNotification reports errors and hides the save
 * progress. mLoaded, kept in saved state, decides whether a recreated screen shows the switches at
 * once.
 */
package com.azoft.freeforlunch.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.NotificationResult;
import com.azoft.freeforlunch.events.SetNotificationEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

public class NotificationActivity extends BaseActivity {
    /**
     * Keys passed to showProgress and hideProgress: the load uses the first and every save uses
     * the second, and each callback hides only its own key.
     */
    private static final String PROGRESS_GET_NOTIFICATION = "PROGRESS_GET_NOTIFICATION";
    private static final String PROGRESS_SET_NOTIFICATION = "PROGRESS_SET_NOTIFICATION";

    @InjectView(R.id.sc_notification_cancelled_lunch)
    private SwitchCompat mCancelledLunchSwitch;
    @InjectView(R.id.sc_notification_accepted_lunch)
    private SwitchCompat mAcceptedLunchSwitch;
    @InjectView(R.id.sc_notification_new_lunch)
    private SwitchCompat mNewLunchSwitch;
    @InjectView(R.id.sc_notification_new_gift)
    private SwitchCompat mNewGiftSwitch;
    @InjectView(R.id.sc_notification_new_message)
    private SwitchCompat mNewMessageSwitch;
    @InjectView(R.id.sc_notification_coming_soon_lunch)
    private SwitchCompat mSoonLunchSwitch;
    @InjectView(R.id.sc_notification_friend_request)
    private SwitchCompat mFriendRequestSwitch;
    @InjectView(R.id.sc_notification_friend_lunch)
    private SwitchCompat mFriendLunchSwitch;
    @InjectView(R.id.sc_notification_say_thx)
    private SwitchCompat mSayThxSwitch;
    @InjectView(R.id.sc_notification_personal_request)
    private SwitchCompat mPersonalRequestSwitch;
    @InjectView(R.id.sc_notification_personal_accepted)
    private SwitchCompat mPersonalAcceptedSwitch;
    @InjectView(R.id.sc_notification_closed_event)
    private SwitchCompat mClosedEventSwitch;
    /**
     * Set once a load result has filled the switches in; a recreated screen then shows them with
     * the checked states they saved.
     */
    @InjectSavedState
    private boolean mLoaded;

    /**
     * Maps each setting to the key string sent to the server in SetNotificationEvent; several
     * constant names differ from their key (NOTIFY_PERSONAL_REQUEST sends
     * notify_new_private_invitation), so the string, not the name, is what the server receives.
     */
    private enum NotificationType {
        NOTIFY_EVENT_CANCELLED("notify_event_canceled"),
        NOTIFY_REQ_ACCEPTED("notify_req_accepted"),
        NOTIFY_NEW_MESSAGE("notify_new_msg"),
        NOTIFY_NEW_FRIEND("notify_new_friend"),
        NOTIFY_EVENT_LIKE_REMINDER("notify_event_like_reminder"),
        NOTIFY_FRIEND_NEW_EVENT("notify_friend_new_event"),
        NOTIFY_NEW_REQ("notify_new_req"),
        NOTIFY_EVENT_REMINDER("notify_event_reminder"),
        NOTIFY_PERSONAL_REQUEST("notify_new_private_invitation"),
        NOTIFY_PERSONAL_ACCEPTED("notify_private_invitation_accepted"),
        NOTIFY_CLOSED_EVENT_CREATED("notify_close_event_creation"),
        NOTIFY_NEW_GIFT("notify_new_gift");

        private final String type;

        NotificationType(final String type) {
            this.type = type;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setVisibility uses the injected switches, so it must follow super.onCreate; with mLoaded
        // false the switches stay hidden until a load result arrives.
        setVisibility(mLoaded);
        // Only a fresh start loads; after recreation the switches keep the checked states Android
        // restored and no request is sent.
        if (null == savedInstanceState) {
            showProgress(PROGRESS_GET_NOTIFICATION);
            // Disabled until the load request finishes, so stale values can't be toggled; the
            // finished branch of onCallbackGetNotifications re-enables them.
            setViewEnable(false);
            Events.create(R.id.event_get_notifications)//
                    .single()//
                    .data(UserPreferences.getAuthToken())//
                    .postTo(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached here rather than in onCreate because Android restores saved
        // checked states in onRestoreInstanceState, which runs before onResume; attached earlier,
        // that restore would post a save for every switch whose state changes. A later resume just
        // replaces the listeners.
        setCheckListener();
    }

    /**
     * Binds each switch to its NotificationType, for example mSoonLunchSwitch saves
     * NOTIFY_EVENT_REMINDER and mSayThxSwitch saves NOTIFY_EVENT_LIKE_REMINDER. Any checked
     * change, including one made by setChecked in code, posts a save, which is why the load
     * callback detaches these listeners first.
     */
    private void setCheckListener() {
        mNewLunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_NEW_REQ, isChecked);
            }
        });
        mAcceptedLunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_REQ_ACCEPTED, isChecked);
            }
        });
        mCancelledLunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_EVENT_CANCELLED, isChecked);
            }
        });
        mNewMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_NEW_MESSAGE, isChecked);
            }
        });
        mSoonLunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_EVENT_REMINDER, isChecked);
            }
        });
        mFriendRequestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_NEW_FRIEND, isChecked);
            }
        });
        mFriendLunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_FRIEND_NEW_EVENT, isChecked);
            }
        });
        mSayThxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_EVENT_LIKE_REMINDER, isChecked);
            }
        });
        mPersonalRequestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_PERSONAL_REQUEST, isChecked);
            }
        });
        mPersonalAcceptedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_PERSONAL_ACCEPTED, isChecked);
            }
        });
        mNewGiftSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_NEW_GIFT, isChecked);
            }
        });
        mClosedEventSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setNotification(NotificationType.NOTIFY_CLOSED_EVENT_CREATED, isChecked);
            }
        });
    }

    /**
     * Detaches every listener so that setChecked calls post no saves; it must be followed by
     * setCheckListener, or toggles stop reaching the server.
     */
    private void clearCheckListener() {
        mNewLunchSwitch.setOnCheckedChangeListener(null);
        mAcceptedLunchSwitch.setOnCheckedChangeListener(null);
        mCancelledLunchSwitch.setOnCheckedChangeListener(null);
        mNewMessageSwitch.setOnCheckedChangeListener(null);
        mSoonLunchSwitch.setOnCheckedChangeListener(null);
        mFriendRequestSwitch.setOnCheckedChangeListener(null);
        mFriendLunchSwitch.setOnCheckedChangeListener(null);
        mSayThxSwitch.setOnCheckedChangeListener(null);
        mPersonalRequestSwitch.setOnCheckedChangeListener(null);
        mPersonalAcceptedSwitch.setOnCheckedChangeListener(null);
        mNewGiftSwitch.setOnCheckedChangeListener(null);
        mClosedEventSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Enables or disables all twelve switches together.
     */
    private void setViewEnable(final boolean enable) {
        mNewLunchSwitch.setEnabled(enable);
        mAcceptedLunchSwitch.setEnabled(enable);
        mCancelledLunchSwitch.setEnabled(enable);
        mNewMessageSwitch.setEnabled(enable);
        mSoonLunchSwitch.setEnabled(enable);
        mFriendRequestSwitch.setEnabled(enable);
        mFriendLunchSwitch.setEnabled(enable);
        mSayThxSwitch.setEnabled(enable);
        mPersonalRequestSwitch.setEnabled(enable);
        mPersonalAcceptedSwitch.setEnabled(enable);
        mNewGiftSwitch.setEnabled(enable);
        mClosedEventSwitch.setEnabled(enable);
    }

    private void setViewEnable(final View view, final boolean enable) {
        view.setEnabled(enable);
    }

    /**
     * Builds one save request from the current auth token, the type's server key and the new
     * state; each toggle posts its own request and shows progress under the save key.
     */
    private void setNotification(final NotificationType notificationType, final boolean enable) {
        showProgress(PROGRESS_SET_NOTIFICATION);
        SetNotificationEvent data = new SetNotificationEvent(UserPreferences.getAuthToken(), //
                notificationType.type, enable);
        Events.create(R.id.event_set_notification).single().data(data).postTo(this);
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden switches take no room in the layout.
     */
    private void setVisibility(boolean visibility) {
        mNewLunchSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mAcceptedLunchSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mCancelledLunchSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mNewMessageSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mSoonLunchSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mFriendRequestSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mFriendLunchSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mSayThxSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mPersonalRequestSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mPersonalAcceptedSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mNewGiftSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mClosedEventSwitch.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_notification;
    }

    /**
     * The branches are exclusive for each call: error, result, or finished. Only the finished
     * branch re-enables the switches and hides the load progress, so that happens whether the load
     * succeeded or failed.
     */
    @Events.Callback(R.id.event_get_notifications)
    private void onCallbackGetNotifications(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            // setChecked fires a listener when the state changes, so filling in the server's
            // values with listeners attached would post a save back for each changed switch.
            clearCheckListener();
            final NotificationResult result = (NotificationResult) callback.getResult();
            mNewLunchSwitch.setChecked(result.isNotifyNewReq());
            mAcceptedLunchSwitch.setChecked(result.isNotifyReqAccepted());
            mCancelledLunchSwitch.setChecked(result.isNotifyEventCancelled());
            mNewMessageSwitch.setChecked(result.isNotifyNewMsg());
            mSoonLunchSwitch.setChecked(result.isNotifyEventReminder());
            mFriendRequestSwitch.setChecked(result.isNotifyNewFriend());
            mFriendLunchSwitch.setChecked(result.isNotifyFriendNewEvent());
            mSayThxSwitch.setChecked(result.isNotifyEventLikeReminder());
            mPersonalRequestSwitch.setChecked(result.isNotifyNewPrivateInvitation());
            mPersonalAcceptedSwitch.setChecked(result.isNotifyPrivateInvitationAccepted());
            mNewGiftSwitch.setChecked(result.isNotifyNewGift());
            mClosedEventSwitch.setChecked(result.isNotifyClosedEventCreated());
            setCheckListener();
            // Set only on a result, so after a failed load mLoaded stays false and the switches
            // stay hidden, even though the finished branch enables them.
            mLoaded = true;
            setVisibility(true);
        } else if (callback.isFinished()) {
            setViewEnable(true);
            hideProgress(PROGRESS_GET_NOTIFICATION);
        }
    }

    /**
     * Errors go to ServerErrorHandler; the save progress is hidden only by a call that reports the
     * finished state.
     */
    @Events.Callback(R.id.event_set_notification)
    private void onCallbackSetNotification(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_SET_NOTIFICATION);
        }
    }
}
