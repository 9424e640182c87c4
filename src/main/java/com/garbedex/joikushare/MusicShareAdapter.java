/*
 * List adapter for shareable music entries, each a SelectableItem that wraps a FileEntry. getView
 * inflates or recycles a row, binds its checkbox to the item's selected flag and fills in its
 * title, artist and album text. It starts a ThumbnailLoadTask only when the row's thumbnail tag
 * names a different entry. Each load puts an AsyncDrawable holding the placeholder and the task on
 * the ImageView, so a later request for the same view can cancel or skip it. Checkbox changes come
 * back through updateCheckedCount, which sends the selection count to the activity as message 1.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;

import java.util.List;

public class MusicShareAdapter extends BaseAdapter implements WorkerCallback {
    
	private Context context;
	LooperThread loaderThread = null;
	Provider dataSource = null;
	/**
	 * Number of selected items. updateCheckedCount rebuilds it from scratch rather than relying on
	 * the listener's increments.
	 */
	int checkedCount = 0;
	private int count = 0;
	private FileEntry currentMusic = null;
	List items = null;
	/**
	 * The last item whose checkbox changed, set by MusicItemCheckedListener.
	 */
	SelectableItem selectedItem = null;
	private Bitmap placeholderBitmap = null;
	private Handler handler;
	
	public MusicShareAdapter(Context c, Provider p, List i) {
		context = c;
		items = i;
        dataSource = p;
        placeholderBitmap = BitmapFactory.decodeResource(
        		c.getResources(),
        		R.drawable.js_icon_music_background);
        // Worker thread given this adapter as its callback. It is started here and stopped in
        // finalize.
        loaderThread = new LooperThread(this);
        loaderThread.start();
        
        // Bound to the looper of the thread that constructs the adapter.
        handler = new Handler();
	}
	
	public List getItems() {
		return items;
	}
	
	/**
	 * Skips the load when the view already has a task for this position. Otherwise it shows the
	 * placeholder wrapped with a new task, then runs that task on the row's position.
	 */
	public void loadImage(int position, ImageView imageView) {
		if (shouldLoadImage(position, imageView)) {
			ThumbnailLoadTask task = new ThumbnailLoadTask(this, imageView);
            AsyncDrawable asyncDrawable = new AsyncDrawable(
            		context.getResources(), placeholderBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(new Integer[]{position});
		}
	}
	
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	loaderThread.quit();
    }
	
    /**
     * Returns false only when the view's current task is for the same position. A task for any
     * other position is cancelled first. For example, a recycled view moving from row 3 to row 9
     * cancels the row 3 load and returns true.
     */
    public static boolean shouldLoadImage(int position, ImageView imageView) {
        boolean result = true;
        ThumbnailLoadTask task = getLoadingTask(imageView);

        if (task != null) {
            if (task.position != position) {
                task.cancel(true);
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }
    
	/**
	 * Finds the task behind an ImageView through its AsyncDrawable. Returns null for a null view,
	 * for any other drawable, or when the weak reference has been cleared.
	 */
	static ThumbnailLoadTask getLoadingTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }
    
    /**
     * Counts the selected items across the whole list, not just the visible rows. It then sends
     * message 1 with the count in arg1 so the activity can show or hide the share button.
     */
    final void updateCheckedCount() {
    	checkedCount = 0;
    	for (int i = 0; i < items.size(); i++) {
    		if (((SelectableItem)items.get(i)).isSelected()) {
    			checkedCount++;
    		}
    	}
    	Message m = new Message();
    	m.what = 1;
    	m.arg1 = checkedCount;
		JoikuShareMusicsActivity.handler.sendMessage(m);
    }
    
	@Override
	public int getCount() {
		// A null list is treated as empty.
		if (items != null ){
			count = items.size();
		} else {
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the wrapped FileEntry, not the SelectableItem; getView relies on this to set
		// currentMusic.
		return ((SelectableItem)items.get(position)).getFile();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ItemViewHolder holder = null;
		
		currentMusic = (FileEntry)getItem(position);
		
		// A new row is inflated once, and the holder is stored as the view's tag so recycled rows
		// can find their views again.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.musicitem, parent, false);
			holder = new ItemViewHolder(this);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.sharedItemImage);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.shareitemStatus);
			holder.checkBox.setSelected(((SelectableItem)items.get(position)).isSelected());
			// The listener is attached once per inflated row and reads its item from the checkbox
			// tag. Re-tagging on recycle therefore redirects it to the new item.
			holder.checkBox.setOnCheckedChangeListener(new MusicItemCheckedListener(this, holder));
			convertView.setTag(holder);
			holder.checkBox.setTag(items.get(position));
			ImageView iv = (ImageView)convertView.findViewById(R.id.musicshareImage);
			if (!((SelectableItem)items.get(position)).getFile().hasFlag(FileEntry.SHARE_FRIENDS)) {
				iv.setVisibility(View.GONE);
			} else {
				iv.setVisibility(View.VISIBLE);
			}
		} else {
			holder = (ItemViewHolder) convertView.getTag();
			// A recycled row only needs the new item as its checkbox tag here; everything else is
			// rebound below.
			holder.checkBox.setTag(items.get(position));
		}
		
		// Calling setChecked on a recycled row runs MusicItemCheckedListener, which writes the same
		// value back and resends the count.
		holder.checkBox.setChecked(((SelectableItem)items.get(position)).isSelected());
		// Looks up the platform's own check drawable by name in the android package and uses it
		// for the box.
		int id = Resources.getSystem().getIdentifier("btn_check", "drawable", "android");  
		holder.checkBox.setButtonDrawable(id);
		
		// The thumbnail's tag records which entry the row shows. If that entry matches, the
		// current image is kept and no load starts.
		ThumbnailTag tag = (ThumbnailTag)holder.thumbnail.getTag();
		if (tag == null || !tag.music.equals(currentMusic)) {
			tag = new ThumbnailTag(this);
			tag.music = currentMusic;
			convertView.setTag(holder);
			holder.thumbnail.setTag(tag);
			// The placeholder clears the old row's image before loadImage replaces it with the
			// AsyncDrawable.
			holder.thumbnail.setImageBitmap(placeholderBitmap);
			loadImage(position, holder.thumbnail);
		}
		
		// The friends-share marker is shown only for entries with the SHARE_FRIENDS flag. It is
		// set again here so recycled rows also get it.
		ImageView iv = (ImageView)convertView.findViewById(R.id.musicshareImage);
		if (!((SelectableItem)items.get(position)).getFile().hasFlag(FileEntry.SHARE_FRIENDS)) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
		}
		
		// Item title
		TextView tv1 = (TextView)convertView.findViewById(R.id.sharedItemTitle);
		tv1.setText(((SelectableItem)items.get(position)).getFile().getAttribute("title"));
		// Opaque orange title text.
		tv1.setTextColor(Color.argb(255, 255, 140, 58));
		// Sub item
		TextView tv2 = (TextView)convertView.findViewById(R.id.sharedItemSubTitle);
		// Angle brackets are stripped from the artist before the "artist: album" line is built.
		String artist = ((SelectableItem)items.get(position)).getFile().getAttribute("artist").replace("<", "").replace(">", "");
		tv2.setText(artist + ": " + ((SelectableItem)items.get(position)).getFile().getAttribute("album"));
		
		return convertView;
	}
}
