package com.garbedex.joikushare;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Stores a reference back to the BitmapLoadTask2
 *
 */
class WeakRefBitmapDrawable extends BitmapDrawable {
    /**
     * Weak so the drawable does not keep a finished load task alive.
     */
    private final WeakReference holderRef;
    /**
     * Bitmap drawable that points back to the task loading into its view.
     */
    public WeakRefBitmapDrawable(Resources res, Bitmap bitmap, BitmapLoadTask2 task) {
        super(res, bitmap);
        holderRef = new WeakReference(task);
    }
    /**
     * Returns null once the task has been collected.
     */
    public BitmapLoadTask2 getHolder() {
        return (BitmapLoadTask2) holderRef.get();
    }
}
