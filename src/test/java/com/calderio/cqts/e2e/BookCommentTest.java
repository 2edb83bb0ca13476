/*
 * Exercises the book comment screen end to end: header fields, star rating, the folding
 * description, the paged comment list and play. It also covers praise and collect, and writing a
 * rated comment through the input dialog. Expected values come from api() calls to the same
 * server, so the assertions follow the server's data. One case synchronizes on the server while
 * starting, tapping and pausing, so that it can order replies against those steps.
 */
package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.BookDetailCommentActivity;
import com.calderio.cqts.activity.InputCommentDialogActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Comment;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.beans.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BookCommentTest extends E2E {

    /**
     * Only the id is set on the Book passed in; the wait ends once book_name shows any text.
     */
    static BookDetailCommentActivity open(String id) {
        Book b = new Book();
        b.id = id;
        BookDetailCommentActivity a = Robolectric.buildActivity(BookDetailCommentActivity.class,
                new Intent().putExtra("book", b)).setup().get();
        waitFor(() -> text(a, R.id.book_name).length() > 0);
        return a;
    }

    /**
     * Counts the star images whose drawable was not created from bonus1; three lit images and two
     * bonus1 images give 3.
     */
    static int lit(Activity a) {
        LinearLayout stars = a.findViewById(R.id.star_layout);
        int n = 0;
        for (int i = 0; i < stars.getChildCount(); i++)
            n += shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.bonus1 ? 0 : 1;
        return n;
    }

    @Test
    public void detailsDescriptionStarsPagedCommentsAndPlayButton() throws Exception {
        // assumeTrue skips the case rather than failing it when book 4's pingfen on the server is
        // not 3.
        assumeTrue(api().getBookDetail("4", "").pingfen == 3);
        assertEquals(3, lit(open("4")));

        Book book = api().getBookDetail("1", "");
        BookDetailCommentActivity a = open("1");
        assertEquals(book.shuming, text(a, R.id.book_name));
        assertEquals(a.getString(R.string.sort_txt, book.leibie), text(a, R.id.sort_view));
        assertEquals(a.getString(R.string.status_txt, book.zhuangtai), text(a, R.id.status));
        assertEquals(a.getString(R.string.update_time_txt, book.riqi), text(a, R.id.update_time));
        assertEquals(5, lit(a));
        // The folded description is the first 60 characters plus "...". The open label shows the
        // whole text and turns into close_txt, and the image folds it again.
        String cut = book.content.substring(0, 60) + "...";
        assertEquals(cut, text(a, R.id.content_desc_view));
        click(a, R.id.open_close_text_view);
        assertEquals(book.content, text(a, R.id.content_desc_view));
        assertEquals(a.getString(R.string.close_txt), text(a, R.id.open_close_text_view));
        click(a, R.id.open_close_img);
        assertEquals(cut, text(a, R.id.content_desc_view));

        // the comments come in pages; the list is shown whole, so it takes in every page
        ResultData<Comment> page = api().getBookCommentList("1", 1);
        // Skipped unless book 1 has a second page; the expected count adds pages 1 and 2 only.
        assumeTrue(page.nextPage == 2);
        int all = page.list.size() + api().getBookCommentList("1", 2).list.size();
        ListView list = a.findViewById(R.id.List_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == all);
        assertTrue(rows(list, R.id.comment).startsWith(page.list.get(0).content + ";" + page.list.get(1).content + ";"));

        click(a, R.id.play_btn);
        Intent play = started(a, BookDetailActivity.class);
        assertEquals("1", book(play).id);
        // Play hands the book to BookDetailActivity with the PLAY_COMMENT flag and finishes this
        // screen.
        assertEquals(BookDetailActivity.PLAY_COMMENT, play.getIntExtra("detailFlag", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void praiseOnceCollectAndUncollect() throws Exception {
        User u = guest();
        BookDetailCommentActivity a = open("7");
        assertEquals("赞", text(a, R.id.praise_view));
        click(a, R.id.praise_btn);
        toast("点赞成功");
        assertEquals("已赞", text(a, R.id.praise_view));
        // A second tap, here on the label, is refused with 您已点赞, and the server keeps iszan at 1
        // for this user.
        click(a, R.id.praise_view);
        toast("您已点赞");
        assertEquals(1, (int) api().getBookDetail("7", u.userid).iszan);

        click(a, R.id.collect_btn);
        toast("收藏成功");
        assertEquals("已收藏", text(a, R.id.collect_view));
        assertEquals("7", api().getMyFavoriteList(u.userid, 1).list.get(0).id);
        click(a, R.id.collect_view);
        toast("取消收藏成功");
        assertEquals("收藏", text(a, R.id.collect_view));
        assertTrue(api().getMyFavoriteList(u.userid, 1).list.isEmpty());

        // A new screen for the same book shows the praise as the server now holds it.
        assertEquals("已赞", text(open("7"), R.id.praise_view));
    }

    @Test
    public void praiseTappedWhileTheListLoadsAndCollectRepliedAfterAPauseAreBothShown() throws Exception {
        int all = api().getBookCommentList("1", 1).list.size() + api().getBookCommentList("1", 2).list.size();
        Book b = new Book();
        b.id = "1";
        ActivityController<BookDetailCommentActivity> c;
        // While the server's lock is held, the screen starts and praise is tapped, with held()
        // rising to 1 and then 2. Once the lock is released, both the praise toast and the full
        // list must appear.
        synchronized (server) {
            c = Robolectric.buildActivity(BookDetailCommentActivity.class, new Intent().putExtra("book", b)).setup();
            waitFor(() -> held() == 1);
            click(c.get(), R.id.praise_btn);
            waitFor(() -> held() == 2);
        }
        BookDetailCommentActivity a = c.get();
        ListView list = a.findViewById(R.id.List_view);
        toast("点赞成功");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == all);
        // Collect is tapped and the screen paused before the lock is released; after resume the
        // collected state still shows.
        synchronized (server) {
            click(a, R.id.collect_btn);
            waitFor(() -> held() == 1);
            c.pause();
        }
        c.resume();
        toast("收藏成功");
        assertEquals("已收藏", text(a, R.id.collect_view));
    }

    @Test
    public void commentWithStarsAndTextShowsFirstInTheList() throws Exception {
        int before = api().getBookCommentList("18", 1).list.size();
        BookDetailCommentActivity a = open("18");
        ListView list = a.findViewById(R.id.List_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == before);
        click(a, R.id.comment_btn);
        Intent write = started(a, InputCommentDialogActivity.class);
        assertEquals("18", write.getStringExtra("id"));
        assertTrue(write.getBooleanExtra("hasStar", false));

        InputCommentDialogActivity c = Robolectric.buildActivity(InputCommentDialogActivity.class, write).setup().get();
        // After the first star, send still asks for a rating; after the fourth star it asks for
        // text instead.
        click(c, R.id.star_img1);
        click(c, R.id.send_btn);
        toast("请设置评分");
        click(c, R.id.star_img4);
        click(c, R.id.send_btn);
        toast("请输入评语");
        ((EditText) c.findViewById(R.id.comment_edit)).setText("睡前听 刚刚好");
        click(c, R.id.send_btn);
        toast("评论成功");
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // The dialog's result is handed back by hand, and the list must reload with the new
        // comment at its top.
        shadowOf(a).receiveResult(write, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        assertTrue(rows(list, R.id.comment).startsWith("睡前听 刚刚好;"));
    }
}
