/*
 * Downloads a file from the URL in the start intent, shows progress in an ongoing notification,
 * and opens the result as an Android package through ACTION_VIEW. onCreate prepares the
 * preferences and the notification manager. onStartCommand posts notification 100 at 0% and calls
 * downLoad, whose xUtils callback updates that notification as bytes arrive. On success, the file
 * name is saved to the "config" preferences, the package is opened and the notification is
 * cleared; on error, a toast is shown. Both outcomes reset UpdateVersionActivity.isload and stop
 * the service.
 */
package com.zendania.xjkb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.R;
import com.zendania.xjkb.UpdateVersionActivity;
import com.zendania.xjkb.interfaces.DownLoadInterfaces;
import com.zendania.xjkb.lv.utils.ErrorUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadService extends Service {

    private NotificationCompat.Builder mBuilder;
    private RemoteViews contentView;
    private NotificationManager mNotificationManager;
    private SharedPreferences sp;
    public static String url;
    private int max;
    private int current;
    private String appname2;
    private String progress;
    private Notification mNotification;
    private Notification notification;
    private DownLoadInterfaces downinterfaces;//进度回调接口

    public DownLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened here so that onSuccess can record the downloaded file's name.
        sp = getSharedPreferences("config", MODE_PRIVATE);

        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(DownLoadService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent must carry extras, because getExtras() is dereferenced without a check
        // before the "URL" value is read.
        String url = (String) intent.getExtras().get("URL");
        // Uses a custom RemoteViews layout for progress; FLAG_ONGOING_EVENT marks the notification
        // as ongoing while the download runs.
        mNotification=new Notification(R.drawable.logo3,"星际酷宝正在下载",System.currentTimeMillis());
        mNotification.flags=Notification.FLAG_ONGOING_EVENT;
        contentView=new RemoteViews(getPackageName(),R.layout.updateapp_item);
        contentView.setTextViewText(R.id.tv_progress2, "已经下载0%");
        contentView.setProgressBar(R.id.pb_progressbar,100,0,false);
        mNotification.contentView=contentView;
        // Id 100 is the same one that onLoading updates and that success or error cancels.
        mNotificationManager.notify(100,mNotification);
        downLoad(url);
        // Not restarted after the process is killed: a sticky restart would bring no intent, so no URL.
        return START_NOT_STICKY;
    }



    public Callback.Cancelable downLoad(String urlString) {

        // Example: for a URL ending in "/app.apk" at time 123 ms, the name becomes "123app.apk".
        // If the URL has no slash, lastIndexOf gives -1 and the whole URL is used after the time
        // prefix.
        int lastIndexOf = urlString.lastIndexOf("/");
        final String appname = System.currentTimeMillis()+urlString.substring(lastIndexOf + 1, urlString.length());
        appname2 = appname;
        RequestParams params = new RequestParams(urlString);
        // Auto-rename and resume are both on, and the file is saved under /sdcard with the
        // time-prefixed name.
        params.setAutoRename(true);
        params.setAutoResume(true);//断点下载
        params.setCacheDirName("星际酷宝缓存");
        params.setSaveFilePath("/sdcard/"+appname);
        // The request handle goes into the public field as well as being returned, so other code
        // can cancel it.
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The static flag is cleared on the error path here and on the success path below.
                UpdateVersionActivity.isload=false;
                mNotificationManager.cancel(100);
                BaseApplication.showToast(ErrorUtils.getMess(ex.toString()));
                DownLoadService.this.stopSelf();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(File file) {
                UpdateVersionActivity.isload=false;
                // commit() writes synchronously, so the name is stored before the package is
                // opened.
                sp.edit().putString("appname",appname).commit();
                openFile(file);
                mNotificationManager.cancel(100);
                DownLoadService.this.stopSelf();
            }

            @Override
            public void onLoading(long totle, final long current, boolean isDownloading) {
                // Percent example: 512 of 2048 bytes gives 512*100/2048 = 25, shown as 25%; the
                // multiplication is done on longs before the division.
                contentView.setProgressBar(R.id.pb_progressbar,(int)totle,(int)current,false);
                contentView.setTextViewText(R.id.tv_progress2,"已经下载"+current*100/ totle +"%");
                mNotification.contentView=contentView;
                mNotificationManager.notify(100, mNotification);
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onWaiting() {

            }
        });
        
        return cancelable;
    }



    private void openFile(File file) {
        Intent intent = new Intent();
        //执行动作

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
        // rather than an activity.
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
    public Callback.Cancelable cancelable;
}
