/*
 * Base for list adapters over a List of T, where each row view keeps its holder of type H in its
 * tag. getView makes a new row with createView and createHolder only when no view is recycled, and
 * always calls bindView with the item at that position.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows keep a holder in their tag: a new row is made by createView and
 * createHolder, and every row is filled by bindView.
 */
public abstract class BaseFree4LunchAdapter<T, H> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<T> mData;

    public BaseFree4LunchAdapter(final Context context, final List<T> data) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount is never asked of null.
        mData = checkData(data);
    }

    public void setData(final List<T> data) {
        mData = checkData(data);
        notifyDataSetChanged();
    }

    protected List<T> checkData(final List<T> data) {
        // A list that is not null is kept as given, not copied.
        return data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View resultView;
        final H holder;
        if (convertView == null) {
            resultView = createView(position, parent, mInflater);
            holder = createHolder(resultView, position);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            // A recycled row already carries the holder that createHolder put in its tag.
            holder = (H) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so bindView must set every field it shows.
        bindView(resultView, holder, position, getItem(position));
        return resultView;
    }

    protected abstract View createView(int position, ViewGroup parent, LayoutInflater inflater);

    protected abstract H createHolder(View resultView, int position);

    protected abstract void bindView(View resultView, H holder, int position, T item);
}
