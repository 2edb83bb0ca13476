/*
 * Robolectric tests of paged views. They cover how the two banner views (ImageAutoScrollView and
 * ImageScrollView) light their dots after their image list shrinks, and how IndexActivity's
 * ranking tab lists each channel's books and opens BookDetailActivity or RankingMoreActivity on a
 * click. They also cover whether SortDetail3Activity's two lists show a category's new and hot
 * books. Expected data comes from api() calls to the same server the app uses, and the tests
 * compare it with what the views display.
 */
package com.calderio.cqts.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import com.calderio.cqts.beans.GuangGao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PagesTest extends AppTest {

    /** The numbers of the banner's dots drawn in color. */
    static String lit(View banner, int color) {
        ViewGroup dots = banner.findViewById(R.id.dotPanel);
        String s = "";
        for (int i = 0; i < dots.getChildCount(); i++)
            if (((TextView) dots.getChildAt(i)).getCurrentTextColor() == color)
                s += i;
        return s;
    }

    @Test
    public void bannersScrollOnceTheirImagesComeAndLightOneDotAfterFewerImages() throws Exception {
        List<GuangGao> ads = api().getIndexInfo().guanggaolist; // three
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageAutoScrollView auto = new ImageAutoScrollView(host);
        ViewPager pager = auto.findViewById(R.id.vp);
        auto.onStart(); // its first tick comes before its images
        // About 2.7 s pass with no images set, so a tick falling in that time finds an empty
        // pager.
        Thread.sleep(2700);
        auto.initData(ads);
        // Once the images are set, auto-scrolling must move the pager from item 0 to item 1.
        waitFor(() -> pager.getCurrentItem() == 1);
        // Stops auto-scrolling so the pager stays where the following steps put it.
        auto.onStop();
        pager.setCurrentItem(2, false);
        // The list shrinks from three images to two while the pager sits on item 2. Selecting item
        // 1 must then light dot 1 alone, with no dot left lit from before.
        auto.initData(ads.subList(0, 2));
        pager.setCurrentItem(1, false);
        assertEquals("1", lit(auto, Color.GREEN));

        // The same shrink is checked on the view without auto-scroll, whose lit colour is #E1524A.
        ImageScrollView still = new ImageScrollView(host);
        ViewPager stillPager = still.findViewById(R.id.vp);
        still.initData(ads);
        stillPager.setCurrentItem(2, false);
        still.initData(ads.subList(0, 2));
        stillPager.setCurrentItem(1, false);
        assertEquals("1", lit(still, Color.parseColor("#E1524A")));
    }

    @Test
    public void rankingPageShowsEachChannelWithItsBooksThatOpenDetailAndRankingMore() throws Exception {
        List<Channel> channels = api().getRankingClassfyChannelList().fenleilist;
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(2, false);
        LinearLayout panel = a.findViewById(R.id.rankingPanel);
        // Waits for one panel child per channel and for the first title to be filled.
        waitFor(() -> panel.getChildCount() == channels.size()
                && text(panel.getChildAt(0), R.id.titleTxt).length() > 0);
        for (int i = 0; i < channels.size(); i++) {
            View item = panel.getChildAt(i);
            assertEquals(channels.get(i).mingcheng, text(item, R.id.titleTxt));
            ListView books = item.findViewById(R.id.channelListView);
            rowsShown(books, channels.get(i).booklist.size());
            assertEquals(names(channels.get(i).booklist), rows(books, R.id.name));
        }
        ListView books = panel.getChildAt(1).findViewById(R.id.channelListView);
        // Clicking the third book of the second channel must start BookDetailActivity for that
        // book's id.
        books.performItemClick(books.getChildAt(2), 2, 2);
        assertEquals(channels.get(1).booklist.get(2).id, book(started(a, BookDetailActivity.class)).id);
        // The channel's clickBtn must start RankingMoreActivity with the channel in the "channel"
        // extra.
        panel.getChildAt(1).findViewById(R.id.clickBtn).performClick();
        Intent more = started(a, RankingMoreActivity.class);
        assertEquals(channels.get(1).id, ((Channel) more.getParcelableExtra("channel")).id);
    }

    @Test
    public void categoryOfTheSecondKindShowsItsNewAndItsHotBooks() throws Exception {
        // The category travels to the activity as the "classfy" extra. The expected lists are page
        // 1 of category 11 fetched with "1" and "2" as the second argument.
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
        // The two NewBookView instances are read by reflection from the pager adapter's
        // newBookView and hotBookView fields, and their list is taken from each mView.
        ListView newList = list(((NewBookView) ReflectionHelpers.getField(adapter, "newBookView")).mView);
        ListView hotList = list(((NewBookView) ReflectionHelpers.getField(adapter, "hotBookView")).mView);
        // Waits until both lists hold exactly as many rows as the expected lists before comparing
        // names in order.
        waitFor(() -> newList.getAdapter() != null && newList.getAdapter().getCount() == newBooks.size()
                && hotList.getAdapter() != null && hotList.getAdapter().getCount() == hotBooks.size());
        assertEquals(names(newBooks), rows(newList, R.id.name));
        assertEquals(names(hotBooks), rows(hotList, R.id.name));
    }
}
