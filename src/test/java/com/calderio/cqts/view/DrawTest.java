/*
 * Draws real views into bitmaps, using native graphics so pixels can be checked. A download ring
 * at 25% must draw its top-right quarter in a different colour from the rest of the ring, with the
 * outer corner left empty. An avatar filled with a red bitmap must be red at its centre and
 * transparent in its corners, which shows it is clipped round.
 */
package com.calderio.cqts.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.MyDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest extends AppTest {

    /**
     * The view must already be measured and laid out, because Bitmap.createBitmap rejects a zero
     * width or height.
     */
    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void downloadRingDrawsTheDonePartOverTheRing() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.list_item_character, null);
        RoundProgressView ring = row.findViewById(R.id.download_progress);
        ring.setVisibility(View.VISIBLE);
        ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 100, 100);
        ring.setProgress(25);
        Bitmap b = draw(ring);
        // The test expects progress to run clockwise from the top, so 25% covers the top-right
        // point (84, 16), while (1, 50) on the left lies on the unfilled ring.
        int done = b.getPixel(84, 16), left = b.getPixel(1, 50);
        assertEquals(Color.TRANSPARENT, b.getPixel(2, 2));
        assertNotEquals(Color.TRANSPARENT, left);
        assertNotEquals(left, done);
        // The bottom point (50, 99) is also unfilled, so it must match the left point's colour.
        assertEquals(left, b.getPixel(50, 99));
    }

    @Test
    public void avatarIsDrawnRound() {
        MyDataActivity a = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        ImageView avatar = a.findViewById(R.id.avatar_img);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The background is removed, so only the image could colour the corners.
        avatar.setBackgroundDrawable(null);
        // FIT_XY stretches the 10×10 red bitmap over the whole view, so without round clipping the
        // corners would also be red.
        avatar.setScaleType(ImageView.ScaleType.FIT_XY);
        avatar.setImageBitmap(red);
        Bitmap b = draw(avatar);
        assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, b.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, b.getPixel(b.getWidth() - 2, b.getHeight() - 2));
    }
}
