/*
 * Covers the vehicle lookups end to end: VIN and OBD queries open the model list, the list opens
 * details or image comparison depending on the user's verification, unknown vehicles report
 * errors, details print in OBD mode through PosApi and PrintQueue, and the image screen opens HD
 * pictures. Helpers build activities from name/value extras and read text, the shown placeholder
 * image, the latest toast, the dialog message and the printer's output file. detail pins the time
 * zone, and resetZone puts it back after each test.
 */
package com.selrenix.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.posapi.PosApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.printer.PrintQueue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class VehiclesTest extends AppCase {
    /**
     * The list test passes this VIN lower-case and padded with spaces; the backend compares
     * ignoring case but does not trim, so the app must trim it.
     */
    private static final String VIN = "LFV3A28K8A3000001";

    /**
     * extras alternate name and value; a Boolean value becomes a boolean extra and any other value
     * is cast to String, so ("obd", false) is read by getBooleanExtra, while an odd count or
     * another type throws.
     */
    private static <T extends Activity> T open(Class<T> cls, Object... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // Building with the intent means the extras are present when onCreate runs; setup takes
        // the activity through to resumed.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static int shownImage(Activity a) {
        // Resolves the loading image's drawable back to its resource id, for comparison with
        // R.drawable.nodata.
        return shadowOf(((ImageView) a.findViewById(R.id.loading)).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void vinAndObdQueriesOpenTheListByVin() {
        for (Class<? extends VinActivity> cls : Arrays.asList(VinActivity.class, OBDActivity.class)) {
            VinActivity activity = Robolectric.setupActivity(cls);
            TextView vin = activity.findViewById(R.id.vin);
            // The query button is found by position: the second child beside the VIN field.
            View query = ((ViewGroup) vin.getParent()).getChildAt(1);
            query.performClick();
            // With an empty field the query only shows a toast and opens nothing.
            assertEquals("请输入车架号", toast());
            vin.setText(VIN);
            query.performClick();
            Intent next = nextStarted(activity);
            assertEquals(ModelListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(VIN, next.getStringExtra("content"));
            // Both screens open the list in OBD mode.
            assertTrue(next.getBooleanExtra("obd", false));
        }
    }

    @Test
    public void vehicleListsOpenDetailsAndCompareByVerify() throws Exception {
        login("police");
        ModelListActivity byId = open(ModelListActivity.class, "content", "11", "title", "A4L", "obd", false);
        waitFor(() -> byId.getListAdapter() != null);
        assertEquals(2, byId.getListAdapter().getCount());
        // The lower-case, padded VIN must still find exactly one vehicle.
        ModelListActivity byVin = open(ModelListActivity.class, "content", " lfv3a28k8a3000001 ", "title", VIN, "obd", true);
        waitFor(() -> byVin.getListAdapter() != null);
        ListView list = byVin.getListView();
        assertEquals(1, list.getCount());
        // getView builds the row so its detail and compare buttons can be clicked as on screen.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2010款 2.0TFSI 舒适型", text(row, R.id.modelName));
        assertEquals("一汽-大众奥迪", text(row, R.id.manufacturer));
        row.findViewById(R.id.detail).performClick();
        Intent next = nextStarted(byVin);
        assertEquals(CarDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("111", next.getStringExtra("id"));
        assertEquals(VIN, next.getStringExtra("vin"));
        // The list's OBD flag is passed on to the details screen.
        assertTrue(next.getBooleanExtra("isObd", false));

        row.findViewById(R.id.compare).performClick();
        next = nextStarted(byVin);
        assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("111", next.getStringExtra("id"));
        // The image screen receives the session token as an extra.
        assertEquals(TokenManager.getManager().getToken(), next.getStringExtra("token"));

        // Logging in as another account changes the session the existing row consults: the
        // reviewer, whose papers are awaiting review, gets a toast and nothing starts.
        login("reviewer");
        row.findViewById(R.id.compare).performClick();
        assertEquals("用户权限不足\n认证资料已上传，正在等待审核", toast());
        assertNull(shadowOf(byVin).getNextStartedActivity());

        login("trainee");
        row.findViewById(R.id.compare).performClick();
        // The trainee is asked to verify first; accepting opens the upload screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ReEditUserActivity.class.getName(), nextStarted(byVin).getComponent().getClassName());
    }

    @Test
    public void unknownVehicleShowsErrors() throws Exception {
        login("police");
        ModelListActivity activity = open(ModelListActivity.class, "content", "LXXXX", "title", "LXXXX", "obd", true);
        waitFor(() -> toast() != null);
        assertEquals("未查询到车辆信息", toast());
        // An empty result shows the no-data image and sets no adapter.
        assertEquals(R.drawable.nodata, shownImage(activity));
        assertNull(activity.getListAdapter());

        CarDetailActivity detail = open(CarDetailActivity.class, "id", "999", "vin", "LXXXX");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An unknown id is reported in a dialog, and its positive button leads to login.
        assertEquals("未查询到车辆信息", text(dialog.getWindow().getDecorView(), R.id.text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        // The app's first details request fails: it asks to log in again instead of showing empty details.
        ShadowAlertDialog.reset();
        // CarDetail keeps these fields statically, so they are emptied here so that this case
        // starts without details left by earlier tests.
        CarDetail.Status = "";
        CarDetail.productionTime = "";
        // With the server gone the first details request fails, and the dialog must report an
        // unknown error.
        server.stop();
        open(CarDetailActivity.class, "id", "111", "vin", VIN);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("未知错误", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.text));
    }

    private CarDetailActivity detail(boolean obd) throws Exception {
        // The backend sends ProductionTime as /Date(ms)/; fixing the zone makes it render as
        // 2010-01-01 whatever zone the machine uses, and resetZone passes null afterwards to
        // restore the JVM's own default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        login("police");
        CarDetailActivity activity = open(CarDetailActivity.class, "id", "111", "vin", VIN, "isObd", obd);
        // A non-empty date means the details have arrived.
        waitFor(() -> text(activity, R.id.date).length() > 0);
        return activity;
    }

    @After
    public void resetZone() {
        TimeZone.setDefault(null);
    }

    private static String printed(Activity a) {
        try {
            // The printer's output is read from printer.out as GBK text; a missing or unreadable
            // file counts as nothing printed.
            return new String(Files.readAllBytes(new File(a.getFilesDir(), "printer.out").toPath()), "GBK");
        } catch (Exception e) {
            return "";
        }
    }

    private static String tip() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void detailsShownAndPrintedInObdMode() throws Exception {
        CarDetailActivity plain = detail(false);
        assertEquals("2010-01-01", text(plain, R.id.date));
        assertEquals("奥迪", text(plain, R.id.Brand));
        assertEquals("A4L", text(plain, R.id.Model));
        assertEquals("CDZ", text(plain, R.id.EngineModel));
        // Outside OBD mode the print button is hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.print).getVisibility());

        CarDetailActivity obd = detail(true);
        TextView print = obd.findViewById(R.id.print);
        assertEquals(View.VISIBLE, print.getVisibility());
        print.performClick();
        waitFor(() -> "打印完成".equals(toast()));
        String ticket = printed(obd);
        // Each ticket starts with the VIN followed by a separator line.
        assertTrue(ticket, ticket.contains(VIN + "\n---"));
        assertTrue(ticket, ticket.contains("品    牌：奥迪\n车    型：A4L\n生产年份：2010-01-01"));
        assertTrue(ticket, ticket.contains("发动机型号：CDZ"));

        // paperState 1 makes the printer report no paper: the dialog appears, the button is reset
        // and the file is unchanged, so nothing was written.
        DnaApplication.getInstance().getPosApi().paperState = 1;
        print.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("打印机缺纸", tip());
        assertEquals("打印", print.getText().toString());
        assertEquals(ticket, printed(obd));
    }

    @Test
    public void printingGuardsAQueueOnceAndReportsAFailedWrite() throws Exception {
        CarDetailActivity obd = detail(true);
        TextView print = obd.findViewById(R.id.print);
        print.performClick();
        // The second click arrives while the first ticket is printing, is refused with the busy
        // toast and adds no ticket.
        print.performClick();
        assertEquals("打印中，请稍后！", toast());
        waitFor(() -> "打印完成".equals(toast()));
        ShadowToast.reset();
        print.performClick();
        waitFor(() -> "打印完成".equals(toast()));
        // Two printed tickets mean the VIN occurs twice, and splitting around it gives three
        // parts: the text before, between and after.
        assertEquals(3, printed(obd).split(VIN).length);
        File out = new File(obd.getFilesDir(), "printer.out");
        // Replacing the output file with a directory makes the next write fail, which must show
        // the failure dialog and restore the button.
        assertTrue(out.delete() && out.mkdir());
        print.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("打印失败", tip());
        assertEquals("打印", print.getText().toString());
    }

    @Test
    public void printQueueStopsAtTheFailedPieceAndReportsItsCode() {
        // codes are handed out one per printText call, so the second piece returns 3 and the
        // others 0.
        List<Integer> codes = new ArrayList<>(Arrays.asList(0, 3, 0));
        List<String> events = new ArrayList<>();
        // The PosApi subclass records each piece by its first byte instead of printing it.
        PosApi api = new PosApi(null) {
            @Override
            public int printText(byte[] data) {
                events.add("print " + data[0]);
                return codes.remove(0);
            }
        };
        PrintQueue queue = new PrintQueue(null, api);
        queue.setOnPrintListener(new PrintQueue.OnPrintListener() {
            public void onFailed(int type) { events.add("failed " + type); }
            public void onFinish() { events.add("finish"); }
            public void onGetState(int state) { }
            public void onPrinterSetting(int state) { }
        });
        // Three pieces, tagged 1, 2 and 3 in their first byte.
        for (byte b = 1; b <= 3; b++) queue.addText(60, new byte[]{b});
        queue.printStart();
        // The first run stops at the failing second piece: piece 3 is never printed and onFailed
        // receives the code 3.
        waitFor(() -> events.size() == 3);
        // A new start after the failure only reports finish, so the failed run left nothing
        // queued.
        queue.printStart();
        waitFor(() -> events.size() == 4);
        assertEquals(Arrays.asList("print 1", "print 2", "failed 3", "finish"), events);
    }

    @Test
    public void imagesCompareAndOpenHd() throws Exception {
        login("police");
        ImageDetailActivity activity = open(ImageDetailActivity.class, "id", "111", "title", "A4L", "token", TokenManager.getManager().getToken());
        waitFor(() -> activity.getListAdapter() != null);
        ListView list = activity.getListView();
        HashSet<String> names = new HashSet<>();
        // Names are compared as a set, so row order does not matter.
        for (int i = 0; i < list.getCount(); i++) names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        assertEquals(new HashSet<>(Arrays.asList("正面", "侧面", "尾部")), names);
        Bitmap row = bitmap(list.getAdapter().getView(1, null, list).findViewById(R.id.image));
        list.performItemClick(null, 1, 1);
        ImageView hd = activity.findViewById(R.id.hd);
        waitFor(() -> hd.getVisibility() == View.VISIBLE);
        // The HD picture is twice as wide as the row's picture and has the same colour at (1,1),
        // so it is the enlarged form of the clicked image.
        assertEquals(2 * row.getWidth(), bitmap(hd).getWidth());
        assertEquals(row.getPixel(1, 1), bitmap(hd).getPixel(1, 1));
        // The first back press only hides the HD picture; the second leaves the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, hd.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        login("reviewer");
        ImageDetailActivity refused = open(ImageDetailActivity.class, "id", "111", "token", TokenManager.getManager().getToken());
        waitFor(() -> toast() != null);
        // Without completed verification the image request is refused with this toast and the
        // no-data picture.
        assertEquals("实名认证通过后才能查看车辆图片", toast());
        assertEquals(R.drawable.nodata, shownImage(refused));
    }

    private static Bitmap bitmap(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }
}
