/*
 * Pairs a decoded bitmap with the ImageView it belongs to, as the payload BootThread sends on
 * success.
 */
package com.selrenix.car.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BootHandlerMessage {
    public Bitmap image;
    public ImageView view;

    public BootHandlerMessage(ImageView view, Bitmap image)
    {
        this.image = image;
        this.view = view;
    }
}
