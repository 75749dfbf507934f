/*
 * Drives the posts screens through the real activities under Robolectric: other accounts, made
 * directly through ServerConnector, supply the posts, and a signed-in viewer acts on them. Screens
 * open through feedScreen, or are built from the intent that TestBackend.nextScreen returns. Each
 * result is checked twice: on screen with row and shows, and on the server with feed and stored.
 * Most checks sit inside TestBackend.await polls because loading and saving finish asynchronously,
 * and every post text is distinct so a lookup by text finds one post.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.data.ServerPost;
import com.azoft.freeforlunch.server.requests.CreatePostRequest;
import com.azoft.freeforlunch.server.requests.UpdateProfileRequest;
import com.azoft.freeforlunch.ui.activities.CommentsActivity;
import com.azoft.freeforlunch.ui.activities.CreatePostActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * J38 the feed, J39 the feed of a city, J40 writing a post, J41 likes, J42 deleting and
 * reporting, J43 comments, J44 deleting a comment: two users.
 */
public class PostsTest extends AppTest {

    /**
     * Creates the post under the given token and returns its text, which callers keep as the key
     * that row and stored use to find it.
     */
    private static String post(final String token, final String text) throws Exception {
        ServerConnector.getApi().createPost(token, new CreatePostRequest(text, null));
        return text;
    }

