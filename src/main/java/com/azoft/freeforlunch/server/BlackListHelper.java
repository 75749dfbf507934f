/*
 * Blocks and unblocks users through the server API as event handlers. The list fetch sends the
 * event's string and converts the server's blocked users. Add and remove take a
 * OneParameterEvent<Long> whose token and user id go to the server. Both then return that id so
 * the caller learns which entry changed.
 */
package com.azoft.freeforlunch.server;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.OneParameterEvent;
import com.azoft.freeforlunch.server.responses.GetBlackListResponse;

public class BlackListHelper {

    @Events.AsyncMethod(R.id.event_get_black_list)
    Object runTaskGetBlackList(final Event pEvent) throws Exception {
        //get params
        String params = pEvent.getData();

        //run operation
        final GetBlackListResponse blackList = ServerConnector.getApi().getBlackList(params);

        //prepare and return result
        return DataConverterHelper.convertToBlackListUsers(blackList.getBlackUsers());
    }

    /**
     * The server's answer is not read, and the third argument is always an empty string; the id is
     * returned only if the call does not throw.
     */
    @Events.AsyncMethod(R.id.event_add_to_black_list)
    Object runTaskAddToBlackList(final Event pEvent) throws Exception {
        //get params
        OneParameterEvent<Long> params = pEvent.getData();

        //run operation
        ServerConnector.getApi().addToBlackList(params.getUserToken(), params.getParameterId(), "");

        //prepare and return result
        return params.getParameterId();
    }

    /**
     * Same shape as adding: the returned id lets the caller drop the user from its own list.
     */
    @Events.AsyncMethod(R.id.event_remove_from_black_list)
    Object runTaskRemoveFromBlackList(final Event pEvent) throws Exception {
        //get params
        OneParameterEvent<Long> params = pEvent.getData();

        //run operation
        ServerConnector.getApi().removeFromBlackList(params.getUserToken(), params.getParameterId());

        //prepare and return result
        return params.getParameterId();
    }
}
