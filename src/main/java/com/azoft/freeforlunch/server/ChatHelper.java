/*
 * Chat and message tasks run as event handlers that call the server API and convert the answers
 * with DataConverterHelper. Message history is fetched in pages by limit and offset, and the
 * result is flagged once a page looks like the last one. A message with a photo takes two
 * requests: the scaled photo is uploaded first and the returned file id is put into the message
 * request. Without a photo only one request is made, with a null file id.
 */
package com.azoft.freeforlunch.server;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.HistoryMessageResult;
import com.azoft.freeforlunch.events.CreateMessageEvent;
import com.azoft.freeforlunch.events.DeleteMessageEvent;
import com.azoft.freeforlunch.events.HistoryMessageEvent;
import com.azoft.freeforlunch.events.OneParameterEvent;
import com.azoft.freeforlunch.server.requests.CreateMessageRequest;
import com.azoft.freeforlunch.server.responses.CreateMessageResponse;
import com.azoft.freeforlunch.server.responses.GetChatsResponse;
import com.azoft.freeforlunch.server.responses.HistoryMessagesResponse;
import com.azoft.freeforlunch.server.responses.UploadPhotoResponse;
import com.azoft.freeforlunch.utils.ImageUtils;

public class ChatHelper {

    @Events.AsyncMethod(R.id.event_get_chats)
    Object runTaskGetChats(final Event pEvent) throws Exception {
        //get params
        String params = pEvent.getData();

        //run operation
        final GetChatsResponse events = ServerConnector.getApi().getChats(params);

        //prepare and return result
        return DataConverterHelper.convertToChats(events.getServerChats());
    }

    @Events.AsyncMethod(R.id.event_delete_message)
    Object runTaskDeleteMessage(final Event pEvent) throws Exception {
        // The message id is returned after the delete so the caller can remove that message from
        // its own list.
        final DeleteMessageEvent eventData = pEvent.getData();

        //run operation
        ServerConnector.getApi().deleteMessage(eventData.getMessageId(), eventData.getUserToken());

        //return result
        return eventData.getMessageId();
    }

    @Events.AsyncMethod(R.id.event_find_messages)
    Object runTaskFindMessage(final Event pEvent) throws Exception {
        final HistoryMessageEvent eventData = pEvent.getData();

        //run operation
        final HistoryMessagesResponse historyMessages = ServerConnector.getApi().findMessage(eventData.getEventId(), eventData.getLimit(), eventData.getOffset(),
                eventData.getUserId(), eventData.isOnlyNew(), eventData.getUserToken());

        //prepare and return result
        final HistoryMessageResult historyMessageResult = DataConverterHelper.convertToHistoryMessageResult(historyMessages);
        // A full-history page with fewer than 20 messages is taken as the end: 15 messages set
        // mLoadingMoreNotExist, while 20 leave it unset, so a further page is asked for. The 20 is
        // fixed and does not read eventData.getLimit(), and pages of only new messages never set
        // the flag here.
        if (!eventData.isOnlyNew() && historyMessageResult.getListMessages().size() < 20) {
            historyMessageResult.mLoadingMoreNotExist = true;
        }
        return historyMessageResult;
    }

    @Events.AsyncMethod(R.id.event_create_message)
    Object runTaskCreateMessage(final Event pEvent) throws Exception {
        final CreateMessageEvent data = pEvent.getData();

        //scale and get byte[] from photo if needed
        Long fileId = null;
        if (null != data.getAttachedPhotoPath()) {
            // The image at the attached path is scaled to a byte array by ImageUtils and wrapped
            // for upload under the same user token.
            final PhotoTypedOutput content = new PhotoTypedOutput(ImageUtils.scaleAndGetImageByteArray(data.getAttachedPhotoPath()));
            final UploadPhotoResponse fileResponse = ServerConnector.getApi().uploadMessagePhoto(content, data.getUserToken());
            // The uploaded file's id becomes the attachment in the message request built next.
            fileId = fileResponse.getServerFile().getId();
        }

        // create message by one request if photo is absent and by two requests (after uploading file, second request with message)
        final CreateMessageResponse message = ServerConnector.getApi().createMessage(
                data.getEventId(),
                new CreateMessageRequest(
                        data.getToUserId(),
                        data.getMessageText(),
                        fileId
                ),
                data.getUserToken()
        );

        //prepare and return result
        return DataConverterHelper.convertToMessage(message.getServerMessage());
    }

    /**
     * Returns the raw removeChat response, with no DataConverterHelper step as the other tasks
     * use.
     */
    @Events.AsyncMethod(R.id.event_remove_chat)
    Object runTaskDeleteChat(final Event pEvent) throws Exception {
        //get params
        final OneParameterEvent<Long> eventData = pEvent.getData();

        //run operation and return result
        return ServerConnector.getApi().removeChat(eventData.getUserToken(), eventData.getParameterId());
    }
}
