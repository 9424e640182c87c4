/*
 * A placeholder bitmap drawable that remembers which thumbnail task is filling its ImageView, so a
 * view can be matched to its pending load.
 */
package com.garbedex.joikushare;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
	/**
	 * Weak, so a finished task can be collected while the drawable is still on screen.
	 */
	private final WeakReference taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailLoadTask task) {
        super(res, bitmap);
        taskRef = new WeakReference(task);
    }

    public ThumbnailLoadTask getTask() {
        return (ThumbnailLoadTask) taskRef.get();
    }

}
