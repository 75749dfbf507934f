/*
 * Measures elapsed milliseconds per thread: startTrace stores SystemClock.elapsedRealtime in a
 * holder kept in a ThreadLocal, and finishTrace subtracts that mark from the current time. Start
 * and finish must run on the same thread to be paired. finishAndLogTrace appends the duration to a
 * message and writes it at error level.
 */
package com.azoft.freeforlunch.utils;

import android.os.SystemClock;
import android.util.Log;

public final class TimeLogUtils {

    /**
     * Each thread gets its own holder on first use, so a finish with no earlier start subtracts
     * zero and returns the full elapsedRealtime.
     */
    private static final ThreadLocal<TimeHolder> START_TIME_HOLDER = new ThreadLocal<TimeHolder>() {
        @Override
        protected TimeHolder initialValue() {
            return new TimeHolder();
        }
    };

    public static void startTrace() {
        final TimeHolder timeHolder = START_TIME_HOLDER.get();
        timeHolder.startTrace();
    }

    public static long finishTrace() {
        final TimeHolder timeHolder = START_TIME_HOLDER.get();
        return timeHolder.finishTrace();
    }

    public static void finishAndLogTrace(final String message) {
        finishAndLogTrace(TimeLogUtils.class.getSimpleName(), message);
    }

    public static void finishAndLogTrace(final String tag, final String message) {
        final long time = finishTrace();
        Log.e(tag, message + "; time: " + time);
    }

    private static class TimeHolder {
        private long mStartTime;

        public void startTrace() {
            mStartTime = SystemClock.elapsedRealtime();
        }

        public long finishTrace() {
            return SystemClock.elapsedRealtime() - mStartTime;
        }

    }
}