    /**
     * A null city leaves the feed unfiltered. Any failure is rethrown unchecked, so stored and the
     * await conditions can call this without a throws clause.
     */
    private static List<ServerPost> feed(final String token, final Long city) {
        try {
            return ServerConnector.getApi().findPosts(token, city, 100, null, 0).getServerPosts();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first post in the unfiltered feed whose text matches, or null when none does;
     * the deletion test uses that null to tell a post is gone.
     */
    private static ServerPost stored(final String token, final String text) {
        for (final ServerPost post : feed(token, null)) {
            if (text.equals(post.getText())) {
                return post;
            }
        }
        return null;
    }

    /**
     * Each call launches a new MainActivity and opens the posts section from the drawer. It then
     * waits until the list exists and holds at least one item, so callers never inspect a feed
     * that is still empty while loading.
     */
    private static MainActivity feedScreen() {
        final MainActivity main = TestBackend.launch();
        TestBackend.openMenuItem(main, R.id.drawer_posts);
        TestBackend.await(() -> main.findViewById(R.id.rv_posts_id) != null
                && ((RecyclerView) main.findViewById(R.id.rv_posts_id)).getAdapter().getItemCount() > 0);
        return main;
    }

    /** The row of the feed showing the post's text, scrolled to. */
    private static View row(final Activity screen, final String text) {
        final RecyclerView list = screen.findViewById(R.id.rv_posts_id);
        // A one-element array lets the lambda below hand back the row it found, because a lambda
        // can only read effectively final locals.
        final View[] found = new View[1];
        TestBackend.await(() -> {
            // Only rows currently attached to the RecyclerView are searched, so the post must be
            // laid out; the poll repeats until a bound row shows the text.
            for (int i = 0; i < list.getChildCount(); i++) {
                final TextView message = list.getChildAt(i).findViewById(R.id.tv_message_id);
                if (text.equals(message.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Unlike row, this checks once and does not wait, so tests wrap it in await to see a post
     * disappear. It expects every attached row to hold a tv_message_id TextView.
     */
    private static boolean shows(final Activity screen, final String text) {
        final RecyclerView list = screen.findViewById(R.id.rv_posts_id);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_message_id)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void j38FeedLoadsTheNextPageWhenScrolledDown() throws Exception {
        // Twelve posts are two more than the first page of ten awaited below, which leaves
        // something for scrolling to load.
        final String author = TestBackend.account("+79003803801", "Pat", "MALE");
        for (int i = 1; i <= 12; i++) {
            post(author, "Feed post " + i);
        }
        TestBackend.signIn("+79003803802", "Quy");
        // The count is read from the server before the screen opens and may include posts from
        // other accounts, so the size after the second page is not fixed.
        final int total = feed(author, null).size();
        final MainActivity main = feedScreen();
        final RecyclerView list = main.findViewById(R.id.rv_posts_id);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 10);
        row(main, "Feed post 12");

        list.scrollBy(0, 20000);
        // The second page raises the count to at most 20: with a total of 12 the wait ends at 12,
        // and with a total of 35 it ends at 20.
        TestBackend.await(() -> list.getAdapter().getItemCount() == Math.min(total, 20));
    }

    @Test
    public void j39FeedNarrowedToACityKeptOnReturnAndCleared() throws Exception {
        // This author's profile is updated to city id 5 before they post, so their post is written
        // from that city.
        final String local = TestBackend.account("+79003903901", "Rio", "MALE");
        final UpdateProfileRequest barcelona = new UpdateProfileRequest();
        barcelona.setName("Rio");
        barcelona.setGender("MALE");
        barcelona.setCity(5);
        barcelona.setBirthDate(631152000000L);
        ServerConnector.getApi().updateProfile(barcelona, local);
        post(local, "Tapas tonight");
        post(TestBackend.account("+79003903903", "Tia", "FEMALE"), "Moscow soup");
        TestBackend.signIn("+79003903902", "Sol");

        final MainActivity main = feedScreen();
        main.findViewById(R.id.c_city).performClick();
        TestBackend.pickCity(main, "Barcelona");
        // Absence is awaited first because row only waits for presence; the other city's post
        // leaving shows that the filter took effect.
        TestBackend.await(() -> !shows(main, "Moscow soup"));
        row(main, "Tapas tonight");
        assertEquals("Barcelona", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());

        // The city stays chosen when the feed opens again.
        final MainActivity again = feedScreen();
        // The second MainActivity comes from a fresh launch, yet it must start with the city label
        // already set and the feed still narrowed.
        TestBackend.await(() -> "Barcelona".equals(((TextView) again.findViewById(R.id.tv_city)).getText().toString()));
        TestBackend.await(() -> !shows(again, "Moscow soup"));
        row(again, "Tapas tonight");

        // Clearing brings back the other city's post and hides the clear button itself.
        again.findViewById(R.id.b_clear_filter_id).performClick();
        row(again, "Moscow soup");
        assertFalse(again.findViewById(R.id.b_clear_filter_id).isShown());
    }

    @Test
    public void j40TextAndPhotoPostsWrittenButAnEmptyOneRefused() throws Exception {
        // The user's own post gives feedScreen's non-empty wait something to find.
        final String me = TestBackend.signIn("+79004004001", "Uri").getToken();
        post(me, "My first post");
        final MainActivity main = feedScreen();
        shadowOf(main).clickMenuItem(R.id.menu_add_id);
        // The test builds CreatePostActivity itself from the intent the main screen fired.
        final CreatePostActivity empty = Robolectric.buildActivity(CreatePostActivity.class, TestBackend.nextScreen(main)).setup().get();
        shadowOf(empty).clickMenuItem(R.id.menu_save_id);
        assertEquals(empty.getString(R.string.message_post_is_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) empty.findViewById(R.id.et_message_id)).setText("Lunch was great");
        shadowOf(empty).clickMenuItem(R.id.menu_save_id);
        // After a saved post finishes the editor, its row must appear in the main feed, which is
        // still open.
        TestBackend.await(empty::isFinishing);
        row(main, "Lunch was great");

        shadowOf(main).clickMenuItem(R.id.menu_add_id);
        final CreatePostActivity photo = Robolectric.buildActivity(CreatePostActivity.class, TestBackend.nextScreen(main)).setup().get();
        final ImageView preview = photo.findViewById(R.id.iv_photo_id);
        preview.performClick();
        TestBackend.pickFromGallery(photo);
        // The image loader hands its pictures over after a short delay on the host's clock.
        TestBackend.await(() -> {
            // Advancing the main looper inside the poll lets each check run the queued work first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return preview.getDrawable() instanceof BitmapDrawable;
        });
        assertTrue(photo.findViewById(R.id.iv_remove_id).isShown());
        // A second pick shows its own picture, not the first one kept in memory.
        final Bitmap first = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        preview.performClick();
        TestBackend.pickFromGallery(photo);
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The reference comparison keeps the wait going while the preview still shows the
            // earlier bitmap.
            return preview.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) preview.getDrawable()).getBitmap() != first;
        });
        shadowOf(photo).clickMenuItem(R.id.menu_save_id);
        TestBackend.await(photo::isFinishing);
        // Waits until the first post in this user's feed carries a server file.
        TestBackend.await(() -> feed(me, null).get(0).getServerFile() != null);
    }

    @Test
    public void j41PostLikedAndUnliked() throws Exception {
        final String author = TestBackend.account("+79004104101", "Val", "MALE");
        final String text = post(author, "Like me");
        final String me = TestBackend.signIn("+79004104102", "Wyn").getToken();
        final MainActivity main = feedScreen();
        final View like = row(main, text).findViewById(R.id.iv_like);
        like.performClick();
        TestBackend.await(() -> stored(me, text).getLikesCount() == 1);
        // The server count is awaited before the row's counter. The row is looked up again for
        // each check, so a view rebound after the update is still the one inspected.
        TestBackend.await(() -> "1".equals(((TextView) row(main, text).findViewById(R.id.tv_like_id)).getText().toString()));
        assertTrue(row(main, text).findViewById(R.id.iv_like).isSelected());

        // A second click on the same button removes the like, so the server count returns to 0 and
        // the button is no longer selected.
        row(main, text).findViewById(R.id.iv_like).performClick();
        TestBackend.await(() -> stored(me, text).getLikesCount() == 0);
        TestBackend.await(() -> !row(main, text).findViewById(R.id.iv_like).isSelected());
    }

    @Test
    public void j42MyPostDeletedAndAnothersReported() throws Exception {
        final String author = TestBackend.account("+79004204201", "Xan", "MALE");
        final String theirs = post(author, "Buy cheap watches");
        final String me = TestBackend.signIn("+79004204202", "Yul").getToken();
        final String mine = post(me, "Delete me later");
        final MainActivity main = feedScreen();

        // On the user's own post, this button and the accepted dialog delete the post, which
        // stored then reports as null.
        row(main, mine).findViewById(R.id.iv_change_id).performClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> stored(me, mine) == null);
        TestBackend.await(() -> !shows(main, mine));

        // On another user's post, the same button and dialog file a report instead; the post stays
        // and its server status becomes CLAIM.
        row(main, theirs).findViewById(R.id.iv_change_id).performClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> "CLAIM".equals(stored(me, theirs).getStatus()));
    }

    /**
     * Taps the comment icon in the post's row and builds CommentsActivity from the intent the main
     * screen started.
     */
    private static CommentsActivity comments(final MainActivity main, final String text) {
        row(main, text).findViewById(R.id.iv_comment).performClick();
        return Robolectric.buildActivity(CommentsActivity.class, TestBackend.nextScreen(main)).setup().get();
    }

    /**
     * The comment appears later, so callers await shown after this.
     */
    private static void comment(final CommentsActivity screen, final String text) {
        ((EditText) screen.findViewById(R.id.et_message_id)).setText(text);
        screen.findViewById(R.id.iv_send_id).performClick();
    }

    /**
     * Counts adapter items rather than attached rows, so comments scrolled out of view still
     * count.
     */
    private static int shown(final CommentsActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_comments_id)).getAdapter().getItemCount();
    }

    @Test
    public void j43CommentsWrittenButABlankOneRefused() throws Exception {
        final String author = TestBackend.account("+79004304301", "Zed", "MALE");
        final String text = post(author, "Where to eat?");
        final String me = TestBackend.signIn("+79004304302", "Ada").getToken();
        final MainActivity main = feedScreen();
        final CommentsActivity screen = comments(main, text);

        // Two spaces count as blank and are refused with a toast.
        comment(screen, "  ");
        assertEquals(screen.getString(R.string.text_please_input_text), ShadowToast.getTextOfLatestToast());
        comment(screen, "Noodle Bar");
        TestBackend.await(() -> shown(screen) == 1);
        comment(screen, "Or Coffee House");
        TestBackend.await(() -> shown(screen) == 2);
        assertEquals(2, stored(me, text).getCommentsCount());
        // The post's row in the main screen underneath updates its own comment counter too.
        TestBackend.await(() -> "2".equals(((TextView) row(main, text).findViewById(R.id.tv_comment_id)).getText().toString()));
    }

    @Test
    public void j44CommentDeletedBySwipingAndACancelKeepsIt() throws Exception {
        final String author = TestBackend.account("+79004404401", "Bea", "FEMALE");
        final String text = post(author, "Comment here");
        final String me = TestBackend.signIn("+79004404402", "Cai").getToken();
        final MainActivity main = feedScreen();
        final CommentsActivity screen = comments(main, text);
        comment(screen, "First");
        TestBackend.await(() -> shown(screen) == 1);
        comment(screen, "Second");
        TestBackend.await(() -> shown(screen) == 2);
        final RecyclerView list = screen.findViewById(R.id.rv_comments_id);

        // Swipes the row at adapter position 1 to bring up the delete confirmation.
        TestBackend.swipe(list, 1, true);
        TestBackend.dialogWith(R.id.b_reject).findViewById(R.id.b_reject).performClick();
        TestBackend.await(() -> true);
        assertEquals(2, shown(screen));
        // After the rejected dialog, the swiped row must slide back to a translation of 0, within
        // 0.1.
        assertEquals(0f, list.findViewHolderForAdapterPosition(1).itemView.getTranslationX(), 0.1f);

        // The same swipe, confirmed with b_accept this time, removes the comment from both the
        // list and the server.
        TestBackend.swipe(list, 1, true);
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> shown(screen) == 1);
        assertEquals(1, stored(me, text).getCommentsCount());
        assertNotNull(stored(me, text));
    }
}
