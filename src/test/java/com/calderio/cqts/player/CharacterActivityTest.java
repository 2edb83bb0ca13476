/*
 * Tests the chapter page that BookDetailActivity embeds as its child activity view2. The tests
 * cover playing a tapped chapter, progress and moving on to the next chapter, resuming a recorded
 * chapter under each detail flag, downloading with pause and delete, the network and lock rules
 * for downloads, and paying for a locked chapter with coins. open() builds the detail screen with
 * a book and a flag, and returns the embedded CharacterActivity once its list has rows. row(),
 * adapter() and player() then read from it. Play state and the play history outlive one screen, so
 * tests read the record back through PlayerManager, and the @After step pauses playback and
 * restores the user.
 */
package com.calderio.cqts.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.ChanqiMoneyActivity;
import com.calderio.cqts.activity.CharacterActivity;
import com.calderio.cqts.activity.DownloadActivity;
import com.calderio.cqts.adapter.CharacterListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The chapter page of a book (BookDetailActivity page 1): list, player, downloads, paying. */
@Config(qualifiers = "w360dp-h900dp")
public class CharacterActivityTest extends AppTest {

    /**
     * The undo action returned by hostActivityGroups(), run after each test.
     */
    private Runnable undoHost;
    /**
     * Constants.user from before the test, put back afterwards because a test may log a user in.
     */
    private User user;

    @Before
    public void hostActivityGroup() throws Exception {
        user = Constants.user;
        undoHost = hostActivityGroups();
    }

    @After
    public void restoreFlags() {
        // Pausing here keeps playback from carrying over into the next test.
        undoHost.run();
        Constants.user = user;
        if (Player.isPlaying()) {
            Player.pause();
        }
    }

