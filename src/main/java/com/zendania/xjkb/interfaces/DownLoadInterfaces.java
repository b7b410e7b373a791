/*
 * Callback contract for a file download, with methods for start, progress counts, the resulting
 * file, errors, cancellation and finish.
 */
package com.zendania.xjkb.interfaces;

import java.io.File;

import org.xutils.common.Callback;

public interface DownLoadInterfaces {

    public void onLoading(long total, long current, boolean isDownloading);

    public void onSuccess(File result);

    public void onError(Throwable ex, boolean isOnCallback);

    public void onCancelled(Callback.CancelledException cex);

    public void onFinished();

    public void onStarted();

}
