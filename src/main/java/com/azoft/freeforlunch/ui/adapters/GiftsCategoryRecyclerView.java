/*
 * Shows a fixed list of gifts as rows, each with a remote image and a price label. The price comes
 * from PurchaseManager by product id, and the label is hidden when no amount is available. A click
 * anywhere on a row posts EVENT_ON_GIFT_CLICKED with that row's Gift through Events.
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

public class GiftsCategoryRecyclerView extends RecyclerView.Adapter<GiftsCategoryRecyclerView.GiftsHolder> {

    public static final String EVENT_ON_GIFT_CLICKED = "GiftsCategoryRecyclerView.EVENT_ON_GIFT_CLICKED";

    @NonNull
    private final ArrayList<Gift> mGifts;

    public GiftsCategoryRecyclerView(@NonNull ArrayList<Gift> gifts) {
        // Kept by reference. Changes the caller makes to this list show up only after a notify
        // call on this adapter.
        mGifts = gifts;
    }

    @Override
    public GiftsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_gift, parent, false);
        return new GiftsHolder(view);
    }

    @Override
    public void onBindViewHolder(final GiftsHolder holder, int position) {
        final Gift gift = mGifts.get(position);
        // Stored so that the row's click listener can post the Gift currently shown.
        holder.gift = gift;
        ServerConnector.getPicasso().load(gift.getImageUrl())
                .fit()
                .centerInside()
                .into(holder.imageView);
        // Both branches set visibility because holders are recycled. Otherwise a row for a gift
        // with no amount could keep a label shown for an earlier gift.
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
         * Updated on every bind. The click listener reads it at click time, not at construction.
         */
        private Gift gift;

        GiftsHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tv_label);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);

            // The listener is on the whole row, so a tap on the label or the image posts the gift.
            itemView.setOnClickListener(new View.OnClickListener() {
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
