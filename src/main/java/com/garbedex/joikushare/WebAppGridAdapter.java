/*
 * Grid adapter showing each web app map as a cell with its thumbnail, its "app_name" and an
 * overlay image when the app is not enabled. Thumbnails are decoded on every bind from the same
 * webapps tree in the app's files directory, and cells are reused through convertView.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper class to get data into web app grid.
 *
 */
public class WebAppGridAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList items; 
	private int count = 0;
	
	public WebAppGridAdapter(Context c, ArrayList s){
		this.context = c;
		this.items = s;
	}
	
	/**
	 * Recomputed from the held list on each call; null gives zero cells.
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
			v = vi.inflate(R.layout.tabservergriditem, null);
		}
		ImageView iv = (ImageView) v.findViewById(R.id.tabserver_grid_item_image);
		TextView tv = (TextView) v.findViewById(R.id.tabserver_grid_item_text);
		ImageView deniedIv = (ImageView) v.findViewById(R.id.tabserver_grid_item_selected_image);
		
		// A missing thumbnail file makes decodeFile return null, leaving the cell image empty.
		iv.setImageBitmap(BitmapFactory.decodeFile(this.context.getFilesDir().getAbsolutePath() + "/" + ".JoikuShare" + "/" + "www" + "/" + "webapps" + "/" + ((HashMap) items.get(position)).get("app_folder").toString() + "/" + ((HashMap) items.get(position)).get("app_thumb").toString(), null));
		tv.setText(((HashMap) items.get(position)).get("app_name").toString());
		// Any "app_status" other than exactly "enabled", such as "disabled" or "Enabled", shows
		// the overlay; the else branch is needed because a reused cell may still show an earlier
		// app's overlay.
		if (!((HashMap) items.get(position)).get("app_status").toString().equals("enabled")) {
			deniedIv.setVisibility(View.VISIBLE);
		} else {
			deniedIv.setVisibility(View.GONE);
		}
		return v;
	}
		
}
