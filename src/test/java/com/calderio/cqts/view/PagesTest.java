package com.calderio.cqts.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.RankingMoreActivity;
import com.calderio.cqts.activity.SortDetail3Activity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.client.ClientTools;

import org.junit.Test;
import org.robolectric.Robolectric;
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
