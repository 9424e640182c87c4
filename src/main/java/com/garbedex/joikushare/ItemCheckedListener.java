/*
 * Keeps a list item's selection in step with its row's check box, then has the adapter recount and
 * report the selection.
 */
package com.garbedex.joikushare;

import android.widget.CompoundButton;

class ItemCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener
{
    final FileListAdapter adapter;

	ItemCheckedListener(FileListAdapter adapter, ViewHolder holder)
	{
		this.adapter =adapter;
		this.holder = holder;
	}

	public void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked)
	{
		// The item comes from the check box tag rather than a stored position, so a recycled row
		// updates the item it now shows.
		this.adapter.selectedEntry = (SelectableItem) holder.checkBox.getTag();
    	this.adapter.selectedEntry.setSelected(ischecked);
    	if(ischecked)
    		++this.adapter.selectedCount;
    	else
    		--this.adapter.selectedCount;
    	this.adapter.updateCounts();
	}

	private final ViewHolder holder;
}
