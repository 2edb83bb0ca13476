/*
 * Wraps the server endpoints the app uses, one method each. A method usually points the inherited
 * urlStr at Constants.DEFAULT_BASE_URL plus a page name, fills or clears the inherited pramas map,
 * then calls doGet or doPost from HttpClientBase, which read those two fields. The response text
 * comes back as a String and is handled in one of two ways. Action endpoints are judged by
 * searching the text for markers such as "true", "vcodeerror", "true_new" or "true_old", sometimes
 * taking a piece after a comma. Query endpoints are parsed by Gson into bean classes, and most of
 * them return an empty bean or list instead of null when no response arrives.
 */
package com.calderio.cqts.client;

import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.beans.ClassfyChannel;
import com.calderio.cqts.beans.Code;
import com.calderio.cqts.beans.Comment;
import com.calderio.cqts.beans.IndexInfo;
import com.calderio.cqts.beans.PayReturnInfo;
import com.calderio.cqts.beans.RechargeRecord;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.beans.SystemNotice;
import com.calderio.cqts.beans.Title;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.beans.YuEInfo;
import com.calderio.cqts.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Request state lives in the inherited urlStr and pramas fields, and every public method below
 * overwrites urlStr, so those fields only ever describe the most recent call on this instance.
 */
public class ClientTools extends HttpClientBase {
	private static ClientTools clientTools;
	/**
	 * One Gson per instance, used by all the JSON-parsing methods; because getInstance builds a
	 * new ClientTools each time, separate instances do not share it.
	 */
	Gson gson = new Gson();

	// 构造方法私有化
	private ClientTools() {
	}

	public static ClientTools getInstance() {
		// A request keeps its URL and parameters in fields, so threads that call at the same
		// time (the pages of one screen load together) each need their own instance.
		return new ClientTools();
	}

	/**
	 * 找回密码
	 * 
	 * @param userid
	 * @param tel
	 * @param vcode
	 *            验证码
	 * @param password
	 * @return 1 更改成功 ；-100 服务器错误；-200 验证码错误
	 * @throws Exception
	 */
	public int findPwd(String userid, String tel, String vcode, String password) throws Exception {
		// -100 is the fallback both for a null response and for any text that holds neither
		// marker.
		int result = -100;
		urlStr = Constants.DEFAULT_BASE_URL + "addzhaohuimimasave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("tel", tel);
		pramas.put("vcode", vcode);
		pramas.put("password", password);

		String temp = doPost();

		if (temp != null) {
			// The "true" test runs first, so a body holding both "true" and "vcodeerror" counts as
			// success; "vcodeerror" alone gives -200 and null gives -100.
			if (temp.indexOf("true") >= 0)
				result = 1;
			else if (temp.indexOf("vcodeerror") >= 0)
				result = -200;
		}

		return result;
	}

	/**
	 * 获取验证码--找回密码
	 * 
	 * @param tel
	 * @return
	 * @throws Exception
	 */
	public Code getCodeFindPwd(String tel) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getyanzhengma_zhaohuimima.html";
		pramas = new HashMap<String, String>();
		pramas.put("tel", tel);

		String temp = doGet();
		Code code = new Code();
		if (temp == null) {
			code.state = -100;
		} else if (temp.indexOf("true_new") >= 0) {
			code.state = -200;
		} else if (temp.indexOf("true_old") >= 0) {
			// Expects a body like "true_old,1234", where the piece after the first comma ("1234")
			// becomes code.code with state 1; a body with no comma has no index 1 and throws
			// ArrayIndexOutOfBoundsException.
			String[] codeList = temp.split(",");
			code.code = codeList[1];
			code.state = 1;
		} else
			code.state = -100;

