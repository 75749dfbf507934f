/*
 * Declares the HTTP endpoints of the lunch-meeting backend as a Retrofit 1 interface, from which a
 * client implementation is generated at runtime; each method maps one call to a verb, a path and
 * its parameters. Most methods take the session token as the AuthToken header, while the
 * phone-code, city and config property calls declare no token. Several paths are declared twice
 * with different body or response types, and the overload the compiler picks from the argument
 * type decides how the reply is parsed. Every method returns its response model directly instead
 * of taking a callback, so each call blocks its caller until the reply arrives, and every one
 * declares throws Exception.
 */
package com.azoft.freeforlunch.server;

import com.azoft.freeforlunch.server.requests.AuthFbRequest;
import com.azoft.freeforlunch.server.requests.AuthTwRequest;
import com.azoft.freeforlunch.server.requests.AuthVkRequest;
import com.azoft.freeforlunch.server.requests.ChangePhoneRequest;
import com.azoft.freeforlunch.server.requests.ChangePhoneSendCodeRequest;
import com.azoft.freeforlunch.server.requests.CreateCommentRequest;
import com.azoft.freeforlunch.server.requests.CreateLunchRequest;
import com.azoft.freeforlunch.server.requests.CreateMessageRequest;
import com.azoft.freeforlunch.server.requests.CreatePostRequest;
import com.azoft.freeforlunch.server.requests.CreateUpdateProfileRequest;
import com.azoft.freeforlunch.server.requests.CreateVenueRequest;
import com.azoft.freeforlunch.server.requests.DeleteLunchRequest;
import com.azoft.freeforlunch.server.requests.FindFriendRequest;
import com.azoft.freeforlunch.server.requests.GetCodeRequest;
import com.azoft.freeforlunch.server.requests.GetGiftsListRequest;
import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;
import com.azoft.freeforlunch.server.requests.LikePostRequest;
import com.azoft.freeforlunch.server.requests.ReadGiftRequest;
import com.azoft.freeforlunch.server.requests.SaveDeviceInfoRequest;
import com.azoft.freeforlunch.server.requests.SendCodeRequest;
import com.azoft.freeforlunch.server.requests.SendUserLocationRequest;
import com.azoft.freeforlunch.server.requests.SetLikeRequest;
import com.azoft.freeforlunch.server.requests.SetStatusRequest;
import com.azoft.freeforlunch.server.requests.SetVisibilitySettingsRequest;
import com.azoft.freeforlunch.server.requests.StatusForPendingRequest;
import com.azoft.freeforlunch.server.requests.StatusFriendRequest;
import com.azoft.freeforlunch.server.requests.StatusRequest;
import com.azoft.freeforlunch.server.requests.SubscriptionRequest;
import com.azoft.freeforlunch.server.requests.UpdateProfileRequest;
import com.azoft.freeforlunch.server.responses.AuthBaseResponse;
import com.azoft.freeforlunch.server.responses.BaseResponse;
import com.azoft.freeforlunch.server.responses.CreateCommentResponse;
import com.azoft.freeforlunch.server.responses.CreateLunchResponse;
import com.azoft.freeforlunch.server.responses.CreateMessageResponse;
import com.azoft.freeforlunch.server.responses.CreatePostResponse;
import com.azoft.freeforlunch.server.responses.CreateVenueResponse;
import com.azoft.freeforlunch.server.responses.FindCommentsResponse;
import com.azoft.freeforlunch.server.responses.FindFriendResponse;
import com.azoft.freeforlunch.server.responses.FindPostsResponse;
import com.azoft.freeforlunch.server.responses.FriendRequestResponse;
import com.azoft.freeforlunch.server.responses.GetBlackListResponse;
import com.azoft.freeforlunch.server.responses.GetChatsResponse;
import com.azoft.freeforlunch.server.responses.GetCitiesResponse;
import com.azoft.freeforlunch.server.responses.GetCityByIpResponse;
import com.azoft.freeforlunch.server.responses.GetCounterResponse;
import com.azoft.freeforlunch.server.responses.GetFriendsResponse;
import com.azoft.freeforlunch.server.responses.GetGiftsListResponse;
import com.azoft.freeforlunch.server.responses.GetProfileInfoResponse;
import com.azoft.freeforlunch.server.responses.GetVisibilitySettingsResponse;
import com.azoft.freeforlunch.server.responses.HistoryMessagesResponse;
import com.azoft.freeforlunch.server.responses.LunchDetailsResponse;
import com.azoft.freeforlunch.server.responses.LunchJoinResponse;
import com.azoft.freeforlunch.server.responses.MyLunchesListResponse;
import com.azoft.freeforlunch.server.responses.NotificationResponse;
import com.azoft.freeforlunch.server.responses.ParametersResponse;
import com.azoft.freeforlunch.server.responses.ProfileBaseResponse;
import com.azoft.freeforlunch.server.responses.PurchaseVerificationResponse;
import com.azoft.freeforlunch.server.responses.UploadPhotoResponse;
import com.azoft.freeforlunch.server.responses.UserBaseResponse;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

