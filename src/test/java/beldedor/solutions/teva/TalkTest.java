/*
 * Exercises chats, the forum, the wall, polls and news from the staff user's event home, posting
 * through each screen and checking that the content appears where a user would look for it. toEnd
 * scrolls a list to its last row and settles, so the newest rows get bound and can be found by
 * text. assertShows reports the whole described screen when a text is missing. Polls are checked
 * on screen after a reload and in the answers stored in Data.
 */
package beldedor.solutions.teva;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;
import beldedor.solutions.teva.activities.modules.AnswersActivity;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.QuestionsActivity;
import host.Screens;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chats, forum, wall, polls and news, from the staff user's event home. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    /** Scrolls a list to its last row, as a user would to see the newest entry. */
    private static Flow toEnd(Flow flow, String listId) {
        RecyclerView list = (RecyclerView) flow.view(listId);
        // Rows past the visible ones are not bound, so without this scroll the newest entry could
        // not be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        flow.settle();
        return flow;
    }

    private static void assertShows(Flow flow, String text) {
        assertTrue(text + " not on\n" + flow.screens.describe(), flow.screens.find(text) != null);
    }

    @Test
    public void aSentChatMessageShowsInTheConversationAndAsTheLastMessage() {
        Flow flow = Flow.eventHome().module("Chats");
        flow.tap("Laura Gomez");
        assertTrue(flow.screens.describe(), flow.current() instanceof ChatDetailActivity);
        // Sending must also clear the input field, which is checked next.
        flow.type("sendmessage", "Meet at gate B").tap("sendbutton");
        assertShows(flow, "Meet at gate B");
        assertEquals("", flow.text("sendmessage"));
        flow.tap("flecha");
        assertTrue(flow.screens.describe(), flow.current() instanceof ChatsActivity);
        // Back on the chat list, the row shows the sent text as the last message and has no unseen
        // marker, since the user has read it.
        assertEquals("Meet at gate B", flow.text("lastmessage"));
        assertNull("read, so nothing unseen", flow.screens.find("unseen"));
    }

    @Test
    public void aForumQuestionAndItsAnswerShowOnTheNextRead() {
        Flow flow = Flow.eventHome().module("Forum");
        flow.tap("Travel trends 2027");
        assertTrue(flow.screens.describe(), flow.current() instanceof QuestionsActivity);
        // fab opens the question dialog; the text goes into its question field and okbutton posts
        // it.
        flow.tap("fab").type("question", "Is rail growing too?").tap("okbutton");
        assertShows(toEnd(flow, "rview"), "Is rail growing too?");
        // The answer button sits in the same parent row as the question text.
        Screens.tap(((View) flow.view("Is rail growing too?").getParent()).findViewById(R.id.button));
        flow.settle();
        assertTrue(flow.screens.describe(), flow.current() instanceof AnswersActivity);
        // Answers are posted through the same dialog ids as questions.
        flow.tap("fab").type("question", "Rail bookings doubled.").tap("okbutton");
        assertShows(flow, "Rail bookings doubled.");
    }

    @Test
    public void aWallPostShowsOnTheWall() {
        Flow flow = Flow.eventHome().module("Wall");
        flow.type("sendmessage", "Coffee in hall B").tap("sendbutton");
        assertShows(flow, "Coffee in hall B");
    }

    @Test
    public void aWallPictureOpensAgainAfterItsViewerIsClosedWithBack() {
        Flow flow = toEnd(Flow.eventHome().module("Wall"), "rView");
        View row = flow.view("Welcome to the Spring Summit wall! Share your photos and thoughts here.");
        // Climbs to the RecyclerView's direct child, the whole row, so that post's own image can
        // be found.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View picture = row.findViewById(R.id.image);
        Screens.tap(picture);
        flow.settle();
        // back closes the viewer; tapping the same picture must then open it again.
        flow.back();
        Screens.tap(picture);
        flow.settle();
        assertNotNull("the viewer opens again", Screens.dialog());
    }

    @Test
    public void aPollRatingAndCommentAreKeptAndShownOnTheNextRead() {
        Flow flow = Flow.eventHome().module("Polls");
        // Child 3 of the rating bar is the fourth star, which the stored answer records as rate 4.
        Screens.tap(((ViewGroup) flow.view("ratingbar")).getChildAt(3));
        flow.settle();
        flow.tap("commentbutton").type("question", "Good rooms").tap("okbutton");
        // Leaving and reopening Polls reloads it, so the comment shown comes from the stored
        // answer.
        flow.back().tap("Polls");
        assertShows(flow, "Good rooms");
        // The first stored poll answer of uid 2 holds the rating.
        assertEquals(4, Data.where("pollanswers", "uid", 2).optJSONObject(0).optInt("rate"));
    }

    @Test
    public void newsShowInTheDeviceLanguageAndOpenTheirLink() {
        Flow flow = Flow.eventHome().module("News");
        assertShows(flow, "Programme published");
        assertShows(flow, "Shuttle buses");
        // The Spanish title must not appear, so only the device-language text is shown.
        assertFalse(flow.screens.describe(), flow.screens.describe().contains("Programa publicado"));
        flow.tap("Programme published");
        // The news link goes out as an intent whose data is base + "newspage/1".
        assertEquals(flow.screens.outside.toString(), Data.base() + "newspage/1",
                String.valueOf(flow.screens.outside.get(flow.screens.outside.size() - 1).getData()));
    }
}
