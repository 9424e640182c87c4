/*
 * Supplies one Button for each tab label, forming a tab bar. Each button gets the selected or
 * unselected background by comparing its position with a static selected index. It also gets an
 * icon above its text chosen by position, and a TabSelectListener for that position. In landscape
 * the height and padding are scaled from the display height. Every item reports as disabled, so
 * taps are handled by each button's own listener.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.lang.reflect.InvocationTargetException;

public class TabButtonAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so it is shared by every adapter instance. It is refreshed from the main activity
     * only when a new button is created, and it can be set directly through setSelectedTab.
     */
    private static int selectedTab;
    private String[] tabLabels = null;

    public TabButtonAdapter(Context c, String filterArray[]) {
        context = c;
        tabLabels =filterArray;

	    
    }
    // getSize is looked up by reflection; when it cannot be called the display width and height are used
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
          Display.class.getMethod("getSize", Point.class).invoke(display, point);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalArgumentException | IllegalAccessException e) {
          return new Point(display.getWidth(), display.getHeight());
        }
        return point;
    }

    public static void setSelectedTab(int n) {
	    selectedTab = n;
    }

    public int getItemViewType(int arg0) {
        return 0;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Together with areAllItemsEnabled returning false, this stops the host view from treating
     * tabs as selectable items.
     */
    public boolean isEnabled(int arg0) {
        return false;
    }
    
    public void registerDataSetObserver(DataSetObserver arg0) {

    }

    public void unregisterDataSetObserver(DataSetObserver arg0) {

    }

    public int getCount() {
        return tabLabels.length;
    }

    public Object getItem(int arg0) {
        return 0;
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    // Create a tab button for each label
    public View getView(int position, View convertView, ViewGroup parent) {    	
        Button btn;
        if (convertView == null) {
            btn = new Button(context);
            
            // Only new buttons re-read the selected tab from the activity; recycled buttons
            // compare against the static value as last stored.
            selectedTab = JoikushareActivity.instance.getSelectedTab();
            if(position == selectedTab) {
       		btn.setBackgroundResource(R.drawable.tab_gradientboxselected);
           } else {
       		btn.setBackgroundResource(R.drawable.tab_gradientboxunselect);                    
           }
        } else {
            btn = (Button) convertView;
            if (selectedTab ==position) {
       		btn.setBackgroundResource(R.drawable.tab_gradientboxselected);
           } else {
       		btn.setBackgroundResource(R.drawable.tab_gradientboxunselect);
           }  
        }
        // A new listener is set on every call and replaces any earlier one on a recycled button,
        // so it always matches the current position.
        btn.setOnClickListener(new TabSelectListener(position));
        btn.setText(tabLabels[position]);
        btn.setTextColor(Color.WHITE);
        // Positions 0, 1 and 2 get an icon drawn above the text, 2 px top and bottom padding, 15
        // sp text and a black shadow; any other position keeps plain text.
        if ( position == 0){
            Drawable connectionIcon;
            if (JoikushareActivity.instance.isConnected()){
                connectionIcon = context.getResources().getDrawable(R.drawable.js_icon_connection);            	
            } else {
                connectionIcon = context.getResources().getDrawable(R.drawable.js_icon_connection);           	
            }
            btn.setCompoundDrawablesWithIntrinsicBounds(null, connectionIcon, null, null);
            btn.setPadding(0, 2, 0, 2);
            btn.setTextSize(15);
            btn.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
        }
        else if (position == 1){
            Drawable iconfile = context.getResources().getDrawable(R.drawable.js_icon_share);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, iconfile, null, null);
            btn.setPadding(0, 2, 0, 2);
            btn.setTextSize(15);
            btn.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);


        }
        else if (position == 2){
            Drawable iconfile = context.getResources().getDrawable(R.drawable.js_icon_apps);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, iconfile, null, null);
            btn.setPadding(0, 2, 0, 2);
            btn.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
            btn.setTextSize(15);
        }
        Configuration configuration = JoikushareActivity.instance.getApplicationContext().getResources().getConfiguration();
        // In landscape, displays taller than 720 px get a fixed 100 px height. Otherwise the
        // height scales with the display; for example, a 480 px display gives 480/3.8 = 126 px on
        // Honeycomb or later, and 480/3.6 = 133 px with 12 sp text on older versions. Every
        // landscape case replaces the top padding with 15 px.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
         WindowManager wm =JoikushareActivity.instance.getWindowManager();
         Display display =wm.getDefaultDisplay();
         Point size =getDisplaySize(display);
         int y=size.y;
         if(y>720)
         {
            btn.setPadding(0, 15, 0, 2);
            btn.setHeight(100);
         }
         else
         {
	             if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			     btn.setHeight((int) (getDisplaySize(display).y/3.8));
			     btn.setPadding(0, 15, 0, 2);
	             }
	             else
	             {
			         btn.setHeight((int) (getDisplaySize(display).y/3.6));
			         btn.setPadding(0, 15, 0, 2);
			         btn.setTextSize(12);
	             }
         }
        }
        // The id is set to the position, so the tab index can be read back from the view.
        btn.setId(position);
	return btn;
    }
}
