/*
 * Downloads the splash image from Address.address plus /app/Spalsh.jpg, decodes it, and writes it
 * as PNG into the app's files directory under the name Spalsh.jpg, replacing the previous copy. It
 * runs on its own thread and reports nothing. Caught exceptions end the run without a report. The
 * finally block disconnects the connection on every path, including the early returns.
 */
package com.selrenix.car.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selrenix.car.Address;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SpalshImage extends Thread
{
    private static String TAG = SpalshImage.class.getSimpleName();
    private HttpsURLConnection httpConnection;
    private String url;
    private InputStream stream;
    private Bitmap bitmap;
    private BitmapFactory.Options bitmapFactoryOptions;
    private Context context;

    public SpalshImage(Context context)
    {
        super();
        bitmapFactoryOptions = new BitmapFactory.Options();
        url = Address.address + "/app/Spalsh.jpg";
        this.context = context;
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            httpConnection = (HttpsURLConnection) new URL(url).openConnection();
            int responseCode = 0;
            try
            {
                // A failure reading the status, such as a timeout or no network, abandons the run,
                // and finally still disconnects.
                responseCode = httpConnection.getResponseCode();
            } catch (Exception e)
            {
                return;
            }
            if (responseCode == 200)
            {
                bitmapFactoryOptions.inJustDecodeBounds = false;
                try
                {
                    stream = httpConnection.getInputStream();
                    // decodeStream returns null for data it cannot decode; the compress call below
                    // then throws NullPointerException, which is caught further down.
                    bitmap = BitmapFactory.decodeStream(stream, null, bitmapFactoryOptions);
                    File file = new File(context.getFilesDir() + "/Spalsh.jpg");

                    if (!file.exists())
                        file.createNewFile();
                    Log.d(TAG, "run: Path: " + context.getFilesDir());
                    FileOutputStream outputStream = new FileOutputStream(file.getAbsoluteFile());
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                    // PNG is lossless, so the quality value 100 is ignored. The bitmap is recycled
                    // right after its pixels are encoded.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                    bitmap.recycle();
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (SocketTimeoutException | SocketException e)
                {
                    // 网络中断时直接放弃，不回收
                    return;
                } catch (OutOfMemoryError | NullPointerException e)
                {
                    // OutOfMemoryError is an Error, not an Exception, so only this catch keeps it
                    // from ending the thread.
                    if (bitmap != null)
                        bitmap.recycle();
                }
            } else
            {
                if (bitmap != null)
                    bitmap.recycle();
            }
        } catch (Exception e)
        {
            // Covers IOException from creating or writing the file, and any other exception
            // outside the inner catches.
            if (bitmap != null)
                bitmap.recycle();
        } finally
        {
            if (httpConnection != null)
                httpConnection.disconnect();
        }
    }
}
