/*
 * Downloads the file at the URL given in the "url" extra through the system DownloadManager, shows
 * its progress in a bar and, once the download succeeds, opens the saved file with the package
 * installer. onCreate enqueues the request, registers a receiver for completion broadcasts and
 * starts a single-thread scheduler that polls progress every 100 ms. The receiver and the poll
 * share the download manager, and the poll reads the id field. onDestroy unregisters the receiver
 * and stops the scheduler. When the extra is missing, onCreate only shows an error dialog and
 * enqueues nothing.
 */
package com.selrenix.car;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private DownloadManager downloadManager;
    private DownLoadCompleteReceiver downLoadCompleteReceiver;
    /**
     * Download id returned by enqueue; the polling task queries progress with it.
     */
    private long id;
    /**
     * Created in onCreate and shut down either by the poll, once the byte counts match, or by
     * onDestroy.
     */
    private ScheduledExecutorService executorService;

    private static String TAG="DownloadActivity";
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Intent intent=getIntent();
        final String updateUrl = intent.getStringExtra("url");
        // With no URL, the dialog's button finishes the activity. The early return leaves the
        // receiver and executor null, which is why onDestroy checks both fields for null.
        if(updateUrl==null){
            LayoutInflater inflater=getLayoutInflater();
            final View DialogView = inflater.inflate(R.layout.dialog_notice,(ViewGroup)findViewById(R.id.dialog));
            TextView text=(TextView)DialogView.findViewById(R.id.text);
            text.setText("未能获取更新地址！");
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("错误").setView(DialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
            return;
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        title=(TextView)findViewById(R.id.downTitle);
        //注册广播接收者，监听下载状态
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downLoadCompleteReceiver = new DownLoadCompleteReceiver();
        // Registered before the request is enqueued, so the completion broadcast for that download
        // can be received.
        registerReceiver(downLoadCompleteReceiver, filter);

        //文件存放路径
        File f = new File(updateUrl);

        Log.d(TAG, "onCreate: "+updateUrl);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
        // Only Wi-Fi is allowed, so the download does not proceed over mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);//设置可用的网络类型
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//通知栏中可见
        request.setTitle("下载");//设置通知栏标题
        request.setDescription("机动车DNA系统更新");
        request.setAllowedOverRoaming(true);//漫游网络是否可以下载
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, f.getName());//设置文件放置路径
        // onCreate already runs on the UI thread, so this sets the title at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setText("下载："+f.getName());
            }
        });
        id = downloadManager.enqueue(request);
        //查询下载进度
        executorService = Executors.newSingleThreadScheduledExecutor();
        // The first run starts with no delay and later runs come every 100 ms. Each run queries
        // the manager and updates the bar from the scheduler thread.
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                queryTaskByIdAndUpdateView(id);
            }
        }, 0,100, TimeUnit.MILLISECONDS);
    }
    /**
     * On a completion broadcast, the receiver looks up the id from the broadcast extra, filtered
     * to successful downloads. If a row comes back, it passes that row's local URI to installApk.
     * The id field is not consulted here.
     */
    private class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //如果下载完成
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The value is -1 when the broadcast carries no id extra.
                long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.d(TAG, "onReceive: "+"id: "+completeDownLoadId);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(completeDownLoadId);
                query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                Cursor cursor = downloadManager.query(query);
                // On a fresh cursor, moveToNext moves to the first row. No row means the download
                // with that id is not marked successful.
                if (cursor != null && cursor.moveToNext()) {
                    //下载文件在本地的保存路径
                    String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    installApk(context,fileUri);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downLoadCompleteReceiver != null) {
            unregisterReceiver(downLoadCompleteReceiver);
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * 查询任务进度并更新进度条
     * @param downloadId
     */
    private void queryTaskByIdAndUpdateView(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        // Both values stay "0" when the query returns no row. They then compare equal at the check
        // below, which ends the polling.
        String downloadedBytes = "0";
        String totalBytes = "0";

        if (cursor.moveToNext()) {
            downloadedBytes = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            totalBytes = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        }
        cursor.close();
        progressBar.setMax(Integer.valueOf(totalBytes));
        progressBar.setProgress(Integer.valueOf(downloadedBytes));
        // The counts are compared as strings; for example, "5242880" against "5242880" ends
        // polling once every byte has arrived. shutdown lets the current run finish and cancels
        // the later runs.
        if (downloadedBytes.equals(totalBytes)) {
            executorService.shutdown();
        }

    }
    public void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath.replace("file://",""));
        // The installer is opened only when the path is an existing, non-empty regular file;
        // otherwise nothing happens.
        if (file.length() > 0 && file.exists() && file.isFile()) {
            Log.d(TAG, "installApk: "+filePath);
            intent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
            // The flag starts the installer in its own task, because the context comes from the
            // broadcast receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
