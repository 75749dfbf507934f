/*
 * Shows a searchable list of country codes in natural sort order and returns the tapped one to the
 * caller under EXTRA_GET_CODE_KEY. On first creation it posts event_get_country_code. The callback
 * hands the result to initListCode, which sorts it, builds the adapter and attaches it to the list
 * view. A list already restored through saved state skips the request. One progress key is shown
 * while the event is started and hidden when it finishes.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.CountryCode;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.CountryCodesAdapter;
import com.azoft.freeforlunch.ui.views.CustomSearchView;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.Collections;
import java.util.List;

public class ChooseCodeActivity extends BaseActivity {

    public static final String EXTRA_GET_CODE_KEY = "com.azoft.freeforlunch.ui.activities.ChooseCodeActivity.EXTRA_GET_CODE_KEY";

    @InjectView(R.id.lv_entities_id)
    private ListView mListView;

    @InjectSavedState
    private List<CountryCode> mCountryCodeList;

    private static final String PROGRESS_GET_CODE = "PROGRESS_GET_CODE";
    private CountryCodesAdapter mCountryCodesAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        if (mCountryCodeList == null) {
            Events.create(R.id.event_get_country_code).postTo(this);
        } else {
            initListCode(mCountryCodeList);
        }
    }

    private void initViews() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is read through the view's adapter, so position indexes the adapter's
                // current items rather than mCountryCodeList.
                final CountryCode countryCode = (CountryCode) adapterView.getAdapter().getItem(position);

                // The caller receives the chosen CountryCode as an extra in its activity result
                // together with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_GET_CODE_KEY, countryCode));
                finish();
            }
        });
    }

    private void initListCode(final List<CountryCode> countryCodeList) {
        // Only null is rejected; an empty list is still stored and shown as an empty adapter.
        if (countryCodeList != null) {
            this.mCountryCodeList = countryCodeList;
            // Uses CountryCode's natural ordering and sorts in place the same list that the
            // adapter receives.
            Collections.sort(mCountryCodeList);
            mCountryCodesAdapter = new CountryCodesAdapter(this, countryCodeList);
            mListView.setAdapter(mCountryCodesAdapter);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_choose_entity;
    }

    /**
     * Both states use the PROGRESS_GET_CODE key, so start and finish toggle one indicator.
     */
    private void processLoading(final boolean isLoading) {
        if (isLoading) {
            showProgress(PROGRESS_GET_CODE);
        } else {
            hideProgress(PROGRESS_GET_CODE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find, menu);

        final MenuItem searchMenu = menu.findItem(R.id.menu_find_id);

        final CustomSearchView customSearchView = (CustomSearchView) MenuItemCompat.getActionView(searchMenu);
        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                // Expanding shows the search field with the country hint, and collapsing reverses
                // the visibility. Returning true lets the item expand or collapse.
                customSearchView.updateViewsVisibility(true, false);
                customSearchView.setHintSearchField(ChooseCodeActivity.this.getString(R.string.hint_input_name_country));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                customSearchView.updateViewsVisibility(false, true);
                return true;
            }
        });

        customSearchView.setOnChangeQueryListener(new CustomSearchView.OnChangeQueryListener() {
            @Override
            public void onChangeQuery(final Editable editable) {
                // the adapter exists only once the codes are loaded
                if (mCountryCodesAdapter != null) {
                    mCountryCodesAdapter.getFilter().filter(editable);
                }
            }
        });


        return true;
    }

    @Events.Callback(R.id.event_get_country_code)
    private void onCallbackGetCountryCode(final EventCallback callback) {
        // The started/finished check below is separate from this branch, so the progress indicator
        // updates whichever branch ran.
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            initListCode((List<CountryCode>) callback.getResult());
        }
        if (callback.isStarted()) {
            processLoading(true);
        } else if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
