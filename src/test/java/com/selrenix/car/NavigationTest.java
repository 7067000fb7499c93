/*
 * Tests the home grid of NavigationActivity. home logs in and waits for the adapter. Each tap or
 * press then reports the started activity's class name, without the app package, or the latest
 * toast when nothing started. Police sees 14 items with ids 1 to 14 in order, each opening a
 * screen or toasting; the last launches an external app once the package manager knows it. Trainee
 * sees 12 items and gets refusals, and an expired token gives a re-login message. Two back presses
 * within three seconds exit.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.selrenix.car.Manager.TokenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class NavigationTest extends AppCase {
    /**
     * Expected toasts: feature coming soon, install the certificate app, and no permission.
     */
    static final String SOON = "功能开发中，敬请期待", INSTALL = "请安装一致性证书验证 App", NO = "未获得权限";

    private NavigationActivity home(String user) throws Exception {
        login(user);
        NavigationActivity a = Robolectric.setupActivity(NavigationActivity.class);
        // The grid's adapter is set asynchronously, so each test waits for it before reading
        // items.
        waitFor(() -> a.navigationAdapter != null);
        return a;
    }

    /** What the action started (class name, the app's own without package), else the toast it showed. */
    private static String after(Activity a) {
        // Reads and clears both the next started activity and the toast, so the following call
        // sees only new results; it returns null when neither exists, which keeps press waiting.
        Intent next = shadowOf(a).getNextStartedActivity();
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return next == null ? toast : next.getComponent().getClassName().replace("com.selrenix.car.", "");
    }

    private static String tap(NavigationActivity a, int i) {
        // Scrolling first makes sure a view holder exists for the position; off-screen positions
        // have none.
        a.mainList.scrollToPosition(i);
        waitFor(() -> a.mainList.findViewHolderForAdapterPosition(i) != null);
        a.mainList.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Runs posted main-looper work, such as a start or a toast, before reading the result.
        shadowOf(Looper.getMainLooper()).idle();
        return after(a);
    }

    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by their shown text and clicks the first; an absent text throws from
        // get(0).
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Clicks the first view showing text and waits for what it does. */
    static String press(Activity a, String text) {
        ShadowToast.reset();
        click(a, text);
        String[] r = new String[1];
        // Polls until after returns something, capturing it in an array because the lambda cannot
        // assign a local.
        waitFor(() -> (r[0] = after(a)) != null);
        return r[0];
    }

    @Test
    public void gridListsItemsInIdOrderAndOpensEach() throws Exception {
        NavigationActivity a = home("police");
        // The expected result for each grid position, in id order.
        String[] want = {"MainActivity", "HaopaiActivity", "OBDActivity", "VinActivity", "BrowserActivity", "InternationalRobberyActivity",
                "BrowserActivity", SOON, "BrowserActivity", SOON, "InvoiceActivity", "SecurityActivity", "BrowserActivity", INSTALL};
        assertEquals(14, a.navigationAdapter.getItemCount());
        for (int i = 0; i < 14; i++) {
            assertEquals(String.valueOf(i + 1), a.navigationAdapter.getPermission(i).Id);
            assertEquals(want[i], tap(a, i));
        }
        // Registers a launchable main activity for that package, so item 14 starts it instead of
        // toasting the install hint.
        ComponentName coc = new ComponentName("com.telvonix.coc", "com.telvonix.coc.Main");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(coc);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(coc, filter);
        assertEquals("com.telvonix.coc.Main", tap(a, 13));
    }

    @Test
    public void hiddenItemsLeftOutRefusedAskedAgain() throws Exception {
        NavigationActivity a = home("trainee");
        // Trainee has 12 items, and positions 8 and 9 hold ids 9 and 11, so id 10 is left out.
        assertEquals(12, a.navigationAdapter.getItemCount());
        assertEquals("9", a.navigationAdapter.getPermission(8).Id);
        assertEquals("11", a.navigationAdapter.getPermission(9).Id);
        // The OBD item is shown but refused, with its name in the message.
        assertEquals("未获得 OBD查询 的权限", tap(a, 2));
        assertEquals("HaopaiActivity", press(a, "号牌"));
        assertEquals(NO, press(a, "OBD"));
        // Clearing item 2's cached status does not block it; the press still opens the plate
        // screen.
        a.navigationAdapter.getPermission(1).Status = false;
        assertEquals("HaopaiActivity", press(a, "号牌"));
        a.navigationAdapter.getPermission(4).Status = false;
        // The token is replaced with an expired one, so the next check is refused with the
        // re-login message.
        TokenManager.getManager("expired", null);
        assertEquals("用户令牌已失效，请重新登录", press(a, "新公告"));
    }

    @Test
    public void unknownIdRefusedWithoutAsking() throws Exception {
        login("police");
        // With an expired token set before start, the grid loads no items, yet the view with this
        // text still answers with the plain refusal.
        TokenManager.getManager("expired", null);
        NavigationActivity a = Robolectric.setupActivity(NavigationActivity.class);
        waitFor(() -> a.navigationAdapter != null);
        assertEquals(0, a.navigationAdapter.getItemCount());
        assertEquals(NO, press(a, "车辆DNA"));
    }

    @Test
    public void twoBacksWithinThreeSecondsExit() throws Exception {
        NavigationActivity a = home("police");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Waits of 0, 3500 and 2900 ms before each back: the second press comes too late to exit,
        // and only the third, within three seconds of the second, finishes.
        for (int wait : new int[]{0, 3500, 2900}) {
            assertFalse(a.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
            a.dispatchKeyEvent(back);
        }
        assertTrue(a.isFinishing());
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        // Exiting finishes without starting another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
