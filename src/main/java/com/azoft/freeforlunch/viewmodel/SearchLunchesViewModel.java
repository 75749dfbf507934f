/*
 * Contract for a fragment-driven search results view model: onCreate binds the views first, the
 * lifecycle calls follow, and setData or notifyDataChanged push lunch results along with the
 * searched time range.
 */
package com.azoft.freeforlunch.viewmodel;

import android.app.Fragment;
import android.view.View;

import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.utils.Pair;

import java.util.List;

import net.time4j.PlainTimestamp;

public interface SearchLunchesViewModel {

    void onCreate(View view, Fragment fragment);

    void onResume();

    void onPause();

    void onSaveInstanceState();

    void onLowMemory();

    void onDestroy();

    void setData(List<Lunch> lunches, Pair<PlainTimestamp, PlainTimestamp> fullSearchTime);

    void notifyDataChanged();
}
