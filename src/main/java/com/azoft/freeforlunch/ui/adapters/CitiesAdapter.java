/*
 * Shows a list of cities in rows of item_city and narrows it as the user types. The constructor
 * keeps two copies of the given list: one goes to the base adapter for display, and the other is
 * the full list that the filter always searches. Because of that, each new query starts from every
 * city and not from the last result. The Filter builds the matching list off the UI thread, and
 * publishResults swaps it into the base adapter with setData.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cities to choose from; the filter keeps those whose name in the user's language starts with
 * the typed text.
 */
public class CitiesAdapter extends BaseFree4LunchAdapter<City, CitiesAdapter.Holder> implements Filterable {

    /**
     * Full, unfiltered list, never changed after construction, so clearing the query brings back
     * every city.
     */
    private final List<City> mCities;
    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // A null constraint becomes empty, and spaces are trimmed before lowercasing with the
            // English locale, so "  Ber " becomes "ber".
            final String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ENGLISH);
            final List<City> found = new ArrayList<>();
            for (final City city : mCities) {
                // An empty query keeps every city; otherwise a city stays only when
                // CityInfoUtils.getNameNoCase for it starts with the query.
                if (TextUtils.isEmpty(query) || CityInfoUtils.getNameNoCase(city).startsWith(query)) {
                    found.add(city);
                }
            }
            final FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the UI thread and replaces the shown rows with the list built in
            // performFiltering.
            setData((List<City>) results.values);
        }
    };

    public CitiesAdapter(final Context context, final List<City> cities) {
        super(context, new ArrayList<>(cities));
        mCities = new ArrayList<>(cities);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    protected View createView(final int position, final ViewGroup parent, final LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_city, parent, false);
    }

    @Override
    protected Holder createHolder(final View resultView, final int position) {
        return new Holder((TextView) resultView.findViewById(R.id.tv_city_name));
    }

    @Override
    protected void bindView(final View resultView, final Holder holder, final int position, final City item) {
        holder.mNameView.setText(CityInfoUtils.getName(item));
    }

    public static class Holder {
        final TextView mNameView;

        Holder(final TextView nameView) {
            mNameView = nameView;
        }
    }
}
