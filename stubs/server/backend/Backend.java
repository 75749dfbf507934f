/*
 * Stand-in for the app's backend and for Foursquare's venue search, which cannot be had here.
 * A small HTTP server with its data in memory that answers every path of the app's Free4LunchApi
 * and GET /v2/venues/search of FoursquareApi, in the JSON the app's models read and write.
 * Cities, the gift catalogue, the config parameters and the venues come from the files in
 * stubs/server/data. The SMS gateway is this server's log: each code it makes is printed there.
 * Social sign-in cannot ask the networks, so the network's user id and token are taken as that
 * user's identity.
 *
 * Start: mvn -q test-compile exec:java (see README); port from -Dbackend.port (default 8088).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class Backend {

    static final class User {
        long mId;
        String mMsisdn;
        String mName;
        String mDescription;
        long mCityId;
        String mGender;
        Long mBirthDate;
        int mRating;
        /** The end of the VIP time bought, in ms; VIP while it lies ahead. */
        long mVipUntil;
        boolean mAdsDisabled;
        String mStatus = "ACTIVE";
        Long mAvatarFile;
        Long mPhotoFile;
        final List<Long> mFiles = new ArrayList<>();
        final Map<String, String> mNetworks = new LinkedHashMap<>();
        Double mLat;
        Double mLng;
        final Map<String, Boolean> mNotifications = new LinkedHashMap<>();
        String mVisibility = "PUBLIC";
        String mInvitations = "PUBLIC";
        String mMessages = "PUBLIC";
        final Map<String, Object> mParams = new LinkedHashMap<>();
        final List<JsonObject> mPurchases = new ArrayList<>();
        int mBalanceReq;
        int mBalanceFreeReq = 3;
        int mJoinReqCount;
    }

    static final class Lunch {
        long mId;
        long mOwner;
        String mDescription;
        long mStartDate;
        String mVisibility;
        double mLat;
        double mLng;
        String mPlaceName;
        Long mCityId;
        String mAddress;
        boolean mJoinPermission = true;
        boolean mCancelled;
        final Set<Long> mHiddenFor = new HashSet<>();
        final Map<Long, Long> mLikes = new HashMap<>();
        final Map<Long, String> mInvitations = new LinkedHashMap<>();
    }

    static final class JoinRequest {
        long mId;
        long mLunch;
        long mUser;
        String mStatus = "PENDING";
        long mCreated;
    }

    static final class Message {
        long mId;
        long mEvent;
        long mFrom;
        long mTo;
        String mText;
        Long mFile;
        long mCreated;
        String mStatus = "NEW";
        final Set<Long> mDeletedFor = new HashSet<>();
    }

    static final class Post {
        long mId;
        long mUser;
        long mCityId;
        String mText;
        Long mFile;
        long mCreated;
        String mStatus = "PUBLIC";
        final Set<Long> mLikes = new HashSet<>();
    }

    static final class Comment {
        long mId;
        long mPost;
        long mUser;
        String mText;
        long mCreated;
        String mStatus = "PUBLIC";
    }

    static final class FriendRequest {
        long mId;
        long mFrom;
        long mTo;
        long mCreated;
    }

    static final class UserGift {
        long mId;
        long mType;
        long mFrom;
        long mTo;
        String mMessage;
        boolean mRead;
        long mCreated;
    }

    static final class StoredFile {
        long mId;
        byte[] mBytes;
        String mName;
    }

    private final Http mHttp = new Http();
    private final SecureRandom mRandom = new SecureRandom();
    private final Path mDataDir;
    private String mBaseUrl;
    private long mNextId = 1;

    private long mClockOffset;
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Map<Long, Lunch> mLunches = new LinkedHashMap<>();
    private final Map<Long, JoinRequest> mJoinRequests = new LinkedHashMap<>();
    private final Map<Long, Message> mMessagesById = new LinkedHashMap<>();
    private final Map<Long, Post> mPosts = new LinkedHashMap<>();
    private final Map<Long, Comment> mComments = new LinkedHashMap<>();
    private final Map<Long, FriendRequest> mFriendRequests = new LinkedHashMap<>();
    private final Set<String> mFriends = new HashSet<>();
    private final Set<String> mBlocks = new LinkedHashSet<>();
    private final Map<Long, UserGift> mGifts = new LinkedHashMap<>();
    private final Map<Long, StoredFile> mFiles = new HashMap<>();
    private final Set<String> mUsedOrders = new HashSet<>();
    private final List<JsonObject> mPlaces = new ArrayList<>();
    private final Map<Long, JsonObject> mGiftTypes = new LinkedHashMap<>();
    private JsonObject mCities;
    private JsonObject mGiftCatalogue;
    private JsonObject mConfig;
    private JsonArray mVenues;

    public Backend(final Path dataDir) {
        mDataDir = dataDir;
    }

    /** Starts on the given port of this machine (0 for any free one); returns the port. */
    public int start(final int port) throws IOException {
        mCities = read("cities.json");
        mConfig = read("config.json");
        mVenues = read("venues.json").getAsJsonArray("venues");
        mGiftCatalogue = read("gifts.json");
        routes();
        final int actual = mHttp.start("127.0.0.1", port);
        mBaseUrl = "http://127.0.0.1:" + actual;
        loadGiftImages();
        log("listening on " + mBaseUrl);
        return actual;
    }

    public void stop() {
        mHttp.stop();
    }

    /**
     * Sets the server's clock this many milliseconds ahead of this machine's (behind when
     * negative), as another machine's clock may be; 0 puts it back.
     */
    public synchronized void setClockOffset(final long millis) {
        mClockOffset = millis;
    }

    private long now() {
        return System.currentTimeMillis() + mClockOffset;
    }

    /** The last SMS code this server's gateway sent to the phone number, or null. */
    public synchronized String smsCode(final String msisdn) {
        return mSmsCodes.get("+" + msisdn.replaceAll("\\D", ""));
    }

    public static void main(final String[] args) throws IOException {
        final int port = Integer.parseInt(System.getProperty("backend.port", "8088"));
        new Backend(Paths.get(System.getProperty("backend.data", "stubs/server/data"))).start(port);
    }

    private JsonObject read(final String name) throws IOException {
        return JsonParser.parseString(Files.readString(mDataDir.resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void log(final String text) {
        System.out.println("[backend] " + text);
    }

    private long nextId() {
        return mNextId++;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        final Http h = mHttp;
        h.route("POST", "/user/authphone", this::authPhone);
        h.route("POST", "/user/authclientfb", r -> authNetwork(r, "fb", "fb_id", "fb_token"));
        h.route("POST", "/user/authclientvk", r -> authNetwork(r, "vk", "vk_id", "vk_token"));
        h.route("POST", "/user/authclienttw", r -> authNetwork(r, "tw", "tw_id", "tw_token"));
        h.route("DELETE", "/user/(fb|vk|tw)", this::unlinkNetwork);
        h.route("POST", "/user/changephone", this::changePhone);
        h.route("POST", "/user/profile", this::updateProfile);
        h.route("GET", "/user/profile", r -> profile(user(r)));
        h.route("DELETE", "/user/profile", this::deleteProfile);
        h.route("GET", "/user/{}/profile", this::profileOfUser);
        h.route("GET", "/user/info", this::info);
        h.route("GET", "/user/logout", this::logout);
        h.route("POST", "/user/profile/avatar", r -> upload(r, "avatar"));
        h.route("POST", "/user/profile/photo", r -> upload(r, "photo"));
        h.route("POST", "/user/profile/file", r -> upload(r, "gallery"));
        h.route("POST", "/event/message/file", r -> upload(r, "message"));
        h.route("DELETE", "/user/profile/file/{}", this::deleteGalleryPhoto);
        h.route("GET", "/files/{}", this::file);
        h.route("GET", "/user/counter", this::counter);
        h.route("GET", "/user/settings/notification", r -> notifications(user(r)));
        h.route("POST", "/user/settings/notification", this::setNotification);
        h.route("GET", "/user/settings/visibility", this::visibility);
        h.route("POST", "/user/settings/visibility", this::setVisibility);
        h.route("POST", "/user/settings", this::setUserParam);
        h.route("POST", "/user/set_vip", r -> purchase(r, true));
        h.route("POST", "/user/disable_ad", r -> purchase(r, false));
        h.route("POST", "/user/save_device_info", this::saveDeviceInfo);
        h.route("POST", "/userLocation", this::userLocation);
        h.route("PUT", "/user/findfriends", this::findFriends);
        h.route("PUT", "/user/friendrequest/{}", this::answerFriendRequest);
        h.route("POST", "/user/{}/friendrequest", this::createFriendRequest);
        h.route("DELETE", "/user/{}/friendrequest", this::withdrawFriendRequest);
        h.route("GET", "/user/friend", this::friends);
        h.route("DELETE", "/user/friend/{}", this::deleteFriend);
        h.route("POST", "/blacklist/{}", this::block);
        h.route("GET", "/blacklist", this::blackList);
        h.route("DELETE", "/blacklist/{}", this::unblock);
        h.route("GET", "/common/city", this::cityForCaller);
        h.route("GET", "/common/cities", this::cities);
        h.route("GET", "/config/property", r -> {
            final JsonObject body = new JsonObject();
            body.add("properties", mConfig);
            return body;
        });
        h.route("POST", "/event", this::createLunch);
        h.route("GET", "/event", this::searchLunches);
        h.route("GET", "/event/my", this::myLunches);
        h.route("POST", "/event/deletelist", this::hideLunches);
        h.route("POST", "/event/place/", this::createPlace);
        h.route("GET", "/event/message/chat", this::chats);
        h.route("DELETE", "/event/message/chat/{}", this::removeChat);
        h.route("POST", "/event/message/{}/read", this::readMessage);
        h.route("DELETE", "/event/message/{}", this::deleteMessage);
        h.route("PUT", "/event/joinrequest/{}", this::answerJoinRequest);
        h.route("GET", "/event/{}", this::lunchDetails);
        h.route("DELETE", "/event/{}", this::deleteLunch);
        h.route("POST", "/event/{}/like/", this::like);
        h.route("POST", "/event/{}/joinrequest/", this::joinRequest);
        h.route("PUT", "/event/{}/privateInvitation", this::answerInvitation);
        h.route("POST", "/event/{}/privateInvitation/{}", this::invite);
        h.route("POST", "/event/{}/message", this::createMessage);
        h.route("GET", "/event/{}/message", this::findMessages);
        h.route("POST", "/event/{}/message/setstatus", this::setMessagesStatus);
        h.route("POST", "/post", this::createPost);
        h.route("GET", "/post", this::findPosts);
        h.route("POST", "/post/{}/comment", this::createComment);
        h.route("GET", "/post/{}/comment", this::findComments);
        h.route("PUT", "/post/{}/setstatus", this::setPostStatus);
        h.route("PUT", "/post/comment/{}/setstatus", this::setCommentStatus);
        h.route("POST", "/post/{}/like", this::likePost);
        h.route("POST", "/gift/list", r -> {
            user(r);
            return mGiftCatalogue.deepCopy();
        });
        h.route("POST", "/gift/give", this::giveGift);
        h.route("POST", "/gift/read", this::readGift);
        h.route("DELETE", "/gift/delete/{}", this::removeGift);
        h.route("GET", "/v2/venues/search", this::venues);
        h.route("GET", "/icons/{s}", r -> solidPng(Color.GRAY));
    }

    // ---------------------------------------------------------------- helpers

    private static Http.Failure fail(final int code, final String message) {
        return new Http.Failure(code >= 400 ? code : 400, code, message);
    }

    private User user(final Http.Request request) {
        final Long id = mTokens.get(request.header("AuthToken"));
        if (id == null || !"ACTIVE".equals(mUsers.get(id).mStatus)) {
            throw fail(401, "unauthorized");
        }
        return mUsers.get(id);
    }

    private User other(final long id) {
        final User user = mUsers.get(id);
        if (user == null) {
            throw fail(1, "user not found");
        }
        return user;
    }

    private String newToken(final User user) {
        final String token = UUID.randomUUID().toString();
        mTokens.put(token, user.mId);
        return token;
    }

    private static String str(final JsonObject json, final String key) {
        final JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Long num(final JsonObject json, final String key) {
        final JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsLong();
    }

    private static String pair(final long a, final long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private boolean friends(final long a, final long b) {
        return mFriends.contains(pair(a, b));
    }

    private boolean blocked(final long by, final long whom) {
        return mBlocks.contains(by + ">" + whom);
    }

    private FriendRequest friendRequest(final long from, final long to) {
        for (final FriendRequest request : mFriendRequests.values()) {
            if (request.mFrom == from && request.mTo == to) {
                return request;
            }
        }
        return null;
    }

    private String friendStatus(final long me, final long other) {
        if (friends(me, other)) {
            return "FRIEND";
        }
        return friendRequest(me, other) != null || friendRequest(other, me) != null ? "PENDING" : "NONE";
    }

    private static boolean valid(final User user) {
        return user.mName != null && !user.mName.isEmpty() && user.mGender != null && user.mCityId != 0
                && user.mBirthDate != null;
    }

    private String fileUrl(final Long id) {
        return id == null ? null : mBaseUrl + "/files/" + id;
    }

    private JsonObject fileJson(final Long id) {
        final StoredFile file = id == null ? null : mFiles.get(id);
        if (file == null) {
            return null;
        }
        final JsonObject json = new JsonObject();
        json.addProperty("id", file.mId);
        json.addProperty("url", fileUrl(file.mId));
        json.addProperty("file_size", file.mBytes.length);
        json.addProperty("file_name", file.mName);
        return json;
    }

    private JsonArray filesJson(final List<Long> ids) {
        final JsonArray array = new JsonArray();
        for (final Long id : ids) {
            array.add(fileJson(id));
        }
        return array;
    }

    private JsonArray networks(final User user) {
        final JsonArray array = new JsonArray();
        for (final String network : user.mNetworks.keySet()) {
            array.add(network.toUpperCase());
        }
        if (user.mMsisdn != null) {
            array.add("PHONE");
        }
        return array;
    }

    private void links(final JsonObject json, final User user) {
        json.addProperty("vk_link", user.mNetworks.containsKey("vk") ? "https://vk.com/id" + user.mNetworks.get("vk") : null);
        json.addProperty("fb_link", user.mNetworks.containsKey("fb") ? "https://www.facebook.com/" + user.mNetworks.get("fb") : null);
        json.addProperty("tw_link", user.mNetworks.containsKey("tw")
                ? "https://twitter.com/intent/user?user_id=" + user.mNetworks.get("tw") : null);
    }

    /** A ServerUser as seen by the viewer. */
    private JsonObject userJson(final User user, final long viewer) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", user.mId);
        json.addProperty("rating", user.mRating);
        json.addProperty("name", user.mName);
        json.addProperty("photo_file_url", fileUrl(user.mPhotoFile));
        json.addProperty("avatar_file_url", fileUrl(user.mAvatarFile));
        json.addProperty("icon_file_url", fileUrl(user.mAvatarFile));
        json.addProperty("friend_status", friendStatus(viewer, user.mId));
        json.add("social_networks", networks(user));
        json.addProperty("msisdn", user.mMsisdn);
        json.addProperty("balance_req", user.mBalanceReq);
        json.addProperty("join_req_count", user.mJoinReqCount);
        json.addProperty("balance_free_req", user.mBalanceFreeReq);
        json.addProperty("vip", user.mVipUntil > now());
        json.addProperty("status", user.mStatus);
        return json;
    }

    private JsonArray giftsJson(final User user) {
        final JsonArray array = new JsonArray();
        for (final UserGift gift : mGifts.values()) {
            if (gift.mTo == user.mId) {
                final JsonObject json = new JsonObject();
                json.addProperty("id", gift.mId);
                json.add("type_id", mGiftTypes.get(gift.mType));
                json.addProperty("isRead", gift.mRead);
                json.addProperty("creation_date", gift.mCreated);
                json.addProperty("message", gift.mMessage);
                json.add("sender_id", userJson(mUsers.get(gift.mFrom), user.mId));
                array.add(json);
            }
        }
        return array;
    }

    /** The fields ProfileBaseResponse and UserBaseResponse share. */
    private JsonObject profileFields(final User user, final long viewer) {
        final JsonObject json = userJson(user, viewer);
        json.addProperty("city_id", user.mCityId);
        json.addProperty("gender", user.mGender);
        json.addProperty("photo_file_id", user.mPhotoFile == null ? 0 : user.mPhotoFile);
        json.addProperty("avatar_file_id", user.mAvatarFile == null ? 0 : user.mAvatarFile);
        json.addProperty("description", user.mDescription);
        json.addProperty("birth_date", user.mBirthDate);
        links(json, user);
        json.add("files", filesJson(user.mFiles));
        json.add("gifts", giftsJson(user));
        return json;
    }

    private JsonObject profile(final User user) {
        final JsonObject json = profileFields(user, user.mId);
        json.addProperty("date_next_free_req", 0);
        json.addProperty("is_valid", valid(user));
        json.addProperty("demo_vip_accepted", Boolean.TRUE.equals(user.mParams.get("demo_vip_accepted")));
        json.addProperty("demo_vip_offered", Boolean.TRUE.equals(user.mParams.get("demo_vip_offered")));
        return json;
    }

    private static JsonObject location(final Double lat, final Double lng) {
        final JsonObject json = new JsonObject();
        json.addProperty("loc_lat", lat);
        json.addProperty("loc_lng", lng);
        return json;
    }

    /** Distance in metres between two points (haversine). */
    static double distance(final double lat1, final double lng1, final double lat2, final double lng2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLng = Math.toRadians(lng2 - lng1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- accounts

    private Object authPhone(final Http.Request request) {
        final JsonObject body = request.json();
        final String msisdn = phone(str(body, "msisdn"));
        if (!body.has("auth_code")) {
            sendSms(msisdn);
            return null;
        }
        checkCode(msisdn, str(body, "auth_code"));
        User user = null;
        for (final User candidate : mUsers.values()) {
            if (msisdn.equals(candidate.mMsisdn) && "ACTIVE".equals(candidate.mStatus)) {
                user = candidate;
            }
        }
        final boolean created = user == null;
        if (created) {
            user = newUser();
            user.mMsisdn = msisdn;
        }
        return auth(user, newToken(user), created);
    }

    /** The number as "+digits": the app sends it with or without the plus and formatting. */
    private static String phone(final String msisdn) {
        final String digits = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
        if (digits.length() < 8 || digits.length() > 15) {
            throw fail(400, "Bad msisdn");
        }
        return "+" + digits;
    }

    private void sendSms(final String msisdn) {
        final String code = String.format("%04d", mRandom.nextInt(10000));
        mSmsCodes.put(msisdn, code);
        log("SMS to " + msisdn + ": your code is " + code);
    }

    private void checkCode(final String msisdn, final String code) {
        if (code == null || !code.equals(mSmsCodes.get(msisdn))) {
            throw fail(2, "wrong code");
        }
        mSmsCodes.remove(msisdn);
    }

    private User newUser() {
        final User user = new User();
        user.mId = nextId();
        for (final String key : new String[]{"notify_event_canceled", "notify_req_accepted", "notify_new_msg",
                "notify_new_friend", "notify_event_like_reminder", "notify_friend_new_event", "notify_new_req",
                "notify_event_reminder", "notify_new_private_invitation", "notify_private_invitation_accepted",
                "notify_new_gift", "notify_close_event_creation"}) {
            user.mNotifications.put(key, Boolean.TRUE);
        }
        mUsers.put(user.mId, user);
        return user;
    }

    private static JsonObject auth(final User user, final String token, final boolean created) {
        final JsonObject json = new JsonObject();
        json.addProperty("auth_token", token);
        json.addProperty("created", created || !valid(user));
        return json;
    }

    private Object authNetwork(final Http.Request request, final String network, final String idKey, final String tokenKey) {
        final JsonObject body = request.json();
        final String networkId = str(body, idKey);
        if (networkId == null || networkId.isEmpty() || str(body, tokenKey) == null) {
            throw fail(2, "network id and token are required");
        }
        User owner = null;
        for (final User candidate : mUsers.values()) {
            if (networkId.equals(candidate.mNetworks.get(network)) && "ACTIVE".equals(candidate.mStatus)) {
                owner = candidate;
            }
        }
        final String header = request.header("AuthToken");
        if (header != null && mTokens.containsKey(header)) {
            final User current = user(request);
            if (owner != null && owner != current) {
                throw fail(4, "this account is linked to another profile");
            }
            current.mNetworks.put(network, networkId);
            return auth(current, header, false);
        }
        final boolean created = owner == null;
        if (created) {
            owner = newUser();
            owner.mNetworks.put(network, networkId);
        }
        return auth(owner, newToken(owner), created);
    }

    private Object unlinkNetwork(final Http.Request request) {
        user(request).mNetworks.remove(request.mPath.get(0));
        return null;
    }

    private Object changePhone(final Http.Request request) {
        final User user = user(request);
        final JsonObject body = request.json();
        final String msisdn = phone(str(body, "new_msisdn"));
        if (!body.has("auth_code")) {
            if (msisdn.equals(user.mMsisdn)) {
                throw fail(25, "the number is the same");
            }
            for (final User candidate : mUsers.values()) {
                if (msisdn.equals(candidate.mMsisdn) && "ACTIVE".equals(candidate.mStatus)) {
                    throw fail(26, "the number is in use");
                }
            }
            sendSms(msisdn);
            return null;
        }
        checkCode(msisdn, str(body, "auth_code"));
        user.mMsisdn = msisdn;
        return auth(user, request.header("AuthToken"), false);
    }

    private Object updateProfile(final Http.Request request) {
        final User user = user(request);
        final JsonObject body = request.json();
        if (body.has("name")) {
            user.mName = str(body, "name");
        }
        if (body.has("description")) {
            user.mDescription = str(body, "description");
        }
        if (body.has("gender")) {
            user.mGender = str(body, "gender");
        }
        if (body.has("birth_date")) {
            user.mBirthDate = num(body, "birth_date");
        }
        if (num(body, "city_id") != null && num(body, "city_id") != 0) {
            user.mCityId = num(body, "city_id");
        }
        return profile(user);
    }

    private Object deleteProfile(final Http.Request request) {
        final User user = user(request);
        user.mStatus = "DELETED";
        mTokens.values().removeIf(id -> id == user.mId);
        return null;
    }

    private Object profileOfUser(final Http.Request request) {
        final User me = user(request);
        final User user = other(request.pathId(0));
        final JsonObject json = profileFields(user, me.mId);
        if (user.mLat != null) {
            json.add("location", location(user.mLat, user.mLng));
        }
        json.addProperty("private_invitations", mayInvite(user, me.mId));
        return json;
    }

    private boolean mayInvite(final User user, final long viewer) {
        return !blocked(user.mId, viewer) && ("PUBLIC".equals(user.mInvitations)
                || "FOR_FRIENDS".equals(user.mInvitations) && friends(user.mId, viewer));
    }

    private Object info(final Http.Request request) {
        final User user = user(request);
        final JsonObject json = new JsonObject();
        long owner = 0;
        long participant = 0;
        for (final Lunch lunch : mLunches.values()) {
            if (lunch.mOwner == user.mId) {
                owner++;
            } else if (participants(lunch).contains(user.mId)) {
                participant++;
            }
        }
        json.addProperty("owner_events_count", owner);
        json.addProperty("participant_events_count", participant);
        json.addProperty("created_events_count", owner);
        json.addProperty("friends_count", mUsers.keySet().stream().filter(id -> friends(id, user.mId)).count());
        json.addProperty("new_gift_count", mGifts.values().stream().filter(g -> g.mTo == user.mId && !g.mRead).count());
        json.addProperty("gift_count", mGifts.values().stream().filter(g -> g.mTo == user.mId).count());
        json.add("user", userJson(user, user.mId));
        return json;
    }

    private Object logout(final Http.Request request) {
        final User user = user(request);
        mTokens.remove(request.header("AuthToken"));
        return profile(user);
    }

    private Object upload(final Http.Request request, final String kind) {
        final User user = user(request);
        final StoredFile file = new StoredFile();
        file.mId = nextId();
        file.mBytes = request.part("file");
        file.mName = "image" + file.mId + ".png";
        mFiles.put(file.mId, file);
        if ("avatar".equals(kind)) {
            user.mAvatarFile = file.mId;
        } else if ("photo".equals(kind)) {
            user.mPhotoFile = file.mId;
        } else if ("gallery".equals(kind)) {
            if (user.mFiles.size() >= mConfig.get("config.file.max-count").getAsInt()) {
                mFiles.remove(file.mId);
                throw fail(400, "the gallery is full");
            }
            user.mFiles.add(file.mId);
        }
        final JsonObject json = new JsonObject();
        json.add("file", fileJson(file.mId));
        return json;
    }

    private Object deleteGalleryPhoto(final Http.Request request) {
        if (!user(request).mFiles.remove(Long.valueOf(request.pathId(0)))) {
            throw fail(1, "photo not found");
        }
        return null;
    }

    private Object file(final Http.Request request) {
        final StoredFile file = mFiles.get(request.pathId(0));
        if (file == null) {
            throw fail(404, "no such file");
        }
        return file.mBytes;
    }

    private Object counter(final Http.Request request) {
        final User user = user(request);
        // The app sends its own clock as the date: what is still unanswered counts, however old.
        int events = 0;
        for (final JoinRequest join : mJoinRequests.values()) {
            final Lunch lunch = mLunches.get(join.mLunch);
            if (lunch.mOwner == user.mId && "PENDING".equals(join.mStatus)) {
                events++;
            }
        }
        for (final Lunch lunch : mLunches.values()) {
            if ("PENDING".equals(lunch.mInvitations.get(user.mId)) && !lunch.mCancelled) {
                events++;
            }
        }
        final JsonObject json = new JsonObject();
        json.addProperty("event_news", events);
        json.addProperty("friend_news", mFriendRequests.values().stream()
                .filter(r -> r.mTo == user.mId).count());
        json.addProperty("chat_news", mMessagesById.values().stream()
                .filter(m -> m.mTo == user.mId && "NEW".equals(m.mStatus) && !m.mDeletedFor.contains(user.mId)).count());
        return json;
    }

    private Object notifications(final User user) {
        final JsonObject json = new JsonObject();
        user.mNotifications.forEach(json::addProperty);
        return json;
    }

    private Object setNotification(final Http.Request request) {
        final User user = user(request);
        for (final Map.Entry<String, JsonElement> entry : request.json().entrySet()) {
            if (!user.mNotifications.containsKey(entry.getKey())) {
                throw fail(400, "unknown notification " + entry.getKey());
            }
            user.mNotifications.put(entry.getKey(), entry.getValue().getAsBoolean());
        }
        return null;
    }

    private Object visibility(final Http.Request request) {
        final User user = user(request);
        final JsonObject json = new JsonObject();
        json.addProperty("visibility", user.mVisibility);
        json.addProperty("private_invitations", user.mInvitations);
        json.addProperty("private_message_visibility", user.mMessages);
        return json;
    }

    private Object setVisibility(final Http.Request request) {
        final User user = user(request);
        final JsonObject body = request.json();
        if (str(body, "visibility") != null) {
            user.mVisibility = str(body, "visibility");
        }
        if (str(body, "private_invitations") != null) {
            user.mInvitations = str(body, "private_invitations");
        }
        if (str(body, "private_message_visibility") != null) {
            user.mMessages = str(body, "private_message_visibility");
        }
        return null;
    }

    private Object setUserParam(final Http.Request request) {
        final User user = user(request);
        for (final Map.Entry<String, JsonElement> entry : request.json().entrySet()) {
            user.mParams.put(entry.getKey(), entry.getValue().getAsBoolean());
        }
        return null;
    }

    private Object purchase(final Http.Request request, final boolean vip) {
        final User user = user(request);
        final JsonObject body = request.json();
        final String order = str(body, "orderId");
        if (order == null || str(body, "productId") == null || str(body, "purchaseToken") == null) {
            throw fail(20, "bad receipt");
        }
        final boolean used = !mUsedOrders.add(order);
        user.mPurchases.add(body);
        final String product = str(body, "productId");
        if (vip) {
            final long days = product.endsWith("week") ? 7 : product.endsWith("three_months") ? 91 : product.endsWith("year") ? 365 : 30;
            if (!used) {
                user.mVipUntil = Math.max(user.mVipUntil, now()) + days * 24 * 3600 * 1000;
            }
        } else {
            user.mAdsDisabled = true;
        }
        final JsonObject json = new JsonObject();
        json.addProperty("balance_req", user.mBalanceReq);
        json.addProperty("is_purchase_already_used", used);
        json.addProperty("is_trial_period", false);
        json.addProperty("is_subscription_prolongation", used);
        json.addProperty("expires_date_ms", vip ? user.mVipUntil : 0);
        return json;
    }

    private Object saveDeviceInfo(final Http.Request request) {
        final User user = user(request);
        final JsonObject body = request.json();
        user.mParams.put("device", str(body, "company_name") + " " + str(body, "model_name"));
        return null;
    }

    private Object userLocation(final Http.Request request) {
        final User user = user(request);
        final JsonObject body = request.json();
        user.mLat = body.get("loc_lat").getAsDouble();
        user.mLng = body.get("loc_lng").getAsDouble();
        return null;
    }

    // ---------------------------------------------------------------- friends and black list

    private static String digits(final String phone) {
        final String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private Object findFriends(final Http.Request request) {
        final User me = user(request);
        final Set<String> contacts = new HashSet<>();
        for (final JsonElement contact : request.json().getAsJsonArray("contacts")) {
            contacts.add(digits(contact.getAsString()));
        }
        final JsonArray found = new JsonArray();
        for (final User user : mUsers.values()) {
            if (user != me && "ACTIVE".equals(user.mStatus) && user.mMsisdn != null
                    && contacts.contains(digits(user.mMsisdn)) && !blocked(user.mId, me.mId)) {
                found.add(userJson(user, me.mId));
            }
        }
        final JsonObject json = new JsonObject();
        json.add("new_friends", found);
        return json;
    }

    private Object answerFriendRequest(final Http.Request request) {
        final User me = user(request);
        final FriendRequest friendRequest = mFriendRequests.get(request.pathId(0));
        if (friendRequest == null || friendRequest.mTo != me.mId) {
            throw fail(8, "friend request not found");
        }
        final String status = str(request.json(), "status");
        if ("ACCEPTED".equals(status)) {
            mFriends.add(pair(friendRequest.mFrom, friendRequest.mTo));
        } else if (!"REJECTED".equals(status)) {
            throw fail(400, "unknown status " + status);
        }
        mFriendRequests.remove(friendRequest.mId);
        return null;
    }

    private Object createFriendRequest(final Http.Request request) {
        final User me = user(request);
        final User user = other(request.pathId(0));
        if (blocked(user.mId, me.mId)) {
            throw fail(13, "user is blocked");
        }
        if (friends(me.mId, user.mId) || friendRequest(me.mId, user.mId) != null) {
            throw fail(9, "already a friend or already requested");
        }
        final FriendRequest back = friendRequest(user.mId, me.mId);
        if (back != null) {
            mFriendRequests.remove(back.mId);
            mFriends.add(pair(me.mId, user.mId));
        } else {
            final FriendRequest friendRequest = new FriendRequest();
            friendRequest.mId = nextId();
            friendRequest.mFrom = me.mId;
            friendRequest.mTo = user.mId;
            friendRequest.mCreated = now();
            mFriendRequests.put(friendRequest.mId, friendRequest);
        }
        final JsonObject json = new JsonObject();
        json.addProperty("friend_status", friendStatus(me.mId, user.mId));
        return json;
    }

    private Object withdrawFriendRequest(final Http.Request request) {
        final User me = user(request);
        final FriendRequest friendRequest = friendRequest(me.mId, request.pathId(0));
        if (friendRequest == null) {
            throw fail(8, "friend request not found");
        }
        mFriendRequests.remove(friendRequest.mId);
        return null;
    }

    private Object friends(final Http.Request request) {
        final User me = user(request);
        final JsonArray friends = new JsonArray();
        for (final User user : mUsers.values()) {
            if (friends(me.mId, user.mId)) {
                friends.add(userJson(user, me.mId));
            }
        }
        final JsonArray pending = new JsonArray();
        for (final FriendRequest friendRequest : mFriendRequests.values()) {
            if (friendRequest.mTo == me.mId) {
                final JsonObject json = new JsonObject();
                json.addProperty("request_id", friendRequest.mId);
                json.addProperty("create_date", friendRequest.mCreated);
                json.add("user", userJson(mUsers.get(friendRequest.mFrom), me.mId));
                pending.add(json);
            }
        }
        final JsonObject json = new JsonObject();
        json.add("friends", friends);
        json.add("pending_requests", pending);
        return json;
    }

    private Object deleteFriend(final Http.Request request) {
        if (!mFriends.remove(pair(user(request).mId, request.pathId(0)))) {
            throw fail(1, "not a friend");
        }
        return null;
    }

    private Object block(final Http.Request request) {
        final User me = user(request);
        final User user = other(request.pathId(0));
        if (!mBlocks.add(me.mId + ">" + user.mId)) {
            throw fail(4, "already in the black list");
        }
        mFriends.remove(pair(me.mId, user.mId));
        mFriendRequests.values().removeIf(r -> r.mFrom == user.mId && r.mTo == me.mId
                || r.mFrom == me.mId && r.mTo == user.mId);
        return null;
    }

    private Object blackList(final Http.Request request) {
        final User me = user(request);
        final JsonArray users = new JsonArray();
        for (final String block : mBlocks) {
            if (block.startsWith(me.mId + ">")) {
                users.add(userJson(mUsers.get(Long.parseLong(block.substring(block.indexOf('>') + 1))), me.mId));
            }
        }
        final JsonObject json = new JsonObject();
        json.addProperty("total_count", users.size());
        json.add("black_users", users);
        return json;
    }

    private Object unblock(final Http.Request request) {
        if (!mBlocks.remove(user(request).mId + ">" + request.pathId(0))) {
            throw fail(1, "not in the black list");
        }
        return null;
    }

    // ---------------------------------------------------------------- cities and config

    private Object cityForCaller(final Http.Request request) {
        final JsonObject json = new JsonObject();
        json.addProperty("city_id", mCities.getAsJsonArray("cities").get(0).getAsJsonObject().get("id").getAsLong());
        return json;
    }

    private Object cities(final Http.Request request) {
        final int version = mCities.get("version").getAsInt();
        final JsonArray cities = request.queryLong("version", 0) == version ? new JsonArray() : mCities.getAsJsonArray("cities");
        final JsonObject json = new JsonObject();
        json.addProperty("total_count", cities.size());
        json.add("cities", cities);
        json.addProperty("version", version);
        return json;
    }

    // ---------------------------------------------------------------- lunches

    private Set<Long> participants(final Lunch lunch) {
        final Set<Long> result = new LinkedHashSet<>();
        for (final JoinRequest join : mJoinRequests.values()) {
            if (join.mLunch == lunch.mId && "ACCEPTED".equals(join.mStatus)) {
                result.add(join.mUser);
            }
        }
        lunch.mInvitations.forEach((user, status) -> {
            if ("ACCEPTED".equals(status)) {
                result.add(user);
            }
        });
        return result;
    }

    private JoinRequest joinOf(final Lunch lunch, final long user) {
        for (final JoinRequest join : mJoinRequests.values()) {
            if (join.mLunch == lunch.mId && join.mUser == user && !"CANCELED".equals(join.mStatus)) {
                return join;
            }
        }
        return null;
    }

    private String type(final Lunch lunch, final long user) {
        if (lunch.mOwner == user) {
            return "OWNER";
        }
        if (participants(lunch).contains(user)) {
            return "PARTICIPANT";
        }
        final JoinRequest join = joinOf(lunch, user);
        return join != null && "PENDING".equals(join.mStatus) ? "PENDING" : "GUEST";
    }

    private Lunch lunch(final long id) {
        final Lunch lunch = mLunches.get(id);
        if (lunch == null) {
            throw fail(1, "lunch not found");
        }
        if (lunch.mCancelled) {
            throw fail(404, "lunch was canceled");
        }
        return lunch;
    }

    private long newMessages(final Lunch lunch, final long user) {
        return mMessagesById.values().stream().filter(m -> m.mEvent == lunch.mId && m.mTo == user
                && "NEW".equals(m.mStatus)).count();
    }

    private JsonObject lunchJson(final Lunch lunch, final User viewer, final Double lat, final Double lng) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", lunch.mId);
        json.addProperty("description", lunch.mDescription);
        json.addProperty("start_date", lunch.mStartDate);
        json.addProperty("visibility", lunch.mVisibility);
        json.addProperty("loc_lat", lunch.mLat);
        json.addProperty("loc_lng", lunch.mLng);
        json.addProperty("place_name", lunch.mPlaceName);
        json.addProperty("loc_city_id", lunch.mCityId);
        json.addProperty("loc_address", lunch.mAddress);
        json.addProperty("requests_count", lunch.mOwner != viewer.mId ? 0 : mJoinRequests.values().stream()
                .filter(j -> j.mLunch == lunch.mId && "PENDING".equals(j.mStatus)).count());
        json.addProperty("participants_count", participants(lunch).size());
        json.addProperty("new_messages_count", newMessages(lunch, viewer.mId));
        json.addProperty("type", type(lunch, viewer.mId));
        if (lat != null) {
            json.addProperty("distance", Math.round(distance(lat, lng, lunch.mLat, lunch.mLng)));
        }
        json.add("owner", userJson(mUsers.get(lunch.mOwner), viewer.mId));
        json.addProperty("join_permission", lunch.mJoinPermission);
        json.addProperty("has_private_invitation", lunch.mInvitations.containsKey(viewer.mId));
        return json;
    }

    private Object createLunch(final Http.Request request) {
        final User me = user(request);
        final JsonObject body = request.json();
        final Long start = num(body, "start_date");
        if (start == null || start < now() - 60000) {
            throw fail(23, "not a valid start date");
        }
        final Long target = num(body, "target_user_id");
        if (target != null && !mayInvite(other(target), me.mId)) {
            throw fail(29, "user can not be invited");
        }
        final Lunch lunch = new Lunch();
        lunch.mId = nextId();
        lunch.mOwner = me.mId;
        lunch.mStartDate = start;
        lunch.mDescription = str(body, "description");
        lunch.mVisibility = str(body, "visibility") == null ? "PUBLIC" : str(body, "visibility");
        lunch.mPlaceName = str(body, "place_name");
        lunch.mCityId = num(body, "loc_city_id");
        lunch.mAddress = str(body, "loc_address");
        lunch.mLat = body.get("loc_lat").getAsDouble();
        lunch.mLng = body.get("loc_lng").getAsDouble();
        if (target != null) {
            lunch.mInvitations.put(target, "PENDING");
        }
        mLunches.put(lunch.mId, lunch);
        final JsonObject json = new JsonObject();
        json.addProperty("id", lunch.mId);
        return json;
    }

    private boolean visibleTo(final User owner, final long viewer, final String setting) {
        return owner.mId == viewer || !blocked(owner.mId, viewer) && !blocked(viewer, owner.mId)
                && ("PUBLIC".equals(setting) || "FOR_FRIENDS".equals(setting) && friends(owner.mId, viewer));
    }

    private static final long SEARCH_RADIUS = 10000;

    private Object searchLunches(final Http.Request request) {
        final User me = user(request);
        final double lat = Double.parseDouble(request.query("latitude"));
        final double lng = Double.parseDouble(request.query("longitude"));
        // The first search of a screen sends no radius: the server picks it and returns it.
        final long radius = request.queryLong("radius", SEARCH_RADIUS);
        final long begin = request.queryLong("utc_begin_date", Long.MIN_VALUE);
        final long end = request.queryLong("utc_end_date", Long.MAX_VALUE);
        final boolean friendsOnly = "FOR_FRIENDS".equals(request.query("events_visibility"));
        final String usersVisibility = request.query("users_visibility");
        final String gender = request.query("gender");
        final JsonArray events = new JsonArray();
        for (final Lunch lunch : mLunches.values()) {
            final User owner = mUsers.get(lunch.mOwner);
            if (lunch.mCancelled || lunch.mStartDate < begin || lunch.mStartDate > end
                    || distance(lat, lng, lunch.mLat, lunch.mLng) > radius
                    || (gender != null && !"ALL".equals(gender) && !gender.equals(owner.mGender))
                    || (friendsOnly && !friends(owner.mId, me.mId))
                    || !visibleTo(owner, me.mId, lunch.mVisibility) || !"ACTIVE".equals(owner.mStatus)
                    || (lunch.mInvitations.size() > 0 && lunch.mOwner != me.mId && !lunch.mInvitations.containsKey(me.mId))) {
                continue;
            }
            events.add(lunchJson(lunch, me, lat, lng));
        }
        final JsonArray users = new JsonArray();
        if (usersVisibility != null && !"NONE".equals(usersVisibility)) {
            for (final User user : mUsers.values()) {
                if (user == me || user.mLat == null || !"ACTIVE".equals(user.mStatus)
                        || distance(lat, lng, user.mLat, user.mLng) > radius
                        || (gender != null && !"ALL".equals(gender) && !gender.equals(user.mGender))
                        || ("FOR_FRIENDS".equals(usersVisibility) && !friends(user.mId, me.mId))
                        || !visibleTo(user, me.mId, user.mVisibility)) {
                    continue;
                }
                final JsonObject mapUser = profileFields(user, me.mId);
                mapUser.addProperty("private_invitations", mayInvite(user, me.mId));
                mapUser.addProperty("gift_count", mGifts.values().stream().filter(g -> g.mTo == user.mId).count());
                final JsonObject entry = new JsonObject();
                entry.add("user", mapUser);
                entry.add("location", location(user.mLat, user.mLng));
                users.add(entry);
            }
        }
        final JsonObject json = new JsonObject();
        json.add("events", events);
        json.add("users", users);
        json.addProperty("radius", radius);
        json.addProperty("events_count", events.size());
        json.addProperty("users_count", users.size());
        return json;
    }

    private Object myLunches(final Http.Request request) {
        final User me = user(request);
        final boolean ownerOnly = "true".equals(request.query("owner"));
        final long since = request.queryLong("date", Long.MIN_VALUE);
        final JsonArray events = new JsonArray();
        for (final Lunch lunch : mLunches.values()) {
            final boolean mine = lunch.mOwner == me.mId;
            final String invitation = lunch.mInvitations.get(me.mId);
            final boolean involved = mine || joinOf(lunch, me.mId) != null || invitation != null && !"REJECTED".equals(invitation);
            if (!involved || lunch.mCancelled || lunch.mHiddenFor.contains(me.mId)
                    || (ownerOnly && (!mine || lunch.mStartDate < since))) {
                continue;
            }
            final JsonObject json = lunchJson(lunch, me, null, null);
            // In the list, an invitation not answered yet waits for the user, as a join request does.
            if ("PENDING".equals(invitation)) {
                json.addProperty("type", "PENDING");
            }
            events.add(json);
        }
        final JsonObject json = new JsonObject();
        json.add("events", events);
        json.addProperty("events_count", events.size());
        return json;
    }

    private Object hideLunches(final Http.Request request) {
        final User me = user(request);
        for (final JsonElement id : request.json().getAsJsonArray("event_ids")) {
            final Lunch lunch = mLunches.get(id.getAsLong());
            if (lunch != null) {
                lunch.mHiddenFor.add(me.mId);
            }
        }
        return null;
    }

    private Object lunchDetails(final Http.Request request) {
        final User me = user(request);
        final Lunch lunch = lunch(request.pathId(0));
        final JsonObject json = lunchJson(lunch, me, null, null);
        json.addProperty("title", lunch.mPlaceName);
        json.addProperty("likes_count", lunch.mLikes.size());
        final JsonArray participants = new JsonArray();
        for (final long id : participants(lunch)) {
            participants.add(participantJson(lunch, id, joinOf(lunch, id), me.mId));
        }
        final JsonArray pending = new JsonArray();
        if (lunch.mOwner == me.mId) {
            for (final JoinRequest join : mJoinRequests.values()) {
                if (join.mLunch == lunch.mId && "PENDING".equals(join.mStatus)) {
                    pending.add(participantJson(lunch, join.mUser, join, me.mId));
                }
            }
        }
        json.add("participants", participants);
        json.add("pending_users", pending);
        final JsonObject balance = new JsonObject();
        balance.addProperty("balance_req", me.mBalanceReq);
        balance.addProperty("balance_free_req", me.mBalanceFreeReq);
        json.add("user", balance);
        json.addProperty("participants_count", participants.size());
        return json;
    }

    private JsonObject participantJson(final Lunch lunch, final long id, final JoinRequest join, final long viewer) {
        final User user = mUsers.get(id);
        final JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("rating", user.mRating);
        json.addProperty("name", user.mName);
        json.addProperty("avatar_file_url", fileUrl(user.mAvatarFile));
        json.addProperty("msisdn", user.mMsisdn);
        json.addProperty("join_request_id", join == null ? 0 : join.mId);
        json.addProperty("new_messages_count", mMessagesById.values().stream().filter(m -> m.mEvent == lunch.mId
                && m.mFrom == id && m.mTo == viewer && "NEW".equals(m.mStatus)).count());
        json.addProperty("liked", lunch.mLikes.containsKey(viewer) && lunch.mLikes.get(viewer) == id);
        json.addProperty("vip", user.mVipUntil > now());
        json.addProperty("status", user.mStatus);
        return json;
    }

    private Object deleteLunch(final Http.Request request) {
        final User me = user(request);
        final Lunch lunch = lunch(request.pathId(0));
        if (lunch.mOwner == me.mId) {
            lunch.mCancelled = true;
        } else {
            final JoinRequest join = joinOf(lunch, me.mId);
            if (join != null) {
                join.mStatus = "CANCELED";
            }
            lunch.mInvitations.remove(me.mId);
            lunch.mHiddenFor.add(me.mId);
        }
        return null;
    }

    private Object like(final Http.Request request) {
        final User me = user(request);
        final Lunch lunch = lunch(request.pathId(0));
        final long to = request.json().get("to_user_id").getAsLong();
        final Set<Long> people = participants(lunch);
        people.add(lunch.mOwner);
        if (!people.contains(me.mId) || !people.contains(to) || to == me.mId) {
            throw fail(403, "only people at this lunch can thank each other");
        }
        if (lunch.mLikes.containsKey(me.mId)) {
            throw fail(4, "already thanked");
        }
        lunch.mLikes.put(me.mId, to);
        mUsers.get(to).mRating++;
        return null;
    }

    private Object joinRequest(final Http.Request request) {
        final User me = user(request);
        final Lunch lunch = lunch(request.pathId(0));
        if (lunch.mOwner == me.mId || joinOf(lunch, me.mId) != null) {
            throw fail(22, "duplicate join request");
        }
        if (!lunch.mJoinPermission || blocked(lunch.mOwner, me.mId)) {
            throw fail(403, "the lunch takes no more requests");
        }
        final JoinRequest join = new JoinRequest();
        join.mId = nextId();
        join.mLunch = lunch.mId;
        join.mUser = me.mId;
        join.mCreated = now();
        mJoinRequests.put(join.mId, join);
        me.mJoinReqCount++;
        final JsonObject json = new JsonObject();
        json.addProperty("id", join.mId);
        return json;
    }

    private Object answerJoinRequest(final Http.Request request) {
        final User me = user(request);
        final JoinRequest join = mJoinRequests.get(request.pathId(0));
        if (join == null) {
            throw fail(1, "join request not found");
        }
        final Lunch lunch = lunch(join.mLunch);
        final JsonObject body = request.json();
        final String status = str(body, "status");
        if (lunch.mOwner != me.mId && !(join.mUser == me.mId && "CANCELED".equals(status))) {
            throw fail(403, "not your lunch");
        }
        if (!"ACCEPTED".equals(status) && !"REJECTED".equals(status) && !"CANCELED".equals(status)) {
            throw fail(400, "unknown status " + status);
        }
        join.mStatus = status;
        if (body.has("join_permission") && !body.get("join_permission").isJsonNull()) {
            lunch.mJoinPermission = body.get("join_permission").getAsBoolean();
            // No more requests taken: those still waiting are declined.
            for (final JoinRequest other : mJoinRequests.values()) {
                if (!lunch.mJoinPermission && other.mLunch == lunch.mId && "PENDING".equals(other.mStatus)) {
                    other.mStatus = "REJECTED";
                }
            }
        }
        return null;
    }

    private Object answerInvitation(final Http.Request request) {
        final User me = user(request);
        final Lunch lunch = lunch(request.pathId(0));
        if (!lunch.mInvitations.containsKey(me.mId)) {
            throw fail(1, "no invitation");
        }
        final String status = str(request.json(), "status");
        if (!"ACCEPTED".equals(status) && !"REJECTED".equals(status) && !"CANCELED".equals(status)) {
            throw fail(400, "unknown status " + status);
        }
        lunch.mInvitations.put(me.mId, status);
        return null;
    }

    private Object invite(final Http.Request request) {
        final User me = user(request);
        final Lunch lunch = lunch(request.pathId(0));
        final User user = other(request.pathId(1));
        if (lunch.mOwner != me.mId) {
            throw fail(403, "not your lunch");
        }
        if (lunch.mInvitations.containsKey(user.mId)) {
            throw fail(24, "already invited");
        }
        if (!mayInvite(user, me.mId)) {
            throw fail(29, "user can not be invited");
        }
        lunch.mInvitations.put(user.mId, "PENDING");
        return null;
    }

    private Object createPlace(final Http.Request request) {
        user(request);
        final JsonObject body = request.json();
        final String name = str(body, "place_name");
        if (name == null || name.trim().isEmpty()) {
            throw fail(400, "place_name is required");
        }
        for (final JsonObject place : mPlaces) {
            if (name.equalsIgnoreCase(str(place, "place_name")) && distance(place.get("loc_lat").getAsDouble(),
                    place.get("loc_lng").getAsDouble(), body.get("loc_lat").getAsDouble(), body.get("loc_lng").getAsDouble()) < 50) {
                throw fail(7, "the place exists");
            }
        }
        final JsonObject place = new JsonObject();
        place.addProperty("place_name", name);
        place.add("loc_lat", body.get("loc_lat"));
        place.add("loc_lng", body.get("loc_lng"));
        place.addProperty("loc_address", str(body, "loc_address"));
        mPlaces.add(place);
        final JsonObject json = new JsonObject();
        json.add("place", place);
        return json;
    }

    // ---------------------------------------------------------------- messages

    private JsonObject messageJson(final Message message) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", message.mId);
        json.addProperty("create_date", message.mCreated);
        json.addProperty("status", message.mStatus);
        json.addProperty("message_text", message.mText);
        json.addProperty("from_user_id", message.mFrom);
        json.addProperty("to_user_id", message.mTo);
        json.add("file", fileJson(message.mFile));
        return json;
    }

    private Object createMessage(final Http.Request request) {
        final User me = user(request);
        final long event = request.pathId(0);
        final JsonObject body = request.json();
        final User to = other(body.get("to_user_id").getAsLong());
        if (event != 0) {
            lunch(event);
        }
        if (blocked(to.mId, me.mId) || !visibleTo(to, me.mId, to.mMessages)) {
            throw fail(13, "user is blocked");
        }
        final Message message = new Message();
        message.mId = nextId();
        message.mEvent = event;
        message.mFrom = me.mId;
        message.mTo = to.mId;
        message.mText = str(body, "message_text");
        message.mFile = num(body, "file_id");
        message.mCreated = now();
        if ((message.mText == null || message.mText.isEmpty()) && message.mFile == null) {
            throw fail(400, "empty message");
        }
        mMessagesById.put(message.mId, message);
        final JsonObject json = new JsonObject();
        json.add("message", messageJson(message));
        return json;
    }

    private boolean between(final Message message, final long me, final long other) {
        return message.mFrom == me && (other == 0 || message.mTo == other)
                || message.mTo == me && (other == 0 || message.mFrom == other);
    }

    private Object findMessages(final Http.Request request) {
        final User me = user(request);
        final long event = request.pathId(0);
        final long other = request.queryLong("user_id", 0);
        final boolean onlyNew = "true".equals(request.query("only_new"));
        final List<Message> messages = mMessagesById.values().stream()
                .filter(m -> m.mEvent == event && between(m, me.mId, other) && !m.mDeletedFor.contains(me.mId)
                        && (!onlyNew || m.mTo == me.mId && "NEW".equals(m.mStatus)))
                .sorted(Comparator.comparingLong((Message m) -> m.mCreated).thenComparingLong(m -> m.mId).reversed())
                .collect(Collectors.toList());
        final int offset = (int) Math.min(request.queryLong("offset", 0), messages.size());
        final int limit = (int) Math.min(request.queryLong("limit", messages.size()), messages.size() - offset);
        final JsonArray page = new JsonArray();
        for (final Message message : messages.subList(offset, offset + limit)) {
            page.add(messageJson(message));
            if (message.mTo == me.mId) {
                message.mStatus = "READ";
            }
        }
        final JsonObject json = new JsonObject();
        json.addProperty("event_id", event);
        json.addProperty("total_count", messages.size());
        if (other != 0) {
            json.add("user", userJson(other(other), me.mId));
        }
        json.add("messages", page);
        return json;
    }

    private Object setMessagesStatus(final Http.Request request) {
        final User me = user(request);
        final String status = str(request.json(), "status");
        final Message message = mMessagesById.get(request.pathId(0));
        if (message == null || message.mTo != me.mId) {
            throw fail(1, "message not found");
        }
        message.mStatus = status;
        return null;
    }

    private Object readMessage(final Http.Request request) {
        final User me = user(request);
        final Message message = mMessagesById.get(request.pathId(0));
        if (message == null || message.mTo != me.mId) {
            throw fail(1, "message not found");
        }
        message.mStatus = "READ";
        return null;
    }

    private Object deleteMessage(final Http.Request request) {
        final User me = user(request);
        final Message message = mMessagesById.get(request.pathId(0));
        if (message == null || !between(message, me.mId, 0)) {
            throw fail(1, "message not found");
        }
        message.mDeletedFor.add(me.mId);
        return null;
    }

    private Object chats(final Http.Request request) {
        final User me = user(request);
        final Map<Long, List<Message>> byUser = new LinkedHashMap<>();
        mMessagesById.values().stream().filter(m -> m.mEvent == 0 && between(m, me.mId, 0)
                        && !m.mDeletedFor.contains(me.mId) && !blocked(me.mId, m.mFrom == me.mId ? m.mTo : m.mFrom))
                .sorted(Comparator.comparingLong((Message m) -> m.mCreated).thenComparingLong(m -> m.mId).reversed())
                .forEach(m -> byUser.computeIfAbsent(m.mFrom == me.mId ? m.mTo : m.mFrom, k -> new ArrayList<>()).add(m));
        final JsonArray chats = new JsonArray();
        byUser.forEach((id, messages) -> {
            final User user = mUsers.get(id);
            final JsonObject participant = new JsonObject();
            participant.addProperty("id", id);
            participant.addProperty("rating", user.mRating);
            participant.addProperty("name", user.mName);
            participant.addProperty("vip", user.mVipUntil > now());
            participant.addProperty("status", user.mStatus);
            participant.addProperty("avatar_file_url", fileUrl(user.mAvatarFile));
            participant.addProperty("icon_file_url", fileUrl(user.mAvatarFile));
            final JsonObject chat = new JsonObject();
            chat.addProperty("new_messages_count", messages.stream().filter(m -> m.mTo == me.mId && "NEW".equals(m.mStatus)).count());
            chat.addProperty("last_date", messages.get(0).mCreated);
            chat.addProperty("last_message", messages.get(0).mText);
            chat.add("participant", participant);
            chats.add(chat);
        });
        final JsonObject json = new JsonObject();
        json.addProperty("total_count", chats.size());
        json.addProperty("limit", chats.size());
        json.add("chats", chats);
        return json;
    }

    private Object removeChat(final Http.Request request) {
        final User me = user(request);
        final long other = request.pathId(0);
        mMessagesById.values().stream().filter(m -> m.mEvent == 0 && between(m, me.mId, other))
                .forEach(m -> m.mDeletedFor.add(me.mId));
        return null;
    }

    // ---------------------------------------------------------------- posts

    private JsonObject commentJson(final Comment comment, final long viewer) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", comment.mId);
        json.addProperty("text", comment.mText);
        json.addProperty("create_date", comment.mCreated);
        json.addProperty("status", comment.mStatus);
        json.add("user", userJson(mUsers.get(comment.mUser), viewer));
        return json;
    }

    private List<Comment> comments(final long post) {
        return mComments.values().stream().filter(c -> c.mPost == post && !"DELETE".equals(c.mStatus))
                .collect(Collectors.toList());
    }

    private JsonObject postJson(final Post post, final long viewer, final long commentsLimit) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", post.mId);
        json.addProperty("status", post.mStatus);
        json.addProperty("create_date", post.mCreated);
        json.addProperty("text", post.mText);
        json.addProperty("city_id", post.mCityId);
        json.addProperty("likes_count", post.mLikes.size());
        final List<Comment> comments = comments(post.mId);
        json.addProperty("comments_count", comments.size());
        json.add("user", userJson(mUsers.get(post.mUser), viewer));
        json.add("file", fileJson(post.mFile));
        final JsonArray last = new JsonArray();
        for (final Comment comment : comments.subList(Math.max(0, comments.size() - (int) commentsLimit), comments.size())) {
            last.add(commentJson(comment, viewer));
        }
        json.add("comments", last);
        json.addProperty("like", post.mLikes.contains(viewer));
        return json;
    }

    private Post post(final long id) {
        final Post post = mPosts.get(id);
        if (post == null || "DELETE".equals(post.mStatus)) {
            throw fail(404, "post was deleted");
        }
        return post;
    }

    private Object createPost(final Http.Request request) {
        final User me = user(request);
        final JsonObject body = request.json();
        final Post post = new Post();
        post.mId = nextId();
        post.mUser = me.mId;
        post.mCityId = me.mCityId;
        post.mText = str(body, "text");
        post.mFile = num(body, "file_id");
        post.mCreated = now();
        if ((post.mText == null || post.mText.trim().isEmpty()) && post.mFile == null) {
            throw fail(400, "empty post");
        }
        mPosts.put(post.mId, post);
        final JsonObject json = new JsonObject();
        json.add("post", postJson(post, me.mId, 0));
        return json;
    }

    private Object findPosts(final Http.Request request) {
        final User me = user(request);
        final Long city = request.query("city_id") == null ? null : request.queryLong("city_id", 0);
        final long before = request.queryLong("last_post_id", Long.MAX_VALUE);
        final int limit = (int) request.queryLong("limit", 20);
        final long commentsLimit = request.queryLong("comments_limit", 0);
        final List<Post> posts = mPosts.values().stream()
                .filter(p -> !"DELETE".equals(p.mStatus) && (city == null || p.mCityId == city)
                        && !blocked(me.mId, p.mUser) && !blocked(p.mUser, me.mId))
                .sorted(Comparator.comparingLong((Post p) -> p.mId).reversed()).collect(Collectors.toList());
        final JsonArray page = new JsonArray();
        posts.stream().filter(p -> p.mId < before).limit(limit).forEach(p -> page.add(postJson(p, me.mId, commentsLimit)));
        final JsonObject json = new JsonObject();
        json.addProperty("limit", limit);
        json.addProperty("offset", 0);
        json.addProperty("city_id", city == null ? 0 : city);
        json.addProperty("total_count", posts.size());
        json.addProperty("comments_limit", commentsLimit);
        json.add("posts", page);
        return json;
    }

    private Object createComment(final Http.Request request) {
        final User me = user(request);
        final Post post = post(request.pathId(0));
        final String text = str(request.json(), "text");
        if (text == null || text.trim().isEmpty()) {
            throw fail(400, "empty comment");
        }
        final Comment comment = new Comment();
        comment.mId = nextId();
        comment.mPost = post.mId;
        comment.mUser = me.mId;
        comment.mText = text;
        comment.mCreated = now();
        mComments.put(comment.mId, comment);
        final JsonObject json = new JsonObject();
        json.add("comment", commentJson(comment, me.mId));
        return json;
    }

    private Object findComments(final Http.Request request) {
        final User me = user(request);
        final Post post = post(request.pathId(0));
        final List<Comment> comments = comments(post.mId);
        final int offset = (int) Math.min(request.queryLong("offset", 0), comments.size());
        // No limit, or a limit of 0, asks for all the comments from the offset on.
        final long asked = request.queryLong("limit", 0);
        final int limit = (int) (asked <= 0 ? comments.size() - offset : Math.min(asked, comments.size() - offset));
        final JsonArray page = new JsonArray();
        for (final Comment comment : comments.subList(offset, offset + limit)) {
            page.add(commentJson(comment, me.mId));
        }
        final JsonObject json = new JsonObject();
        json.addProperty("limit", limit);
        json.addProperty("offset", offset);
        json.addProperty("post_id", post.mId);
        json.addProperty("total_count", comments.size());
        json.add("comments", page);
        return json;
    }

    private static String status(final Http.Request request) {
        final String status = str(request.json(), "status");
        if (!"PUBLIC".equals(status) && !"CLAIM".equals(status) && !"DELETE".equals(status)) {
            throw fail(400, "unknown status " + status);
        }
        return status;
    }

    private Object setPostStatus(final Http.Request request) {
        final User me = user(request);
        final Post post = post(request.pathId(0));
        final String status = status(request);
        if ("DELETE".equals(status) && post.mUser != me.mId) {
            throw fail(403, "not your post");
        }
        post.mStatus = status;
        return null;
    }

    private Object setCommentStatus(final Http.Request request) {
        final User me = user(request);
        final Comment comment = mComments.get(request.pathId(0));
        if (comment == null || "DELETE".equals(comment.mStatus)) {
            throw fail(404, "comment was deleted");
        }
        final String status = status(request);
        if ("DELETE".equals(status) && comment.mUser != me.mId && mPosts.get(comment.mPost).mUser != me.mId) {
            throw fail(403, "not your comment");
        }
        comment.mStatus = status;
        return null;
    }

    private Object likePost(final Http.Request request) {
        final User me = user(request);
        final Post post = post(request.pathId(0));
        if (request.json().get("like").getAsBoolean()) {
            post.mLikes.add(me.mId);
        } else {
            post.mLikes.remove(me.mId);
        }
        return null;
    }

    // ---------------------------------------------------------------- gifts

    private void loadGiftImages() throws IOException {
        final float[] hues = {0f, 0.15f, 0.33f, 0.55f, 0.75f, 0.9f};
        int index = 0;
        for (final JsonElement group : mGiftCatalogue.getAsJsonArray("gift_groups")) {
            for (final JsonElement type : group.getAsJsonObject().getAsJsonArray("gift_types")) {
                final JsonObject gift = type.getAsJsonObject();
                final StoredFile file = new StoredFile();
                file.mId = nextId();
                file.mBytes = solidPng(Color.getHSBColor(hues[index++ % hues.length], 0.7f, 0.9f));
                file.mName = "gift" + gift.get("id").getAsLong() + ".png";
                mFiles.put(file.mId, file);
                gift.add("image", fileJson(file.mId));
                mGiftTypes.put(gift.get("id").getAsLong(), gift);
            }
        }
    }

    private static byte[] solidPng(final Color color) throws IOException {
        final BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Object giveGift(final Http.Request request) {
        final User me = user(request);
        final JsonObject body = request.json();
        final Long type = num(body, "gift_type");
        if (type == null || !mGiftTypes.containsKey(type)) {
            throw fail(1, "no such gift");
        }
        final User to = other(num(body, "to_user"));
        if (blocked(to.mId, me.mId)) {
            throw fail(13, "user is blocked");
        }
        if (str(body, "purchaseToken") == null || !str(mGiftTypes.get(type), "gift_product_id").equals(str(body, "productId"))) {
            throw fail(20, "bad receipt");
        }
        if (!mUsedOrders.add(str(body, "orderId"))) {
            throw fail(21, "duplicate receipt");
        }
        final UserGift gift = new UserGift();
        gift.mId = nextId();
        gift.mType = type;
        gift.mFrom = me.mId;
        gift.mTo = to.mId;
        gift.mMessage = str(body, "gift_message");
        gift.mCreated = now();
        mGifts.put(gift.mId, gift);
        return null;
    }

    private UserGift ownGift(final User me, final long id) {
        final UserGift gift = mGifts.get(id);
        if (gift == null || gift.mTo != me.mId) {
            throw fail(1, "gift not found");
        }
        return gift;
    }

    private Object readGift(final Http.Request request) {
        final User me = user(request);
        ownGift(me, request.json().get("id").getAsLong()).mRead = true;
        return null;
    }

    private Object removeGift(final Http.Request request) {
        mGifts.remove(ownGift(user(request), request.pathId(0)).mId);
        return null;
    }

    // ---------------------------------------------------------------- Foursquare

    private Object venues(final Http.Request request) {
        // Foursquare's venue search rejects a request that carries neither client credentials nor
        // an OAuth token; this stub reads neither and answers any caller.
        final String[] ll = request.query("ll").split(",");
        final double lat = Double.parseDouble(ll[0]);
        final double lng = Double.parseDouble(ll[1]);
        // Foursquare supports a radius of at most 100,000 metres, while a larger radius given here
        // is applied as it stands.
        final long radius = request.queryLong("radius", 100000);
        final String query = request.query("query") == null ? "" : request.query("query").toLowerCase();
        final List<JsonObject> found = new ArrayList<>();
        for (final JsonElement element : mVenues) {
            final JsonObject venue = element.getAsJsonObject().deepCopy();
            final JsonObject location = venue.getAsJsonObject("location");
            final long distance = Math.round(distance(lat, lng, location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
            if (distance <= radius && str(venue, "name").toLowerCase().contains(query)) {
                location.addProperty("distance", distance);
                for (final JsonElement category : venue.getAsJsonArray("categories")) {
                    final JsonObject icon = category.getAsJsonObject().getAsJsonObject("icon");
                    icon.addProperty("prefix", mBaseUrl + str(icon, "prefix"));
                }
                found.add(venue);
            }
        }
        found.sort(Comparator.comparingLong(v -> v.getAsJsonObject("location").get("distance").getAsLong()));
        final JsonArray venues = new JsonArray();
        // Foursquare returns at most 50 venues however high the limit, while this stub returns as
        // many as the limit asks.
        found.stream().limit(request.queryLong("limit", 50)).forEach(venues::add);
        final JsonObject response = new JsonObject();
        response.add("venues", venues);
        // Foursquare's replies also carry a meta object with the status code beside response; this
        // stub sends only response.
        final JsonObject json = new JsonObject();
        json.add("response", response);
        return json;
    }
}
