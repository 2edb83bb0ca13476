/* Stand-in for the app's own server, which can't be had here (see stubs/server/README.md). */
package tsserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stands in for the app's own server, which can't be had: a small HTTP server (JDK
 * com.sun.net.httpserver) answering the pages ClientTools asks for under /ts/, the avatar upload,
 * the web pages the app opens, and covers and chapter audio under /upload/, in the shapes the app
 * parses. Its data comes from seed.json beside this class and changes in memory only.
 * Recharge (chongzhi.html) always answers unpaid; only a test's own call to creditCoins adds coins.
 */
public class TsServer {
	static final int PAGE = 10;
	static final String FILES = "files/";

	static class Seed {
		int changtingPrice;
		String latestVersion;
		List<Cat> categories;
		List<BookRec> books;
		List<Chan> channels;
		Map<String, List<Map<String, String>>> banners;
		List<Map<String, String>> notices;
		List<UserRec> users;
		List<Map<String, String>> comments;
		Map<String, String> pages;
	}

	static class Cat {
		String id, mingcheng, photo;
		List<Cat> subs;
	}

	static class BookRec {
		String id, shuming, zuozhe, yuanzhu, cat, riqi, zhuangtai, photo, content;
		int renqi, pingfen, chapters, free, price;
		transient List<Map<String, Object>> items = new ArrayList<>();
	}

	static class Chan {
		String id, mingcheng;
		List<String> books;
	}

	static class UserRec {
		String userid, tel, password, username, sex, nian, yue, ri, touxiang, typeValue;
		transient String third;
		transient int coins, ischangting;
		transient Set<String> zan = new LinkedHashSet<>(), shoucang = new LinkedHashSet<>(),
				bought = new LinkedHashSet<>(), boughtItems = new LinkedHashSet<>();
		transient List<Map<String, Object>> records = new ArrayList<>();
	}

	private final Gson gson = new Gson();
	private final Seed seed;
	private final Map<String, BookRec> books = new LinkedHashMap<>();
	private final Map<String, String> catNames = new HashMap<>();
	private final Map<String, String> catParent = new HashMap<>();
	private final Map<String, UserRec> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private int nextUserId = 2001;
	private HttpServer http;

