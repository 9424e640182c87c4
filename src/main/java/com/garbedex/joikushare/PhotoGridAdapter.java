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

import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;

import java.util.List;

/**
 * Adapter that takes care of loading photos from the photo array. The actual
 * image loading is done by a background task for each thumbnail.
 * 
 */
public class PhotoGridAdapter extends BaseAdapter implements WorkerCallback {
	/**
	 * Background looper started in the constructor and stopped when the screen is destroyed; one
	 * per adapter instance.
	 */
	LooperThread loader = null;
	Provider imageSource = null;
	private Context context;
	int checkedCount = 0;
	private int count = 0;
	private FileEntry currentItem = null;
	List items = null;
	SelectableItem lastChanged = null;
	
	// This is the place holder bitmap we use while the real one is loading. This
	// bitmap is shared to all items in the grid.
	private Bitmap placeholderBitmap = null;

	/**
	 * Constructor. We store the context for usage with the data source calls
	 * 
	 * @param context
	 * @param source
	 * @param items
	 */
	public PhotoGridAdapter(Context context, Provider source, List items) {
		this.context = context;
		this.items = items;
		this.imageSource = source;
		// Decoded once and shared by every grid cell as the image shown until its own thumbnail
		// arrives.
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.js_icon_photos_background);
		loader = new LooperThread(this);
		loader.start();

		handler = new Handler();
	}

	/**
	 * Returns a task we're using to load the specified imageview
	 * 
	 * @param imageView
	 * @return the loading task, or null if there is none
	 */
	static BitmapLoadTask getLoadingTask(ImageView imageView) {
		// A null view, or one whose drawable is not a PhotoAsyncDrawable, has no task attached and
		// yields null.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof PhotoAsyncDrawable) {
				PhotoAsyncDrawable asyncDrawable = (PhotoAsyncDrawable) drawable;
				// May still be null if the task was already collected, since the drawable holds it
				// only weakly.
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Updates the counter that indicates how many items have been selected
	 */
	final void updateCheckedCount() {
		// Recounted from scratch over all items, so any increment made just before by a check
		// listener is overwritten.
		checkedCount = 0;
		for (int t = 0; t < items.size(); t++) {
			if (((SelectableItem)items.get(t)).isSelected() == true) {
				checkedCount++;
			}
		}

		Message m = new Message();
		// Message code 1 carries the selection count in arg1 to the photos activity's handler.
		m.what = 1;
		m.arg1 = checkedCount;
		// Requires JoikuSharePhotosActivity.instance and its handler to be set before any checkbox
		// changes.
		JoikuSharePhotosActivity.instance.handler.sendMessage(m);
	}

	/**
	 * Checks to ensure that passed in position needs to be loaded,
	 * 
	 * @param position
	 * @param imageView
	 * @return true if a new loading task is needed
	 */
	public static boolean shouldLoad(int position, ImageView imageView) {
		BitmapLoadTask task = getLoadingTask(imageView);
		// With no task attached, a load is always needed.
		if (task != null) {
			int imgPos = task.position;
			if (imgPos != position) {
				// Cancel current task, since the new item is different
				task.cancel(true);
			} else {
				// The task is already loading this position.
				return false;
			}
		}
		return true;
	}

	/**
	 * Getter for the underlying items.
	 * 
	 * @return the items
	 */
	public List getItems() {
		return items;
	}

	/**
	 * Kicks off an image loading task for the specified position to be loaded to the imageView.
	 * Creates a new loading task one doesn't already exist.
	 * 
	 * @param position
	 * @param imageView
	 */
	public void loadImage(int position, ImageView imageView) {
		// Load the image only if this imageview does not already contain the
		// image being loaded.
		if (shouldLoad(position, imageView)) {
			// The drawable is attached before execute so that getLoadingTask can find this task as
			// soon as it runs.
			BitmapLoadTask task = new BitmapLoadTask(this, imageView);

			// Sets the placeholder bitmap and attaches our task object to it
			PhotoAsyncDrawable ad = new PhotoAsyncDrawable(context.getResources(),
					placeholderBitmap, task);
			imageView.setImageDrawable(ad);

			// The task reads the item from items by this position in the background, so the list
			// must not shrink meanwhile.
			task.execute(new Integer[] { position });
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		loader.quit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list is treated as empty.
		if (items != null) {
			count = items.size();
		} else {
			count = 0;
		}
		return count;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return( ((SelectableItem)items.get(position)).getFile() );
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across changes to the list.
		return position;
	}

    private Handler handler = null;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// If no view exists for this position, we create & store
		// the view and set the holding view class.
		currentItem = ((FileEntry) getItem(position));
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.photosgriditem, parent, false);
			PhotoViewHolder holder;
			holder = new PhotoViewHolder(this);
			holder.thumbnail = (ImageView) view.findViewById(R.id.sharedItemImage);
			holder.checkBox = (CheckBox) view.findViewById(R.id.shareitemStatus);
			// Only runs for newly inflated views; the setChecked call after the branch covers both
			// paths.
			holder.checkBox.setSelected(((SelectableItem)items.get(position)).isSelected());
			// The listener is bound to the holder, not a position; it finds its item through the
			// checkbox tag.
			holder.checkBox.setOnCheckedChangeListener( new ItemCheckListener( this, holder) );

			view.setTag(holder);
			// The checkbox tag must be the SelectableItem, since ItemCheckListener casts it to
			// that.
			holder.checkBox.setTag(items.get(position));
			ImageView shareImage = (ImageView) view.findViewById(R.id.shareImage);
			shareImage.setImageResource(R.drawable.shareicon);
			if(((SelectableItem)items.get(position)).getFile().hasFlag( FileEntry.SHARE_FRIENDS) == false)
				shareImage.setVisibility(View.GONE);
			else
				shareImage.setVisibility(View.VISIBLE);
		} else {
			PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
			((PhotoViewHolder) view.getTag()).checkBox.setTag(items.get(position));
		}
		((PhotoViewHolder) view.getTag()).checkBox.setChecked(( (SelectableItem)items.get(position)).isSelected());
		PhotoViewHolder holder = (PhotoViewHolder) view.getTag();

		// Looked up by name in the platform resources at every bind, giving the stock check
		// drawable.
		int id_check = Resources.getSystem().getIdentifier("btn_check",
				"drawable", "android");
		holder.checkBox.setButtonDrawable(id_check);

		// A view may become active again after it was
		// already loaded once, so we shouldn't reload
		// every time.
		// ...so we check the current tag of the view
		PhotoThumbnailTag tag = (PhotoThumbnailTag) holder.thumbnail.getTag();
		// Reloads only when the view now shows a different FileEntry, so scrolling back to a cell
		// that stayed bound does not decode again.
		if (tag == null || !tag.photo.equals(currentItem)) {
			tag = new PhotoThumbnailTag(this);
			tag.photo = currentItem;
			holder.thumbnail.setTag(tag);
			// As items are reused, we need to reset the image.
			holder.thumbnail.setImageBitmap(placeholderBitmap);
			ImageView shareImage = (ImageView) view.findViewById(R.id.shareImage);
			if(((SelectableItem)items.get(position)).getFile().hasFlag( FileEntry.SHARE_FRIENDS) == false)
				shareImage.setVisibility(View.GONE);
			else
				shareImage.setVisibility(View.VISIBLE);
			loadImage(position, holder.thumbnail);
		}
		
		return view;
	}
}
