/*
 * Shows a paged feed of posts in a RecyclerView, filtered by an optional city, and lets the user
 * like, delete or report posts. Every reload goes through setCityInfo, which calls findPosts; its
 * callback initList then replaces the list. Scrolling down near the end calls addPosts with the
 * last loaded post's id, and onCallbackAddPosts appends the new page. mLoading lets only one such
 * page request run at a time. A chosen delete or claim action waits in mPostId and mPostStatus
 * until the confirmation dialog's positive button sends it.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.FindPostsResult;
import com.azoft.freeforlunch.data.Post;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.events.FindPostsEvent;
import com.azoft.freeforlunch.events.LikePostEvent;
import com.azoft.freeforlunch.events.SetPostStatusEvent;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.ChooseCityActivity;
import com.azoft.freeforlunch.ui.activities.CreatePostActivity;
import com.azoft.freeforlunch.ui.adapters.PostsAdapter;
import com.azoft.freeforlunch.ui.decoration.PostDecorator;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.azoft.freeforlunch.ui.views.HideShowScrollListener;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.List;

public class PostsFragment extends BaseAuthFragment implements SimpleMessageDialogFragment.OnDialogClickListener {

    /**
     * Number of comments requested per post, in both the full reload and the next-page request.
     */
    public static final int COMMENT_LIMIT = 3;

    /**
     * Page size for addPosts. It is also the starting value of mTotalItemCount, which findPosts
     * sends as the number of posts to fetch.
     */
    private static final int POST_LIMIT = 10;
    /**
     * How many items from the end of the list the next page is requested. Example: 10 items, 4 on
     * screen and first visible position 3 gives 4 + 3 + 3 = 10 >= 10, so a page is loaded.
     */
    private static final int THRESHOLD = 3;
    /**
     * Progress key shared by all four server callbacks, so they show and hide the same indicator.
     */
    private static final String PROGRESS_POSTS = "PROGRESS_POSTS";
    /**
     * Matched in onActivityResult to recognise the reply from ChooseCityActivity.
     */
    private static final int REQUEST_CODE_GET_CITY = 1434;

    @InjectView(R.id.rv_posts_id)
    private RecyclerView mPostsListView;
    @InjectView(R.id.c_city)
    private View mCityContainer;
    @InjectView(R.id.v_refresh_id)
    private SwipeRefreshLayout mRefreshView;
    @InjectView(R.id.tv_city)
    private TextView mCityView;
    @InjectView(R.id.ll_empty_container_id)
    private View mEmptyContainerView;
    @InjectView(R.id.b_add_id)
    private View mAddPostView;
    @InjectView(R.id.b_clear_filter_id)
    private View mClearFilterView;

    private PostsAdapter mPostsAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Posts currently shown. initList replaces it and onCallbackAddPosts appends to it, so its
     * size can be compared with the adapter count.
     */
    @InjectSavedState
    private List<Post> mPostList;
    /**
     * Adapter item count taken on the last downward scroll. findPosts sends it as the fetch count,
     * so a refresh reloads as many posts as are loaded.
     */
    @InjectSavedState
    private int mTotalItemCount;
    @InjectSavedState
    private int mVisibleItemCount;
    @InjectSavedState
    private int mPastVisibleItems;
    /**
     * True while another page may be requested. It is cleared when addPosts is sent and set again
     * when that request finishes.
     */
    @InjectSavedState
    private boolean mLoading = true;
    /**
     * Total post count reported by the server. Paging stops once the loaded count reaches it.
     */
    @InjectSavedState
    private int mTotalCount;
    /**
     * Id of the post awaiting confirmation of a delete or claim.
     */
    @InjectSavedState
    private long mPostId;
    @InjectSavedState
    private City mCityInfo;
    /**
     * True while ChooseCityActivity is open. A recreated view then skips its own load and leaves
     * it to onActivityResult, which clears the flag.
     */
    @InjectSavedState
    private boolean mChangeCity;
    /**
     * Action chosen for mPostId. It is sent as a string by onPositiveSelected and read again by
     * onCallbackPostStatus.
     */
    @InjectSavedState
    private Post.PostStatus mPostStatus;

    /**
     * Enables the options menu, so onCreateOptionsMenu inflates the add button.
     */
    public PostsFragment() {
        this.setMenuVisibility(true);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a fresh start the first request asks for one page.
        if (savedInstanceState == null) {
            mTotalItemCount = POST_LIMIT;
        }

        mAddPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addPost();
            }
        });

        mCityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set before launching the picker so that a view recreated before the result comes
                // back does not start a second load.
                mChangeCity = true;
                startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class), REQUEST_CODE_GET_CITY);
            }
        });

        mClearFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resetting the counters makes the next findPosts fetch one page and scroll to the
                // top. setCityInfo(null) also stores 0 as the saved city.
                invalidateFields();
                setCityInfo(null);
            }
        });

        mPostsAdapter = new PostsAdapter(getActivity(), getUserProfile().getId());

        mLinearLayoutManager = new LinearLayoutManager(this.getActivity());
        mPostsListView.setLayoutManager(mLinearLayoutManager);
        mPostsListView.setAdapter(mPostsAdapter);
        final RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration lets notifyItemChanged after a like redraw the row without a
        // change animation.
        animator.setChangeDuration(0);
        mPostsListView.setItemAnimator(animator);

        mPostsListView.addItemDecoration(new PostDecorator(this.getActivity()));

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the current filter and reissues findPosts.
                setCityInfo(mCityInfo);
            }
        });

        mPostsListView.addOnScrollListener(new HideShowScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    mTotalItemCount = mLinearLayoutManager.getItemCount();
                    mVisibleItemCount = mLinearLayoutManager.getChildCount();
                    mPastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                    // Paging needs three things: the server has more posts than the adapter shows,
                    // no page request is in flight, and mPostList matches the adapter count, so
                    // nothing is half-appended.
                    if (mTotalCount > mTotalItemCount && mLoading && mPostList.size() == mTotalItemCount) {

                        if ((mVisibleItemCount + mPastVisibleItems + THRESHOLD) >= mTotalItemCount) {
                            mLoading = false;
                            // The last loaded post's id is passed to addPosts to say where the
                            // next page starts.
                            addPosts(mPostList.get(mTotalItemCount - 1).getId());
                        }
                    }
                }
            }

            @Override
            public void onHide() {
                hideCityView();
            }

            @Override
            public void onShow() {
                showCityView();
            }
        });

        if (savedInstanceState == null) {
            // A stored id of 0 means no city was saved.
            final Long cityId = UserPreferences.getCityFromPosts();
            if (0 != cityId) {
                // Looks up the city asynchronously. onEventCityWasFound then calls setCityInfo,
                // which loads the posts.
                Events.create(R.id.event_get_city_by_id)
                        .data(cityId)
                        .postTo(this);
            } else if (!mChangeCity) {
                setCityInfo(mCityInfo);
            }
        } else if (!mChangeCity) {
            setCityInfo(mCityInfo);
        }
    }

    /**
     * Restores the paging counters to a single page. The zero visible count also makes the next
     * initList scroll to the top.
     */
    private void invalidateFields() {
        mTotalItemCount = POST_LIMIT;
        mVisibleItemCount = 0;
        mPastVisibleItems = 0;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_posts;
    }

    /**
     * Slides the city bar up by its full measured height, moving it off the top, in 200 ms.
     */
    private void hideCityView() {
        mCityContainer.animate()
                .translationY(-mCityContainer.getMeasuredHeight())
                .setInterpolator(new AccelerateInterpolator(2))
                .setDuration(200)
                .start();
    }

    /**
     * Returns the city bar to its resting position.
     */
    private void showCityView() {
        mCityContainer.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .setDuration(200)
                .start();
    }

    /**
     * An empty or missing result hides the list and shows the empty placeholder. In that case
     * mPostList and mTotalCount keep their old values.
     */
    private void initList(final FindPostsResult result) {
        if (result == null || result.getPosts() == null || result.getPosts().isEmpty()) {
            mRefreshView.setVisibility(View.GONE);
            mEmptyContainerView.setVisibility(View.VISIBLE);
            return;
        }

        mEmptyContainerView.setVisibility(View.GONE);
        mPostList = result.getPosts();
        mTotalCount = result.getTotalCount();
        mRefreshView.setVisibility(View.VISIBLE);
        ((PostsAdapter) mPostsListView.getAdapter()).setData(mPostList, true);

        // Scrolls to the top only after a reset (mVisibleItemCount 0), so a refresh after
        // scrolling keeps its position.
        if (mVisibleItemCount == 0) {
            mPostsListView.scrollToPosition(0);
        }
    }


    @Events.Callback(R.id.event_get_city_by_id)
    private void onEventCityWasFound(final EventCallback eventCallback) {
        if (eventCallback.isResult()) {
            final City city = (City) eventCallback.getResult();
            setCityInfo(city);
        } else if (eventCallback.isError()) {
            setCityInfo(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Requests posts from the start, mTotalItemCount of them. Example: after scrolling to 20
     * items, a refresh or delete refetches 20.
     */
    private void findPosts() {
        Events.create(R.id.event_find_posts)
                .data(new FindPostsEvent(
                        getUserToken(),
                        COMMENT_LIMIT,
                        mTotalItemCount,
                        (mCityInfo == null) ? null : mCityInfo.getId())
                )
                .postTo(this);
    }

    /**
     * Requests POST_LIMIT more posts, starting at the given post id, with the same city filter as
     * findPosts.
     */
    private void addPosts(final long postId) {
        Events.create(R.id.event_add_posts)
                .data(new FindPostsEvent(
                        getUserToken(),
                        COMMENT_LIMIT,
                        postId,
                        POST_LIMIT,
                        (mCityInfo == null) ? null : mCityInfo.getId())
                )
                .postTo(this);
    }

    private void addPost() {
        startActivity(new Intent(getActivity(), CreatePostActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean ret;
        if (R.id.menu_add_id == item.getItemId()) {
            addPost();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Receiver(R.id.event_update_status_like)
    private void onReceiverStatusLike(final Event event) {
        // The like request sends the post's current like state. The result callback negates it to
        // get the new state.
        final Post post = (Post) event.getData();
        // Blocks a second like request for the same post until updatePostLike re-enables it on a
        // result, or the error callback re-enables it on a failure.
        if (post.isEnableLike()) {
            post.setEnableLike(false);
            Events.create(R.id.event_like_of_post)
                    .data(new LikePostEvent(getUserToken(), post.isLike(), post.getId()))
                    .postTo(this);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Receiver(R.id.event_update_status_post)
    private void onReiverUpdateStatusPost(final Event event) {
        // Own posts get a delete prompt and other users' posts get a claim prompt. The id and
        // action are kept for onPositiveSelected.
        final Post post = (Post) event.getData();
        mPostId = post.getId();
        if (post.getUser().getId() == getUserProfile().getId()) {
            mPostStatus = Post.PostStatus.DELETE;
            showDialog(SimpleMessageDialogFragment.getInstance(getString(R.string.message_remove_post), true));
        } else {
            mPostStatus = Post.PostStatus.CLAIM;
            showDialog(SimpleMessageDialogFragment.getInstance(getString(R.string.message_claim_post), true));
        }
    }

    /**
     * Sent from elsewhere to ask for a full reload with the current city.
     */
    @Events.Receiver(R.id.event_update_posts)
    private void onReceiverUpdatePosts(final Event event) {
        setCityInfo(mCityInfo);
    }

    @Events.Callback(R.id.event_set_post_status)
    private void onCallbackPostStatus(final EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(PROGRESS_POSTS);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // Only a delete reloads the list; a claim leaves it unchanged.
            if (Post.PostStatus.DELETE == mPostStatus) {
                findPosts();
            }
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_POSTS);
        }
    }

    @Events.Callback(R.id.event_find_posts)
    private void onCallbackFindPosts(final EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(PROGRESS_POSTS);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            final FindPostsResult result = (FindPostsResult) callback.getResult();
            initList(result);
        } else if (callback.isFinished()) {
            // Stops the pull-to-refresh spinner whether the request succeeded or failed.
            mRefreshView.setRefreshing(false);
            hideProgress(PROGRESS_POSTS);
        }
    }

    @Events.Callback(R.id.event_add_posts)
    private void onCallbackAddPosts(final EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(PROGRESS_POSTS);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            final FindPostsResult result = (FindPostsResult) callback.getResult();
            if (result.getPosts() != null && !result.getPosts().isEmpty()) {
                // New posts go into mPostList too, so its size keeps matching the adapter count
                // that the scroll check compares against.
                mPostList.addAll(result.getPosts());
                ((PostsAdapter) mPostsListView.getAdapter()).setData(result.getPosts(), false);
            }
        } else if (callback.isFinished()) {
            // Done in the finished branch so that a failed page request also re-enables paging.
            mLoading = true;
            hideProgress(PROGRESS_POSTS);
        }
    }

    @Events.Callback(R.id.event_like_of_post)
    private void onCallbackLikePost(final EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(PROGRESS_POSTS);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
            // A failed request re-enables liking on the matching post and redraws its row, so the
            // user can try again.
            final LikePostEvent failedEvent = (LikePostEvent) callback.getEvent().getData();
            for (int i = 0, size = mPostList.size(); i < size; i++) {
                if (mPostList.get(i).getId() == failedEvent.getPostId()) {
                    mPostList.get(i).setEnableLike(true);
                    mPostsAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_POSTS);
        } else if (callback.isResult()) {
            // The event carries the pre-toggle state. Example: an unliked post with 5 likes sends
            // false, and the result calls updatePostLike(true, id), giving 6 likes.
            final LikePostEvent postEvent = (LikePostEvent) callback.getEvent().getData();
            updatePostLike(!postEvent.isLike(), postEvent.getPostId());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK with data, the chosen city is stored, the old list and counters are cleared, and
        // the list is reloaded. On cancel, the previous filter is reloaded.
        if (REQUEST_CODE_GET_CITY == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                mCityInfo = (City) data.getSerializableExtra("ChooseCityActivity.EXTRA_GET_CITY_KEY");
                UserPreferences.saveCityFromPosts(mCityInfo.getId());

                if (mPostList != null) {
                    mPostList.clear();
                }

                invalidateFields();
            }
            setCityInfo(mCityInfo);
            mChangeCity = false;
        }
    }

    /**
     * Single entry point for every reload. A null city clears the saved city, hides the
     * clear-filter button and shows the prompt to choose a city.
     */
    private void setCityInfo(final City cityInfo) {
        if (cityInfo == null) {
            UserPreferences.saveCityFromPosts(0L);
        }
        mClearFilterView.setVisibility(cityInfo == null ? View.GONE : View.VISIBLE);
        mCityView.setText(cityInfo == null ? getString(R.string.text_you_should_choose_city) : CityInfoUtils.getName(cityInfo));
        mCityInfo = cityInfo;
        findPosts();
    }


    /**
     * Finds the post by id, re-enables liking, sets the new state, moves the count by one either
     * way and redraws that row. If the post is no longer loaded, nothing happens.
     */
    private void updatePostLike(final boolean isLike, final long postId) {
        for (int i = 0, size = mPostList.size(); i < size; i++) {
            final Post post = mPostList.get(i);
            if (post.getId() == postId) {
                post.setEnableLike(true);
                post.setLike(isLike);
                post.setLikesCount(post.getLikesCount() + (isLike ? 1 : -1));
                mPostsAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onPositiveSelected() {
        // Sends the action chosen in onReiverUpdateStatusPost, using the enum's name, for the
        // stored post id.
        Events.create(R.id.event_set_post_status)
                .data(new SetPostStatusEvent(getUserToken(), mPostStatus.name(), mPostId))
                .postTo(this);
    }

    @Override
    public void onNegativeSelected() {
        // nothing
    }

    @Override
    public void onDestroyView() {
        // Clears ServerConnector's memory cache before the view is destroyed.
        ServerConnector.clearMemoryCache();
        super.onDestroyView();
    }

    /**
     * Factory used to create the fragment; it takes no arguments.
     */
    public static PostsFragment newInstance() {
        return new PostsFragment();
    }
}
