/*
 * Grid adapter for the videos screen. It wraps a list of SelectableItem entries, returns their
 * FileEntry files as items, and builds each cell with a thumbnail, a selection checkbox and a
 * friends-share marker. Thumbnails load through VideoThumbnailLoadTask, and the running task rides
 * in a WeakRefBitmapDrawable placeholder so a recycled cell can find and cancel a stale load.
 * Selection counts are posted to the videos activity's static handler. A LooperThread is started
 * in the constructor.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter implements WorkerCallback {

	private Context context;

	LooperThread loaderThread = null;

	private Handler handler;

	com.garbedex.joikushare.core.Provider provider = null;

	/**
	 * The number of selected items as of the last countSelected call.
	 */
	int selectedCount = 0;

	private int count = 0;

	/**
	 * The entry for the cell being built. It is overwritten on every getView call, so it only
	 * holds meaning within one call.
	 */
	private com.garbedex.joikushare.core.FileEntry item = null;

	/**
	 * Holds SelectableItem objects, which every cast in this class relies on. A null list gives an
	 * empty grid.
	 */
	List list = null;

	SelectableItem itemModel = null;

	/**
	 * Decoded once and shared by every cell while its real thumbnail loads.
	 */
	private Bitmap placeholderIcon = null;
	

	public VideoGridAdapter(final Context ctx, com.garbedex.joikushare.core.Provider provider, final List list) {
		this.context = ctx;
		this.list = list;
		this.provider = provider;
		placeholderIcon = BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.js_icon_video_background);
		
		// The looper thread is started here and quit when the screen is destroyed.
		loaderThread = new LooperThread(this);
		loaderThread.start();
		handler = new Handler();
		
	}

	/**
	 * Returns null for a null view, or for any drawable that is not a WeakRefBitmapDrawable, such
	 * as a plain placeholder bitmap.
	 */
	static VideoThumbnailLoadTask taskFromView(final ImageView imageView) {
		VideoThumbnailLoadTask result = null;
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof WeakRefBitmapDrawable) {
				final WeakRefBitmapDrawable wr = (WeakRefBitmapDrawable) drawable;
				result = wr.getTask();
			}
		}
		return result;
	}

	/**
	 * Scans the whole list to count, then posts the count as a what-1 message. VideosHandler
	 * treats such a message by showing the selection bar for a nonzero count and hiding it for
	 * zero.
	 */
	final void countSelected() {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {

			if (((SelectableItem) list.get(i)).isSelected()) {
				count++;
			}
		}
		selectedCount=count;
		
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = count;
		JoikuShareVideosActivity.handler.sendMessage(msg);

	}

	/**
	 * Example: a view whose task has index 3, asked for position 7, has that task cancelled and
	 * gets true. The same view asked for position 3 gets false. A view with no task gets true.
	 */
	public static boolean shouldLoadImage(final int position,
			final ImageView imageView) {
		boolean result = true;
		final VideoThumbnailLoadTask imgBitmapLoadTask = taskFromView(imageView);
		if (imgBitmapLoadTask != null) {
			if (imgBitmapLoadTask.index != position) {
				// The fetched position doesn't match to
				// the row position -> cancel.
				imgBitmapLoadTask.cancel(true);
			} else {
				// The correct position already set
				// for previous fetching task.
				result = false;
			}
		}
		return result;
	}

	public List getItems() {
		return list;
	}

	/**
	 * The drawable carrying the task is set before execute, so a later shouldLoadImage call on
	 * this view can already find the task.
	 */
	public void loadImage(final int position, final ImageView imageView) {
		if (shouldLoadImage(position, imageView)) {
			final VideoThumbnailLoadTask task = new VideoThumbnailLoadTask(this, imageView);
			final WeakRefBitmapDrawable wr = new WeakRefBitmapDrawable(context
					.getResources(), placeholderIcon, task);
			imageView.setImageDrawable(wr);
			task.execute(new Integer[] { position });
		}
	}

	/**
	 * The looper thread is quit here, when the adapter is finalized, after the superclass
	 * finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		this.loaderThread.quit();
	}

	@Override
	public int getCount() {
		// Also caches the size in count. A null list reports zero.
		if (list != null) {
			count = list.size();
		} else {
			count = 0;
		}

		return count;
	}

	@Override
	public Object getItem(final int index) {
		return ((SelectableItem) list.get(index)).getFile();
	}

	@Override
	public long getItemId(final int index) {
		return index;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		item = (com.garbedex.joikushare.core.FileEntry) getItem(position);
		
		VideoViewHolder h;
		View retval = null;
		// A cell is inflated only when there is no recycled view. Its holder, checkbox listener
		// and share marker are set up once here.
		if (convertView == null) {
			retval = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.photosgriditem, null);
			h = new VideoViewHolder(this);
			h.imageView = (ImageView) retval.findViewById(R.id.sharedItemImage);
			h.checkBox = (CheckBox) retval
					.findViewById(R.id.shareitemStatus);
			h.checkBox.setSelected(((SelectableItem) list.get(position))
					.isSelected());
			h.checkBox
					.setOnCheckedChangeListener(new CheckedChangeHandler(this,
							h));
			retval.setTag(h);
			h.checkBox.setTag(list.get(position));

			if (!((SelectableItem) list.get(position)).getFile().hasFlag(com.garbedex.joikushare.core.FileEntry.SHARE_FRIENDS)) {
				((ImageView) retval.findViewById(R.id.shareImage))
						.setVisibility(View.GONE);
			} else {
				((ImageView) retval.findViewById(R.id.shareImage))
						.setVisibility(View.VISIBLE);
			}

		} else {
			// A recycled cell reuses its holder. Its checkbox tag is moved to the item now shown.
			retval = convertView;
			h = (VideoViewHolder) convertView.getTag();
			((VideoViewHolder) convertView.getTag()).checkBox
					.setTag(list.get(position));

		}

		// The checked state comes from the model on every call, for new and recycled cells alike.
		h.checkBox.setChecked(((SelectableItem) list
				.get(position)).isSelected());
		// The platform's btn_check drawable is looked up by name at runtime in the android
		// package.
		int resId = Resources.getSystem().getIdentifier("btn_check",
				"drawable", "android");
		h.checkBox.setButtonDrawable(resId);

		VideoThumbnailTag tag = (VideoThumbnailTag) h.imageView.getTag();
		// The thumbnail is reloaded only when this view has no tag or shows a different entry.
		if (tag == null || !tag.entry.equals(item)) {
			tag = new VideoThumbnailTag(this);
			tag.entry = item;
			h.imageView.setTag(tag);
			h.imageView.setImageBitmap(placeholderIcon);


			// The share marker is refreshed here as well, because a recycled cell may have shown
			// another entry.
			final int id = R.id.shareImage;
			ImageView entryImage = (ImageView) retval.findViewById(id);
			if (!((SelectableItem) list.get(position)).getFile().hasFlag(com.garbedex.joikushare.core.FileEntry.SHARE_FRIENDS)) {
				entryImage.setVisibility(View.GONE);
			} else {
				entryImage.setVisibility(View.VISIBLE);
			}

			loadImage(position, h.imageView);

		}

		return retval;
	}

}
