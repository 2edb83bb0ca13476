/*
 * Fetches an image over HTTP in two ways: one streams the raw bytes into a file and returns a
 * success flag, the other decodes straight into a Bitmap scaled down for an ImageView. The second
 * reads the bounds first, picks a sample size through ImageSizeUtil, then rewinds the buffered
 * stream to decode the pixels. Both print and swallow any exception, returning false or null, and
 * close their streams in finally.
 */
package com.calderio.cqts.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {
	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();

			fos = new FileOutputStream(file);
			// Copies in 512-byte chunks until read returns -1; a failure midway leaves a partly
			// written file and returns false.
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}

			fos.flush();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

		return false;
	}

	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection conn;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream());

			// The mark holds however much the bounds pass reads, so reset always comes back to the
			// start, whatever available() reports before the image has arrived.
			is.mark(Integer.MAX_VALUE);
			// 得到图片的宽高
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
			// BitmapFactory shrinks each side by inSampleSize, so a value of 2 turns a 2000x1000
			// image into 1000x500.
			opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts,
					imageViewSize.width, imageViewSize.height);
			// 加载到内存
			opts.inJustDecodeBounds = false;
			// Rewinds to the mark so the full decode starts again at the image's first byte.
			is.reset();
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			// The connection is disconnected only on success; on an exception only the stream is
			// closed.
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

}
