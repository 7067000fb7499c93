/*
 * Robolectric tests of MainActivity's brand screen against the test backend. They cover list rows
 * with letter headers and icons, the side-bar jump, and the model drawer that opens
 * ModelListActivity. Further tests cover icon messages meeting recycled or rebuilt rows, a refused
 * or missing token, uploads through UploadActivity, and the connectivity toast. Each test logs in
 * through AppCase's login when it needs a session, and brands() waits for the screen to settle
 * before any check.
 */
package com.selrenix.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrenix.car.Manager.TokenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** Native graphics: BitmapFactory answers null for an icon file still being written, as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandsTest extends AppCase {

    /**
     * Returns once the list adapter is set, an alert dialog appears or the activity is finishing,
     * so callers can check any of these three outcomes.
     */
    private static MainActivity brands() {
        // An earlier screen's icon thread ends, and its messages land, before onCreate resets the shared row list.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$ImageThread")));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.getListAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null || activity.isFinishing());
        return activity;
    }

    /**
     * A hidden view reads as "", so a row without a catalog header matches an empty expected
     * header.
     */
    private static String text(View row, int id) {
        View v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** Landscape: the list is short enough that the side bar's jump puts B's first row at the top (touch mode, as on a device). */
    @Test
    @Config(qualifiers = "land")
    public void brandsWithHeadersIconsSideBarAndModels() throws Exception {
        login("police");
        MainActivity activity = brands();
        ListView list = activity.getListView();
        File icons = new File(activity.getFilesDir(), "icons");
        // A header shows only on the first brand of each letter: 奔驰 gets B, and 宝马, also B, gets
        // none.
        String[] names = {"奥迪", "奔驰", "宝马", "本田", "路虎", "丰田"};
        String[] headers = {"A", "B", "", "H", "L", "T"};
        // All six icon files are checked below, so the test first waits for the last row's icon.
        waitFor(() -> new File(icons, "丰田.png").exists());
        for (int i = 0; i < names.length; i++) {
            View row = activity.getListAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.brandName));
            assertEquals(headers[i], text(row, R.id.catalog));
            assertTrue(names[i], new File(icons, names[i] + ".png").exists());
            assertEquals(View.VISIBLE, row.findViewById(R.id.imageView).getVisibility());
        }
        View bar = activity.findViewById(R.id.sidrbar);
        // y is 2.5/27 of the bar's height. With 27 equal cells (# then A to Z), that is the middle
        // of cell 2, B, which should bring 奔驰 at position 1 to the top.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getFirstVisiblePosition());

        // Clicking 奥迪 loads its models into the right-hand drawer.
        list.performItemClick(null, 0, 0);
        ListView models = activity.findViewById(R.id.left_drawer);
        waitFor(() -> models.getAdapter() != null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Advances the clock in 20 ms steps for 600 ms and lets the drawer compute its scroll each
        // time, so the open animation can finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals("奥迪", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals(2, models.getCount());
        models.performItemClick(null, 1, 0);
        Intent next = nextStarted(activity);
        assertEquals(ModelListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("content"));
        assertEquals("Q5", next.getStringExtra("title"));
        // The default of true makes this fail when the extra is absent, so obd must be present and
        // false.
        assertFalse(next.getBooleanExtra("obd", true));
    }

    /** Hands the icon handler row i's downloaded icon, as the icon thread does. */
    private static void icon(int i, File file) throws Exception {
        // get(null) reads mHandler as a static field; the message carries what 0, the row index in
        // arg1 and the file path in obj.
        Field handler = MainActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(null)).obtainMessage(0, i, 0, file.getPath()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconsSkipABrokenBodyAndLandOnlyInTheirOwnRows() throws Exception {
        login("police");
        // Marks Audi's icon path as broken at the backend, so no 奥迪.png is kept while the other
        // icons are still written.
        server.broken.add("/BrandIcon/Audi.png");
        MainActivity activity = brands();
        File icons = new File(activity.getFilesDir(), "icons");
        waitFor(() -> new File(icons, "丰田.png").exists());
        assertFalse(new File(icons, "奥迪.png").exists());

        ListView list = activity.getListView();
        View row = activity.getListAdapter().getView(0, null, list);
        // Row 0's view is reused for row 3 (本田), so a late icon for row 0 must leave its drawable
        // unchanged.
        activity.getListAdapter().getView(3, row, list);
        Drawable honda = ((ImageView) row.findViewById(R.id.imageView)).getDrawable();
        icon(0, new File(icons, "丰田.png"));
        assertSame(honda, ((ImageView) row.findViewById(R.id.imageView)).getDrawable());

        // A fresh MainActivity's onCreate runs before an icon for row 5 arrives; the test passes
        // as long as delivering that message does not throw.
        Robolectric.buildActivity(MainActivity.class).create();
        icon(5, new File(icons, "丰田.png"));
    }

    /** The re-login dialog shows the server's error; its button opens login and ends the screen. */
    private static void relogin(MainActivity activity) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户令牌已失效，请重新登录", text(dialog.getWindow().getDecorView(), R.id.text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Clears the recorded dialogs so the next wait sees only a new one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void refusedTokenAsksToLogInAgainAndMissingTokenExits() throws Exception {
        // No login has happened yet, so the brand request is refused and the re-login dialog
        // appears.
        relogin(brands());
        login("police");
        MainActivity activity = brands();
        // A token the backend does not know makes the model request for row 5 (丰田) fail in the
        // same way.
        TokenManager.getManager("stale", null);
        activity.getListView().performItemClick(null, 5, 0);
        relogin(activity);

        // With an empty token MainActivity finishes at once and shows no dialog.
        TokenManager.getManager("", null);
        assertTrue(brands().isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static File[] toUpload() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/toupload");
        dir.mkdirs();
        File[] files = {new File(dir, "奥迪-A4L-police-1.zip"), new File(dir, "宝马-3系-police-2.zip")};
        // Each upload candidate is a 2-byte zip in DCIM/Camera/toupload.
        for (File f : files) Files.write(f.toPath(), new byte[]{1, 2});
        return files;
    }

    /** Ticks the file's row and presses the upload button. */
    private static void upload(UploadActivity activity, File file) {
        ListView list = activity.getListView();
        // The adapter's order is not assumed; the row is found by comparing row 0's item with the
        // file name.
        int i = list.getAdapter().getItem(0).equals(file.getName()) ? 0 : 1;
        list.getAdapter().getView(i, null, list).findViewById(R.id.check).performClick();
        // A fresh view is built for this check, so the ticked state must be kept by the adapter
        // and not only by the clicked view.
        assertTrue(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.check)).isChecked());
        activity.findViewById(R.id.edit).performClick();
    }

    @Test
    public void updateButtonUploadsChosenFile() throws Exception {
        login("police");
        File[] files = toUpload();
        MainActivity main = brands();
        main.findViewById(R.id.update_btn).performClick();
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, nextStarted(main)).setup().get();
        ListView list = activity.getListView();
        assertEquals(2, list.getCount());
        // Pressing upload with nothing ticked only shows a toast.
        activity.findViewById(R.id.edit).performClick();
        assertEquals("请选择上传文件", ShadowToast.getTextOfLatestToast());
        upload(activity, files[0]);
        // Confirming the dialog uploads the file; on success the file is deleted and its row
        // removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals(files[0].getName() + "上传成功", ShadowToast.getTextOfLatestToast());
        assertFalse(files[0].exists());
        assertTrue(files[1].exists());
        assertEquals(files[1].getName(), list.getAdapter().getItem(0));
    }

    @Test
    public void refusedUploadOnWifiKeepsFile() throws Exception {
        File[] files = toUpload();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With an active Wi-Fi network no confirm dialog appears, and the upload starts directly.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        // The stale token comes from the intent extra; the refused upload keeps the file and both
        // rows.
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, new Intent().putExtra("token", "stale")).setup().get();
        upload(activity, files[1]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> "用户令牌已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(files[1].exists());
        assertEquals(2, activity.getListView().getCount());
    }

    @Test
    public void lostNetworkShowsToast() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A broadcast while still connected shows no toast; the disconnect toast appears only once
        // there is no active network.
        activity.sendBroadcast(new Intent(MainActivity.CONNECTIVITY_CHANGE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(MainActivity.CONNECTIVITY_CHANGE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
    }
}
