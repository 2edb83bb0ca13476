/*
 * Robolectric tests of three list behaviours. The first checks that a comment row reused for
 * another comment before its avatar download finishes keeps the placeholder avatar. The second
 * checks that the system notice list fetches its next page once when scrolled to the end. The
 * third checks that pulling the notice list's RefreshableView down far enough refreshes the list
 * and closes the header again. Each test drives real views and waits on results that arrive from
 * the test server through AppTest.
 */
package com.calderio.cqts.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.SystemNoticeActivity;
import com.calderio.cqts.adapter.CommentListAdapter;
import com.calderio.cqts.beans.Comment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

public class ListsTest extends AppTest {

    /** Lets background loads that might still come in arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Gives the resource id that the row's avatar drawable was created from, read through its
     * Robolectric shadow, or 0 when the ImageView has no drawable. Tests compare it with
     * R.drawable.editing_avatar.
     */
    static int avatar(View row) {
        ImageView v = row.findViewById(R.id.avatar_img);
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aCommentRowReusedBeforeItsAvatarCameShowsNoOtherAvatar() throws Exception {
        // Only the first comment has a photo URL, so only position 0 starts an avatar download.
        Comment withPhoto = new Comment(), without = new Comment();
        withPhoto.photo = "http://127.0.0.1:" + server.getPort() + "/upload/cover/1.png";
        CommentListAdapter adapter = new CommentListAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        adapter.mDatas = Arrays.asList(withPhoto, without);
        // This view is built for position 0, so its download starts, and is then handed back as
        // convertView for position 1.
        View reused = adapter.getView(0, null, null);
        adapter.getView(1, reused, null); // scrolled on before the avatar came
        // A fresh view for position 0 is built only to tell when position 0's avatar has arrived.
        View own = adapter.getView(0, null, null);
        // the avatars come in turn: once the row still showing it has its avatar, the reused row's came
        waitFor(() -> avatar(own) != R.drawable.editing_avatar);
        // The reused row now belongs to the photo-less comment, so it must still show the
        // placeholder rather than the late avatar of position 0.
        assertEquals(R.drawable.editing_avatar, avatar(reused));
    }

    /**
     * The header is hidden by a negative top margin. The refresh test reads it as below 0 when
     * closed and 0 when pulled open.
     */
    static int top(View header) {
        return ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin;
    }

    @Test
    public void noticesLoadTheirNextPageOnceWhenScrolledToTheEnd() throws Exception {
        SystemNoticeActivity a = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.system_notice_View);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        settle();
        // Fewer than nine rows are visible, so the first page of 10 does not yet show its end.
        assertTrue(list.getLastVisiblePosition() < 9);
        assertEquals(10, list.getAdapter().getCount());

        // scrolled in small steps, the list shows its end again and again before page 2 is in
        for (int i = 0; i < 100; i++)
            list.scrollListBy(10);
        // Waits for page 2 to be appended before scrolling on over the new end.
        waitFor(() -> list.getAdapter().getCount() > 10);
        for (int i = 0; i < 100; i++)
            list.scrollListBy(10);
        settle();
        // the 12 notices, page 2 fetched once, and nothing asked after the last page
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesAndTheHeaderClosesAgain() throws Exception {
        SystemNoticeActivity a = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        RefreshableView r = a.findViewById(R.id.refreshableView);
        ListView list = a.findViewById(R.id.system_notice_View);
        View header = r.getChildAt(0);
        // Waits until the header is laid out with a height and is hidden, so the hidden margin can
        // be recorded.
        waitFor(() -> list.getAdapter() != null && header.getHeight() > 0 && top(header) < 0);
        int hidden = top(header);
        ListAdapter shown = list.getAdapter();

        // A pull of one header height does not reach the refresh point. The adapter stays the same
        // object and the header returns to its hidden margin.
        pull(r, header.getHeight());
        settle();
        assertSame(shown, list.getAdapter());
        assertEquals(hidden, top(header));

        // A pull of three header heights opens the header fully (margin 0). A new adapter holding
        // a fresh first page of 10 then replaces the old one.
        pull(r, 3 * header.getHeight());
        assertEquals(0, top(header));
        waitFor(() -> top(header) == hidden);
        waitFor(() -> list.getAdapter() != shown);
        assertNotSame(shown, list.getAdapter());
        assertEquals(10, list.getAdapter().getCount());
    }
}
