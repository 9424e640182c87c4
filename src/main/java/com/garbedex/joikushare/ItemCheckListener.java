/*
 * Applies a grid checkbox toggle to the item held in the checkbox's tag, then refreshes the
 * adapter's selected count.
 */
package com.garbedex.joikushare;

import android.widget.CompoundButton;

class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final PhotoViewHolder holder;
	final PhotoGridAdapter adapter;

	ItemCheckListener(PhotoGridAdapter photoGridAdapter, PhotoViewHolder holder) {
		this.adapter = photoGridAdapter;
		this.holder = holder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
         // getView resets this tag on every bind, so it names the item the recycled cell currently
         // shows.
         adapter.lastChanged = ((SelectableItem)holder.checkBox.getTag());
         adapter.lastChanged.setSelected(isChecked);
         if (isChecked)
               adapter.checkedCount++;
         else
        	   adapter.checkedCount--;
  
         // updateCheckedCount recounts every selected item from scratch, so the final count does
         // not depend on the step above, and posts it as message 1.
         adapter.updateCheckedCount();
	}
}
