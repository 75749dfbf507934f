/*
 * Runs the SMS confirmation step for a phone number passed in the intent: a countdown over the
 * configured wait time, entry of the received code, and the profile load that follows. A Handler
 * posts itself every TIMER_DELAY ms to update a progress bar and an mm:ss remaining-time label.
 * When the wait runs out it switches to a time-up panel with resend and change-number buttons.
 * Submitting a code posts a send-code event, and its result token is used to fetch the profile,
 * which is saved and decides whether registration, help or the main screen opens next.
 * EXTRA_CHANGE_PHONE_ACTION selects the change-phone events instead of the login ones.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.AuthResult;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.SendCodeEvent;
import com.azoft.freeforlunch.utils.FbLoggerUtils;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConfirmSMSActivity extends BaseActivity {

    /**
     * Tick interval in ms for the countdown, so the display refreshes twice a second.
     */
    private static final long TIMER_DELAY = 500;
    private static final int TIMER_HANDLER_ID = 1;

    public static final String EXTRA_PHONE_NUMBER = "com.azoft.freeforlunch.ui.activities.ConfirmSMSActivity.EXTRA_PHONE_NUMBER";
    public static final String EXTRA_CHANGE_PHONE_ACTION = "com.azoft.freeforlunch.ui.activities.ConfirmSMSActivity.EXTRA_CHANGE_PHONE_ACTION";

    @InjectView(R.id.ll_input_code_container)
    private LinearLayout mInputCodeContainer;

    @InjectView(R.id.tv_phone_number)
    private TextView mPhoneNumberTextView;

    @InjectView(R.id.tv_sms_waiting)
    private TextView mSmsWaitingTextView;
    @InjectView(R.id.pb_sms_waiting)
    private ProgressBar mProgressbar;
    @InjectView(R.id.tv_sms_waiting_elapsed_time)
    private TextView mElapsedTimeTextView;

    @InjectView(R.id.ll_code_time_up_container)
    private LinearLayout mCodeTimeUpContainer;

    @InjectView(R.id.et_sms_code)
    private MaterialEditText mSmsCodeEditText;

    @InjectView(R.id.b_continue)
    private Button mContinueButton;

    @InjectView(R.id.b_repeat_sms)
    private Button mRepeatSmsButton;

    @InjectView(R.id.b_change_phone)
    private Button mChangePhoneButton;

    /**
     * The elapsedRealtime base of the countdown. It is saved across recreation, so the timer keeps
     * counting from the original start instead of restarting.
     */
    @InjectSavedState
    private long mStartTimerTime;

    private Handler mHandler;

    @InjectSavedState
    private String mFilteredPhoneNumber;

    @InjectSavedState
    private boolean mIsChangePhoneAction;
    /**
     * Total wait in ms, compared against elapsedRealtime differences. It is reread from the stored
     * parameters on every onCreate, which replaces any saved value.
     */
    @InjectSavedState
    private long MAX_WAITING_TIME;

    /**
     * Set from the send-code result and read when the profile arrives, so it has to survive a
     * recreation that happens between the two events.
     */
    @InjectSavedState
    private boolean mIsNewProfile;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        mPhoneNumberTextView.setText(phoneNumber);
        mIsChangePhoneAction = getIntent().getBooleanExtra(EXTRA_CHANGE_PHONE_ACTION, false);

        MAX_WAITING_TIME = UserPreferences.getParameters().getSmsWaitTime();

        // Computed with GeneralUtils.clearFormat only when nothing was restored. This value, not
        // the displayed text, goes into every request.
        if (mFilteredPhoneNumber == null) {
            mFilteredPhoneNumber = GeneralUtils.clearFormat(phoneNumber);
        }

        setupHandler();
        setupButtons();
        // The waiting view is shown first even after recreation; if the time is already up, the
        // first tick switches to the time-up panel.
        showCodeWaitingView();

        // A fresh start sets the countdown base, and a recreation keeps the saved one.
        if (savedInstanceState == null) {
            setupInitView();
        }
        activateHandler();
    }

    private void activateHandler() {
        // Removing pending ticks first keeps a single tick chain alive, since onCreate, onResume
        // and the resend button all call this.
        mHandler.removeMessages(TIMER_HANDLER_ID);
        mHandler.sendEmptyMessage(TIMER_HANDLER_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activateHandler();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sms_confirm;
    }

    private void setupInitView() {
        mProgressbar.setProgress(0);
        mStartTimerTime = SystemClock.elapsedRealtime();
    }

    private void restartCodeRequest() {
        // Same payload as a code submission, but with a null code.
        final SendCodeEvent data = new SendCodeEvent(UserPreferences.getAuthToken(), mFilteredPhoneNumber, null, GeneralUtils.returnStringLocale());
        if (mIsChangePhoneAction) {
            Events.create(R.id.event_change_phone)
                    .single()
                    .data(data)
                    .postTo(this);
        } else {
            Events.create(R.id.event_request_code)
                    .single()
                    .data(data)
                    .postTo(this);
        }

    }

    private void setupHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (TIMER_HANDLER_ID == msg.what) {

                    final long currSec = SystemClock.elapsedRealtime() - mStartTimerTime;

                    if (currSec >= MAX_WAITING_TIME) {
                        // At time-up the bar is filled to its max, the remaining-time label is
                        // hidden and no further tick is scheduled, so the loop stops until
                        // activateHandler runs again.
                        mProgressbar.setProgress(mProgressbar.getMax());
                        mElapsedTimeTextView.setVisibility(View.GONE);
                        mHandler.removeMessages(TIMER_HANDLER_ID);
                        showCodeTimeUp();

                    } else {

                        // Example: with a 60000 ms wait and 15000 ms elapsed, progress is 25 and
                        // the label shows 00:45. The next tick comes TIMER_DELAY later.
                        final float progress = currSec * 100.0F / MAX_WAITING_TIME;

                        mProgressbar.setProgress((int) progress);

                        mElapsedTimeTextView.setText(getDate(MAX_WAITING_TIME - currSec));

                        mHandler.removeMessages(TIMER_HANDLER_ID);
                        mHandler.sendEmptyMessageDelayed(TIMER_HANDLER_ID, TIMER_DELAY);
                    }
                }
                return false;
            }
        });
    }

    private void setupButtons() {

        mChangePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // CLEAR_TOP with SINGLE_TOP returns to an existing AuthByPhoneActivity in the
                // stack and removes the screens above it instead of stacking a new one. This
                // activity then finishes.
                startActivity(new Intent(ConfirmSMSActivity.this, AuthByPhoneActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });

        mRepeatSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Resend resets the view and the countdown base before requesting a new code. It
                // then restarts ticking and shows the label that time-up had hidden.
                showCodeWaitingView();
                ConfirmSMSActivity.this.setupInitView();
                restartCodeRequest();
                ConfirmSMSActivity.this.activateHandler();
                mElapsedTimeTextView.setVisibility(View.VISIBLE);
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String code = mSmsCodeEditText.getText().toString();

                // An empty field is rejected locally with a toast, and no event is posted.
                if (code.isEmpty()) {
                    showToast(getString(R.string.sms_confirm_empty_code));
                } else {
                    final SendCodeEvent data = new SendCodeEvent(UserPreferences.getAuthToken(), mFilteredPhoneNumber, code, GeneralUtils.returnStringLocale());
                    if (mIsChangePhoneAction) {
                        Events.create(R.id.event_change_phone_send_code)
                                .single()
                                .data(data)
                                .postTo(ConfirmSMSActivity.this);
                    } else {
                        Events.create(R.id.event_send_code)
                                .single()
                                .data(data)
                                .postTo(ConfirmSMSActivity.this);
                    }
                }
            }
        });
    }

    private CharSequence getDate(final long time) {
        // Formatting in UTC makes the millisecond value print as a duration, so 45000 gives 00:45.
        // A wait of an hour or more would wrap the minutes.
        final DateFormat outFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outFormat.format(new Date(time));
    }

    private void showCodeWaitingView() {
        mSmsWaitingTextView.setText(R.string.sms_confirm_wait);
        mInputCodeContainer.setVisibility(View.VISIBLE);
        mCodeTimeUpContainer.setVisibility(View.GONE);
    }

    private void showCodeTimeUp() {
        mSmsWaitingTextView.setText(R.string.sms_confirm_time_up);
        mInputCodeContainer.setVisibility(View.GONE);
        mCodeTimeUpContainer.setVisibility(View.VISIBLE);
    }

    @Events.Callback(R.id.event_request_code)
    private void onCallbackRequestCode(final EventCallback callback) {
        // Only failures of a code request are handled, and they end the screen with
        // RESULT_CANCELED.
        if (callback.isError()) {
            finishWithResult(false);
        }
    }

    @Events.Callback(R.id.event_change_phone)
    private void onCallbackChangePhone(final EventCallback callback) {
        if (callback.isError()) {
            finishWithResult(false);
        }
    }

    @Events.Callback(R.id.event_send_code)
    private void onCallbackSendCode(final EventCallback callback) {
        codeCallback(callback);
    }
    @Events.Callback(R.id.event_change_phone_send_code)
    private void onCallbackChangePhoneSendCode(final EventCallback callback) {
        codeCallback(callback);
    }

    private void codeCallback(final EventCallback callback) {
        // A rejected code clears the field for another try and leaves the countdown running.
        if (callback.isError()) {
            showToast(getString(R.string.sms_confirm_invalid_code));
            mSmsCodeEditText.setText("");
        } else if (callback.isResult()) {
            final AuthResult response = (AuthResult) callback.getResult();
            // isCreated is kept for onCallbackGetProfile, and the returned token is passed as the
            // profile request's data.
            mIsNewProfile = response.isCreated();
            Events.create(R.id.event_get_profile)
                    .single()
                    .data(response.getToken())
                    .postTo(this);
        }
    }

    @Events.Callback(R.id.event_get_profile)
    private void onCallbackGetProfile(final EventCallback callback) {
        if (callback.isError()) {
            finishWithResult(false);
        } else if (callback.isResult()) {
            final UserProfile profile = (UserProfile) callback.getResult();
            // The profile is saved before routing. A new or invalid profile goes to registration,
            // and the registration is logged only when the profile is new. Otherwise the main
            // screen opens in a cleared task if help was already shown for this user id, and help
            // opens if it was not.
            UserPreferences.saveUserProfile(profile);
            if (mIsNewProfile || !profile.isValid()) {
                if (mIsNewProfile) {
                    FbLoggerUtils.logPhoneRegistration(this);
                }
                startActivity(new Intent(this, ProfileRegistrationActivity.class));
            } else {
                if (UserPreferences.isShowedHelpToUser(profile.getId())) {
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    startActivity(new Intent(this, HelpActivity.class));
                }
            }
            // Runs after whichever screen was started, so a loaded profile always ends this screen
            // with RESULT_OK.
            finishWithResult(true);
        }
    }

    private void finishWithResult(final boolean isSuccessResult) {
        setResult(isSuccessResult ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ticks stop while the activity is not visible, and onResume posts a fresh one. Because
        // time comes from elapsedRealtime, the countdown has still advanced in the meantime.
        mHandler.removeMessages(TIMER_HANDLER_ID);
    }
}