public interface Free4LunchApi {

    String AUTHORIZATION_HEADER_NAME = "AuthToken";
    String LANGUAGE_HEADER_NAME = "lang";

    /**
     * Shares its path with the overload below: a GetCodeRequest body is read back as a plain
     * BaseResponse, a SendCodeRequest body as an AuthBaseResponse, and the static type of the
     * argument alone selects which, so passing the wrong request class silently changes how the
     * reply is parsed.
     */
    @POST("/user/authphone")
    public BaseResponse postPhoneNumber(@Body GetCodeRequest getCodeRequest) throws Exception;

    /**
     * No token header is declared on either authphone overload, unlike the social login calls that
     * follow.
     */
    @POST("/user/authphone")
    public AuthBaseResponse postPhoneNumber(@Body SendCodeRequest sendCodeRequest) throws Exception;

    /**
     * Each social login sends the current token header with a network-specific body, and the VK,
     * Twitter and Facebook variants all parse the reply as AuthBaseResponse.
     */
    @POST("/user/authclientvk")
    public AuthBaseResponse authByVkontakte(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body AuthVkRequest vkontakteRequest) throws Exception;

    @POST("/user/authclienttw")
    public AuthBaseResponse authByTwitter(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body AuthTwRequest twitterRequest) throws Exception;

    /**
     * As with authphone, changephone is declared twice: a ChangePhoneSendCodeRequest body yields
     * an AuthBaseResponse and a ChangePhoneRequest body yields a BaseResponse, chosen by overload
     * resolution on the body type.
     */
    @POST("/user/changephone")
    public AuthBaseResponse changePhoneNumber(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body ChangePhoneSendCodeRequest changePhoneSendCodeRequest) throws Exception;

    @POST("/user/changephone")
    public BaseResponse changePhoneNumber(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body ChangePhoneRequest changePhoneRequest) throws Exception;

    @POST("/user/authclientfb")
    public AuthBaseResponse authByFacebook(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body AuthFbRequest facebookRequest) throws Exception;

