package com.azoft.freeforlunch.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A concurrent map with a capacity: isFill() tells when it holds as many entries as allowed.
 */
public class CustomConcurrentMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 2370658472926573318L;

    private final int mMaxSize;

    public CustomConcurrentMap(final int maxSize) {
        mMaxSize = maxSize;
    }

    public boolean isFill() {
        return size() >= mMaxSize;
    }
}
