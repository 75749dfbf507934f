/*
 * Collects a phone number with a country code and asks the server, through the event library, to
 * send a confirmation code. It does this either for first sign-in or, when the launching intent
 * sets the change-phone extra, for changing the number. The country code comes from a default-code
 * event when none is saved, or from ChooseCodeActivity through onActivityResult. The Continue
 * click posts a request-code or change-phone event, and that event's callback shows errors, hides
 * progress, or on success opens ConfirmSMSActivity.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.SimpleTextWatcher;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.CountryCode;
import com.azoft.freeforlunch.events.SendCodeEvent;
import com.azoft.freeforlunch.server.exceptions.InternalServerException;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.Serializable;

public class AuthByPhoneActivity extends BaseActivity {

    /**
     * Boolean intent extra. When true the screen changes an existing number instead of
     * authorising, which alters the prompt text, the posted event and the flag passed on to
     * ConfirmSMSActivity.
     */
    public static final String EXTRA_CHANGE_PHONE_ACTION = "com.azoft.freeforlunch.ui.activities.AuthByPhoneActivity.EXTRA_CHANGE_PHONE_ACTION";

    /**
     * Request codes that tell apart the two results handled in onActivityResult: the SMS
     * confirmation screen and the country picker.
     */
    private static final int PHONE_AUTH_CODE = 3235;
    private static final int COUNTRY_CODE = 1133;

    /**
     * One progress tag serves every request here, and BaseActivity keeps tags in a set, so a hide
     * from any of these callbacks clears it.
     */
    private static final String PROGRESS_AUTH = "PROGRESS_AUTH";

    @InjectView(R.id.et_code_id)
    private MaterialEditText mCodeEditText;
    @InjectView(R.id.et_phone_id)
    private MaterialEditText mPhoneEditText;
    @InjectView(R.id.b_continue)
    private Button mContinueButton;
    @InjectView(R.id.tv_please_input_number)
    private TextView mInputNumberText;
    @InjectSavedState
    private boolean mIsChangePhoneAction;
    /**
     * Saved across recreation. When it is restored non-null, onCreate displays it instead of
     * asking for the default code again.
     */
    @InjectSavedState
    private CountryCode mCountryCode;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_auth_by_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsChangePhoneAction = getIntent().getBooleanExtra(EXTRA_CHANGE_PHONE_ACTION, false);

        if (mIsChangePhoneAction) {
            mInputNumberText.setText(R.string.auth_by_phone_new_input);
        }

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a country code the full number cannot be built, so the click only shows
                // the bad-number toast and sends nothing.
                if (mCountryCode == null) {
                    showToast(R.string.error_bad_msisdn);
                    return;
                }
                showProgress(PROGRESS_AUTH);
                // The number sent is the country code string followed by the field text as
                // returned from GeneralUtils.clearFormat.
                final String phoneNumber = mCountryCode.getCountryCode() + GeneralUtils.clearFormat(mPhoneEditText.getText().toString());

                // The same payload serves both events; only the event id below depends on the
                // mode.
                SendCodeEvent data = new SendCodeEvent(UserPreferences.getAuthToken(), phoneNumber, null, GeneralUtils.returnStringLocale());

                if (mIsChangePhoneAction) {
                    Events.create(R.id.event_change_phone).single().data(data).postTo(AuthByPhoneActivity.this);
                } else {
                    Events.create(R.id.event_request_code).single().data(data).postTo(AuthByPhoneActivity.this);
                }
            }
        });

        mPhoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            // Guards against re-entry: formatPhoneNumber edits the Editable in place, which makes
            // the view call afterTextChanged again, and the flag turns that nested call into a
            // no-op.
            private boolean mFormatting;

            @Override
            public void afterTextChanged(Editable phoneNumber) {
                if (!mFormatting) {
                    mFormatting = true;
                    GeneralUtils.formatPhoneNumber(phoneNumber);
                    mFormatting = false;
                }
            }
        });
        mPhoneEditText.setCurrentBottomLines(0.1f);

        mCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AuthByPhoneActivity.this, ChooseCodeActivity.class), COUNTRY_CODE);
            }
        });

        // The default-code event carries this activity as data; its callback fills mCountryCode
        // and the field.
        if (mCountryCode == null) {
            // Ask for the default country code
            Events.create(R.id.event_get_default_country_code).data(this).postTo(this);
        } else {
            setCountryCode();
        }
    }

    /**
     * Writes title and code into the code field through the country_code_item string; does nothing
     * while no code is known.
     */
    private void setCountryCode() {
        if (mCountryCode != null) {
            mCodeEditText.setText(getString(R.string.country_code_item, mCountryCode.getTitle(), mCountryCode.getCountryCode()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the SMS confirmation screen, whatever its result code, clears the typed
        // number.
        if (PHONE_AUTH_CODE == requestCode) {
            mPhoneEditText.setText(null);
        } else if (COUNTRY_CODE == requestCode && RESULT_OK == resultCode && data != null) {
            // Only a CountryCode extra is accepted; a missing extra or one of another type leaves
            // the current code in place.
            final Serializable dataObject = data.getSerializableExtra("com.azoft.freeforlunch.ui.activities.ChooseCodeActivity.EXTRA_GET_CODE_KEY");
            if (dataObject instanceof CountryCode) {
                mCountryCode = (CountryCode) dataObject;
                setCountryCode();
            }
        }
    }

    private void startSmsConfirmation() {
        if (mCountryCode != null) {
            // Unlike the number sent to the server, this display number keeps the field's text as
            // typed and is built with the country_code_format string.
            final String phone = getString(R.string.country_code_format, mCountryCode.getCountryCode(), mPhoneEditText.getText().toString());
            overridePendingTransition(R.anim.commons_slide_from_left, R.anim.commons_slide_to_right);
            startActivityForResult(
                    new Intent(this, ConfirmSMSActivity.class)
                            .putExtra("com.azoft.freeforlunch.ui.activities.ConfirmSMSActivity.EXTRA_PHONE_NUMBER", phone)
                            .putExtra("com.azoft.freeforlunch.ui.activities.ConfirmSMSActivity.EXTRA_CHANGE_PHONE_ACTION", mIsChangePhoneAction),
                    PHONE_AUTH_CODE
            );
        }
    }

    /**
     * An error goes to handleError, a result opens the SMS screen, and the finished state hides
     * the progress shown on click.
     */
    @Events.Callback(R.id.event_request_code)
    private void onCallbackRequestCode(EventCallback callback) {
        if (callback.isError()) {
            handleError(callback.getError());
        } else if (callback.isResult()) {
            startSmsConfirmation();
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_AUTH);
        }
    }

    /**
     * Same handling as onCallbackRequestCode, for the change-phone event.
     */
    @Events.Callback(R.id.event_change_phone)
    private void onCallbackChangePhone(EventCallback callback) {
        if (callback.isError()) {
            handleError(callback.getError());
        } else if (callback.isResult()) {
            startSmsConfirmation();
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_AUTH);
        }
    }

    /**
     * A 400 error whose server message matches the bad-number string becomes a short toast; every
     * other error goes to ServerErrorHandler.
     */
    private void handleError(Throwable error) {
        if (error instanceof InternalServerException
                && GeneralUtils.equals(400, ((InternalServerException) error).getErrorCode())
                && ((InternalServerException) error).getBaseResponse().getMessage().equals(getString(R.string.server_error_bad_msisdn))) {
            showToast(R.string.error_bad_msisdn);
        } else {
            ServerErrorHandler.handleServerException(error, this);
        }
    }

    /**
     * Handles the request posted from onCreate; a result becomes the current code and is shown in
     * the field.
     */
    @Events.Callback(R.id.event_get_default_country_code)
    private void onCallbackGetCountryCode(EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            //noinspection unchecked
            mCountryCode = callback.getResult();
            setCountryCode();
        }

        // This check is separate from the error/result branch, so progress is shown and hidden
        // around the request whatever its outcome.
        if (callback.isStarted()) {
            showProgress(PROGRESS_AUTH);
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_AUTH);
        }
    }
}
