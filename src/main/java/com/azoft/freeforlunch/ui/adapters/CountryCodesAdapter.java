/*
 * Lists country codes in an adapter view with a type-ahead filter. The full list is kept in
 * mCountryCodeList, while the rows shown live in the base adapter. The Filter computes
 * case-insensitive title-prefix matches off the UI thread, then swaps the shown rows in
 * publishResults. The last published query is kept, so a later setData filters the new list again
 * instead of showing all of it.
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
import com.azoft.freeforlunch.data.CountryCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodesAdapter extends BaseFree4LunchAdapter<CountryCode, CountryCodesAdapter.Holder> implements Filterable {

    /**
     * This is the unfiltered list that every filter pass starts from. It is separate from the list
     * the base adapter displays.
     */
    private List<CountryCode> mCountryCodeList;
    private final Filter mFriendFilter;
    private String mQuery;

    public CountryCodesAdapter(final Context context, final List<CountryCode> countryCodes) {
        super(context, countryCodes);
        // The copy keeps later changes to the shown list from touching the master list.
        mCountryCodeList = new ArrayList<>(countryCodes);
        mFriendFilter = new Filter() {
            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                final Object values = results.values;
                // Only results built by performFiltering are applied. Anything else is ignored, so
                // nothing changes.
                if (values instanceof CountryCodeResult) {
                    final CountryCodeResult countryCodeResult = (CountryCodeResult) values;
                    // The query is stored only when results are published, so setData reuses the
                    // query that produced the current rows.
                    mQuery = countryCodeResult.mQuery;
                    CountryCodesAdapter.super.setData(countryCodeResult.mCountryCodes);
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final String query;
                final List<CountryCode> countryCodeResults;
                // A null or blank constraint returns a copy of every country. In that case mQuery
                // becomes null or the empty string, which counts as no active filter.
                if (null == constraint) {
                    query = null;
                    countryCodeResults = new ArrayList<>(mCountryCodeList);
                } else {
                     query = constraint.toString().trim().toLowerCase(Locale.ENGLISH);
                    if (TextUtils.isEmpty(query)) {
                        countryCodeResults = new ArrayList<>(mCountryCodeList);
                    } else {
                        countryCodeResults = new ArrayList<>();
                        for (final CountryCode item : mCountryCodeList) {
                            // This is a prefix match on the lowercased title. For example, "ger"
                            // matches "Germany" but not "Algeria".
                            if (item.getTitle().toLowerCase(Locale.ENGLISH).startsWith(query)) {
                                countryCodeResults.add(item);
                            }
                        }
                    }
                }
                final FilterResults results = new FilterResults();
                // The query travels with its results, so publishResults can record which query the
                // shown rows came from.
                results.values = new CountryCodeResult(query, countryCodeResults);
                results.count = countryCodeResults.size();
                return results;
            }
        };
    }

    @Override
    protected View createView(final int position, final ViewGroup parent, final LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_country_code, parent, false);
    }

    @Override
    protected Holder createHolder(final View resultView, final int position) {
        return new Holder((TextView) resultView.findViewById(R.id.tv_country_id));
    }

    @Override
    protected void bindView(final View resultView, final Holder holder, final int position, final CountryCode item) {
        holder.mNameView.setText(resultView.getContext().getString(R.string.country_code_item, item.getTitle(), item.getCountryCode()));
    }

    @Override
    public void setData(final List<CountryCode> data) {
        mCountryCodeList = checkData(data);
        // With no active query, the full list is shown at once. Otherwise the filter runs
        // asynchronously, and the displayed rows only update when its results are published.
        if (TextUtils.isEmpty(mQuery)) {
            super.setData(new ArrayList<>(mCountryCodeList));
        } else {
            getFilter().filter(mQuery);
        }
    }

    @Override
    public Filter getFilter() {
        return mFriendFilter;
    }

    /**
     * Carries the query and the matching codes from performFiltering to publishResults.
     */
    private static final class CountryCodeResult {
        final String mQuery;
        final List<CountryCode> mCountryCodes;

        private CountryCodeResult(final String mQuery, final List<CountryCode> mCountryCodes) {
            this.mQuery = mQuery;
            this.mCountryCodes = mCountryCodes;
        }
    }

    /**
     * Caches the single text view of a row, which shows the country title and its code.
     */
    public static class Holder {
        public final TextView mNameView;

        public Holder(final TextView nameView) {
            mNameView = nameView;
        }
    }
}