	TsServer() {
		try (InputStream in = TsServer.class.getResourceAsStream("seed.json")) {
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (Cat c : seed.categories) {
			catNames.put(c.id, c.mingcheng);
			if (c.subs != null)
				for (Cat s : c.subs) {
					catNames.put(s.id, s.mingcheng);
					catParent.put(s.id, c.id);
				}
		}
		for (BookRec b : seed.books) {
			books.put(b.id, b);
			for (int k = 1; k <= b.chapters; k++) {
				Map<String, Object> it = new LinkedHashMap<>();
				String id = String.valueOf(Integer.parseInt(b.id) * 1000 + k);
				it.put("id", id);
				it.put("title", "第" + k + "集");
				it.put("url", "upload/audio/" + id + ".wav");
				it.put("isjiasuo", k > b.free ? 1 : 0);
				it.put("jine", k > b.free ? b.price : 0);
				b.items.add(it);
			}
		}
		for (UserRec u : seed.users)
			users.put(u.userid, u);
	}

	/** Starts the server on 127.0.0.1 (port 0 = any free port). */
	public static TsServer start(int port) {
		TsServer s = new TsServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "tsserver");
			t.setDaemon(true);
			return t;
		}));
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Test-only billing hook: credits coins as a paid recharge. Never reachable over HTTP. */
	public synchronized void creditCoins(String userid, int coins) {
		UserRec u = users.get(userid);
		u.coins += coins;
		Calendar c = Calendar.getInstance();
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", String.valueOf(u.records.size() + 1));
		r.put("year", String.valueOf(c.get(Calendar.YEAR)));
		r.put("month", String.valueOf(c.get(Calendar.MONTH) + 1));
		r.put("jine", (float) coins);
		r.put("shijian", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
		u.records.add(0, r);
	}

	/** Test-only: the verification code last "sent by SMS" to tel (null if none). */
	public synchronized String lastCode(String tel) {
		return codes.get(tel);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p, false);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (type != null && type.startsWith("multipart/form-data"))
				file = filePart(body, type.substring(type.indexOf("boundary=") + 9));
			else if ("POST".equals(ex.getRequestMethod()))
				parse(new String(body, StandardCharsets.UTF_8), p, true);
			if (path.startsWith("/ts/")) {
				Object r;
				synchronized (this) {
					r = page(path.substring(4), p, file);
				}
				if (r == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else if (r instanceof String)
					send(ex, 200, ((String) r).startsWith("<") ? "text/html" : "text/plain",
							((String) r).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
			} else {
				sendFile(ex, path.substring(1));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer of one /ts/ page: a String (text or HTML), an object to send as JSON, or null for 404. */
	private Object page(String name, Map<String, String> p, byte[] file) {
		UserRec u = users.get(p.getOrDefault("userid", ""));
		BookRec b = books.get(p.getOrDefault("id", ""));
		int pg = num(p.get("pagenumber"), 1);
		String tel = p.get("tel");
		switch (name) {
		// --- account ---
		case "getfirstuser.html":
			return userJson(newUser(null));
		case "adddenglusave.html": {
			UserRec t = byTel(p.get("usercode"));
			return t != null && t.password != null && t.password.equals(p.get("password")) ? "true," + t.userid : "false";
		}
		case "getyanzhengma_zhuce.html": {
			UserRec t = byTel(tel);
			if (t != null)
				return "true_old," + t.userid;
			sendCode(tel);
			return "true_new";
		}
		case "getyanzhengma_zhaohuimima.html": {
			UserRec t = byTel(tel);
			if (t == null)
				return "true_new";
			sendCode(tel);
			return "true_old," + t.userid;
		}
		case "getyanzhengma_bangdingshouji.html": {
			UserRec t = byTel(tel);
			if (t != null && !t.userid.equals(p.get("userid")))
				return "true_old," + t.userid;
			sendCode(tel);
			return "true";
		}
		case "addzhucesave.html": {
			if (!checkCode(tel, p.get("vcode")))
				return "vcodeerror";
			if (byTel(tel) != null)
				return "false";
			if (u == null || !empty(u.tel))
				u = newUser(u == null && !empty(p.get("userid")) ? p.get("userid") : null);
			u.tel = tel;
			u.password = p.get("password");
			return "true," + u.userid;
		}
		case "addzhaohuimimasave.html": {
			if (!checkCode(tel, p.get("vcode")))
				return "vcodeerror";
			UserRec t = byTel(tel);
			if (t == null || u != null && u != t)
				return "false";
			t.password = p.get("password");
			return "true";
		}
		case "adddisanfangsave.html": {
			String third = p.get("typevalue") + ":" + p.get("usercode");
			UserRec t = null;
			for (UserRec x : users.values())
				if (third.equals(x.third))
					t = x;
			if (t == null) {
				t = u != null ? u : newUser(null);
				t.third = third;
				t.typeValue = p.get("typevalue");
				if (empty(t.username))
					t.username = p.get("xingming");
				if (empty(t.touxiang))
					t.touxiang = p.get("photo");
			}
			return "true," + t.userid;
		}
		case "getmyziliao.html":
			return u == null ? null : userJson(u);
		case "updatemyziliaosave.html": {
			UserRec t = byTel(tel);
			if (u == null || t != null && t != u)
				return "false";
			u.username = p.get("username");
			u.sex = p.get("sex");
			u.nian = p.get("nian");
			u.yue = p.get("yue");
			u.ri = p.get("ri");
			u.tel = tel;
			return "true";
		}
		case "addtouxiangsave.html": {
			if (u == null)
				return "false";
			if (file != null) {
				String path = "/upload/touxiang/" + u.userid + "_" + (uploads.size() + 1) + ".png";
				uploads.put(path.substring(1), file);
				u.touxiang = path;
			} else if (!empty(p.get("touxiang"))) {
				u.touxiang = p.get("touxiang");
			} else
				return "false";
			return "true," + u.touxiang;
		}
		case "addyijianfankui.html":
			return empty(p.get("content")) ? "false" : "true";
		case "checknewversion.html":
			return seed.latestVersion.compareTo(p.getOrDefault("version", "")) > 0 ? "true," + seed.latestVersion : "false";
		case "getguanyuwomen.html":
			return html("关于我们", seed.pages.get("about"));
		case "changjianwenti.html":
			return html("常见问题", seed.pages.get("questions"));
		// --- books and lists ---
		case "tingshuindex.html": {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("guanggaolist", seed.banners.get("index"));
			r.put("renqilist", json(sorted(all(), "renqi").subList(0, PAGE)));
			r.put("xinshulist", json(sorted(all(), "riqi").subList(0, PAGE)));
			r.put("xiaoshuolist", json(inCat("1")));
			r.put("gushilist", json(inCat("3")));
			r.put("zongyilist", json(inCat("4")));
			r.put("zazhilist", json(inCat("5")));
			Map<String, String> n = seed.notices.get(seed.notices.size() - 1);
			r.put("message", Map.of("id", n.get("id"), "content", n.get("title")));
			return r;
		}
		case "fenlei.html": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Cat c : seed.categories)
				l.add(catJson(c));
			return Map.of("guanggaolist", seed.banners.get("fenlei"), "fenleilist", l);
		}
		case "yijifenlei_fenlei.html": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Cat c : seed.categories)
				if (c.id.equals(p.get("id")) && c.subs != null)
					for (Cat s : c.subs)
						l.add(catJson(s));
			return l;
		}
		case "yijifenlei_fenleilist.html":
			return paged(inCat(p.get("id")), pg);
		case "erjifenlei_fenleilist.html":
			return paged(sorted(inCat(p.get("id")), "2".equals(p.get("typevalue")) ? "renqi" : "riqi"), pg);
		case "paihanglist.html": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Chan c : seed.channels) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", c.id);
				m.put("mingcheng", c.mingcheng);
				m.put("booklist", json(channelBooks(c, 2).subList(0, 3)));
				l.add(m);
			}
			return Map.of("guanggaolist", seed.banners.get("paihang"), "fenleilist", l);
		}
		case "paihanglist_erji.html": {
			for (Chan c : seed.channels)
				if (c.id.equals(p.get("id")))
					return paged(channelBooks(c, num(p.get("typevalue"), 1)), pg);
			return paged(new ArrayList<>(), pg);
		}
		case "sousuolist.html": {
			String k = p.getOrDefault("searchkey", "");
			return paged(filter(x -> !k.isEmpty() && (x.shuming.contains(k) || x.zuozhe.contains(k) || x.yuanzhu.contains(k))), pg);
		}
		case "dajiadouzaisou.html": {
			List<Map<String, Object>> l = new ArrayList<>();
			String c = p.getOrDefault("id", "");
			for (BookRec x : sorted(c.isEmpty() ? all() : inCat(c), "renqi"))
				if (l.size() < 8)
					l.add(Map.of("title", x.shuming));
			return l;
		}
		case "tushudetail.html": {
			if (b == null)
				return null;
			Map<String, Object> r = bookJson(b);
			r.put("iszan", u != null && u.zan.contains(b.id) ? 1 : 0);
			r.put("isshoucang", u != null && u.shoucang.contains(b.id) ? 1 : 0);
			r.put("ischangting", u != null ? u.ischangting : 0);
			r.put("url", b.items.get(0).get("url"));
			return r;
		}
		case "tushudetail_zhangjielist.html": {
			List<Map<String, Object>> l = new ArrayList<>();
			if (b != null)
				for (Map<String, Object> it : b.items) {
					Map<String, Object> m = new LinkedHashMap<>(it);
					m.put("daxiao", audioSize() / 1024 + "KB");
					m.put("isgoumai", u != null && u.boughtItems.contains(it.get("id")) ? 1 : 0);
					l.add(m);
				}
			return l;
		}
		case "tushudetail_pinglunlist.html": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : seed.comments)
				if (c.get("id").equals(p.get("id"))) {
					Map<String, String> m = new LinkedHashMap<>(c);
					m.remove("id");
					l.add(0, m);
				}
			return paged(l, pg);
		}
		case "addpinglunsave.html": {
			if (u == null || empty(p.get("id")) || empty(p.get("content")))
				return "false";
			Map<String, String> c = new LinkedHashMap<>();
			c.put("id", p.get("id"));
			c.put("xingming", !empty(u.username) ? u.username : !empty(u.tel) ? u.tel : "听友" + u.userid);
			if (!empty(u.touxiang))
				c.put("photo", u.touxiang.replaceFirst("^/", ""));
			c.put("content", p.get("content"));
			c.put("riqi", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime()));
			seed.comments.add(c);
			return "true";
		}
		case "addzansave.html":
			if (u == null || b == null)
				return "false";
			u.zan.add(b.id);
			return "true";
		case "addshoucangsave.html":
			if (u == null || b == null)
				return "false";
			if (!u.shoucang.remove(b.id))
				u.shoucang.add(b.id);
			return "true";
		case "getmyshoucanglist.html":
			return paged(u == null ? new ArrayList<>() : byIds(u.shoucang), pg);
		case "getmygoumailist.html":
			return paged(u == null ? new ArrayList<>() : byIds(u.bought), pg);
		case "xitongtongzhi.html": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> n : seed.notices)
				l.add(0, Map.of("id", n.get("id"), "title", n.get("title"), "create_date", n.get("create_date")));
			return paged(l, pg);
		}
		case "newsinfoDetail.html":
			for (Map<String, String> n : seed.notices)
				if (n.get("id").equals(p.get("id")))
					return html(n.get("title"), "<h3>" + n.get("title") + "</h3><p>" + n.get("create_date") + "</p><p>" + n.get("content") + "</p>");
			return null;
		// --- money ---
		case "getmyyue.html": {
			if (u == null)
				return null;
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("userid", u.userid);
			r.put("mychuanqibi", u.coins);
			r.put("changtingchuangqibi", (float) seed.changtingPrice);
			return r;
		}
		case "kaitongchangting.html":
			if (u == null || u.coins < seed.changtingPrice)
				return "false";
			u.coins -= seed.changtingPrice;
			u.ischangting = 1;
			return "true";
		case "chongzhi.html":
			return "false"; // billing: a recharge is never paid over HTTP
		case "chongzhijilu.html":
			return paged(u == null ? new ArrayList<>() : u.records, pg);
		case "tushudetail_zhifu.html": {
			Map<String, Object> it = b == null ? null : item(b, p.get("zj_id"));
			if (it == null)
				return null;
			Map<String, Object> r = bookJson(b);
			r.put("chuanqibi", (float) (int) it.get("jine"));
			r.put("quanbuchuanqibi", (float) wholePrice(b, u));
			r.put("mychuanqibi", (float) (u == null ? 0 : u.coins));
			r.put("zjmc", it.get("title"));
			return r;
		}
		case "addzhifusave.html": {
			Map<String, Object> it = b == null ? null : item(b, p.get("zj_id"));
			if (u == null || it == null)
				return "false";
			boolean whole = "1".equals(p.get("isquanbu"));
			int cost = whole ? wholePrice(b, u) : u.boughtItems.contains(it.get("id")) ? 0 : (int) it.get("jine");
			if (u.coins < cost)
				return "false";
			u.coins -= cost;
			for (Map<String, Object> x : b.items)
				if (whole ? (int) x.get("isjiasuo") == 1 : x == it)
					u.boughtItems.add((String) x.get("id"));
			u.bought.remove(b.id);
			u.bought.add(b.id);
			return "true";
		}
		default:
			return null;
		}
	}

	// --- data helpers ---

	private UserRec newUser(String id) {
		UserRec u = new UserRec();
		u.userid = id != null ? id : String.valueOf(nextUserId++);
		users.put(u.userid, u);
		return u;
	}

	private UserRec byTel(String tel) {
		for (UserRec u : users.values())
			if (!empty(tel) && tel.equals(u.tel))
				return u;
		return null;
	}

	private String sendCode(String tel) {
		String c = String.valueOf(100000 + random.nextInt(900000));
		codes.put(tel, c);
		return c;
	}

	private boolean checkCode(String tel, String code) {
		if (tel == null || code == null || !code.equals(codes.get(tel)))
			return false;
		codes.remove(tel);
		return true;
	}

	private Map<String, Object> userJson(UserRec u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("userid", u.userid);
		m.put("username", u.username);
		m.put("sex", u.sex);
		m.put("nian", u.nian);
		m.put("yue", u.yue);
		m.put("ri", u.ri);
		m.put("tel", u.tel);
		m.put("touxiang", u.touxiang);
		m.put("typeValue", u.typeValue);
		return m;
	}

	private Map<String, Object> catJson(Cat c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("photo", c.photo);
		m.put("erjifenlei", c.subs != null ? "1" : "0");
		m.put("mingcheng", c.mingcheng);
		return m;
	}

	private Map<String, Object> bookJson(BookRec b) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", b.id);
		m.put("photo", b.photo);
		m.put("shuming", b.shuming);
		m.put("zuozhe", b.zuozhe);
		m.put("jishu", b.chapters);
		m.put("riqi", b.riqi);
		m.put("renqi", b.renqi);
		m.put("pingfen", b.pingfen);
		m.put("leibie", catNames.get(b.cat));
		m.put("zhuangtai", b.zhuangtai);
		m.put("yuanzhu", b.yuanzhu);
		m.put("content", b.content);
		int n = 0;
		for (Map<String, String> c : seed.comments)
			if (b.id.equals(c.get("id")))
				n++;
		m.put("pingluncount", n);
		return m;
	}

	private List<Map<String, Object>> json(List<BookRec> l) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (BookRec b : l)
			r.add(bookJson(b));
		return r;
	}

	private List<BookRec> all() {
		return new ArrayList<>(books.values());
	}

	private List<BookRec> filter(Predicate<BookRec> f) {
		List<BookRec> l = new ArrayList<>();
		for (BookRec b : books.values())
			if (f.test(b))
				l.add(b);
		return l;
	}

	/** Books of a category, a top category taking in its sub-categories' books. */
	private List<BookRec> inCat(String id) {
		return filter(b -> b.cat.equals(id) || catParent.getOrDefault(b.cat, "").equals(id));
	}

	private List<BookRec> byIds(Set<String> ids) {
		List<BookRec> l = new ArrayList<>();
		for (String id : ids)
			l.add(0, books.get(id));
		return l;
	}

	/** Newest first ("riqi"), most listened first ("renqi"), best rated first ("pingfen"). */
	private static List<BookRec> sorted(List<BookRec> l, String by) {
		Comparator<BookRec> c = Comparator.comparingInt((BookRec b) -> b.renqi);
		if ("riqi".equals(by))
			c = Comparator.comparing((BookRec b) -> b.riqi);
		else if ("pingfen".equals(by))
			c = Comparator.comparingInt((BookRec b) -> b.pingfen).thenComparingInt(b -> b.renqi);
		l = new ArrayList<>(l);
		l.sort(c.reversed());
		return l;
	}

	/** A ranking channel's books: typevalue 1 week (newest), 2 hot (renqi), 3 all-time (pingfen). */
	private List<BookRec> channelBooks(Chan c, int typevalue) {
		List<BookRec> l = new ArrayList<>();
		for (String id : c.books)
			l.add(books.get(id));
		return sorted(l, typevalue == 1 ? "riqi" : typevalue == 2 ? "renqi" : "pingfen");
	}

	/** One page of 10 rows; nextPage is -1 on the last page. Book records go out as Book JSON. */
	private Map<String, Object> paged(List<?> l, int pg) {
		List<Object> rows = new ArrayList<>();
		for (int i = Math.max(0, (pg - 1) * PAGE); i < Math.min(l.size(), pg * PAGE); i++)
			rows.add(l.get(i) instanceof BookRec ? bookJson((BookRec) l.get(i)) : l.get(i));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("list", rows);
		r.put("nextPage", pg * PAGE < l.size() ? pg + 1 : -1);
		return r;
	}

	private static Map<String, Object> item(BookRec b, String id) {
		for (Map<String, Object> it : b.items)
			if (it.get("id").equals(id))
				return it;
		return null;
	}

	/** The whole book's price for u: the locked chapters u has not bought yet. */
	private static int wholePrice(BookRec b, UserRec u) {
		int sum = 0;
		for (Map<String, Object> it : b.items)
			if ((int) it.get("isjiasuo") == 1 && (u == null || !u.boughtItems.contains(it.get("id"))))
				sum += (int) it.get("jine");
		return sum;
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	// --- HTTP helpers ---

	/**
	 * Query values arrive UTF-8 percent-encoded, so a '+' there stays a '+'; POST bodies are
	 * form-encoded ('+' is a space).
	 */
	private static void parse(String s, Map<String, String> into, boolean form) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			if (!form) {
				k = k.replace("+", "%2B");
				v = v.replace("+", "%2B");
			}
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The bytes of the first multipart part that carries a file name. */
	private static byte[] filePart(byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int f = s.indexOf("filename=");
		if (f < 0)
			return null;
		int start = s.indexOf("\r\n\r\n", f) + 4;
		int end = s.indexOf("\r\n--" + boundary, start);
		return end < 0 ? null : s.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private int audioSize() {
		return resource("tone.wav").length;
	}

	private static byte[] resource(String name) {
		try (InputStream in = TsServer.class.getResourceAsStream(FILES + name)) {
			return in == null ? null : readAll(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Covers, banners and uploaded avatars as stored; any upload/audio/*.wav is the one tone. */
	private void sendFile(HttpExchange ex, String path) throws IOException {
		byte[] data;
		synchronized (this) {
			data = uploads.get(path);
		}
		if (data == null && !path.contains(".."))
			data = path.matches("upload/audio/[\\w-]+\\.wav") ? resource("tone.wav") : resource(path);
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : -1;
		if (from >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
		} else if (from >= 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(ex, 206, type, java.util.Arrays.copyOfRange(data, from, data.length));
		} else
			send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type.startsWith("text") || type.contains("json") ? type + "; charset=utf-8" : type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
