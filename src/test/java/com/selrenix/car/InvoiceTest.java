/*
 * Tests the invoice screens. A police login lists three customs offices, and clicking one starts
 * the details activity with that office's int id. The details activity shows region images in an
 * overlay that replaces the pager. The tests check that the HD button loads a wider bitmap, that
 * the UV button switches to a different image and hides itself, and that closing the overlay
 * clears the bitmap. Back first closes the overlay and only then finishes. A second test covers
 * regions with no image, which show a nodata drawable, and the tabs that choose the pager page.
 */
package com.selrenix.car;

import static com.selrenix.car.InternationalLinksTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InvoiceTest extends AppCase {

    private InvoiceDetailsActivity details(int id) {
        // Builds the details activity straight from an id extra, so a test can open it without
        // going through the list.
        return Robolectric.buildActivity(InvoiceDetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    /** Waits for the overlay to show a bitmap of the given width. */
    private static Bitmap shown(InvoiceDetailsActivity activity, int width) {
        // Polls until the overlay ImageView holds a BitmapDrawable whose bitmap is exactly this
        // wide; in these tests 48 is the normal image and 96 the HD one.
        ImageView view = activity.findViewById(R.id.view);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void regionImageHdSealUvCloseAndBack() throws Exception {
        login("police");
        InvoiceActivity list = Robolectric.setupActivity(InvoiceActivity.class);
        RecyclerView customs = list.findViewById(R.id.recycler);
        InternationalLinksTest.waitRows(customs, 3);
        row(customs, "上海海关").performClick();
        Intent next = nextStarted(list);
        assertEquals(InvoiceDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The -1 default applies only if the id extra is missing.
        InvoiceDetailsActivity activity = details(next.getIntExtra("id", -1));
        View overlay = activity.findViewById(R.id.imageView), pager = activity.findViewById(R.id.invoices);
        View hd = activity.findViewById(R.id.btn_hd), uv = activity.findViewById(R.id.SealUv);
        activity.findViewById(R.id.Seal).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        // The normal seal image is 48 px wide; the UV and HD buttons appear only after it loads.
        Bitmap seal = shown(activity, 48);
        waitFor(() -> uv.getVisibility() == View.VISIBLE && hd.getVisibility() == View.VISIBLE);

        hd.performClick();
        // HD doubles the width to 96.
        shown(activity, 96);
        uv.performClick();
        assertEquals(View.GONE, uv.getVisibility());
        // UV shows another image of the same 48 px width, and a pixel comparison with the first
        // seal must differ.
        assertFalse(seal.sameAs(shown(activity, 48)));

        activity.findViewById(R.id.btn_view_close).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Closing releases the image: the drawable stays but holds no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.view)).getDrawable()).getBitmap());

        activity.findViewById(R.id.Seal).performClick();
        shown(activity, 48);
        // The first back only closes the overlay; the second finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingRegionsShowNodataAndTabsPickTheVersion() throws Exception {
        login("police");
        InvoiceDetailsActivity activity = details(3);
        ViewPager pager = activity.findViewById(R.id.invoices);
        ImageView loading = activity.findViewById(R.id.loading);
        View hd = activity.findViewById(R.id.btn_hd);
        // The HS code region has no image for invoice 3, so the loading view shows nodata and HD
        // stays hidden.
        pager.findViewById(R.id.HS_Code).performClick();
        waitFor(() -> shadowOf(loading.getDrawable()).getCreatedFromResId() == R.drawable.nodata);
        assertEquals(View.GONE, hd.getVisibility());
        // While the overlay is open, the tab click leaves the pager on page 0.
        activity.findViewById(R.id.invoice_new).performClick();
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.btn_view_close).performClick();
        pager.findViewById(R.id.Seal).performClick();
        Bitmap old = shown(activity, 48);
        // This seal has no UV image, so the overlay shows nodata and HD is hidden again.
        activity.findViewById(R.id.SealUv).performClick();
        waitFor(() -> shadowOf(loading.getDrawable()).getCreatedFromResId() == R.drawable.nodata && hd.getVisibility() == View.GONE);
        // Back closes the overlay, and only then does the tab move the pager to page 1.
        activity.onBackPressed();
        activity.findViewById(R.id.invoice_new).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The Seal button inside btnGroupNew on page 1 must show a 48 px image different from page
        // 0's seal.
        pager.findViewById(R.id.btnGroupNew).findViewById(R.id.Seal).performClick();
        assertFalse(old.sameAs(shown(activity, 48)));
    }
}
