/*
 * Hosts a single CommentsFragment for the Post passed in the launching intent, and
 * startCommentsActivity puts that post under the private extra key.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Context;
import android.content.Intent;

import com.azoft.freeforlunch.data.Post;
import com.azoft.freeforlunch.ui.fragments.CommentsFragment;

import java.io.Serializable;

public class CommentsActivity extends SingleFragmentActivity<CommentsFragment> {

    private static final String EXTRA_POST_KEY = "com.azoft.freeforlunch.ui.activities.CommentsActivity.EXTRA_POST_KEY";

    @Override
    protected CommentsFragment createFragment() {
        final Serializable serializableObj = getIntent().getSerializableExtra(EXTRA_POST_KEY);
        // A missing extra, or one that is not a Post, yields null instead of a fragment.
        // startCommentsActivity accepts any Serializable, so only a Post argument produces a
        // fragment.
        return (serializableObj instanceof Post) ? CommentsFragment.newInstance((Post) serializableObj) : null;
    }

    public static void startCommentsActivity(final Context context, final Serializable post) {
        context.startActivity(new Intent(context, CommentsActivity.class).putExtra(EXTRA_POST_KEY, post));
    }
}
