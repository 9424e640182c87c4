/*
 * Keeps a grid adapter's selection in step with one cell's check box: each toggle updates the item
 * stored in the box's tag, adjusts the adapter's running selectedCount, then calls countSelected.
 */
package com.garbedex.joikushare;

import android.widget.CompoundButton;

class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
     private final VideoViewHolder holder;
     final VideoGridAdapter adapter;
    
     CheckedChangeHandler(VideoGridAdapter adapter, VideoViewHolder viewholder) {
    	 this.adapter = adapter;
         this.holder = viewholder;
     }
     
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	     // The item is read from the check box tag, so that tag must already hold the cell's
	     // SelectableItem when the box changes.
	     adapter.itemModel = (SelectableItem)  holder.checkBox.getTag();
	     adapter.itemModel.setSelected(isChecked);
	     
	     if (isChecked) {
	    	 adapter.selectedCount++;
	     } else {
	    	 adapter.selectedCount--;
	     }
	     
	     adapter.countSelected();
	}
}
