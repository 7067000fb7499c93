/*
 * Robolectric test that opens the image viewer with one image path and title, then drives its
 * image view with synthetic touch events and checks the image matrix after each one. A one-finger
 * drag must shift the translation by exactly the finger's offset. A move after the finger lifts
 * must leave the matrix unchanged. Spreading two fingers from 100 px apart to 200 px apart must
 * double the scale. The touch helper builds each multi-pointer event and reads the matrix back.
 */
package com.selrenix.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageTouchTest extends AppCase {
    private ImageView view;

    /** Sends one touch event with pointers at the x, y pairs and returns the image matrix after it. */
    private float[] touch(int action, float... xy) {
        // The pointer count is half the coordinate count, and pointer ids run 0..n-1 in order, so
        // the second x, y pair is always pointer 1.
        int n = xy.length / 2;
        int[] ids = new int[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both zero, with precision 1 and no meta state, flags or
        // source.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 1, 1, 0, 0, 0, 0));
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void dragMovesAndPinchScalesTheShownImage() {
        Intent intent = new Intent().putStringArrayListExtra("u", new ArrayList<>(Arrays.asList("/Media/1.png")))
                .putStringArrayListExtra("t", new ArrayList<>(Arrays.asList("路面执勤安全要点")));
        SecurityImageActivity a = Robolectric.buildActivity(SecurityImageActivity.class, intent).setup().get();
        view = a.findViewById(R.id.security_image);
        waitFor(() -> view.getDrawable() != null);
        // The first DOWN leaves the fitted matrix, which serves as the baseline for the drag.
        float[] fit = touch(MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(fit[Matrix.MSCALE_X] > 0);
        float[] moved = touch(MotionEvent.ACTION_MOVE, 130, 140);
        // Dragging from (100,100) to (130,140) must move the translation by exactly 30 in x and 40
        // in y.
        assertEquals(fit[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(fit[Matrix.MTRANS_Y] + 40, moved[Matrix.MTRANS_Y], 0.01);
        touch(MotionEvent.ACTION_UP, 130, 140);
        // After UP, a stray move with no finger down must change nothing; the tolerance is zero.
        assertArrayEquals(moved, touch(MotionEvent.ACTION_MOVE, 0, 0), 0);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1, shifted into the action, marks the second finger going down at
        // (200,100), so the two fingers start 100 px apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        // The fingers spread to x 50 and x 250, which is 200 px apart, a ratio of 2, so both scale
        // values must double.
        float[] zoomed = touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(moved[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.01);
        assertEquals(moved[Matrix.MSCALE_Y] * 2, zoomed[Matrix.MSCALE_Y], 0.01);
    }
}