		return code;
	}

	/**
	 * 注册
	 * 
	 * @param userid
	 * @param tel
	 * @param vcode
	 * @param password
	 * @return 1 注册成功；-100 服务器错误；-200 验证码错误
	 * @throws Exception
	 */
	public int register(String userid, String tel, String vcode, String password) throws Exception {
		int result = -100;
		// Any null argument returns -100 before urlStr or pramas are touched, so incomplete input
		// never reaches doPost.
		if (userid == null || tel == null || vcode == null || password == null)
			return result;

		urlStr = Constants.DEFAULT_BASE_URL + "addzhucesave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("tel", tel);
		pramas.put("vcode", vcode);
		pramas.put("password", password);

		String temp = doPost();

		if (temp != null) {
			// Same marker order as findPwd: "true" is checked before "vcodeerror".
			if (temp.indexOf("true") >= 0)
				result = 1;
			else if (temp.indexOf("vcodeerror") >= 0)
				result = -200;
		}

		return result;
	}

	/**
	 * 获取验证码--注册
	 * 
	 * @param tel
	 * @return
	 * @throws Exception
	 */
	public Code getCodeRegister(String tel) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getyanzhengma_zhuce.html";
		pramas = new HashMap<String, String>();
		pramas.put("tel", tel);

		String temp = doGet();
		Code code = new Code();
		if (temp == null) {
			code.state = -100;
		} else if (temp.indexOf("true_new") >= 0) {
			// the code goes to the phone only; the server checks it at register
			code.state = 1;
		} else if (temp.indexOf("true_old") >= 0) {
			// For true_old the code also comes back after the comma, e.g. "true_old,5678" gives
			// code "5678" and state 2; state 1 is the case where this method sets no code.
			String[] codeList = temp.split(",");
			code.code = codeList[1];
			code.state = 2;
		} else
			code.state = -100;

		return code;
	}

	/**
	 * 获取验证码--绑定手机号
	 * 
	 * @param tel
	 * @return
	 * @throws Exception
	 */
	public Code getCodeBinding(String tel) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getyanzhengma_bangdingshouji.html";
		pramas = new HashMap<String, String>();
		pramas.put("tel", tel);
		// Reads the logged-in user from Constants.user, so that field must be non-null before
		// calling or the dereference throws NullPointerException.
		pramas.put("userid", Constants.user.userid);

		String temp = doGet();
		Code code = new Code();
		if (temp == null) {
			code.state = -100;
		} else if ("true".equals(temp)) {
			code.code = "true";
			code.state = 1;
		} else if ("true_old".equals(temp.split(",")[0])) {
			code.code = "true";
			code.state = 2;
		} else
			code.state = -100;

		return code;
	}

	/**
	 * 登陆
	 * 
	 * @param usercode
	 * @param password
	 * @return 返回第一个逗号之后的内容，如果是"false"则登录失败
	 * @throws Exception
	 */
	public String login(String usercode, String password) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "adddenglusave.html";
		pramas = new HashMap<String, String>();
		pramas.put("usercode", usercode);
		pramas.put("password", password);

		String temp = doPost();
		// Success needs "true" anywhere in the body, and the result is everything after the first
		// comma, e.g. "true,abc,def" gives "abc,def"; with no comma indexOf is -1, so substring(0)
		// returns the whole body, e.g. "true".
		if (temp != null && temp.indexOf("true") >= 0) {
			return temp.substring(temp.indexOf(",") + 1);
		} else
			return "false";
	}

	/**
	 * 意见反馈
	 * 
	 * @param userid
	 * @param content
	 * @param tel
	 * @return
	 * @throws Exception
	 */
	public boolean addSuggestionBack(String userid, String content, String tel) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "addyijianfankui.html";
		pramas = new HashMap<String, String>();
		// A null userid is sent as an empty string, so the parameter is present even when there is
		// no user id.
		pramas.put("userid", userid == null ? "" : userid);
		pramas.put("content", content);
		pramas.put("tel", tel);

		String temp = doGet();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 获取关于我们
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getAboutInfo() throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getguanyuwomen.html";
		// A null pramas means no parameters go out; the raw body, or null, is handed straight back
		// to the caller.
		pramas = null;

		return doGet();
	}

	/**
	 * 获取常见问题
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getQuestions() throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "changjianwenti.html";
		pramas = null;

		return doGet();
	}

	/**
	 * 更改头像
	 * 
	 * @param userid
	 * @param touxiang
	 * @return
	 * @throws Exception
	 */
	public String updateIcon(String userid, String touxiang) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "addtouxiangsave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("touxiang", touxiang);

		String temp = doPost();
		// Returns only the second comma piece, e.g. "true,a,b" gives "a" where login would give
		// "a,b"; an empty string signals failure.
		return temp != null && temp.indexOf("true") >= 0 ? temp.split(",")[1] : "";
	}

	/**
	 * 保存用户信息
	 * 
	 * @param userid
	 * @param tel
	 * @return
	 * @throws Exception
	 */
	public boolean updateUserInfo(String userid, String username, String sex, String nian, String yue, String ri,
			String tel) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "updatemyziliaosave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("username", username);
		pramas.put("sex", sex);
		pramas.put("nian", nian);
		pramas.put("yue", yue);
		pramas.put("ri", ri);
		pramas.put("tel", tel);

		String temp = doPost();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public User getUserInfo(String userid) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getmyziliao.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);

		String temp = doGet();
		// No response gives null rather than an empty User, so callers must check before reading
		// fields.
		return temp != null ? gson.fromJson(temp, User.class) : null;
	}

	/**
	 * 获取第一个用户的信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public User getFirstUser() throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getfirstuser.html";

		String temp = doGet();
		// As in getUserInfo, a missing response yields null.
		return temp != null ? gson.fromJson(temp, User.class) : null;
	}

	/**
	 * 检测新版本
	 * 
	 * @param typevalue
	 * @param version
	 * @return
	 * @throws Exception
	 */
	public String checkNewVersion(String typevalue, String version) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "checknewversion.html";
		pramas = new HashMap<String, String>();
		pramas.put("typevalue", typevalue);
		pramas.put("version", version);

		// The body is returned unparsed, or null when doGet returns null.
		return doGet();
	}

	/**
	 * 获取我的购买书籍列表
	 * 
	 * @param userid
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<Book> getMyBookList(String userid, int pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getmygoumailist.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid == null ? "" : userid);
		// pagenumber is an int here, so it is always sent, e.g. 2 becomes "2"; unlike the Integer
		// variants below there is no default page.
		pramas.put("pagenumber", pagenumber + "");

		String temp = doGet();
		// The anonymous TypeToken subclass keeps the generic type ResultData<Book> past erasure so
		// Gson builds Book elements; a null response gives an empty ResultData instead of null.
		return temp == null ? new ResultData<Book>()
				: gson.fromJson(temp, new TypeToken<ResultData<Book>>() {
				}.getType());
	}

	/**
	 * 获取我的收藏书籍列表
	 * 
	 * @param userid
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<Book> getMyFavoriteList(String userid, int pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getmyshoucanglist.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid == null ? "" : userid);
		pramas.put("pagenumber", pagenumber + "");

		String temp = doGet();
		return temp == null ? new ResultData<Book>()
				: gson.fromJson(temp, new TypeToken<ResultData<Book>>() {
				}.getType());
	}

	/**
	 * 充值记录
	 * 
	 * @param userid
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<RechargeRecord> getRechargeRecord(String userid, int pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "chongzhijilu.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid == null ? "" : userid);
		pramas.put("pagenumber", pagenumber + "");

		String temp = doGet();
		return temp == null ? new ResultData<RechargeRecord>()
				: gson.fromJson(temp, new TypeToken<ResultData<RechargeRecord>>() {
				}.getType());
	}

	/**
	 * 充值
	 * 
	 * @param userid
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public boolean chongzhi(String userid, int pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "chongzhi.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("pagenumber", pagenumber + "");

		String temp = doGet();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 开通畅听
	 * 
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public boolean kaiTongChangTing(String userid) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "kaitongchangting.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);

		String temp = doGet();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 获取我的余额信息
	 * 
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public YuEInfo getMyYuE(String userid) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "getmyyue.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);

		String temp = doGet();
		// A TypeToken of a non-generic type works the same as passing YuEInfo.class; no response
		// gives a fresh YuEInfo.
		return temp == null ? new YuEInfo()
				: gson.fromJson(temp, new TypeToken<YuEInfo>() {
				}.getType());
	}

	/**
	 * 保存传奇币支付流水
	 * 
	 * @param userid
	 * @param bookId
	 * @param zj_id
	 * @param isquanbu
	 * @param jine
	 * @return
	 * @throws Exception
	 */
	public boolean saveChuanqiBiPayRecord(String userid, String bookId, String zj_id, Integer isquanbu, Float jine)
			throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "addzhifusave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		// bookId goes out under the key id, as it does for the other book endpoints.
		pramas.put("id", bookId);
		pramas.put("zj_id", zj_id);
		// Null isquanbu and jine become "0" and "0.0"; non-null values use toString, e.g. 12.5f
		// gives "12.5".
		pramas.put("isquanbu", isquanbu == null ? "0" : isquanbu.toString());
		pramas.put("jine", jine == null ? "0.0" : jine.toString());

		String temp = doGet();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 获取传奇币支付订单
	 * 
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public PayReturnInfo getPayInfo(String userid, String bookId, String zj_id) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "tushudetail_zhifu.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("id", bookId);
		pramas.put("zj_id", zj_id);

		String temp = doGet();
		return temp == null ? new PayReturnInfo()
				: gson.fromJson(temp, new TypeToken<PayReturnInfo>() {
				}.getType());
	}

	/**
	 * 获取指定书籍的章节列表
	 * 
	 * @param bookId
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List<BookItem> getBookItemList(String bookId, String userid) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "tushudetail_zhangjielist.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", bookId);
		// A null userid is sent empty, while bookId is sent exactly as given.
		pramas.put("userid", userid == null ? "" : userid);

		String temp = doGet();
		// This endpoint answers with a bare JSON array, so the body is read as List<BookItem>
		// rather than ResultData; no response gives an empty list.
		return temp == null ? new ArrayList<BookItem>()
				: gson.fromJson(temp, new TypeToken<List<BookItem>>() {
				}.getType());
	}

	/**
	 * 保存评论
	 * 
	 * @param userid
	 * @param bookId
	 * @param content
	 * @param pingjie
	 * @return
	 * @throws Exception
	 */
	public boolean saveComment(String userid, String bookId, String content, Integer pingjie) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "addpinglunsave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("id", bookId);
		pramas.put("content", content);
		// A null rating is sent as "0".
		pramas.put("pingjie", pingjie == null ? "0" : String.valueOf(pingjie));

		String temp = doGet();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 保存收藏
	 * 
	 * @param userid
	 * @param bookId
	 * @return
	 * @throws Exception
	 */
	public boolean saveCollection(String userid, String bookId) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "addshoucangsave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("id", bookId);

		String temp = doGet();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 保存赞
	 * 
	 * @param userid
	 * @param bookId
	 * @return
	 * @throws Exception
	 */
	public boolean savePraise(String userid, String bookId) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "addzansave.html";
		pramas = new HashMap<String, String>();
		pramas.put("userid", userid);
		pramas.put("id", bookId);

		String temp = doGet();
		return temp != null && temp.indexOf("true") >= 0;
	}

	/**
	 * 保存第三方登录信息
	 * 
	 * @param usercode
	 * @param typevalue
	 * @param xingming
	 * @param photo
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public String saveThreeLoginInfo(String usercode, String typevalue, String xingming, String photo, String userid)
			throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "adddisanfangsave.html";
		pramas = new HashMap<String, String>();
		pramas.put("usercode", usercode);
		pramas.put("typevalue", typevalue);
		pramas.put("xingming", xingming);
		pramas.put("photo", photo);
		pramas.put("userid", userid);

		String temp = doPost();
		// Same second-piece split as updateIcon, but failure is the string "false", the same
		// failure value login uses.
		return temp != null && temp.indexOf("true") >= 0 ? temp.split(",")[1] : "false";
	}

	/**
	 * 获取传奇书籍评论列表
	 * 
	 * @param bookId
	 * @return
	 * @throws Exception
	 */
	public ResultData<Comment> getBookCommentList(String bookId, Integer pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "tushudetail_pinglunlist.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", bookId);
		// A null pagenumber requests the first page: null gives "1", while 3 gives "3".
		pramas.put("pagenumber", pagenumber == null ? "1" : pagenumber.toString());

		String temp = doGet();
		return temp == null ? new ResultData<Comment>()
				: gson.fromJson(temp, new TypeToken<ResultData<Comment>>() {
				}.getType());
	}

	/**
	 * 获取传奇书籍详情
	 * 
	 * @param bookId
	 * @return
	 * @throws Exception
	 */
	public Book getBookDetail(String bookId, String userid) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "tushudetail.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", bookId);
		// userid is put as given and may be null, unlike getBookItemList which substitutes an
		// empty string.
		pramas.put("userid", userid);

		String temp = doGet();
		return temp == null ? new Book()
				: gson.fromJson(temp, new TypeToken<Book>() {
				}.getType());
	}

	/**
	 * 获取排行榜子分类的数据
	 * 
	 * @param channelId
	 * @param typevalue
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<Book> getRankingChannelList(String channelId, Integer typevalue, Integer pagenumber)
			throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "paihanglist_erji.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", channelId == null ? "" : channelId);
		// A null channelId becomes empty, a null typevalue becomes "0" and a null pagenumber
		// becomes "1".
		pramas.put("typevalue", typevalue == null ? "0" : typevalue.toString());
		pramas.put("pagenumber", pagenumber == null ? "1" : pagenumber.toString());

		String temp = doGet();
		return temp == null ? new ResultData<Book>()
				: gson.fromJson(temp, new TypeToken<ResultData<Book>>() {
				}.getType());
	}

	/**
	 * 获取排行榜分类
	 * 
	 * @return
	 * @throws Exception
	 */
	public ClassfyChannel<Channel> getRankingClassfyChannelList() throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "paihanglist.html";
		pramas = null;

		String temp = doGet();
		return temp == null ? new ClassfyChannel<Channel>()
				: gson.fromJson(temp, new TypeToken<ClassfyChannel<Channel>>() {
				}.getType());
	}

	/**
	 * 搜索
	 * 
	 * @param searchkey
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<Book> searchBooks(String searchkey, Integer pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "sousuolist.html";
		pramas = new HashMap<String, String>();
		// searchkey is sent as given, with no null substitute, while the page defaults to 1.
		pramas.put("searchkey", searchkey);
		pramas.put("pagenumber", pagenumber == null ? "1" : pagenumber.toString());

		String temp = doGet();
		return temp == null ? new ResultData<Book>()
				: gson.fromJson(temp, new TypeToken<ResultData<Book>>() {
				}.getType());
	}

	/**
	 * 获取搜索中热搜的传奇书籍
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<Title> getHotLookBooks(String classfyId) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "dajiadouzaisou.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", classfyId == null ? "" : classfyId);

		String temp = doGet();
		// A bare JSON array is parsed into List<Title>; no response gives an empty list.
		return temp == null ? new ArrayList<Title>()
				: gson.fromJson(temp, new TypeToken<List<Title>>() {
				}.getType());
	}

	/**
	 * 获取二级分类书籍列表
	 * 
	 * @param classfyId
	 * @param typevalue
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<Book> getClassfyBookList(String classfyId, String typevalue, Integer pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "erjifenlei_fenleilist.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", classfyId == null ? "" : classfyId);
		// typevalue is a String here and defaults to "0", matching the Integer form in
		// getRankingChannelList.
		pramas.put("typevalue", typevalue == null ? "0" : typevalue);
		pramas.put("pagenumber", pagenumber == null ? "1" : pagenumber.toString());

		String temp = doGet();
		return temp == null ? new ResultData<Book>()
				: gson.fromJson(temp, new TypeToken<ResultData<Book>>() {
				}.getType());
	}

	/**
	 * 获取一级分类列表
	 * 
	 * @param classfyId
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<Book> getFirstClassfyList(String classfyId, Integer pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "yijifenlei_fenleilist.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", classfyId);
		pramas.put("pagenumber", pagenumber == null ? "1" : pagenumber.toString());

		String temp = doGet();
		// Unlike its sibling list methods, no response yields null instead of an empty ResultData,
		// so callers must null-check.
		return temp == null ? null
				: gson.fromJson(temp, new TypeToken<ResultData<Book>>() {
				}.getType());
	}

	/**
	 * 获取最顶层分类
	 * 
	 * @param classfyId
	 * @return
	 * @throws Exception
	 */
	public List<Classfy> getTopClassfyList(String classfyId) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "yijifenlei_fenlei.html";
		pramas = new HashMap<String, String>();
		pramas.put("id", classfyId);

		String temp = doGet();
		if (temp == null) {
			return new ArrayList<Classfy>();
		} else {
			List<Classfy> list = gson.fromJson(temp, new TypeToken<List<Classfy>>() {
			}.getType());
			// Gson returns null for an empty body, so this second check makes both a null and an
			// empty response come back as an empty list.
			return list == null ? new ArrayList<Classfy>() : list;
		}
	}

	/**
	 * 获取分类列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public ClassfyChannel<Classfy> getClassfyList() throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "fenlei.html";
		pramas = null;

		String temp = doGet();
		return temp == null ? new ClassfyChannel<Classfy>()
				: gson.fromJson(temp, new TypeToken<ClassfyChannel<Classfy>>() {
				}.getType());
	}

	/**
	 * 获取首页信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public IndexInfo getIndexInfo() throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "tingshuindex.html";
		pramas = null;
		String temp = doGet();

		// Parsed with IndexInfo.class because the type is not generic; no response gives an empty
		// IndexInfo.
		return temp == null ? new IndexInfo() : gson.fromJson(temp, IndexInfo.class);
	}

	/**
	 * 获取系统通知
	 * 
	 * @param pagenumber
	 * @return
	 * @throws Exception
	 */
	public ResultData<SystemNotice> getXitongtongzhi(Integer pagenumber) throws Exception {
		urlStr = Constants.DEFAULT_BASE_URL + "xitongtongzhi.html";
		pramas = new HashMap<String, String>();
		// Only a page number is sent, and null means page 1.
		pramas.put("pagenumber", pagenumber == null ? "1" : pagenumber.toString());

		String temp = doGet();
		return temp == null ? new ResultData<SystemNotice>()
				: gson.fromJson(temp, new TypeToken<ResultData<SystemNotice>>() {
				}.getType());
	}
}
