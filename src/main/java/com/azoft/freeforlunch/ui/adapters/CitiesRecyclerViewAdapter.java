/*
 * A RecyclerView adapter for city rows. Its item count is always zero, so the RecyclerView asks
 * for no rows, and the holder factory and bind method are not reached.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CitiesRecyclerViewAdapter extends RecyclerView.Adapter<CitiesRecyclerViewAdapter.CityHolder> {

    @Override
    public CityHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(final CityHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Holds only the row's root view, which is passed on to the RecyclerView.ViewHolder
     * constructor.
     */
    public static class CityHolder extends RecyclerView.ViewHolder {

        public CityHolder(final View itemView) {
            super(itemView);

        }
    }
}
