/*
 * Computes map geometry and draws marker bitmaps for a Google Map. The geometry part offsets a
 * point by a distance in meters along one compass direction and measures distances, either with
 * Location.distanceBetween or a haversine formula. The marker part keeps three independent sets of
 * static state (lunch, user, VIP user), each holding drawables plus one bitmap and canvas that are
 * created lazily on first use. Every generate call erases and redraws its set's single bitmap and
 * returns that same object, so a returned Bitmap is overwritten by the next call for the same
 * marker kind. Layers are drawn in order (avatar or count badge, then shadow, then body), so later
 * layers cover earlier ones.
 */
package com.azoft.freeforlunch.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.TypedValue;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import net.time4j.PlainTimestamp;

public final class MapUtils {
    /**
     * Meters in one degree of latitude, used to turn a north or south distance into degrees.
     */
    private static final double METERS_IN_LAT_DEG = 110540.00;
    /**
     * Meters in one degree of longitude at the equator; east and west offsets divide it by
     * cos(latitude) because meridians converge toward the poles.
     */
    private static final double METERS_IN_LNG_DEG = 111320.00;
    /**
     * Paints for the lunch count badge: a white filled disc and bold text, both built in
     * doMarkerDataInit.
     */
    private static Paint sTextBgPaint;
    private static Paint sTextPaint;
    /**
     * Lunch marker set: body, default avatar and shadow drawables sized to one shared bitmap and
     * canvas that every lunch icon is drawn onto.
     */
    private static Drawable sMarkerDrawable;
    private static Drawable sMarkerAvaDrawable;
    private static Drawable sMarkerShadowDrawable;
    private static Bitmap sMarkerMainBitmap;
    private static Canvas sMarkerBitmapCanvas;
    /**
     * VIP user marker set, with its own bitmap and canvas separate from the lunch and user sets.
     */
    private static Drawable sMarkerVipUserDrawable;
    private static Drawable sMarkerVipUserAvaDrawable;
    private static Drawable sMarkerVipUserShadowDrawable;
    private static Bitmap sMarkerVipUserMainBitmap;
    private static Canvas sMarkerVipUserBitmapCanvas;
    /**
     * Plain user marker set, with its own bitmap and canvas.
     */
    private static Drawable sMarkerUserDrawable;
    private static Drawable sMarkerUserAvaDrawable;
    private static Drawable sMarkerUserShadowDrawable;
    private static Bitmap sMarkerUserMainBitmap;
    private static Canvas sMarkerUserBitmapCanvas;

    private MapUtils() {
    }

    /**
     * Shifts longitude west by radius meters. At latitude 60, cos is 0.5, so one degree spans
     * 55660 m and a radius of 55660 moves the point one degree. Crossing the antimeridian is
     * wrapped, e.g. -179.5 minus 1 gives -180.5, then 179.5.
     */
    public static LatLng getPointInTheWest(final LatLng left, final long radius) {
        double longitude = left.longitude - radius / (METERS_IN_LNG_DEG * StrictMath.cos(StrictMath.toRadians(left.latitude)));
        if (-180.0 > longitude) {
            longitude += 360.0;
        }
        return new LatLng(left.latitude, longitude);
    }

    /**
     * Mirror of the west case: 179.5 plus 1 gives 180.5, which is wrapped to -179.5.
     */
    public static LatLng getPointInTheEast(final LatLng right, final long radius) {
        double longitude = right.longitude + radius / (METERS_IN_LNG_DEG * StrictMath.cos(StrictMath.toRadians(right.latitude)));
        if (180.0 < longitude) {
            longitude -= 360.0;
        }
        return new LatLng(right.latitude, longitude);
    }

    /**
     * Moves latitude north by radius meters at a fixed rate per degree, e.g. 1105.4 m adds 0.01
     * degrees; longitude is unchanged.
     */
    public static LatLng getPointInTheNorth(final LatLng center, final long radius) {
        double latitude = center.latitude + radius / METERS_IN_LAT_DEG;
        if (180.0 < latitude) {
            latitude = 360.0 - latitude;
        }
        return new LatLng(latitude, center.longitude);
    }

    /**
     * Moves latitude south by radius meters, e.g. 1105.4 m subtracts 0.01 degrees; longitude is
     * unchanged.
     */
    public static LatLng getPointInTheSouth(final LatLng center, final long radius) {
        double latitude = center.latitude - radius / METERS_IN_LAT_DEG;
        if (-180.0 > latitude) {
            latitude = -360.0 - latitude;
        }
        return new LatLng(latitude, center.longitude);
    }

