package com.garbedex.joikushare;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Drawable that holds a reference to the task we're using to load the image
 * 
 */
class PhotoAsyncDrawable extends BitmapDrawable {
	/**
	 * Weak so that a drawable left on a view does not keep a finished or cancelled task alive.
	 */
	private final WeakReference taskReference;

	/**
	 * The given bitmap is displayed while the task runs.
	 */
	public PhotoAsyncDrawable(Resources res, Bitmap bitmap,
			BitmapLoadTask bitmapWorkerTask) {
		super(res, bitmap);
		taskReference = new WeakReference(bitmapWorkerTask);
	}

	/**
	 * Returns null once the task has been garbage collected.
	 */
	public BitmapLoadTask getTask() {
		return (BitmapLoadTask) taskReference.get();
	}
}
