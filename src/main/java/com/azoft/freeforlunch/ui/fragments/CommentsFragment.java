/*
 * Shows a post's comments in a list, lets the user add a comment, and lets them remove one by
 * swiping it away and confirming in a dialog. Each server request is posted as an event to this
 * fragment, and the matching Events.Callback method handles its start, finish, error and result,
 * showing progress on start and hiding it on finish. A created comment triggers a broadcast posts
 * update and a fresh find-comments request rather than a local insert. onSwiped stores the view
 * holder and adapter position that onPositiveSelected, onCancelSelected and the status callback
 * later read, so a swipe must come before either dialog answer. mPost must be set through
 * newInstance or restored state before the view is created, because onViewCreated dereferences it.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.SwipeRemoveItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Comment;
import com.azoft.freeforlunch.data.FindCommentsResult;
import com.azoft.freeforlunch.data.Post;
import com.azoft.freeforlunch.events.CreateCommentEvent;
import com.azoft.freeforlunch.events.FindCommentsEvent;
import com.azoft.freeforlunch.events.SetCommentStatusEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.CommentsAdapter;
import com.azoft.freeforlunch.ui.dialogs.WithCancelInterfaceDialogFragment;
import com.azoft.freeforlunch.ui.helper.CommentsItemTouchHelperCallback;
import com.azoft.freeforlunch.ui.helper.OnItemSwipe;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.List;

public class CommentsFragment extends BaseAuthFragment implements WithCancelInterfaceDialogFragment.OnDialogClickListener, OnItemSwipe {

    /**
     * One key for all three request kinds, so loading, creating and deleting share a single
     * progress indicator.
     */
    private static final String PROGRESS_COMMENTS = "PROGRESS_COMMENTS";
    @InjectView(R.id.et_message_id)
    private EditText mMessageEditText;
    @InjectView(R.id.iv_attach_id)
    private View mAttachView;
    @InjectView(R.id.iv_send_id)
    private View mSendView;
    @InjectView(R.id.rv_comments_id)
    private RecyclerView mRecyclerView;
    @InjectView(R.id.tv_swiped)
    private TextView mSwipedBackgroundView;
    /**
     * Set by newInstance and kept across recreation; onViewCreated and every request read its id,
     * so it must not be null.
     */
    @InjectSavedState
    private Post mPost;
    /**
     * Last non-empty list from the server; onPositiveSelected looks up the comment id here by
     * mPosition, so its order must match the adapter's.
     */
    @InjectSavedState
    private List<Comment> mComments;
    private CommentsAdapter mCommentsAdapter;
    private SwipeRemoveItemTouchHelper mItemTouchHelper;
    /**
     * Adapter position of the last swiped row, used both to pick the comment to delete and to
     * remove that row after success.
     */
    @InjectSavedState
    private int mPosition;
    /**
     * Not saved state, so after recreation it is null and onCancelSelected falls back to redrawing
     * the whole list.
     */
    private RecyclerView.ViewHolder mViewHolder;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The attach button is hidden; only text is sent from this screen.
        mAttachView.setVisibility(View.GONE);

        mMessageEditText.setHint(R.string.hint_write_comment);
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendMessage();
            }
        });
        mMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the Done action sends; returning false leaves the editor's default handling
                // of the action in place.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    sendMessage();
                }

                return false;
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCommentsAdapter = new CommentsAdapter(getActivity());
        mRecyclerView.setAdapter(mCommentsAdapter);
        // The callback gets the current user's id, this fragment as swipe listener, the background
        // view shown behind a swiped row, and a flag that is true when the signed-in user wrote
        // the post.
        mItemTouchHelper = new SwipeRemoveItemTouchHelper(new CommentsItemTouchHelperCallback(getUserProfile().getId(), this, mSwipedBackgroundView, mPost.getUser().getId() == getUserProfile().getId()));
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Comments are requested every time the view is created, including after recreation.
        sendFindComments();
    }

    private void initComments(final List<Comment> comments) {
        // Null or empty results are ignored, so the list keeps what it showed and no scroll to
        // position -1 happens.
        if (null != comments && !comments.isEmpty()) {
            mComments = comments;
            mCommentsAdapter.setComments(comments);
            // Scrolls to the newest entry at the end, e.g. 5 comments give position 4.
            mRecyclerView.scrollToPosition(mComments.size() - 1);
        }
    }

    private void sendFindComments() {
        final FindCommentsEvent eventFindComments = new FindCommentsEvent(getUserToken(), mPost.getId());
        Events.create(R.id.event_find_comments)
                .data(eventFindComments).postTo(this);
    }

    private void sendMessage() {
        // Trimmed so whitespace-only input counts as empty and gives a toast instead of a request.
        final String messageText = mMessageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(messageText)) {
            showToast(R.string.text_please_input_text);
        } else {
            // The field is cleared and the keyboard hidden before the request is posted, so the
            // typed text is gone even if the request fails.
            mMessageEditText.setText(null);
            GeneralUtils.hideSoftKeyboard(getActivity());
            final CreateCommentEvent createCommentEvent = new CreateCommentEvent(getUserToken(), mPost.getId(), messageText);
            Events.create(R.id.event_create_comment)
                    .data(createCommentEvent).postTo(this);
        }
    }

    private void processLoading(final boolean loading) {
        if (loading) {
            showProgress(PROGRESS_COMMENTS);
        } else {
            hideProgress(PROGRESS_COMMENTS);
        }
    }

    @Events.Callback(R.id.event_find_comments)
    private void onCallbackFindComments(final EventCallback eventCallback) {
        if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
        } else if (eventCallback.isResult()) {
            final FindCommentsResult findCommentsResult = (FindCommentsResult) eventCallback.getResult();
            initComments(findCommentsResult.getComments());
        } else if (eventCallback.isStarted()) {
            processLoading(true);
        } else if (eventCallback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_create_comment)
    private void onCallbackCreateComment(final EventCallback createCommentEventEventCallback) {
        if (createCommentEventEventCallback.isError()) {
            ServerErrorHandler.handleServerException(createCommentEventEventCallback.getError(), getActivity());
        } else if (createCommentEventEventCallback.isResult()) {
            // Posted without a target so other screens listening for it can refresh; the comment
            // list is then reloaded from the server.
            Events.create(R.id.event_update_posts).post();
            Events.create(R.id.event_find_comments)
                    .data(new FindCommentsEvent(getUserToken(), mPost.getId())).postTo(this);
        } else if (createCommentEventEventCallback.isStarted()) {
            processLoading(true);
        } else if (createCommentEventEventCallback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_set_comment_status)
    private void onCallbackSetCommentStatus(final EventCallback stringEventCallback) {
        if (stringEventCallback.isError()) {
            ServerErrorHandler.handleServerException(stringEventCallback.getError(), getActivity());
            // On failure the swiped row is put back just as if the dialog had been cancelled.
            onCancelSelected();
        } else if (stringEventCallback.isResult()) {
            mSwipedBackgroundView.setVisibility(View.GONE);
            mCommentsAdapter.removeItem(mPosition);
            Events.create(R.id.event_update_posts).post();
        } else if (stringEventCallback.isStarted()) {
            processLoading(true);
        } else if (stringEventCallback.isFinished()) {
            processLoading(false);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_comments;
    }

    @Override
    public void onPositiveSelected() {
        // Sends the DELETE status name as a string with the id of the comment at the swiped
        // position.
        sendChangeStatus(Comment.CommentStatus.DELETE.name(), mComments.get(mPosition).getId());
    }

    private void sendChangeStatus(final String status, final long commentId) {
        Events.create(R.id.event_set_comment_status)
                .data(new SetCommentStatusEvent(getUserToken(), status, commentId)).postTo(this);
    }

    @Override
    public void onCancelSelected() {
        // With a stored holder the swipe is undone on that row; without one the whole adapter is
        // notified so the swiped row is redrawn.
        if (null != mViewHolder) {
            mItemTouchHelper.cancelSwipe(mViewHolder, null, 0);
        } else {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        mSwipedBackgroundView.setVisibility(View.GONE);
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int i) {
        mViewHolder = viewHolder;
        // The position is read now, while the row is still bound to the adapter.
        mPosition = viewHolder.getAdapterPosition();
        showDialog(WithCancelInterfaceDialogFragment.getInstance(getString(R.string.message_remove_comment)));
    }

    public static CommentsFragment newInstance(Post post) {
        CommentsFragment commentsFragment = new CommentsFragment();
        // Written straight to the field; the saved-state injection keeps it when the fragment is
        // recreated.
        commentsFragment.mPost = post;

        return commentsFragment;
    }
}
