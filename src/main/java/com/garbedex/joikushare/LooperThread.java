package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Looper on its own thread; handler is only set once run() starts.
 */
public class LooperThread extends Thread {
	WorkerCallback listener = null;
    private Handler handler;

    LooperThread(WorkerCallback listener) {
        this.listener = listener;
    }

    public synchronized void quit() {
        // Throws when called before run() has created the handler.
        handler.post(new QuitLooperRunnable(this));
    }

    public void run() {
        try {
            // Instantiate a handler that gets messages sent to this thread later
            Looper.prepare();
            handler = new Handler();
            
            Looper.loop();
        } catch (Throwable e) {

        }
    }
}
