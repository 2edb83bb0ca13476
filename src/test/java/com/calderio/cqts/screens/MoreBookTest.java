/*
 * Opens the home screen and fetches the same index data directly through ClientTools. It then taps
 * each of the six "more" links in turn. Each tap must start MoreBookActivity, whose title and book
 * ids must match the corresponding IndexInfo list in order. The last opened list is then used to
 * check that tapping a row starts BookDetailActivity with that book.
 */
package com.calderio.cqts.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.MoreBookActivity;
import com.calderio.cqts.adapter.MoreBookListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.IndexInfo;
import com.calderio.cqts.client.ClientTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MoreBookTest extends Screens {

    /**
     * Reduces books to their ids in list order, so lists built from different Book instances can
     * be compared with List.equals, which is order-sensitive.
     */
    private static List<String> ids(List<Book> books) {
        List<String> l = new ArrayList<>();
        for (Book b : books)
            l.add(b.id);
        return l;
    }

    @Test
    public void eachMoreLinkOnTheHomePageListsItsSectionAndARowOpensTheBook() throws Exception {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexInfo info = ClientTools.getInstance().getIndexInfo();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the splash
        waitFor(() -> home.findViewById(R.id.more_renqi) != null);
        // links, sections and titles are parallel arrays: index i of each describes the same
        // section, so reordering one without the others breaks the checks.
        int[] links = { R.id.more_renqi, R.id.more_new_book, R.id.more_jingpin, R.id.more_story,
                R.id.more_zongyi, R.id.more_zazhi };
        List<List<Book>> sections = Arrays.asList(info.renqilist, info.xinshulist, info.xiaoshuolist,
                info.gushilist, info.zongyilist, info.zazhilist);
        String[] titles = { "人气推荐", "新书上架", "小说精品", "故事精品", "综艺精品", "杂志精品" };
        ListView list = null;
        MoreBookActivity more = null;
        for (int i = 0; i < links.length; i++) {
            Intent intent = tap(home, links[i]);
            assertEquals(MoreBookActivity.class.getName(), target(intent));
            more = Robolectric.buildActivity(MoreBookActivity.class, intent).setup().get();
            // l is a separate local because the lambda below can only capture an effectively final
            // variable, and list is reassigned on every pass.
            ListView l = list = more.findViewById(R.id.system_notice_View);
            waitFor(() -> l.getAdapter() != null);
            assertEquals(titles[i], ((TextView) more.findViewById(R.id.list_title)).getText().toString());
            assertEquals(ids(sections.get(i)), ids(((MoreBookListAdapter) l.getAdapter()).mDatas));
        }
        // After the loop, more and list belong to the last section (the magazine list), so
        // position 1 here is info.zazhilist.get(1), which the final assertion checks.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), target(open));
        assertEquals(info.zazhilist.get(1).id, ((Book) open.getParcelableExtra("book")).id);
    }
}
