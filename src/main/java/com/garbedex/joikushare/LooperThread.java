package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Looper on its own thread; handler is only set once run() starts, and quit() waits for it.
 */
public class LooperThread extends Thread {
	WorkerCallback listener = null;
    private Handler handler;

    LooperThread(WorkerCallback listener) {
        this.listener = listener;
    }

    public synchronized void quit() {
        // Waits for run() to create the handler, so a quit right after start still ends the loop.
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        handler.post(new QuitLooperRunnable(this));
    }

    public void run() {
        try {
            // Instantiate a handler that gets messages sent to this thread later
            Looper.prepare();
            synchronized (this) {
                handler = new Handler();
                notifyAll();
            }
            
            Looper.loop();
        } catch (Throwable e) {

        }
    }
}
