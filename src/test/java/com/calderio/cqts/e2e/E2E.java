package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.utils.Constants;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

/** What the journeys share besides AppTest: the user, clicks and toasts. */
abstract class E2E extends AppTest {

    /** Nobody stays logged in for the tests after: the next start fetches its own guest. */
    @After
    public void logOut() {
        Constants.user = null;
    }

    /** The guest user the application fetched at its start. */
    static User guest() {
        return Constants.user;
    }

    /** A guest who has just registered the phone tel with password pw: logged in. */
    static User account(String tel, String pw) throws Exception {
        // The guest is the same object as Constants.user, so setting tel below changes the
        // logged-in user too.
        User u = guest();
        api().getCodeRegister(tel);
        // Registration must answer 1; lastCode is the code the server sent to that phone.
        assertEquals(1, api().register(u.userid, tel, server.lastCode(tel), pw));
        u.tel = tel;
        return u;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void toast(String expected) {
        // ShadowToast counts every toast shown so far, so an earlier toast with the same text also
        // satisfies this.
        waitFor(() -> ShadowToast.showedToast(expected));
    }
}
