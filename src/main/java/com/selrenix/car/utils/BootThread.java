/*
 * Downloads an image on its own thread and reports the outcome to a Handler. On success, what 1
 * carries a BootHandlerMessage pairing the given ImageView with the decoded bitmap; on failure,
 * what 0 carries a fixed failure text. The url passed in is a path that run prefixes with
 * Address.address. Both messages go through handler.sendMessage, so the receiving handler decides
 * which thread applies the bitmap to the view.
 */
package com.selrenix.car.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.selrenix.car.Address;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class BootThread extends Thread
{
    private String url;
    private Handler handler;
    private ImageView view;

    public BootThread(ImageView view, String url, Handler handler)
    {
        super();
        this.url = url;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        Log.d("Loading image", "run: " + url);
        // The log line above runs before this step, so it shows only the path part.
        url = Address.address + url;
        Bitmap bitmap = null;
        try
        {
            // A timeout or other IOException while connecting or reading the status skips the
            // inner try and lands in the outer catch.
            HttpsURLConnection http = (HttpsURLConnection) (new URL(url).openConnection());
            // A response code other than 200 is reported as a failure below.
            if(http.getResponseCode() == 200)
            {
                try
                {
                    // The connection is disconnected right after decoding and before the null
                    // check, so that happens whether or not a bitmap was produced.
                    bitmap = BitmapFactory.decodeStream(http.getInputStream());
                    http.disconnect();
                    // Data that is no image decodes to null and is reported as a failure below.
                    if (bitmap == null)
                        throw new IOException("undecodable image");
                    Message message = new Message();
                    BootHandlerMessage handlerMessage = new BootHandlerMessage(view, bitmap);
                    message.what = 1;
                    message.obj = handlerMessage;
                    handler.sendMessage(message);
                    Log.d("SendMessage", "run: " + handlerMessage.image.getByteCount());
                } catch (SocketTimeoutException e)
                {
                    // Only timeouts during the body read reach this catch. The undecodable-image
                    // IOException passes it by and gets the same what 0 message from the outer
                    // catch.
                    Message message = new Message();
                    message.what = 0;
                    message.obj = "引导图未能加载！";
                    handler.sendMessage(message);
                }
            }
            else
                throw new IOException("HTTP " + http.getResponseCode());
        } catch (IOException e)
        {
            Message message = new Message();
            message.what = 0;
            message.obj = "引导图未能加载！";
            handler.sendMessage(message);
        }
    }
}
