/*
 * Drives ClientTools calls against the server replacement that AppTest provides. They cover
 * registration codes, phone binding, avatar update, third-party login and the static text pages.
 * Each case takes the guest from getFirstUser. Where it needs an unused phone it makes one with
 * newTel, so it does not clash with phones that earlier cases registered.
 */
package com.calderio.cqts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.Code;

import org.junit.Test;

import java.util.Random;

/** The ClientTools calls that no screen makes, against the server replacement. */
public class UnusedCallsTest extends AppTest {
    private final ClientTools ct = ClientTools.getInstance();

    /**
     * Builds an 11-digit number from "139" plus a value from 10000000 to 99999999, since
     * nextInt(90000000) gives 0 to 89999999; a draw of 12345 yields 13910012345.
     */
    private static String newTel() {
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    @Test
    public void registerTakesTheCodeSentToThatPhoneWhichIsThenTaken() throws Exception {
        String guest = ct.getFirstUser().userid, tel = newTel();
        Code code = ct.getCodeRegister(tel);
        assertEquals(1, (int) code.state);
        assertNull(code.code); // the code goes to the phone, not back to the caller
        // A made-up code is refused with -200. The real code, read from the server with lastCode,
        // then registers the phone.
        assertEquals(-200, ct.register(guest, tel, "000000", "pw1"));
        assertEquals(1, ct.register(guest, tel, server.lastCode(tel), "pw1"));
        assertEquals(guest, ct.login(tel, "pw1"));
        // Once the phone is registered, asking for a registration code for it again answers state
        // 2.
        assertEquals(2, (int) ct.getCodeRegister(tel).state);
    }

    @Test
    public void bindingCodeRefusesAPhoneOfAnotherUser() throws Exception {
        assertEquals(1, (int) ct.getCodeBinding(newTel()).state);
        assertEquals(2, (int) ct.getCodeBinding("13800000001").state);
    }

    @Test
    public void updateIconSetsTouxiang() throws Exception {
        String guest = ct.getFirstUser().userid;
        assertEquals("/upload/cover/2.png", ct.updateIcon(guest, "/upload/cover/2.png"));
        assertEquals("/upload/cover/2.png", ct.getUserInfo(guest).touxiang);
        assertEquals("", ct.updateIcon("no-such-user", "/upload/cover/2.png"));
    }

    @Test
    public void thirdPartyLoginNamesTheGuest() throws Exception {
        String guest = ct.getFirstUser().userid;
        assertEquals(guest, ct.saveThreeLoginInfo("qq-" + newTel(), "2", "QQ网友", "upload/cover/3.png", guest));
        assertEquals("QQ网友", ct.getUserInfo(guest).username);
    }

    @Test
    public void textPagesAndVersionCheck() throws Exception {
        assertTrue(ct.getAboutInfo().contains("关于我们"));
        assertTrue(ct.getQuestions().contains("书币"));
        assertEquals("true,1.0", ct.checkNewVersion("1", "0.9"));
    }
}
