/*
 * Base for the app's dialogs that ties the injector library into the fragment lifecycle. The
 * injector is created in onCreate and is then told about creation, the created view, state saving
 * and view destruction, in that order. Fonts are also applied across each newly created view.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.mig35.injectorlib.utils.inject.Injector;

/**
 * The app's dialogs: their @InjectView and @InjectSavedState fields are handled as in BaseFragment.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private Injector mInjector;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Created first, since every later callback here uses mInjector.
        mInjector = Injector.init(this);
        super.onCreate(savedInstanceState);
        mInjector.applyOnFragmentCreate(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, once the view exists to inject into, and before fonts
        // are applied to it.
        mInjector.applyOnFragmentViewCreated(this);
        Fonts.apply(view);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mInjector.applyOnFragmentSaveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while the view is still there.
        mInjector.applyOnFragmentDestroyView(this);
        super.onDestroyView();
    }
}
