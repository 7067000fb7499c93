/*
 * Tests the plate list and plate standards screens. HaopaiActivity lists five plates, with a
 * province header shown only on the first plate of each province. A touch on the side bar selects
 * the matching position and shows its letter, and clicking a plate starts HaopaiCompareActivity
 * with the plate's id and title. That screen lists two standard names with images for id 3101, and
 * for an unknown id shows a dialog whose button leads to login.
 */
package com.selrenix.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlatesTest extends AppCase {

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // A hidden view reads as "", so a row without a header compares equal to an empty string.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private static HaopaiCompareActivity standards(String id) {
        // Builds the compare activity directly with an id and a fixed title.
        Intent intent = new Intent().putExtra("id", id).putExtra("title", "沪A-上海市");
        return Robolectric.buildActivity(HaopaiCompareActivity.class, intent).setup().get();
    }

    @Test
    public void platesWithProvinceHeadersSideBarAndStandards() throws Exception {
        login("police");
        HaopaiActivity activity = Robolectric.setupActivity(HaopaiActivity.class);
        waitFor(() -> activity.getListAdapter() != null);
        ListView list = activity.getListView();
        String[] plates = {"京A-北京市", "京B-北京市出租车", "沪A-上海市", "粤A-广州市", "粤B-深圳市"};
        // "" marks rows whose header is hidden because they share the province of the row above.
        String[] headers = {"京-北京", "", "沪-上海", "粤-广东", ""};
        for (int i = 0; i < plates.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(plates[i], text(row, R.id.brandName));
            assertEquals(headers[i], text(row, R.id.catalog));
        }
        SideBarHaopai bar = activity.findViewById(R.id.sidrbar);
        // At x 5 and y at 27.5/32 of the bar's height, the bar picks 粤, which selects position 3,
        // the first Guangdong plate.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 27.5f / 32, 0));
        // Lets the posted selection and letter update run before reading them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getSelectedItemPosition());
        assertEquals("粤", ((TextView) activity.findViewById(R.id.letter)).getText().toString());

        // Position 2 is 沪A, whose id is 3101.
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HaopaiCompareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3101", next.getStringExtra("id"));
        assertEquals("沪A-上海市", next.getStringExtra("title"));
        HaopaiCompareActivity compare = standards("3101");
        waitFor(() -> compare.getListAdapter() != null);
        ListAdapter rows = compare.getListAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("小型汽车号牌", rows.getItem(0));
        assertEquals("大型汽车号牌", rows.getItem(1));
        // The second standard's row has an image drawable set.
        assertNotNull(((ImageView) rows.getView(1, null, compare.getListView()).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void unknownPlateAsksToLogInAgain() throws Exception {
        login("police");
        HaopaiCompareActivity compare = standards("9999");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After this message, the positive button starts LoginActivity.
        assertEquals("未找到该号牌", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(compare).getComponent().getClassName());
    }
}
