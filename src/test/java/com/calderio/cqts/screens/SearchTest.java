/*
 * Tests the search screen. Hot words load into a grid, and tapping one fills the search box and
 * lists its single book. A typed key matches name, reader or author, and tapping a row starts
 * BookDetailActivity with that book and detailFlag 1. A key with more results than one page loads
 * the rest when scrolled to the end. A blank key is refused with a toast and no adapter, and a key
 * with no match gives an empty list and shows the hint view.
 */
package com.calderio.cqts.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.SearchResultActivity;
import com.calderio.cqts.adapter.SimpleListAdapter;
import com.calderio.cqts.beans.Book;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

public class SearchTest extends Screens {

    @Test
    public void hotWordsShowAKeyListsItsBooksAndARowOpensTheBook() {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        GridView hot = a.findViewById(R.id.grid_label);
        ListView list = a.findViewById(R.id.List_view);
        waitFor(() -> hot.getAdapter() != null);
        // The hot-word grid is expected to hold exactly 8 words, with the one used below first.
        assertEquals(8, hot.getAdapter().getCount());
        assertEquals("山海夜行", hot.getAdapter().getItem(0));

        // a hot word is searched as typed
        hot.performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("山海夜行", ((EditText) a.findViewById(R.id.searchTxt)).getText().toString());

        // name, reader or author: "岚" is in 8 books (苏青岚 reads 1 6 11 16, 周岚 wrote 2 6 14 19 24)
        ((EditText) a.findViewById(R.id.searchTxt)).setText("岚");
        a.findViewById(R.id.sousuoBtn).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        // The union of the listed books is 1, 6, 11, 16 and 2, 6, 14, 19, 24; 6 is shared, which
        // gives 8 ids.
        Set<String> ids = new TreeSet<>();
        // A TreeSet of strings sorts lexically, so "11" comes before "2", giving the expected
        // order [1, 11, 14, 16, 19, 2, 24, 6] whatever order the rows are in.
        for (Book b : ((SimpleListAdapter) list.getAdapter()).mDatas)
            ids.add(b.id);
        assertEquals("[1, 11, 14, 16, 19, 2, 24, 6]", ids.toString());
        assertEquals(View.GONE, a.findViewById(R.id.search_result_hint).getVisibility());

        // The first book is read before the click, so it can be compared with the book carried in
        // the started intent.
        Book first = ((SimpleListAdapter) list.getAdapter()).mDatas.get(0);
        list.performItemClick(null, 0, 0);
        android.content.Intent open = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.id, ((Book) open.getParcelableExtra("book")).id);
        // The default is 0, so this passes only if detailFlag is set to 1.
        assertEquals(1, open.getIntExtra("detailFlag", 0));
    }

    @Test
    public void aKeyWithMoreThanAPageLoadsTheNextPageAtTheEnd() {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        ListView list = a.findViewById(R.id.List_view);
        // "周": 周岚's 5 books, 周知秋 reads 3 8 13 18, and 2 titles
        ((EditText) a.findViewById(R.id.searchTxt)).setText("周");
        a.findViewById(R.id.sousuoBtn).performClick();
        // The expected count is 5 + 4 + 2 = 11 matches, of which the first page shows 10.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Scrolling 10 pixels 100 times moves the list to its end, which is expected to trigger
        // loading the 11th book.
        for (int i = 0; i < 100; i++)
            list.scrollListBy(10);
        waitFor(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void anEmptyKeyIsRefusedAndAKeyWithoutBooksSaysSo() {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        ListView list = a.findViewById(R.id.List_view);
        ((EditText) a.findViewById(R.id.searchTxt)).setText("  ");
        a.findViewById(R.id.sousuoBtn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());

        ((EditText) a.findViewById(R.id.searchTxt)).setText("无此书");
        a.findViewById(R.id.sousuoBtn).performClick();
        // A key with no match still sets an adapter, but an empty one.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_result_hint).getVisibility());
    }
}
