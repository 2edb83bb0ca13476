/*
 * Checks behaviour shared by the tab screens and the cover loading in list rows. On the home
 * screen, back opens a dialog with exit, hide and cancel buttons. Cancel dismisses the dialog and
 * keeps the screen, while hide finishes it. Each of the four tab screens leaves volume keys
 * unconsumed and shows a new dialog on back. A ranking row's placeholder is replaced by a bitmap
 * with the same proportions as the cover fetched from the row's tagged URL.
 */
package com.calderio.cqts.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.DownloadActivity;
import com.calderio.cqts.activity.FavoriteActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.MyInfoActivity;
import com.calderio.cqts.activity.RankingMoreActivity;
import com.calderio.cqts.beans.Channel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class TabScreenRulesTest extends AppTest {

    @Test
    public void backOnTabScreenOffersExitHideCancelAndHideCallsYincang() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("隐藏", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so the queued click and dismiss work runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hide button finishes the activity.
        assertTrue(a.isFinishing());

        // every tab screen shows it on back; other keys, such as the volume, go on to the system
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        for (Class<? extends Activity> tab : List.of(IndexActivity.class, DownloadActivity.class,
                FavoriteActivity.class, MyInfoActivity.class)) {
            Activity t = Robolectric.buildActivity(tab).setup().get();
            // Returning false means the key is not consumed and is left to the system.
            assertFalse(t.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
            // The latest dialog is captured before back, so assertNotSame proves back showed a new
            // one.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            t.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void coversShowInTheirRows() throws Exception {
        Channel channel = new Channel();
        channel.id = "1";
        ListView list = Robolectric.buildActivity(RankingMoreActivity.class,
                new Intent().putExtra("channel", channel)).setup().get().findViewById(R.id.List_view);
        waitFor(() -> list.getChildCount() > 0);
        ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.img);
        // The row's image view carries its cover URL as its tag.
        String url = (String) img.getTag();
        assertTrue(url, url.startsWith(Constants.DEFAULT_FILEUPLOAD_URL));
        BitmapFactory.Options cover = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the size is read into outWidth and outHeight; no
        // bitmap is built.
        cover.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, cover);
        }
        // The cover (its own proportions, maybe scaled down to the view) replaces the placeholder.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() * cover.outHeight
                        == ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight() * cover.outWidth);
    }
}
