/*
 * Draws a crop template: a semi-transparent dim over the whole view with a clear circle in the
 * centre and a white ring around it. The dim and the hole live in a cached bitmap rebuilt on each
 * size change, and onDraw copies that bitmap to the screen. The circle radius is half the crop
 * size from ImageUtils and does not follow the view size.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.utils.ImageUtils;

public class TemplateCircleCropView extends View {
    /**
     * Sized to the view; the old one is recycled on each size change and a new one made.
     */
    private Bitmap mCacheBitmap;
    private Canvas mCacheCanvas;
    private float mRadius = 0;
    private float mCenterX = 0;
    private float mCenterY = 0;
    private final Paint mPaint = new Paint();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TemplateCircleCropView(@NonNull final Context context) {
        super(context);
        init();
    }

    public TemplateCircleCropView(@NonNull final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemplateCircleCropView(@NonNull final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Build circle template.
     */
    private void init() {
        // With the CLEAR transfer mode, drawing erases pixels in the cache bitmap to fully
        // transparent instead of painting them.
        mPaint.setAlpha(0);
        mPaint.setStrokeWidth(3);
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Fixed at construction; a crop size of 300 px gives a radius of 150.
        mRadius = ImageUtils.getSizeCircleCrop(getContext()) / 2f;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != mCacheBitmap) {
            // Recycling frees the old pixel buffer at once instead of waiting for it to be
            // collected.
            mCacheBitmap.recycle();
        }
        mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas(mCacheBitmap);
        // Fills the fresh bitmap with the dim color, so the next onDraw can cut the hole out of
        // it.
        mCacheCanvas.drawColor(getResources().getColor(R.color.transparent_half));
        mPaint.setStyle(Paint.Style.FILL);
        // Restores fill and CLEAR, because onDraw leaves the paint in stroke mode with no transfer
        // mode.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Integer division: a width of 1081 puts the centre at 540.
        mCenterX = w / 2;
        mCenterY = h / 2;

        // Keeps the overlay drawn above its siblings.
        bringToFront();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        mCacheCanvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

        // The paint is left in stroke mode, so the clearing pass takes effect only on the first
        // onDraw after each size change; after that the hole persists in the cached bitmap.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setXfermode(null);

        // A 3 px white ring on the edge of the hole, drawn onto the same cache each frame at the
        // same place.
        mCacheCanvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        // Copies the finished cache to the screen with bitmap filtering.
        canvas.drawBitmap(mCacheBitmap, 0f, 0f, mBitmapPaint);
    }
}
