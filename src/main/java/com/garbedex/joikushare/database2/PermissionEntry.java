/*
 * Wraps the text of one permission tag read from a manifest.
 */
package com.garbedex.joikushare.database2;

public class PermissionEntry {
    public final String value;

    PermissionEntry(String value) {
        this.value = value;
    }
}
