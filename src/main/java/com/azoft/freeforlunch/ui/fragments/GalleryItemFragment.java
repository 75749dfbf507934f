package com.azoft.freeforlunch.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.FileData;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

/**
 * One page of the gallery viewer, showing a single photo.
 */
public class GalleryItemFragment extends BaseAuthFragment {

	@InjectSavedState
	private FileData mFileData;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_preview_photo;
	}

	public static GalleryItemFragment getInstance(final FileData fileData) {
		final GalleryItemFragment fragment = new GalleryItemFragment();
		fragment.mFileData = fileData;
		return fragment;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The layout root is cast to ImageView. centerInside keeps the whole photo visible.
		ServerConnector.getPicasso().
				load(mFileData.getUrl() + GeneralUtils.getWidthParamForImage(getActivity())).
				fit().
				centerInside().
				into((ImageView) view);
	}

	public FileData getFileData() {
		return mFileData;
	}
}
