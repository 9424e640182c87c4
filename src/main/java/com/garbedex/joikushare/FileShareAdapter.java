/*
 * List adapter that renders each map in a list as a row with an icon, a title and a subtitle. Rows
 * are inflated from tabfileshareitem only when no convertView is offered, and are otherwise
 * reused. The list is held by reference, so rows reflect its current contents each time the list
 * view asks.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper class to get data into files share list.
 *
 */
public class FileShareAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList items; 
	private int count = 0;
	
	public FileShareAdapter(Context c, ArrayList s){
		this.context = c;
		this.items = s;
	}
	
	/**
	 * The count is recomputed on every call rather than cached, so items added to the held list
	 * show up; a null list yields zero rows.
	 */
	public int getCount() {
		if (items != null){
			count = (items.size());
		} else {
			count = 0;
		}
		return count;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;	
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.tabfileshareitem, null);
		}
		ImageView iv = (ImageView) v.findViewById(R.id.tabfileshare_list_item_image);
		TextView titleTv = (TextView) v.findViewById(R.id.tabfileshare_filetitle);
		TextView subtitleTv = (TextView) v.findViewById(R.id.tabfileshare_filesubtitle);
		
		// Icons follow the row index, not the item: rows 0 to 4 get fixed icons, and a row at
		// position 5 or later gets no icon set here, so it shows whatever the inflated or reused
		// view already held.
		if (position == 0){
			iv.setImageResource(R.drawable.js_icon_photos);
		} else if (position == 1){
			iv.setImageResource(R.drawable.js_icon_music);
		} else if (position == 2){
			iv.setImageResource(R.drawable.js_icon_movies);
		} else if (position == 3){
			iv.setImageResource(R.drawable.js_icon_files);
		} else if (position == 4){
			iv.setImageResource(R.drawable.js_icon_public);
		}
		// Each map must contain both "title" and "subtitle"; a missing key makes get return null
		// and the toString call throws.
		String subtitle = ((HashMap) items.get(position)).get("subtitle").toString();
		subtitleTv.setText(subtitle);
		titleTv.setText(((HashMap) items.get(position)).get("title").toString());
		
		// Title colour is fully opaque (alpha 255) with red 255, green 140, blue 58.
		titleTv.setTextColor(Color.argb(255, 255, 140, 58));
		return v;
	}
		
}
