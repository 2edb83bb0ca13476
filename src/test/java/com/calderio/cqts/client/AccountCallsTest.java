package com.calderio.cqts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.Code;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.utils.Constants;

import org.junit.Test;

import java.util.Random;

/** Account calls against the server replacement: guest, login, codes, register, password, profile. */
public class AccountCallsTest extends AppTest {
	private final ClientTools ct = ClientTools.getInstance();

	static String newTel() {
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	/** A guest registered under a fresh phone with password "pw1"; returns {userid, tel}. */
	static String[] registered() throws Exception {
		ClientTools ct = ClientTools.getInstance();
		User guest = ct.getFirstUser();
		String tel = newTel();
		Code code = ct.getCodeRegister(tel);
		assertEquals(1, (int) code.state);
		assertEquals(1, ct.register(guest.userid, tel, code.code, "pw1"));
		return new String[] { guest.userid, tel };
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		assertEquals("1001", ct.login("13800000001", "123456"));
		assertEquals("false", ct.login("13800000001", "654321"));
		assertEquals("false", ct.login(newTel(), "123456"));
	}

	@Test
	public void firstUserIsANewGuestWithoutPhone() throws Exception {
		User a = ct.getFirstUser(), b = ct.getFirstUser();
		assertNotEquals(a.userid, b.userid);
		assertNull(a.tel);
		assertEquals(a.userid, ct.getUserInfo(a.userid).userid);
		assertNull(ct.getUserInfo("no-such-user"));
	}

	@Test
	public void registerTakesTheCodeSentToThatPhone() throws Exception {
		User guest = ct.getFirstUser();
		String tel = newTel();
		Code code = ct.getCodeRegister(tel);
		assertEquals(1, (int) code.state);
		assertEquals(server.lastCode(tel), code.code);
		assertEquals(-200, ct.register(guest.userid, tel, "000000", "pw1"));
		assertEquals(-200, ct.register(guest.userid, newTel(), code.code, "pw1"));
		assertEquals("false", ct.login(tel, "pw1"));

		assertEquals(1, ct.register(guest.userid, tel, code.code, "pw1"));
		assertEquals(guest.userid, ct.login(tel, "pw1"));
		assertEquals(tel, ct.getUserInfo(guest.userid).tel);
		// the code is used up, and the phone is now taken
		assertEquals(-200, ct.register(guest.userid, tel, code.code, "pw2"));
		Code again = ct.getCodeRegister(tel);
		assertEquals(2, (int) again.state);
		assertEquals(guest.userid, again.code);
	}

	@Test
	public void findPwdResetsThePasswordWithTheSmsCode() throws Exception {
		String[] u = registered();
		assertEquals(-200, (int) ct.getCodeFindPwd(newTel()).state);
		Code code = ct.getCodeFindPwd(u[1]);
		assertEquals(1, (int) code.state);
		assertEquals(u[0], code.code);
		assertEquals(-200, ct.findPwd(code.code, u[1], "000000", "pw9"));
		assertEquals(1, ct.findPwd(code.code, u[1], server.lastCode(u[1]), "pw9"));
		assertEquals("false", ct.login(u[1], "pw1"));
		assertEquals(u[0], ct.login(u[1], "pw9"));
	}

	@Test
	public void bindingCodeRefusesAPhoneOfAnotherUser() throws Exception {
		Constants.user = ct.getFirstUser();
		assertEquals(2, (int) ct.getCodeBinding("13800000001").state);
		String tel = newTel();
		Code code = ct.getCodeBinding(tel);
		assertEquals(1, (int) code.state);
		assertTrue(server.lastCode(tel).matches("\\d{6}"));
	}

	@Test
	public void profileSaveShowsInGetMyZiliao() throws Exception {
		User g = ct.getFirstUser();
		String tel = newTel();
		assertTrue(ct.updateUserInfo(g.userid, "小明", "男", "1999", "12", "1", tel));
		User u = ct.getUserInfo(g.userid);
		assertEquals("小明", u.username);
		assertEquals("男", u.sex);
		assertEquals("1999-12-1", u.nian + "-" + u.yue + "-" + u.ri);
		assertEquals(tel, u.tel);
		// a phone of another user is refused
		assertTrue(!ct.updateUserInfo(g.userid, "小明", "男", "1999", "12", "1", "13800000002"));
	}

	@Test
	public void updateIconSetsTouxiang() throws Exception {
		User g = ct.getFirstUser();
		assertEquals("/upload/cover/2.png", ct.updateIcon(g.userid, "/upload/cover/2.png"));
		assertEquals("/upload/cover/2.png", ct.getUserInfo(g.userid).touxiang);
		assertEquals("", ct.updateIcon("no-such-user", "/upload/cover/2.png"));
	}

	@Test
	public void thirdPartyLoginKeepsOneUserPerAccount() throws Exception {
		User g = ct.getFirstUser();
		String id = ct.saveThreeLoginInfo("qq-" + newTel(), "2", "QQ网友", "upload/cover/3.png", g.userid);
		assertEquals(g.userid, id);
		User u = ct.getUserInfo(id);
		assertEquals("QQ网友", u.username);
		assertEquals("2", u.typeValue);
		String wx = "wx-" + newTel();
		String other = ct.saveThreeLoginInfo(wx, "1", "微信网友", "upload/cover/1.png", "");
		assertNotEquals(id, other);
		// the same account again, from another guest, is the same user
		assertEquals(other, ct.saveThreeLoginInfo(wx, "1", "微信网友", "upload/cover/1.png", ct.getFirstUser().userid));
	}

	@Test
	public void textPagesAndVersionCheck() throws Exception {
		assertTrue(ct.getAboutInfo().contains("关于我们"));
		assertTrue(ct.getQuestions().contains("书币"));
		assertEquals("false", ct.checkNewVersion("1", "1.0"));
		assertEquals("true,1.0", ct.checkNewVersion("1", "0.9"));
		assertTrue(ct.addSuggestionBack("1001", "希望多些评书", "13800000001"));
		assertTrue(!ct.addSuggestionBack(null, "", "13800000001"));
	}
}
