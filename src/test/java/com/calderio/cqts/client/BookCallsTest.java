package com.calderio.cqts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.beans.ClassfyChannel;
import com.calderio.cqts.beans.IndexInfo;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.beans.SystemNotice;
import com.calderio.cqts.beans.Title;
import com.calderio.cqts.utils.Constants;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/** Browsing calls against the server replacement: index, categories, rankings, search, detail, notices. */
public class BookCallsTest extends AppTest {
	private final ClientTools ct = ClientTools.getInstance();

	private static List<String> names(List<Book> l) {
		List<String> r = new ArrayList<>();
		for (Book b : l)
			r.add(b.shuming);
		return r;
	}

	private static void assertDescending(List<Book> l, ToIntFunction<Book> key) {
		for (int i = 1; i < l.size(); i++)
			assertTrue(names(l).toString(), key.applyAsInt(l.get(i - 1)) >= key.applyAsInt(l.get(i)));
	}

	@Test
	public void indexHasBannersSixSectionsAndTheLatestNotice() throws Exception {
		IndexInfo info = ct.getIndexInfo();
		assertEquals(3, info.guanggaolist.size());
		// a banner's id is a book's id
		assertEquals("山海夜行", ct.getBookDetail(info.guanggaolist.get(0).id, "").shuming);
		assertEquals(10, info.renqilist.size());
		assertEquals("山海夜行", info.renqilist.get(0).shuming);
		assertDescending(info.renqilist, b -> b.renqi);
		assertEquals("2024-06-20", info.xinshulist.get(0).riqi);
		for (List<Book> l : List.of(info.xiaoshuolist, info.gushilist, info.zongyilist, info.zazhilist))
			assertFalse(l.isEmpty());
		assertEquals("故事", info.gushilist.get(0).leibie);
		assertEquals("112", info.message.id);
		assertEquals("夏季书单推荐", info.message.content);
	}

	@Test
	public void categoriesSubCategoriesAndTheirPagedBooks() throws Exception {
		ClassfyChannel<Classfy> cc = ct.getClassfyList();
		assertEquals(2, cc.guanggaolist.size());
		assertEquals(7, cc.fenleilist.size());
		assertEquals("1", cc.fenleilist.get(0).erjifenlei);
		assertEquals("0", cc.fenleilist.get(1).erjifenlei);
		List<Classfy> subs = ct.getTopClassfyList("1");
		assertEquals(3, subs.size());
		assertEquals("武侠", subs.get(1).mingcheng);
		assertTrue(ct.getTopClassfyList("2").isEmpty());

		// the top category takes in its sub-categories' 15 books: 2 pages
		ResultData<Book> p1 = ct.getFirstClassfyList("1", 1);
		assertEquals(10, p1.list.size());
		assertEquals(2, p1.nextPage);
		ResultData<Book> p2 = ct.getFirstClassfyList("1", p1.nextPage);
		assertEquals(5, p2.list.size());
		assertEquals(-1, p2.nextPage);

		ResultData<Book> newest = ct.getClassfyBookList("12", "1", 1);
		assertEquals(5, newest.list.size());
		assertEquals(-1, newest.nextPage);
		assertEquals("剑影寒江", newest.list.get(0).shuming);
		for (int i = 1; i < newest.list.size(); i++)
			assertTrue(newest.list.get(i - 1).riqi.compareTo(newest.list.get(i).riqi) >= 0);
		assertDescending(ct.getClassfyBookList("12", "2", 1).list, b -> b.renqi);
	}

	@Test
	public void rankingChannelsPageToTheEnd() throws Exception {
		ClassfyChannel<Channel> cc = ct.getRankingClassfyChannelList();
		assertEquals(3, cc.fenleilist.size());
		assertEquals("畅销榜", cc.fenleilist.get(0).mingcheng);
		assertEquals(3, cc.fenleilist.get(0).booklist.size());
		assertEquals(2, cc.guanggaolist.size());

		List<Book> all = new ArrayList<>();
		ResultData<Book> page = null;
		int pages = 0;
		do {
			page = ct.getRankingChannelList("1", 2, page == null ? 1 : page.nextPage);
			all.addAll(page.list);
			pages++;
		} while (page.nextPage != -1);
		assertEquals(3, pages);
		assertEquals(25, all.size());
		assertDescending(all, b -> b.renqi);
		assertDescending(ct.getRankingChannelList("3", 3, 1).list, b -> b.pingfen);
		assertTrue(ct.getRankingChannelList("9", 1, 1).list.isEmpty());
	}

