/*
 * Turns server response objects into the app's own data types: users, lunches, posts, comments,
 * messages, chats, gifts, venues, country codes and push notifications. The public converters take
 * a response, check for null and walk its lists, handing each element to a private single-item
 * converter. Those converters rely on shared helpers, such as convertToUser and the string-to-enum
 * matchers, so the same server field maps the same way everywhere. Date work goes through one
 * reusable Calendar per thread, shared by convertPlainTimestampToCalendar and convertToPlanDate.
 * Push data can arrive as a map, an Intent or a server response, and each form ends as a PushData
 * whose type comes from convertToTypePush.
 */
package com.azoft.freeforlunch.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.AuthResult;
import com.azoft.freeforlunch.data.BaseResult;
import com.azoft.freeforlunch.data.BlackListUser;
import com.azoft.freeforlunch.data.Chat;
import com.azoft.freeforlunch.data.Comment;
import com.azoft.freeforlunch.data.CounterResult;
import com.azoft.freeforlunch.data.CountryCode;
import com.azoft.freeforlunch.data.FileData;
import com.azoft.freeforlunch.data.FindCommentsResult;
import com.azoft.freeforlunch.data.FindPostsResult;
import com.azoft.freeforlunch.data.FriendsResult;
import com.azoft.freeforlunch.data.Gift;
import com.azoft.freeforlunch.data.GiftsGroup;
import com.azoft.freeforlunch.data.HistoryMessageResult;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.LunchDetailsResult;
import com.azoft.freeforlunch.data.Message;
import com.azoft.freeforlunch.data.NotificationResult;
import com.azoft.freeforlunch.data.ParticipantUser;
import com.azoft.freeforlunch.data.Post;
import com.azoft.freeforlunch.data.ProfileInfo;
import com.azoft.freeforlunch.data.PushData;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.data.UserBalance;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.UserGift;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.data.UserStatus;
import com.azoft.freeforlunch.data.Venue;
import com.azoft.freeforlunch.data.VenueCategory;
import com.azoft.freeforlunch.data.VenueIcon;
import com.azoft.freeforlunch.data.VenueLocation;
import com.azoft.freeforlunch.data.VisibilityParams;
import com.azoft.freeforlunch.data.VisibilitySettings;
import com.azoft.freeforlunch.server.data.PendingRequest;
import com.azoft.freeforlunch.server.data.ServerChat;
import com.azoft.freeforlunch.server.data.ServerComment;
import com.azoft.freeforlunch.server.data.ServerCountryCode;
import com.azoft.freeforlunch.server.data.ServerFile;
import com.azoft.freeforlunch.server.data.ServerGift;
import com.azoft.freeforlunch.server.data.ServerGiftGroup;
import com.azoft.freeforlunch.server.data.ServerLunch;
import com.azoft.freeforlunch.server.data.ServerMessage;
import com.azoft.freeforlunch.server.data.ServerParticipant;
import com.azoft.freeforlunch.server.data.ServerPlace;
import com.azoft.freeforlunch.server.data.ServerPost;
import com.azoft.freeforlunch.server.data.ServerSearchedUserForMap;
import com.azoft.freeforlunch.server.data.ServerUser;
import com.azoft.freeforlunch.server.data.ServerUserForMap;
import com.azoft.freeforlunch.server.data.ServerUserGift;
import com.azoft.freeforlunch.server.data.ServerVenue;
import com.azoft.freeforlunch.server.data.ServerVenueCategory;
import com.azoft.freeforlunch.server.responses.AuthBaseResponse;
import com.azoft.freeforlunch.server.responses.BaseResponse;
import com.azoft.freeforlunch.server.responses.CountryCodesResponse;
import com.azoft.freeforlunch.server.responses.FindCommentsResponse;
import com.azoft.freeforlunch.server.responses.FindFriendResponse;
import com.azoft.freeforlunch.server.responses.FindPostsResponse;
import com.azoft.freeforlunch.server.responses.GetCounterResponse;
import com.azoft.freeforlunch.server.responses.GetFriendsResponse;
import com.azoft.freeforlunch.server.responses.GetProfileInfoResponse;
import com.azoft.freeforlunch.server.responses.GetVisibilitySettingsResponse;
import com.azoft.freeforlunch.server.responses.HistoryMessagesResponse;
import com.azoft.freeforlunch.server.responses.LunchDetailsResponse;
import com.azoft.freeforlunch.server.responses.NotificationResponse;
import com.azoft.freeforlunch.server.responses.ProfileBaseResponse;
import com.azoft.freeforlunch.server.responses.PushDataResponse;
import com.azoft.freeforlunch.server.responses.StartPushDataResponse;
import com.azoft.freeforlunch.server.responses.UploadPhotoResponse;
import com.azoft.freeforlunch.server.responses.UserBaseResponse;
import com.azoft.freeforlunch.utils.DataBaseHelper;
import com.azoft.freeforlunch.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.time4j.PlainTimestamp;

