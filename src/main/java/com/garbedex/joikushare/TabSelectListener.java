/*
 * Tab button listener that records its position as the selected tab and posts message code 18, 19
 * or 20 for tabs 0, 1 or 2 to the main activity's handler.
 */
package com.garbedex.joikushare;

import android.os.Message;
import android.view.View;

/**
 * A listener for tab navigation.
 *
 */
public class TabSelectListener implements View.OnClickListener {
    private final int position;
    
    public TabSelectListener(int pos) {
        this.position = pos;
    }
    
    public void onClick(View v) {
        Message msg = new Message();
        TabButtonAdapter.setSelectedTab(position);
        if(position == 0){
        	msg.what = 18;
        } else if (position == 1) {
        	msg.what = 19;
        } else if (position == 2) {
        	msg.what = 20;
        }
        // A position outside 0 to 2 still sends a message, with what left at its default of 0.
        JoikushareActivity.instance.handler.sendMessage(msg);
    }
}
