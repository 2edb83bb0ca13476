/*
 * Drives the category grid on the home screen's second page into its first-level and third-level
 * category screens, and steps the ranking channel screen through its three sort orders. Each step
 * compares what is listed with pages fetched from the server. Holding the server's lock around a
 * step keeps the app's pending request waiting. This lets a test act while old rows are still
 * shown, or after a reply has come but before it is drawn.
 */
package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.RankingMoreActivity;
import com.calderio.cqts.activity.SortDetail1Activity;
import com.calderio.cqts.activity.SortDetail3Activity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.Classfy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class SortRankingTest extends E2E {

    /**
     * Reads the category that was passed to a started screen under the extra key classfy.
     */
    static Classfy classfy(Intent i) {
        return i.getParcelableExtra("classfy");
    }

    static String firstRows(ListView l, int n) {
        // Keeps the first n semicolon-ended names of the rows string. With A;B;C; and n of 2, it
        // gives A;B;. With fewer than n names the pattern does not match, and the whole string
        // comes back.
        return rows(l, R.id.name).replaceAll("^((?:[^;]*;){" + n + "}).*$", "$1");
    }

    @Test
    public void categoryGridOpensSubCategoriesWithPagedBooksOrTheNewAndHotPages() throws Exception {
        IndexActivity a = HomeTest.home();
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1, false);
        GridView grid = a.findViewById(R.id.classfyGridView);
        // The grid holds seven categories. Child 1 opens a third-level screen for category 2,
        // while child 0 opens a first-level screen for category 1, so the screen opened depends on
        // the category.
        waitFor(() -> grid.getCount() == 7 && grid.getChildCount() > 1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent three = started(a, SortDetail3Activity.class);
        assertEquals("2", classfy(three).id);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent one = started(a, SortDetail1Activity.class);
        assertEquals("1", classfy(one).id);

        ActivityController<SortDetail1Activity> dc = Robolectric.buildActivity(SortDetail1Activity.class, one).setup();
        SortDetail1Activity d = dc.get();
        assertEquals(classfy(one).mingcheng, text(d, R.id.list_title));
        GridView subs = d.findViewById(R.id.classfyGridView);
        ListView books = d.findViewById(R.id.List_view);
        // The expected rows are pages 1 and 2 of category 1, joined in order.
        List<Book> all = new ArrayList<>(api().getFirstClassfyList("1", 1).list);
        all.addAll(api().getFirstClassfyList("1", 2).list);
        // the list is shown whole, so its second page follows the first at once
        waitFor(() -> subs.getCount() == 3 && books.getAdapter() != null && books.getAdapter().getCount() == all.size());
        assertEquals(names(all), rows(books, R.id.name));
        // back on the screen, a book still shown opens before the reload has come
        synchronized (server) {
            // Cycling the lifecycle with the lock held starts a reload whose reply cannot arrive
            // yet. The tap at position 1 therefore hits the old rows; a null view is enough for an
            // item click.
            dc.pause().stop().restart().resume();
            books.performItemClick(null, 1, 1);
        }
        assertEquals(all.get(1).id, book(started(d, BookDetailActivity.class)).id);
        waitFor(() -> subs.getChildCount() == 3);
        // The third sub-category opens a third-level screen for category 13.
        subs.performItemClick(subs.getChildAt(2), 2, 2);
        assertEquals("13", classfy(started(d, SortDetail3Activity.class)).id);

        SortDetail3Activity s = Robolectric.buildActivity(SortDetail3Activity.class, three).setup().get();
        ViewPager pages = s.findViewById(R.id.vPager);
        // The hot tab moves the pager to page 1 and turns red; the new tab moves it back to page
        // 0.
        click(s, R.id.hot_btn);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(s.getColor(R.color.color_red), ((TextView) s.findViewById(R.id.hot_btn)).getCurrentTextColor());
        click(s, R.id.new_btn);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void rankingChannelListReloadsInEachOfItsThreeOrders() throws Exception {
        Channel channel = api().getRankingClassfyChannelList().fenleilist.get(0);
        RankingMoreActivity a;
        synchronized (server) {
            a = Robolectric.buildActivity(RankingMoreActivity.class, new Intent().putExtra("channel", channel)).setup().get();
        }
        assertEquals(channel.mingcheng, text(a, R.id.list_title));
        ListView list = a.findViewById(R.id.List_view);
        // the first order's page has come but is not shown yet when the second order is chosen
        join("RunTaskThread");
        // Each step pairs a sort button with the order number passed to the server. Ending on
        // order 1 checks that going back to the first order reloads it too.
        int[][] steps = {{R.id.sort_btn2, 2}, {R.id.sort_btn3, 3}, {R.id.sort_btn1, 1}};
        for (int[] step : steps) {
            click(a, step[0]);
            assertEquals(a.getColor(R.color.color_red), ((TextView) a.findViewById(step[0])).getCurrentTextColor());
            List<Book> page = api().getRankingChannelList(channel.id, step[1], 1).list;
            // Comparing only the first page's rows, with a count of at least that many, lets the
            // list hold more pages after them.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= page.size()
                    && firstRows(list, page.size()).equals(names(page)));
        }
    }
}
