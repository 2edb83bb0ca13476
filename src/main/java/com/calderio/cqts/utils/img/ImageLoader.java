package com.calderio.cqts.utils.img;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread, with a memory cache. The view remembers the
 * path it asked for last (its tag), so a recycled row only shows its own image.
 */
public class ImageLoader {

	public enum Type {
		LIFO
	}

	private static ImageLoader mInstance;

	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount) {
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		// An eighth of the memory the process may use.
		int cacheMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount);
		}
		return mInstance;
	}

	/**
	 * Shows the image at path in imageView: from the cache at once, else loaded from the server on
	 * a worker thread and posted to the main thread. Every caller loads from the net (isFromNet).
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
		imageView.setTag(path);
		Bitmap bm = mLruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		addTask(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = DownloadImgUtils.downloadImgByUrl(path, imageView);
				if (bitmap == null) {
					return;
				}
				mLruCache.put(path, bitmap);
				final Bitmap result = bitmap;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Queues the task; each worker run takes the newest waiting task (LIFO).
	 */
	private void addTask(Runnable task) {
		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next;
				synchronized (mTaskQueue) {
					next = mTaskQueue.pollLast();
				}
				if (next != null) {
					next.run();
				}
			}
		});
	}
}
