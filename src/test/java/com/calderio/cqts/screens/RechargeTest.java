/*
 * Logs in user 1002 and credits ten recharges of 1 and one of 30. It counts every record page
 * through ClientTools to learn the full total. The recharge screen must then show the expected
 * balance, list the 30 credit first, and load the remaining records when scrolled to the end.
 * Finally, an empty amount is refused, and a 50 recharge is refused as unpaid, with the balance
 * unchanged both on the server side and on screen.
 */
package com.calderio.cqts.screens;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.RechargeActivity;
import com.calderio.cqts.beans.RechargeRecord;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.client.ClientTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends Screens {

    @Test
    public void showsTheBalanceAndTheRecordsPageByPageAndARechargeIsRefusedAsUnpaid() throws Exception {
        loggedIn("1002", "13800000002");
        // The expected balance is the current coins plus 10 × 1 + 30, which is 40 more.
        int coins = ClientTools.getInstance().getMyYuE("1002").mychuanqibi + 40;
        for (int k = 0; k < 10; k++)
            server.creditCoins("1002", 1); // paid recharges, made by the test itself
        server.creditCoins("1002", 30);
        // r starts null, so the loop fetches at least one page; each pass adds that page's size
        // and stops after a page whose nextPage is -1. With three pages, for example, pages 1, 2
        // and 3 are fetched.
        int pages = 1, total = 0;
        for (ResultData<RechargeRecord> r = null; r == null || r.nextPage != -1; pages++)
            total += (r = ClientTools.getInstance().getRechargeRecord("1002", pages)).list.size();
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TextView balance = a.findViewById(R.id.balance);
        ListView records = a.findViewById(R.id.record_list);
        waitFor(() -> String.valueOf(coins).equals(balance.getText().toString()) && records.getChildCount() > 0);
        // The first row holds the 30 credit, which was made last.
        assertEquals("30.0元", ((TextView) records.getChildAt(0).findViewById(R.id.money)).getText().toString());
        // total is reassigned in the loop and so cannot be captured by the lambda; all is an
        // effectively final copy.
        int all = total; // more than a page: the rest comes when the list reaches its end
        // Selecting the last row scrolls the list to its end.
        records.setSelection(records.getCount() - 1);
        waitFor(() -> records.getCount() == all);

        a.findViewById(R.id.recharge_btn).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.recharge_money)).setText("50");
        a.findViewById(R.id.recharge_btn).performClick();
        waitFor(() -> "充值失败，未完成支付".equals(ShadowToast.getTextOfLatestToast()));
        // The refused recharge must not change the coins reported by the client.
        assertEquals(coins, (int) ClientTools.getInstance().getMyYuE("1002").mychuanqibi);
        assertEquals(String.valueOf(coins), balance.getText().toString());
    }
}
