/*
 * Fetches a URL over HTTPS on its own thread, buffers the whole body, optionally passes it through
 * Decoder.Decode, and hands the bytes to a LoaderListener. Register the listener before start,
 * because callbacks run on this loader thread and not on the caller's. Without a listener, results
 * and failures are dropped.
 */
package com.selrenix.car.utils;

import com.selrenix.imagedecoder.Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageLoader extends Thread {
    private LoaderListener loaderListener;
    private String url;
    /**
     * True unless the two-argument constructor turns it off.
     */
    private boolean decode = true;

    public ImageLoader(String url) {
        super();
        this.url = url;
    }

    public ImageLoader(String url, boolean decode) {
        super();
        this.url = url;
        this.decode = decode;
    }

    public void setLoaderListener(LoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    @Override
    public void run() {
        super.run();
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            // A non-200 response goes to OnFail with its status.
            if (connection.getResponseCode() == 200) {
                InputStream stream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int count;
                byte[] buffer = new byte[1024];
                // Copies 1 KB at a time; read returns -1 at end of stream, which ends the loop.
                while ((count = stream.read(buffer, 0, 1024)) > 0)
                    outputStream.write(buffer, 0, count);
                byte[] data = outputStream.toByteArray();
                // Decoder.Decode receives the buffered bytes and their length, and its returned
                // array replaces data.
                if (decode)
                    data = new Decoder().Decode(data, data.length);
                stream.read(data);
                if (loaderListener != null)
                    loaderListener.OnSuccess(data);
                stream.close();
                outputStream.close();
            } else if (loaderListener != null)
                loaderListener.OnFail("HTTP " + connection.getResponseCode());
        } catch (MalformedURLException murlEx) {
            // MalformedURLException is an IOException, so it has to be caught before the general
            // case, which also prints the stack trace.
            if (loaderListener != null)
                loaderListener.OnFail(murlEx.getMessage());
        } catch (IOException e) {
            if (loaderListener != null)
                loaderListener.OnFail(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * OnFail gets either a status text such as HTTP 404 or an exception message, and that message
     * may be null.
     */
    public interface LoaderListener {
        void OnSuccess(byte[] array);

        void OnFail(String message);
    }
}
