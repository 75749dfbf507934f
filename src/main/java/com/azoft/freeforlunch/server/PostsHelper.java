/*
 * Handles post and comment events for the events system: each method tagged with
 * Events.AsyncMethod casts the event's data to its event class, calls the API from ServerConnector
 * and returns a result. Lookups and creations convert server responses through
 * DataConverterHelper, while status and like changes return the API response as is. Creating a
 * post may first upload an attached photo and then reference the uploaded file's id in the post.
 * Any failure propagates as an exception.
 */
package com.azoft.freeforlunch.server;

import android.text.TextUtils;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.CreateCommentEvent;
import com.azoft.freeforlunch.events.CreatePostEvent;
import com.azoft.freeforlunch.events.FindCommentsEvent;
import com.azoft.freeforlunch.events.FindPostsEvent;
import com.azoft.freeforlunch.events.LikePostEvent;
import com.azoft.freeforlunch.events.SetCommentStatusEvent;
import com.azoft.freeforlunch.events.SetPostStatusEvent;
import com.azoft.freeforlunch.server.requests.CreateCommentRequest;
import com.azoft.freeforlunch.server.requests.CreatePostRequest;
import com.azoft.freeforlunch.server.requests.LikePostRequest;
import com.azoft.freeforlunch.server.requests.StatusRequest;
import com.azoft.freeforlunch.server.responses.CreateCommentResponse;
import com.azoft.freeforlunch.server.responses.CreatePostResponse;
import com.azoft.freeforlunch.server.responses.FindCommentsResponse;
import com.azoft.freeforlunch.server.responses.FindPostsResponse;
import com.azoft.freeforlunch.server.responses.UploadPhotoResponse;
import com.azoft.freeforlunch.utils.ImageUtils;

class PostsHelper {

	@Events.AsyncMethod(R.id.event_find_posts)
	Object runTaskFindPosts(final Event event) throws Exception {
		final FindPostsEvent findPostsEvent = (FindPostsEvent) event.getData();
		// Loads the first page: null stands in the position where runTaskAddPosts passes the last
		// post id.
		final FindPostsResponse response = ServerConnector.getApi().findPosts(findPostsEvent.getUserToken(), findPostsEvent.getCityId(),
				findPostsEvent.getLimit(), null, findPostsEvent.getCommentLimit());
		return DataConverterHelper.convertToFindPostsResult(response);
	}

	@Events.AsyncMethod(R.id.event_add_posts)
	Object runTaskAddPosts(final Event event) throws Exception {
		final FindPostsEvent findPostsEvent = (FindPostsEvent) event.getData();
		// Fetches the next page after getLastPostId, with otherwise the same arguments as
		// runTaskFindPosts.
		final FindPostsResponse response = ServerConnector.getApi().findPosts(findPostsEvent.getUserToken(), findPostsEvent.getCityId(),
				findPostsEvent.getLimit(), findPostsEvent.getLastPostId(), findPostsEvent.getCommentLimit());
		return DataConverterHelper.convertToFindPostsResult(response);
	}

	@Events.AsyncMethod(R.id.event_find_comments)
	Object runTaskFindComment(final Event event) throws Exception {
		final FindCommentsEvent findCommentsEvent = (FindCommentsEvent) event.getData();
		// Both numeric arguments are fixed at 0, whatever the event holds.
		final FindCommentsResponse response = ServerConnector.getApi().findComments(findCommentsEvent.getUserToken(), findCommentsEvent.getPostId(), 0, 0);
		return DataConverterHelper.convertToFindComments(response);
	}

	@Events.AsyncMethod(R.id.event_create_post)
	Object runTaskCreatePost(final Event event) throws Exception {
		final CreatePostEvent eventData = (CreatePostEvent) event.getData();
		final Long fileId;
		// TextUtils.isEmpty treats both null and "" as no photo, so fileId is then null. Otherwise
		// the photo is scaled to bytes and uploaded first, because the post needs the returned
		// file id; if the upload throws, no post is created.
		if (!TextUtils.isEmpty(eventData.getAttachedPhotoPath())) {
			// PhotoTypedOutput rejects a null array, so a null result from scaling throws
			// IllegalArgumentException before any upload.
			final PhotoTypedOutput takePhotoOutput = new PhotoTypedOutput(ImageUtils.scaleAndGetImageByteArray(eventData.getAttachedPhotoPath()));
			final UploadPhotoResponse uploadPhotoResponse = ServerConnector.getApi().uploadMessagePhoto(takePhotoOutput, eventData.getUserToken());
			fileId = uploadPhotoResponse.getServerFile().getId();
		} else {
			fileId = null;
		}
		final CreatePostResponse response = ServerConnector.getApi().createPost(eventData.getUserToken(),
				new CreatePostRequest(eventData.getMessageText(), fileId));
		// Returns the converted server post.
		return DataConverterHelper.convertToPost(response.getServerPost());
	}

	@Events.AsyncMethod(R.id.event_create_comment)
	Object runTaskCreateComment(final Event event) throws Exception {
		final CreateCommentEvent commentEvent = (CreateCommentEvent) event.getData();
		final CreateCommentResponse response = ServerConnector.getApi().createComment(commentEvent.getUserToken(), commentEvent.getPostId(),
				new CreateCommentRequest(commentEvent.getMessage()));
		return DataConverterHelper.convertToComment(response.getServerComment());
	}

	@Events.AsyncMethod(R.id.event_set_post_status)
	Object runTaskSetPostStatus(final Event event) throws Exception {
		final SetPostStatusEvent eventData = (SetPostStatusEvent) event.getData();
		// Returns the API response unconverted.
		return ServerConnector.getApi().setPostStatus(eventData.getUserToken(), eventData.getPostId(), new StatusRequest(eventData.getStatus()));
	}

	@Events.AsyncMethod(R.id.event_set_comment_status)
	Object runTaskSetCommentStatus(final Event event) throws Exception {
		final SetCommentStatusEvent eventData = (SetCommentStatusEvent) event.getData();
		return ServerConnector.getApi().setCommentStatus(eventData.getUserToken(), eventData.getCommentId(), new StatusRequest(eventData.getStatus()));
	}

	@Events.AsyncMethod(R.id.event_like_of_post)
	Object runTaskLikeOfPost(final Event event) throws Exception {
		final LikePostEvent eventData = (LikePostEvent) event.getData();
		// The request carries the negation of the event's isLike value.
		return ServerConnector.getApi().setLikePost(eventData.getUserToken(), eventData.getPostId(), new LikePostRequest(!eventData.isLike()));
	}

}
