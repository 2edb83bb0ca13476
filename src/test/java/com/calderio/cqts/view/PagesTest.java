package com.calderio.cqts.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.DownloadActivity;
import com.calderio.cqts.activity.FavoriteActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.RankingMoreActivity;
import com.calderio.cqts.activity.SortDetail3Activity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PagesTest extends AppTest {

    static ClientTools api() {
        return ClientTools.getInstance();
    }

    static ListView list(View page) {
        return page.findViewById(R.id.List_view);
    }

    /** Names of the books in a book list's rows, one row after the other. */
    static String names(ListView l) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            s.append(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.name)).getText()).append(';');
        return s.toString();
    }

    static String names(List<Book> books) {
        StringBuilder s = new StringBuilder();
        for (Book b : books)
            s.append(b.shuming).append(';');
        return s.toString();
    }

    static void waitRows(ListView l, int n) {
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == n && l.getChildCount() > 0);
    }

    /** The intent the activity started last: its target and the book it carries. */
    static Book opened(Activity a, Class<?> target) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), i.getComponent().getClassName());
        return i.getParcelableExtra("book");
    }

    @Test
    public void rankingPageShowsEachChannelWithItsBooksThatOpenDetailAndRankingMore() throws Exception {
        List<Channel> channels = api().getRankingClassfyChannelList().fenleilist;
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(2, false);
        LinearLayout panel = a.findViewById(R.id.rankingPanel);
        waitFor(() -> panel.getChildCount() == channels.size()
                && ((TextView) panel.getChildAt(0).findViewById(R.id.titleTxt)).getText().length() > 0);
        for (int i = 0; i < channels.size(); i++) {
            View item = panel.getChildAt(i);
            assertEquals(channels.get(i).mingcheng, ((TextView) item.findViewById(R.id.titleTxt)).getText().toString());
            ListView books = item.findViewById(R.id.channelListView);
            waitRows(books, channels.get(i).booklist.size());
            assertEquals(names(channels.get(i).booklist), names(books));
        }
        ListView books = panel.getChildAt(1).findViewById(R.id.channelListView);
        books.performItemClick(books.getChildAt(2), 2, 2);
        assertEquals(channels.get(1).booklist.get(2).id, opened(a, BookDetailActivity.class).id);
        panel.getChildAt(1).findViewById(R.id.clickBtn).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(RankingMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(channels.get(1).id, ((Channel) more.getParcelableExtra("channel")).id);
    }

    @Test
    public void downloadsTabShowsRecentPlaysDownloadedBooksAndDownloadsInProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Book recent = api().getBookDetail("1", "");
        PlayerManager.addBook(app, recent);
        Book done = api().getBookDetail("2", "");
        BookItem doneItem = api().getBookItemList("2", "").get(0);
        doneItem.parentId = "2";
        DownLoadFile.addBookItemDownLoaded(app, doneItem, done);
        BookItem going = api().getBookItemList("3", "").get(1);
        DownLoadFile.startDownload(app, going, "3");

        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.vPager);
        pager.setCurrentItem(2, false);
        ListView recentList = list(BookRecentView.getInstance().getView());
        ListView doneList = list(DownloadedView.getInstance().getView());
        ListView goingList = DownloadingView.getInstance().getListView();
        waitRows(recentList, 1);
        waitRows(doneList, 1);
        waitRows(goingList, 1);
        assertEquals(recent.shuming + ";", names(recentList));
        assertEquals(done.shuming + ";", names(doneList));
        assertEquals(going.title, ((TextView) goingList.getChildAt(0).findViewById(R.id.book_name)).getText().toString());

        recentList.performItemClick(recentList.getChildAt(0), 0, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("1", ((Book) i.getParcelableExtra("book")).id);
        assertEquals(BookDetailActivity.PLAY_RECENT, i.getIntExtra("detailFlag", 0));
        doneList.performItemClick(doneList.getChildAt(0), 0, 0);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals("2", ((Book) i.getParcelableExtra("book")).id);
        assertEquals(BookDetailActivity.PLAY_DOWNLOADED, i.getIntExtra("detailFlag", 0));
    }

    @Test
    public void favouritesTabShowsFavouriteAndBoughtBooks() throws Exception {
        String user = Constants.user.userid;
        api().saveCollection(user, "4");
        server.creditCoins(user, 100);
        String chapter = api().getBookItemList("6", user).get(5).id;
        assertEquals(true, api().saveChuanqiBiPayRecord(user, "6", chapter, 0, 1f));

        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.vPager);
        Object adapter = pager.getAdapter();
        ListView fav = list(((FavoriteView) ReflectionHelpers.getField(adapter, "favoriteView")).mView);
        waitRows(fav, 1);
        assertEquals(api().getBookDetail("4", "").shuming + ";", names(fav));
        pager.setCurrentItem(1, false);
        ListView bought = list(((FavoriteView) ReflectionHelpers.getField(adapter, "buyView")).mView);
        waitRows(bought, 1);
        assertEquals(api().getBookDetail("6", "").shuming + ";", names(bought));
    }

    @Test
    public void categoryOfTheSecondKindShowsItsNewAndItsHotBooks() throws Exception {
        Classfy c = new Classfy();
        c.id = "11";
        c.mingcheng = "都市";
        List<Book> newBooks = api().getClassfyBookList("11", "1", 1).list;
        List<Book> hotBooks = api().getClassfyBookList("11", "2", 1).list;
        SortDetail3Activity a = Robolectric.buildActivity(SortDetail3Activity.class,
                new Intent().putExtra("classfy", c)).setup().get();
        ViewPager pager = a.findViewById(R.id.vPager);
        pager.setCurrentItem(1, false);
        Object adapter = pager.getAdapter();
        ListView newList = list(((NewBookView) ReflectionHelpers.getField(adapter, "newBookView")).mView);
        ListView hotList = list(((NewBookView) ReflectionHelpers.getField(adapter, "hotBookView")).mView);
        waitRows(newList, newBooks.size());
        waitRows(hotList, hotBooks.size());
        assertEquals(names(newBooks), names(newList));
        assertEquals(names(hotBooks), names(hotList));
    }
}
