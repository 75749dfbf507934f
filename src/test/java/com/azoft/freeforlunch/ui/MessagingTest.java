/*
 * Robolectric tests of chats between two users. Each test seeds accounts and messages through the
 * server API, signs one user in, then drives either the chats list inside MainActivity or a
 * LunchChatActivity built directly, and checks both what the screen shows and what the server
 * reports. The helpers id, write, messages and chats talk to the server; chatsScreen opens the
 * list from the drawer, conversation opens a chat with event id 0 and waits for its first
 * messages, and shown counts the adapter items of a conversation.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.data.ServerChat;
import com.azoft.freeforlunch.server.data.ServerMessage;
import com.azoft.freeforlunch.server.requests.CreateMessageRequest;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.ShowPreviewAttachedPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J32 my chats, J33 deleting a chat and blocking its partner by swiping, J34 reading a
 * conversation, J35 sending a text, J36 sending a photo, J37 deleting a message: two users.
 */
public class MessagingTest extends AppTest {

    private static long id(final String token) throws Exception {
        return ServerConnector.getApi().getProfile(token).getId();
    }

    private static void write(final String from, final long to, final String text) throws Exception {
        // The message is sent with the sender's token, addressed to the receiver's user id.
        ServerConnector.getApi().createMessage(0, new CreateMessageRequest(to, text, null), from);
    }

    private static List<ServerMessage> messages(final String token, final long with) {
        try {
            // Reads the server's messages between the token's user and the user with; the order is
            // newest first, as the send test shows.
            return ServerConnector.getApi().findMessage(0, 100, 0, with, false, token).getMessages();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked so this can be called inside the lambdas
            // passed to TestBackend.await; chats does the same.
            throw new IllegalStateException(e);
        }
    }

