package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

/** What the journeys share: the API for expectations, the user, texts, toasts and started screens. */
abstract class E2E extends AppTest {

    /** Nobody stays logged in for the tests after: the next start fetches its own guest. */
    @After
    public void logOut() {
        Constants.user = null;
    }

    static ClientTools api() {
        return ClientTools.getInstance();
    }

    /** The guest user the application fetched at its start. */
    static User guest() {
        return Constants.user;
    }

    /** A guest who has just registered the phone tel with password pw: logged in. */
    static User account(String tel, String pw) throws Exception {
        User u = guest();
        assertEquals(1, api().register(u.userid, tel, api().getCodeRegister(tel).code, pw));
        u.tel = tel;
        return u;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void toast(String expected) {
        waitFor(() -> ShadowToast.showedToast(expected));
    }

    /** The screen a started last, which must be target. */
    static Intent started(Activity a, Class<?> target) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), i.getComponent().getClassName());
        return i;
    }

    static Book book(Intent i) {
        return i.getParcelableExtra("book");
    }

    /** The row texts (id) of a list, as its adapter gives them. */
    static String rows(ListView l, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            s.append(text(l.getAdapter().getView(i, null, l), id)).append(';');
        return s.toString();
    }

    static String names(Iterable<Book> books) {
        StringBuilder s = new StringBuilder();
        for (Book b : books)
            s.append(b.shuming).append(';');
        return s.toString();
    }

    /** A finger pulling the view down by dy and letting go. */
    static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, 5 + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 5 + dy, 0));
    }
}
