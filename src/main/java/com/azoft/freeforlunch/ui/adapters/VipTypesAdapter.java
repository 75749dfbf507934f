/*
 * Lists VIP type names as simple text rows on top of BaseFree4LunchAdapter. createView inflates
 * the row layout, createHolder keeps its name view, and bindView writes the item string into it.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.azoft.freeforlunch.R;

import java.util.List;

public class VipTypesAdapter extends BaseFree4LunchAdapter<String, VipTypesAdapter.Holder> {

    public VipTypesAdapter(final Context context, final List<String> strings) {
        super(context, strings);
    }

    @Override
    protected VipTypesAdapter.Holder createHolder(final View resultView, final int position) {
        return new Holder(resultView);
    }

    @Override
    protected void bindView(final View resultView, final VipTypesAdapter.Holder holder, final int position, final String item) {
        holder.mName.setText(item);
    }

    @Override
    protected View createView(final int position, final ViewGroup parent, final LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_vip_type, parent, false);
    }

    /**
     * Plain holder, not a RecyclerView one; it caches the name TextView so binding skips the view
     * lookup.
     */
    public static class Holder {
        private final TextView mName;

        public Holder(final View view) {
            mName = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
