/*
 * Checks the home screen end to end against getIndexInfo from the same server: the banner, six
 * book sections, the news bar and its notice, and pull-to-refresh. It also covers the three tabs
 * and the cached pages shown when WiFi is off. home builds the screen and advances the main looper
 * by five seconds. assertSections compares each section's first book, plus the third book of two
 * sections, with the server's lists.
 */
package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.NewsInfoCommentActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.IndexInfo;
import com.calderio.cqts.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeTest extends E2E {

    /**
     * First-book name views, in the same order as the lists built in assertSections.
     */
    static final int[] FIRSTS = {R.id.renqiBookName1, R.id.new_book_name1, R.id.jingpin_name1,
            R.id.story_name1, R.id.zongyi_name1, R.id.zazhi_name1};

    static IndexActivity home() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return a;
    }

    static void assertSections(IndexActivity a, IndexInfo info) {
        // lists[i] pairs with FIRSTS[i]; the array holds wildcard lists, so each first element is
        // cast to Book.
        List<?>[] lists = {info.renqilist, info.xinshulist, info.xiaoshuolist, info.gushilist, info.zongyilist, info.zazhilist};
        for (int i = 0; i < FIRSTS.length; i++)
            assertEquals(((Book) lists[i].get(0)).shuming, text(a, FIRSTS[i]));
        // every section shows three books
        assertEquals(info.zongyilist.get(2).shuming, text(a, R.id.zongyi_name3));
        assertEquals(info.zazhilist.get(2).shuming, text(a, R.id.zazhi_name3));
    }

    @Test
    public void homeShowsBannerSixSectionsAndNewsBarThatOpensItsNoticeClosesAndComesBackOnRefresh() throws Exception {
        IndexInfo info = api().getIndexInfo();
        IndexActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.index_content).getVisibility());
        waitFor(() -> text(a, R.id.zazhi_name1).equals(info.zazhilist.get(0).shuming));
        assertSections(a, info);

        ViewPager banner = a.findViewById(R.id.indexISV).findViewById(R.id.vp);
        assertEquals(info.guanggaolist.size(), banner.getAdapter().getCount());
        // The first banner page opens that ad's book, and the first 精品 slot opens the first
        // xiaoshuolist book.
        banner.getChildAt(0).performClick();
        assertEquals(info.guanggaolist.get(0).id, book(started(a, BookDetailActivity.class)).id);
        click(a, R.id.jingping_layout1);
        assertEquals(info.xiaoshuolist.get(0).id, book(started(a, BookDetailActivity.class)).id);

        View bar = a.findViewById(R.id.messagePanel);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(info.message.content, text(a, R.id.msgTxt));
        click(a, R.id.msgTxt);
        Intent notice = started(a, NewsInfoCommentActivity.class);
        assertEquals(info.message.id, notice.getStringExtra("id"));
        // The notice opens NewsInfoCommentActivity with the message id and the newsinfoDetail page
        // URL built from DEFAULT_BASE_URL.
        assertEquals(Constants.DEFAULT_BASE_URL + "newsinfoDetail.html?id=" + info.message.id, notice.getStringExtra("url"));
        click(a, R.id.closeIBtn);
        assertEquals(View.GONE, bar.getVisibility());

        // pulling the recommend page down loads it again, news included
        View refresh = a.findViewById(R.id.indexRefreshableView1);
        View hdr = ((LinearLayout) refresh).getChildAt(0);
        // A pull three header heights long starts a refresh: the header reads 正在刷新…, and the
        // closed news bar comes back once the reload is done.
        pull(refresh, 3 * hdr.getHeight());
        assertEquals("正在刷新…", text(hdr, R.id.description));
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabsSwitchPagesAndNextStartShowsTheCachedPagesWithoutLoading() throws Exception {
        IndexInfo info = api().getIndexInfo();
        // opened from another tab it loads nothing: with nothing cached, a book's place opens no book
        IndexActivity empty = Robolectric.buildActivity(IndexActivity.class, new Intent().putExtra("isLoad", false)).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        click(empty, R.id.jingping_layout1);
        assertNull(shadowOf(empty).getNextStartedActivity());
        IndexActivity a = home();
        View zazhi = a.findViewById(R.id.zazhi_name1);
        GridView grid = a.findViewById(R.id.classfyGridView);
        ViewPager pager = a.findViewById(R.id.vPager);
        // Each row holds a tab's label, the pager page it selects and its underline flag; after
        // each tap only that tab's flag is VISIBLE and the others are INVISIBLE.
        int[][] tabs = {{R.id.sort_text, 1, R.id.sort_flag}, {R.id.ranking_text, 2, R.id.ranking_flag},
                {R.id.recommend_text, 0, R.id.recommend_flag}};
        for (int[] tab : tabs) {
            click(a, tab[0]);
            assertEquals(tab[1], pager.getCurrentItem());
            assertEquals(View.VISIBLE, a.findViewById(tab[2]).getVisibility());
            for (int[] other : tabs)
                if (other != tab)
                    assertEquals(View.INVISIBLE, a.findViewById(other[2]).getVisibility());
        }
        pager.setCurrentItem(2, false);
        // With page 2 selected, the wait needs recommend names filled, seven grid categories and
        // three ranking rows.
        waitFor(() -> ((TextView) zazhi).getText().length() > 0 && grid.getCount() == 7
                && ((LinearLayout) a.findViewById(R.id.rankingPanel)).getChildCount() == 3);
        // seven categories take three rows
        waitFor(() -> grid.getChildCount() > 0 && grid.getLayoutParams().height == 3 * grid.getChildAt(0).getHeight());

        // back on 推荐 after 排行, its banner scrolls by itself again
        pager.setCurrentItem(0, false);
        ViewPager banner = a.findViewById(R.id.indexISV).findViewById(R.id.vp);
        int shown = banner.getCurrentItem();
        // The banner must move on its own within the wait, showing its auto scrolling restarted.
        waitFor(() -> banner.getCurrentItem() != shown);

        // With WiFi off, a new home screen shows the no-network toast yet still fills the sections
        // and the ranking page from what the earlier start cached.
        setWiFi(false);
        IndexActivity next = home();
        assertTrue(ShadowToast.showedToast("世界最远的距离就是没有网络!"));
        assertSections(next, info);
        next.findViewById(R.id.ranking_text).performClick();
        assertEquals(7, ((GridView) next.findViewById(R.id.classfyGridView)).getCount());
        assertEquals(3, ((LinearLayout) next.findViewById(R.id.rankingPanel)).getChildCount());
    }
}
