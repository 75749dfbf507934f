/*
 * Feeds a SearchView a quick run of queries, then a repeat, and records each text that reaches the
 * server-search listener.
 */
package com.azoft.freeforlunch.utils;

import com.azoft.freeforlunch.AppTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The city and friend searches send one server query per burst of typing, and none for a repeat.
 */
public class SearchDelayHandlerTest extends AppTest {

    @Test
    public void burstOfTypingSearchesOnceForTheLastText() {
        final List<String> queries = new ArrayList<>();
        final SearchDelayHandler.OnSearchOnServerListener owner = queries::add;
        final SearchView view = new SearchView(RuntimeEnvironment.getApplication());
        // The handler attaches itself to the view when it is created, so no reference to it is
        // kept.
        new SearchDelayHandler<>(owner, view);

        view.setQuery("Mo", false);
        view.setQuery("Mosc", false);
        view.setQuery(" Moscow ", false);
        // Three changes with no looper time between them, then 500 ms of idle, give one query; the
        // same text typed again afterwards adds none, and the padded text is expected to come out
        // as "Moscow".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.setQuery("Moscow", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(List.of("Moscow"), queries);
    }
}
