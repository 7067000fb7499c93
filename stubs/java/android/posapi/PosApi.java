// Stand-in for the POS terminal's printer and serial port (android.posapi, a device these machines lack).
// It "prints" by appending the bytes to files/printer.out; a test may set paperState.
package android.posapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

public class PosApi {
    public interface OnComEventListener {
        void onComEvent(int eventType, int result, byte[] data, int length);
    }

    private final Context context;
    private OnComEventListener listener;
    /** 0 paper, 1 none */
    public int paperState = 0;

    public PosApi(Context context) {
        this.context = context;
    }

    public void setOnComEventListener(OnComEventListener listener) {
        this.listener = listener;
    }

    /** Opens the "device" and reports event type 0 with result 1 on the main thread. */
    public void initDeviceEx(String path) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onComEvent(0, 1, null, 0);
        });
    }

    public void closeDev() {
    }

    /** 0 paper, 1 none */
    public int getPaperState() {
        return paperState;
    }

    /** Prints the bytes; answers 0 done, 1 no paper, 2 failed (3 voltage low, 4 voltage high never happen here). */
    public int printText(byte[] data) {
        if (paperState == 1) return 1;
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "printer.out"), true)) {
            out.write(data);
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }
}
