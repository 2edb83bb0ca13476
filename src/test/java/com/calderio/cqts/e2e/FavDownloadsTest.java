/*
 * Checks the favourites and downloads screens end to end. It covers favourite and bought lists
 * with deletion, and recent and downloaded books opening BookDetailActivity with their play flags.
 * It also covers the downloading list's start, pause and delete for one row or all rows. State is
 * seeded through api(), PlayerManager and DownLoadFile before each screen is built. Results are
 * checked both in the shown rows and in those stores, and the pages' views are reached through the
 * pager adapter's fields or the views' getInstance singletons.
 */
package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.DownloadActivity;
import com.calderio.cqts.activity.FavoriteActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.download.DownLoadManager;
import com.calderio.cqts.download.DownLoadManagerPool;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.view.BookRecentView;
import com.calderio.cqts.view.DownloadedView;
import com.calderio.cqts.view.DownloadingView;
import com.calderio.cqts.view.FavoriteView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class FavDownloadsTest extends E2E {

    @Test
    public void favouritesAndBoughtBooksAreShownAndADeletedFavouriteGoes() throws Exception {
        User u = guest();
        // Two favourites are saved, and 100 coins are credited before the coin payment for the
        // chapter at index 5 of book 6.
        api().saveCollection(u.userid, "4");
        api().saveCollection(u.userid, "9");
        server.creditCoins(u.userid, 100);
        api().saveChuanqiBiPayRecord(u.userid, "6", api().getBookItemList("6", u.userid).get(5).id, 0, 1f);
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.vPager);
        ListView fav = list(((FavoriteView) ReflectionHelpers.getField(pager.getAdapter(), "favoriteView")).mView);
        rowsShown(fav, 2);
        // Book 9, collected last, is the first row.
        assertEquals(api().getBookDetail("9", "").shuming, text(fav.getChildAt(0), R.id.name));
        fav.getChildAt(0).findViewById(R.id.deletePanel).performClick();
        toast("删除收藏成功");
        rowsShown(fav, 1);
        assertEquals(api().getBookDetail("4", "").shuming, text(fav.getChildAt(0), R.id.name));
        assertEquals(1, api().getMyFavoriteList(u.userid, 1).list.size());

        // The second page lists bought books, with book 6 in its only row.
        pager.setCurrentItem(1, false);
        FavoriteView buy = ReflectionHelpers.getField(pager.getAdapter(), "buyView");
        ListView bought = list(buy.mView);
        rowsShown(bought, 1);
        assertEquals(api().getBookDetail("6", "").shuming, text(bought.getChildAt(0), R.id.name));
        // a load that comes back with no result at all (an empty answer) adds nothing
        buy.loadData(null);
        rowsShown(bought, 1);
    }

    @Test
    public void recentPlaysAndDownloadedBooksOpenTheirBookAndAreDeletedFromTheirRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Book two = api().getBookDetail("2", ""), three = api().getBookDetail("3", "");
        // Two recent plays and one downloaded chapter are stored before the screen opens; the
        // chapter's file is a real temp file, so its deletion can be checked later.
        PlayerManager.addBook(app, api().getBookDetail("1", ""));
        PlayerManager.addBook(app, two);
        BookItem item = api().getBookItemList("3", "").get(0);
        item.parentId = "3";
        item.filePath = File.createTempFile("chapter", ".wav").getPath();
        DownLoadFile.addBookItemDownLoaded(app, item, three);

        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1, false);
        assertEquals(View.GONE, a.findViewById(R.id.edit).getVisibility()); // only the downloading page has it
        ListView recent = list(BookRecentView.getInstance().getView());
        ListView done = list(DownloadedView.getInstance().getView());
        rowsShown(recent, 2);
        rowsShown(done, 1);
        // a row opens its book to play the recent chapter or the downloaded one
        assertEquals(two.shuming, text(recent.getChildAt(0), R.id.name));
        assertEquals(three.shuming, text(done.getChildAt(0), R.id.name));
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        Intent i = started(a, BookDetailActivity.class);
        assertEquals("2", book(i).id);
        assertEquals(BookDetailActivity.PLAY_RECENT, i.getIntExtra("detailFlag", 0));
        done.performItemClick(done.getChildAt(0), 0, 0);
        i = started(a, BookDetailActivity.class);
        assertEquals("3", book(i).id);
        assertEquals(BookDetailActivity.PLAY_DOWNLOADED, i.getIntExtra("detailFlag", 0));

        // Deleting a recent row also removes it from PlayerManager's list, leaving book 1;
        // deleting the downloaded row also removes its file and the stored book.
        recent.getChildAt(0).findViewById(R.id.delete_img).performClick();
        rowsShown(recent, 1);
        List<Book> left = PlayerManager.getBookList(app);
        assertEquals(1, left.size());
        assertEquals("1", left.get(0).id);
        done.getChildAt(0).findViewById(R.id.delete_img).performClick();
        rowsShown(done, 0);
        assertFalse(new File(item.filePath).exists());
        assertTrue(DownLoadFile.getBookListDownloaded(app).isEmpty());
    }

    /**
     * Joins each drawn row's status button text with ';', so three idle rows give "继续;继续;继续;".
     */
    static String buttons(ListView l) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++)
            s.append(text(l.getChildAt(i), R.id.download_status_btn)).append(';');
        return s.toString();
    }

    /**
     * Reads the download state of the manager that DownLoadManagerPool holds under this id.
     */
    static int status(String id) {
        return DownLoadManagerPool.getDownLoadManagerByUrl(id).getDownStatus();
    }

    @Test
    public void downloadsInProgressPauseContinueDeleteOneOrAllAndFinish() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<BookItem> five = api().getBookItemList("5", "");
        // Clearing the singleton makes DownloadingView build afresh for this activity instead of
        // reusing one from an earlier case.
        ReflectionHelpers.setStaticField(DownloadingView.class, "mDownloadingView", null); // as at a fresh start
        ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity a = c.get();
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(2, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
        ListView going = DownloadingView.getInstance().getListView();
        // nothing was ever queued: pausing and deleting all have nothing to do
        click(a, R.id.pause_btn);
        click(a, R.id.delete_btn);
        for (BookItem item : api().getBookItemList("19", "").subList(0, 2))
            DownLoadFile.startDownload(app, item, "19");
        // Downloads started outside the screen only show after a pause and resume refresh the
        // list.
        c.pause().resume();
        rowsShown(going, 2);
        // Delete all empties both the shown list and DownLoadFile's stored downloading list.
        click(a, R.id.delete_btn);
        rowsShown(going, 0);
        assertTrue(DownLoadFile.getBookItemDowningList(app).isEmpty());

        for (BookItem item : five.subList(0, 3))
            DownLoadFile.startDownload(app, item, "5");
        c.pause().resume();
        rowsShown(going, 3);
        assertEquals("继续;继续;继续;", buttons(going));
        // edit mode: each row's button deletes it
        click(a, R.id.edit);
        assertEquals(a.getString(R.string.finish_txt), text(a, R.id.edit));
        assertEquals("删除;删除;删除;", buttons(going));
        // In edit mode the third row's button deletes that row, leaving two entries in the store.
        going.getChildAt(2).findViewById(R.id.download_status_btn).performClick();
        rowsShown(going, 2);
        assertEquals(2, DownLoadFile.getBookItemDowningList(app).size());
        click(a, R.id.edit);
        assertEquals(a.getString(R.string.edit_txt), text(a, R.id.edit));
        assertEquals("继续;继续;", buttons(going));

        // one row: continue, then pause; then all rows: start, pause
        going.getChildAt(0).findViewById(R.id.download_status_btn).performClick();
        // A row's button toggles only its own manager between DOWNLOAD_START and DOWNLOAD_STOP,
        // and the other row keeps 继续.
        assertEquals(DownLoadManager.DOWNLOAD_START, status(five.get(0).id));
        assertEquals("暂停;继续;", buttons(going));
        going.getChildAt(0).findViewById(R.id.download_status_btn).performClick();
        assertEquals(DownLoadManager.DOWNLOAD_STOP, status(five.get(0).id));
        click(a, R.id.start_btn);
        assertEquals("暂停;暂停;", buttons(going));
        for (int i = 0; i < 2; i++)
            assertEquals(DownLoadManager.DOWNLOAD_START, status(five.get(i).id));
        click(a, R.id.pause_btn);
        assertEquals("继续;继续;", buttons(going));
        for (int i = 0; i < 2; i++)
            assertEquals(DownLoadManager.DOWNLOAD_STOP, status(five.get(i).id));

        // started again, the two finish and move to the downloaded books
        click(a, R.id.start_btn);
        // Waits until both finished chapters leave the list. Each written file must be non-empty,
        // and book 5 must be the first downloaded book.
        waitFor(() -> going.getAdapter().getCount() == 0);
        List<BookItem> done = DownLoadFile.getBookItemListDownloaded(app, "5");
        assertEquals(2, done.size());
        for (BookItem item : done)
            assertTrue(Files.size(new File(item.filePath).toPath()) > 0);
        assertEquals("5", DownLoadFile.getBookListDownloaded(app).get(0).id);
    }

    @Test
    public void aLongDownloadListKeepsEachRowsStateWhenScrolledAndAllButtonsSkipUndrawnRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<BookItem> items = api().getBookItemList("18", "");
        for (BookItem item : items)
            DownLoadFile.startDownload(app, item, "18");
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(2, false);
        ListView going = DownloadingView.getInstance().getListView();
        // Waits until the adapter holds every chapter of book 18 and at least one row is drawn.
        waitFor(() -> going.getAdapter() != null && going.getAdapter().getCount() == items.size() && going.getChildCount() > 0);
        // only the drawn rows have a manager: they start and finish, the rest are skipped
        int drawn = going.getChildCount();
        click(a, R.id.start_btn);
        // The number of finished chapters must equal drawn, so any undrawn row that had started
        // would show up as an extra.
        waitFor(() -> DownLoadFile.getBookItemListDownloaded(app, "18").size() == drawn);
        click(a, R.id.pause_btn);

        // Scrolling to position 3 and idling the looper redraws rows for later items, and the top
        // row's title must match the item at the first visible position.
        going.setSelection(3);
        ShadowLooper.idleMainLooper();
        List<BookItem> left = DownloadingView.getInstance().getBookItemList();
        assertEquals(left.get(going.getFirstVisiblePosition()).title, text(going.getChildAt(0), R.id.book_name));
        String id = left.get(going.getFirstVisiblePosition()).id;
        // The button starts that single row. Toggling edit twice redraws the buttons, and only the
        // first row shows 暂停, so no recycled row carries another item's state.
        going.getChildAt(0).findViewById(R.id.download_status_btn).performClick();
        click(a, R.id.edit);
        click(a, R.id.edit);
        assertTrue(buttons(going).startsWith("暂停;"));
        assertFalse(buttons(going).substring(3).contains("暂停"));
        // its progress shows on its own row
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper one task at a time until this row's percent text ends in %,
        // sleeping 10 ms when idle and failing after 10 seconds.
        while (!text(going.getChildAt(0), R.id.book_percent).endsWith("%")) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(10);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
        waitFor(() -> DownLoadFile.getBookItemListDownloaded(app, "18").size() == drawn + 1);
        // The row started after scrolling finishes last, at index drawn in the downloaded list.
        assertEquals(id, DownLoadFile.getBookItemListDownloaded(app, "18").get(drawn).id);
    }
}
