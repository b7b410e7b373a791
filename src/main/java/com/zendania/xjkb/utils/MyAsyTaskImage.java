package com.zendania.xjkb.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Takes a frame of the video at the given url off the main thread and shows it in the ImageView;
 * when no frame can be read the ImageView keeps what it shows.
 */
public class MyAsyTaskImage extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;

    public MyAsyTaskImage(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return VideoImageUtils.createVideoThumbnail(urls[0], imageView.getWidth(), imageView.getHeight());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
