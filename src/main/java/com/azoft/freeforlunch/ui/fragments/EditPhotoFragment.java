/*
 * Lets the user pan and pinch-zoom a photo behind a fixed square crop area centred in the root
 * view, then saves the region under that area. After layout, scaleBitmap loads the image scaled to
 * the view's width, centres it vertically and enlarges it if it is shorter than the crop size.
 * onTouch then rebuilds mMatrix from the snapshot in mSavedMatrix taken at gesture start, clamping
 * drags so the image keeps covering the crop bounds and rejecting zooms that would shrink it to
 * the crop size or below. The check menu item draws the root view into a crop-sized bitmap and
 * posts it to be saved; the result callback returns the original and cropped paths to the calling
 * activity and finishes it.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.PhotoInfo;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.io.File;
import java.io.IOException;

public class EditPhotoFragment extends BaseFragment implements View.OnTouchListener {

    @InjectSavedState
    private String mPathImage;
    @InjectView(R.id.iv_photo_id)
    private ImageView mPhotoImageView;
    @InjectView(R.id.rl_root_id)
    private ViewGroup mViewGroup;
    /**
     * mMatrix is the live image transform, mSavedMatrix a snapshot taken when a gesture starts so
     * each move is applied relative to it instead of piling up, and mMatrixValues a scratch buffer
     * for reading the nine entries.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mSavedMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    // Remember some things for zooming
    private final PointF mStart = new PointF();
    private final PointF mMid = new PointF();
    /**
     * Finger spacing when the second pointer went down; the zoom factor is the current spacing
     * divided by this.
     */
    private float mOldDist = 1f;

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Current gesture state; starts at NONE as the int default 0.
     */
    private int mode;

    public EditPhotoFragment() {
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_edit_photo;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Run after layout so the image view has non-zero width and height; skipped if the
        // injected view is no longer set.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPhotoImageView) {
                    scaleBitmap(mPathImage);
                }
            }
        });
    }

    private void cropImage() {
        final Matrix matrix = new Matrix();
        final int size = ImageUtils.getSizeCircleCrop(getActivity());
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Shifts by the offset from the view's top-left corner to a size-by-size square centred in
        // it, so that square lands at the bitmap's origin; e.g. a 1080x1920 view with size 800
        // gives translate(-140, -560).
        matrix.setTranslate(-((mViewGroup.getWidth() >> 1) - (size >> 1)), -((mViewGroup.getHeight() >> 1) - (size >> 1)));
        canvas.setMatrix(matrix);
        mViewGroup.draw(canvas);
        // The bitmap is saved elsewhere; the callback below receives the resulting File.
        Events.create(R.id.event_crop_save_photo)
                .data(bitmap)
                .postTo(this);
    }

    private void scaleBitmap(final String pathImage) {
        try {
            mMatrix.reset();
            final int width = mPhotoImageView.getWidth();
            final int height = mPhotoImageView.getHeight();
            // A null bitmap shows a toast and finishes the activity, while an IOException only
            // shows a toast and logs.
            final Bitmap bitmap = ImageUtils.getBitmapByPath(pathImage, width, height, false);
            if (null != bitmap) {
                // Fits the width and centres vertically; e.g. view 1080x1920 and bitmap 540x400
                // give scale 2, a scaled height of 800 and a vertical offset of 960 - 400 = 560.
                final float scale = (float) width / bitmap.getWidth();
                mMatrix.postScale(scale, scale);
                mMatrix.postTranslate(0, (height >> 1) - (scale * bitmap.getHeight() / 2));
                mPhotoImageView.setImageBitmap(bitmap);
                // Must follow setImageBitmap, because it reads the drawable's intrinsic height.
                scaleIfBitmapShort();
                mPhotoImageView.setImageMatrix(mMatrix);
                mPhotoImageView.setOnTouchListener(this);
            } else {
                showToast(R.string.error_unknown);
                getActivity().finish();
            }
        } catch (final IOException e) {
            showToast(R.string.message_failed_get_image);
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    private void scaleIfBitmapShort() {
        mMatrix.getValues(mMatrixValues);
        final int viewWidth = mPhotoImageView.getWidth();
        final int viewHeight = mPhotoImageView.getHeight();
        final float height = mMatrixValues[Matrix.MSCALE_Y] * mPhotoImageView.getDrawable().getIntrinsicHeight();
        // If the scaled height is below the crop size, scale up around the view centre; e.g. crop
        // 800 and height 500 give 1.6.
        if (height < ImageUtils.getSizeCircleCrop(getActivity())) {
            final float all = ImageUtils.getSizeCircleCrop(getActivity()) / height;
            mMatrix.postScale(all, all, viewWidth / 2f, viewHeight / 2f);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_check, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final boolean result;
        if (R.id.menu_check_id == menuItem.getItemId()) {
            cropImage();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final ImageView view = (ImageView) v;
        // MATRIX scale type is required for setImageMatrix to take effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float newDist;
        // ACTION_MASK drops the pointer index bits so second-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mSavedMatrix.set(mMatrix);
                mStart.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = GeneralUtils.spacing(event);
                // A spacing of 5 px or less leaves the mode unchanged, which also keeps a
                // near-zero divisor out of the zoom factor.
                if (5f < mOldDist) {
                    mSavedMatrix.set(mMatrix);
                    GeneralUtils.midPoint(mMid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (DRAG == mode) {
                    // Restarting from the snapshot makes the delta measured from the gesture's
                    // first touch.
                    mMatrix.set(mSavedMatrix);
                    mMatrix.getValues(mMatrixValues);
                    final float xTran = mMatrixValues[Matrix.MTRANS_X];
                    final float yTran = mMatrixValues[Matrix.MTRANS_Y];
                    final float width = mMatrixValues[Matrix.MSCALE_X] * view.getDrawable().getIntrinsicWidth();
                    final float height = mMatrixValues[Matrix.MSCALE_Y] * view.getDrawable().getIntrinsicHeight();
                    float deltaX = event.getX() - mStart.x;
                    float deltaY = event.getY() - mStart.y;
                    // Each clamp keeps one image edge outside the crop bounds; e.g. xTran -100,
                    // width 1000, right bound 940 and deltaX -20 give 880 < 940, so deltaX becomes
                    // -900 + 940 = 40 and the right edge sits exactly on 940.
                    if (xTran + width + deltaX < ImageUtils.getRightCircleCrop(getActivity())) {
                        deltaX = -(xTran + width) + ImageUtils.getRightCircleCrop(getActivity());
                    }
                    if (xTran + deltaX > ImageUtils.getLeftCircleCrop(getActivity())) {
                        deltaX = ImageUtils.getLeftCircleCrop(getActivity()) - xTran;
                    }
                    if (yTran + height + deltaY < ImageUtils.getBottomCircleCrop(getActivity(), mViewGroup.getHeight())) {
                        deltaY = -(yTran + height) + ImageUtils.getBottomCircleCrop(getActivity(), mViewGroup.getHeight());
                    }
                    if (yTran + deltaY > ImageUtils.getTopCircleCrop(getActivity(), mViewGroup.getHeight())) {
                        deltaY = ImageUtils.getTopCircleCrop(getActivity(), mViewGroup.getHeight()) - yTran;
                    }
                    mMatrix.postTranslate(deltaX, deltaY);
                } else if (ZOOM == mode) {
                    newDist = GeneralUtils.spacing(event);
                    if (5f < newDist) {
                        // The new scale is applied to the snapshot and undone if either scaled
                        // side would be at or below the crop size.
                        mMatrix.set(mSavedMatrix);
                        final float scale = newDist / mOldDist;
                        mMatrix.postScale(scale, scale, mMid.x, mMid.y);
                        view.setImageMatrix(mMatrix);
                        mMatrix.getValues(mMatrixValues);
                        final float width = mMatrixValues[Matrix.MSCALE_X] * view.getDrawable().getIntrinsicWidth();
                        final float height = mMatrixValues[Matrix.MSCALE_Y] * view.getDrawable().getIntrinsicHeight();
                        if (width <= ImageUtils.getSizeCircleCrop(getActivity())
                                || height <= ImageUtils.getSizeCircleCrop(getActivity())) {
                            mMatrix.set(mSavedMatrix);
                        }
                    }
                }
                break;
        }
        // The matrix is applied on every event, and returning true consumes the event so later
        // move events keep arriving here.
        view.setImageMatrix(mMatrix);
        return true;
    }

    @Events.Callback(R.id.event_crop_save_photo)
    private void onCallbackProfileRegistration(final EventCallback eventCallback) {
        if (eventCallback.isError()) {
            showToast(R.string.message_failed_save_image);
        } else if (eventCallback.isResult()) {
            // The result is the saved crop file; the large photo path stays the original input
            // image.
            final File path = (File) eventCallback.getResult();
            final PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPathLargePhoto(mPathImage);
            photoInfo.setPathSmallPhoto(path.getAbsolutePath());
            // The extra key is written as a literal string, so it must match the key the calling
            // activity reads.
            getActivity().setResult(Activity.RESULT_OK,
                    new Intent().putExtra("com.azoft.freeforlunch.ui.activities.EditPhotoActivity.EXTRA_GET_IMAGE_INFO_KEY", photoInfo));
            getActivity().finish();
        }
    }

    public static EditPhotoFragment newInstance(String pathImage) {
        final EditPhotoFragment editPhotoFragment = new EditPhotoFragment();
        // Written straight to the field; the saved-state injection keeps it when the fragment is
        // recreated.
        editPhotoFragment.mPathImage = pathImage;

        return editPhotoFragment;
    }
}
