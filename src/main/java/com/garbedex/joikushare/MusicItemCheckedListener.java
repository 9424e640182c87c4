/*
 * Reacts to a row checkbox being toggled. It stores the checked state on the SelectableItem tagged
 * on that checkbox and makes it the adapter's selectedItem. The adapter then recounts the
 * selections and reports them.
 */
package com.garbedex.joikushare;

import android.widget.CompoundButton;

class MusicItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
	 private final ItemViewHolder holder;
     final MusicShareAdapter adapter;
     MusicItemCheckedListener(MusicShareAdapter adapter, ItemViewHolder h) {
        this.adapter = adapter;
        this.holder = h;
    }
	 
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		adapter.selectedItem = (SelectableItem)holder.checkBox.getTag();
		adapter.selectedItem.setSelected(checked);
		
		// Whatever this step changes is overwritten by updateCheckedCount, which recounts from the
		// items.
		if (checked) {
			adapter.checkedCount++;
		} else {
			adapter.checkedCount--;
		}
		
		adapter.updateCheckedCount();
	}

}