    /**
     * updateProfile and createUpdateProfile post to the same path; only the request class and the
     * parsed response differ, with createUpdateProfile reading the reply as ProfileBaseResponse.
     */
    @POST("/user/profile")
    public BaseResponse updateProfile(@Body UpdateProfileRequest updateProfileRequest, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @POST("/user/profile")
    public ProfileBaseResponse createUpdateProfile(@Body CreateUpdateProfileRequest createUpdateProfileRequest, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * The GET on the profile path sends no id, only the token header, while getProfileByUserId
     * below puts a numeric id into the path.
     */
    @GET("/user/profile")
    public ProfileBaseResponse getProfile(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * The long id is written into {userId} as decimal text, so 42 produces /user/42/profile.
     */
    @GET("/user/{userId}/profile")
    public UserBaseResponse getProfileByUserId(@Path("userId") long userId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @GET("/user/info")
    public GetProfileInfoResponse getProfileInfo(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * logout is a GET that carries only the token header and is parsed as ProfileBaseResponse.
     */
    @GET("/user/logout")
    public ProfileBaseResponse logout(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @GET("/event/{eventId}")
    public LunchDetailsResponse getEventDetails(@Path("eventId") long eventId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * getMyLunches and getOwnerLunches share /event/my; the second adds owner and date, and since
     * both are primitives they are always sent, e.g. owner true and date 1000 give
     * /event/my?owner=true&date=1000.
     */
    @GET("/event/my")
    public MyLunchesListResponse getMyLunches(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @GET("/event/my")
    public MyLunchesListResponse getOwnerLunches(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Query("owner") boolean isOwner, @Query("date") long date) throws Exception;

    /**
     * Single deletion is a DELETE with the id in the path, whereas deleteLunches posts a
     * DeleteLunchRequest body to a separate deletelist path.
     */
    @DELETE("/event/{eventId}")
    public BaseResponse deleteLunch(@Path("eventId") long eventId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @POST("/event/deletelist")
    public BaseResponse deleteLunches(@Body DeleteLunchRequest deleteLunchRequest, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @POST("/event")
    public CreateLunchResponse createLunch(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body CreateLunchRequest createLunchRequest) throws Exception;

    /**
     * The trailing slash is part of the path string and is sent as written, as it is for the like
     * and joinrequest paths below, so it has to match the server route exactly.
     */
    @POST("/event/place/")
    public CreateVenueResponse createVenue(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body CreateVenueRequest createVenueRequest) throws Exception;

    /**
     * Search filters come as a free-form map whose entries each become a query parameter, so the
     * caller chooses keys and values.
     */
    @GET("/event")
    public MyLunchesListResponse searchLunches(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @QueryMap Map<String, String> options) throws Exception;

    @POST("/event/{eventId}/like/")
    public BaseResponse setLike(@Path("eventId") long eventId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body SetLikeRequest likeRequest) throws Exception;

    @POST("/event/{eventId}/joinrequest/")
    public LunchJoinResponse createLunchJoinRequest(@Path("eventId") long eventId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body String emptyBody) throws Exception;

    /**
     * A pending join request is answered by its own id, not by the event id, with the decision
     * carried in StatusForPendingRequest.
     */
    @PUT("/event/joinrequest/{joinRequestId}")
    public BaseResponse setStatusForPendingRequest(@Path("joinRequestId") long requestId, @Body StatusForPendingRequest statusForPendingRequest, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * setStatusForPersonalLunch and addUserToLunch share the privateInvitation resource: the PUT
     * sends a SetStatusRequest for the event, while the POST appends a user id to the path and
     * sends an emptyBody placeholder.
     */
    @PUT("/event/{eventId}/privateInvitation")
    public BaseResponse setStatusForPersonalLunch(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                                  @Path("eventId") long eventId,
                                                  @Body SetStatusRequest requestBody) throws Exception;

    @POST("/event/{eventId}/privateInvitation/{userId}")
    public BaseResponse addUserToLunch(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                                  @Path("eventId") long eventId,
                                                  @Path("userId") long userId,
                                                  @Body String emptyBody) throws Exception;

    /**
     * The avatar, profile photo, gallery photo and message photo uploads all send the image as a
     * multipart part named "file" and parse UploadPhotoResponse; only the path differs between
     * them.
     */
    @Multipart
    @POST("/user/profile/avatar")
    public UploadPhotoResponse uploadAvatar(@Part("file") PhotoTypedOutput photoFile, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @Multipart
    @POST("/user/profile/photo")
    public UploadPhotoResponse uploadPhoto(@Part("file") PhotoTypedOutput photoFile, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @Multipart
    @POST("/user/profile/file")
    public UploadPhotoResponse uploadGalleryPhoto(@Part("file") PhotoTypedOutput photoFile, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * Removes a gallery file by id under /user/profile/file, the same path that uploadGalleryPhoto
     * posts to.
     */
    @DELETE("/user/profile/file/{fileId}")
    public BaseResponse deleteGalleryPhoto(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Path("fileId") long fileId) throws Exception;

    @POST("/post")
    public CreatePostResponse createPost(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body CreatePostRequest requestBody) throws Exception;

    @POST("/post/{postId}/comment")
    public CreateCommentResponse createComment(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                               @Path("postId") long postId,
                                               @Body CreateCommentRequest requestBody) throws Exception;

    /**
     * setPostStatus and setCommentStatus both PUT a StatusRequest to a setstatus path, one keyed
     * by post id and one by comment id, so the path alone decides which object changes.
     */
    @PUT("/post/{postId}/setstatus")
    public BaseResponse setPostStatus(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                               @Path("postId") long postId,
                                               @Body StatusRequest requestBody) throws Exception;

    @PUT("/post/comment/{commentId}/setstatus")
    public BaseResponse setCommentStatus(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                          @Path("commentId") long commentId,
                                          @Body StatusRequest requestBody) throws Exception;

    @POST("/post/{postId}/like")
    public BaseResponse setLikePost(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                              @Path("postId") long postId,
                                              @Body LikePostRequest requestBody) throws Exception;

    /**
     * cityId and lastPostId are boxed so callers can pass null, and Retrofit 1 omits null query
     * values; with cityId null, limit 20, lastPostId null and countComments 3 the URL is
     * /post?limit=20&comments_limit=3, and with lastPostId 57 it becomes
     * /post?limit=20&last_post_id=57&comments_limit=3.
     */
    @GET("/post")
    public FindPostsResponse findPosts(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                       @Query("city_id") Long cityId,
                                       @Query("limit") int limit,
                                       @Query("last_post_id") Long lastPostId,
                                       @Query("comments_limit") long countComments
                                       ) throws Exception;

    /**
     * Comments page by offset instead of by last id: postId 5, limit 10 and offset 20 give
     * /post/5/comment?limit=10&offset=20.
     */
    @GET("/post/{postId}/comment")
    public FindCommentsResponse findComments(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                            @Path("postId") long postId,
                                            @Query("limit") int limit,
                                            @Query("offset") int offset) throws Exception;

    /**
     * findFriends is a PUT whose body is a FindFriendRequest holding a contact list; FriendsHelper
     * builds it from the contacts carried by its event.
     */
    @PUT("/user/findfriends")
    public FindFriendResponse findFriends(@Body FindFriendRequest findFriendRequest, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * Keyed by the friend request id; FriendsHelper calls this for both accepting and rejecting,
     * passing different StatusFriendRequest values.
     */
    @PUT("/user/friendrequest/{friendrequestId}")
    public BaseResponse statusFriendRequest(@Path("friendrequestId") long friendRequestId, @Body StatusFriendRequest statusFriendRequest, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * Sending a request and withdrawing it via deleteRequest use the same
     * /user/{friendId}/friendrequest path with POST and DELETE, so both take the other user's id
     * rather than a request id; FriendsHelper passes "" as emptyBody.
     */
    @POST("/user/{friendId}/friendrequest")
    public FriendRequestResponse createFriendRequest(@Path("friendId") long friendId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body String emptyBody) throws Exception;

    @GET("/user/friend")
    public GetFriendsResponse getFriends(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @DELETE("/user/friend/{friendId}")
    public BaseResponse deleteFriend(@Path("friendId") long friendId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @DELETE("/user/{friendId}/friendrequest")
    public BaseResponse deleteRequest(@Path("friendId") long friendId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * This call, getCities and getParameters declare no token header and, apart from the city list
     * version, no parameters.
     */
    @GET("/common/city")
    public GetCityByIpResponse getCityById() throws Exception;

    /**
     * version is a primitive and always sent, e.g. 3 gives /common/cities?version=3.
     */
    @GET("/common/cities")
    public GetCitiesResponse getCities(@Query("version") int version) throws Exception;

    @GET("/config/property")
    public ParametersResponse getParameters() throws Exception;

    /**
     * date is a primitive long, so it is always included next to the token header.
     */
    @GET("/user/counter")
    public GetCounterResponse getCounter(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Query("date") long date) throws Exception;

    @GET("/user/settings/notification")
    public NotificationResponse getNotifications(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * The body is declared as a raw TypedInput rather than a request model, as it is for
     * setUserParam below.
     */
    @POST("/user/settings/notification")
    public BaseResponse setNotification(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                        @Body TypedInput requestBody) throws Exception;

    @GET("/user/settings/visibility")
    public GetVisibilitySettingsResponse getVisibilitySettings(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken
    ) throws Exception;

    @POST("/user/settings/visibility")
    public BaseResponse setVisibilitySettings(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                              @Body SetVisibilitySettingsRequest requestBody) throws Exception;

    @POST("/user/settings")
    public BaseResponse setUserParam(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                     @Body TypedInput emptyBody) throws Exception;

    /**
     * setReadStatus is overloaded: this form posts a SetStatusRequest under
     * /event/{id}/message/setstatus, while the one below posts emptyBody to
     * /event/message/{messageId}/read, and the argument types decide which request goes out.
     */
    @POST("/event/{messageId}/message/setstatus")
    public BaseResponse setReadStatus(@Path("messageId") long eventId,
                                      @Body SetStatusRequest statusRequest,
                                      @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @POST("/event/{eventId}/message")
    public CreateMessageResponse createMessage(@Path("eventId") long eventId, @Body CreateMessageRequest createMessageRequest, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    @POST("/event/message/{messageId}/read")
    public BaseResponse setReadStatus(@Path("messageId") long messageId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken, @Body String emptyBody) throws Exception;

    @Multipart
    @POST("/event/message/file")
    public UploadPhotoResponse uploadMessagePhoto(@Part("file") PhotoTypedOutput photoFile, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * Every query parameter here is primitive and always sent: eventId 7, limit 50, offset 0,
     * userId 3 and onlyNew false give /event/7/message?limit=50&offset=0&user_id=3&only_new=false.
     */
    @GET("/event/{eventId}/message")
    public HistoryMessagesResponse findMessage(@Path("eventId") long eventId,
                                               @Query("limit") int limit,
                                               @Query("offset") int offset,
                                               @Query("user_id") long userId,
                                               @Query("only_new") boolean onlyNew,
                                               @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken
    ) throws Exception;

    @GET("/event/message/chat")
    public GetChatsResponse getChats(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * A chat is removed by the other user's id, while deleteMessage below targets a single message
     * by its own id.
     */
    @DELETE("/event/message/chat/{userId}")
    public BaseResponse removeChat(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                   @Path("userId") long userId) throws Exception;

    @DELETE("/event/message/{messageId}")
    public BaseResponse deleteMessage(@Path("messageId") long messageId, @Header(AUTHORIZATION_HEADER_NAME) String authorizationToken) throws Exception;

    /**
     * The gift list is fetched with a POST so that GetGiftsListRequest can travel as the body.
     */
    @POST("/gift/list")
    public GetGiftsListResponse getGiftsList(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                             @Body GetGiftsListRequest body) throws Exception;

    @POST("/gift/give")
    public BaseResponse sendGift(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                             @Body GiftPurchaseRequest body) throws Exception;

    @POST("/gift/read")
    public BaseResponse readGift(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                 @Body ReadGiftRequest body) throws Exception;

    @DELETE("/gift/delete/{giftId}")
    public BaseResponse removeGift(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                 @Path("giftId") long giftId) throws Exception;

    /**
     * setVip and disableAds send the same SubscriptionRequest and parse the same
     * PurchaseVerificationResponse; only the path differs, and the missing public modifier changes
     * nothing because interface methods are implicitly public.
     */
    @POST("/user/set_vip")
    PurchaseVerificationResponse setVip(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                         @Body SubscriptionRequest body) throws Exception;

    @POST("/user/disable_ad")
    PurchaseVerificationResponse disableAds(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                         @Body SubscriptionRequest body) throws Exception;

    @POST("/user/save_device_info")
    BaseResponse saveDeviceInfo(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                @Body SaveDeviceInfoRequest body) throws Exception;

    @POST("/userLocation")
    BaseResponse sendUserLocation(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                @Body SendUserLocationRequest body) throws Exception;

    /**
     * The blacklist is one resource used with three verbs: POST with an emptyBody placeholder adds
     * a user, GET lists, DELETE removes, with the user id in the path for add and remove.
     */
    @POST("/blacklist/{blackUserId}")
    BaseResponse addToBlackList(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                  @Path("blackUserId") long blackUserId,
                                       @Body String emptyBody) throws Exception;

    @GET("/blacklist")
    GetBlackListResponse getBlackList(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken
                                                     ) throws Exception;

    @DELETE("/blacklist/{blackUserId}")
    BaseResponse removeFromBlackList(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken,
                                     @Path("blackUserId") long blackUserId
                                   ) throws Exception;

    /**
     * This and the three calls below are DELETEs that take only the token header, one on
     * /user/profile and one per social network path.
     */
    @DELETE("/user/profile")
    BaseResponse deleteProfile(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken
    ) throws Exception;

    @DELETE("/user/fb")
    BaseResponse deleteProfileFB(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken
    ) throws Exception;

    @DELETE("/user/vk")
    BaseResponse deleteProfileVK(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken
    ) throws Exception;

    @DELETE("/user/tw")
    BaseResponse deleteProfileTW(@Header(AUTHORIZATION_HEADER_NAME) String authorizationToken
    ) throws Exception;

}
