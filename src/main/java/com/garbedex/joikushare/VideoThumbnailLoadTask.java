/*
 * Loads one grid item's thumbnail off the UI thread and sets it on an ImageView only if that view
 * still belongs to this task. doInBackground takes the item index and opens a stream for the
 * item's file through the adapter's provider; loadBitmap decodes it, and onPostExecute hands the
 * bitmap to showBitmap. The view is held weakly. VideoGridAdapter.taskFromView tells whether a
 * recycled view has since gone to another task, so stale results are dropped.
 */
package com.garbedex.joikushare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads the image in the background and sets the bitmap
 */
class VideoThumbnailLoadTask extends AsyncTask {
    final VideoGridAdapter owner;
    private final WeakReference viewRef;
    int index = 0;
    
    public VideoThumbnailLoadTask(VideoGridAdapter adap, ImageView imageView) {
    	this.owner = adap;
        viewRef = new WeakReference(imageView);
    }

	protected Bitmap loadBitmap(Integer... params) {
		Bitmap bitmap = null;
    	index = params[0];
    	final SelectableItem item = (SelectableItem) owner.list.get(params[0]);
    	InputStream inputStream = this.owner.provider.openStreamVariant(item.getFile(), null);
    	if (inputStream != null) {
	    	final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPurgeable = true;
	        options.inInputShareable = true;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        // no need to load original resolution
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        	// Before Honeycomb, a sample size of 2 halves each side, so 640x480 decodes to
	        	// 320x240, a quarter of the pixels.
	        	options.inSampleSize = 2;
	        }
	    	bitmap = BitmapFactory.decodeStream(inputStream, null, options);
	    	// The stream is closed whether or not decoding gave a bitmap; a null stream leaves the
	    	// result null.
	    	IOUtils.closeQuietly(inputStream);
    	}
	    if (bitmap == null) {
	    	return null;
	    }
	    return bitmap;
	 
	}
    
   protected void showBitmap(final Bitmap bitmap) {
        final Bitmap value;
        // A cancelled task discards its bitmap so it is not shown.
        if (isCancelled()) {
            value = null;
        } else {
            value = bitmap;
        }
 
        if (viewRef != null && value != null) {
            final ImageView imageView = (ImageView) viewRef.get();
            final VideoThumbnailLoadTask bitmapDownloaderTask = VideoGridAdapter.taskFromView(imageView);
            // Change bitmap only if this process is still associated with it
            if (this == bitmapDownloaderTask) {
              if (imageView != null) {
                imageView.setImageBitmap(value);
              }
            }
        }
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return loadBitmap((Integer[]) params);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        showBitmap((Bitmap) result);
    }
}
