/*
 * Persists app state in shared preferences through Preferences.prefs(), storing objects as Gson
 * JSON strings and scalars directly. Object getters parse JSON and swallow any parse error: an
 * unreadable user profile or profile info is erased, parameters fall back to defaults, and the
 * unsent gift list comes back null. sAuthToken mirrors the token of the profile last saved or
 * read. Per-user flags and counters put the user id into the key. Every write uses apply.
 */
package com.azoft.freeforlunch.utils;

import com.alexvasilkov.android.commons.prefs.Preferences;
import com.azoft.freeforlunch.data.Free4LunchParameters;
import com.azoft.freeforlunch.data.NotSendGiftsList;
import com.azoft.freeforlunch.data.ProfileInfo;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class UserPreferences {

    /**
     * Built with default settings, so field names in the stored JSON follow the Java field names.
     */
    private static final Gson GSON;
    /**
     * auth token taken via {@link UserProfile#getToken()}
     */
    public static String sAuthToken;

    static {
        final GsonBuilder builder = new GsonBuilder();
        GSON = builder.create();
    }

    private static final String KEY_USER_PROFILE = "user";
    private static final String KEY_USER_PROFILE_ADDITIONAL_INFO = "user_profile_additional_info";
    private static final String KEY_USER_AGREEMENT = "user_agreement";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_VERSION_FOR_CITIES = "version_for_cities";
    private static final String KEY_USER_PROFILE_VERIFY = "user_profile_verify";
    private static final String KEY_CITY_FROM_POSTS = "city_from_posts";
    private static final String KEY_DO_NOT_SHOW_ESTIMATED_DIALOG = "do_not_show_estimated_dialog";
    /**
     * The %d keys are filled by String.format with a user id, e.g. user 42 gives
     * showed_help_to_user_42, so each user on the device has a separate value.
     */
    private static final String KEY_SHOWED_HELP_TO_USER = "showed_help_to_user_%d";
    private static final String KEY_ADS_ORDER_ID = "ads_order_id";
    private static final String KEY_VIP_ORDER_ID = "vip_order_id";
    private static final String KEY_NOT_SENT_GIFT_LIST = "not_sent_gift_list";
    private static final String KEY_COUNT_ENTERS = "user_enters_%d";
    private static final String KEY_SHOW_VIP_PREVIEW = "show_vip_preview_%d";

    private UserPreferences() { }

    /**
     * Null removes the stored profile and clears the cached token; otherwise the whole profile is
     * stored as JSON and its token cached.
     */
    public static void saveUserProfile(final UserProfile user) {
        if (null == user) {
            Preferences.prefs().edit().remove(KEY_USER_PROFILE).apply();
            sAuthToken = null;
        } else {
            Preferences.prefs().edit().putString(KEY_USER_PROFILE, GSON.toJson(user)).apply();
            sAuthToken = user.getToken();
        }
    }

    public static UserProfile getUserProfile() {
        final String json = Preferences.prefs().getString(KEY_USER_PROFILE, null);
        if (null != json) {
            // If parsing throws, or yields null and getToken then throws, user stays null; the
            // entry is then removed so later calls and hasUserProfile see no profile.
            UserProfile user = null;
            try {
                user = GSON.fromJson(json, UserProfile.class);
                sAuthToken = user.getToken();
            } catch (final Exception ignored) {
            }
            if (null == user) {
                saveUserProfile(null);
            }
            return user;
        }
        return null;
    }

    /**
     * Parses the stored profile on each call rather than reading sAuthToken, which also refreshes
     * that field.
     */
    public static String getAuthToken() {
        final UserProfile user = getUserProfile();
        return null != user ? user.getToken() : null;
    }

    /**
     * Checks only that a string is stored, so it can be true while getUserProfile would find the
     * JSON unreadable and return null.
     */
    public static boolean hasUserProfile() {
        final String json = Preferences.prefs().getString(KEY_USER_PROFILE, null);
        return null != json;
    }

    public static void saveFree4LunchParameters(final Free4LunchParameters parameters) {
        Preferences.prefs().edit().putString(KEY_PARAMETERS, GSON.toJson(parameters)).apply();
    }

    /**
     * Never returns null: a missing or unreadable entry yields a fresh default object, and the
     * unreadable JSON is left in place.
     */
    public static Free4LunchParameters getParameters() {
        final String json = Preferences.prefs().getString(KEY_PARAMETERS, null);
        if (null != json) {
            Free4LunchParameters parameters = null;
            try {
                parameters = GSON.fromJson(json, Free4LunchParameters.class);
            } catch (final Exception ignored) {
            }
            if (null != parameters) {
                return parameters;
            }
        }
        return new Free4LunchParameters();
    }

    public static void saveProfileInfo(final ProfileInfo profileInfo) {
        if (null == profileInfo) {
            Preferences.prefs().edit().remove(KEY_USER_PROFILE_ADDITIONAL_INFO).apply();
        } else {
            Preferences.prefs().edit().putString(KEY_USER_PROFILE_ADDITIONAL_INFO, GSON.toJson(profileInfo)).apply();
        }
    }

    /**
     * Same pattern as getUserProfile: an unreadable entry is removed and null returned.
     */
    public static ProfileInfo getProfileInfo() {
        final String json = Preferences.prefs().getString(KEY_USER_PROFILE_ADDITIONAL_INFO, null);
        if (null != json) {
            ProfileInfo profileInfo = null;
            try {
                profileInfo = GSON.fromJson(json, ProfileInfo.class);
            } catch (final Exception ignored) {
            }
            if (null == profileInfo) {
                saveProfileInfo(null);
            }
            return profileInfo;
        }
        return null;
    }

    public static void saveUserAgreement() {
        Preferences.prefs().edit().putBoolean(KEY_USER_AGREEMENT, true).apply();
    }

    public static boolean getUserAgreement() {
        return Preferences.prefs().getBoolean(KEY_USER_AGREEMENT, false);
    }

    public static void saveVersionForCities(final int versionForCities) {
        Preferences.prefs().edit().putInt(KEY_VERSION_FOR_CITIES, versionForCities).apply();
    }

    public static int getVersionForCities() {
        // 0 when no version was ever saved.
        return Preferences.prefs().getInt(KEY_VERSION_FOR_CITIES, 0);
    }

    public static void setUserProfileVerify(final boolean isVerify) {
        Preferences.prefs().edit().putBoolean(KEY_USER_PROFILE_VERIFY, isVerify).apply();
    }

    public static boolean isUserProfileVerify() {
        return Preferences.prefs().getBoolean(KEY_USER_PROFILE_VERIFY, false);
    }

    public static void saveCityFromPosts(final long cityId) {
        Preferences.prefs().edit().putLong(KEY_CITY_FROM_POSTS, cityId).apply();
    }

    /**
     * 0 when no city was ever saved.
     */
    public static long getCityFromPosts() {
        return Preferences.prefs().getLong(KEY_CITY_FROM_POSTS, 0L);
    }

    public static void saveDoNotShowEstimatedDialog(final boolean notShow) {
        Preferences.prefs().edit().putBoolean(KEY_DO_NOT_SHOW_ESTIMATED_DIALOG, notShow).apply();
    }

    public static boolean isDoNotShowEstimatedDialog() {
        return Preferences.prefs().getBoolean(KEY_DO_NOT_SHOW_ESTIMATED_DIALOG, false);
    }

    public static void saveHelpUser(final long userId) {
        Preferences.prefs().edit().putBoolean(String.format(KEY_SHOWED_HELP_TO_USER, userId), true).apply();
    }

    public static boolean isShowedHelpToUser(final long userId) {
        return Preferences.prefs().getBoolean(String.format(KEY_SHOWED_HELP_TO_USER, userId), false);
    }

    public static void setAdsOrderId(final String orderId) {
        Preferences.prefs().edit().putString(KEY_ADS_ORDER_ID, orderId).apply();
    }

    public static String getAdsOrderId() {
        return Preferences.prefs().getString(KEY_ADS_ORDER_ID, null);
    }

    public static void setVipOrderId(final String orderId) {
        Preferences.prefs().edit().putString(KEY_VIP_ORDER_ID, orderId).apply();
    }

    public static String getVipOrderId() {
        return Preferences.prefs().getString(KEY_VIP_ORDER_ID, null);
    }

    /**
     * Read-modify-write of the whole list: loads it, or starts an empty one when missing or
     * unreadable, adds or removes the gift, then stores the full list again. An unreadable stored
     * list is thus replaced by one holding only this change.
     */
    public static void saveNotSentGift(final GiftPurchaseRequest gift, final boolean addGift) {
        NotSendGiftsList list = getNotSendGiftsList();
        if (null == list) {
            list = new NotSendGiftsList();
        }
        if (addGift) {
            list.addGift(gift);
        } else {
            list.removeGift(gift);
        }
        Preferences.prefs().edit().putString(KEY_NOT_SENT_GIFT_LIST, GSON.toJson(list)).apply();
    }

    /**
     * Null when absent or unparseable; unlike the profile, an unreadable entry is not removed
     * here.
     */
    public static NotSendGiftsList getNotSendGiftsList() {
        final String json = Preferences.prefs().getString(KEY_NOT_SENT_GIFT_LIST, null);
        if (null != json) {
            NotSendGiftsList list = null;
            try {
                list = GSON.fromJson(json, NotSendGiftsList.class);
            } catch (final Exception ignored) {
            }
            return list;
        }
        return null;
    }

    /**
     * 0 until isShouldShowVipPreview first counts an enter for this user; resetEntersCount also
     * sets it back to 0.
     */
    public static int getEntersCount(final long userId) {
        return Preferences.prefs().getInt(String.format(KEY_COUNT_ENTERS, userId), 0);
    }

    public static void resetEntersCount(final long userId) {
        Preferences.prefs().edit().putInt(String.format(KEY_COUNT_ENTERS, userId), 0).apply();
    }

    private static boolean isVipPreviewShowed(final long userId) {
        return Preferences.prefs().getBoolean(String.format(KEY_SHOW_VIP_PREVIEW, userId), false);
    }

    public static void setVipPreviewShowed(final long userId, final boolean show) {
        Preferences.prefs().edit().putBoolean(String.format(KEY_SHOW_VIP_PREVIEW, userId), show).apply();
    }

    /**
     * Each call counts one enter and saves it, so it must run once per enter. Trace: stored 4
     * gives 5, a required enter, so the shown flag is cleared and true returned; stored 5 gives 6,
     * which returns false only if setVipPreviewShowed(userId, true) was called since. The preview
     * thus shows on the 1st, 5th and every 10th enter, and keeps showing between them until marked
     * shown.
     */
    public static boolean isShouldShowVipPreview(final long userId) {
        final int entersCount = getEntersCount(userId);
        final int newEnters = entersCount + 1;

        Preferences.prefs().edit().putInt(String.format(KEY_COUNT_ENTERS, userId), newEnters).apply();

        if (isRequiredEnter(newEnters)) {
            setVipPreviewShowed(userId, false);
            return true;
        } else if (isVipPreviewShowed(userId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * E.g. 1, 5, 10, 20 and 30 match; 15 does not, since only multiples of 10 repeat after 5.
     */
    private static boolean isRequiredEnter(final int newEnters) {
        return 1 == newEnters || 5 == newEnters || newEnters % 10 == 0;
    }

    /**
     * Reads the count without incrementing it: false while it is 0 or 1, true from 2 upward.
     */
    public static boolean isShouldAdsShow(final long userId) {
        final int entersCount = getEntersCount(userId);
        if (0 == entersCount || 1 == entersCount) {
            return false;
        } else {
            return true;
        }
    }


}
