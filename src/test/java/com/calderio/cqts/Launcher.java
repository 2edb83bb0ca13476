package com.calderio.cqts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderio.cqts.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric hosts the app. Starts the server replacement (AppTest), launches the
 * manifest's launcher screen through the real application, lets the 5 s splash pass, waits for the
 * first load, prints the texts on the screen and saves a screenshot (-Dscreenshot=path).
 * Run by the README's start command; surefire's default test pattern leaves it out of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        // setup takes the screen through create, start and resume.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Advances the main looper's clock by 5 s, so the splash's delayed tasks run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        // the first load is done when the screen's texts stop changing for a second
        List<String> texts = texts(decor, new ArrayList<String>());
        // stable resets whenever the texts change. The wait gives up after 20 s in all.
        long end = System.currentTimeMillis() + 20000, stable = System.currentTimeMillis();
        // Ends after 1 s without change or at the 20 s limit, whichever comes first.
        while (System.currentTimeMillis() - stable < 1000 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            List<String> now = texts(decor, new ArrayList<String>());
            if (!now.equals(texts)) {
                texts = now;
                stable = System.currentTimeMillis();
            }
        }
        for (String text : texts) {
            System.out.println(text);
        }
        // The decor must be laid out by now; createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Defaults to target/start.png when no screenshot property is given.
        File file = new File(System.getProperty("screenshot", "target/start.png"));
        // getAbsoluteFile lets a bare file name still have a parent folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static List<String> texts(View view, List<String> out) {
        // Empty and hidden text views are left out, so the comparison ignores them.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
