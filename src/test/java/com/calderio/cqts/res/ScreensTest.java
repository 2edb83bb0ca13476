/*
 * Opens six form screens in turn, waits until each shows an expected text, and draws its window
 * into a PNG named after the screen. intent() builds the launch intent from key and value pairs,
 * open() starts the activity and waits for the text, and shot() renders the decor view to a file.
 * Native graphics mode makes the drawing real, and the fixed 360x640 dp size fixes its dimensions.
 * Two screens get further checks on their star count and loaded page.
 */
package com.calderio.cqts.res;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.*;
import com.calderio.cqts.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The form screens open on the layouts with the seed data of the server replacement, show a seed
 * text and leave a screenshot in <build dir>/screens/; the other screens open in their own tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensTest extends AppTest {

    @Test
    public void formScreensShowTheirLabels() {
        open(AboutActivity.class, intent(AboutActivity.class), "客服电话：400 000 0000", "About");
        open(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class), "获取验证码", "ForgetPassword");
        open(SuggestionBackActivity.class, intent(SuggestionBackActivity.class), "意见反馈", "SuggestionBack");
        open(ImgCutActivity.class, intent(ImgCutActivity.class), "选择头像", "ImgCut");
        Activity a = open(InputCommentDialogActivity.class,
                intent(InputCommentDialogActivity.class, "id", "1", "hasStar", true), "评分", "InputCommentDialog");
        // Opened with hasStar true, the star layout holds six children.
        assertEquals(6, ((ViewGroup) a.findViewById(R.id.star_layout)).getChildCount());
        String url = Constants.DEFAULT_BASE_URL + "changjianwenti.html";
        a = open(NewsInfoDetailActivity.class,
                intent(NewsInfoDetailActivity.class, "title", "常见问题", "url", url), "常见问题", "NewsInfoDetail");
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
    }

    /**
     * Extras come as alternating key and value pairs. A Boolean value is put as a boolean extra,
     * and any other value is cast to String. Another type therefore throws ClassCastException, and
     * an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Intent intent(Class<?> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) v);
            } else {
                intent.putExtra((String) extras[i], (String) v);
            }
        }
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent, String text, String name) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Waiting for the text before drawing makes the screenshot show the filled-in screen.
        waitFor(() -> shows(decor, text));
        shot(decor, name);
        return activity;
    }

    private static void shot(View decor, String name) {
        // Running pending main-looper work first lets layout and posted updates finish before the
        // window is drawn.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file goes into a screens folder in the parent of the temp directory. For example,
        // with tmpdir at build/tmp the file is build/screens/About.png.
        File file = new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(), "screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // The checked exception is wrapped so that a write failure fails the test.
            throw new RuntimeException(e);
        }
    }
}
