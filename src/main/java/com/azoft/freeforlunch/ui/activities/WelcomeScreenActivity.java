package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.azoft.freeforlunch.R;
import com.mig35.injectorlib.utils.inject.InjectView;

/**
 * The first screen of a new install: what the app is for, and the way on to the user agreement.
 */
public class WelcomeScreenActivity extends BaseActivity {

    @InjectView(R.id.b_start)
    private Button mStartButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(WelcomeScreenActivity.this, UserAgreementActivity.class));
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_welcome_screen;
    }
}
