/*
 * Debounces typing in a SearchView. Each text change posts a delayed message carrying the trimmed
 * query. When the message arrives, a search runs only if the view still shows that text and it
 * differs from the last query searched. Both the target and the view are held weakly, so pending
 * messages do not keep them alive.
 */
package com.azoft.freeforlunch.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.SearchView;

import java.lang.ref.WeakReference;

/**
 * Handler search data
 */
public class SearchDelayHandler<P> extends Handler {
    private static final long DELAY = 500;

    /**
     * Weak, so the handler does not keep the searchable object alive.
     */
    private final WeakReference<P> mClassRef;

    private final WeakReference<SearchView> mEditTextRef;

    /**
     * Starts empty, so an empty query is not searched until another query has run.
     */
    private String mLastQuery = "";

    public SearchDelayHandler(final P searchableClass, final SearchView searchEditText) {
        mClassRef = new WeakReference<>(searchableClass);
        mEditTextRef = new WeakReference<>(searchEditText);
        // Registering here replaces any query listener already set on the view.
        searchEditText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String textChanged) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String textChanged) {
                search(textChanged.trim());
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    @Override
    public void handleMessage(final Message msg) {
        final P searchableClass = mClassRef.get();
        final SearchView searchEditText = mEditTextRef.get();

        // Does nothing if either the target or the view has been collected.
        if (null != searchableClass && null != searchEditText) {
            final String query = (String) msg.obj;
            final String currentText = searchEditText.getQuery().toString().trim();

            // Skips stale messages whose text no longer matches the view, as well as repeats of
            // the last query. Typing "ab" quickly therefore searches only once, for "ab".
            if (query.equals(currentText) && !query.equals(mLastQuery)) {
                mLastQuery = query;
                onSearch(searchableClass, query);
            }
        }
    }

    private void search(final String text) {
        // Uses message code 0 with the query as obj. Earlier messages are not removed; the checks
        // in handleMessage filter them out instead.
        sendMessageDelayed(obtainMessage(0, text), DELAY);
    }

    /**
     * Called when we need to make server request
     *
     * @param searchableClass base class
     * @param query           search query
     */
    protected void onSearch(final P searchableClass, final String query) {
        // Default dispatch; subclasses may override this to search another way.
        if (searchableClass instanceof OnSearchOnServerListener) {
            ((OnSearchOnServerListener) searchableClass).onSearchOnServer(query);
        }
    }

    /**
     * Message that we need to refresh data on server
     */
    public interface OnSearchOnServerListener {
        void onSearchOnServer(String query);
    }
}
