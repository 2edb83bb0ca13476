/*
 * Tests the personal-info tab. The first test covers the bottom bar: other tabs start their
 * screens, and the current tab starts nothing. The second test walks the logged-out state, where
 * gated entries lead to login. It then logs in, credits coins, and checks the refreshed balance,
 * the seven entry targets and logout. The third test checks that the download-on-Wi-Fi switch is
 * saved as a preference and read back into Constants.isWiFi when the application is created again.
 */
package com.calderio.cqts.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.Intent;
import android.view.View;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.AboutActivity;
import com.calderio.cqts.activity.DownloadActivity;
import com.calderio.cqts.activity.FavoriteActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.LoginActivity;
import com.calderio.cqts.activity.MyDataActivity;
import com.calderio.cqts.activity.MyInfoActivity;
import com.calderio.cqts.activity.NewsInfoDetailActivity;
import com.calderio.cqts.activity.OpenListenActivity;
import com.calderio.cqts.activity.RechargeActivity;
import com.calderio.cqts.activity.SuggestionBackActivity;
import com.calderio.cqts.activity.SystemNoticeActivity;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyInfoTest extends Screens {

    @Test
    public void hasTheBottomBarOfTheOtherTabs() {
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        Intent i = tap(a, R.id.play_book_btn);
        assertEquals(IndexActivity.class.getName(), target(i));
        // The default is true, so this passes only if the intent carries isLoad set explicitly to
        // false.
        assertFalse(i.getBooleanExtra("isLoad", true));
        assertEquals(DownloadActivity.class.getName(), target(tap(a, R.id.download_btn)));
        assertEquals(FavoriteActivity.class.getName(), target(tap(a, R.id.fav_btn)));
        // Tapping the tab already shown starts no activity, so tap returns null.
        assertNull(tap(a, R.id.myinfo_btn));
    }

    @Test
    public void showsWhoIsLoggedInAndTheBalanceReachesTheEntriesAndLogsOut() throws Exception {
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity a = c.get();
        assertEquals("未登录", text(a, R.id.login_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_out_layout).getVisibility());
        // my data, recharge and open listening need a login: the login screen opens first
        for (int id : new int[] { R.id.mylayout1, R.id.mylayout2, R.id.mylayout3 })
            assertEquals(LoginActivity.class.getName(), target(tap(a, id)));

        loggedIn("1001", "13800000001");
        // The expected balance is computed before the credit, as the current coins plus the 20
        // credited next; for example, 100 becomes 120.
        int coins = ClientTools.getInstance().getMyYuE("1001").mychuanqibi + 20;
        server.creditCoins("1001", 20);
        // Pausing and resuming the screen gives it a fresh resume, after which the shown balance
        // must reach the credited total.
        c.pause().resume();
        waitFor(() -> String.valueOf(coins).equals(text(a, R.id.balance)));
        assertEquals("13800000001", text(a, R.id.login_name));
        assertEquals(View.GONE, a.findViewById(R.id.login_btn).getVisibility());

        // entries and ids are parallel: the k-th layout must start the k-th activity.
        Class<?>[] entries = { MyDataActivity.class, RechargeActivity.class, OpenListenActivity.class,
                SystemNoticeActivity.class, SuggestionBackActivity.class, NewsInfoDetailActivity.class,
                AboutActivity.class };
        int[] ids = { R.id.mylayout1, R.id.mylayout2, R.id.mylayout3, R.id.mylayout4, R.id.mylayout5,
                R.id.mylayout6, R.id.mylayout7 };
        for (int k = 0; k < ids.length; k++) {
            Intent i = tap(a, ids[k]);
            assertEquals(entries[k].getName(), target(i));
            // k == 5 is mylayout6 and NewsInfoDetailActivity, the one entry whose intent must
            // carry a page url built from DEFAULT_BASE_URL.
            if (k == 5)
                assertEquals(Constants.DEFAULT_BASE_URL + "changjianwenti.html", i.getStringExtra("url"));
        }

        // A saved user is written first, so the empty check after the logout click proves the
        // click cleared it.
        Utils.saveSharedPreferences(a, "userInfo", "{\"userid\":\"1001\"}");
        a.findViewById(R.id.login_out_layout).performClick();
        assertTrue(Utils.isStringEmpty((String) Utils.getSharedPreferencesData(a, "userInfo", String.class)));
        assertEquals("未登录", text(a, R.id.login_name));
        // a guest is fetched again, as at the start, for the calls that need a user
        waitFor(() -> Constants.user != null && Constants.user.userid != null);
        // A guest user is present again, but it does not count as logged in.
        assertFalse(Utils.isLogin());
    }

    @Test
    public void downloadOffWiFiSwitchIsSavedAndReadBackAtTheNextStart() {
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Constants.isWiFi is static and shared with other tests, so the finally block restores
        // "1" whatever the outcome.
        try {
            assumeTrue("1".equals(Constants.isWiFi)); // allowed until switched off
            // The first click switches the option off, and it is stored as Boolean.FALSE.
            a.findViewById(R.id.switch_btn).performClick();
            assertEquals(Boolean.FALSE, Utils.getSharedPreferencesData(a, "isWiFi", Boolean.class));
            // Resetting the field to "1" before onCreate proves that the "false" seen afterwards
            // was read from the saved preference.
            Constants.isWiFi = "1";
            RuntimeEnvironment.getApplication().onCreate(); // the next start
            assertEquals("false", Constants.isWiFi);

            // A second click switches the option back on and stores Boolean.TRUE.
            a.findViewById(R.id.switch_btn).performClick();
            assertEquals(Boolean.TRUE, Utils.getSharedPreferencesData(a, "isWiFi", Boolean.class));
        } finally {
            Constants.isWiFi = "1";
        }
    }
}
