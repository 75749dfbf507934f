/*
 * Handles gift events in the background: each method is tagged with an event id through
 * Events.AsyncMethod, casts the event's data to the payload it expects, calls the API from
 * ServerConnector and returns a value for the event. Any failure in the cast or the server call
 * propagates as an exception, since every method declares throws Exception.
 */
package com.azoft.freeforlunch.server;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.GiftActionEvent;
import com.azoft.freeforlunch.events.SendGiftEvent;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.requests.GetGiftsListRequest;
import com.azoft.freeforlunch.server.requests.ReadGiftRequest;
import com.azoft.freeforlunch.server.responses.GetGiftsListResponse;

public class GiftsHelper {

	@Events.AsyncMethod(R.id.event_get_gifts_list)
	Object runTaskGetGiftsList(final Event event) throws Exception {
		final String token = (String) event.getData();
		final GetGiftsListResponse response = ServerConnector.getApi().getGiftsList(token, new GetGiftsListRequest());
		return DataConverterHelper.convertToGiftsGroups(response.getServerGiftGroups());
	}

	@Events.AsyncMethod(R.id.event_verify_gift_and_send_it)
	Object runTaskVerifyGiftAndSendIt(final Event event) throws Exception {
		final SendGiftEvent sendGiftEvent = (SendGiftEvent) event.getData();
		// This runs before sendGift, so any change it makes to the purchase request is part of
		// what gets sent.
		PurchaseManager.getInstance().handleOrderIdField(sendGiftEvent.getGiftPurchaseRequest());
		ServerConnector.getApi().sendGift(sendGiftEvent.getUserToken(), sendGiftEvent.getGiftPurchaseRequest());
		// Returns the purchase request that was sent, not the server's response.
		return sendGiftEvent.getGiftPurchaseRequest();
	}

	@Events.AsyncMethod(R.id.event_gift_remove)
	Object runTaskGiftRemove(final Event event) throws Exception {
		final GiftActionEvent giftActionEvent = (GiftActionEvent) event.getData();
		ServerConnector.getApi().removeGift(giftActionEvent.getUserToken(), giftActionEvent.getGift().getId());
		// Returns the gift from the event rather than a server response, so the receiver knows
		// which gift was acted on.
		return giftActionEvent.getGift();
	}

	@Events.AsyncMethod(R.id.event_gift_read)
	Object runTaskGiftRead(final Event event) throws Exception {
		final GiftActionEvent giftActionEvent = (GiftActionEvent) event.getData();
		ServerConnector.getApi().readGift(giftActionEvent.getUserToken(), new ReadGiftRequest(giftActionEvent.getGift().getId()));
		return giftActionEvent.getGift();
	}

}
