/*
 * Shows gallery photo thumbnails and, for the user's own gallery with room left, an extra "add
 * photo" cell in front of them. getItemCount, getItemViewType and onBindViewHolder all use
 * isAddPhotoNeeded, so the photo list size decides both the row count and the one-position shift
 * of photo indexes. setPhotos swaps the list and refreshes every row. Clicks are not handled here:
 * the holder posts named events through Events for other code to receive.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.FileData;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.UserPreferences;

import java.util.ArrayList;

/**
 * Adapter for gallery photos.
 */
public class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<GalleryRecyclerViewAdapter.GalleryViewHolder> {

    /**
     * View types. ADD_PHOTO_TYPE is used only at position 0, and only while isAddPhotoNeeded is
     * true.
     */
    private static final int ADD_PHOTO_TYPE = 0;
    private static final int PHOTO_TYPE = 1;

    /**
     * The photo event carries the clicked file's id. The add-photo event carries no data.
     */
    public static final String EVENT_ON_PHOTO_CLICKED = "GalleryPhotosRecyclerViewAdapter.EVENT_ON_PHOTO_CLICKED";
    public static final String EVENT_ON_ADD_PHOTO_CLICKED = "GalleryPhotosRecyclerViewAdapter.EVENT_ON_ADD_PHOTO_CLICKED";


    /**
     * When false, the add cell never appears, whatever the photo count.
     */
    private final boolean mOwn;
    @Px
	private final int mPhotoIconSize;
    /**
     * Read once in the constructor. A later change in UserPreferences does not reach an adapter
     * that already exists.
     */
    private final int mMaxPhotosCount;

	/**
	 * Never null, because setPhotos replaces null with an empty list. A non-null list is kept by
	 * reference, not copied.
	 */
	@NonNull
	private ArrayList<FileData> mPhotos;

	/**
     * Constructor.
     *
     * @param context Current context for resources getting.
     * @param own     Do we have to add item "add photo" to gallery.
     */
    public GalleryRecyclerViewAdapter(@NonNull Context context, boolean own) {
        mOwn = own;
        mPhotoIconSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_photo_size);
        mPhotos = new ArrayList<>();
        mMaxPhotosCount = UserPreferences.getParameters().getMaxPhotosIntoGallery();
    }

	/**
	 * A full refresh is needed because the size can add or remove the add cell, which shifts every
	 * position.
	 */
	public void setPhotos(@Nullable ArrayList<FileData> photos) {
		if (photos == null) {
			mPhotos = new ArrayList<>();
		} else {
			mPhotos = photos;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: own gallery, max 10, 3 photos, so position 0 is the add cell and positions 1 to
        // 3 are photos.
        return isAddPhotoNeeded() && position == 0 ? ADD_PHOTO_TYPE : PHOTO_TYPE;
    }

    public boolean isAddPhotoNeeded() {
        // Example: max 5 with 5 photos gives false, so the add cell disappears and the photos
        // start at position 0.
        return mOwn && mPhotos.size() < mMaxPhotosCount;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout. Binding then shows one image view and hides the
        // other.
        final View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(result);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        if (getItemViewType(position) == ADD_PHOTO_TYPE) {
            holder.mAddPhotoView.setVisibility(View.VISIBLE);
            holder.mPhotoView.setVisibility(View.GONE);
        } else {
			// Subtracts one to skip the add cell. With the add cell shown, adapter position 1 maps
			// to mPhotos index 0.
			final FileData item = mPhotos.get(isAddPhotoNeeded() ? position - 1 : position);
			holder.mFileData = item;
			// A width parameter computed from the cell's pixel size is appended to the photo URL.
			// The placeholder shows until the image loads.
			ServerConnector.getPicasso()
					.load(item.getUrl() + GeneralUtils.getWidthParamForImage(mPhotoIconSize))
					.fit()
					.centerCrop()
					.placeholder(R.drawable.ic_gallery_placeholder)
					.into(holder.mPhotoView);

            holder.mAddPhotoView.setVisibility(View.GONE);
            holder.mPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 photos plus the add cell gives 4 rows.
        return isAddPhotoNeeded() ? mPhotos.size() + 1 : mPhotos.size();
    }

	public static class GalleryViewHolder extends RecyclerView.ViewHolder {

		@NonNull
		private final View mItemView;
		@NonNull
		private final ImageView mAddPhotoView;
		@NonNull
		private final ImageView mPhotoView;

		/**
		 * Set on each photo bind and read by the click listener. A recycled holder keeps the last
		 * photo it was bound to.
		 */
		private FileData mFileData;

		public GalleryViewHolder(@NonNull View itemView) {
			super(itemView);
			mItemView = itemView;
			mAddPhotoView = (ImageView) itemView.findViewById(R.id.iv_add_photo);
			mPhotoView = (ImageView) itemView.findViewById(R.id.iv_photo);

			// A click on the whole item posts the id of the FileData most recently bound to this
			// holder.
			mItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Events.create(EVENT_ON_PHOTO_CLICKED)
							.data(mFileData.getId())
							.post();
				}
			});

			mAddPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Events.create(EVENT_ON_ADD_PHOTO_CLICKED).post();
				}
			});
		}
	}
}
