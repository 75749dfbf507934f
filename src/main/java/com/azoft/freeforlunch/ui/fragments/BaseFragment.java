/*
 * Common base for the app's fragments that ties each lifecycle step to a view/state injector, the
 * event bus and font styling, and routes progress, toast and title calls to the host activity. The
 * injector is created in onCreate and every later step uses it, so subclass overrides must call
 * super, as @CallSuper marks. Child fragments and dialogs are added with this fragment as their
 * target so they can call back into it.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.events.EventsFragment;
import com.azoft.freeforlunch.ui.activities.BaseActivity;
import com.azoft.freeforlunch.utils.ImageMemoryCleaner;
import com.mig35.injectorlib.utils.inject.Injector;

public abstract class BaseFragment extends Fragment {

    /**
     * Created in onCreate; every later lifecycle method dereferences it, so any of them called
     * before onCreate would fail.
     */
    private Injector mInjector;

    @CallSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        mInjector = Injector.init(this);
        super.onCreate(savedInstanceState);
        mInjector.applyOnFragmentCreate(this, savedInstanceState);
        EventsFragment.onCreate(this, getActivity(), savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    /**
     * Default for subclasses that don't supply a layout; reaching it from onCreateView crashes the
     * fragment.
     */
    protected int getLayoutResourceId() {
        throw new UnsupportedOperationException("Subclasses should implement this");
    }

    @CallSuper
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injecting here fills view fields before a subclass's onViewCreated body runs, as long as
        // that subclass calls super first.
        mInjector.applyOnFragmentViewCreated(this);
        Fonts.apply(view);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        EventsFragment.onResume(this, getActivity());
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        EventsFragment.onSaveInstanceState(this, outState);
        mInjector.applyOnFragmentSaveInstanceState(this, outState);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Cleanup runs before super.onDestroyView so that getView() still returns the view whose
        // images are released.
        EventsFragment.onDestroyView(this);
        mInjector.applyOnFragmentDestroyView(this);
        ImageMemoryCleaner.cleanImages(getView());
        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventsFragment.onDestroy(this, getActivity());
    }

    public void showFragment(final Fragment fragment) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Request code 0; the target link lets the added fragment reach back to this one.
        fragment.setTargetFragment(this, 0);
        ft.add(fragment, null);
        // Allowing state loss means a call after state is saved does not throw, but the addition
        // may be lost on recreation.
        ft.commitAllowingStateLoss();
    }

    public void showFragment(final Fragment fragment, final String tag) {
        // Does nothing if a fragment with this tag is already present, so repeated calls don't
        // stack copies.
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            fragment.setTargetFragment(this, 0);
            ft.add(fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void showDialog(final DialogFragment dialogFragment) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialogFragment.setTargetFragment(this, 0);
        ft.add(dialogFragment, null);
        ft.commitAllowingStateLoss();
    }

    protected void showDialog(final DialogFragment dialogFragment, final String tag) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            dialogFragment.setTargetFragment(this, 0);
            ft.add(dialogFragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    protected void hideDialog(final String tag) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * These delegates require an attached fragment hosted by a BaseActivity; otherwise the cast or
     * the call on getActivity() fails.
     */
    protected void setActionBarTitle(final int titleId) {
        ((BaseActivity) getActivity()).setActionBarTitle(titleId);
    }

    protected void setActionBarTitle(final CharSequence title) {
        ((BaseActivity) getActivity()).setActionBarTitle(title);
    }


    /**
     * The key pairs each showProgress with its hideProgress; callers pass the event callback id as
     * text.
     */
    public void showProgress(String key) {
        ((BaseActivity) getActivity()).showProgress(key);
    }


    public void hideProgress(String key) {
        ((BaseActivity) getActivity()).hideProgress(key);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void additionalActionWhenProgressUpdated(boolean isHasJobs){

    }

    public void showToast(String text) {
        ((BaseActivity) getActivity()).showToast(text);
    }

    public void showToast(int resId) {
        ((BaseActivity) getActivity()).showToast(resId);
    }
}
