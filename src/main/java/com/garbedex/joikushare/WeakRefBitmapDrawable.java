/*
 * Bitmap drawable holding a weak reference to the thumbnail task that fills its view, so the
 * drawable does not keep the task alive; getTask returns that task, or null once it is collected.
 */
package com.garbedex.joikushare;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Stores a reference back to the VideoThumbnailLoadTask
 *
 */
class WeakRefBitmapDrawable extends BitmapDrawable {
    private final WeakReference taskRef;
    public WeakRefBitmapDrawable(Resources res, Bitmap bitmap, VideoThumbnailLoadTask task) {
        super(res, bitmap);
        taskRef = new WeakReference(task);
    }
    public VideoThumbnailLoadTask getTask() {
        return (VideoThumbnailLoadTask) taskRef.get();
    }
}
