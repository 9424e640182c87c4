/*
 * Binds a list of selectable photo entries to grid cells, each with a checkbox and a thumbnail
 * decoded synchronously from the provider's stream. Each checkbox carries the item it shows as its
 * tag. A PublicPhotoCheckListener reads that tag to update the item's selection and the adapter's
 * count. After every bind the adapter recounts the selections and posts the total as message 4 to
 * the public photos activity's handler, which shows or hides the selection panel.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.apache.commons.io.IOUtils;

import com.garbedex.joikushare.core.Provider;

import java.io.InputStream;
import java.util.List;

/**
 * Data adapter for the photos we're sharing and photo-ish entries
 * 
 * 
 */

public class PublicPhotoAdapter extends BaseAdapter {

	private Context context;
	private int itemCount = 0;
	/**
	 * Number of selected items. The recount here writes it, and PublicPhotoCheckListener adjusts
	 * it by one per toggle.
	 */
	int checkedCount = 0;
	private Provider imageSource = null;
	private List items = null;
	/**
	 * Item whose checkbox changed last, set by PublicPhotoCheckListener.
	 */
	SelectableItem lastChanged = null;

	public PublicPhotoAdapter(Context context, Provider source, List items) {
		this.context = context;
		this.items = items;
		this.imageSource = source;
	}

	/**
	 * Recounts selected items rather than trusting checkedCount. It then posts message 4 with the
	 * count in arg1, and any non-zero count shows the selection panel.
	 */
	private void updateCheckedCount() {
		checkedCount = 0;
		for (int t = 0; t < items.size(); t++) {
			if (((SelectableItem) items.get(t)).isSelected() == true) {
				checkedCount++;
			}
		}

		Message m = new Message();
		m.what = 4;
		m.arg1 = checkedCount;
		JoikuSharePublicPhotosActivity.instance.handler.sendMessage(m);		
	}

	public List getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero items.
		if (items != null)
			itemCount = items.size();
		else
			itemCount = 0;

		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// New cells get a holder and a check listener once. Recycled cells keep both and only have
		// their checkbox tag pointed at the new item.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.tabfileshareitem2grid, null);
			PublicPhotoViewHolder holder;
			holder = new PublicPhotoViewHolder();
			holder.thumbnail = (ImageView) view
					.findViewById(R.id.sharedItemImage);
			holder.checkBox = (CheckBox) view
					.findViewById(R.id.shareitemStatus);
			holder.checkBox.setOnCheckedChangeListener( new PublicPhotoCheckListener(this, holder) );			
			view.setTag(holder);
			holder.checkBox.setTag(items.get(position)); 
		} else {
			PublicPhotoViewHolder h2 = (PublicPhotoViewHolder) view.getTag();
			// The tag must be moved before setChecked below, because setChecked fires the check
			// listener when the state changes and the listener reads its item from this tag.
			h2.checkBox.setTag(items.get(position)); 
		}
		// Set the check box to the item's selection state
		((PublicPhotoViewHolder) view.getTag()).checkBox.setChecked(((SelectableItem)items.get(position)).isSelected());

		PublicPhotoViewHolder holder = (PublicPhotoViewHolder) view.getTag();

		// Looks up the platform's btn_check drawable id by name at run time; getIdentifier returns
		// 0 when no such resource exists.
		int id_check = Resources.getSystem().getIdentifier("btn_check",
				"drawable", "android");
		holder.checkBox = (CheckBox) view.findViewById(R.id.shareitemStatus);
		holder.checkBox.setButtonDrawable(id_check);

		// Decoding runs on the UI thread on every bind. A null stream leaves bitmap null, which
		// clears the thumbnail below.
		InputStream inStream = imageSource.openStreamVariant(
				 ((SelectableItem)items.get(position)).getFile() , null);

		Bitmap bitmap = null;

		if (inStream != null) {
			BitmapFactory.Options o2 = null;
			o2 = new BitmapFactory.Options();
			// inPurgeable and inInputShareable let releases that honour them reclaim pixel memory;
			// RGB_565 stores 2 bytes per pixel instead of 4.
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			// Releases before Honeycomb decode at a quarter of each dimension and newer ones at
			// half; a 2000x1500 photo becomes 500x375 or 1000x750.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				o2.inSampleSize = 4;
			else
				o2.inSampleSize = 2;

			bitmap = BitmapFactory.decodeStream(inStream, null, o2);
			IOUtils.closeQuietly(inStream);
		}

		holder.thumbnail.setImageBitmap(bitmap);
		// Recounting on every bind keeps the panel in step after setChecked above has fired the
		// listener for a recycled cell.
		updateCheckedCount();
		return view;
	}
}
