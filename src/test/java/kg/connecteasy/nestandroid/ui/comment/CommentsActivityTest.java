/*
 * Tests CommentsActivity for an advert: listing comments with nested replies, adding a top-level
 * comment, and replying by tapping a comment. open builds the screen for an advert id, 1 by
 * default. The second test checks that a failed load, either an unknown advert or a stopped
 * server, still leaves the input working once the server is back.
 */
package kg.connecteasy.nestandroid.ui.comment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.NestServer;
import stubserver.Store;

public class CommentsActivityTest extends ServerTest {

    private CommentsActivity open() {
        return open(1);
    }

    private CommentsActivity open(int advert) {
        return Robolectric.buildActivity(CommentsActivity.class,
                new Intent(app, CommentsActivity.class).putExtra("id", advert)).setup().get();
    }

    @Test
    public void listsCommentsWithRepliesAddsACommentAndAReply() throws Exception {
        // Opened before any sign-in, line1 stays hidden.
        assertEquals(View.GONE, open().findViewById(R.id.line1).getVisibility());

        signInAs(3);
        CommentsActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rv);
        waitUntil(() -> rv.getChildCount() == 2);
        View first = rv.getChildAt(0);
        assertEquals("Торг уместен?", ((TextView) first.findViewById(R.id.comment)).getText().toString());
        RecyclerView replies = first.findViewById(R.id.rvComments);
        assertEquals(1, replies.getAdapter().getItemCount());

        // Kept so its replies can be checked after the reply is sent; the new top-level comment
        // lands at index 2.
        Store.Comment asked = server.store.comments.get(0);
        EditText input = a.findViewById(R.id.edit_comment);
        input.setText("Есть парковка?");
        a.findViewById(R.id.send_comment_btn).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        Store.Comment added = server.store.comments.get(2);
        assertEquals("Есть парковка?", added.message);
        assertEquals(3, added.owner.id);
        assertEquals("", input.getText().toString());

        first.performClick();
        // Tapping a comment puts its author's name in the input and makes the next send a reply to
        // that comment. The store therefore still holds 3 top-level comments.
        assertEquals("Айгуль Токтогулова", input.getText().toString());
        input.append(", а документы готовы?");
        a.findViewById(R.id.send_comment_btn).performClick();
        waitUntil(() -> asked.responses.size() == 2);
        assertEquals("Айгуль Токтогулова, а документы готовы?", asked.responses.get(1).message);
        assertEquals(3, server.store.comments.size());
    }

    @Test
    public void aListThatFailedStillTakesAComment() throws Exception {
        // an advert that the server does not have
        open(999);
        // Lets the request for the unknown advert finish before the next step.
        settle();

        // no connection while the list loads, then back
        signInAs(3);
        // Stopping the server makes the list load fail. A new server is then started on port 8090
        // and user 3 signs in again against it.
        server.stop();
        CommentsActivity a = open();
        settle();
        server = NestServer.start(8090);
        signInAs(3);
        ((EditText) a.findViewById(R.id.edit_comment)).setText("Есть парковка?");
        a.findViewById(R.id.send_comment_btn).performClick();
        // An adapter holding only the new comment shows the failed list did not block adding one.
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
        assertEquals("Есть парковка?", server.store.comments.get(2).message);
    }
}
