package library.tools.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into a directory, keeping the name the URL (or the server's
 * Content-Disposition) gives it. The constructor connects and learns the size; download() then
 * saves the body, reporting the bytes saved so far, until done, failed or exit() is called. The
 * thread count is accepted for the callers' sake; the file comes over one connection.
 */
public class FileDownloader {
    private final HttpURLConnection connection;
    private final File saveFile;
    private final int fileSize;
    private volatile boolean exit;

    public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws IOException {
        connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("server answered " + code + " for " + downloadUrl);
        }
        fileSize = connection.getContentLength();
        fileSaveDir.mkdirs();
        saveFile = new File(fileSaveDir, fileName(downloadUrl));
    }

    private String fileName(String downloadUrl) {
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            return disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
        }
        String path = connection.getURL().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download" : name;
    }

    /** The size the server gave, or -1 when it gave none. */
    public int getFileSize() {
        return fileSize;
    }

    public void download(DownloadProgressListener listener) {
        int done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(saveFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while (!exit && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (listener != null) {
                    listener.onProgress(done);
                }
            }
        } catch (IOException e) {
            if (!exit && listener != null) {
                listener.onFailed();
            }
        } finally {
            connection.disconnect();
        }
    }

    public void exit() {
        exit = true;
    }

    public interface DownloadProgressListener {
        void onProgress(int size);

        void onFailed();
    }
}
