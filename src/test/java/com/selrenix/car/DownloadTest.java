/*
 * Tests DownloadActivity. Without a url extra it shows an error dialog whose button ends the
 * screen. With a url it queues exactly one DownloadManager request for that url and titles the
 * screen with the file name. A second test checks that destroying the screen shuts down its
 * executorService polling.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

public class DownloadTest extends AppCase {

    @Test
    public void noUrlShowsErrorAndUrlIsDownloaded() {
        DownloadActivity a = Robolectric.setupActivity(DownloadActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // setupActivity passes no url extra, so this first screen takes the error path.
        assertEquals("错误", shadowOf(dialog).getTitle());
        assertEquals("未能获取更新地址！", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        String url = server.url() + "/app/car.apk";
        DownloadActivity b = Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("url", url)).setup().get();
        ShadowDownloadManager dm = shadowOf((DownloadManager) b.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = dm.getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // The title is 下载： plus the url's last path segment: car.apk for …/app/car.apk.
        assertEquals("下载：car.apk", ((TextView) b.findViewById(R.id.downTitle)).getText().toString());
    }

    @Test
    public void progressPollingEndsWithTheScreen() throws Exception {
        ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class,
                new Intent().putExtra("url", server.url() + "/app/car.apk")).setup();
        // executorService is private, so it is read by reflection before destroy; isShutdown then
        // shows the poller was stopped.
        Field field = DownloadActivity.class.getDeclaredField("executorService");
        field.setAccessible(true);
        ExecutorService polling = (ExecutorService) field.get(c.get());
        c.destroy();
        assertTrue(polling.isShutdown());
    }
}
