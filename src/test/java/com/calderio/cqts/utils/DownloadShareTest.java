/*
 * Covers three separate behaviours. DownLoadManager downloads a chapter into PATH_DIR, and on a
 * restart after a stop it keeps the half already on disk and fetches only the rest. A listener
 * records progress values and the finished path. DownloadImgUtils must decode a JPEG cover that
 * arrives in two parts with a pause between them, served by a local HttpServer. The share button
 * on the book comment page must show a new dialog.
 */
package com.calderio.cqts.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailCommentActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.download.DownLoadCharacterListener;
import com.calderio.cqts.download.DownLoadManager;
import com.calderio.cqts.utils.img.DownloadImgUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadShareTest extends AppTest {

    /**
     * Collects each reported percentage in order, so the first and last values can be checked.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Holds the path from the latest downloadFinish; it stays null until then and is reset before
     * the restart.
     */
    private final String[] finished = new String[1];

    private final DownLoadCharacterListener listener = new DownLoadCharacterListener() {
        @Override
        public void onProgressChange(int position, String percent, int p, int status, String id) {
            progress.add(p);
        }

        @Override
        public void downloadFinish(int position, boolean hasBookListener, String filePath, String id) {
            finished[0] = filePath;
        }
    };

    @Test
    public void chapterDownloadsIntoPathDirAndContinueResumesThePausedFile() throws Exception {
        BookItem item = ClientTools.getInstance().getBookItemList("1", "").get(0);
        String url = Constants.DEFAULT_FILEUPLOAD_URL + item.url;
        byte[] full;
        // The reference bytes are fetched directly from the same URL the manager downloads.
        try (InputStream in = new URL(url).openStream()) {
            full = in.readAllBytes();
        }
        DownLoadManager m = new DownLoadManager();
        m.setCharacterParam(RuntimeEnvironment.getApplication(), listener, url, item.id);
        m.downloadStart();
        waitFor(() -> finished[0] != null);
        File file = new File(finished[0]);
        assertEquals(new File(DownLoadManager.PATH_DIR).getAbsolutePath(), file.getParentFile().getAbsolutePath());
        assertArrayEquals(full, Files.readAllBytes(file.toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));

        // Paused halfway: the first half is on disk (marked, to tell it from a fresh fetch);
        // continue keeps it and fetches only the rest.
        m.downloadStop();
        assertEquals(DownLoadManager.DOWNLOAD_STOP, m.getDownStatus());
        // Half the length, rounded down by integer division; for example, 1001 bytes gives 500.
        byte[] paused = new byte[full.length / 2];
        Arrays.fill(paused, (byte) 7);
        Files.write(file.toPath(), paused);
        progress.clear();
        finished[0] = null;
        m.downloadStart();
        waitFor(() -> finished[0] != null);
        // A first progress value of 50 or more shows that the resumed download counted the bytes
        // already on disk.
        assertTrue(progress.toString(), progress.get(0) >= 50);
        byte[] after = Files.readAllBytes(file.toPath());
        assertEquals(full.length, after.length);
        // The marked prefix must survive unchanged, and the tail must match the original, so the
        // resumed fetch started at the file's end.
        assertArrayEquals(paused, Arrays.copyOf(after, paused.length));
        assertArrayEquals(Arrays.copyOfRange(full, paused.length, full.length),
                Arrays.copyOfRange(after, paused.length, full.length));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoverThatArrivesInPartsIsStillShown() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The new array is 4 bytes larger than the 20000-byte payload, for the segment's 2-byte
        // marker and 2-byte length.
        byte[] body = jpeg.toByteArray(), data = new byte[body.length + 20004];
        // after the start marker, 20000 bytes of metadata that the size pass reads through
        System.arraycopy(body, 0, data, 0, 2);
        // In the JPEG format, 0xFF followed by 0xEF starts an application segment.
        data[2] = (byte) 0xff;
        data[3] = (byte) 0xef;
        // The big-endian length 20002 covers the 2 length bytes plus 20000 payload bytes: 20002 >>
        // 8 is 78 and 20002 & 0xff is 34, and 78 × 256 + 34 = 20002.
        data[4] = (byte) (20002 >> 8);
        data[5] = (byte) (20002 & 0xff);
        // The image data after the start marker goes to offset 20006 (2 + 2 + 2 + 20000), and the
        // payload is left as zero bytes.
        System.arraycopy(body, 2, data, 20006, body.length - 2);
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // The full length is declared up front, so the client expects one body that arrives in
            // two writes.
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data, 0, 100);
            ex.getResponseBody().flush();
            SystemClock.sleep(300);
            ex.getResponseBody().write(data, 100, data.length - 100);
            ex.close();
        });
        slow.start();
        try {
            Bitmap cover = DownloadImgUtils.downloadImgByUrl("http://127.0.0.1:" + slow.getAddress().getPort()
                    + "/cover.jpg", new ImageView(RuntimeEnvironment.getApplication()));
            // A width of 40 shows that the whole image was decoded despite the split delivery.
            assertEquals(40, cover.getWidth());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void theBookPagesShareButtonOpensTheShareBoard() {
        Book book = new Book();
        book.id = "1";
        BookDetailCommentActivity a = Robolectric.buildActivity(BookDetailCommentActivity.class,
                new Intent().putExtra("book", book)).setup().get();
        TextView name = (TextView) a.findViewById(R.id.book_name);
        // Waiting for the book name ensures the page has loaded its book before sharing.
        waitFor(() -> name.getText().length() > 0);
        // The dialog is captured before the click, so assertNotSame proves the click showed a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.share_layout).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertNotSame(before, board);
        assertTrue(board.isShowing());
    }
}
