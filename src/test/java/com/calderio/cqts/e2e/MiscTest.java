/*
 * End-to-end checks of three screens: the feedback form, the system notice list with its comment
 * page, and the open-listening screen. Each test builds its activities with Robolectric, drives
 * them through view clicks, and compares what they show or start with answers fetched from the
 * server through api(). Where a test must act between two replies, it holds the server's lock so
 * that the next reply waits until the block ends.
 */
package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.InputCommentDialogActivity;
import com.calderio.cqts.activity.LoginActivity;
import com.calderio.cqts.activity.NewsInfoCommentActivity;
import com.calderio.cqts.activity.OpenListenActivity;
import com.calderio.cqts.activity.RechargeActivity;
import com.calderio.cqts.activity.SuggestionBackActivity;
import com.calderio.cqts.activity.SystemNoticeActivity;
import com.calderio.cqts.beans.SystemNotice;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MiscTest extends E2E {

    @Test
    public void feedbackRefusesEmptyFieldsThenIsSent() throws Exception {
        SuggestionBackActivity a = Robolectric.buildActivity(SuggestionBackActivity.class).setup().get();
        // Each submit checks one field in turn. With both fields empty, the feedback text is asked
        // for first. Only once the text and a phone are filled does the third submit succeed and
        // close the screen.
        click(a, R.id.submit_btn);
        toast("请输入您要反馈的意见和内容");
        ((EditText) a.findViewById(R.id.suggestion_view)).setText("下载很快 希望多些评书");
        click(a, R.id.submit_btn);
        toast("请输入联系方式");
        ((EditText) a.findViewById(R.id.phone)).setText("13900000201");
        click(a, R.id.submit_btn);
        toast("添加成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticeOpensItsPageWithItsComments() throws Exception {
        // The expected first row is page 1 of the notice list as the server returns it, so the
        // check follows whatever seed data the server holds.
        SystemNotice first = api().getXitongtongzhi(1).list.get(0);
        SystemNoticeActivity a = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        ListView notices = a.findViewById(R.id.system_notice_View);
        waitFor(() -> notices.getAdapter() != null && notices.getChildCount() > 0);
        assertEquals(first.title, text(notices.getChildAt(0), R.id.titleTxt));
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        Intent open = started(a, NewsInfoCommentActivity.class);
        // The detail link is the base URL plus the notice id. For example, an id of 5 gives
        // newsinfoDetail.html?id=5 after the base.
        assertEquals(Constants.DEFAULT_BASE_URL + "newsinfoDetail.html?id=" + first.id, open.getStringExtra("url"));

        NewsInfoCommentActivity n = Robolectric.buildActivity(NewsInfoCommentActivity.class, open).setup().get();
        assertEquals(first.title, text(n, R.id.list_title));
        assertEquals(open.getStringExtra("url"), shadowOf((WebView) n.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
        ListView comments = n.findViewById(R.id.List_view);
        int count = api().getBookCommentList(first.id, 1).list.size();
        // A notice with no comments skips the rest instead of failing, because the waits below
        // need at least one comment.
        assumeTrue(count > 0);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == count);
        click(n, R.id.comment_btn);
        Intent write = started(n, InputCommentDialogActivity.class);
        assertEquals(first.id, write.getStringExtra("id"));
        // The fallback passed here is true, so only an explicit false extra lets this pass.
        assertFalse(write.getBooleanExtra("hasStar", true));

        // more than a page of comments (book 1's 12): the list, shown whole, takes in every page,
        // and the reader's place in the page stays while the second page comes
        NewsInfoCommentActivity m;
        // Building the screen under the lock keeps its first comment request waiting until the
        // block ends.
        synchronized (server) {
            m = Robolectric.buildActivity(NewsInfoCommentActivity.class, new Intent(open).putExtra("id", "1")).setup().get();
        }
        ListView all = m.findViewById(R.id.List_view);
        ScrollView page = m.findViewById(R.id.xxxSV);
        join("RunTaskThread");
        synchronized (server) {
            // Still holding the lock, the first page (10 of book 1's 12 comments) is shown and
            // scrolled to 100 px before the second page's reply can be sent.
            waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10);
            page.scrollTo(0, 100);
        }
        waitFor(() -> all.getAdapter().getCount() == 12);
        // Running the queued main-looper work lets any relayout from the second page finish before
        // the scroll offset is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(100, page.getScrollY());
    }

    @Test
    public void openListeningIsRefusedWithoutCoinsAndOpensWithCreditedCoins() throws Exception {
        User u = guest();
        // The controller is kept so that pause and resume can later make the screen ask for the
        // balance again.
        ActivityController<OpenListenActivity> c = Robolectric.buildActivity(OpenListenActivity.class).setup();
        OpenListenActivity a = c.get();
        // recharging asks for a login first
        click(a, R.id.recharge_layout);
        started(a, LoginActivity.class);
        // Giving the guest a phone number turns the same tap into opening the recharge screen. The
        // number is cleared again so that the rest runs as the plain guest.
        u.tel = "13900000301";
        click(a, R.id.recharge_layout);
        started(a, RechargeActivity.class);
        u.tel = null;

        // With a price of 30 and a balance of 0, the button looks disabled, yet a tap still
        // produces the not-enough-balance toast. The check uses contains, so the toast may carry
        // more text.
        waitFor(() -> text(a, R.id.pay_money).equals("30"));
        assertEquals("0", text(a, R.id.available_money));
        assertFalse(a.findViewById(R.id.pay_money_btn).isEnabled());
        click(a, R.id.pay_money_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("余额不足"));

        // Crediting exactly the price, 30, then pausing and resuming makes the screen reload a
        // balance that just covers it.
        server.creditCoins(u.userid, 30);
        c.pause().resume();
        waitFor(() -> text(a, R.id.available_money).equals("30"));
        assertTrue(a.findViewById(R.id.pay_money_btn).isEnabled());
        click(a, R.id.pay_money_btn);
        toast("开通成功");
        assertTrue(a.isFinishing());
        // Paying 30 out of 30 leaves 0, and book 1 is then reported as opened for listening
        // (ischangting 1).
        assertEquals(0, (int) api().getMyYuE(u.userid).mychuanqibi);
        assertEquals(1, (int) api().getBookDetail("1", u.userid).ischangting);
    }
}