    /**
     * Returns the distance in meters from the centre of the visible bounds to their northeast
     * corner, i.e. half the diagonal, so a circle of this radius around the centre covers the
     * whole visible rectangle.
     */
    public static long getRadius(final GoogleMap googleMap) {
        final VisibleRegion bounds = googleMap.getProjection().getVisibleRegion();
        final LatLngBounds visibleRegion = bounds.latLngBounds;

        final LatLng center = visibleRegion.getCenter();
        final LatLng totalRight = visibleRegion.northeast;

        return getDistance(center, totalRight);
    }

    /**
     * Same half-diagonal as getRadius, but measured with the haversine formula in
     * computeManualDistance; the long result is boxed, so the value is never null.
     */
    public static Long getRadiusFromManual(final GoogleMap googleMap) {
        final VisibleRegion bounds = googleMap.getProjection().getVisibleRegion();
        final LatLngBounds visibleRegion = bounds.latLngBounds;

        final LatLng center = visibleRegion.getCenter();
        final LatLng totalRight = visibleRegion.northeast;

        return computeManualDistance(center, totalRight);
    }

    /**
     * The getDistance overloads only unpack LatLng fields and all end in the four-double version.
     */
    public static long getDistance(final LatLng left, final LatLng right) {
        return getDistance(left.latitude, left.longitude, right);
    }

    public static long getDistance(final double leftLatitude, final double leftLongitude, final LatLng right) {
        return getDistance(leftLatitude, leftLongitude, right.latitude, right.longitude);
    }

    public static long getDistance(final LatLng left, final double rightLatitude, final double rightLongitude) {
        return getDistance(left.latitude, left.longitude, rightLatitude, rightLongitude);
    }

    public static long getDistance(final double leftLatitude, final double leftLongitude, final double rightLatitude, final double rightLongitude) {
        // distanceBetween writes its results into this array; element 0 holds the distance in
        // meters, and that is the only value needed, so one slot is enough.
        final float[] distance = new float[1];
        Location.distanceBetween(leftLatitude, leftLongitude, rightLatitude, rightLongitude, distance);
        // Rounds to the nearest whole meter.
        return Math.round(distance[0]);
    }

    public static long computeManualDistance(final LatLng left, final LatLng right) {
        return computeManualDistance(left.latitude, left.longitude, right.latitude, right.longitude);
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km. Example: two points on the
     * same meridian one degree apart give dLat 0.017453, c 0.017453 and d 111.195 km, returned as
     * 111195 m.
     */
    public static long computeManualDistance(final double leftLatitude, final double leftLongitude, final double rightLatitude, final double rightLongitude) {
        final double earthRadius = 6371; //in km
        final double dLat = (rightLatitude - leftLatitude) * Math.PI / 180;
        final double dLon = (rightLongitude - leftLongitude) * Math.PI / 180;
        final double a = StrictMath.sin(dLat / 2) * StrictMath.sin(dLat / 2) +
                StrictMath.sin(dLon / 2) * StrictMath.sin(dLon / 2) * StrictMath.cos(Math.PI * leftLatitude / 180) * StrictMath.cos(Math.PI * rightLatitude / 180);
        final double c = 2 * StrictMath.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        final double d = earthRadius * c;
        return Math.round(d * 1000); // meters
    }

    public static long computeManualDistance(final LatLng left, final double rightLatitude, final double rightLongitude) {
        return computeManualDistance(left.latitude, left.longitude, rightLatitude, rightLongitude);
    }

    public static Bitmap generateLunchIcon(final Context context, final PlainTimestamp lunchTime, final PlainTimestamp startTime, final PlainTimestamp endTime) {
        // Only the avatar drawable is checked; initialization also sets its bounds to the full
        // canvas, so it is drawn full size.
        if (sMarkerAvaDrawable == null) {
            doMarkerDataInit(context);
        }
        return generateLunchIcon(context, sMarkerAvaDrawable, lunchTime, startTime, endTime);
    }

    /**
     * Crops the given avatar into a circle, wraps it in a drawable inset from the marker edges,
     * then composes it through the Drawable overload.
     */
    public static Bitmap generateLunchIcon(final Context context,
                                           final Bitmap avaBitmap,
                                           final PlainTimestamp lunchTime, final PlainTimestamp startTime, final PlainTimestamp endTime) {
        final Bitmap circleBitMap = ImageUtils.getCropCircle(avaBitmap);

        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), circleBitMap);
        final int paddingWidth = context.getResources().getDimensionPixelSize(R.dimen.map_marker_user_ava_padding_left);
        final int paddingHeight = context.getResources().getDimensionPixelSize(R.dimen.map_marker_user_ava_padding_top);
        doMarkerDataInit(context);
        // Lunch marker data is loaded first because the marker drawable's bounds are read
        // below. The avatar is inset by the left padding on both sides and the top padding at top
        // and bottom. For example, an 80x100 marker with paddings 10 and 12 gives bounds (10, 12,
        // 70, 88).
        drawable.setBounds(paddingWidth, paddingHeight,
                sMarkerDrawable.getBounds().width() - paddingWidth, sMarkerDrawable.getBounds().height() - paddingHeight);

