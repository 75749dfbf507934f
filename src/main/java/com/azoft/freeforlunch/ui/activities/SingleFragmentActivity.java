/*
 * Base for authenticated screens that host exactly one fragment in the fl_single_fragment
 * container. On creation it adds the subclass's fragment only when the container is empty, so a
 * fragment restored after recreation is reused. Back and home presses go to the fragment when it
 * implements BackButtonsListener.
 */
package com.azoft.freeforlunch.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.ui.BackButtonsListener;

public abstract class SingleFragmentActivity<T extends Fragment> extends BaseAuthActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState, final UserProfile userProfile) {
		setArrowNavIcon();
		final FragmentManager fm = getFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fl_single_fragment);
		// The fragment manager restores fragments after recreation, so createFragment runs only on
		// first creation; a null return finishes the activity instead of adding anything.
		if (fragment == null) {
			fragment = createFragment();
			if (fragment == null) {
				finish();
			} else {
				fm.beginTransaction()
						.add(R.id.fl_single_fragment, fragment)
						.commit();
			}
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_single_fragment;
	}

	@SuppressWarnings("unchecked")
	protected T getFragment() {
		return (T) getFragmentManager().findFragmentById(R.id.fl_single_fragment);
	}

	@Override
	public void onBackPressed() {
		final T fragment = getFragment();
		if (fragment instanceof BackButtonsListener) {
			((BackButtonsListener) fragment).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final T fragment = getFragment();
		// When the fragment is a BackButtonsListener its onHomePressed result is returned for
		// every options item, not only home.
		return fragment instanceof BackButtonsListener ? ((BackButtonsListener) fragment).onHomePressed()
				: super.onOptionsItemSelected(item);
	}

	protected abstract T createFragment();
}
