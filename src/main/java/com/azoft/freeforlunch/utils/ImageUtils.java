/*
 * Loads, transforms and stores images: avatars and cover photos go through Picasso in two stages,
 * where an OtherRequestCallbackExecutor attached to the first request starts a second request into
 * the same ImageView. File helpers decode, downscale, apply EXIF rotation and write bitmaps to
 * app-private or public storage. Avatar requests share singleton ContextTransformation instances
 * whose transform blocks until a context is set, so each transformation accessor sets the context
 * before returning the instance. Circle and rounded-corner drawing helpers serve both those
 * transformations and direct callers, and the crop-circle geometry methods derive one centred
 * square from the screen width.
 */
package com.azoft.freeforlunch.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.app.Free4LunchApplication;
import com.azoft.freeforlunch.server.ServerConnector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageUtils {

    /**
     * Longest side in pixels allowed when getBitmapByPath scales with needScale;
     * scaleAndGetImageByteArray also passes it as the sampling target.
     */
    private static final int MAX_PHOTO_SIZE = 1242;
    /**
     * One fixed name, so every temp-file helper that uses it deletes and reuses the same path
     * instead of accumulating files.
     */
    private static final String TEMP_IMAGE_FILE = "FFL_TEMP_IMAGE.jpg";

    /**
     * Singletons shared by every request; each keeps only the first context it receives, and
     * Picasso uses each key() to keep their transformed results apart in its cache.
     */
    private static final ContextTransformation MAP_INFO_AVA_TRANSFORMATION = new MapInfoCircleAvaTransformation();
    private static final ContextTransformation CIRCLE_AVA_TRANSFORMATION = new CircleAvaTransformation();
    private static final ContextTransformation CIRCLE_VIP_AVA_TRANSFORMATION = new CircleVipAvaTransformation();
    private static final ContextTransformation VENUE_TRANSFORMATION = new VenueCircleTransformation();
    private static final ContextTransformation PHOTO_WITH_ROUNDED_CORNERS_TRANSFORMATION = new PhotoTransformationWithRoundedCorners();
    /**
     * Shared across calls to generateLunchDetailsIcon; only anti-aliasing is fixed here, and the
     * colour is set again on each call.
     */
    private static final Paint LUNCH_DETAILS_PAINT = new Paint();

    static {
        LUNCH_DETAILS_PAINT.setAntiAlias(true);
    }

    private ImageUtils() {
    }

    /**
     * Shows a small marker-sized avatar quickly, then replaces it with one requested at avatarSize
     * and fitted to the view. The second request starts after the first succeeds or fails, and
     * both use the same vip-dependent transformation.
     */
    @UiThread
    public static void doubleLoadImages(@NonNull final Context context, @IntRange(from = 1) final int avatarSize,
                                        @NonNull final String url, @NonNull final ImageView target, final boolean vip) {

        // Cancelling first keeps an older request for a reused view from landing on top of this
        // one.
        ServerConnector.getPicasso().cancelRequest(target);

        // The quick first stage is sized from the map marker dimension, not from avatarSize.
        final int userIconSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_size);

        // load little image for first
        final RequestCreator userIconCreator = ServerConnector.getPicasso().load(url + GeneralUtils.getWidthParamForImage(userIconSize))
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .noPlaceholder()
                .transform(ImageUtils.getActualTransformationForAva(context, vip));

        // Built now but started only by the callback once the small request finishes.
        final RequestCreator imageRequest = buildAvatarImage(context, avatarSize, url, vip);

        // then load big image
        userIconCreator.into(target, new OtherRequestCallbackExecutor(target, imageRequest));
    }

    /**
     * fit() resizes to the ImageView's measured size, while the width parameter appended to the
     * URL sets what size is requested from the server.
     */
    @NonNull
    private static RequestCreator buildAvatarImage(@NonNull final Context context, final int avatarSize, @NonNull final String url,
                                                   final boolean vip) {
        return ServerConnector.getPicasso().load(url + GeneralUtils.getWidthParamForImage(avatarSize))
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .noPlaceholder()
                .fit()
                .transform(ImageUtils.getActualTransformationForAva(context, vip));
    }

    /**
     * Shows a copy from Picasso's caches first (NetworkPolicy.OFFLINE skips the network), then
     * always refetches through buildAvatarFromNetwork. The two-argument callback runs the second
     * request on both success and error, so a cache miss still ends in a network load.
     */
    @UiThread
    public static void loadAvatar(@NonNull final ImageView target, @NonNull final String url, final boolean vip) {

        ServerConnector.getPicassoWithCache().cancelRequest(target);

        final RequestCreator requestCreator = ServerConnector.getPicassoWithCache().load(url)
                .fit()
                .noFade()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .transform(ImageUtils.getActualTransformationForAva(target.getContext(), vip));

        final RequestCreator imageRequest = buildAvatarFromNetwork(target, url, vip);

        requestCreator.into(target, new OtherRequestCallbackExecutor(target, imageRequest));
    }

    /**
     * NO_CACHE skips the memory cache on read and write, so this stage neither returns the bitmap
     * the first stage just cached nor stores its own.
     */
    @NonNull
    private static RequestCreator buildAvatarFromNetwork(@NonNull final ImageView target, @NonNull final String url, final boolean vip) {
        return ServerConnector.getPicassoWithCache().load(url)
                .fit()
                .noFade()
                .noPlaceholder()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .transform(ImageUtils.getActualTransformationForAva(target.getContext(), vip));
    }

    /**
     * Same cache-then-network pattern as loadAvatar, but the flags (true, false) start the network
     * request only after a successful cached load. On a cache miss the placeholder background
     * stays and no second request follows.
     */
    public static void loadCoverUserPhoto(@NonNull final ImageView target, @NonNull String url) {
        ServerConnector.getPicassoWithCache().cancelRequest(target);

        final RequestCreator requestCreator = ServerConnector.getPicassoWithCache().load(url)
                .fit().centerCrop()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.bg_primary_color);

        final RequestCreator imageRequest = buildCoverUserPhotoFromNetwork(url);

        requestCreator.into(target, new OtherRequestCallbackExecutor(target, imageRequest, true, false));
    }

    /**
     * Cropped like the cached stage; noPlaceholder keeps into() from setting a placeholder over
     * the image already shown.
     */
    private static RequestCreator buildCoverUserPhotoFromNetwork(@NonNull String url) {
        return ServerConnector.getPicassoWithCache().load(url)
                .fit().centerCrop()
                .noFade()
                .noPlaceholder()
                .memoryPolicy(MemoryPolicy.NO_CACHE);
    }

    //load bitmap by path
    @Nullable
    public static Bitmap getBitmapByPath(@NonNull final String path, final int destWidth, final int destHeight, final boolean needScale) throws IOException {

        // Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth/outHeight
        // without allocating pixels, and the second decodes with a sample size derived from them.
        final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmpFactoryOptions);

        bmpFactoryOptions.inJustDecodeBounds = false;
        // The larger of the two integer ratios wins. Example: a 4000x3000 file with 1242x1242
        // targets gives max(3, 2) = 3, which BitmapFactory rounds down to the power of two 2,
        // yielding 2000x1500. A source smaller than the target gives 0, which the decoder treats
        // as 1.
        bmpFactoryOptions.inSampleSize = Math.max(bmpFactoryOptions.outWidth / destWidth, bmpFactoryOptions.outHeight / destHeight);

        Bitmap bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);
        // Null when the file is missing or not a decodable image.
        if (bitmap == null) {
            return null;
        }

        // Sampling can leave the bitmap over the limit, as the 2000x1500 case does, so with
        // needScale the longer side is clamped to MAX_PHOTO_SIZE and the other side is scaled by
        // the same factor.
        if (needScale && (bitmap.getHeight() > MAX_PHOTO_SIZE || bitmap.getWidth() > MAX_PHOTO_SIZE)) {
            final int newWidth;
            final int newHeight;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                newWidth = MAX_PHOTO_SIZE;
                // Example: for 2000x1500 the factor is 2000 / 1242 ≈ 1.61, so the height becomes
                // 1500 / 1.61 ≈ 931 after truncation.
                newHeight = (int) (bitmap.getHeight() / ((double) bitmap.getWidth() / MAX_PHOTO_SIZE));
            } else {
                // Portrait and square images take this branch, so a 1500x1500 bitmap becomes
                // 1242x1242.
                newWidth = (int) (bitmap.getWidth() / ((double) bitmap.getHeight() / MAX_PHOTO_SIZE));
                newHeight = MAX_PHOTO_SIZE;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }

        // EXIF rotation is applied after scaling, so for 90 or 270 degrees the returned width and
        // height are swapped relative to the clamped ones.
        return rotateBitmapFromExif(bitmap, getExifRotationFile(path));
    }

    /**
     * Create temp file to save photo.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Nullable
    public static File createImageFile(@NonNull final Context context) {
        // App-specific external pictures directory; it is null when external storage is
        // unavailable, and the method then returns null.
        final File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if ((storageDir == null) || (!storageDir.exists() && !storageDir.mkdirs())) {
            return null;
        }
        final File file = new File(storageDir, TEMP_IMAGE_FILE);
        // A leftover temp file from an earlier capture is deleted so the caller starts from an
        // empty path; if the delete fails, null is returned.
        if (file.exists() && !file.delete()) {
            return null;
        }
        return file;
    }


    /**
     * Writes the bitmap as quality-100 JPEG to the fixed temp file under the internal
     * cache/avatars directory. Returns null when the bitmap is null, the file can't be prepared or
     * the write throws, and each call overwrites the previous result.
     */
    public static File saveBitmap(Bitmap bitmap, Context context) {
        File file = null;
        if (bitmap != null) {
            file = createImageFileWithProvider(context);
            if (file != null) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    // The partially written file is removed and null returned, so a caller never
                    // gets a truncated image.
                    file.delete();
                    file = null;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }
        }
        return file;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static File createImageFileWithProvider(@NonNull final Context context) {
        // Internal storage under getFilesDir(); the mkdirs result is ignored, so a failure to
        // create the directory shows up only when the file is later opened for writing.
        File storageDir = new File(context.getFilesDir(), "cache/avatars");
        //if directory not exist create
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return createImageFileFromPath(storageDir);
    }

    /**
     * Copy the descriptor's content into a temp file.
     */
    @Nullable
    public static File copyFdToFile(@Nullable FileDescriptor fdToCopy, @NonNull final Context context) {
        // Returns null for a null descriptor or when the copy throws, deleting any partial file.
        // The target is the same fixed temp file that saveBitmap writes, so results of the two
        // overwrite each other.
        File file = null;
        if (fdToCopy != null) {
            file = createImageFileWithProvider(context);
            try {
                copyFdToFile(fdToCopy, file);
            } catch (Exception e) {
                if (file != null) {
                    file.delete();
                }
                file = null;
            }
        }

        return file;
    }

    /**
     * Channels are closed in nested finally blocks, with close errors ignored, so closing never
     * hides an exception thrown during the copy itself.
     */
    private static void copyFdToFile(@NonNull FileDescriptor src, File dst) throws IOException {
        FileChannel inChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = null;
            try {
                outChannel = new FileOutputStream(dst).getChannel();
                // The size is read once up front; transferTo takes an absolute position, so the
                // loop tracks progress in transferred instead of relying on the channel's
                // position.
                long size = inChannel.size();
                long transferred = 0;
                long n;
                do {
                    // One transferTo call may move fewer bytes than asked, hence the loop. For an
                    // empty source, size is 0, one pass transfers 0 bytes and the loop exits.
                    n = inChannel.transferTo(transferred, size, outChannel);
                    transferred += n;
                } while (transferred < size);
                // force(true) flushes both content and metadata to storage before the file is
                // returned.
                outChannel.force(true);
            } finally {
                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static File createImageFileFromPath(File storageDir) {
        final File file = new File(storageDir, TEMP_IMAGE_FILE);
        if (file.exists() && !file.delete()) {
            return null;
        }
        return file;
    }

    /**
     * Returns the input unchanged for 0. Otherwise it creates a filtered, rotated copy and
     * recycles the input when a new bitmap came back, so callers must not use the passed bitmap
     * after a non-zero rotation.
     */
    public static Bitmap rotateBitmapFromExif(final Bitmap bitmap, final int fileExifRotation) {
        Bitmap newBitmap = bitmap;
        if (fileExifRotation != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(fileExifRotation);
            // Rotating Bitmap
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != newBitmap) {
                bitmap.recycle();
            }
        }
        return newBitmap;
    }

    /**
     * Uses a public Pictures/FFL_APP folder, falling back to an internal FFL_APP folder when that
     * can't be created, and returns null if both fail. Only a path is returned, not a created
     * file; its name is IMG_ plus a yyyyMMdd_HHmmss timestamp, so two calls within one second get
     * the same path.
     */
    public static File getOutputPhotoFile() {

        File mediaStorageDir = new File(
                Environment                            // getExternalStorageDirectory
                        .getExternalStoragePublicDirectory(     // (requiring Permission.STORAGE)
                                Environment.DIRECTORY_PICTURES)
                , "FFL_APP");
        // try to create folder on SD
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            // try to create folder in phone dir
            mediaStorageDir = new File(Free4LunchApplication.getContext().getFilesDir(), "FFL_APP");
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                // on phone dir too
                return null;
            }
        }
        // Locale.US keeps the timestamp's digits and format independent of the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Same folder choice and fallback as getOutputPhotoFile, but the name is always
     * FFL_TEMP_IMAGE.jpg, so repeated captures share one path.
     */
    public static File getPhotoFile() {

        File mediaStorageDir = new File(
                Environment                            // getExternalStorageDirectory
                        .getExternalStoragePublicDirectory(     // (requiring Permission.STORAGE)
                                Environment.DIRECTORY_PICTURES)
                , "FFL_APP");
        // try to create folder on SD
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            // try to create folder in phone dir
            mediaStorageDir = new File(Free4LunchApplication.getContext().getFilesDir(), "FFL_APP");
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                // on phone dir too
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "FFL_TEMP_IMAGE.jpg");
    }

    public static Uri getOutputPhotoUri(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", getPhotoFile());
        } else {
            return Uri.fromFile(getOutputPhotoFile());
        }
    }

    /**
     * Output is a new ARGB_8888 bitmap of the input's size, so it never equals the input and keeps
     * transparency outside the circle.
     */
    public static Bitmap getCropCircle(@NonNull final Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        drawBitmapOnCanvas(canvas, bitmap);

        return output;
    }

    /**
     * Paints an opaque circle as a mask, then draws the bitmap with SRC_IN so only pixels inside
     * the circle remain. The centre is the bitmap's midpoint and the radius is half the width, so
     * the circle's size follows the width alone.
     */
    private static void drawBitmapOnCanvas(@NonNull final Canvas canvas, @NonNull final Bitmap bitmap) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Clearing to fully transparent ensures SRC_IN leaves everything outside the circle empty.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bitmap.getWidth() / 2.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, new Matrix(), paint);
    }

    /**
     * Crops like getCropCircle, then strokes a ring in color and draws vipDrawable with its
     * bottom-right corner on the bitmap's bottom-right corner.
     */
    public static Bitmap getCropCircleWithGoldBorder(int strokeWidth, int color, @NonNull Bitmap vipDrawable, @NonNull final Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        drawBitmapOnCanvas(canvas, bitmap);

        final Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(color);

        // Strokes are centred on the path, so the radius is reduced by half the stroke: width 100
        // with stroke 4 gives radius 48, and the ring covers 46..50, inside the bitmap.
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bitmap.getWidth() / 2.0f - strokeWidth / 2.0f, borderPaint);

        //draw vip mark
        canvas.drawBitmap(vipDrawable, bitmap.getWidth() - vipDrawable.getWidth(), bitmap.getHeight() - vipDrawable.getHeight(), new Paint());

        return output;
    }

    /**
     * Writes PNG, which ignores the quality argument, to a timestamped public file and recycles
     * the bitmap once it is compressed. If opening the file throws, the bitmap is left unrecycled
     * and null is returned.
     */
    public static File savePhotoToSD(Bitmap bitmap) {
        File photoFile = null;
        if (bitmap != null) {
            photoFile = getOutputPhotoFile();
            if (photoFile != null) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(photoFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    bitmap.recycle();
                } catch (IOException | IllegalStateException e) {
                    photoFile = null;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return photoFile;
    }

    /**
     * Chooses by Uri scheme: a file Uri reads EXIF from its path, a content Uri goes through the
     * provider, and any other scheme gives 0.
     */
    private static int getExifRotation(@NonNull final Context context, @Nullable final Uri imageUri) throws IOException {
        if ("file".equals(imageUri.getScheme())) {
            return getExifRotationFile(imageUri.getPath());
        } else if ("content".equals(imageUri.getScheme())) {
            return getExifRotationContent(context, imageUri);
        } else {
            return 0;
        }
    }

    /**
     * @param filePath path to the image's file
     * @return the rotation stored in the EXIF of the file
     * @throws IOException
     * @see ImageView#getRotation()
     * @see ImageView#setRotation(float)
     * @see ExifInterface#getAttributeInt(String, int)
     */
    private static int getExifRotationFile(@Nullable final String filePath) throws IOException {
        final int rotation;
        if (filePath != null) {
            final ExifInterface exifInterface = new ExifInterface(filePath);
            // Only the three pure rotations map to degrees; mirrored orientations and any other
            // value fall to 0, so flipped images get no correction.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;

                default:
                    rotation = 0;
                    break;
            }

        } else {
            // A null path, such as a provider row with no DATA value, means no rotation.
            rotation = 0;
        }
        return rotation;
    }

    /**
     * Prefers the file path from the DATA column and reads that file's EXIF; the provider's
     * ORIENTATION column, already in degrees, is used only when DATA is absent. Any Throwable is
     * logged and ends in 0, as do a missing client, a null cursor and an empty result.
     */
    private static int getExifRotationContent(@NonNull final Context context, @Nullable final Uri imageUri) {
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            final ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient(imageUri);
            if (contentProviderClient == null) {
                return 0;
            }
            final Cursor cursor = contentProviderClient.query(imageUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                // Released here because this path returns before the try/finally below that
                // releases the client.
                contentProviderClient.release();
                return 0;
            }
            final int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            final int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            try {
                // An empty cursor, or one with neither column, falls through to the final return
                // of 0.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (-1 < dataColumnIndex) {
                        return getExifRotationFile(cursor.getString(dataColumnIndex));
                    } else if (-1 < orientationColumnIndex) {
                        return cursor.getInt(orientationColumnIndex);
                    }
                }
            } finally {
                // Closing and releasing in finally also covers the early returns inside the try.
                cursor.close();
                contentProviderClient.release();
            }
        } catch (final Throwable throwable) {
            Log.e(ImageUtils.class.getSimpleName(), "can't get exif from uri", throwable);
        }
        return 0;
    }

    @Nullable
    public static byte[] getImageByteArray(@NonNull final String avatarPath) {
        // Full-resolution decode with no sampling or EXIF rotation, re-encoded as JPEG at quality
        // 80; the bitmap is recycled once its bytes are in the stream.
        final Bitmap avatarBitmap = BitmapFactory.decodeFile(avatarPath);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        avatarBitmap.recycle();
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] scaleAndGetImageByteArray(@NonNull final String avatarPath) {
        byte[] avatarBuffer = null;
        try {
            // Sampled, clamped to MAX_PHOTO_SIZE and EXIF-rotated before encoding as JPEG at
            // quality 80; an IOException while reading EXIF leaves the result null.
            Bitmap avatarBitmap = getBitmapByPath(avatarPath, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE, true);

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            avatarBitmap.recycle();

            avatarBuffer = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            //ignored
        }

        return avatarBuffer;
    }

    public static int getSizeCircleCrop(@NonNull final Context context) {
        // The crop circle's diameter is two thirds of the screen width; for example, 1080 px gives
        // 720.
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (2.0f * widthPixels / 3.0f);
    }

    public static float getLeftCircleCrop(@NonNull final Context context) {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // Centres the circle horizontally: (1080 - 720) / 2 = 180, so the right edge is 180 + 720
        // = 900.
        return (widthPixels - getSizeCircleCrop(context)) / 2.0f;
    }

    public static float getRightCircleCrop(@NonNull final Context context) {
        return getLeftCircleCrop(context) + getSizeCircleCrop(context);
    }

    public static float getTopCircleCrop(@NonNull final Context context, float heightPixels) {
        // Height comes from the caller rather than from display metrics; for height 1600 the top
        // is (1600 - 720) / 2 = 440 and the bottom is 1160.
        return (heightPixels - getSizeCircleCrop(context)) / 2.0f;
    }

    public static float getBottomCircleCrop(@NonNull final Context context, float heightPixels) {
        return getTopCircleCrop(context, heightPixels) + getSizeCircleCrop(context);
    }

    /**
     * Renders the icon over a filled circle of circleColor in a bitmap of the icon's intrinsic
     * size, with a radius of half the width. Returns null when the drawable lookup yields null.
     */
    public static Drawable generateLunchDetailsIcon(@NonNull final Context context, int iconResourceId, int circleColor) {
        final Drawable iconAsDrawable = context.getResources().getDrawable(iconResourceId);
        if (iconAsDrawable == null) {
            return null;
        }

        final Bitmap bitmap = Bitmap.createBitmap(iconAsDrawable.getIntrinsicWidth(), iconAsDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // Set before each draw because the paint is shared by every call.
        LUNCH_DETAILS_PAINT.setColor(circleColor);

        canvas.drawCircle(
                bitmap.getWidth() / 2.0f,
                bitmap.getHeight() / 2.0f,
                bitmap.getWidth() / 2.0f,
                LUNCH_DETAILS_PAINT
        );

        // The icon is stretched to the whole bitmap and drawn after the circle, so it sits on top
        // of it.
        iconAsDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        iconAsDrawable.draw(canvas);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * VIP avatars get the gold ring with the badge, others the plain circle; both come back as the
     * shared singletons.
     */
    public static Transformation getActualTransformationForAva(@NonNull Context context, boolean isVip) {
        return isVip ? getCircleVipAvaTransform(context) : getCircleAvaTransform(context);
    }

    public static Transformation getMapInfoAvaTransform(@NonNull final Context context) {
        // Each accessor sets the context before returning, which releases any transform() call
        // waiting for it; once a context is stored, later ones are ignored.
        MAP_INFO_AVA_TRANSFORMATION.setContext(context);
        return MAP_INFO_AVA_TRANSFORMATION;
    }

    public static Transformation getCircleAvaTransform(@NonNull final Context context) {
        CIRCLE_AVA_TRANSFORMATION.setContext(context);
        return CIRCLE_AVA_TRANSFORMATION;
    }

    private static Transformation getCircleVipAvaTransform(@NonNull final Context context) {
        CIRCLE_VIP_AVA_TRANSFORMATION.setContext(context);
        return CIRCLE_VIP_AVA_TRANSFORMATION;
    }

    public static Transformation getVenueCircleTransform(@NonNull final Context context) {
        VENUE_TRANSFORMATION.setContext(context);
        return VENUE_TRANSFORMATION;
    }

    public static Transformation getPhotoWithRoundedCornersTransformation(@NonNull final Context context) {
        PHOTO_WITH_ROUNDED_CORNERS_TRANSFORMATION.setContext(context);
        return PHOTO_WITH_ROUNDED_CORNERS_TRANSFORMATION;
    }

    /**
     * Base for the singleton transformations. It holds a fixed cache key and the application
     * context, and it lets subclasses prepare resources from the context and the incoming bitmap
     * before doTransform draws.
     */
    private static abstract class ContextTransformation implements Transformation {
        private final Object mSyncObj = new Object();
        private final String mKey;
        /**
         * Written only inside setContext under mSyncObj and read under the same lock in transform.
         */
        private volatile Context mContext;

        protected ContextTransformation(@NonNull final String key) {
            mKey = key;
        }

        protected abstract Bitmap doTransform(@NonNull Bitmap bitmap);

        /**
         * Keeps only the first context, converted to the application context so the static
         * singleton holds no Activity; notifyAll wakes threads blocked in transform.
         */
        final void setContext(@NonNull final Context context) {
            synchronized (mSyncObj) {
                if (mContext == null) {
                    mContext = context.getApplicationContext();
                    mSyncObj.notifyAll();
                }
            }
        }

        @Override
        public final Bitmap transform(@NonNull final Bitmap bitmap) {
            // Blocks until setContext has run at least once. An interrupt is swallowed and the
            // loop keeps waiting. onContextFirstInit runs under the lock on every transform, not
            // just the first, and doTransform runs under it too.
            synchronized (mSyncObj) {
                while (mContext == null) {
                    try {
                        mSyncObj.wait();
                    } catch (final InterruptedException ignored) {
                    }
                }
                onContextFirstInit(mContext, bitmap);
                return doTransform(bitmap);
            }
        }

        /**
         * Subclasses that need one-time setup guard it themselves, as
         * MapInfoCircleAvaTransformation does with a null check; the others recompute their state
         * on each call.
         */
        protected abstract void onContextFirstInit(@NonNull final Context context, @NonNull final Bitmap firstBitmap);

        /**
         * Picasso combines this key with the request's own cache key, so it must differ between
         * transformations that produce different output.
         */
        @Override
        public final String key() {
            return mKey;
        }

    }

    /**
     * Crops to a circle and overlays a shadow drawable. The shadow's bounds are set from the first
     * bitmap only, so later bitmaps of other sizes get the shadow at that first size.
     */
    private static class MapInfoCircleAvaTransformation extends ContextTransformation {
        private Drawable mShadowDrawable;

        MapInfoCircleAvaTransformation() {
            super("map_info_circle_ava_with_shadow");
        }

        @Override
        protected void onContextFirstInit(@NonNull final Context context, @NonNull final Bitmap firstBitmap) {
            if (mShadowDrawable == null) {
                mShadowDrawable = context.getResources().getDrawable(R.drawable.map_info_window_shadow_map);
                mShadowDrawable.setBounds(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight());
            }
        }

        @Override
        public Bitmap doTransform(@NonNull final Bitmap bitmap) {
            final Bitmap circleBitmap = getCropCircle(bitmap);
            // in case getCropCircle will return initial bitmap
            if (!bitmap.equals(circleBitmap)) {
                bitmap.recycle();
            }
            final Bitmap newBitmap;
            // A Canvas needs a mutable bitmap, so an immutable result is copied as mutable
            // ARGB_8888 and the immutable one is recycled.
            if (circleBitmap.isMutable()) {
                newBitmap = circleBitmap;
            } else {
                newBitmap = circleBitmap.copy(Bitmap.Config.ARGB_8888, true);
                circleBitmap.recycle();
            }
            //add shadow
            mShadowDrawable.draw(new Canvas(newBitmap));
            return newBitmap;
        }
    }

    /**
     * Clips to a rectangle with 24 px corner radii using the same mask-then-SRC_IN approach as
     * drawBitmapOnCanvas; the input is recycled and a new bitmap returned.
     */
    private static class PhotoTransformationWithRoundedCorners extends ContextTransformation {

        protected PhotoTransformationWithRoundedCorners() {
            super("photo_with_corners");
        }

        @Override
        protected void onContextFirstInit(@NonNull Context context, @NonNull Bitmap firstBitmap) {

        }

        @Override
        protected Bitmap doTransform(@NonNull Bitmap bitmap) {
            final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
            final RectF rectF = new RectF(rect);
            final float radius = 24;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
            return output;
        }
    }

    /**
     * Draws a white disc, then the bitmap through an SRC_IN colour filter, which turns every
     * opaque pixel of the icon the primary colour over the disc.
     */
    private static class VenueCircleTransformation extends ContextTransformation {

        private ColorFilter colorFilter;
        protected VenueCircleTransformation() {
            super("venue_info_icon_circle");
        }

        @Override
        protected void onContextFirstInit(@NonNull Context context, @NonNull Bitmap firstBitmap) {
            // Rebuilt on every transform under the same lock as doTransform, so doTransform always
            // finds the filter set.
            colorFilter = new PorterDuffColorFilter(context.getResources().getColor(R.color.free4lunchColorPrimary), PorterDuff.Mode.SRC_IN);
        }

        @Override
        protected Bitmap doTransform(@NonNull Bitmap bitmap) {
            final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bitmap.getWidth() / 2.0f, paint);
            paint.setColorFilter(colorFilter);
            canvas.drawBitmap(bitmap, new Matrix(), paint);
            bitmap.recycle();
            return output;
        }
    }

    private static class CircleVipAvaTransformation extends ContextTransformation {

        private int mColor;
        private Bitmap mVipDrawable;
        private int mStrokeWidth;

        protected CircleVipAvaTransformation() {
            super("circle_vip_ava");
        }

        @Override
        protected void onContextFirstInit(@NonNull Context context, @NonNull Bitmap firstBitmap) {
            // Recomputed per transform, so the badge size follows each bitmap's width rather than
            // the first one's.
            mStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.vip_ava_stroke_width);
            mColor = ContextCompat.getColor(context, R.color.bg_gold);

            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_vip);
            // Example: a 200 px bitmap at or above ava_middle_size with a 50x50 badge resource
            // gives ratio 200 / 50 = 4 and scale 8. The size is then 50 / 8 = 6 by integer
            // division, times 4, which gives 24 px.
            float ratio = (float) firstBitmap.getWidth() / b.getHeight();
            int scale = calculateScale(firstBitmap.getWidth(), context);
            mVipDrawable = Bitmap.createScaledBitmap(b, (int) (b.getWidth() / scale * ratio), (int) (b.getHeight() / scale * ratio), true);
        }

        /**
         * Badge size divisor: 4 below ava_min_size, 6 below ava_middle_size and 8 otherwise, so
         * larger avatars get a proportionally smaller badge.
         */
        private int calculateScale(int firstBitmapWidth, @NonNull Context context) {
        /*
        setting size for vip ic different depending on userIcon size
         */
            final int minSize = context.getResources().getDimensionPixelSize(R.dimen.ava_min_size);
            final int middleSize = context.getResources().getDimensionPixelSize(R.dimen.ava_middle_size);

            if (firstBitmapWidth < minSize) {
                return 4;
            } else if (firstBitmapWidth < middleSize) {
                return 6;
            } else return 8;
        }

        @Override
        protected Bitmap doTransform(@NonNull Bitmap bitmap) {
            final Bitmap circleBitmap = getCropCircleWithGoldBorder(mStrokeWidth, mColor, mVipDrawable, bitmap);
            // in case getCropCircleWithGoldBorder will return initial bitmap
            if (!bitmap.equals(circleBitmap)) {
                bitmap.recycle();
            }
            return circleBitmap;
        }
    }

    /**
     * Plain circle crop; it needs no setup from the context.
     */
    private static class CircleAvaTransformation extends ContextTransformation {

        protected CircleAvaTransformation() {
            super("circle_ava");
        }

        @Override
        protected void onContextFirstInit(@NonNull Context context, @NonNull Bitmap firstBitmap) {

        }

        @Override
        protected Bitmap doTransform(@NonNull Bitmap bitmap) {
            final Bitmap circleBitmap = getCropCircle(bitmap);
            // in case getCropCircle will return initial bitmap
            if (!bitmap.equals(circleBitmap)) {
                bitmap.recycle();
            }
            return circleBitmap;
        }
    }

    /**
     * Chains a second Picasso request onto the first: depending on the flags, success and/or error
     * runs mRequestCreator into the same ImageView. The view is held weakly so a pending callback
     * does not keep it alive, and the reference is cleared after the first callback so any later
     * call does nothing.
     */
    private final static class OtherRequestCallbackExecutor implements Callback {

        @NonNull
        private final WeakReference<ImageView> mImageViewRef;
        @NonNull
        private final RequestCreator mRequestCreator;
        private final boolean mDoOnSuccess;
        private final boolean mDoOnError;

        OtherRequestCallbackExecutor(@NonNull final ImageView mImageView, @NonNull final RequestCreator mRequestCreator) {
            this(mImageView, mRequestCreator, true, true);
        }

        OtherRequestCallbackExecutor(@NonNull final ImageView mImageView, @NonNull final RequestCreator mRequestCreator, final boolean mDoOnSuccess, final boolean mDoOnError) {
            this.mImageViewRef = new WeakReference<>(mImageView);
            this.mRequestCreator = mRequestCreator;
            this.mDoOnSuccess = mDoOnSuccess;
            this.mDoOnError = mDoOnError;
        }

        @Override
        public void onSuccess() {
            if (mDoOnSuccess) {
                executeWork();
            }
            mImageViewRef.clear();
        }

        @Override
        public void onError() {
            if (mDoOnError) {
                executeWork();
            }
            mImageViewRef.clear();
        }

        private void executeWork() {

            // Null when the view has been collected or a callback has already run.
            final ImageView imageView = mImageViewRef.get();

            if (imageView != null) {
                // into without a callback ends the chain; the success or failure of this second
                // request is not observed.
                mRequestCreator.into(imageView);
            }
        }
    }
}
