package com.selrenix.car.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.posapi.PosApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues text pieces and sends them to the printer in order on a worker thread.
 */
public class PrintQueue {
    private PosApi posApi;
    private List<byte[]> queue = new ArrayList<>();
    private OnPrintListener listener;

    public PrintQueue(Context context, PosApi posApi) {
        this.posApi = posApi;
    }

    /** Reports the paper state once the caller has set its listener. */
    public void init() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetState(posApi.getPaperState());
        });
    }

    public void addText(int fontSize, byte[] data) {
        queue.add(data);
    }

    public void printStart() {
        List<byte[]> jobs = new ArrayList<>(queue);
        queue.clear();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            for (byte[] data : jobs) {
                int code = posApi.printText(data);
                if (code != 0) {
                    // Reported on the main thread: the caller shows its tip dialog from onFailed.
                    main.post(() -> {
                        if (listener != null) listener.onFailed(code);
                    });
                    return;
                }
            }
            main.post(() -> {
                if (listener != null) listener.onFinish();
            });
        }).start();
    }

    public void close() {
        queue.clear();
    }

    public void setOnPrintListener(OnPrintListener listener) {
        this.listener = listener;
    }

    public interface OnPrintListener {
        void onFailed(int type);

        void onFinish();

        void onGetState(int state);

        void onPrinterSetting(int state);
    }
}
