/*
 * Static helpers for the app's screens: locale and network checks, soft-keyboard control, pinch
 * geometry, stream reading, time windows and rounding, a colour gradient over time, age and
 * phone-number text, distance and date text, country codes from a bundled asset, image-width URL
 * parameters and a permission dialog. Several time helpers build a two-timestamp search window.
 * They take the current Calendar, shift or round it, convert it to a PlainTimestamp, then add the
 * full search interval from UserPreferences and convert again. The helpers share no mutable state;
 * the only fields are constants.
 */
package com.azoft.freeforlunch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.CountryCode;
import com.azoft.freeforlunch.server.DataConverterHelper;
import com.azoft.freeforlunch.server.exceptions.NoNetworkException;
import com.azoft.freeforlunch.server.responses.CountryCodesResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.time4j.ClockUnit;
import net.time4j.PlainDate;
import net.time4j.PlainTime;
import net.time4j.PlainTimestamp;

import org.joda.time.Period;

import permissions.dispatcher.PermissionRequest;

public final class GeneralUtils {
    /**
     * Chunk size in bytes for each read in streamToBytes.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Gradient stops used by getGradientColor; entry i pairs with GRADIENT_COLORS_POSITION[i], so
     * both arrays must keep the same length.
     */
    public static final int[] GRADIENT_COLORS = {
            Color.parseColor("#f2695c"),
            Color.parseColor("#f6a729"),
            Color.parseColor("#f8e651"),
            Color.parseColor("#92cf58"),
            Color.parseColor("#4bcae3"),
            Color.parseColor("#4350b1"),};

    /**
     * Stop positions on a 0..1 scale, ascending. The last one is 1.1, above the clamped maximum of
     * 1, so a ratio of exactly 1 falls inside the final segment and the last colour is never fully
     * reached.
     */
    private static final float[] GRADIENT_COLORS_POSITION = {
            0.0f,
            0.17f,
            0.34f,
            0.53f,
            0.75f,
            1.1f,};

    /**
     * Phone templates: each 'n' stands for one digit, and only '-' and '+' are inserted by
     * formatTextNumber.
     */
    public static final String PHONE_NUMBER_FORMAT = "nnn-nnn-nnnn";

    public static final String PHONE_NUMBER_FORMAT_FULL_WITH_ONE_DIGIT_CODE = "+n-nnn-nnn-nnnn";

    public static final String PHONE_NUMBER_FORMAT_FULL_WITH_TWO_DIGITS_CODE = "+nn-nnn-nnn-nnnn";

    public static final String PHONE_NUMBER_FORMAT_FULL_WITH_THREE_DIGITS_CODE = "+nnn-nnn-nnn-nnnn";

    /**
     * Format arguments are the base URL and then the width, e.g. ("u", 720) gives "u?width=720".
     */
    public static final String URL_WITH_WIDTH_PARAM_FOR_IMAGES = "%1$s?width=%2$s";

    public static final String WIDTH_PARAM_FOR_IMAGES = "?width=%1$s";

    private GeneralUtils() {// prevent dev creating instances of helper class
    }

    /**
     * Maps the default locale's language, case-insensitively, to "ru" or "es", and to "en" for
     * every other language.
     */
    public static String returnStringLocale() {
        Locale locale = Locale.getDefault();

        if ("ru".equalsIgnoreCase(locale.getLanguage())) {
            return "ru";
        } else if ("es".equalsIgnoreCase(locale.getLanguage())) {
            return "es";
        } else {
            return "en";
        }
    }

