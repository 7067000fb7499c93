/*
 * Tests the notice search screen. search starts the activity on its first call, keeps it and its
 * list and no-data views in fields, then types a key and fires the keyboard search action. After
 * login, an empty key toasts a hint, matching keys fill the list, and a key with no match swaps
 * the list for the no-data view until a later search swaps it back. Clicking a result opens
 * details showing that notice's fields. Without login, the server's refusal is toasted and loading
 * ends.
 */
package com.selrenix.car;

import static com.selrenix.car.InternationalLinksTest.row;
import static com.selrenix.car.InternationalLinksTest.waitRows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NoticeSearchTest extends AppCase {
    private NoticeActivity activity;
    private RecyclerView list;
    private View nodata;

    private void search(String key) {
        // The activity is created once per test, so every later search reuses the same screen.
        if (activity == null) {
            activity = Robolectric.setupActivity(NoticeActivity.class);
            list = activity.findViewById(R.id.recycler);
            nodata = activity.findViewById(R.id.no_data);
        }
        EditText box = activity.findViewById(R.id.search_key);
        box.setText(key);
        // Fires the keyboard's search action, as a user pressing search on the IME.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void toast(String text) {
        // Waits for this exact toast text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyHintResultsNodataAndDetails() throws Exception {
        login("police");
        search("");
        toast("请输入关键字");
        search("312");
        // "312" matches two notices.
        waitRows(list, 2);
        search("无此公告");
        waitFor(() -> nodata.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        search("解放");
        waitRows(list, 1);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nodata.getVisibility());

        // The row with this model starts the details activity, and its intent is replayed to build
        // that activity.
        row(list, "CA5180XXY").performClick();
        Intent next = nextStarted(activity);
        assertEquals(NoticeDetailsActivity.class.getName(), next.getComponent().getClassName());
        NoticeDetailsActivity details = Robolectric.buildActivity(NoticeDetailsActivity.class, next).setup().get();
        assertEquals("315", ((TextView) details.findViewById(R.id.notice_batch)).getText().toString());
        assertEquals("6800×2450×2500", ((TextView) details.findViewById(R.id.notice_containerSizes)).getText().toString());
        assertEquals("柴油", ((TextView) details.findViewById(R.id.notice_fuelType)).getText().toString());
    }

    @Test
    public void serverRefusalShowsItsErrorAndEndsLoading() {
        // This test logs in to nothing, so the server refuses with the expired-token message.
        search("奥迪");
        toast("用户令牌已失效，请重新登录");
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // On refusal the list stays visible and is not replaced by the no-data view.
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
