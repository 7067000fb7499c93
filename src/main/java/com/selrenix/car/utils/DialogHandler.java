/*
 * Turns a posted request into a modal dialog or a toast on the thread this handler runs on, then
 * reports the pressed button back. Callers put a DialogHandler.Message in msg.obj with a title, a
 * message, a button set and a callback Handler. Each button sends the callback a freshly obtained
 * Message whose arg1 is the DialogResultType ordinal and whose obj is the constant itself. The
 * no-argument Handler constructor binds to the looper of the thread that creates it.
 */
package com.selrenix.car.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class DialogHandler extends Handler
{
    private Context context;

    public DialogHandler(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public void handleMessage(android.os.Message msg)
    {
        super.handleMessage(msg);
        // An obj of any other type throws ClassCastException here, and a null obj leads to a
        // NullPointerException on the next line.
        final Message dialogMessage = (Message) msg.obj;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(dialogMessage.title).setMessage(dialogMessage.message);
        // Back presses and outside taps cannot dismiss the dialog, so it closes through a button,
        // and that button sends a result.
        builder.setCancelable(false);
        switch (dialogMessage.dialogType) {
            case Ok:
                // Single-button dialogs use the negative slot. The dialog closes on click and the
                // result is sent to callback.
                builder
                        .setNegativeButton("确定", (dialog, which) -> {
                            android.os.Message message = android.os.Message.obtain();
                            message.arg1 = DialogResultType.Ok.ordinal();
                            message.obj = DialogResultType.Ok;
                            dialogMessage.callback.sendMessage(message);
                        })
                        .show();
                break;
            case Yes:
                builder.setNegativeButton("是",(dialog, which) -> {
                            android.os.Message message = android.os.Message.obtain();
                            message.arg1 = DialogResultType.Yes.ordinal();
                            message.obj = DialogResultType.Yes;
                            dialogMessage.callback.sendMessage(message);
                        })
                        .show();
                break;
            case OkCancel:
                builder
                        .setPositiveButton("确定", (dialog, which) -> {
                            android.os.Message message = android.os.Message.obtain();
                            message.arg1 = DialogResultType.Ok.ordinal();
                            message.obj = DialogResultType.Ok;
                            dialogMessage.callback.sendMessage(message);
                        }).setNegativeButton("取消", (dialog, which) -> {
                            android.os.Message message = android.os.Message.obtain();
                            message.arg1 = DialogResultType.Cancel.ordinal();
                            message.obj = DialogResultType.Cancel;
                            dialogMessage.callback.sendMessage(message);
                        }).show();
                break;
            case YesNo:
                builder
                        .setPositiveButton("是", (dialog, which) -> {
                                    android.os.Message message = android.os.Message.obtain();
                                    message.arg1 = DialogResultType.Yes.ordinal();
                                    message.obj = DialogResultType.Yes;
                                    dialogMessage.callback.sendMessage(message);
                                })
                        .setNegativeButton("否", (dialog, which) -> {
                                    android.os.Message message = android.os.Message.obtain();
                                    message.arg1 = DialogResultType.No.ordinal();
                                    message.obj = DialogResultType.No;
                                    dialogMessage.callback.sendMessage(message);
                                })
                        .show();
                break;
            // The toast path sends nothing to callback, so callback may be left null for toast
            // requests only.
            case Toast:
                Toast.makeText(context,dialogMessage.message,Toast.LENGTH_SHORT).show();
                break;
        }

    }
    /**
     * Request payload read by handleMessage. A null dialogType makes the switch throw
     * NullPointerException.
     */
    public static class Message
    {
        public String title;
        public String message;
        public DialogButtonType dialogType;
        public Handler callback;
    }
}