	@Test
	public void searchMatchesTitleOrAuthor() throws Exception {
		ResultData<Book> r = ct.searchBooks("林默", 1);
		assertEquals(List.of("山海夜行", "晚风里的灯", "云中客", "城市夜话"), names(r.list));
		assertEquals(-1, r.nextPage);
		assertEquals(List.of("剑影寒江"), names(ct.searchBooks("剑影", 1).list));
		assertEquals(4, ct.searchBooks("苏青岚", 1).list.size());
		assertTrue(ct.searchBooks("nothing", 1).list.isEmpty());

		List<Title> hot = ct.getHotLookBooks("");
		assertEquals(8, hot.size());
		assertEquals("山海夜行", hot.get(0).title);
		assertEquals(3, ct.getHotLookBooks("3").size());
	}

	@Test
	public void detailAndChaptersWithTheirFiles() throws Exception {
		Book b = ct.getBookDetail("1", "");
		assertEquals("林默", b.zuozhe);
		assertEquals(8, (int) b.jishu);
		assertEquals("都市", b.leibie);
		assertEquals(0, (int) b.iszan);
		List<BookItem> items = ct.getBookItemList("1", "");
		assertEquals(8, items.size());
		assertEquals(b.url, items.get(0).url);
		assertEquals(0, (int) items.get(2).isjiasuo);
		assertEquals(1, (int) items.get(3).isjiasuo);
		assertEquals(2f, items.get(3).jine, 0);
		assertEquals(0, (int) items.get(3).isgoumai);
		assertTrue(ct.getBookItemList("99", "").isEmpty());
		assertEquals(null, ct.getBookDetail("99", "").id);

		// the chapter audio (resumable, as the downloader asks) and the cover, at the app's addresses
		URL audio = new URL(Constants.DEFAULT_FILEUPLOAD_URL + items.get(3).url);
		byte[] wav;
		try (InputStream in = audio.openStream()) {
			wav = in.readAllBytes();
		}
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		HttpURLConnection c = (HttpURLConnection) audio.openConnection();
		c.setRequestProperty("Range", "bytes=100-");
		assertEquals(206, c.getResponseCode());
		assertEquals(wav.length - 100, c.getContentLength());
		c.disconnect();
		try (InputStream in = new URL(Constants.DEFAULT_FILEUPLOAD_URL + b.photo).openStream()) {
			byte[] png = in.readAllBytes();
			assertEquals('P', png[1]);
		}
	}

	@Test
	public void noticesAndCommentsArePaged() throws Exception {
		ResultData<SystemNotice> n1 = ct.getXitongtongzhi(1);
		assertEquals(10, n1.list.size());
		assertEquals("夏季书单推荐", n1.list.get(0).title);
		assertEquals(2, n1.nextPage);
		ResultData<SystemNotice> n2 = ct.getXitongtongzhi(2);
		assertEquals(2, n2.list.size());
		assertEquals(-1, n2.nextPage);
		// the page the notice screen's web view opens
		try (InputStream in = new URL(Constants.DEFAULT_BASE_URL + "newsinfoDetail.html?id=" + n1.list.get(0).id).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("夏季书单推荐"));
		}

		int comments = 0, pages = 0;
		ResultData<?> page = null;
		do {
			page = ct.getBookCommentList("1", page == null ? 1 : page.nextPage);
			comments += page.list.size();
			pages++;
		} while (page.nextPage != -1);
		assertTrue(pages >= 2);
		assertEquals((int) ct.getBookDetail("1", "").pingluncount, comments);
		assertTrue(ct.getBookCommentList("99", 1).list.isEmpty());
	}
}
