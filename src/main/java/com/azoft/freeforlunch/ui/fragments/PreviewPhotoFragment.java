/*
 * Shows one photo, loaded by its URL, in the fragment's root view and lets a pinch scale that
 * view. The factories only store a FileData (a bare URL gets zero ids and a null fourth field)
 * and, optionally, a zoom listener. onViewCreated then loads the picture and sends every touch on
 * the view to a scale detector. Each scale step clamps the scale and reports to the listener, or
 * else to a parent fragment that implements OnZoomListener.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.FileData;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

/**
 * One photo, full screen: one page of the gallery viewer, or the preview of a single photo.
 * Pinching zooms it, from its whole size up to four times; the zoom listener hears whether it is
 * back at its whole size.
 */
public class PreviewPhotoFragment extends BaseAuthFragment {

	/**
	 * Only this field is marked for saved state; the zoom listener below is a plain field.
	 */
	@InjectSavedState
	private FileData mFileData;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_preview_photo;
	}

	private static final float MAX_ZOOM = 4f;

	private OnZoomListener mOnZoomListener;

	/**
	 * Ids are zero because only the URL is known here.
	 */
	public static PreviewPhotoFragment newInstance(final String url) {
		return getInstance(new FileData(0, 0, url, null));
	}

	public static PreviewPhotoFragment newInstance(final String url, final OnZoomListener listener) {
		final PreviewPhotoFragment fragment = newInstance(url);
		fragment.mOnZoomListener = listener;
		return fragment;
	}

	public static PreviewPhotoFragment getInstance(final FileData fileData) {
		final PreviewPhotoFragment fragment = new PreviewPhotoFragment();
		fragment.mFileData = fileData;
		return fragment;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The width parameter from GeneralUtils is appended to the URL; the cast requires the
		// layout's root to be an ImageView.
		ServerConnector.getPicasso().
				load(mFileData.getUrl() + GeneralUtils.getWidthParamForImage(getActivity())).
				fit().
				centerInside().
				into((ImageView) view);

		final ScaleGestureDetector zoomDetector = new ScaleGestureDetector(getActivity(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(final ScaleGestureDetector detector) {
						// The new scale is the current X scale times the gesture's factor, kept
						// within 1 to 4: 3.5 × 1.5 = 5.25 becomes 4, and 1.2 × 0.5 = 0.6 becomes
						// 1. Y always copies X, so the zoom stays uniform.
						final float scale = Math.max(1f, Math.min(MAX_ZOOM, view.getScaleX() * detector.getScaleFactor()));
						view.setScaleX(scale);
						view.setScaleY(scale);
						// A listener given to newInstance wins; otherwise a parent fragment
						// implementing OnZoomListener is used; otherwise no one is told.
						final OnZoomListener listener = mOnZoomListener != null ? mOnZoomListener
								: getParentFragment() instanceof OnZoomListener ? (OnZoomListener) getParentFragment() : null;
						if (listener != null) {
							// The exact float comparison holds because the clamp returns 1f itself
							// at the lower bound.
							listener.onZoom(scale == 1f);
						}
						return true;
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Touches go only to the detector, and its return value decides whether the view
				// consumes them.
				return zoomDetector.onTouchEvent(event);
			}
		});
	}

	public interface OnZoomListener {
		void onZoom(boolean isDefault);
	}

	public FileData getFileData() {
		return mFileData;
	}
}
