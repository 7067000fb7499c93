/*
 * Tests the international stolen-vehicle screen. A police login sees three countries, and clicking
 * one replaces the rows with that country's links and its name as the title. A link starts the
 * in-app browser with its title and address. Back first returns from the links to the countries
 * and then finishes the activity. A trainee login gets a web page instead of the list, and a
 * stopped server gives a toast. The static helpers lay out, read, search and wait on RecyclerViews
 * and send back presses; other test classes import them.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InternationalLinksTest extends AppCase {

    /** Lays the view out at 480 x h px so a RecyclerView has its rows. */
    static void lay(View v, int h) {
        // Measures at an exact 480 px width and the given height, then lays out; without layout a
        // RecyclerView has no child views to search.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, h);
    }

    static String text(View v) {
        // Concatenates the text of every TextView in the subtree, depth first, each followed by a
        // space; views that are not text views add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The shown row whose text holds the given text. */
    static View row(RecyclerView list, String has) {
        // A 3000 px height lets every row of these short lists be laid out, since only laid-out
        // children are searched.
        lay(list, 3000);
        for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i)).contains(has)) return list.getChildAt(i);
        // The failure message carries the whole shown text of the list, to help when a row is
        // missing.
        throw new AssertionError("no row " + has + " in " + text(list));
    }

    static void waitRows(RecyclerView list, int n) {
        // Waits on the adapter's item count, not on the laid-out children.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
    }

    static void back(android.app.Activity activity) {
        // A down and then an up, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void countryLinksOpenBrowserAndBackReturns() throws Exception {
        login("police");
        InternationalRobberyActivity activity = Robolectric.setupActivity(InternationalRobberyActivity.class);
        RecyclerView list = activity.findViewById(R.id.country_list);
        TextView title = activity.findViewById(R.id.title);
        waitRows(list, 3);
        // Clicking a country replaces the three country rows with its two link rows.
        row(list, "德国").performClick();
        waitRows(list, 2);
        assertEquals("德国", title.getText().toString());
        row(list, "德国车辆登记信息").performClick();
        Intent next = nextStarted(activity);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("德国车辆登记信息", next.getStringExtra("title"));
        assertEquals("https://stolen-vehicles.example/de/register", next.getStringExtra("url"));

        // The first back leaves the links and restores the three countries and the list title; the
        // second finishes the activity.
        back(activity);
        waitRows(list, 3);
        assertEquals("国际盗抢车辆查询", title.getText().toString());
        assertTrue(text(list).contains("法国"));
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileLinksFillShowsOnlyCountries() throws Exception {
        login("police");
        InternationalRobberyActivity activity = Robolectric.setupActivity(InternationalRobberyActivity.class);
        RecyclerView list = activity.findViewById(R.id.country_list);
        waitRows(list, 3);
        row(list, "德国").performClick();
        // Back is pressed before the links have loaded.
        back(activity);
        // The sleep gives a late links response time to arrive, so the assertion can check that it
        // did not replace the restored country rows.
        Thread.sleep(150);
        waitRows(list, 3);
        assertFalse(text(list).contains("德国车辆登记信息"));
    }

    @Test
    public void nonVipGetsWebPage() throws Exception {
        login("trainee");
        InternationalRobberyActivity activity = Robolectric.setupActivity(InternationalRobberyActivity.class);
        WebView web = activity.findViewById(R.id.webView);
        // The trainee login loads the site root into the WebView and hides the country list.
        waitFor(() -> "https://stolen-vehicles.example/".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.country_list).getVisibility());
    }

    @Test
    public void unreachableServerToasts() {
        // The server is stopped before the activity starts, so its first request fails.
        server.stop();
        Robolectric.setupActivity(InternationalRobberyActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
