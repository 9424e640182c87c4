/*
 * List adapter for web apps whose rows show a map's "app_name" and an install button that is
 * hidden when "app_installed" is the string "true". The item list is static, so getPackageNameAt
 * reads the list of the most recently constructed adapter, which lets InstallClickListener resolve
 * a position without holding the adapter.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper class to get data into install web app list.
 *
 */
public class InstallWebAppAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Static: each new adapter replaces this list for every instance and for getPackageNameAt.
	 */
	private static ArrayList items; 
	private int count = 0;
	
	public InstallWebAppAdapter(Context c, ArrayList s){
		this.context = c;
		items = s;
	}
	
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
			v = vi.inflate(R.layout.installwebapplistitem, null);
		}
		TextView tv = (TextView) v.findViewById(R.id.webapp_packagename);
		tv.setText(((HashMap) items.get(position)).get("app_name").toString());
		Button installBtn = (Button) v.findViewById(R.id.appinstallButton);
		// Visibility is set in both branches because a reused row may carry the hidden state of an
		// earlier item.
		if (((HashMap) items.get(position)).get("app_installed").toString().equals("true")){
			installBtn.setVisibility(View.GONE);
		} else {
			installBtn.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind, so a reused row view sends its current
		// position, not the one it was first built for.
		installBtn.setOnClickListener(new InstallClickListener(position));
		return v;
	}
	
	public static String getPackageNameAt(int position){
		return ((HashMap) items.get(position)).get("app_package_name").toString();
	}
		
}
