/*
 * Handles account and sign-in tasks as asynchronous event handlers. Each method bound by
 * Events.AsyncMethod to an event id reads its input from the event's data, makes one blocking call
 * through ServerConnector.getApi(), and turns the server response into its return value with
 * DataConverterHelper. Phone verification takes two calls: one sends a phone with a locale, and a
 * second sends the phone with a code and yields an auth result; changing the phone repeats that
 * pair under the user's token. Some tasks share state through UserPreferences, which holds the
 * saved profile, its verify flag and the auth token read by the Twitter and VK sign-ins. No
 * exception is caught here, so a failed request leaves the method by throwing.
 */
package com.azoft.freeforlunch.server;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.AuthFbEvent;
import com.azoft.freeforlunch.events.SendCodeEvent;
import com.azoft.freeforlunch.server.requests.AuthFbRequest;
import com.azoft.freeforlunch.server.requests.AuthTwRequest;
import com.azoft.freeforlunch.server.requests.AuthVkRequest;
import com.azoft.freeforlunch.server.requests.ChangePhoneRequest;
import com.azoft.freeforlunch.server.requests.ChangePhoneSendCodeRequest;
import com.azoft.freeforlunch.server.requests.GetCodeRequest;
import com.azoft.freeforlunch.server.requests.SendCodeRequest;
import com.azoft.freeforlunch.server.responses.AuthBaseResponse;
import com.azoft.freeforlunch.server.responses.BaseResponse;
import com.azoft.freeforlunch.server.responses.ProfileBaseResponse;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.vk.sdk.VKAccessToken;

class AuthHelper {

    @Events.AsyncMethod(R.id.event_get_profile)
    Object runTaskGetProfile(final Event pEvent) throws Exception {
        //get params
        String params = pEvent.getData();

        //run operation
        final ProfileBaseResponse profile = ServerConnector.getApi().getProfile(params);

        //prepare result
        final UserProfile userProfile = DataConverterHelper.convertToUserProfile(profile, params);

        // The verify flag is rewritten on every profile fetch from that profile's own validity, so
        // it follows the latest server answer.
        UserPreferences.setUserProfileVerify(userProfile.isValid());

        //return result
        return userProfile;
    }

    /**
     * First step of phone verification: the phone and locale go to postPhoneNumber in a
     * GetCodeRequest, and the answer is only converted as a base result.
     */
    @Events.AsyncMethod(R.id.event_request_code)
    Object runTaskRequestCode(final Event pEvent) throws Exception {
        //get params
        final SendCodeEvent sendCodeEvent = pEvent.getData();

        //run operation
        final BaseResponse response = ServerConnector.getApi()
                .postPhoneNumber(new GetCodeRequest(sendCodeEvent.getPhone(), sendCodeEvent.getLocale()));

        //prepare and return result
        return DataConverterHelper.convertToBaseResult(response);
    }

    /**
     * Second step on the same postPhoneNumber call, but with a SendCodeRequest carrying the phone
     * and code; the answer is read as AuthBaseResponse and converted as an auth result, unlike the
     * base result of runTaskRequestCode.
     */
    @Events.AsyncMethod(R.id.event_send_code)
    Object runTaskSendCode(final Event pEvent) throws Exception {
        //get params
        final SendCodeEvent sendCodeEvent = pEvent.getData();

        //run operation
        final AuthBaseResponse profile = ServerConnector.getApi()
                .postPhoneNumber(new SendCodeRequest(sendCodeEvent.getPhone(), sendCodeEvent.getCode()));

        //prepare and return result
        return DataConverterHelper.convertToAuthResult(profile);
    }

    /**
     * Mirrors runTaskRequestCode for an existing account: the user token from the event authorises
     * the call, and phone and locale go in a ChangePhoneRequest.
     */
    @Events.AsyncMethod(R.id.event_change_phone)
    Object runTaskChangePhone(final Event pEvent) throws Exception {
        //get params
        final SendCodeEvent sendCodeEvent = pEvent.getData();

        //run operation
        final BaseResponse response = ServerConnector.getApi()
                .changePhoneNumber(sendCodeEvent.getUserToken(), new ChangePhoneRequest(sendCodeEvent.getPhone(), sendCodeEvent.getLocale()));

        //prepare and return result
        return DataConverterHelper.convertToBaseResult(response);
    }

    /**
     * Completes the phone change with the phone and code under the same token, returning an auth
     * result like runTaskSendCode.
     */
    @Events.AsyncMethod(R.id.event_change_phone_send_code)
    Object runTaskChangePhoneSendCode(final Event pEvent) throws Exception {
        //get params
        final SendCodeEvent sendCodeEvent = pEvent.getData();

        //run operation
        final AuthBaseResponse profile = ServerConnector.getApi()
                .changePhoneNumber(
                        sendCodeEvent.getUserToken(),
                        new ChangePhoneSendCodeRequest(sendCodeEvent.getPhone(), sendCodeEvent.getCode())
                );

        //prepare and return result
        return DataConverterHelper.convertToAuthResult(profile);
    }