    /**
     * Метод, позволяющий проверить текущее подключение к сети Интернет
     *
     * @param context - application context
     *
     * @throws java.io.IOException в случае оутсутствия подключения к сети Интернет
     */
    public static void checkInternet(final Context context) throws IOException {
        // No active network, or one that is not connected, counts as offline.
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            throw new NoNetworkException();
        }
    }

    /**
     * Uses the window's decor view as the token source and keeps the focus; a null activity does
     * nothing.
     */
    public static void hideSoftKeyboard(final Activity activity) {
        if (null != activity) {
            hideSoftKeyboard(activity, false, activity.getWindow().getDecorView());
        }
    }

    /**
     * Убирает с экрана виртутальную клавиатуру
     *
     * @param context     контекст
     * @param insideViews элементы, привязанные к окну, после которого клавиатуру надо убрать
     */
    public static void hideSoftKeyboard(final Context context, final View... insideViews) {
        // This varargs form always clears focus before hiding.
        hideSoftKeyboard(context, true, insideViews);
    }

    /**
     * Убирает с экрана виртутальную клавиатуру
     *
     * @param context     контекст
     * @param clearFocus  нужно ли снимать фокус
     * @param insideViews элементы, привязанные к окну, после которого клавиатуру надо убрать
     */
    public static void hideSoftKeyboard(final Context context, final boolean clearFocus, final View... insideViews) {
        // A null context or null array does nothing, and null entries in the array are skipped.
        if (null != insideViews && null != context) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            for (final View currentView : insideViews) {
                if (null != currentView) {
                    if (clearFocus) {
                        currentView.clearFocus();
                    }
                    // Asks to hide using both the view's window token and its application window
                    // token, so either window owning the input is covered.
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(currentView.getApplicationWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Focus is requested before showSoftInput because the input method is shown for the focused
     * view; a null view does nothing.
     */
    public static void showSoftKeyboard(final Context context, final View view) {
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    public static boolean isSupportCamera(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Show the point between the fingers when zooming
     */
    public static void midPoint(final PointF point, final MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must carry at least two pointers; the result
        // is written into the caller's point.
        final float x = event.getX(0) + event.getX(1);
        final float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Show the distance between the fingers when zooming
     */
    public static float spacing(final MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, e.g. dx 3 and dy 4 give 5.
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Reads until read() returns -1 and does not close the stream; the caller owns it. A null
     * stream yields an empty array.
     */
    public static byte[] streamToBytes(final InputStream is) throws IOException {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (is != null) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int r;
            while (true) {
                r = is.read(buffer);
                if (-1 == r) {
                    break;
                }
                os.write(buffer, 0, r);
            }
        }
        return os.toByteArray();
    }

    public static void calculateFullInterval(final Calendar calendar) {
        // Adds the full search interval, in milliseconds, to the calendar in place.
        calendar.add(Calendar.MILLISECOND, (int) UserPreferences.getParameters().getLunchSearchFullIntervalTime());
    }

    /**
     * Clears seconds and millis, then moves to the nearest multiple of the configured step. With
     * step 15: minute 37 gives mod 7, which is below (15+1)/2 = 8, so it moves back to 30. Minute
     * 38 gives mod 8, so it moves forward 7 to 45.
     */
    public static void roundTime(final Context context, final Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        final int timeStepMin = context.getResources().getInteger(R.integer.conf_timeout_step_min);

        final int mod = calendar.get(Calendar.MINUTE) % timeStepMin;
        calendar.add(Calendar.MINUTE, (mod < (timeStepMin + 1) / 2 ? -mod : timeStepMin - mod));
    }

    /**
     * Optionally shifts forward by getTimeShitLunchCreating() minutes, then rounds the minute up
     * to the next quarter. For example, 7 becomes 15 and 30 stays 30. Minute 50 becomes 60, which
     * the default lenient Calendar rolls into the next hour. Seconds are left as they were.
     */
    public static Calendar roundTime(final Calendar now, final boolean defaultTime) {
        if (defaultTime) {
            now.add(Calendar.MINUTE, UserPreferences.getParameters().getTimeShitLunchCreating());
        }

        final int minutes = now.get(Calendar.MINUTE);
        final int round;
        if (minutes % 15 == 0) {
            round = minutes;
        } else {
            round = ((minutes / 15) * 15) + 15;
        }

        now.set(Calendar.MINUTE, round);
        return now;
    }

    /**
     * Truncates to the start of the current hour; the context is not used.
     */
    public static void roundTimeToHour(@SuppressWarnings("unused") final Context context, final Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
    }

    /**
     * Returns a window that starts at the current hour and ends one full search interval later.
     */
    public static Pair<PlainTimestamp, PlainTimestamp> getFullSearchTimeRoundToHour(final Context context) {
        final Calendar nowCalendar = Calendar.getInstance();
        roundTimeToHour(context, nowCalendar);
        final PlainTimestamp nowTimestamp = calendarToPlainTimestamp(nowCalendar);
        calculateFullInterval(nowCalendar);
        final PlainTimestamp extraStartTimestamp = calendarToPlainTimestamp(nowCalendar);
        return new Pair<>(nowTimestamp, extraStartTimestamp);
    }

    /**
     * Calendar months are 0-based while PlainDate months are 1-based, hence the +1; milliseconds
     * are dropped.
     */
    public static PlainTimestamp calendarToPlainTimestamp(final Calendar nowCalendar) {
        return PlainTimestamp.of(PlainDate.of(nowCalendar
                        .get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH) + 1,
                nowCalendar.get(Calendar.DAY_OF_MONTH)),
                PlainTime.of(nowCalendar.get(Calendar.HOUR_OF_DAY), nowCalendar.get(Calendar.MINUTE), nowCalendar
                        .get(Calendar.SECOND)));
    }

    /**
     * Starts the window one view interval in the past, without rounding, and ends it one full
     * interval after that start.
     */
    public static Pair<PlainTimestamp, PlainTimestamp> getFullSearchTimeWithShift(final Context context) {
        final Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.add(Calendar.MILLISECOND, -(int) UserPreferences.getParameters().getLunchSearchViewIntervalTime());
        final PlainTimestamp nowTimestamp = calendarToPlainTimestamp(nowCalendar);
        calculateFullInterval(nowCalendar);
        final PlainTimestamp extraStartTimestamp = calendarToPlainTimestamp(nowCalendar);
        return new Pair<>(nowTimestamp, extraStartTimestamp);
    }

    /**
     * Starts the window at now rounded to the nearest configured step; the end is that start plus
     * the full interval.
     */
    public static Pair<PlainTimestamp, PlainTimestamp> getFullSearchTime(final Context context) {
        final Calendar nowCalendar = Calendar.getInstance();
        roundTime(context, nowCalendar);
        final PlainTimestamp nowTimestamp = calendarToPlainTimestamp(nowCalendar);
        calculateFullInterval(nowCalendar);
        final PlainTimestamp extraStartTimestamp = calendarToPlainTimestamp(nowCalendar);
        return new Pair<>(nowTimestamp, extraStartTimestamp);
    }

    public static int getGradientColor(final PlainTimestamp lunchTime,
                                       final PlainTimestamp nowTimestamp,
                                       final PlainTimestamp lastTimestamp) {
        // Both offsets are measured in seconds from the window start; their ratio places the lunch
        // along the gradient.
        final long lunchOffset = nowTimestamp.until(lunchTime, ClockUnit.SECONDS);
        final long lastOffset = nowTimestamp.until(lastTimestamp, ClockUnit.SECONDS);
        return getGradientColor(lunchOffset, lastOffset);
    }

    public static int getGradientColor(final float lunchTime, final float nowTimestamp) {
        // Clamps the ratio to 0..1, finds the first stop at or above it and blends linearly
        // between that stop and the previous one. For example, ratio 0.5 falls between 0.34 and
        // 0.53, giving (0.5-0.34)/0.19 ≈ 0.84 of the way from GRADIENT_COLORS[2] to
        // GRADIENT_COLORS[3].
        final float valuePercentage = Math.min(1, Math.max(0, lunchTime / nowTimestamp));
        float currentIntervalStartPercentage;
        float currentIntervalEndPercentage;
        for (int i = 0, length = GRADIENT_COLORS_POSITION.length; i < length; i++) {
            currentIntervalEndPercentage = GRADIENT_COLORS_POSITION[i + 1];
            if (valuePercentage <= currentIntervalEndPercentage) {
                // it is our current interval
                currentIntervalStartPercentage = GRADIENT_COLORS_POSITION[i];
                final int colorFrom = GRADIENT_COLORS[i];
                final int colorTo = GRADIENT_COLORS[i + 1];
                final float colorPerc =
                        (valuePercentage - currentIntervalStartPercentage) /
                                (currentIntervalEndPercentage - currentIntervalStartPercentage);
                final int red = middle(colorPerc, Color.red(colorTo), Color.red(colorFrom));
                final int green = middle(colorPerc, Color.green(colorTo), Color.green(colorFrom));
                final int blue = middle(colorPerc, Color.blue(colorTo), Color.blue(colorFrom));
                return Color.rgb(red, green, blue);
            }
        }
        throw new IllegalStateException("should never happened!");
    }

    /**
     * Linear interpolation of one 0..255 channel, rounded to the nearest integer.
     */
    private static int middle(final float percentage, final int colorTo, final int colorFrom) {
        return Math.round(colorFrom + (colorTo - colorFrom) * percentage);
    }

    public static String getAge(final Context context, final Calendar pBirthday) {
        String age = null;
        // Whole years elapsed from the birthday to now; anything under one year returns null.
        final Period per = new Period(pBirthday.getTimeInMillis(), Calendar.getInstance().getTimeInMillis());
        final int pYears = per.getYears();

        if (0 < pYears) {
            age = context.getString(getAgeHint(pYears), pYears);
        }
        return age;
    }

    /**
     * Picks a count-word template by the number's ending. Numbers 11 to 19 use template_more.
     * Otherwise a last digit of 1 uses template_one, 2 to 4 use template_less, and anything else
     * uses template_more. For example, 21 gives one, 23 gives less, and 12 and 25 give more.
     */
    public static int getAgeHint(final int pYears) {
        int returnStr = R.string.template_more;
        if (10 < pYears && 20 > pYears) {
            returnStr = R.string.template_more;
        } else {
            final int lastDigit = pYears % 10;
            if (1 == lastDigit) {
                returnStr = R.string.template_one;
            } else if ((5 > lastDigit && lastDigit > 0)) {
                returnStr = R.string.template_less;
            }
        }
        return returnStr;
    }

    /**
     * Chooses the template from the raw length before any stripping. Lengths 11, 12 and 13 map to
     * a 1-, 2- and 3-digit code; any other length is left untouched.
     */
    public static void formatPhoneNumberFullWithCode(final Editable s) {
        // choose the format by the number of digits
        if (11 == s.length()) {
            GeneralUtils.formatTextNumber(s, GeneralUtils.PHONE_NUMBER_FORMAT_FULL_WITH_ONE_DIGIT_CODE);
        } else if (12 == s.length()) {
            GeneralUtils.formatTextNumber(s, GeneralUtils.PHONE_NUMBER_FORMAT_FULL_WITH_TWO_DIGITS_CODE);
        } else if (13 == s.length()) {
            GeneralUtils.formatTextNumber(s, GeneralUtils.PHONE_NUMBER_FORMAT_FULL_WITH_THREE_DIGITS_CODE);
        }
    }

    /**
     * Formats digits in {@code editable} to have format like nnn-nnn-nnnn
     */
    public static void formatPhoneNumber(final Editable editable) {
        formatTextNumber(editable, PHONE_NUMBER_FORMAT);
    }

    /**
     * Formats digits in {@code editable} to match the format {@code premade}
     */
    public static void formatTextNumber(final Editable editable, final String premade) {
        // Edits the Editable in place: it strips non-digits, inserts template separators and
        // truncates to the template length. For example, "12345678901" with "+n-nnn-nnn-nnnn"
        // becomes "+1-234-567-8901".
        if (editable == null || premade == null) {
            throw new IllegalArgumentException("Non text either format can be null");
        }
        final char[] tmp = new char[1];

        // clear symbols if they not in number.
        for (int i = 0; i < editable.length(); i++) {
            editable.getChars(i, i + 1, tmp, 0);
            // if not digit
            if (!Character.isDigit(tmp[0])) {
                // replace with empty string
                editable.replace(i, i + 1, "");
                // Steps back so the character that slid into position i is checked next.
                i--;
            }
        }

        // if symbol in position of allowed symbols write it to there.
        for (int i = 0; i < premade.length(); i++) {
            // Stops once the text runs out, so a short input gets separators only up to its own
            // length.
            if (editable.length() == i) {
                break;
            }
            if ('-' == premade.charAt(i)) {
                editable.replace(i, i, "-");
            }
            if ('+' == premade.charAt(i)) {
                editable.replace(i, i, "+");
            }
        }

        // Digits beyond the template length are cut off.
        if (editable.length() > premade.length()) {
            editable.delete(premade.length(), editable.length());
        }
    }

    /**
     * Keeps only the characters for which Character.isDigit is true, in order; a null argument
     * throws.
     */
    public static String clearFormat(final String numberWithFormat) {
        final StringBuilder filteredStringBuilder = new StringBuilder();
        for (int i = 0; i < numberWithFormat.length(); i++) {
            final char currentChar = numberWithFormat.charAt(i);
            if (Character.isDigit(currentChar)) {
                filteredStringBuilder.append(currentChar);
            }
        }
        return filteredStringBuilder.toString();
    }

    public static CharSequence getLunchDateFormatted(final Context context, final PlainDate calendarDate) {
        // Day and month are zero-padded to two digits, and the year is passed as a number.
        return context.getResources()
                .getString(R.string.map_info_date_format,
                        String.format("%02d", calendarDate.getDayOfMonth()),
                        String.format("%02d", calendarDate.getMonth()),
                        calendarDate.getYear());
    }

    public static CharSequence getLunchTimeFormatted(final Context context, final PlainTime startTime) {
        // The hour is passed unpadded and the minute is zero-padded, e.g. 9:05.
        return context.getResources()
                .getString(R.string.map_info_time_format, startTime.getHour(),
                        String.format("%02d", startTime.getMinute()));
    }

    /**
     * A null distance gives null, and under 1000 the value is shown in metres. Otherwise long
     * division truncates to whole kilometres first, so 1999 becomes 1; the BigDecimal steps leave
     * that integer unchanged.
     */
    public static CharSequence getLunchDistanceFormatted(final Context context, final Long pDistance) {
        final String result;
        if (null == pDistance) {
            result = null;
        } else if (1000L > pDistance) {
            result = context.getString(R.string.lunch_distance_meters, pDistance);
        } else {
            final BigDecimal distanceKM =
                    new BigDecimal((pDistance / 1000)).setScale(0, BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros();
            result = context.getString(R.string.lunch_distance_kmeters, distanceKM.intValue());
        }
        return result;
    }

    public static String getOnlyPhoneNumber(final String phoneNumber) {
        final String returnString;
        // Null or empty input gives null; input with no digits gives an empty string.
        if (TextUtils.isEmpty(phoneNumber)) {
            returnString = null;
        } else {
            // clear not numbers presents
            returnString = phoneNumber.replaceAll("\\D+", "");

            if (!TextUtils.isEmpty(returnString)) {
                final String firstCharNumber = returnString.substring(0, 1);
                // A leading 8 is replaced by 7, e.g. "8 (912) 345" becomes "7912345".
                if ("8".equals(firstCharNumber)) {    // if first number is 8 - change it to 7
                    return "7".concat(returnString.substring(1, returnString.length()));
                }
            }
        }
        return returnString;
    }

    public static List<CountryCode> getCountryCode(final Context context) {
        List<CountryCode> countryCodes;
        try {
            // Reads the bundled asset and decodes the bytes with the platform default charset.
            final InputStream inputStream = context.getAssets().open("full_codes.json");
            final String jsonString;
            try {
                jsonString = new String(streamToBytes(inputStream));
            } finally {
                // The stream is closed in finally, because streamToBytes does not close it.
                inputStream.close();
            }

            final Gson gson = new GsonBuilder()
                    .create();
            final CountryCodesResponse response = gson.fromJson(jsonString, CountryCodesResponse.class);
            countryCodes = DataConverterHelper.convertToCodes(response, context);
        } catch (final IOException e) {
            // A read failure is logged and turns into an empty list, so callers always get a
            // non-null list.
            Log.e("CountryCodes", e.getMessage(), e);
            countryCodes = Collections.emptyList();
        }
        return countryCodes;
    }

    /**
     * Returns the first code whose ISO value matches the default locale's country, ignoring case;
     * null if none matches or the list is empty.
     */
    public static CountryCode getDefaultCountryCode(final Context context) {
        CountryCode countryCode = null;

        final List<CountryCode> codes = getCountryCode(context);
        final String clientCountry = Locale.getDefault().getCountry();
        if (!codes.isEmpty() && null != clientCountry) {
            for (final CountryCode currentCode : codes) {
                if (clientCountry.equalsIgnoreCase(currentCode.getCountryIso())) {
                    countryCode = currentCode;
                    break;
                }
            }
        }
        return countryCode;
    }

    /**
     * Returns now minus the view interval in milliseconds; this matches the start used by
     * getFullSearchTimeWithShift.
     */
    public static PlainTimestamp getDateForStartedLunches() {
        final PlainTimestamp now = calendarToPlainTimestamp(Calendar.getInstance());
        return now.plus(-UserPreferences.getParameters().getLunchSearchViewIntervalTime(), ClockUnit.MILLIS);
    }

    /**
     * Returns now minus the thank-you delay in milliseconds.
     */
    public static PlainTimestamp getDateForSayThanks() {
        final PlainTimestamp now = calendarToPlainTimestamp(Calendar.getInstance());
        return now.plus(-UserPreferences.getParameters().getThankDelayAfterLunchTime(), ClockUnit.MILLIS);
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise o1.equals decides.
     */
    public static boolean equals(final Object o1, final Object o2) {
        final boolean result;
        if (o1 == null) {
            result = o2 == null;
        } else {
            result = o1.equals(o2);
        }
        return result;
    }


    /**
     * Starts from the current instant, so seconds and milliseconds come from now rather than from
     * the timestamp; the month is converted back to 0-based.
     */
    public static Calendar convertPlainTimestampToCalendar(final PlainTimestamp plainTimestamp) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, plainTimestamp.getYear());
        calendar.set(Calendar.MONTH, plainTimestamp.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, plainTimestamp.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, plainTimestamp.getHour());
        calendar.set(Calendar.MINUTE, plainTimestamp.getMinute());
        return calendar;
    }

    /**
     * Width of the current display in pixels.
     */
    private static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getWidthParamForImage(final Context context) {
        return getWidthParamForImage(getScreenWidth(context));
    }

    public static String getUrlWithImageWidth(final String url, final Context context) {
        return String.format(URL_WITH_WIDTH_PARAM_FOR_IMAGES, url, getScreenWidth(context));
    }

    public static String getDefaultAvatarWidthParamForImage(final Context context) {
        return getWidthParamForImage(context.getResources().getInteger(R.integer.conf_avatar_size_for_upload_to_server));
    }

    public static String getUrlWithImageWidth(final String url, final int width) {
        return String.format(URL_WITH_WIDTH_PARAM_FOR_IMAGES, url, width);
    }

    /**
     * For example, 720 gives "?width=720".
     */
    public static String getWidthParamForImage(final int width) {
        return String.format(WIDTH_PARAM_FOR_IMAGES, width);
    }

    /**
     * The dialog cannot be dismissed without a choice: Allow calls proceed and Deny calls cancel
     * on the permission request.
     */
    public static void showPermissionRationaleDialog(final Context context,
                                                     final PermissionRequest request,
                                                     final int messageStringId) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(messageStringId)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        request.cancel();
                    }
                })
                .show();
    }
}
