/*
 * Pairs a file entry with a selection flag for one row of the file list. The flag starts false and
 * the file starts null.
 */
package com.garbedex.joikushare;

import com.garbedex.joikushare.core.FileEntry;

public class SelectableItem
{
	private FileEntry file = null;	
	private boolean selected = false;
	
	public SelectableItem()
	{
		
	}

	public FileEntry getFile()
	{
		return file;
	}

	public void setFile(FileEntry file)
	{
		this.file = file;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected=selected;
	}
	
	public boolean isSelected()
	{
		return this.selected;
	}
}
