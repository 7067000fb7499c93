/*
 * A Thread base that keeps a caller-given handler and leaves a second, protected handler field to
 * subclasses.
 */
package com.selrenix.car.utils;

import android.os.Handler;

public class DialogThread extends Thread {

    public Handler mainHandler;

    protected Handler mHandler;

    public DialogThread(Handler mainHandler)
    {
        super();
        this.mainHandler = mainHandler;
    }
}
