/*
 * Formats timestamps for display as a time for today, a "yesterday" label, or a day-and-month date
 * for anything else. It compares calendar dates with the current moment and converts through
 * Calendar for SimpleDateFormat.
 */
package com.azoft.freeforlunch.utils;

import android.content.Context;

import com.azoft.freeforlunch.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.time4j.CalendarUnit;
import net.time4j.PlainTimestamp;

public final class TextFormatUtils {

    private static final String DATE_TEMPLATE = "dd MMM";

    private static final String TIME_TEMPLATE = "HH:mm";

    /**
     * One SimpleDateFormat per thread, because SimpleDateFormat is not thread-safe. Each thread's
     * copy keeps the default locale it saw on first use.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATE_TEMPLATE, Locale.getDefault());
        }

    };

    private static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIME_TEMPLATE, Locale.getDefault());
        }

    };

    private TextFormatUtils() {
        // prevent from creating instances
    }

    public static String getFormattedDate(final Context context, final PlainTimestamp mTimestamp) {
        final String date;

        final PlainTimestamp nowTimestamp = GeneralUtils.calendarToPlainTimestamp(Calendar.getInstance());
        // Compares calendar dates only, ignoring the time of day.
        if (nowTimestamp.getCalendarDate().equals(mTimestamp.getCalendarDate())) {
            // this is today
            date = formattedTime(mTimestamp);
        } else if (nowTimestamp.getCalendarDate().minus(1, CalendarUnit.DAYS).equals(mTimestamp.getCalendarDate())) {
            // yesterday
            date = context.getString(R.string.text_yesterday);
        } else {
            // all other
            final Calendar calendar = GeneralUtils.convertPlainTimestampToCalendar(mTimestamp);
            // Neither today nor yesterday, so it uses the "dd MMM" pattern; no year is shown.
            date = DATE_FORMAT.get().format(calendar.getTime());
        }

        return date;
    }

    /**
     * Formats as 24-hour "HH:mm" using this thread's formatter.
     */
    public static String formattedTime(final PlainTimestamp mTimestamp) {
        final Calendar calendar = GeneralUtils.convertPlainTimestampToCalendar(mTimestamp);
        return TIME_FORMAT.get().format(calendar.getTime());
    }
}
