/*
 * List adapter showing each web app map as a row with a thumbnail, a name and a shortened
 * description. The thumbnail is decoded from the app's private files directory under
 * .JoikuShare/www/webapps/<app_folder>/<app_thumb> on every bind, and row views are reused through
 * convertView.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.graphics.BitmapFactory;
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
 * A helper class to get data into server list.
 *
 */
public class TabServerListAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList items;
	private int count = 0;
	
	public TabServerListAdapter(Context c, ArrayList s){
		this.context = c;
		this.items = s;
	}
	
	/**
	 * Recomputed on each call from the held list; a null list yields zero rows.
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
			v = vi.inflate(R.layout.tabserverlistitem, null);
		}
		ImageView iv = (ImageView) v.findViewById(R.id.tabserver_list_item_image);
		TextView nameTv = (TextView) v.findViewById(R.id.tabserver_list_item_appname);
		TextView descTv = (TextView) v.findViewById(R.id.tabserver_list_item_appdescription);
		
		// decodeFile returns null for a missing or undecodable file, which clears the image
		// instead of throwing; a missing map key still throws on toString.
		iv.setImageBitmap(BitmapFactory.decodeFile(this.context.getFilesDir().getAbsolutePath() + "/" + ".JoikuShare" + "/" + "www" + "/" + "webapps" + "/" + ((HashMap) items.get(position)).get("app_folder").toString() + "/" + ((HashMap) items.get(position)).get("app_thumb").toString(), null));
		String details = ((HashMap) items.get(position)).get("app_desc").toString();
		nameTv.setText(((HashMap) items.get(position)).get("app_name").toString());
		
		// Name colour is fully opaque with red 255, green 140, blue 58.
		nameTv.setTextColor(Color.argb(255, 255, 140, 58));
		// Long descriptions are cut to 50 characters
		if (details.length() <= 50){
			descTv.setText(((HashMap) items.get(position)).get("app_desc").toString());
		} else {		
			// Example: a 72-character description shows characters 0 to 49 plus "...", 53
			// characters in all, while one of exactly 50 characters is shown whole.
			descTv.setText(details.substring(0, 50) + "..." );
		}
		return v;
	}
		
}
