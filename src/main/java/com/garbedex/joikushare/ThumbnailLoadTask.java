/*
 * Background loader for one music row's thumbnail. doInBackground records the row position and
 * reads the entry's stream variant from the adapter's provider once to learn its size. It then
 * reads it again to decode a downsampled RGB_565 bitmap. onPostExecute sets the bitmap only if the
 * task is not cancelled, its ImageView is still alive, and that view's AsyncDrawable still points
 * at this task, so a recycled row never shows another row's image.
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

class ThumbnailLoadTask extends AsyncTask {
    
	private final WeakReference imageViewRef;
    int position = 0;
    final MusicShareAdapter adapter;
    
    public ThumbnailLoadTask(MusicShareAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        imageViewRef = new WeakReference(imageView);
    }

    /**
     * Uses the smaller of the two rounded ratios. For example, a 1000x600 image with an 80x80
     * target gives a width ratio of round(12.5)=13 and a height ratio of round(7.5)=8, so the
     * result is 8. An image no larger than the target keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        
        return inSampleSize;
    }
	
	protected Bitmap decodeThumbnail(Integer... p) {
		 // Stored so that MusicShareAdapter.shouldLoadImage can tell whether a running load is for
		 // the same row.
		 position = p[0];

		 InputStream is = null;
         BitmapFactory.Options o = null;
         Bitmap b = null;
         // A null stream means nothing is decoded and the task yields null.
         if ((is = adapter.dataSource.openStreamVariant(((SelectableItem)adapter.items.get(p[0])).getFile(), null)) != null) {
        	 o = new BitmapFactory.Options();
        	 // First decode with inJustDecodeBounds=true to check dimensions
        	 o.inJustDecodeBounds = true;
        	 // The bounds-only decode fills outWidth and outHeight without allocating pixels. That
        	 // stream is then used up, so a second one is opened for the real decode.
        	 BitmapFactory.decodeStream(is, null, o);
        	 IOUtils.closeQuietly(is);
             o.inPurgeable = true;
             o.inInputShareable = true;
             o.inPreferredConfig = Bitmap.Config.RGB_565;
             // Platforms older than Honeycomb use a 50-pixel target instead of 80.
             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            	 o.inSampleSize = calculateInSampleSize(o, 50, 50);
             } else { 
                 o.inSampleSize = calculateInSampleSize(o, 80, 80);
             }
             o.inJustDecodeBounds = false;
	         is = adapter.dataSource.openStreamVariant(((SelectableItem)adapter.items.get(p[0])).getFile(), null);
	         b = BitmapFactory.decodeStream(is, null, o);
	         IOUtils.closeQuietly(is);
         }
         
         if (b == null) return null;
         return b;
	}
	
	protected void setThumbnail(Bitmap b) {
        // A cancelled task drops its bitmap, leaving the placeholder in place.
        if (isCancelled()) {
        	b = null;
        }
        
        if (imageViewRef != null && b != null) {
            final ImageView imageView = (ImageView) imageViewRef.get();
            final ThumbnailLoadTask task = MusicShareAdapter.getLoadingTask(imageView);
            // Change bitmap only if this task is still associated with it
            if (this == task && imageView != null) {
                imageView.setImageBitmap(b);
            }
        }
	}
	
	@Override
    protected Object doInBackground(Object... params) {
    	return decodeThumbnail((Integer[])params);
    }
	
	@Override
    protected void onPostExecute(Object result) {
        setThumbnail((Bitmap) result);
    }

}
