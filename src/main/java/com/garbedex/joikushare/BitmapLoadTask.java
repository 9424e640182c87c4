package com.garbedex.joikushare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Task that loads a thumbnail bitmap in the background
 * 
 */
class BitmapLoadTask extends AsyncTask {
	private final WeakReference imageViewReference;
	final PhotoGridAdapter adapter;
	/**
	 * Set from the execute argument on the worker thread; shouldLoad compares it on the UI thread.
	 */
	int position = 0;

	public BitmapLoadTask(PhotoGridAdapter photoGridAdapter,
			ImageView imageView) {
		adapter = photoGridAdapter;
		imageViewReference = new WeakReference(imageView);
	}

	/**
	 * Calculates a sample size for the given initial image size and
	 * the requested width & height.
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return the sample size
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Never below 1; images within the requested size are decoded at full size.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final float heightRatio = (float) height / (float) reqHeight;
			final float widthRatio = (float) width / (float) reqWidth;

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = Math.round(heightRatio);
			// Takes the smaller rounded ratio, e.g. 1600x1200 against 200x200 gives 8 and 6, so 6.
			int exInSampleSize = Math.round(widthRatio);
			if (inSampleSize >= exInSampleSize) {
				inSampleSize = exInSampleSize;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes a sampled bitmap for the item at the given position, sized
	 * according to the display.
	 * 
	 * @param param position of the item
	 * @return the decoded bitmap, or null
	 */
	protected Bitmap decodeSampledBitmap(Integer... param) {
		position = param[0];

		Bitmap bitmap = null;
		// The stream is opened twice: the bounds pass consumes the first, and a second stream is
		// opened for the real decode.
		InputStream inStream = adapter.imageSource.openStreamVariant(
				((SelectableItem)adapter.items.get(param[0])).getFile(), null);
		if (inStream != null) {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Fills only outWidth and outHeight; no pixels are allocated.
			BitmapFactory.decodeStream(inStream, null, options);
			IOUtils.closeQuietly(inStream);

			options.inPurgeable = true;
			options.inInputShareable = true;
			// RGB_565 uses two bytes per pixel, half of ARGB_8888, with no alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			DisplayMetrics displaymetrics = new DisplayMetrics();
			JoikushareActivity.instance.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			// Calculate inSampleSize
			if ((displaymetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH)
					&& (displaymetrics.widthPixels >= 720)) {
				options.inSampleSize = calculateInSampleSize(options, 200, 200);
			} else {
				if ((displaymetrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
						&& (displaymetrics.widthPixels >= 480)
						&& (displaymetrics.widthPixels < 720)) {
					options.inSampleSize = calculateInSampleSize(options, 100,
							100);
				} else {
					options.inSampleSize = calculateInSampleSize(options, 50,
							50);
				}

			}

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			InputStream inStream2 = adapter.imageSource.openStreamVariant(
					((SelectableItem)adapter.items.get(param[0])).getFile(), null);
			// If the second open returns null the decode is given a null stream.
			bitmap = BitmapFactory.decodeStream(inStream2, null, options);
			IOUtils.closeQuietly(inStream2);

		}

		if (bitmap == null) {
			return null;
		} else {
			return bitmap;
		}
	}

	/**
	 * Shows the passed in bitmap, provided that the currently active task is
	 * actually loading a bitmap.
	 * 
	 * @param bitmap
	 */
	protected void showBitmap(Bitmap bitmap) {
		// Ensures that if the task was cancelled we don't load the bitmap
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = (ImageView) imageViewReference.get();
			final BitmapLoadTask bitmapWorkerTask = PhotoGridAdapter
					.getLoadingTask(imageView);
			// Draws only if this task is still the one attached to the view, so late results from
			// superseded loads are dropped.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// The params array is cast to Integer[]; execute must be passed an Integer array, as
		// loadImage does.
		return decodeSampledBitmap((Integer[]) params);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap) result);
	}

}
