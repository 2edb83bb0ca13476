package com.calderio.cqts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Comment;
import com.calderio.cqts.beans.ResultData;

import org.junit.Test;

/** Praise, collect and comment calls: each change shows in the later calls. */
public class SocialCallsTest extends AppTest {
	private final ClientTools ct = ClientTools.getInstance();

	@Test
	public void praiseIsKeptPerUser() throws Exception {
		String me = ct.getFirstUser().userid, other = ct.getFirstUser().userid;
		assertEquals(0, (int) ct.getBookDetail("8", me).iszan);
		assertTrue(ct.savePraise(me, "8"));
		assertEquals(1, (int) ct.getBookDetail("8", me).iszan);
		assertEquals(0, (int) ct.getBookDetail("8", other).iszan);
		assertFalse(ct.savePraise("no-such-user", "8"));
		assertFalse(ct.savePraise(me, "99"));
	}

	@Test
	public void collectTogglesTheFavouritesList() throws Exception {
		String me = ct.getFirstUser().userid;
		assertTrue(ct.getMyFavoriteList(me, 1).list.isEmpty());
		assertTrue(ct.saveCollection(me, "9"));
		assertTrue(ct.saveCollection(me, "13"));
		assertEquals(1, (int) ct.getBookDetail("9", me).isshoucang);
		ResultData<Book> fav = ct.getMyFavoriteList(me, 1);
		assertEquals(2, fav.list.size());
		assertEquals("烽火边城", fav.list.get(0).shuming); // newest first
		assertEquals(-1, fav.nextPage);

		assertTrue(ct.saveCollection(me, "9")); // the second time takes it out
		assertEquals(0, (int) ct.getBookDetail("9", me).isshoucang);
		assertEquals(1, ct.getMyFavoriteList(me, 1).list.size());
		assertFalse(ct.saveCollection("", "9"));
	}

	@Test
	public void commentAppearsFirstInTheList() throws Exception {
		String me = ct.getFirstUser().userid;
		assertTrue(ct.updateUserInfo(me, "评论员", "女", "2000", "1", "2", AccountCallsTest.newTel()));
		int before = ct.getBookDetail("14", me).pingluncount;
		assertTrue(ct.saveComment(me, "14", "驼铃声真好听", 4));
		assertEquals(before + 1, (int) ct.getBookDetail("14", me).pingluncount);
		Comment c = ct.getBookCommentList("14", 1).list.get(0);
		assertEquals("驼铃声真好听", c.content);
		assertEquals("评论员", c.xingming);
		assertTrue(c.riqi.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// a notice's comments go by its id the same way
		assertTrue(ct.saveComment(me, "103", "好消息", null));
		assertEquals("好消息", ct.getBookCommentList("103", 1).list.get(0).content);
		assertFalse(ct.saveComment(me, "14", "", 0));
		assertFalse(ct.saveComment("no-such-user", "14", "x", 0));
	}
}
