/*
 * Checks that the play button on each of the four main tabs, plus the favorites tab's title play
 * button, starts the book detail screen on its play page. Before any play is recorded this opens
 * the default book; afterwards it opens the book last added to the player history.
 */
package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.DownloadActivity;
import com.calderio.cqts.activity.FavoriteActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.MyInfoActivity;
import com.calderio.cqts.play.PlayerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlayButtonTest extends E2E {

    static void allPlayButtonsOpen(String bookId) {
        Class<?>[] tabs = {IndexActivity.class, DownloadActivity.class, FavoriteActivity.class, MyInfoActivity.class};
        for (Class<?> tab : tabs) {
            Activity a = Robolectric.buildActivity(tab.asSubclass(Activity.class)).setup().get();
            // FavoriteActivity is the only tab checked with a second play button, so it gets two
            // ids.
            int[] ids = tab == FavoriteActivity.class ? new int[] {R.id.up_play_btn, R.id.title_play_btn} : new int[] {R.id.up_play_btn};
            for (int id : ids) {
                click(a, id);
                Intent i = started(a, BookDetailActivity.class);
                // The tab's simple name is the assertion message, so a failure names the tab.
                assertEquals(tab.getSimpleName(), bookId, book(i).id);
                assertEquals(BookDetailActivity.PLAY_INDEX, i.getIntExtra("detailFlag", 0));
            }
        }
    }

    @Test
    public void everyTabsPlayButtonOpensTheRecentPlayOrWithNoneTheDefaultBook() throws Exception {
        allPlayButtonsOpen("1");
        // Recording book 7's details as played makes it the recent book that every button must now
        // open.
        PlayerManager.addBook(RuntimeEnvironment.getApplication(), api().getBookDetail("7", ""));
        allPlayButtonsOpen("7");
    }
}
