/*
 * Wraps a failed Retrofit call together with the server's parsed error body, and turns the body's
 * error code into the exception message. The constructor picks that message once through
 * findMessageFromErrorCode. That method uses a localized string when ERROR_MESSAGES maps the code
 * to a resource, and otherwise the text the server sent. The raw error, the body and the code stay
 * available, and the is... helpers let callers branch on particular codes.
 */
package com.azoft.freeforlunch.server.exceptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.server.responses.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class InternalServerException extends Exception {

    private static final long serialVersionUID = -2955678034865922352L;

    /**
     * Maps server error codes to string resource ids. A code mapped to null and a code not listed
     * at all behave the same, because get returns null for both and the server's own message is
     * used.
     */
    @NonNull
    private static final Map<Integer, Integer> ERROR_MESSAGES = new HashMap<Integer, Integer>();
    static {
        ERROR_MESSAGES.put(4, null);
        ERROR_MESSAGES.put(7, R.string.error_create_place);
        ERROR_MESSAGES.put(6, R.string.error_exist_event);
        ERROR_MESSAGES.put(403, null);
        ERROR_MESSAGES.put(3, null);
        ERROR_MESSAGES.put(20, null);
        ERROR_MESSAGES.put(400, null);
        ERROR_MESSAGES.put(401, null);
        ERROR_MESSAGES.put(2, null);
        ERROR_MESSAGES.put(1, null);
        ERROR_MESSAGES.put(21, null);
        ERROR_MESSAGES.put(500, null);
        ERROR_MESSAGES.put(23, R.string.error_start_date_lunch);
        ERROR_MESSAGES.put(22, R.string.error_duplicate_join_request);
        ERROR_MESSAGES.put(24, R.string.error_dublicate_private_invitation);
        ERROR_MESSAGES.put(25, R.string.error_same_msisdn);
        ERROR_MESSAGES.put(26, R.string.error_same_msisdn_use_in_system);
        ERROR_MESSAGES.put(404, R.string.error_object_deleted);
        ERROR_MESSAGES.put(8, R.string.error_friend_request_not_found);
        ERROR_MESSAGES.put(9, R.string.error_request_to_friends_already_sent);
        ERROR_MESSAGES.put(29, R.string.error_user_can_not_invited);
        ERROR_MESSAGES.put(13, R.string.error_user_was_blocked);
    }

    @NonNull
    private final RetrofitError mRetrofitError;
    @Nullable
    private final BaseResponse mBaseResponse;
    @Nullable
    private final Integer mErrorCode;

    public InternalServerException(@NonNull final RetrofitError retrofitError, @NonNull final Context context,
                                   @Nullable final BaseResponse baseResponse) {
        // The message comes from a static helper because the super call must come first. The
        // exception's cause is the RetrofitError's cause, while the RetrofitError itself is kept
        // in mRetrofitError.
        super(findMessageFromErrorCode(context, baseResponse), retrofitError.getCause());
        mRetrofitError = retrofitError;
        mBaseResponse = baseResponse;
        // A null body means no code, which makes every is... check return false.
        mErrorCode = baseResponse == null ? null : baseResponse.getErrorCode();
    }

    @NonNull
    public RetrofitError getRetrofitError() {
        return mRetrofitError;
    }

    @Nullable
    public BaseResponse getBaseResponse() {
        return mBaseResponse;
    }

    @Nullable
    public Integer getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    private static String findMessageFromErrorCode(final Context context, @Nullable final BaseResponse baseResponse) {
        if (baseResponse == null) {
            return null;
        } else {
            // Example: code 7 finds R.string.error_create_place and returns its localized text,
            // while code 4 finds null and returns baseResponse.getMessage().
            final Integer tempErrorCode = ERROR_MESSAGES.get(baseResponse.getErrorCode());
            if (tempErrorCode == null) {
                return baseResponse.getMessage();
            } else {
                return context.getString(tempErrorCode);
            }
        }
    }

    public boolean isAuthTokenExpired() {
        // The null check comes first because comparing an int with a null Integer would unbox it
        // and throw; the result is true only for codes 401 and 2.
        return mErrorCode != null && (401 == mErrorCode || 2 == mErrorCode);
    }

    public boolean isObjectDeleted() {
        return mErrorCode != null && 404 == mErrorCode;
    }

    public boolean isUserWasBlocked() {
        return mErrorCode != null && 11 == mErrorCode;
    }
}
