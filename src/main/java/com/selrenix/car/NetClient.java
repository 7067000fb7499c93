/*
 * Starts a new thread for each call and sends a POST through HttpClient.net. On success it calls
 * OnData with the body's UTF-8 bytes and then OnSuccess with the same text. Listeners that update
 * views must switch to the UI thread themselves.
 */
package com.selrenix.car;

import java.util.Map;

/**
 * 在子线程里发 POST 请求（参数在请求体里），结果也在该线程回调。
 */
public class NetClient {

    public static void https(String url, Map<String, Object> params, OnHttpsListener listener) {
        new Thread(() -> {
            try {
                String body = HttpClient.net(url, params, "POST");
                listener.OnData(body.getBytes("UTF-8"));
                listener.OnSuccess(body);
            } catch (Exception e) {
                // An exception thrown inside OnData or OnSuccess also lands here. The toString
                // fallback covers exceptions that have no message.
                listener.OnFail(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }).start();
    }

    public interface OnHttpsListener {
        void OnSuccess(String s);

        void OnFail(String s);

        void OnData(byte[] data);
    }
}
