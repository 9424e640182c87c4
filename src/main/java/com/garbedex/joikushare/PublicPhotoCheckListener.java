/*
 * Applies a public-photo checkbox toggle to the item in the checkbox's tag. It adjusts the
 * adapter's selected count by one and posts the new count to the public photos activity.
 */
package com.garbedex.joikushare;

import android.os.Message;
import android.widget.CompoundButton;

class PublicPhotoCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final PublicPhotoViewHolder holder;
	final PublicPhotoAdapter adapter;

	PublicPhotoCheckListener(PublicPhotoAdapter publicPhotoAdapter, PublicPhotoViewHolder holder) {
		this.adapter = publicPhotoAdapter;
		this.holder = holder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		adapter.lastChanged = ((SelectableItem) holder.checkBox.getTag());
		// buttonView.isChecked() equals isChecked here, since the listener fires after the state
		// has changed.
		adapter.lastChanged.setSelected(buttonView.isChecked());
 
		// The count stays correct only while checkedCount matches the checked boxes; the adapter's
		// recount on each bind resets it.
		if (isChecked)
			adapter.checkedCount++;
		else
			adapter.checkedCount--;

		// Update number of active items
		Message m = new Message();
		// Message 4 with the count in arg1 shows the selection panel when the count is non-zero
		// and hides it at zero.
		m.what = 4;
		m.arg1 = adapter.checkedCount;
		JoikuSharePublicPhotosActivity.instance.handler.sendMessage(m);
	}
}
