/*
 * Tests the security training screen, whose image and video tabs each sit in their own refresh
 * layout. The first image page has three rows that fit without scrolling; a pull-up at the end
 * loads a fourth, and a failed page load toasts and ends the loading-more state. An image row
 * opens the viewer with its title and a loaded bitmap. The second tab lists videos, and a video
 * row opens the player with the server's media URL and title. A viewer opened with the server
 * stopped loads off the main thread, then shows the load-failed drawable.
 */
package com.selrenix.car;

import static com.selrenix.car.InternationalLinksTest.row;
import static com.selrenix.car.InternationalLinksTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import com.selrenix.car.utils.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class SecurityMediaTest extends AppCase {

    /** A finger drags upward over the list, as a user pulls it up at its end. */
    private static void pullUp(Activity activity, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts at 80% of the list's height in window coordinates, since the events go through
        // the activity.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 40 px apart, 10 ms apart, carry the finger 200 px upward before it lifts.
        for (int i = 1; i <= 5; i++) activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    @Test
    public void imagesPageOnAndOpenViewerVideoOpensPlayer() {
        SecurityActivity activity = Robolectric.setupActivity(SecurityActivity.class);
        RecyclerView images = activity.swipeRefreshImage.findViewById(R.id.recycler);
        waitRows(images, 3);
        // Also waits for the laid-out children, so the list has its size and position before the
        // pull.
        waitFor(() -> images.getChildCount() == 3);
        // The list cannot scroll further down, so the pull asks for the next page instead of
        // scrolling.
        assertFalse(images.canScrollVertically(1));
        pullUp(activity, images);
        waitRows(images, 4);

        row(images, "可疑车辆识别").performClick();
        Intent next = nextStarted(activity);
        assertEquals(SecurityImageActivity.class.getName(), next.getComponent().getClassName());
        SecurityImageActivity viewer = Robolectric.buildActivity(SecurityImageActivity.class, next).setup().get();
        assertEquals("可疑车辆识别", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        ImageView image = viewer.findViewById(R.id.security_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView videos = activity.swipeRefreshVideo.findViewById(R.id.recycler);
        waitRows(videos, 3);
        row(videos, "车辆拦截训练").performClick();
        next = nextStarted(activity);
        assertEquals(SecurityVideoActivity.class.getName(), next.getComponent().getClassName());
        SecurityVideoActivity video = Robolectric.buildActivity(SecurityVideoActivity.class, next).setup().get();
        JCVideoPlayerStandard player = video.findViewById(R.id.video_player);
        // The media path is resolved against the test server's URL.
        assertEquals(server.url() + "/Media/6.mp4", player.url);
        assertEquals("车辆拦截训练", player.titleTextView.getText().toString());
    }

    @Test
    public void failedPageSaysSoAndEndsLoading() {
        SecurityActivity activity = Robolectric.setupActivity(SecurityActivity.class);
        RecyclerView images = activity.swipeRefreshImage.findViewById(R.id.recycler);
        waitRows(images, 3);
        waitFor(() -> images.getChildCount() == 3);
        server.stop();
        pullUp(activity, images);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failed page load must also end the loading-more state.
        assertFalse(activity.swipeRefreshImage.isLoadingMore());
    }

    @Test
    public void viewerShowsLoadFailedWhenServerIsGone() throws Exception {
        server.stop();
        // Position 0 of a one-item list of paths and titles.
        Intent intent = new Intent().putExtra("p", 0).putStringArrayListExtra("u", new ArrayList<>(Arrays.asList("/Media/1.png")))
                .putStringArrayListExtra("t", new ArrayList<>(Arrays.asList("路面执勤安全要点")));
        // Only create runs, so the activity is not resumed.
        ImageView image = Robolectric.buildActivity(SecurityImageActivity.class, intent).create().get().findViewById(R.id.security_image);
        // Joins every ImageLoader thread, so the background load has finished before the check.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof ImageLoader) t.join();
        // The result is applied on the main thread, which has not run yet, so no drawable is set.
        assertNull("set off the main thread", image.getDrawable());
        // Once the posted result runs, the view shows the load_failed drawable.
        waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.load_failed);
    }
}