        return generateLunchIcon(context, drawable, lunchTime, startTime, endTime);
    }

    /**
     * Instead of an avatar, draws a white disc holding the count of new lunches, then the shadow
     * and tinted body over it, and returns the shared lunch bitmap.
     */
    public static Bitmap generateLunchIcon(final Context context, final int newLunches,
                                           final PlainTimestamp lunchTime, final PlainTimestamp startTime, final PlainTimestamp endTime) {
        doMarkerIconDrawInit(context);
        doMarkerTextDraw(context, newLunches);
        doMarkerShadowDraw();
        doMarkerBodyDraw(lunchTime, startTime, endTime);
        return sMarkerMainBitmap;
    }

    /**
     * Draws the avatar first, then the shadow, then the tinted body, so the body ends up on top of
     * both.
     */
    private static Bitmap generateLunchIcon(final Context context, final Drawable drawable,
                                            final PlainTimestamp lunchTime, final PlainTimestamp startTime, final PlainTimestamp endTime) {
        doMarkerIconDrawInit(context);
        drawable.draw(sMarkerBitmapCanvas);
        doMarkerShadowDraw();
        doMarkerBodyDraw(lunchTime, startTime, endTime);
        return sMarkerMainBitmap;
    }

    private static void doMarkerIconDrawInit(final Context context) {
        MapUtils.doMarkerDataInit(context);
        // The bitmap is reused by every call, so it is cleared first; otherwise pixels of the
        // previous marker would remain wherever the new layers are transparent.
        sMarkerMainBitmap.eraseColor(Color.TRANSPARENT);
    }

    public static Bitmap generateUserMapIcon(final Context context) {
        // Creates the user set on first use so the default avatar drawable exists and already
        // spans the full canvas.
        if (sMarkerUserAvaDrawable == null) {
            doMarkerUserDataInit(context);
        }
        return generateUserMapIcon(context, sMarkerUserAvaDrawable);
    }

    public static Bitmap generateUserMapIcon(final Context context, final Bitmap avaBitmap) {
        // Initialization must come first because the marker drawable's bounds are read below.
        doMarkerUserDataInit(context);

        final Bitmap circleBitMap = ImageUtils.getCropCircle(avaBitmap);

        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), circleBitMap);
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_padding);
        // The bottom edge is derived from the right edge, so the avatar is a square inset by
        // padding on every side; a marker 100 px wide with padding 8 gives bounds (8, 8, 92, 92).
        drawable.setBounds(padding, padding, sMarkerUserDrawable.getBounds().right - padding, sMarkerUserDrawable.getBounds().right - padding);
        return generateUserMapIcon(context, drawable);
    }

    /**
     * Relies on doMarkerUserDataInit having run, which the other two overloads ensure; the layers
     * are drawn avatar, shadow, then marker body.
     */
    public static Bitmap generateUserMapIcon(final Context context, final Drawable drawable) {
        sMarkerUserMainBitmap.eraseColor(Color.TRANSPARENT);

        drawable.draw(sMarkerUserBitmapCanvas);

        sMarkerUserShadowDrawable.draw(sMarkerUserBitmapCanvas);
        sMarkerUserDrawable.draw(sMarkerUserBitmapCanvas);

        return sMarkerUserMainBitmap;
    }

    public static Bitmap generateVipUserMapIcon(final Context context, final Bitmap avaBitmap) {
        // Initialization must come first because the VIP marker's bounds are read below.
        doMarkerVipUserDataInit(context);

        final Bitmap circleBitMap = ImageUtils.getCropCircle(avaBitmap);

        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), circleBitMap);
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_padding);
        // Same square inset as the user marker, sized from the VIP marker's right edge.
        drawable.setBounds(padding, padding, sMarkerVipUserDrawable.getBounds().right - padding, sMarkerVipUserDrawable.getBounds().right - padding);
        return generateVipUserMapIcon(context, drawable);
    }

    /**
     * Relies on doMarkerVipUserDataInit having run, which the Bitmap overload ensures; the same
     * avatar, shadow and body order is used.
     */
    public static Bitmap generateVipUserMapIcon(final Context context, final Drawable drawable) {
        sMarkerVipUserMainBitmap.eraseColor(Color.TRANSPARENT);

        drawable.draw(sMarkerVipUserBitmapCanvas);

        sMarkerVipUserShadowDrawable.draw(sMarkerVipUserBitmapCanvas);
        sMarkerVipUserDrawable.draw(sMarkerVipUserBitmapCanvas);

        return sMarkerVipUserMainBitmap;
    }

    private static void doMarkerTextDraw(final Context context, final int newLunches) {
        final int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.map_marker_text_max_width);
        final float textPadding = context.getResources().getDimensionPixelSize(R.dimen.map_marker_text_padding);

        // The badge disc is centred on the marker and its radius is half the width less one text
        // padding; a width of 80 and padding 10 give radius 30 at x 40.
        sMarkerBitmapCanvas.drawCircle(sMarkerDrawable.getBounds().width() / 2.0f, sMarkerDrawable.getBounds().height() / 2.0f,
                (sMarkerDrawable.getBounds().width() - textPadding * 2.0f) / 2.0f, sTextBgPaint);

        // Tries the full number first. If it is too wide, "99+" is tried for counts of 100 or
        // more, then "9+" for counts of 10 or more, and finally the full number is forced even
        // when it overflows. Counts under 10 that do not fit go straight to the forced draw.
        if (!doMarkerTextDraw(context, String.valueOf(newLunches), false)) {
            if (100 <= newLunches && doMarkerTextDraw(context, "99+", false)) {
                return;
            }
            if (10 <= newLunches && doMarkerTextDraw(context, "9+", false)) {
                return;
            }
            doMarkerTextDraw(context, String.valueOf(newLunches), true);
        }
    }

    /**
     * Measures the text and, unless forced, refuses to draw anything and returns false when the
     * text is wider than the dimension limit.
     */
    private static boolean doMarkerTextDraw(final Context context, final String text, final boolean force) {
        final Rect bounds = new Rect();
        sTextPaint.getTextBounds(text, 0, text.length(), bounds);

        if (!force && bounds.width() > context.getResources().getDimensionPixelSize(R.dimen.map_marker_text_max_width)) {
            return false;
        }

        // Centres the text on the marker. The baseline sits half the text height below the middle,
        // e.g. a height of 100 and text height 20 give a baseline at 60, which places the glyphs
        // roughly between 40 and 60.
        final float y = (sMarkerDrawable.getBounds().height() + bounds.height()) / 2.0f;
        final float x = (sMarkerDrawable.getBounds().width() - bounds.width()) / 2.0f;
        sMarkerBitmapCanvas.drawText(text, x, y, sTextPaint);
        return true;
    }

    private static void doMarkerShadowDraw() {
        sMarkerShadowDrawable.draw(sMarkerBitmapCanvas);
    }

    private static void doMarkerBodyDraw(final PlainTimestamp lunchTime, final PlainTimestamp startTime, final PlainTimestamp endTime) {
        // LightingColorFilter multiplies each RGB channel by the gradient color and adds nothing.
        // The filter stays on the shared drawable and is replaced on every call.
        sMarkerDrawable.setColorFilter(new LightingColorFilter(GeneralUtils.getGradientColor(lunchTime, startTime, endTime), 0));
        sMarkerDrawable.draw(sMarkerBitmapCanvas);
    }

    private static void doMarkerDataInit(final Context context) {
        // The main bitmap doubles as the "already initialized" flag. If any drawable cannot be
        // loaded, the bitmap stays null and the whole block runs again on the next call.
        if (null == sMarkerMainBitmap) {
            sMarkerDrawable = context.getResources().getDrawable(R.drawable.marker_user);
            sMarkerAvaDrawable = context.getResources().getDrawable(R.drawable.marker_user_ava);
            sMarkerShadowDrawable = context.getResources().getDrawable(R.drawable.marker_user_shadow);

            sTextBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sTextBgPaint.setColor(Color.WHITE);
            sTextBgPaint.setStyle(Paint.Style.FILL);

            sTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sTextPaint.setColor(context.getResources().getColor(R.color.map_marker_text_color));
            // COMPLEX_UNIT_PX returns the value unchanged, so the text size is the pixel size of
            // the dimension resource.
            sTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.map_marker_text_size), context.getResources().getDisplayMetrics()));
            sTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            if (null != sMarkerDrawable && null != sMarkerAvaDrawable && null != sMarkerShadowDrawable) {
                // The marker body's intrinsic size sets the bitmap size, and all three drawables
                // are stretched to fill it.
                sMarkerMainBitmap = Bitmap.createBitmap(sMarkerDrawable.getIntrinsicWidth(), sMarkerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                sMarkerBitmapCanvas = new Canvas(sMarkerMainBitmap);

                sMarkerDrawable.setBounds(0, 0, sMarkerBitmapCanvas.getWidth(), sMarkerBitmapCanvas.getHeight());

                sMarkerAvaDrawable.setBounds(0, 0, sMarkerBitmapCanvas.getWidth(), sMarkerBitmapCanvas.getHeight());

                sMarkerShadowDrawable.setBounds(0, 0, sMarkerBitmapCanvas.getWidth(), sMarkerBitmapCanvas.getHeight());
            }
        }
    }

    private static void doMarkerUserDataInit(final Context context) {
        // Same lazy pattern as the lunch set, keyed on the user bitmap.
        if (null == sMarkerUserMainBitmap) {
            sMarkerUserDrawable = context.getResources().getDrawable(R.drawable.map_marker);
            sMarkerUserAvaDrawable = context.getResources().getDrawable(R.drawable.map_marker_ava);
            sMarkerUserShadowDrawable = context.getResources().getDrawable(R.drawable.map_marker_shadow);

            if (null != sMarkerUserDrawable && null != sMarkerUserAvaDrawable && null != sMarkerUserShadowDrawable) {
                sMarkerUserMainBitmap = Bitmap.createBitmap(sMarkerUserDrawable.getIntrinsicWidth(), sMarkerUserDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                sMarkerUserBitmapCanvas = new Canvas(sMarkerUserMainBitmap);

                sMarkerUserDrawable.setBounds(0, 0, sMarkerUserBitmapCanvas.getWidth(), sMarkerUserBitmapCanvas.getHeight());

                sMarkerUserAvaDrawable.setBounds(0, 0, sMarkerUserBitmapCanvas.getWidth(), sMarkerUserBitmapCanvas.getHeight());

                sMarkerUserShadowDrawable.setBounds(0, 0, sMarkerUserBitmapCanvas.getWidth(), sMarkerUserBitmapCanvas.getHeight());
            }
        }
    }

    private static void doMarkerVipUserDataInit(final Context context) {
        // Same lazy pattern, keyed on the VIP bitmap. The avatar and shadow come from the same
        // resources as the user set, but are held in separate fields whose bounds are set to this
        // set's canvas.
        if (null == sMarkerVipUserMainBitmap) {
            sMarkerVipUserDrawable = context.getResources().getDrawable(R.drawable.map_marker_vip);
            sMarkerVipUserAvaDrawable = context.getResources().getDrawable(R.drawable.map_marker_ava);
            sMarkerVipUserShadowDrawable = context.getResources().getDrawable(R.drawable.map_marker_shadow);

            if (null != sMarkerVipUserDrawable && null != sMarkerVipUserAvaDrawable && null != sMarkerVipUserShadowDrawable) {
                sMarkerVipUserMainBitmap = Bitmap.createBitmap(sMarkerVipUserDrawable.getIntrinsicWidth(), sMarkerVipUserDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                sMarkerVipUserBitmapCanvas = new Canvas(sMarkerVipUserMainBitmap);

                sMarkerVipUserDrawable.setBounds(0, 0, sMarkerVipUserBitmapCanvas.getWidth(), sMarkerVipUserBitmapCanvas.getHeight());

                sMarkerVipUserAvaDrawable.setBounds(0, 0, sMarkerVipUserBitmapCanvas.getWidth(), sMarkerVipUserBitmapCanvas.getHeight());

                sMarkerVipUserShadowDrawable.setBounds(0, 0, sMarkerVipUserBitmapCanvas.getWidth(), sMarkerVipUserBitmapCanvas.getHeight());
            }
        }
    }

    /**
     * Initializes the VIP set if needed and returns its bitmap height, which equals the VIP marker
     * drawable's intrinsic height.
     */
    private static int getVipUserMarkerHeight(final Context context) {
        doMarkerVipUserDataInit(context);
        return sMarkerVipUserMainBitmap.getHeight();
    }

    /**
     * Initializes the user set if needed and returns its bitmap height, which equals the user
     * marker drawable's intrinsic height.
     */
    private static int getUserMarkerHeight(final Context context) {
        doMarkerUserDataInit(context);
        return sMarkerUserMainBitmap.getHeight();
    }

    /**
     * Picks which marker set supplies the height, so callers get the height of the bitmap they
     * will actually be drawing.
     */
    public static int getUserMarkerHeight(final Context context, final boolean isVipUser) {
        return isVipUser ? getVipUserMarkerHeight(context) : getUserMarkerHeight(context);
    }
}
