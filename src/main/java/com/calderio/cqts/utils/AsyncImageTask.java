/*
 * Starts background image loads that fetch a bitmap through Utils.loadImage with a cache path and
 * show it in an ImageView when done. Every started task is kept in a list so clearImageTask can
 * later cancel them all and recycle their bitmaps.
 */
package com.calderio.cqts.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步下载图片
 */
public class AsyncImageTask {

    /**
     * Tasks stay here until clearImageTask walks the list to cancel and recycle them.
     */
    private List<LoadImageTask> iList = new ArrayList<LoadImageTask>();

    public void asyncloadImage(ImageView iv_header, String cachePath, String imgURI) {

        LoadImageTask task = new LoadImageTask();
        task.iv_header = iv_header;
        task.cachePath = cachePath;
        // Registering before execute lets clearImageTask reach a task that is still running.
        iList.add(task);
        task.execute(imgURI);
    }

    /**
     * 根据URL异步下载头像图片
     */
    class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

        private String cachePath;
        private Bitmap bitmap;
        private ImageView iv_header;

        public LoadImageTask() {
        }

        /**
         * Runs off the UI thread; any exception from the load is printed and becomes a null
         * result, so onPostExecute leaves the view unchanged.
         */
        @Override
        public Bitmap doInBackground(String... imgURI) {
            Bitmap bm = null;
            try {
                bm = getImageURI(imgURI[0], cachePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        // 最后显示图片
        @Override
        public void onPostExecute(Bitmap result) {
            // The result is kept even when null so clearImageTask can recycle it; the view is set
            // only when both the view and the bitmap are non-null.
            bitmap = result;
            if (iv_header != null && result != null) {
                try {
                    iv_header.setImageBitmap(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 根据头像路径获取图片
        private Bitmap getImageURI(String url, String cachePath) throws Exception {
            return Utils.loadImage(url, cachePath);
        }
    }


    public void clearImageTask() {
        for (LoadImageTask task : iList) {
            if (!task.isCancelled())
                task.cancel(true);
            // A recycled bitmap can no longer be drawn, so views still showing it must not draw it
            // after this call.
            if (task.bitmap != null)
                task.bitmap.recycle();
        }
        iList.clear();
        // With the list set to null, asyncloadImage must not be called again on this object.
        iList = null;
        System.gc();
    }

}
