/*
 * Pulls one frame out of a video file with MediaMetadataRetriever and returns it as a Bitmap, or
 * null when the file can't be opened or decoded.
 */
package com.zendania.xjkb.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.util.HashMap;

public class VideoImageUtils {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap createVideoThumbnail(String filePath, int width, int height)
        {
            int kind = MediaStore.Video.Thumbnails.MINI_KIND;
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The overload that takes a header map exists from API 14; an empty map adds no
                // headers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    retriever.setDataSource(filePath, new HashMap<String, String>());
                } else  {
                    retriever.setDataSource(filePath);
                }
                // Without a time argument the retriever picks a representative frame by itself.
                bitmap = retriever.getFrameAtTime();
            }
            catch(IllegalArgumentException ex) {
            }
            catch (RuntimeException ex) {
            }
            finally {
                try
                {
                    // Frees the retriever's native resources even after a failure; errors from
                    // release are ignored.
                    retriever.release();
                }
                catch (Exception ex)
                {
                }
            }

            if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null)
            {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                        width,
                        height,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            return bitmap;
        }
}