    @Events.AsyncMethod(R.id.event_unlink_profile)
    Object runTaskUnlinkProfile(final Event pEvent) throws Exception {
        //get params
        String params = pEvent.getData();

        //run operation
        UserProfile profile = UserPreferences.getUserProfile();
        // Stays null when the event string matches none of the three names, ignoring case; then no
        // server call is made, the profile is saved unchanged, and convertToBaseResult receives
        // null.
        BaseResponse response = null;
        // The profile comes from preferences and must be present, since its token authorises the
        // delete call.
        if ("Facebook".equalsIgnoreCase(params)) {
            response = ServerConnector.getApi().deleteProfileFB(profile.getToken());
        } else if ("Vkontakte".equalsIgnoreCase(params)) {
            response = ServerConnector.getApi().deleteProfileVK(profile.getToken());
        } else if ("Twitter".equalsIgnoreCase(params)) {
            response = ServerConnector.getApi().deleteProfileTW(profile.getToken());
        }

        // The matching link is cleared only when the server reports success; on failure the saved
        // profile keeps its link.
        if (null != response && response.isSuccess()) {
            //update user prefernces if response is success
            if ("Facebook".equalsIgnoreCase(params)) {
                profile.setFbLink(null);
            } else if ("Vkontakte".equalsIgnoreCase(params)) {
                profile.setVkLink(null);
            } else if ("Twitter".equalsIgnoreCase(params)) {
                profile.setTwLink(null);
            }
        }

        //prepare and return result
        UserPreferences.saveUserProfile(profile);
        // The profile is saved whether or not a link was cleared, and the possibly null response
        // is converted as is.
        return DataConverterHelper.convertToBaseResult(response);
    }

    /**
     * Removes the whole account named by the event's string; unlike runTaskUnlinkProfile it leaves
     * UserPreferences untouched.
     */
    @Events.AsyncMethod(R.id.h_task_delete_profile)
    Object runTaskDeleteProfile(final Event pEvent) throws Exception {
        //get params
        String params = pEvent.getData();

        //run operation
        final BaseResponse response = ServerConnector.getApi().deleteProfile(params);

        //prepare and return result
        return DataConverterHelper.convertToBaseResult(response);
    }

    /**
     * The logout answer is not read and null is returned whatever the server says; only a thrown
     * exception signals failure.
     */
    @Events.AsyncMethod(R.id.event_logout)
    Object runTaskLogout(final Event pEvent) throws Exception {
        //get params
        String params = pEvent.getData();

        //run operation
        ServerConnector.getApi().logout(params);

        //return result
        return null;
    }

    /**
     * The Facebook token and profile id from the event go in the request body, with the app's user
     * token as first argument.
     */
    @Events.AsyncMethod(R.id.event_auth_by_fb)
    Object runTaskAuthByFb(final Event pEvent) throws Exception {
        //get params
        final AuthFbEvent authFbEvent = pEvent.getData();

        //run operation
        final AuthBaseResponse profile =
                ServerConnector.getApi().authByFacebook(authFbEvent.getUserToken(), new AuthFbRequest(authFbEvent.getFbToken(), authFbEvent.getProfileId()));

        //prepare and return result
        return DataConverterHelper.convertToAuthResult(profile);
    }

    /**
     * Credentials come from the Twitter SDK's active session, not from the event data, so a
     * session must be active before this event is posted; token and secret are read from its
     * TwitterAuthToken and the id is sent as a string.
     */
    @Events.AsyncMethod(R.id.event_auth_by_tw)
    Object runTaskAuthByTw(final Event pEvent) throws Exception {
        //get active session
        final TwitterSession twitterSession = (TwitterSession) Twitter.getSessionManager().getActiveSession();

        // The app's own auth token from preferences is the first argument, where other sign-ins
        // take a user token from the event.
        final String twAccessToken = UserPreferences.getAuthToken();

        //run operation
        final AuthBaseResponse profile = ServerConnector.getApi().authByTwitter(
                twAccessToken,
                new AuthTwRequest(
                        ((TwitterAuthToken) twitterSession.getAuthToken()).token,
                        String.valueOf(twitterSession.getId()),
                        ((TwitterAuthToken) twitterSession.getAuthToken()).secret
                )
        );

        //prepare and return result
        return DataConverterHelper.convertToAuthResult(profile);
    }

    /**
     * The VK token arrives as event data and its accessToken and userId fields form the request,
     * while the app token again comes from preferences.
     */
    @Events.AsyncMethod(R.id.event_auth_by_vk)
    Object runTaskAuthByVk(final Event pEvent) throws Exception {
        //get params
        final VKAccessToken tokenKey = pEvent.getData();
        final String vkAccessToken = UserPreferences.getAuthToken();

        //run operation
        final AuthBaseResponse profile = ServerConnector.getApi().authByVkontakte(vkAccessToken, new AuthVkRequest(tokenKey.accessToken, tokenKey.userId));

        //prepare and return result
        return DataConverterHelper.convertToAuthResult(profile);
    }
}
