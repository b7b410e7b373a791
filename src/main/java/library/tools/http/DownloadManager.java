/*
 * Starts a single-file download on a background thread and reports its total size, progress and
 * failure to a registered listener. A shared instance is obtained through getInstance, optionally
 * configured with a listener and thread count, and then begin creates a DownloadTask that builds a
 * FileDownloader. The thread count defaults to 3. pause reaches the FileDownloader through the
 * current task.
 */
package library.tools.http;

import android.content.Context;

import java.io.File;

/**
 * 单文件下载器，按设置的线程数进行多线程下载
 */
public class DownloadManager {
    private DownloadHelperListener downloadHelperListener;
    private DownloadTask task;
    private static DownloadManager instance;
    private int threadNumber = 3;
    /**
     * Static, so it is shared by every task that the shared instance starts.
     */
    private static Context mcontext;

    DownloadManager() {
    }

    /**
     * The instance is created only on the first call, but every call replaces the stored context,
     * even when the instance already exists.
     */
    public static DownloadManager getInstance(Context context) {
        mcontext = context;
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 下载结果注册
     */
    public DownloadManager setDownloadHelperListener(DownloadHelperListener downloadHelperListener) {
        this.downloadHelperListener = downloadHelperListener;
        // Returns the shared instance so that setter calls can be chained.
        return instance;
    }

    /**
     * 设置下载的线程数
     */
    public DownloadManager setThreadNumber(int number) {
        this.threadNumber = number;
        return instance;
    }

    /**
     * 暂停下载
     */
    public void pause() {
        if (task != null) {
            task.pause();
        }
    }

    /**
     * 下载文件
     *
     * @param path   文件的下载链接
     * @param savDir 文件保存的目录
     */
    public void begin(String path, File savDir) {
        // Replaces the current task, so a later pause() reaches only this newest download.
        task = new DownloadTask(path, savDir);
        new Thread(task).start();
    }


    /**
     * 下载任务
     */
    private final class DownloadTask implements Runnable {

        private String path; // 下载文件的路径
        private File saveDir;// 文件下载到指定的目录
        private FileDownloader loader; // 单个文件下载器

        public DownloadTask(String path, File saveDir) {
            this.path = path;
            this.saveDir = saveDir;
        }

        public void pause() {
            // The loader is null until run() creates it on the background thread, so a pause
            // before that does nothing.
            if (loader != null) {
                loader.exit();
            }
        }

        @Override
        public void run() {
            try {
                // An exception thrown while building the loader, reading its size or downloading
                // is reported through onFailed.
                loader = new FileDownloader(mcontext, path, saveDir, threadNumber);
                if (downloadHelperListener != null) {
                    downloadHelperListener.onGetMax(loader.getFileSize());
                }
                loader.download(downloadProgressListener);
            } catch (Exception e) {
                e.printStackTrace();
                if (downloadHelperListener != null) {
                    downloadHelperListener.onFailed();
                }
            }
        }

        /**
         * Forwards FileDownloader callbacks to the listener, which is checked on each call because
         * it may never have been set.
         */
        FileDownloader.DownloadProgressListener downloadProgressListener = new FileDownloader.DownloadProgressListener() {
            @Override
            public void onProgress(int size) {
                if (downloadHelperListener != null) {
                    downloadHelperListener.onProgress(size);
                }
            }

            @Override
            public void onFailed() {
                if (downloadHelperListener != null) {
                    downloadHelperListener.onFailed();
                }

            }
        };
    }

    public interface DownloadHelperListener {
        /**
         * 获取数据长度
         */
        void onGetMax(int max);

        /**
         * 获取进度
         */
        void onProgress(int size);

        /**
         * 下载失败
         */
        void onFailed();
    }
}
