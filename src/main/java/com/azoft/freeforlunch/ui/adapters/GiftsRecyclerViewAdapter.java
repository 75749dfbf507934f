/*
 * Lists gifts, each with a remote image and a price label. The label text comes from
 * PurchaseManager by the gift's product id and is hidden when no amount exists. Only a tap on the
 * image posts EVENT_ON_GIFT_CLICKED, carrying the bound Gift.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Gift;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.ServerConnector;

import java.util.ArrayList;

public class GiftsRecyclerViewAdapter extends RecyclerView.Adapter<GiftsRecyclerViewAdapter.GiftsHolder> {

    public static final String EVENT_ON_GIFT_CLICKED = "GiftsRecyclerViewAdapter.EVENT_ON_GIFT_CLICKED";

    @NonNull
    private final ArrayList<Gift> mGifts;

    public GiftsRecyclerViewAdapter(@NonNull ArrayList<Gift> gifts) {
        // Held by reference, not copied, so the caller must notify this adapter after changing the
        // list.
        mGifts = gifts;
    }

    @Override
    public GiftsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_gift for every row. All rows share one view type.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift, parent, false);
        return new GiftsHolder(view);
    }

    @Override
    public void onBindViewHolder(final GiftsHolder holder, int position) {
        final Gift gift = mGifts.get(position);
        // Stored so that the image's click listener posts the Gift currently bound.
        holder.gift = gift;
        ServerConnector.getPicasso().load(gift.getImageUrl())
                .fit()
                .centerInside()
                .into(holder.imageView);
        // Visibility is set in both branches so that a recycled holder does not keep the previous
        // gift's label.
        String amount = PurchaseManager.getInstance().getAmount(gift.getProductId());
        if (amount == null) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(amount);
        }
    }

    @Override
    public int getItemCount() {
        return mGifts.size();
    }

    public static class GiftsHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;
        private final ImageView imageView;

        /**
         * Reassigned on each bind and read when the image is tapped.
         */
        private Gift gift;

        GiftsHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tv_label);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            // Only the image view gets a listener, so taps on the label post nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Events.create(EVENT_ON_GIFT_CLICKED)
                            .data(gift)
                            .post();
                }
            });
        }
    }
}
