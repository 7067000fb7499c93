/*
 * Tracks the gesture in mode. One finger starts DRAG, a second finger more than 10 px away starts
 * ZOOM, and lifting any finger returns to NONE. Each gesture saves savedMatrix when it starts and
 * rebuilds matrix from it on every move. As a result, changes apply relative to the start of the
 * gesture instead of adding up event by event.
 */
package com.selrenix.car;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 单指拖动、双指缩放图片。第一次触摸时从 FIT_CENTER 的位置换成矩阵模式。
 */
public class ImageViewTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Bitmap bitmap;
    private ImageView imageView;
    private Matrix matrix;
    private Matrix savedMatrix = new Matrix();
    private int mode = NONE;
    private float startX, startY, startDist, midX, midY;

    public ImageViewTouchListener(Bitmap bitmap, ImageView imageView) {
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (matrix == null) {
            matrix = new Matrix();
            // Maps the bitmap's bounds into the view's bounds the same way FIT_CENTER does, so
            // switching to MATRIX does not make the image jump. For example, a 2000x1000 bitmap in
            // a 1000x1000 view is scaled by 0.5 and moved down 250 px.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDist = distance(event);
                // Fingers closer than 10 px give an unstable ratio. The check also keeps startDist
                // away from zero before it is used as a divisor.
                if (startDist > 10f) {
                    savedMatrix.set(matrix);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    float dist = distance(event);
                    if (dist > 10f) {
                        // For example, fingers 200 px apart at the start and 300 px apart now give
                        // a scale of 1.5 around the midpoint saved when the zoom began.
                        float scale = dist / startDist;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, midX, midY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger does not resume dragging, since mode stays NONE until a new
                // ACTION_DOWN.
                mode = NONE;
                break;
        }
        // Applied after every event, including those that left the matrix unchanged. Returning
        // true consumes every touch.
        imageView.setImageMatrix(matrix);
        return true;
    }

    /**
     * Uses only pointers 0 and 1, so a third finger is ignored.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