public final class DataConverterHelper {
	/**
	 * Date pattern with minutes as the smallest unit; it has the same layout that
	 * convertToServerData writes with String.format.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * Holds one Calendar per thread so conversions avoid building a new Calendar each call and
	 * threads never share one instance; every user of it resets it before reading, with clear() or
	 * setTimeInMillis.
	 */
	private static final ThreadLocal<Calendar> CALENDAR_THREAD_LOCAL = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			// Calendar.getInstance gives a calendar in the device's default time zone and locale,
			// so every millisecond value made here is read in that zone.
			return Calendar.getInstance();
		}
	};

	/**
	 * Private constructor: the class offers only static methods and is never instantiated.
	 */
	private DataConverterHelper() {
	}

	/**
	 * Returns an immutable empty list for null input; otherwise a new mutable list holding only
	 * the entries that converted to non-null users.
	 */
	public static List<UserForMap> convertToUsersForMap(final Iterable<ServerSearchedUserForMap> serverSearchedUserForMap) {
		List<UserForMap> users;
		if (serverSearchedUserForMap == null) {
			users = Collections.emptyList();
		} else {
			users = new ArrayList<>();
			for (ServerSearchedUserForMap serverUser : serverSearchedUserForMap) {
				final UserForMap userForMap = convertToUserForMap(serverUser);
				// convertToUserForMap returns null for a null element, so null entries in the
				// server list are dropped rather than added.
				if (userForMap != null) {
					users.add(userForMap);
				}
			}
		}
		return users;
	}

	/**
	 * Copies the nested user fields first, then the coordinates from the separate location object
	 * on the wrapper.
	 */
	private static UserForMap convertToUserForMap(final ServerSearchedUserForMap serverSearchedUserForMap) {
		UserForMap user;
		if (serverSearchedUserForMap == null) {
			user = null;
		} else {
			user = new UserForMap();
			ServerUserForMap serverUser = serverSearchedUserForMap.getServerUserForMap();
			user.setId(serverUser.getId());
			user.setRating(serverUser.getRating());
			// An unknown or null friend status becomes FriendStatus.EMPTY through
			// convertToFriendStatus.
			user.setFriendStatus(convertToFriendStatus(serverUser.getFriendStatus()));
			user.setDescription(serverUser.getDescription());
			user.setAvatarFileId(serverUser.getAvatarFileId());
			user.setAvatarFileUrl(serverUser.getAvatarFileUrl());
			user.setIconFileId(serverUser.getIconFileId());
			user.setIconFileUrl(serverUser.getIconFileUrl());
			user.setBirthDate(serverUser.getBirthDate());
			// The server sends only a city id, and the local database lookup turns it into the
			// city value the UI needs.
			user.setCity(DataBaseHelper.getCityById(serverUser.getCityId()));
			user.setName(serverUser.getName());
			user.setPhotoFileId(serverUser.getPhotoFileId());
			user.setPhotoFileUrl(serverUser.getPhotoFileUrl());
			user.setInvitation(serverUser.isInvitation());
			user.setVip(serverUser.isVip());
			user.setGiftsCount(serverUser.getGiftsCount());
			user.setStatus(convertToUserStatus(serverUser.getStatus()));
			// A missing latitude or longitude becomes 0 rather than null, so a user without
			// coordinates gets the point 0,0.
			user.setLocLat(serverSearchedUserForMap.getServerLocation().getLat() == null ? 0 : serverSearchedUserForMap.getServerLocation()
					.getLat());
			user.setLocLng(serverSearchedUserForMap.getServerLocation().getLng() == null ? 0 : serverSearchedUserForMap.getServerLocation()
					.getLng());
		}
		return user;
	}

	/**
	 * A null array gives an immutable empty list; the result list is sized to the array, though
	 * owner-less lunches are left out.
	 */
	public static List<Lunch> convertToLunches(final ServerLunch[] serverLunches) {
		List<Lunch> lunches;
		if (serverLunches == null) {
			lunches = Collections.emptyList();
		} else {
			lunches = new ArrayList<>(serverLunches.length);
			for (ServerLunch serverLunch : serverLunches) {
				final Lunch lunch = convertToLunch(serverLunch);
				if (lunch != null) {
					lunches.add(lunch);
				}
			}
		}
		return lunches;
	}

	public static FileData convertToPhotoResult(final UploadPhotoResponse uploadPhotoResponse) {
		FileData data;
		// Both a null response and a response without a file give null, so the caller gets null
		// when the upload returned no file.
		if (uploadPhotoResponse == null || uploadPhotoResponse.getServerFile() == null) {
			data = null;
		} else {
			final ServerFile serverFile = uploadPhotoResponse.getServerFile();
			data = new FileData(serverFile.getId(), serverFile.getFileSize(), serverFile.getUrl(), serverFile.getFileName());
		}
		return data;
	}

	public static CounterResult convertToCounterResult(final GetCounterResponse getCounterResponse) {
		// A null response gives a CounterResult built with its no-argument constructor; otherwise
		// it carries the event, friend and chat counts in that order.
		return getCounterResponse == null ? new CounterResult() : new CounterResult(getCounterResponse.getEventNews(),
				getCounterResponse.getFriendNews(), getCounterResponse.getChatNews());
	}

	/**
	 * Splits the response into two lists: pending friend requests, whose users are marked pending
	 * and carry the request id and date, and confirmed friends.
	 */
	public static FriendsResult convertToFriendsResult(final GetFriendsResponse getFriendsResponse) {
		FriendsResult result;
		if (getFriendsResponse == null) {
			result = new FriendsResult();
		} else {
			List<User> pendingUser = new ArrayList<>();
			// A null or empty pending list is skipped, which leaves an empty pending list rather
			// than null.
			if (getFriendsResponse.getPendingRequests() != null && !getFriendsResponse.getPendingRequests().isEmpty()) {
				for (PendingRequest item : getFriendsResponse.getPendingRequests()) {
					User user = convertToUser(item.getServerUser());
					// convertToUser returns null for a missing user, so requests without a user
					// are dropped.
					if (user != null) {
						user.setPending(true);
						user.setRequestId(item.getRequestId());
						user.setCreateDate(item.getCreateDate());
						pendingUser.add(user);
					}
				}
			}
			List<User> users = new ArrayList<>();
			if (getFriendsResponse.getFriends() != null && !getFriendsResponse.getFriends().isEmpty()) {
				for (ServerUser item : getFriendsResponse.getFriends()) {
					User user = convertToUser(item);
					if (user != null) {
						users.add(user);
					}
				}
			}
			// A null response gives the no-argument FriendsResult instead of one built from two
			// empty lists.
			result = new FriendsResult(pendingUser, users);
		}
		return result;
	}

	public static List<User> convertToFindFriends(final FindFriendResponse findFriendResponse) {
		List<User> friends;
		// The response's own isEmpty check decides whether getNewFriends is walked; an empty
		// response gives an immutable empty list.
		if (findFriendResponse == null || findFriendResponse.isEmpty()) {
			friends = Collections.emptyList();
		} else {
			friends = new ArrayList<>();
			for (ServerUser serverUser : findFriendResponse.getNewFriends()) {
				final User user = convertToUser(serverUser);
				if (user != null) {
					friends.add(user);
				}
			}
		}
		return friends;
	}

	/**
	 * Reads the calendar's time as milliseconds since the epoch, taken in the calendar's own time
	 * zone.
	 */
	public static long convertTimeToMillis(Calendar date) {
		return date.getTimeInMillis();
	}

	/**
	 * The Calendar passed along is the per-thread shared instance, read at once into a long before
	 * anything else can reset it.
	 */
	public static Long convertPlainTimeStampToMillis(PlainTimestamp date) {
		return convertTimeToMillis(convertPlainTimestampToCalendar(date));
	}

	/**
	 * Returns the per-thread shared Calendar itself, so the result must be read before the same
	 * thread runs another date conversion.
	 */
	private static Calendar convertPlainTimestampToCalendar(PlainTimestamp date) {
		final Calendar calendar = CALENDAR_THREAD_LOCAL.get();
		// clear() resets every field, including seconds and milliseconds, so only the year, month,
		// day, hour and minute set below count.
		calendar.clear();
		calendar.set(Calendar.YEAR, date.getYear());
		// PlainTimestamp months run from 1 to 12 while Calendar.MONTH runs from 0 to 11, so month
		// 3 is stored as 2.
		calendar.set(Calendar.MONTH, date.getMonth() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
		calendar.set(Calendar.HOUR_OF_DAY, date.getHour());
		calendar.set(Calendar.MINUTE, date.getMinute());
		return calendar;
	}

	public static String convertToServerData(final PlainTimestamp date) {
		// The year is printed as is and the other four fields are zero-padded to two digits; month
		// 3, day 5, hour 9 and minute 4 become "03", "05", "09" and "04". A null date gives null.
		return date == null ? null : String.format("%1$s-%2$02d-%3$02d %4$02d:%5$02d", date.getYear(), date.getMonth(), date.getDayOfMonth(),
				date.getHour(), date.getMinute());
	}

	/**
	 * Builds a full UserForMap from a user response and attaches the given token. The response
	 * must not be null, since it is read without a check.
	 */
	public static UserForMap convertToUserProfile(final UserBaseResponse userBaseResponse, final String token) {
		final UserForMap result = new UserForMap();
		result.setToken(token);
		result.setId(userBaseResponse.getId());
		result.setName(userBaseResponse.getName());
		result.setBalanceReq(userBaseResponse.getBalanceReq());
		result.setJoinReqCount(userBaseResponse.getJoinReqCount());
		result.setGenderStr(userBaseResponse.getGender());
		result.setPhotoFileId(userBaseResponse.getPhotoFileId());
		result.setPhotoFileUrl(userBaseResponse.getPhotoFileUrl());
		result.setIconFileUrl(userBaseResponse.getIconFileUrl());
		result.setBalanceFreeReq(userBaseResponse.getBalanceFreeReq());
		result.setDescription(userBaseResponse.getDescription());
		result.setRating(userBaseResponse.getRating());
		result.setPhone(userBaseResponse.getPhone());
		result.setAvatarFileId(userBaseResponse.getAvatarFileId());
		result.setAvatarFileUrl(userBaseResponse.getAvatarFileUrl());
		result.setVkLink(userBaseResponse.getVkLink());
		result.setFbLink(userBaseResponse.getFbLink());
		result.setTwLink(userBaseResponse.getTwLink());
		result.setBirthDate(userBaseResponse.getBirthDate());
		result.setFriendStatus(convertToFriendStatus(userBaseResponse.getFriendStatus()));
		// Both the database city object and the raw city id are stored, unlike
		// convertToUserForMap, which keeps only the city object.
		result.setCity(DataBaseHelper.getCityById(userBaseResponse.getCityId()));
		result.setCityId(userBaseResponse.getCityId());
		result.setInvitation(userBaseResponse.isInvitation());
		result.setVip(userBaseResponse.isVip());
		result.setUserGifts(convertToUserGifts(userBaseResponse.getUserGifts()));
		result.setStatus(convertToUserStatus(userBaseResponse.getStatus()));
		// Coordinates are copied only when a location object is present; otherwise they stay as
		// UserForMap's defaults.
		if (userBaseResponse.getServerLocation() != null) {
			result.setLocLat(userBaseResponse.getServerLocation().getLat());
			result.setLocLng(userBaseResponse.getServerLocation().getLng());
		}
		// Every gallery file becomes a FileData through convertToFiles, in server order.
		result.setGalleryPhotos(convertToFiles(userBaseResponse.getPhotoFiles()));
		return result;
	}

	/**
	 * Builds the current user's profile from a profile response together with the token. Here
	 * setCity receives the raw city id with no database lookup.
	 */
	public static UserProfile convertToUserProfile(final ProfileBaseResponse profileBaseResponse, final String token) {
		final UserProfile result = new UserProfile();
		result.setToken(token);
		result.setId(profileBaseResponse.getId());
		result.setName(profileBaseResponse.getName());
		result.setGenderStr(profileBaseResponse.getGender());
		result.setPhotoFileId(profileBaseResponse.getPhotoFileId());
		result.setPhotoFileUrl(profileBaseResponse.getPhotoFileUrl());
		result.setDescription(profileBaseResponse.getDescription());
		result.setRating(profileBaseResponse.getRating());
		result.setPhone(profileBaseResponse.getPhone());
		result.setAvatarFileId(profileBaseResponse.getAvatarFileId());
		result.setAvatarFileUrl(profileBaseResponse.getAvatarFileUrl());
		result.setVkLink(profileBaseResponse.getVkLink());
		result.setFbLink(profileBaseResponse.getFbLink());
		result.setTwLink(profileBaseResponse.getTwLink());
		result.setBirthDate(profileBaseResponse.getBirthDate());
		result.setFriendStatus(convertToFriendStatus(profileBaseResponse.getFriendStatus()));
		result.setCity(profileBaseResponse.getCityId());
		result.setValid(profileBaseResponse.isValid());
		result.setGalleryPhotos(convertToFiles(profileBaseResponse.getPhotoFiles()));
		result.setVip(profileBaseResponse.isVip());
		result.setUserGifts(convertToUserGifts(profileBaseResponse.getUserGifts()));
		// The weekly VIP flags exist only on this profile type and not on the UserForMap built
		// from UserBaseResponse.
		result.setWeekVipBought(profileBaseResponse.isWeekVipBought());
		result.setWeekVipOffered(profileBaseResponse.isWeekVipOffered());
		return result;
	}

	/**
	 * Keeps one entry per server file in order; a null file becomes a null entry because
	 * convertFileData returns null for it.
	 */
	private static ArrayList<FileData> convertToFiles(final List<ServerFile> files) {
		final ArrayList<FileData> result = new ArrayList<>();
		for (final ServerFile file : files) {
			result.add(convertFileData(file));
		}
		return result;
	}

	/**
	 * Unlike most list converters here, a null input returns null rather than an empty list, so
	 * callers must allow null gift lists.
	 */
	private static ArrayList<UserGift> convertToUserGifts(final List<ServerUserGift> serverUserGifts) {
		ArrayList<UserGift> result;
		if (serverUserGifts == null) {
			result = null;
		} else {
			result = new ArrayList<>();
			for (ServerUserGift serverUserGift : serverUserGifts) {
				result.add(convertUserGift(serverUserGift));
			}
		}
		return result;
	}

	/**
	 * The gift is marked new when the server reports it unread, so the flag is the inverse of
	 * isRead.
	 */
	private static UserGift convertUserGift(final ServerUserGift serverUserGift) {
		UserGift result;
		if (serverUserGift == null) {
			result = null;
		} else {
			result = new UserGift(serverUserGift.getId());
			result.setComment(serverUserGift.getComment());
			result.setCreatedDate(serverUserGift.getCreatedDate());
			result.setGift(convertToGift(serverUserGift.getGift()));
			result.setUser(convertToUser(serverUserGift.getServerUser()));
			result.setNewGift(!serverUserGift.isRead());
		}
		return result;
	}

	/**
	 * Builds FileData from the id, size, URL and file name in that order, the same argument order
	 * used in convertToPhotoResult.
	 */
	private static FileData convertFileData(final ServerFile file) {
		return file == null ? null : new FileData(file.getId(), file.getFileSize(), file.getUrl(), file.getFileName());
	}

	/**
	 * Copies the created flag and the token; the response must not be null.
	 */
	public static AuthResult convertToAuthResult(final AuthBaseResponse response) {
		final AuthResult authResult = new AuthResult();
		authResult.setCreated(response.isCreated());
		authResult.setToken(response.getToken());
		return authResult;
	}

	/**
	 * Copies the error code and the success flag; the response must not be null.
	 */
	public static BaseResult convertToBaseResult(final BaseResponse response) {
		final BaseResult result = new BaseResult();
		result.setCode(response.getErrorCode());
		result.setSuccess(response.isSuccess());
		return result;
	}

	/**
	 * Copies each notification switch. The closed-event flag is read with isNotifyClosedEvent and
	 * stored as setNotifyClosedEventCreated.
	 */
	public static NotificationResult convertToNotificationResult(final NotificationResponse response) {
		final NotificationResult result = new NotificationResult();
		result.setNotifyEventCancelled(response.isNotifyEventCancelled());
		result.setNotifyEventLikeReminder(response.isNotifyEventLikeReminder());
		result.setNotifyEventReminder(response.isNotifyEventReminder());
		result.setNotifyFriendNewEvent(response.isNotifyFriendNewEvent());
		result.setNotifyNewFriend(response.isNotifyNewFriend());
		result.setNotifyNewReq(response.isNotifyNewReq());
		result.setNotifyNewMsg(response.isNotifyNewMsg());
		result.setNotifyReqAccepted(response.isNotifyReqAccepted());
		result.setNotifyNewPrivateInvitation(response.isNotifyNewPrivateInvitation());
		result.setNotifyPrivateInvitationAccepted(response.isNotifyPrivateInvitationAccepted());
		result.setNotifyNewGift(response.isNotifyNewGift());
		result.setNotifyClosedEventCreated(response.isNotifyClosedEvent());
		return result;
	}

	/**
	 * Returns null for a null response; otherwise it pairs the chat partner, which may be null,
	 * with the set of converted messages.
	 */
	public static HistoryMessageResult convertToHistoryMessageResult(final HistoryMessagesResponse historyMessagesResponse) {
		HistoryMessageResult result;
		if (historyMessagesResponse == null) {
			result = null;
		} else {
			result = new HistoryMessageResult();
			result.setUser(convertToUser(historyMessagesResponse.getServerUser()));
			result.setMessages(convertToMessages(historyMessagesResponse.getMessages()));
		}
		return result;
	}

	/**
	 * Results go into a HashSet, so messages that Message counts as equal collapse into one and
	 * server order is lost. A null or empty input gives an empty mutable set.
	 */
	public static Set<Message> convertToMessages(final Collection<ServerMessage> messages) {
		final Set<Message> result = new HashSet<>();
		if (messages != null && !messages.isEmpty()) {
			for (final ServerMessage serverMessage : messages) {
				// A null element is not skipped; convertToMessage turns it into a blank Message
				// that then enters the set.
				result.add(convertToMessage(serverMessage));
			}
		}
		return result;
	}

	/**
	 * Null input gives a blank Message instead of null, so callers always receive an object.
	 */
	public static Message convertToMessage(final ServerMessage serverMessage) {
		Message result;
		if (serverMessage == null) {
			result = new Message();
		} else {
			result = new Message();
			result.setId(serverMessage.getId());
			result.setToUserId(serverMessage.getToUserId());
			result.setFromUserId(serverMessage.getFromUserId());
			result.setCreateDate(serverMessage.getCreateDate());
			result.setMessageText(serverMessage.getMessageText());
			// An unknown or null status becomes StatusMessage.NONE.
			result.setStatus(convertToStatusMessage(serverMessage.getStatus()));
			result.setPhotoData(convertFileData(serverMessage.getServerFile()));
		}
		return result;
	}

	/**
	 * Reads the optional numeric keys from a push payload map; a key that is absent leaves that
	 * PushData field at its default. A value that is not a valid long makes Long.parseLong throw
	 * NumberFormatException out of this method.
	 */
	public static PushData convertToPushData(final Map<String, String> data) {
		PushData pushData;
		if (data == null) {
			pushData = null;
		} else {
			pushData = new PushData();
			if (data.get("id") != null) {
				pushData.setId(Long.parseLong(data.get("id")));
			}
			if (data.get("user_id") != null) {
				pushData.setUserId(Long.parseLong(data.get("user_id")));
			}
			if (data.get("event_id") != null) {
				pushData.setEventId(Long.parseLong(data.get("event_id")));
			}
			if (data.get("parameter_id") != null) {
				pushData.setParameterId(Long.parseLong(data.get("parameter_id")));
			}
			// Logs the raw type under the "rhythm" tag before the null check, so a missing type is
			// logged as null.
			Log.d("rhythm", "params.get(type) = " + data.get("type"));
			if (data.get("type") != null) {
				// An unknown type string becomes TypePush.NONE.
				pushData.setType(convertToTypePush(data.get("type")));
			}
		}
		return pushData;
	}

	/**
	 * Same fields as the map version, read from Intent extras. Each extra must be stored as a
	 * String, since getStringExtra returns null for other kinds and parseLong(null) throws
	 * NumberFormatException.
	 */
	public static PushData convertToPushData(final Intent data) {
		PushData pushData;
		if (data == null) {
			pushData = null;
			Log.d("rhythm", "data == null");
		} else {
			pushData = new PushData();
			Log.d("rhythm", "create push data");
			// hasExtra checks only that the key exists, not that its value is a numeric string.
			if (data.hasExtra("id")) {
				pushData.setId(Long.parseLong(data.getStringExtra("id")));
			}
			if (data.hasExtra("user_id")) {
				pushData.setUserId(Long.parseLong(data.getStringExtra("user_id")));
				Log.d("rhythm", "pushData.getUserId() = " + pushData.getUserId());
			}
			if (data.hasExtra("event_id")) {
				pushData.setEventId(Long.parseLong(data.getStringExtra("event_id")));
				Log.d("rhythm", "pushData.getEventId() = " + pushData.getEventId());
			}
			if (data.hasExtra("parameter_id")) {
				pushData.setParameterId(Long.parseLong(data.getStringExtra("parameter_id")));
				Log.d("rhythm", "pushData.getParameterId() = " + pushData.getParameterId());
			}
			Log.d("rhythm", "data.getStringExtra(type) = " + data.getStringExtra("type"));
			if (data.hasExtra("type")) {
				pushData.setType(convertToTypePush(data.getStringExtra("type")));
			}
		}
		return pushData;
	}

	/**
	 * Maps a stored push response to PushData, keeping the alert text and turning the type string
	 * into a TypePush.
	 */
	public static PushData convertToPushData(final PushDataResponse response) {
		PushData pushData;
		if (response == null) {
			pushData = null;
		} else {
			pushData = new PushData();
			pushData.setId(response.getId());
			pushData.setAlert(response.getAlert());
			pushData.setUserId(response.getUserId());
			pushData.setEventId(response.getEventId());
			pushData.setParameterId(response.getParameterId());
			pushData.setType(convertToTypePush(response.getType()));
		}
		return pushData;
	}

	/**
	 * Turns the raw start payload into a PushDataResponse whose alert is already localized text
	 * from convertToAlert. The type stays a string, so convertToPushData(PushDataResponse) can map
	 * it later.
	 */
	public static PushDataResponse convertToPushData(final Context context, final StartPushDataResponse response) {
		PushDataResponse pushData;
		if (response == null) {
			pushData = null;
		} else {
			pushData = new PushDataResponse();
			pushData.setId(response.getId());
			pushData.setAlert(convertToAlert(response, context));
			pushData.setUserId(response.getUserId());
			pushData.setEventId(response.getEventId());
			pushData.setParameterId(response.getParameterId());
			pushData.setType(response.getType());
		}
		return pushData;
	}

	/**
	 * Builds localized notification text for a type string, putting the single argument string
	 * into the templates that need it. Unknown types map to NONE and fall to the default case,
	 * giving null.
	 */
	public static String convertToNotificationText(final String text, final Context context, final String arguments) {
		final PushData.TypePush typePush = convertToTypePush(text);
		String result;
		// convertToTypePush never returns null, so this switch always gets an enum value.
		switch (typePush) {
			case EVENT_FRIEND:
				result = context.getString(R.string.pn_event_friend, arguments);
				break;
			case EVENT_STARTTIME:
				int time = 0;
				try {
					// The start-time argument is parsed as a long and cast to int for the
					// template. A null or non-numeric argument throws NumberFormatException, which
					// is caught and leaves the time at 0.
					time = (int) Long.parseLong(arguments);
				} catch (NumberFormatException ignored) {
				}
				result = context.getString(R.string.pn_event_starttime, time);
				break;
			case EVENT_SAYTHANKYOU:
				result = context.getString(R.string.pn_event_saythankyou, arguments);
				break;
			case JOINREQUEST_PENDING:
				result = context.getString(R.string.pn_joinrequest_pending);
				break;
			case JOINREQUEST_ACCEPTED:
				result = context.getString(R.string.pn_joinrequest_accepted);
				break;
			case PRIVATE_INVITATION_ACCEPTED:
				result = context.getString(R.string.pn_privateinvitation_accepted);
				break;
			case PRIVATE_INVITATION_PENDING:
				result = context.getString(R.string.pn_privateinvitation_pending);
				break;
			case EVENT_CANCELED:
				result = context.getString(R.string.pn_event_canceled);
				break;
			case EVENT_NEWMESSAGE:
				result = context.getString(R.string.pn_event_newmessage);
				break;
			case FRIENDREQUEST_PENDING:
				result = context.getString(R.string.pn_friendrequest_pending, arguments);
				break;
			case CHAT_NEWMESSAGE:
				result = context.getString(R.string.pn_chat_newmessage);
				break;
			case GIFT_NEW:
				result = context.getString(R.string.pn_gift_new);
				break;
			case EVENT_CREATED_CLOSE:
				result = context.getString(R.string.pn_closed_event_created, arguments);
				break;
			// Covers NONE and every type not listed above; callers must handle a null text.
			default:
				result = null;
				break;
		}
		return result;
	}

	/**
	 * Same mapping as convertToNotificationText, but each argument is the first entry of the
	 * alert's argument list. Types that use an argument need that list to have at least one entry.
	 */
	private static String convertToAlert(final StartPushDataResponse response, final Context context) {
		final PushData.TypePush typePush = convertToTypePush(response.getType());
		String result;
		switch (typePush) {
			case EVENT_FRIEND:
				result = context.getString(R.string.pn_event_friend, response.getAlert().getArguments().get(0));
				break;
			case EVENT_STARTTIME:
				int time = 0;
				try {
					// Only NumberFormatException is caught; a value that parses but exceeds the
					// int range is truncated by the cast.
					time = (int) Long.parseLong(response.getAlert().getArguments().get(0));
				} catch (NumberFormatException ignored) {
				}
				result = context.getString(R.string.pn_event_starttime, time);
				break;
			case EVENT_SAYTHANKYOU:
				result = context.getString(R.string.pn_event_saythankyou, response.getAlert().getArguments().get(0));
				break;
			case JOINREQUEST_PENDING:
				result = context.getString(R.string.pn_joinrequest_pending);
				break;
			case JOINREQUEST_ACCEPTED:
				result = context.getString(R.string.pn_joinrequest_accepted);
				break;
			case PRIVATE_INVITATION_ACCEPTED:
				result = context.getString(R.string.pn_privateinvitation_accepted);
				break;
			case PRIVATE_INVITATION_PENDING:
				result = context.getString(R.string.pn_privateinvitation_pending);
				break;
			case EVENT_CANCELED:
				result = context.getString(R.string.pn_event_canceled);
				break;
			case EVENT_NEWMESSAGE:
				result = context.getString(R.string.pn_event_newmessage);
				break;
			case FRIENDREQUEST_PENDING:
				result = context.getString(R.string.pn_friendrequest_pending, response.getAlert().getArguments().get(0));
				break;
			case CHAT_NEWMESSAGE:
				result = context.getString(R.string.pn_chat_newmessage);
				break;
			case GIFT_NEW:
				result = context.getString(R.string.pn_gift_new);
				break;
			case EVENT_CREATED_CLOSE:
				result = context.getString(R.string.pn_closed_event_created, response.getAlert().getArguments().get(0));
				break;
			default:
				result = null;
				break;
		}
		return result;
	}

	/**
	 * Picks each country title by the device language: "ru" gives the Russian title, "es" the
	 * Spanish one, and any other language the English one. A null response or list gives an
	 * immutable empty list.
	 */
	public static List<CountryCode> convertToCodes(final CountryCodesResponse response, final Context context) {
		List<CountryCode> codes;
		if (response == null || response.getCountryCode() == null) {
			codes = Collections.emptyList();
		} else {
			// The locale is read once before the loop, so every code in one call uses the same
			// language.
			Locale locale = context.getResources().getConfiguration().locale;
			codes = new ArrayList<>();
			for (ServerCountryCode serverCountryCode : response.getCountryCode()) {
				String title;
				if ("ru".equalsIgnoreCase(locale.getLanguage())) {
					title = serverCountryCode.getTitleRus();
				} else {
					if ("es".equalsIgnoreCase(locale.getLanguage())) {
						title = serverCountryCode.getTitleEsp();
					} else {
						title = serverCountryCode.getTitleEng();
					}
				}
				codes.add(new CountryCode(title, serverCountryCode.getCountryIso(), serverCountryCode.getCountryCode()));
			}
		}
		return codes;
	}

	/**
	 * Returns null for a null response; otherwise it copies the paging values and converts the
	 * posts along with their embedded comments.
	 */
	public static FindPostsResult convertToFindPostsResult(final FindPostsResponse findPostsResponse) {
		FindPostsResult result;
		if (findPostsResponse == null) {
			result = null;
		} else {
			result = new FindPostsResult();
			result.setLimit(findPostsResponse.getLimit());
			result.setOffset(findPostsResponse.getOffset());
			result.setCityId(findPostsResponse.getCityId());
			result.setTotalCount(findPostsResponse.getTotalCount());
			result.setCommentsLimit(findPostsResponse.getCommentsLimit());
			result.setPosts(covertToPosts(findPostsResponse.getServerPosts()));
		}
		return result;
	}

	/**
	 * A null or empty collection gives an immutable empty list, so callers must not add to the
	 * result.
	 */
	public static List<Post> covertToPosts(final Collection<ServerPost> serverPosts) {
		List<Post> posts;
		if (serverPosts == null || serverPosts.isEmpty()) {
			posts = Collections.emptyList();
		} else {
			posts = new ArrayList<>();
			for (ServerPost serverPost : serverPosts) {
				// Null entries are kept as blank Post objects, since convertToPost never returns
				// null.
				posts.add(convertToPost(serverPost));
			}
		}
		return posts;
	}

	/**
	 * Null input yields a blank Post. The creation date comes as milliseconds and becomes a
	 * PlainTimestamp in the device time zone through convertToPlanDate.
	 */
	public static Post convertToPost(final ServerPost serverPost) {
		Post post;
		if (serverPost == null) {
			post = new Post();
		} else {
			post = new Post();
			post.setId(serverPost.getId());
			post.setLike(serverPost.isLike());
			post.setText(serverPost.getText());
			post.setCityId(serverPost.getCityId());
			post.setLikesCount(serverPost.getLikesCount());
			post.setCommentsCount(serverPost.getCommentsCount());
			post.setFile(convertFileData(serverPost.getServerFile()));
			post.setUser(convertToUser(serverPost.getServerUser()));
			// An unknown or null post status falls back to PostStatus.PUBLIC.
			post.setStatus(convertToPostStatus(serverPost.getStatus()));
			post.setCreateDate(convertToPlanDate(serverPost.getCreateDate()));
			post.setComments(covertToComments(serverPost.getServerComments()));
		}
		return post;
	}

	/**
	 * Same contract as covertToPosts: an immutable empty list for null or empty input, and null
	 * entries become blank Comment objects.
	 */
	public static List<Comment> covertToComments(final Collection<ServerComment> serverComments) {
		List<Comment> comments;
		if (serverComments == null || serverComments.isEmpty()) {
			comments = Collections.emptyList();
		} else {
			comments = new ArrayList<>();
			for (ServerComment serverComment : serverComments) {
				comments.add(convertToComment(serverComment));
			}
		}
		return comments;
	}

	public static Comment convertToComment(ServerComment serverComment) {
		Comment comment;
		if (serverComment == null) {
			comment = new Comment();
		} else {
			comment = new Comment();
			comment.setId(serverComment.getId());
			comment.setText(serverComment.getText());
			comment.setUser(convertToUser(serverComment.getServerUser()));
			// An unknown or null comment status falls back to CommentStatus.PUBLIC.
			comment.setStatus(convertToCommentStatus(serverComment.getStatus()));
			comment.setCreateDate(convertToPlanDate(serverComment.getCreateDate()));
		}
		return comment;
	}

	/**
	 * Returns null for a null response; otherwise it copies the paging values and the post id
	 * together with the converted comments.
	 */
	public static FindCommentsResult convertToFindComments(final FindCommentsResponse findCommentsResponse) {
		FindCommentsResult result;
		if (findCommentsResponse == null) {
			result = null;
		} else {
			result = new FindCommentsResult();
			result.setLimit(findCommentsResponse.getLimit());
			result.setOffset(findCommentsResponse.getOffset());
			result.setPostId(findCommentsResponse.getPostId());
			result.setTotalCount(findCommentsResponse.getTotalCount());
			result.setComments(covertToComments(findCommentsResponse.getServerComments()));
		}
		return result;
	}

	/**
	 * Matches the server string against the enum constant names without regard to case;
	 * equalsIgnoreCase(null) is false, so null also reaches the PUBLIC fallback.
	 */
	private static Comment.CommentStatus convertToCommentStatus(String commentStatus) {
		for (Comment.CommentStatus status : Comment.CommentStatus.values()) {
			if (status.name().equalsIgnoreCase(commentStatus)) {
				return status;
			}
		}
		return Comment.CommentStatus.PUBLIC;
	}

	private static Post.PostStatus convertToPostStatus(String postStatus) {
		for (Post.PostStatus status : Post.PostStatus.values()) {
			if (status.name().equalsIgnoreCase(postStatus)) {
				return status;
			}
		}
		return Post.PostStatus.PUBLIC;
	}

	/**
	 * Same matching rule as the other status converters, with NONE as the fallback for null or
	 * unknown strings.
	 */
	private static Message.StatusMessage convertToStatusMessage(final String statusMessage) {
		for (Message.StatusMessage status : Message.StatusMessage.values()) {
			if (status.name().equalsIgnoreCase(statusMessage)) {
				return status;
			}
		}
		return Message.StatusMessage.NONE;
	}

	/**
	 * Returns null for a null server user; many callers check for that null to drop an entry, so
	 * the null result must stay.
	 */
	private static User convertToUser(ServerUser serverUser) {
		User user;
		if (serverUser == null) {
			user = null;
		} else {
			user = new User();
			user.setId(serverUser.getId());
			user.setName(serverUser.getName());
			user.setRating(serverUser.getRating());
			user.setFriendStatus(convertToFriendStatus(serverUser.getFriendStatus()));
			// Social network names are matched the same way as the statuses, and names with no
			// matching constant are dropped.
			user.setSocialNetwork(convertToSocialNetworks(serverUser.getSocialNetwork()));
			user.setAvatarFileUrl(serverUser.getAvatarFileUrl());
			user.setPhotoFileUrl(serverUser.getPhotoFileUrl());
			user.setIconFileUrl(serverUser.getIconFileUrl());
			user.setVip(serverUser.isVip());
			user.setStatus(convertToUserStatus(serverUser.getStatus()));
		}
		return user;
	}

	/**
	 * Each server name is compared to every constant, stopping at the first match. Unknown names
	 * are skipped, repeated names are kept, and null input gives an empty mutable list.
	 */
	private static List<User.SocialNetworks> convertToSocialNetworks(final Iterable<String> serverSocialNetworks) {
		final List<User.SocialNetworks> userSocialNetworks = new ArrayList<>();
		if (serverSocialNetworks != null) {
			for (final String network : serverSocialNetworks) {
				for (final User.SocialNetworks socialNetwork : User.SocialNetworks.values()) {
					if (socialNetwork.name().equalsIgnoreCase(network)) {
						userSocialNetworks.add(socialNetwork);
						break;
					}
				}
			}
		}
		return userSocialNetworks;
	}

	/**
	 * Public so other code can map friend status strings the same way. Null or unknown input gives
	 * EMPTY.
	 */
	public static User.FriendStatus convertToFriendStatus(final String friendStatus) {
		for (final User.FriendStatus status : User.FriendStatus.values()) {
			if (status.name().equalsIgnoreCase(friendStatus)) {
				return status;
			}
		}
		return User.FriendStatus.EMPTY;
	}

	/**
	 * Matches against each constant's mServerName field rather than its enum name, so the server
	 * spelling may differ from the constant's name. Anything unmatched becomes OTHER.
	 */
	private static Lunch.LunchType convertToLunchType(final String type) {
		for (final Lunch.LunchType lunchType : Lunch.LunchType.values()) {
			if (lunchType.mServerName.equalsIgnoreCase(type)) {
				return lunchType;
			}
		}
		return Lunch.LunchType.OTHER;
	}

	/**
	 * Null or unknown type strings give NONE; both notification text builders depend on this
	 * fallback for their default case.
	 */
	private static PushData.TypePush convertToTypePush(final String typePush) {
		for (final PushData.TypePush pushType : PushData.TypePush.values()) {
			if (pushType.name().equalsIgnoreCase(typePush)) {
				return pushType;
			}
		}
		return PushData.TypePush.NONE;
	}

	// Lunches without an owner are skipped
	private static Lunch convertToLunch(final ServerLunch serverLunch) {
		// The Lunch is created before the owner check, but it is discarded when the owner is
		// missing.
		final Lunch lunch = new Lunch();
		final User user = convertToUser(serverLunch.getServerUser());
		if (user == null) {
			return null;
		} else {
			lunch.setOwnerUser(user);
			lunch.setId(serverLunch.getId());
			lunch.setDescription(serverLunch.getDescription());
			lunch.setStartDate(convertToPlanDate(serverLunch.getStartDate()));
			// Only the visibility "FOR_FRIENDS", in any letter case, restricts the lunch to
			// friends; any other value, including null, leaves it open.
			lunch.setOnlyForFriends("FOR_FRIENDS".equalsIgnoreCase(serverLunch.getVisibility()));
			lunch.setLat(serverLunch.getLat());
			lunch.setLng(serverLunch.getLng());
			lunch.setPlaceName(serverLunch.getPlaceName());
			lunch.setLocCity(DataBaseHelper.getCityById(serverLunch.getLocCity()));
			lunch.setLocAddress(serverLunch.getLocAddress());
			lunch.setDistance(serverLunch.getDistance());
			lunch.setNewMessagesCount(serverLunch.getNewMessagesCount());
			lunch.setParticipantsCount(serverLunch.getParticipantsCount());
			lunch.setRequestsCount(serverLunch.getRequestsCount());
			lunch.setType(convertToLunchType(serverLunch.getType()));
			lunch.setJoinPermission(serverLunch.isJoinPermission());
			lunch.setPrivateInvitation(serverLunch.isPrivateInvitation());
		}
		return lunch;
	}

	/**
	 * Turns epoch milliseconds into a PlainTimestamp through the per-thread Calendar, so the
	 * wall-clock value depends on the device's default time zone. A null value gives null.
	 */
	private static PlainTimestamp convertToPlanDate(Long value) {
		PlainTimestamp result;
		if (value == null) {
			result = null;
		} else {
			Calendar calendar = CALENDAR_THREAD_LOCAL.get();
			// setTimeInMillis replaces whatever the shared calendar held from an earlier
			// conversion on this thread.
			calendar.setTimeInMillis(value);
			result = GeneralUtils.calendarToPlainTimestamp(calendar);
		}
		return result;
	}

	/**
	 * A null input gives an empty list that can still be changed; each venue is converted in
	 * order.
	 */
	public static ArrayList<Venue> convertToSearchedVenues(final Iterable<ServerVenue> searchVenues) {
		final ArrayList<Venue> result = new ArrayList<>();
		if (searchVenues != null) {
			for (final ServerVenue item : searchVenues) {
				result.add(convertToVenue(item));
			}
		}
		return result;
	}

	private static Venue convertToVenue(final ServerVenue item) {
		// Location comes from the nested venue location, including the server's distance value.
		final Venue venue = new Venue(item.getName());
		venue.setVenueLocation(new VenueLocation(item.getServerVenueLocation().getAddress(), item.getServerVenueLocation().getLat(), item
				.getServerVenueLocation().getLng(), item.getServerVenueLocation().getDistance()));
		// Only the first category in the list is used; a venue with no categories gets no
		// category.
		if (!item.getFoursquareCategories().isEmpty()) {
			final ServerVenueCategory category = item.getFoursquareCategories().get(0);
			venue.setVenueCategory(new VenueCategory(category.getName(), category.getShortName(), new VenueIcon(category.getServerVenueIcon()
					.getPrefix(), category.getServerVenueIcon().getSuffix())));
		}
		return venue;
	}

	/**
	 * A saved place has no distance, so the location is built with a distance of 0.
	 */
	public static Venue convertToVenue(final ServerPlace place) {
		final Venue venue = new Venue(place.getName());
		venue.setVenueLocation(new VenueLocation(place.getAddress(), place.getLat(), place.getLng(), 0L));
		return venue;
	}

	/**
	 * Returns null when the response is null or has no owner user; otherwise it wraps the lunch
	 * with both participant lists.
	 */
	public static LunchDetailsResult convertToLunchDetails(final LunchDetailsResponse lunchDetailsResponse) {
		LunchDetailsResult result = null;
		if (lunchDetailsResponse != null) {
			final Lunch lunch = convertToLunch(lunchDetailsResponse);
			if (lunch != null) {
				result = new LunchDetailsResult();
				result.setLunch(lunch);
				// The unread message count shown on the details screen is read from the owner user
				// object in the response.
				result.setNewMessagesCount(lunchDetailsResponse.getServerUser().getNewMessagesCount());
				result.setParticipants(convertToParticipantsUsers(lunchDetailsResponse.getParticipants()));
				result.setPendingParticipants(convertToParticipantsUsers(lunchDetailsResponse.getPendingParticipants()));
			}
		}
		return result;
	}

	/**
	 * A null array gives an immutable empty list, and null participants are skipped.
	 */
	private static List<ParticipantUser> convertToParticipantsUsers(final ServerParticipant[] serverParticipants) {
		List<ParticipantUser> result;
		if (serverParticipants == null) {
			result = Collections.emptyList();
		} else {
			result = new ArrayList<>();
			for (final ServerParticipant item : serverParticipants) {
				final ParticipantUser user = convertToParticipantUser(item);
				if (user != null) {
					result.add(user);
				}
			}
		}
		return result;
	}

	private static ParticipantUser convertToParticipantUser(final ServerParticipant item) {
		ParticipantUser result;
		if (item == null) {
			result = null;
		} else {
			result = new ParticipantUser();
			result.setId(item.getId());
			result.setName(item.getName());
			result.setRating(item.getRating());
			result.setAvatarFileUrl(item.getAvatarFileUrl());
			result.setNewMessagesCount(item.getNewMessagesCount());
			// The participant's join request id is stored as requestId.
			result.setRequestId(item.getJoinRequestId());
			result.setLiked(item.isLiked());
			result.setVip(item.isVip());
			result.setStatus(convertToUserStatus(item.getStatus()));
		}
		return result;
	}

	/**
	 * Details variant of convertToLunch that also sets the owner's liked flag, the likes count and
	 * the user's balance. Unlike the list variant it copies no distance, request or message
	 * counts.
	 */
	private static Lunch convertToLunch(final LunchDetailsResponse lunchDetailsResponse) {
		final Lunch lunch = new Lunch();
		final User user = convertToUser(lunchDetailsResponse.getServerUser());
		if (user == null) {
			return null;
		} else {
			user.setLiked(lunchDetailsResponse.getServerUser().isLiked());
			lunch.setOwnerUser(user);
			lunch.setId(lunchDetailsResponse.getId());
			lunch.setDescription(lunchDetailsResponse.getDescription());
			lunch.setStartDate(convertToPlanDate(lunchDetailsResponse.getStartDate()));
			lunch.setOnlyForFriends("FOR_FRIENDS".equalsIgnoreCase(lunchDetailsResponse.getVisibility()));
			lunch.setParticipantsCount(lunchDetailsResponse.getParticipantsCount());
			lunch.setLat(lunchDetailsResponse.getLat());
			lunch.setLng(lunchDetailsResponse.getLng());
			lunch.setPlaceName(lunchDetailsResponse.getPlaceName());
			lunch.setLocCity(DataBaseHelper.getCityById(lunchDetailsResponse.getLocCity()));
			lunch.setLocAddress(lunchDetailsResponse.getLocAddress());
			lunch.setLikesCount(lunchDetailsResponse.getLikesCount());
			lunch.setType(convertToLunchType(lunchDetailsResponse.getType()));
			lunch.setJoinPermission(lunchDetailsResponse.isJoinPermission());
			// The balance pairs the paid and free request balances in that order, taken from the
			// nested balance object.
			lunch.setUserBalance(new UserBalance(lunchDetailsResponse.getServerUserBalance().getBalanceReq(), lunchDetailsResponse
					.getServerUserBalance().getBalanceFreeReq()));
			lunch.setPrivateInvitation(lunchDetailsResponse.isPrivateInvitation());
		}
		return lunch;
	}

	/**
	 * Each of the three settings is matched case-insensitively against every VisibilityParams
	 * name. A setting with no match is not set and keeps whatever a new VisibilitySettings holds.
	 * Null response gives null.
	 */
	public static VisibilitySettings convertToVisibilitySettings(final GetVisibilitySettingsResponse visibilitySettingsResponse) {
		VisibilitySettings visibilitySettings;
		if (visibilitySettingsResponse == null) {
			visibilitySettings = null;
		} else {
			visibilitySettings = new VisibilitySettings();
			for (VisibilityParams visibilityParams : VisibilityParams.values()) {
				if (visibilityParams.name().equalsIgnoreCase(visibilitySettingsResponse.getVisibility())) {
					visibilitySettings.setVisibility(visibilityParams);
				}
				if (visibilityParams.name().equalsIgnoreCase(visibilitySettingsResponse.getInvitation())) {
					visibilitySettings.setInvitation(visibilityParams);
				}
				if (visibilityParams.name().equalsIgnoreCase(visibilitySettingsResponse.getMessages())) {
					visibilitySettings.setMessages(visibilityParams);
				}
			}
		}
		return visibilitySettings;
	}

	/**
	 * Converts the chat list in order; the input list is read without a null check.
	 */
	public static ArrayList<Chat> convertToChats(final List<ServerChat> serverChats) {
		final ArrayList<Chat> chats = new ArrayList<>();
		for (final ServerChat serverChat : serverChats) {
			chats.add(convertToChat(serverChat));
		}
		return chats;
	}

	private static Chat convertToChat(final ServerChat serverChat) {
		final Chat chat = new Chat();
		// A chat is identified by the other participant's id, so chat id equals user id.
		chat.setId(serverChat.getChatParticipant().getId());
		chat.setLastMessage(serverChat.getLastMessage());
		chat.setCountNewMessages(serverChat.getCountNewMessages());
		chat.setAvatarFileUrl(serverChat.getChatParticipant().getAvatarFileUrl());
		chat.setIconFileUrl(serverChat.getChatParticipant().getIconFileUrl());
		chat.setName(serverChat.getChatParticipant().getName());
		chat.setVip(serverChat.getChatParticipant().isVip());
		chat.setRating(serverChat.getChatParticipant().getRating());
		// The last message time arrives as milliseconds and becomes a PlainTimestamp in the device
		// time zone.
		chat.setLastDate(convertToPlanDate(serverChat.getLastDate()));
		chat.setStatus(convertToUserStatus(serverChat.getChatParticipant().getStatus()));
		return chat;
	}

	/**
	 * Mixes the nested user's identity fields with the profile counters from the response. Both
	 * the response and its user are read without null checks.
	 */
	public static ProfileInfo convertToProfileInfo(GetProfileInfoResponse profileInfoResponse) {
		final ProfileInfo profileInfo = new ProfileInfo();
		profileInfo.setId(profileInfoResponse.getServerUser().getId());
		profileInfo.setName(profileInfoResponse.getServerUser().getName());
		profileInfo.setRating(profileInfoResponse.getServerUser().getRating());
		profileInfo.setAvatarFileUrl(profileInfoResponse.getServerUser().getAvatarFileUrl());
		profileInfo.setCreatedEventsCount(profileInfoResponse.getCreatedEventsCount());
		profileInfo.setOwnerEventsCount(profileInfoResponse.getOwnerEventsCount());
		profileInfo.setParticipantEventsCount(profileInfoResponse.getParticipantEventsCount());
		profileInfo.setFriendsCount(profileInfoResponse.getFriendsCount());
		profileInfo.setVip(profileInfoResponse.getServerUser().isVip());
		profileInfo.setGiftsCount(profileInfoResponse.getGiftsCount());
		profileInfo.setNewGifts(profileInfoResponse.getNewGiftsCount());
		return profileInfo;
	}

	/**
	 * Converts each blocked user in order; unlike convertToUser, a null element is not handled.
	 */
	public static ArrayList<BlackListUser> convertToBlackListUsers(final ArrayList<ServerUser> serverBlackUsers) {
		final ArrayList<BlackListUser> blackUsers = new ArrayList<>();
		for (final ServerUser serverUser : serverBlackUsers) {
			blackUsers.add(convertToBlackListUser(serverUser));
		}
		return blackUsers;
	}

	private static BlackListUser convertToBlackListUser(final ServerUser serverUser) {
		final BlackListUser blackListUser = new BlackListUser();
		blackListUser.setId(serverUser.getId());
		blackListUser.setName(serverUser.getName());
		blackListUser.setAvatarFileUrl(serverUser.getAvatarFileUrl());
		blackListUser.setRating(serverUser.getRating());
		blackListUser.setVip(serverUser.isVip());
		blackListUser.setStatus(convertToUserStatus(serverUser.getStatus()));
		return blackListUser;
	}

	/**
	 * Compares against toString() rather than name(), so the server strings must match whatever
	 * each constant's toString returns. Null or unknown input gives UNKNOWN.
	 */
	private static UserStatus convertToUserStatus(final String serverStatus) {
		for (final UserStatus status : UserStatus.values()) {
			if (status.toString().equalsIgnoreCase(serverStatus)) {
				return status;
			}
		}
		return UserStatus.UNKNOWN;
	}

	/**
	 * Each group keeps its id and gets its gifts converted in server order.
	 */
	public static ArrayList<GiftsGroup> convertToGiftsGroups(final List<ServerGiftGroup> serverGiftGroups) {
		ArrayList<GiftsGroup> giftsGroups = new ArrayList<>();
		for (ServerGiftGroup serverGiftGroup : serverGiftGroups) {
			GiftsGroup giftsGroup = new GiftsGroup(serverGiftGroup.getId());
			giftsGroup.setGifts(convertToGifts(serverGiftGroup.getServerGifts()));
			giftsGroups.add(giftsGroup);
		}
		return giftsGroups;
	}

	private static ArrayList<Gift> convertToGifts(final List<ServerGift> serverGifts) {
		ArrayList<Gift> gifts = new ArrayList<>();
		for (ServerGift serverGift : serverGifts) {
			gifts.add(convertToGift(serverGift));
		}
		return gifts;
	}

	/**
	 * The image URL is read from the gift's attached file, so each gift needs a file object.
	 */
	private static Gift convertToGift(final ServerGift serverGift) {
		Gift gift = new Gift(serverGift.getId());
		gift.setImageUrl(serverGift.getServerFile().getUrl());
		gift.setProductId(serverGift.getProductId());
		return gift;
	}
}