    @Test
    public void tappedChapterPlaysIsRecordedAndTheNextFollows() throws Exception {
        // The server's chapter list for book 1 with no user id gives the expected rows. A row
        // shows the lock mark only where isjiasuo is 1.
        List<BookItem> items = ClientTools.getInstance().getBookItemList("1", "");
        CharacterActivity c = open(book("1"), BookDetailActivity.FLAG_CHARACTER);
        assertEquals("共8集", text(c, R.id.total));
        for (int i = 0; i < items.size(); i++) {
            assertEquals("第" + (i + 1) + "集", ((TextView) row(c, i).findViewById(R.id.name)).getText().toString());
            assertEquals(items.get(i).isjiasuo == 1 ? View.VISIBLE : View.GONE,
                    row(c, i).findViewById(R.id.chanqi_moeny).getVisibility());
        }

        // Tapping row 1 points the player at the upload base URL plus that chapter's path.
        shadowOf(list(c)).performItemClick(1);
        assertEquals(Constants.DEFAULT_FILEUPLOAD_URL + items.get(1).url, player(c).getUrl());
        // Advancing the main looper by 5 s of simulated time moves playback about 5 s into a
        // chapter whose end time reads 00:01:00.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // the player's one-second tick shows the time played
        waitFor(() -> ((SeekBar) c.findViewById(R.id.seekbar)).getProgress() > 0
                && text(c, R.id.start_time).compareTo("00:00:05") >= 0);
        assertEquals("00:01:00", text(c, R.id.end_time));
        settle();
        // Only the current row, 1, is red; the others stay black1.
        assertEquals(c.getColor(R.color.color_red), ((TextView) row(c, 1).findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(c.getColor(R.color.color_black1), ((TextView) row(c, 0).findViewById(R.id.name)).getCurrentTextColor());

        Button play = c.findViewById(R.id.play_btn);
        // The play button toggles: one tap pauses and the next resumes.
        play.performClick();
        assertFalse(Player.isPlaying());
        play.performClick();
        assertTrue(Player.isPlaying());

        // The record holds book 1 at its second chapter, which is position 1 counted from zero.
        Book recent = PlayerManager.getRecentBook(c);
        assertEquals("1", recent.id);
        assertEquals("第2集", recent.bookDetailName);
        // The downloads tab lists the recent play, and its play button comes back to the chapter.
        Activity tab = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> shows(tab.getWindow().getDecorView(), "第2集"));
        tab.findViewById(R.id.up_play_btn).performClick();
        Intent back = shadowOf(tab).getNextStartedActivity();
        assertEquals(BookDetailActivity.PLAY_INDEX, back.getIntExtra("detailFlag", 0));
        assertEquals(1, ((Book) back.getParcelableExtra("book")).position);

        // Near the end of the chapter the next one starts.
        ShadowLooper.idleMainLooper(54, TimeUnit.SECONDS);
        // After 5 + 54 s of a 60 s chapter, the adapter's current position moves to 2 and the
        // record follows it.
        waitFor(() -> adapter(c).mCurrentPos == 2);
        assertEquals(Constants.DEFAULT_FILEUPLOAD_URL + items.get(2).url, player(c).getUrl());
        assertEquals(2, PlayerManager.getRecentBook(c).position);
    }

    @Test
    public void detailFlagsStartTheRecordedChapterAtItsProgress() throws Exception {
        List<BookItem> items = ClientTools.getInstance().getBookItemList("1", "");
        String chapter = Constants.DEFAULT_FILEUPLOAD_URL + items.get(1).url;
        CharacterActivity first = open(book("1"), BookDetailActivity.FLAG_COMMENT);
        shadowOf(list(first)).performItemClick(1);
        // Seven seconds of playback and then a pause through the play button leave a record whose
        // progress is in milliseconds.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        first.findViewById(R.id.play_btn).performClick();
        int saved = PlayerManager.getRecentBook(first).progress;
        // about 7 s: playback may start a frame into that time
        assertTrue(String.valueOf(saved), saved > 6000);
        // Another book plays meanwhile; its record does not touch book 1's.
        CharacterActivity other = open(book("2"), BookDetailActivity.FLAG_COMMENT);
        // Playing another book's first chapter moves the player off book 1, so each replay below
        // must switch back.
        shadowOf(list(other)).performItemClick(0);
        assertFalse(chapter.equals(player(other).getUrl()));

        // Counts down from PLAY_COMMENT to PLAY_RECENT. Flags below PLAY_DOWNLOADED are given the
        // saved record with its position and progress; the rest get a bare book 1 and must still
        // land on chapter 1 at its progress.
        for (int flag = BookDetailActivity.PLAY_COMMENT; flag >= BookDetailActivity.PLAY_RECENT; flag--) {
            Book record = null;
            for (Book b : PlayerManager.getBookList(first)) {
                // Keeps the first entry for book 1 in the history list and ignores any later ones.
                record = "1".equals(b.id) && record == null ? b : record;
            }
            CharacterActivity c = open(flag < BookDetailActivity.PLAY_DOWNLOADED ? record : book("1"), flag);
            ShadowLooper.idleMainLooper();
            assertEquals(chapter, player(c).getUrl());
            assertTrue(Player.isPlaying());
            // The replay must resume within 1 s of the saved progress.
            assertTrue(Math.abs(Player.mediaPlayer.getCurrentPosition() - saved) < 1000);
            assertEquals(1, adapter(c).mCurrentPos);
            // Pausing before the next flag makes the isPlaying check prove that the next open
            // started playback again.
            Player.pause();
        }
    }

    @Test
    public void downloadShowsProgressPausesContinuesPlaysFromFileAndDeletes() throws Exception {
        CharacterActivity c = open(book("1"), BookDetailActivity.FLAG_CHARACTER);
        View down = row(c, 0).findViewById(R.id.download);
        TextView status = row(c, 0).findViewById(R.id.download_status);
        // the server answers no file while the test holds it, so the pause comes while the size
        // is still being asked for: nothing comes down
        synchronized (server) {
            down.performClick();
            down.performClick();
        }
        // The first tap starts the download and the second pauses it while the size request is
        // held, so the status shows the resume label.
        assertEquals("继续", status.getText().toString());
        // A second of real time, then the posted work, shows that the paused request produced no
        // progress and no downloaded record.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertFalse(status.getText().toString().endsWith("%"));
        assertTrue(DownLoadFile.getBookItemListDownloaded(c, "1").isEmpty());
        // The third tap, with the lock released, resumes the download.
        down.performClick();
        // progress reaches the row's ring before the finished row is drawn again
        long end = System.currentTimeMillis() + 10000;
        while (!(row(c, 0).findViewById(R.id.download_progress).getVisibility() == View.VISIBLE
                && status.getText().toString().endsWith("%"))) {
            assertTrue(System.currentTimeMillis() < end);
            // Main-looper tasks run one at a time instead of all at once. This catches the
            // in-between state, with the ring visible and a percentage shown, before a later task
            // redraws the finished row. The loop fails once 10 s have passed.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        waitFor(() -> !DownLoadFile.getBookItemListDownloaded(c, "1").isEmpty());
        // Letting the rows rebind after the finish hides the progress ring checked below.
        settle();
        File file = new File(DownLoadFile.getBookItemListDownloaded(c, "1").get(0).filePath);
        assertTrue(file.length() > 0);
        assertEquals(View.GONE, row(c, 0).findViewById(R.id.download_progress).getVisibility());

        shadowOf(list(c)).performItemClick(0);
        // A downloaded chapter plays from its local file path instead of the URL.
        assertEquals(file.getPath(), player(c).getUrl());

        // On a downloaded row the download button asks for confirmation. Confirming removes both
        // the file and its downloaded record.
        row(c, 0).findViewById(R.id.download).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertTrue(DownLoadFile.getBookItemListDownloaded(c, "1").isEmpty());
    }

    @Test
    public void onMobileDataALockedChapterIsRefusedAndDownloadsFollowTheSwitch() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        CharacterActivity c = open(book("1"), BookDetailActivity.FLAG_CHARACTER);
        // Row 3's download is refused with the buy-first toast.
        row(c, 3).findViewById(R.id.download).performClick();
        assertEquals("该章节需购买后才能下载", ShadowToast.getTextOfLatestToast());

        // isWiFi is a string flag. It is saved and restored in finally so that later tests see the
        // old value whatever fails here.
        String saved = Constants.isWiFi;
        try {
            Constants.isWiFi = "false";
            // With the flag false on mobile data, the download is refused: no record is made and
            // no percentage appears.
            row(c, 0).findViewById(R.id.download).performClick();
            assertEquals("非WiFi网络下不能下载，请在设置中开启", ShadowToast.getTextOfLatestToast());
            assertTrue(DownLoadFile.getBookItemListDownloaded(c, "1").isEmpty());
            assertFalse(((TextView) row(c, 0).findViewById(R.id.download_status)).getText().toString().endsWith("%"));

            Constants.isWiFi = "true";
            // With the flag true, the same row downloads on mobile data.
            row(c, 0).findViewById(R.id.download).performClick();
            waitFor(() -> !DownLoadFile.getBookItemListDownloaded(c, "1").isEmpty());
        } finally {
            Constants.isWiFi = saved;
        }
    }

    @Test
    public void lockedChapterIsPaidWithCreditedCoinsAndThenPlays() throws Exception {
        loggedIn("1002", "13800000002");
        List<BookItem> items = ClientTools.getInstance().getBookItemList("1", "1002");
        // Finds the first chapter that is locked (isjiasuo 1) and not bought (isgoumai other than
        // 1). If there is none, get() runs past the end and throws.
        int locked = 0;
        while (items.get(locked).isjiasuo == 0 || items.get(locked).isgoumai == 1) {
            locked++;
        }
        CharacterActivity c = open(book("1"), BookDetailActivity.FLAG_CHARACTER);
        shadowOf(list(c)).performItemClick(locked);
        // The player is left alone: its URL is either unset or points at a different chapter.
        assertTrue(player(c).getUrl() == null || !player(c).getUrl().endsWith(items.get(locked).url));
        Intent pay = shadowOf(c).getNextStartedActivity();
        assertEquals(ChanqiMoneyActivity.class.getName(), pay.getComponent().getClassName());

        ActivityController<ChanqiMoneyActivity> controller;
        synchronized (server) { // a choice tapped before the pay info has come is kept for it
            controller = Robolectric.buildActivity(ChanqiMoneyActivity.class, pay).setup();
            controller.get().findViewById(R.id.r_no).performClick();
        }
        ChanqiMoneyActivity money = controller.get();
        // A price of 2 coins with no balance gives a disabled button and the no-balance hint.
        waitFor(() -> text(money, R.id.pay_money).equals("2"));
        assertFalse(money.findViewById(R.id.pay_money_btn).isEnabled());
        assertEquals(money.getString(R.string.no_available_money_hint), text(money, R.id.pay_hint));

        // a balance of exactly the price pays it, with the enabled look; the whole book it does not
        server.creditCoins("1002", 2);
        // Pausing and resuming makes the screen ask for the balance again, now 2.
        controller.pause().resume();
        View button = money.findViewById(R.id.pay_money_btn);
        waitFor(() -> button.isEnabled());
        // The enabled look is checked through the resource the button background was created from.
        assertEquals(R.drawable.button01_bg, shadowOf(button.getBackground()).getCreatedFromResId());
        // The whole-book price is rounded the same way the screen shows it.
        String whole = String.valueOf(Math.round(ClientTools.getInstance()
                .getPayInfo("1002", "1", items.get(locked).id).quanbuchuanqibi));
        money.findViewById(R.id.r_yes).performClick();
        assertEquals(whole, text(money, R.id.pay_money));
        assertFalse(button.isEnabled());
        // Another reload keeps the whole-book choice instead of falling back to the single
        // chapter.
        controller.pause().resume();
        join("RunTaskThread");
        ShadowLooper.idleMainLooper();
        assertEquals(whole, text(money, R.id.pay_money));
        money.findViewById(R.id.r_no).performClick();
        assertEquals("2", text(money, R.id.pay_money));
        assertTrue(button.isEnabled());
        // a second tap pays nothing more, and the reply that comes after a pause closes the screen
        synchronized (server) {
            // Two taps are made while replies are held. held() > 0 waits until a pay request is
            // waiting, and the screen is paused before its reply.
            button.performClick();
            button.performClick();
            waitFor(() -> held() > 0);
            controller.pause();
        }
        waitFor(() -> money.isFinishing());
        join("RunTaskThread");
        ShadowLooper.idleMainLooper();
        // Exactly one screen is started, the detail screen on the chapter flag carrying the book.
        // The null that follows shows there is no second reopen.
        Intent reopened = shadowOf(money).getNextStartedActivity();
        assertEquals(BookDetailActivity.FLAG_CHARACTER, reopened.getIntExtra("detailFlag", 0));
        assertNull(shadowOf(money).getNextStartedActivity());

        // Reopening with the book passed back shows the chapter unlocked, and tapping it now plays
        // it.
        CharacterActivity paid = open((Book) reopened.getParcelableExtra("book"), BookDetailActivity.FLAG_CHARACTER);
        assertEquals(View.GONE, row(paid, locked).findViewById(R.id.chanqi_moeny).getVisibility());
        shadowOf(list(paid)).performItemClick(locked);
        assertEquals(Constants.DEFAULT_FILEUPLOAD_URL + items.get(locked).url, player(paid).getUrl());
    }

    @Test
    public void aStoppedPlayerTakesItsLastTickAndPlaysTheNextChapter() throws Exception {
        CharacterActivity c = open(book("1"), BookDetailActivity.FLAG_CHARACTER);
        shadowOf(list(c)).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertTrue(Player.isPlaying());
        Thread.sleep(1200); // the timer sends a tick meanwhile; stop() comes before it is handled
        player(c).stop();
        ShadowLooper.idleMainLooper();
        shadowOf(list(c)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertTrue(Player.isPlaying());
        // buffering reported while the stream's duration is still unknown
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(0, 0));
        shadowOf(list(c)).performItemClick(0);
        // No assertion follows: the test only needs a buffering update with a zero duration to
        // throw nothing.
        player(c).onBufferingUpdate(Player.mediaPlayer, 10);
    }

    /**
     * The chapter page is the activity registered as view2 in the detail screen's
     * LocalActivityManager. The method returns once the adapter is set and at least one row is
     * laid out, so row() can find children.
     */
    private static CharacterActivity open(Book book, int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("detailFlag", flag);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        CharacterActivity c = (CharacterActivity) detail.getLocalActivityManager().getActivity("view2");
        waitFor(() -> list(c).getAdapter() != null && list(c).getChildCount() > 0);
        return c;
    }

    /**
     * A Book with only its id set, leaving every other field to the screens.
     */
    private static Book book(String id) {
        Book book = new Book();
        book.id = id;
        return book;
    }

    private static ListView list(Activity c) {
        return c.findViewById(R.id.List_view);
    }

    private static CharacterListAdapter adapter(Activity c) {
        return (CharacterListAdapter) list(c).getAdapter();
    }

    private static View row(Activity c, int position) {
        // getChildAt counts from the first visible row, so the position is shifted by it. A row
        // that is not laid out gives null.
        return list(c).getChildAt(position - list(c).getFirstVisiblePosition());
    }

    /**
     * The Player bound to this activity's seek bar, time labels and play button.
     */
    private static Player player(Activity c) {
        return Player.getInstance(c, c.findViewById(R.id.seekbar), c.findViewById(R.id.start_time),
                c.findViewById(R.id.end_time), c.findViewById(R.id.play_btn), (CharacterActivity) c);
    }

    /** Lets a layout pass run (rows rebind after notifyDataSetChanged). */
    private static void settle() {
        // Fifty milliseconds of simulated time lets the queued layout work run.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
