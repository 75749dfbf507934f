package com.azoft.freeforlunch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The backend stand-in, started once for all tests on the port the app's settings name, and a
 * wait for the app's background work.
 */
public final class TestBackend {

    private static Backend sBackend;

    private TestBackend() {
    }

    public static synchronized Backend get() {
        if (sBackend == null) {
            sBackend = new Backend(Paths.get("stubs/server/data"));
            try {
                sBackend.start(8088);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sBackend;
    }

    /** Runs the main looper until the condition holds, while the bus's background tasks go on. */
    public static void await(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
