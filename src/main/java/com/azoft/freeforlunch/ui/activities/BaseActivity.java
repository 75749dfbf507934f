/*
 * Base for the app's activities. It locks portrait orientation, wires the injector and event
 * library into the lifecycle, sets the content view from getLayoutResource, and puts a toolbar and
 * a custom title view in the action bar. Progress has two modes. With a progress cover view in the
 * layout, showProgress and hideProgress toggle that view directly and set mProgress, which blocks
 * back. Without one, tags are gathered in a set and a delayed handler message shows or hides a
 * spinner in the action bar or a non-cancelable dialog fragment.
 */
package com.azoft.freeforlunch.ui.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.events.EventsActivity;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.app.Free4LunchApplication;
import com.azoft.freeforlunch.service.LocationSendService;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.Injector;

import java.util.Collection;
import java.util.HashSet;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG_FRAGMENT_PROGRESS = "com.azoft.freeforlunch.ui.activities.activities.BaseActivity.TAG_FRAGMENT_PROGRESS";

    /**
     * Handler message id for progress. arg1 carries ARG_SHOW_PROGRESS (1) or ARG_HIDE_PROGRESS (1
     * shifted left once, so 2), and the handler checks only for the show value.
     */
    private static final int WHAT_PROGRESS = 0x01;
    private static final int ARG_SHOW_PROGRESS = WHAT_PROGRESS;
    private static final int ARG_HIDE_PROGRESS = WHAT_PROGRESS << 0x01;

    /**
     * Milliseconds that updateProgress waits before applying a change, so a show followed by a
     * hide within that time yields only the final state.
     */
    private static final long PROGRESS_DELAY = 20;

    /**
     * Tags of outstanding progress requests. Being a set, a repeated tag adds nothing, so one hide
     * clears it however often it was shown. Example: show A, show B, hide A leaves {B}, and the
     * progress stays visible.
     */
    private final Collection<String> mCounter = new HashSet<>();
    /**
     * True while the progress cover is showing; saved across recreation and checked by
     * onBackPressed.
     */
    @InjectSavedState
    protected boolean mProgress;
    private Injector mInjector;
    // handler to start and hide progress
    private Handler mHandler;
    private View mProgressCover;
    private boolean mActionBarProgress;
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The injector is set up and restores saved-state fields before super.onCreate, so any
        // subclass code that runs after it can read them.
        mInjector = Injector.init(this);
        mInjector.applyOnActivityCreate(this, savedInstanceState);

        // Read once here, so the progress mode cannot change later in the activity's life.
        mActionBarProgress = isActionBarProgress();
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Created without a Looper argument, so it runs on the thread calling onCreate; it turns
        // each progress message into a showProgressImpl call.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (WHAT_PROGRESS == msg.what) {
                    showProgressImpl(ARG_SHOW_PROGRESS == msg.arg1);
                } // else - not implemented
            }
        };

        EventsActivity.onCreate(this, savedInstanceState);

        initDataBinding();
        int layoutResourceId = getLayoutResource();
        // A zero layout id skips setContentView; BaseAuthActivity returns zero when it has no
        // profile.
        if (0 != layoutResourceId) {
            // setContentView triggers onSupportContentChanged, where the injector fills the view
            // fields, so they are usable after this line.
            setContentView(layoutResourceId);
        }
        // Runs again in onPostCreate; the getCustomView check keeps the second call from inflating
        // another title view.
        setupCustomActionBar();
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            setArrowNavIcon();
        }
        // Optional view. Whether it is present decides the cover mode of showProgress and
        // hideProgress.
        mProgressCover = findViewById(R.id.v_progress_cover);
    }

    protected void initDataBinding() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupCustomActionBar();

        // Font application failures are ignored
        //noinspection EmptyCatchBlock
        try {
            Fonts.apply(getWindow().getDecorView());
        } catch (Exception ignore) {
        }
    }

    /**
     * Returning false makes tag-based progress use the dialog fragment instead of the action-bar
     * spinner.
     */
    protected boolean isActionBarProgress() {
        // true by default
        return true;
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Injects view fields each time the content changes.
        mInjector.applyOnActivityContentChange(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (android.R.id.home == item.getItemId()) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the tag-based progress state on each resume.
        updateProgress();
        EventsActivity.onResume(this);
        LocationSendService.updateCount(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocationSendService.updateCount(false);
    }

    @Override
    public void onBackPressed() {
        // While the cover progress is up, back is consumed and ignored. Otherwise, API 21 and up
        // use finishAfterTransition so exit transitions can run.
        if (!mProgress) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    /**
     * With a cover, the tag is ignored and one hide undoes any number of shows. Without one, the
     * tag joins the set and the change is scheduled.
     */
    public void showProgress(String tag) {
        if (mProgressCover == null) {
            mCounter.add(tag);
            updateProgress();
        } else {
            mProgressCover.setVisibility(View.VISIBLE);
            mProgress = true;
        }
    }

    public void hideProgress(String tag) {
        if (mProgressCover == null) {
            mCounter.remove(tag);
            updateProgress();
        } else {
            mProgressCover.setVisibility(View.GONE);
            mProgress = false;
        }
    }

    public void updateProgress() {
        if (mHandler != null) {
            final boolean show = !mCounter.isEmpty();

            additionalActionWhenProgressUpdated(show);

            // Pending progress messages are dropped before a new one is queued, so only the last
            // state within PROGRESS_DELAY reaches showProgressImpl. The additional-action hook
            // above runs at once, not delayed.
            mHandler.removeMessages(WHAT_PROGRESS);
            mHandler.sendMessageDelayed(Message.obtain(null, WHAT_PROGRESS, show ? ARG_SHOW_PROGRESS : ARG_HIDE_PROGRESS, 0), PROGRESS_DELAY);
        }
    }

    /**
     * Hook called immediately on each tag change with whether any progress is pending; empty by
     * default.
     */
    public void additionalActionWhenProgressUpdated(boolean progressShowed) {
    }

    protected abstract int getLayoutResource();

    /**
     * Runs from the handler after the delay. In action-bar mode it returns quietly when there is
     * no action bar or custom view yet. In dialog mode it adds or removes the tagged fragment only
     * when its presence differs from the requested state, so repeat calls change nothing.
     */
    protected void showProgressImpl(boolean visible) {
        if (mActionBarProgress) {
            setupCustomActionBar();
            ActionBar actionBar = getSupportActionBar();
            if ((null == actionBar) || (null == actionBar.getCustomView())) {
                return;
            }
            final View progressView = findViewById(R.id.ab_progress);
            if (progressView != null) {
                progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } else {
            final FragmentManager fm = getFragmentManager();
            final DialogFragment progressFragment = (DialogFragment) fm.findFragmentByTag(TAG_FRAGMENT_PROGRESS);
            if (visible && (progressFragment == null)) {
                final DialogFragment fragment = new DialogFragment();
                fragment.setCancelable(false);
                // Allowing state loss lets a delayed message that arrives after
                // onSaveInstanceState still commit instead of throwing.
                fm.beginTransaction().add(fragment, TAG_FRAGMENT_PROGRESS).commitAllowingStateLoss();
            } else if (!visible && (progressFragment != null)) {
                fm.beginTransaction().remove(progressFragment).commitAllowingStateLoss();
            }
            // Failures while executing pending transactions are ignored
            //noinspection EmptyCatchBlock
            try {
                // Runs the transaction now, so the next findFragmentByTag sees the result.
                fm.executePendingTransactions();
            } catch (Exception ignore) {
            }
        }
    }

    private void setupCustomActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if ((null == actionBar)) {
            return;
        }

        // Set up your ActionBar
        if (null == actionBar.getCustomView()) {
            // Inflated with a null parent; the layout params passed to setCustomView size it to
            // the whole bar.
            final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.view_actionbar_title, null);
            final TextView titleTextView = (TextView) actionBarLayout.findViewById(R.id.tv_actionbar_title);
            titleTextView.setText(getTitle().toString());
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Set new title of actionBar
     *
     * @param resId title string id
     */
    public final void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    /**
     * Set new title of actionBar
     *
     * @param title title string
     */
    public final void setActionBarTitle(CharSequence title) {
        setupCustomActionBar();
        // Does nothing when the custom title view is absent.
        final TextView textView = (TextView) findViewById(R.id.tv_actionbar_title);
        if (null != textView) {
            textView.setVisibility(View.GONE);
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
            textView.requestLayout();
        }
    }

    /**
     * Show or hide title
     *
     * @param isShow true if you want to show it or false to hide it
     */
    protected final void showActionBarTitle(boolean isShow) {
        setupCustomActionBar();
        final TextView textView = (TextView) findViewById(R.id.tv_actionbar_title);
        if (null != textView) {
            textView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public final void setArrowNavIcon() {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        }
    }

    public final void setTransparentToolbar() {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    public final void setDefaultToolbar() {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.free4lunchColorPrimary));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EventsActivity.onSaveInstanceState(this, outState);
        mInjector.applyOnActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        EventsActivity.onDestroy(this);
        mInjector.applyOnActivityDestroy(this);
        super.onDestroy();
    }

    public void showToast(String text) {
        ((Free4LunchApplication) getApplication()).showToast(text);
    }

    public void showToast(int strId) {
        ((Free4LunchApplication) getApplication()).showToast(getResources().getString(strId));
    }


    public void showDialog(DialogFragment fragment, String tag) {
        // Skips adding when a fragment with this tag exists. It uses a plain commit, so unlike
        // showFragment it throws if called after state is saved.
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(fragment, tag);
            ft.commit();
        }
    }

    /**
     * Adds without a tag and without a duplicate check, so each call adds another instance.
     */
    public void showFragment(Fragment fragment){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(fragment, null);
        ft.commitAllowingStateLoss();

    }

    public void showFragment(Fragment fragment, String tag){
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void showErrorAndMoveToRegistration() {
        showToast(R.string.error_my_profile_was_blocked);
        // NEW_TASK with CLEAR_TASK empties the task, leaving registration as the only activity;
        // finish then closes this one.
        startActivity(new Intent(this, RegistrationActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
        finish();
    }
}
