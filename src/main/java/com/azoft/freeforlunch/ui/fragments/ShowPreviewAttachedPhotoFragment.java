/*
 * Shows a picked local image with an optional caption and returns both to the calling activity as
 * an OK result. The path is kept in saved state and loaded from a file with Picasso, and picking
 * another resource through PhoneResourcesFragment replaces it. Sending finishes the activity.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.server.ServerConnector;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.io.File;

public class ShowPreviewAttachedPhotoFragment extends BaseAuthFragment implements PhoneResourcesFragment.OnPhoneResourceSelected {

    private static final String FRAGMENT_TAG = "ShowPreviewAttachedPhotoFragment.FRAGMENT_TAG";
    @InjectView(R.id.iv_attach_id)
    private View mAttachView;
    /**
     * Local file path of the picture. getInstance sets it, each successful pick replaces it, and
     * updatePhoto and sendPhoto read it.
     */
    @InjectSavedState
    private String mPhotoUrl;

    @InjectView(R.id.iv_photo)
    private ImageView mPhotoView;
    @InjectView(R.id.et_message_id)
    private EditText mMessageEditText;
    @InjectView(R.id.iv_send_id)
    private View mSendView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_preview_attached_photo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoto();
            }
        });
        mMessageEditText.setHint(R.string.hint_add_print);
        mMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    sendPhoto();
                }

                return false;
            }
        });
        mAttachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneResourcesFragment fragment = new PhoneResourcesFragment();
                showFragment(fragment, FRAGMENT_TAG);
            }
        });
        // mPhotoUrl must already be set when this runs, because new File rejects a null path.
        updatePhoto();
    }

    private void updatePhoto() {
        // fit() scales to the view's size, and centerInside keeps the whole image visible.
        ServerConnector.getPicasso().load(new File(mPhotoUrl)).fit().centerInside().into(mPhotoView);
    }


    /**
     * The caption is returned exactly as typed, possibly empty; ShowMessagesFragment turns empty
     * text into null.
     */
    private void sendPhoto() {
        final Intent intnet = new Intent().putExtra("ShowPreviewAttachedPhotoActivity.EXTRA_PHOTO_URL", mPhotoUrl).putExtra("ShowPreviewAttachedPhotoActivity.EXTRA_TEXT", mMessageEditText.getText().toString());
        getActivity().setResult(Activity.RESULT_OK, intnet);
        getActivity().finish();
    }

    public static ShowPreviewAttachedPhotoFragment getInstance(String photoUrl) {
        ShowPreviewAttachedPhotoFragment result = new ShowPreviewAttachedPhotoFragment();
        result.mPhotoUrl = photoUrl;
        return result;
    }

    @Override
    public void onSuccess(String path) {
        // Replacing the path and reloading shows the newly picked picture in place of the old one.
        mPhotoUrl = path;
        updatePhoto();
    }

    @Override
    public void onFailed(String message) {
        if ((null != message) && !TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }
}
