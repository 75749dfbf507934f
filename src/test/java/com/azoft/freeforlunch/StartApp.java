package com.azoft.freeforlunch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.azoft.freeforlunch.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches the app from its launcher activity under Robolectric,
 * against the backend stand-in started in-process, follows the screens it opens and prints the one
 * it reaches with its visible texts. With -Dstart.phone=+7... (and -Dstart.name) it first signs
 * that user in, as a stored verified profile. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        TestBackend.get();
        final String phone = System.getProperty("start.phone");
        if (phone != null) {
            TestBackend.signIn(phone, System.getProperty("start.name", "Ann"));
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForNext(screen);
        while (next != null) {
            System.out.println("[start] " + screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = waitForNext(screen);
        }
        final View drawer = screen.findViewById(R.id.ll_drawer);
        if (drawer != null) {
            ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        }
        TestBackend.await(() -> true);
        Thread.sleep(1000);
        TestBackend.await(() -> true);
        System.out.println("[start] reached " + screen.getClass().getName());
        System.out.println("[start] shows " + TestBackend.texts(screen.getWindow().getDecorView()));
    }

    /** The screen this one opens by itself within a few seconds, or null. */
    private static Intent waitForNext(final Activity screen) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            TestBackend.await(() -> true);
            final Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            } else if (next != null) {
                System.out.println("[start] " + screen.getClass().getSimpleName() + " asks the system for " + next);
            }
            Thread.sleep(100);
        }
        return null;
    }
}