    private static List<ServerChat> chats(final String token) {
        try {
            return ServerConnector.getApi().getChats(token).getServerChats();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainActivity chatsScreen(final MainActivity main) {
        TestBackend.openMenuItem(main, R.id.drawer_chats);
        TestBackend.await(() -> main.findViewById(R.id.rv_chats) != null);
        return main;
    }

    private static LunchChatActivity conversation(final long with) {
        final LunchChatActivity chat = Robolectric.buildActivity(LunchChatActivity.class,
                LunchChatActivity.getLunchActivityIntent(RuntimeEnvironment.getApplication(), 0, with)).setup().get();
        // Waits for at least one message to be shown, so each test writes a message before opening
        // a conversation.
        TestBackend.await(() -> ((RecyclerView) chat.findViewById(R.id.rv_messages_id)).getAdapter().getItemCount() > 0);
        return chat;
    }

    private static int shown(final Activity chat) {
        // Counts adapter items, which includes rows that are not laid out on screen.
        return ((RecyclerView) chat.findViewById(R.id.rv_messages_id)).getAdapter().getItemCount();
    }

    @Test
    public void j32ChatsListedWithTheirLastMessageAndOpened() throws Exception {
        final String partner = TestBackend.account("+79003203201", "Cleo", "FEMALE");
        final long me = TestBackend.signIn("+79003203202", "Dax").getId();
        // Before any message exists, the chats screen shows its empty placeholder.
        final MainActivity empty = chatsScreen(TestBackend.launch());
        TestBackend.await(() -> empty.findViewById(R.id.c_empty_list).isShown());

        write(partner, me, "Lunch at one?");
        // The screen is launched again after the message, so the list is loaded fresh.
        final MainActivity main = chatsScreen(TestBackend.launch());
        final RecyclerView list = main.findViewById(R.id.rv_chats);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        final View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cleo", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Lunch at one?", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        // One unread message from the partner is shown as the count "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        // The partner has no avatar, so the row shows the default circular drawable.
        assertEquals(R.drawable.ic_ava_circle_default,
                shadowOf(((ImageView) row.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId());

        row.performClick();
        final Intent chat = TestBackend.nextScreen(main);
        assertEquals(LunchChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the partner's user id, resolved from the partner's token.
        assertEquals(id(partner), chat.getLongExtra(LunchChatActivity.DATA_TO_USER_ID, 0));
    }

    @Test
    public void j33ChatDeletedAndPartnerBlockedBySwipingAndACancelKeepsTheRow() throws Exception {
        final String first = TestBackend.account("+79003303301", "Eli", "MALE");
        final String second = TestBackend.account("+79003303302", "Fin", "MALE");
        final String me = TestBackend.signIn("+79003303303", "Gia").getToken();
        write(first, id(me), "One");
        // Fin writes last, so Fin's chat is the newest and sits at position 0.
        write(second, id(me), "Two");
        final ActivityController<MainActivity> screen = TestBackend.launchMain();
        final RecyclerView list = chatsScreen(screen.get()).findViewById(R.id.rv_chats);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);

        // The newest chat comes first: Fin's. A swipe to the end asks to delete it; cancelling keeps it.
        TestBackend.swipe(list, 0, true);
        // The reject button cancels the deletion, so both the list and the server still hold two
        // chats.
        TestBackend.dialogWith(R.id.b_reject).findViewById(R.id.b_reject).performClick();
        TestBackend.await(() -> true);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, chats(me).size());

        TestBackend.swipe(list, 0, true);
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        // Waits for the server to drop the chat first, then for the list to follow.
        TestBackend.await(() -> chats(me).size() == 1);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);

        // A swipe to the start blocks Eli, also when the screen is made again while it asks.
        TestBackend.swipe(list, 0, false);
        // The block dialog is shown before the screen is recreated, so the test can check that it
        // still works afterwards.
        TestBackend.dialogWith(R.id.b_accept);
        screen.recreate();
        // The recreated activity has a new list view, so the old reference is no longer used.
        final RecyclerView again = screen.get().findViewById(R.id.rv_chats);
        // The confirmation dialog is found again after recreation, and accepting it blocks Eli.
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> again.getAdapter().getItemCount() == 0);
        // Eli is the first entry of the black list, and the chat with him is gone from the server
        // too.
        assertEquals(id(first), ServerConnector.getApi().getBlackList(me).getBlackUsers().get(0).getId());
        assertEquals(0, chats(me).size());
    }

    @Test
    public void j34ConversationPagedBackAndUpdatedLive() throws Exception {
        final String partner = TestBackend.account("+79003403401", "Hal", "MALE");
        final long me = TestBackend.signIn("+79003403402", "Ivy").getId();
        // 25 messages are seeded, which is more than the first page of 20.
        for (int i = 1; i <= 25; i++) {
            write(partner, me, "Message " + i);
        }
        final LunchChatActivity chat = conversation(id(partner));
        final RecyclerView list = chat.findViewById(R.id.rv_messages_id);
        assertEquals(20, shown(chat));
        assertEquals("Hal", ((TextView) chat.findViewById(R.id.tv_actionbar_title)).getText().toString());

        // Scrolling up to the oldest message shown asks for the page before it.
        list.scrollToPosition(19);
        TestBackend.await(() -> shown(chat) == 25);
        // Once all 25 are loaded, scrolling to the oldest asks for nothing more, so the count
        // stays at 25.
        list.scrollToPosition(24);
        TestBackend.await(() -> true);
        assertEquals(25, shown(chat));

        // A push about a new message reaches the open conversation.
        write(partner, me, "Are you there?");
        // The broadcast is sent synchronously with event id 0 and the partner's id, matching the
        // open conversation, which then shows the 26th message.
        LocalBroadcastManager.getInstance(chat).sendBroadcastSync(new Intent("PushHandler.INTENT_FILTER_LUNCH_CHAT")
                .putExtra(LunchChatActivity.DATA_EVENT_ID, 0L).putExtra(LunchChatActivity.DATA_TO_USER_ID, id(partner)));
        TestBackend.await(() -> shown(chat) == 26);
    }

    @Test
    public void j35TextSentAndReadByThePartnerButBlankTextRefused() throws Exception {
        final String partner = TestBackend.account("+79003503501", "Jon", "MALE");
        final long me = TestBackend.signIn("+79003503502", "Kia").getId();
        write(partner, me, "Hi");
        final LunchChatActivity chat = conversation(id(partner));
        final EditText text = chat.findViewById(R.id.et_message_id);

        // Text of spaces only is refused with a toast, and nothing is sent.
        text.setText("   ");
        chat.findViewById(R.id.iv_send_id).performClick();
        assertEquals(chat.getString(R.string.text_please_input_text), ShadowToast.getTextOfLatestToast());

        text.setText("Hello, Jon");
        chat.findViewById(R.id.iv_send_id).performClick();
        // The input field is cleared once a message is sent.
        assertEquals(0, text.length());
        // Two messages: the partner's "Hi" and the one just sent.
        TestBackend.await(() -> shown(chat) == 2);
        // The partner sees the new text first in the conversation and as the last message of the
        // chat.
        assertEquals("Hello, Jon", messages(partner, me).get(0).getMessageText());
        assertEquals("Hello, Jon", chats(partner).get(0).getLastMessage());
    }

    @Test
    public void j36PhotoWithACaptionSent() throws Exception {
        final String partner = TestBackend.account("+79003603601", "Lou", "MALE");
        final long me = TestBackend.signIn("+79003603602", "Mae").getId();
        write(partner, me, "Show me the place");
        final LunchChatActivity chat = conversation(id(partner));

        chat.findViewById(R.id.iv_attach_id).performClick();
        // Picking a photo makes the chat start the preview screen for a result.
        TestBackend.pickFromGallery(chat);

        TestBackend.await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        final Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        final ShowPreviewAttachedPhotoActivity previewScreen = Robolectric.buildActivity(ShowPreviewAttachedPhotoActivity.class, preview).setup().get();
        ((EditText) previewScreen.findViewById(R.id.et_message_id)).setText("Here it is");
        previewScreen.findViewById(R.id.iv_send_id).performClick();
        // The preview screen's result is handed back to the chat by hand, since that screen was
        // built separately from the chat.
        shadowOf(chat).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());

        TestBackend.await(() -> shown(chat) == 2);
        final ServerMessage sent = messages(partner, me).get(0);
        assertEquals("Here it is", sent.getMessageText());
        // The sent message carries a server file as well as the caption.
        assertNotNull(sent.getServerFile());
        final RecyclerView list = chat.findViewById(R.id.rv_messages_id);
        // Waits until some row shows the own-photo view.
        TestBackend.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.iv_photo_me).isShown()) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void j37MessageDeletedAfterALongPress() throws Exception {
        final String partner = TestBackend.account("+79003703701", "Ned", "MALE");
        final String me = TestBackend.signIn("+79003703702", "Ola").getToken();
        write(partner, id(me), "Keep this");
        write(partner, id(me), "Delete this");
        final LunchChatActivity chat = conversation(id(partner));
        final RecyclerView list = chat.findViewById(R.id.rv_messages_id);
        // The newest message, "Delete this", is at position 0, and a long press on it offers
        // deletion.
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> shown(chat) == 1);
        // From the signed-in user's side, only the older message remains on the server.
        assertEquals("Keep this", messages(me, id(partner)).get(0).getMessageText());
        assertEquals(1, messages(me, id(partner)).size());
    }
}
