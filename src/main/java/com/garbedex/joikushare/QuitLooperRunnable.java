/*
 * Stops the looper of whichever thread runs it; LooperThread.quit posts it to that thread's
 * handler.
 */
package com.garbedex.joikushare;

import android.os.Looper;

class QuitLooperRunnable implements Runnable {
    final LooperThread thread;

    QuitLooperRunnable(LooperThread thread) {
        this.thread = thread;
    }

    public void run() {
        Looper.myLooper().quit();
    }
}
