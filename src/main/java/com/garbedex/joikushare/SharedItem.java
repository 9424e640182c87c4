/*
 * Holds one file entry and the share key to attach when ShareFilesTask moves it.
 */
package com.garbedex.joikushare;

import com.garbedex.joikushare.core.FileEntry;

public class SharedItem {
    public FileEntry file;
    public String shareKey;
    public SharedItem() {
    }
}
