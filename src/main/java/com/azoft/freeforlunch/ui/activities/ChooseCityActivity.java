/*
 * Shows a sorted, searchable list of cities and returns the tapped one to the caller under
 * EXTRA_GET_CITY_KEY. Cities are first read from the local database. If that read yields nothing,
 * the stored city version is reset to 0 and a server load is requested, and a successful server
 * load posts another database read that fills the list. Both event callbacks drive one progress
 * key, and the adapter that the search box filters exists only once a non-empty list has arrived.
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
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.CitiesAdapter;
import com.azoft.freeforlunch.ui.views.CustomSearchView;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.Collections;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {

    public static final String EXTRA_GET_CITY_KEY = "ChooseCityActivity.EXTRA_GET_CITY_KEY";

    @InjectView(R.id.lv_entities_id)
    private ListView mListView;

    /**
     * When this is already set after super.onCreate, the list is rebuilt from it and no database
     * read is posted.
     */
    @InjectSavedState
    private List<City> mCityList;

    private static final String PROGRESS_GET_CITY = "PROGRESS_GET_CITY";
    /**
     * Null until initListCode receives a non-empty list; the search listener checks for this.
     */
    private CitiesAdapter mCitiesAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        if (mCityList == null) {
            Events.create(R.id.event_get_cities_from_db).postTo(this);
        } else {
            initListCode(mCityList);
        }
    }

    private void initViews() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is read through the view's adapter, so position indexes the adapter's
                // current items rather than mCityList.
                final City city = (City) adapterView.getAdapter().getItem(position);

                // The chosen City goes back as an extra, so the caller receives it in its activity
                // result together with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_GET_CITY_KEY, city));
                finish();
            }
        });
    }

    private void initListCode(final List<City> cityList) {
        // A null or empty database result means no cities are cached yet. The version is reset to
        // 0 before the server request, and onCallbackGetCities then reads the database again.
        if (cityList == null || cityList.isEmpty()) {
            UserPreferences.saveVersionForCities(0);
            Events.create(R.id.event_get_cities).postTo(this);
            return;
        }

        this.mCityList = cityList;
        // Sorting happens in place on the same list the adapter receives, so rows appear in
        // CityInfoUtils.COMPARATOR order.
        Collections.sort(mCityList, CityInfoUtils.COMPARATOR);
        mCitiesAdapter = new CitiesAdapter(this, cityList);
        mListView.setAdapter(mCitiesAdapter);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_choose_entity;
    }

    /**
     * Show and hide use the same PROGRESS_GET_CITY key, so both callbacks toggle one indicator.
     */
    private void processLoading(final boolean isLoading) {
        if (isLoading) {
            showProgress(PROGRESS_GET_CITY);
        } else {
            hideProgress(PROGRESS_GET_CITY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find, menu);

        final MenuItem searchMenu = menu.findItem(R.id.menu_find_id);

        // The action view is cast to CustomSearchView, so menu_find_id must carry that view type
        // or this line throws.
        final CustomSearchView customSearchView = (CustomSearchView) MenuItemCompat.getActionView(searchMenu);
        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                // Expanding shows the search field with the city hint, and collapsing reverses the
                // visibility. Returning true lets the item actually expand or collapse.
                customSearchView.updateViewsVisibility(true, false);
                customSearchView.setHintSearchField(ChooseCityActivity.this.getString(R.string.hint_input_name_city));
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
                // Typing before the list loads is ignored because no adapter exists yet.
                if (editable != null && mCitiesAdapter != null) {
                    mCitiesAdapter.getFilter().filter(editable);
                }
            }
        });


        return true;
    }

    @Events.Callback(R.id.event_get_cities_from_db)
    private void onCallbackGetCountryCode(final EventCallback callback) {
        // The started/finished check below is separate from this branch, so the progress indicator
        // updates whichever branch ran.
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            initListCode((List<City>) callback.getResult());
        }
        if (callback.isStarted()) {
            processLoading(true);
        } else if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_get_cities)
    private void onCallbackGetCities(final EventCallback callback) {
        // On success the list is read back from the database, not taken from this callback's
        // result. A failed server request is shown and not read back, so it is not posted again.
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            Events.create(R.id.event_get_cities_from_db).postTo(this);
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
