/*
 * Drives the login screen through its checks in order: an empty phone number is refused first,
 * then an empty password, and a wrong password shows an error toast while the screen stays open.
 * The seeded account then logs in, which finishes the screen. The logged-in user is held in
 * Constants.user and is also saved as JSON under the "userInfo" preference. A second test checks
 * that the forgotten-password link starts ForgetPasswordActivity.
 */
package com.calderio.cqts.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.ForgetPasswordActivity;
import com.calderio.cqts.activity.LoginActivity;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Screens {

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefusedASeededAccountLogsIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.phone), password = a.findViewById(R.id.password);
        // With both fields empty, only the phone prompt is expected, so the phone check has to run
        // before the password check.
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("654321");
        a.findViewById(R.id.login_btn).performClick();
        // The wrong-password reply is awaited rather than asserted at once, because it arrives
        // after the click returns.
        waitFor(() -> "登录失败，手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave the screen open so the user can retry.
        assertFalse(a.isFinishing());

        password.setText("123456");
        a.findViewById(R.id.login_btn).performClick();
        // A successful login is seen as the activity finishing.
        waitFor(a::isFinishing);
        assertEquals("1001", Constants.user.userid);
        assertEquals("13800000001", Constants.user.tel);
        // The saved copy is a JSON string that Gson turns back into a User, so the stored
        // preference keeps the same id and phone as Constants.user.
        User saved = new Gson().fromJson(
                (String) Utils.getSharedPreferencesData(a, "userInfo", String.class), User.class);
        assertEquals("1001", saved.userid);
        assertEquals("13800000001", saved.tel);
    }

    @Test
    public void reachesForgetPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ForgetPasswordActivity.class.getName(),
                target(tap(a, R.id.forget_password_view)));
    }
}
