/*
 * Connects app events to the friends endpoints and to the device contact list: each method is
 * registered under an event id through @Events.AsyncMethod, casts the Event's getData() payload to
 * the type it expects and calls the generated Free4LunchApi obtained from
 * ServerConnector.getApi(). The returned Object is the task's result; several methods return an id
 * or list position taken from the payload instead of data from the server reply. The only state
 * kept is the Context used to reach the ContentResolver.
 */
package com.azoft.freeforlunch.server;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.FindFriendsEvent;
import com.azoft.freeforlunch.events.FriendRequestEvent;
import com.azoft.freeforlunch.events.RemovingFriendEvent;
import com.azoft.freeforlunch.events.StatusChangeEvent;
import com.azoft.freeforlunch.server.requests.FindFriendRequest;
import com.azoft.freeforlunch.server.requests.StatusFriendRequest;
import com.azoft.freeforlunch.server.responses.FriendRequestResponse;
import com.azoft.freeforlunch.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

class FriendsHelper {

    private Context mContext;

    FriendsHelper(Context context) {
        this.mContext = context;
    }

    @Events.AsyncMethod(R.id.event_get_contacts)
    Object runTaskGetContacts(Event event) throws Exception {
        // Every contact row is read, and each contact flagged as having a phone number gets a
        // second query for its phone rows; each non-empty number is added after
        // GeneralUtils.getOnlyPhoneNumber, a number shared by two contacts is added twice, and
        // with no contacts the list comes back empty.
        final List<String> contacts = new ArrayList<>();
        final ContentResolver cr = mContext.getContentResolver();
        Cursor cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                // The flag arrives as a string and is parsed, so "1" passes the greater-than-zero
                // test while "0" skips the contact without running the per-contact phone query.
                int hasPhoneNumber = Integer.parseInt(cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    // Collect all phone numbers of this contact
                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            contacts.add(GeneralUtils.getOnlyPhoneNumber(phoneNumber));
                        }
                    }
                    // The per-contact phone cursor is closed before moving on, so only one of
                    // these is open at a time across the loop.
                    phones.close();
                }
            }
        }
        cur.close();
        return contacts;
    }

    @Events.AsyncMethod(R.id.event_friend_request)
    Object runTaskFriendRequest(Event event) throws Exception{
        // The server status is converted through DataConverterHelper.convertToFriendStatus,
        // whereas runTaskCreateFriendRequest below makes the identical call but ignores the reply
        // and returns the list position from the event.
        FriendRequestEvent friendRequestEvent = (FriendRequestEvent) event.getData();
        // An empty string fills emptyBody because the friend id in the path is all this POST
        // needs.
        final FriendRequestResponse friendRequestResponse = ServerConnector.getApi()
                .createFriendRequest(friendRequestEvent.getFriendId(), friendRequestEvent.getUserToken(), "");
        return DataConverterHelper.convertToFriendStatus(friendRequestResponse.getStatus());
    }

    @Events.AsyncMethod(R.id.event_create_friend_request)
    Object runTaskCreateFriendRequest(Event event) throws Exception{
        FriendRequestEvent friendRequestEvent = (FriendRequestEvent) event.getData();
        ServerConnector.getApi()
                .createFriendRequest(friendRequestEvent.getFriendId(), friendRequestEvent.getUserToken(), "");
        return friendRequestEvent.getPosition();
    }

    @Events.AsyncMethod(R.id.event_delete_friend_request)
    Object runTaskDeleteFriendRequest(Event event) throws Exception{
        FriendRequestEvent deleteFriendRequestEvent = (FriendRequestEvent) event.getData();
        // Withdrawal is addressed by the friend's id, not by a request id, matching the path used
        // to create the request.
        ServerConnector.getApi().deleteRequest(deleteFriendRequestEvent.getFriendId(), deleteFriendRequestEvent.getUserToken());
        return deleteFriendRequestEvent.getPosition();
    }

    @Events.AsyncMethod(R.id.event_find_friend)
    Object runTaskFindFriend(Event event) throws Exception{
        FindFriendsEvent findFriendsEvent = (FindFriendsEvent) event.getData();
        FindFriendRequest findFriendRequest = new FindFriendRequest(findFriendsEvent.getContacts());
        return DataConverterHelper.convertToFindFriends(
                ServerConnector.getApi().findFriends(findFriendRequest, findFriendsEvent.getUserToken()));
    }

    @Events.AsyncMethod(R.id.event_accept_request)
    Object runTaskAcceptFriend(Event event) throws Exception{
        StatusChangeEvent changeEvent = (StatusChangeEvent) event.getData();
        // Accept and reject differ only in this status constant; both address the request by
        // getRequestId() yet return getFriendId().
        StatusFriendRequest statusFriendRequest = new StatusFriendRequest(StatusFriendRequest.StatusRequest.ACCEPTED);
        ServerConnector.getApi().statusFriendRequest(changeEvent.getRequestId(), statusFriendRequest, changeEvent.getUserToken());
        return changeEvent.getFriendId();
    }

    @Events.AsyncMethod(R.id.event_reject_request)
    Object runTaskRejectFriend(Event event) throws Exception{
        StatusChangeEvent changeEvent = (StatusChangeEvent) event.getData();
        StatusFriendRequest statusFriendRequest = new StatusFriendRequest(StatusFriendRequest.StatusRequest.REJECTED);
        ServerConnector.getApi().statusFriendRequest(changeEvent.getRequestId(), statusFriendRequest, changeEvent.getUserToken());
        return changeEvent.getFriendId();
    }

    @Events.AsyncMethod(R.id.event_delete_fiend)
    Object runTaskRemovingFriend(Event event) throws Exception{
        RemovingFriendEvent removingFriendEvent = (RemovingFriendEvent) event.getData();
        ServerConnector.getApi().deleteFriend(removingFriendEvent.getFriendId(), removingFriendEvent.getUserToken());
        return removingFriendEvent.getFriendId();
    }

    @Events.AsyncMethod(R.id.event_get_friends)
    Object runTaskGetFriend(Event event) throws Exception {
        // Here the event payload is the token string itself rather than an event object, hence the
        // direct cast to String.
        return DataConverterHelper.convertToFriendsResult(
                ServerConnector.getApi().getFriends((String) event.getData()));
    }
}
