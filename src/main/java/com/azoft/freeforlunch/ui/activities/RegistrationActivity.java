/*
 * Offers the sign-in choices: by phone, or through one of three social networks, each started for
 * a result. It clears the stored user profile on creation and shows the failure message from a
 * non-OK result when one is supplied.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.SocialNetworkType;
import com.azoft.freeforlunch.utils.UserPreferences;

public class RegistrationActivity extends BaseActivity {
    private static final int AUTH_CODE = 3434;
    private static final int PHONE_AUTH_CODE = 3435;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the navigation icon leaves the toolbar with no up action on this screen.
        mToolbar.setNavigationIcon(null);
        UserPreferences.saveUserProfile(null);
        findViewById(R.id.ll_reg_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivityForResult(new Intent(RegistrationActivity.this, AuthByPhoneActivity.class), PHONE_AUTH_CODE);
                overridePendingTransition(R.anim.commons_slide_from_right, R.anim.commons_slide_to_left);
            }
        });
        // Each social row carries its network type as its tag; the shared listener reads it back
        // and ignores a view without one.
        findViewById(R.id.ll_reg_fb).setTag(SocialNetworkType.FACEBOOK);
        findViewById(R.id.ll_reg_tweet).setTag(SocialNetworkType.TWITTER);
        findViewById(R.id.ll_reg_vk).setTag(SocialNetworkType.VKONTAKTE);
        findViewById(R.id.ll_reg_fb).setOnClickListener(mNetworkClickListener);
        findViewById(R.id.ll_reg_tweet).setOnClickListener(mNetworkClickListener);
        findViewById(R.id.ll_reg_vk).setOnClickListener(mNetworkClickListener);
    }

    /**
     * Initialized together with the instance, before onCreate runs, so it is already set when
     * onCreate attaches it to the rows.
     */
    private final View.OnClickListener mNetworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getTag() instanceof SocialNetworkType) {
                startActivityForResult(SocialNetworkActivity.createIntent(RegistrationActivity.this, //
                        (SocialNetworkType) v.getTag(), false), AUTH_CODE);
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only failures from the two sign-in requests are handled: a result without the failure
        // extra shows nothing, and OK results get no handling here.
        if (RESULT_OK != resultCode && (AUTH_CODE == requestCode || PHONE_AUTH_CODE == requestCode)) {
            if (null != data && data.getStringExtra(SocialAuthorizationActivity.EXTRA_FAILED_MESSAGE) != null) {
                showToast(data.getStringExtra(SocialAuthorizationActivity.EXTRA_FAILED_MESSAGE));
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_registration;
    }
}
