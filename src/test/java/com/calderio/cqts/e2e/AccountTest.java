/*
 * Runs the account screens end to end under Robolectric: the profile screen loading, editing and
 * saving a user, uploading a picked avatar, and resetting a forgotten password with the code the
 * server replacement recorded. Each case first registers a fixed phone through account, so the
 * logged-in guest has a tel. It then reads results back through api() to check what the screen
 * sent.
 */
package com.calderio.cqts.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.ForgetPasswordActivity;
import com.calderio.cqts.activity.MyDataActivity;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class AccountTest extends E2E {

    /**
     * Replaces an EditText's whole text; passing an empty string is how the screens' empty-field
     * checks are reached.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void myDataLoadsPicksABirthdayRefusesEmptyFieldsAndSaves() throws Exception {
        User u = account("13900000101", "pw0101");
        api().updateUserInfo(u.userid, "夜读者", "女", "1992", "11", "30", u.tel);
        MyDataActivity a = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        waitFor(() -> text(a, R.id.nickname).equals("夜读者"));
        assertEquals("1992-11-30", text(a, R.id.birthday_view));
        assertEquals(u.tel, text(a, R.id.phone));
        assertTrue(((RadioButton) a.findViewById(R.id.radioFemale)).isChecked());

        click(a, R.id.birthday_layout);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the loaded birthday, and DatePicker counts months from 0, so
        // November is 10.
        assertEquals(10, picker.getDatePicker().getMonth());
        picker.updateDate(2001, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // updateDate(2001, 0, 2) shows as 2001-1-2: the screen adds one to the month and pads
        // neither the month nor the day.
        waitFor(() -> text(a, R.id.birthday_view).equals("2001-1-2"));

        type(a, R.id.nickname, "");
        click(a, R.id.save_btn);
        toast("请输入昵称");
        type(a, R.id.nickname, "晨听者");
        type(a, R.id.phone, "");
        click(a, R.id.save_btn);
        toast("请输入手机号");
        type(a, R.id.phone, u.tel);
        ((RadioButton) a.findViewById(R.id.radioMale)).setChecked(true);
        click(a, R.id.save_btn);
        toast("修改成功");
        assertTrue(a.isFinishing());
        User saved = api().getUserInfo(u.userid);
        // The saved record must hold the edited nickname, the male choice and the picked date,
        // split over nian, yue and ri.
        assertEquals("晨听者 男 2001-1-2", saved.username + " " + saved.sex + " " + saved.nian + "-" + saved.yue + "-" + saved.ri);
    }

    @Test
    public void pickedAvatarIsUploadedToTheServer() throws Exception {
        User u = account("13900000102", "pw0102");
        ActivityController<MyDataActivity> c = Robolectric.buildActivity(MyDataActivity.class).setup();
        MyDataActivity a = c.get();
        waitFor(() -> text(a, R.id.phone).equals(u.tel));
        // a nickname typed and not yet saved outlives the trip to the picker
        type(a, R.id.nickname, "换头像的人");
        click(a, R.id.avatar_img);
        // The avatar tap starts a chooser whose EXTRA_INTENT carries the actual image pick intent
        // and its output file.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        // the picker crops the photo into the file the screen asked for
        File out = new File(((Uri) pick.getParcelableExtra("output")).getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // Stopping and restarting the screen stands for leaving it for the picker.
        // join("RunTaskThread") and idling the main looper let the work started by the restart
        // settle before the pick result is delivered.
        c.pause().stop().restart();
        join("RunTaskThread");
        ShadowLooper.idleMainLooper();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        c.resume();
        toast("上传成功");
        assertEquals("换头像的人", text(a, R.id.nickname));
        String avatar = api().getUserInfo(u.userid).touxiang;
        byte[] got;
        // substring(1) drops the stored path's first character before it is appended to the upload
        // base URL; the bytes fetched from there must equal the cropped file.
        try (InputStream in = new URL(Constants.DEFAULT_FILEUPLOAD_URL + avatar.substring(1)).openStream()) {
            got = in.readAllBytes();
        }
        assertTrue(Arrays.equals(Files.readAllBytes(out.toPath()), got));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCodeAndLogsIn() throws Exception {
        String tel = "13900000103";
        User u = account(tel, "old103");
        String userid = u.userid;
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(a, R.id.phone, "13911112222");
        click(a, R.id.mCheckCodeBtn);
        // An unknown phone gets the no-such-user toast, and no code is sent.
        toast("该用户不存在！");
        type(a, R.id.phone, tel);
        click(a, R.id.mCheckCodeBtn);
        toast("验证码已发送");
        type(a, R.id.identity_code, server.lastCode(tel));
        type(a, R.id.new_password, "new103");
        type(a, R.id.repeat_password, "new104");
        click(a, R.id.submit_btn);
        toast("输入密码不一致");
        // The failed attempt leaves Constants.user as the very same object.
        assertSame(u, Constants.user);
        type(a, R.id.repeat_password, "new103");
        // a wrong code is refused even when get-code is tapped again before the refusal comes
        type(a, R.id.identity_code, "0");
        click(a, R.id.submit_btn);
        // Joining RunTaskThread after the submit, and again after the second get-code tap, fixes
        // the order of the two requests before the refusal toast is awaited.
        join("RunTaskThread");
        click(a, R.id.mCheckCodeBtn);
        join("RunTaskThread");
        toast("找回密码失败，手机号或者验证码有错误!");
        type(a, R.id.identity_code, server.lastCode(tel));
        click(a, R.id.submit_btn);
        toast("找回密码成功");
        assertTrue(a.isFinishing());
        // After success the logged-in user keeps the same userid but now carries the phone, and
        // the stored userInfo preference holds it too.
        assertEquals(userid + " " + tel, Constants.user.userid + " " + Constants.user.tel);
        assertTrue(((String) Utils.getSharedPreferencesData(a, "userInfo", String.class)).contains(tel));
        // Only the new password logs in; the old one gets the string false.
        assertEquals(userid, api().login(tel, "new103"));
        assertEquals("false", api().login(tel, "old103"));
    }
}
