package com.calderio.cqts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.PayReturnInfo;
import com.calderio.cqts.beans.RechargeRecord;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.beans.YuEInfo;

import org.junit.Test;

import java.util.List;

/**
 * Balance, recharge, paying for chapters and open listening. A recharge is never paid over HTTP:
 * coins come only from the test's own call server.creditCoins.
 */
public class PaymentCallsTest extends AppTest {
	private final ClientTools ct = ClientTools.getInstance();

	private int coins(String userid) throws Exception {
		return ct.getMyYuE(userid).mychuanqibi;
	}

	@Test
	public void rechargeStaysUnpaidUntilTheTestCredits() throws Exception {
		String me = ct.getFirstUser().userid;
		YuEInfo y = ct.getMyYuE(me);
		assertEquals(0, (int) y.mychuanqibi);
		assertEquals(30f, y.changtingchuangqibi, 0);
		assertFalse(ct.chongzhi(me, 50));
		assertEquals(0, coins(me));
		assertTrue(ct.getRechargeRecord(me, 1).list.isEmpty());
		assertEquals(0, coins("1001"));

		server.creditCoins(me, 50);
		assertEquals(50, coins(me));
		ResultData<RechargeRecord> r = ct.getRechargeRecord(me, 1);
		assertEquals(1, r.list.size());
		assertEquals(50f, r.list.get(0).jine, 0);
		assertEquals(-1, r.nextPage);
		assertTrue(Integer.parseInt(r.list.get(0).month) >= 1);
	}

	@Test
	public void chapterPaymentNeedsCoinsAndUnlocksTheChapter() throws Exception {
		String me = ct.getFirstUser().userid;
		PayReturnInfo info = ct.getPayInfo(me, "4", "4005");
		assertEquals("第5集", info.zjmc);
		assertEquals("霓虹之下", info.shuming);
		assertEquals(2f, info.chuanqibi, 0);
		assertEquals(12f, info.quanbuchuanqibi, 0); // 6 locked chapters at 2
		assertEquals(0f, info.mychuanqibi, 0);
		assertFalse(ct.saveChuanqiBiPayRecord(me, "4", "4005", 0, 2f));

		server.creditCoins(me, 5);
		assertTrue(ct.saveChuanqiBiPayRecord(me, "4", "4005", 0, 2f));
		assertEquals(3, coins(me));
		List<BookItem> items = ct.getBookItemList("4", me);
		assertEquals(1, (int) items.get(4).isgoumai);
		assertEquals(0, (int) items.get(5).isgoumai);
		assertEquals(0, (int) ct.getBookItemList("4", "").get(4).isgoumai);
		assertEquals("4", ct.getMyBookList(me, 1).list.get(0).id);
		// paying again for a bought chapter costs nothing
		assertTrue(ct.saveChuanqiBiPayRecord(me, "4", "4005", 0, 2f));
		assertEquals(3, coins(me));

		// the whole book: the 5 locked chapters still unbought, 10 coins
		assertEquals(10f, ct.getPayInfo(me, "4", "4006").quanbuchuanqibi, 0);
		assertFalse(ct.saveChuanqiBiPayRecord(me, "4", "4006", 1, 10f));
		server.creditCoins(me, 7);
		assertTrue(ct.saveChuanqiBiPayRecord(me, "4", "4006", 1, 10f));
		assertEquals(0, coins(me));
		for (BookItem it : ct.getBookItemList("4", me))
			assertEquals(it.isjiasuo, it.isgoumai);
		assertEquals(1, ct.getMyBookList(me, 1).list.size());
	}

	@Test
	public void openListeningIsBoughtWithCoins() throws Exception {
		String me = ct.getFirstUser().userid;
		assertFalse(ct.kaiTongChangTing(me));
		assertEquals(0, (int) ct.getBookDetail("7", me).ischangting);
		server.creditCoins(me, 35);
		assertTrue(ct.kaiTongChangTing(me));
		assertEquals(5, coins(me));
		assertEquals(1, (int) ct.getBookDetail("7", me).ischangting);
		assertEquals(0, (int) ct.getBookDetail("7", ct.getFirstUser().userid).ischangting);
	}
}
