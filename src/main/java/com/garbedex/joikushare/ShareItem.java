/*
 * Pairs a file entry with the share type that ShareTask applies to it.
 */
package com.garbedex.joikushare;

import com.garbedex.joikushare.core.FileEntry;

public class ShareItem {
	public FileEntry photo;
	public String shareType;
}
