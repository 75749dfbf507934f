/*
 * Shows the user agreement in a web view screen with accept and reject buttons. Accepting stores
 * the agreement and replaces the task with the registration screen. Rejecting closes with
 * RESULT_CANCELED.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectView;

public class UserAgreementActivity extends WebViewActivity {

    @InjectView(R.id.b_accept_agreement)
    protected Button mAcceptButton;
    @InjectView(R.id.b_reject_agreement)
    protected Button mRejectButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UserPreferences.saveUserAgreement();
                // Clearing the task keeps Back from returning to the agreement. The agreement is
                // saved first so SplashActivity routes to registration on later launches.
                startActivity(new Intent(UserAgreementActivity.this, RegistrationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });

        mRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing is stored on reject, so the agreement is offered again on the next
                // launch.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_agreement;
    }
}
